/*
 * Copies the app's database file to the public Downloads directory on a Bolts background thread
 * and returns a task that completes once the copy has been attempted.
 */
package com.elnobex.core.business;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

import bolts.Task;

public class TaskUtils {

    public static Task<Void> backupDatabase(final Context context) {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String name = DatabaseHelper.getDatabaseName(context);
                File databaseFile = context.getDatabasePath(name);
                // The backup keeps the database's own file name, so each copy overwrites the
                // previous backup in Downloads.
                File backupFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);

                try {
                    FileUtils.copyFile(databaseFile, backupFile);
                } catch (IOException e) {
                    // A failed copy is only printed, so the returned task still completes without
                    // an error.
                    e.printStackTrace();
                }

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

    }

}
