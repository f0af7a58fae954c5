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
                File outFile = context.getDatabasePath(name);
                File outFile2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);

                try {
                    FileUtils.copyFile(outFile, outFile2);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

    }

}
