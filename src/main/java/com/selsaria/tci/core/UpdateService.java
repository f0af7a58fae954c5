/*
 * Bound service that hands the system a sync adapter binder. One UpdateSynchAdapter is kept in a
 * static field and shared by every instance in the process. It is built at most once, under a
 * lock, in onCreate, with callbacks that return no update tasks, make snapshot ids from the
 * current time, report no current or last snapshot, and do nothing on update or removal. onBind
 * returns the adapter's binder and depends on onCreate having created it.
 */
package com.selsaria.tci.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.update.UpdateSynchAdapter;
import com.elnobex.core.update.callback.OnTasks;
import com.elnobex.core.update.callback.OnUpdateRequireSnapshot;

import java.util.ArrayList;
import java.util.List;

import bolts.Task;

public class UpdateService extends Service {

    /**
     * Static, so the adapter outlives individual service instances; syncLock ensures only the
     * first onCreate builds it.
     */
    private static UpdateSynchAdapter synchAdapter = null;
    private static final Object syncLock = new Object();

    @Override
    public void onCreate() {

        super.onCreate();
        synchronized (syncLock) {

            if(synchAdapter == null) {
                synchAdapter = new UpdateSynchAdapter(getApplicationContext(), true);

                synchAdapter.mTaskCallback = new OnTasks() {
                    @Override
                    public List<Task<Void>> getUpdateTasks(Context context, DatabaseHelper dbHelper, String syncToken) {
                        // An empty list means each sync runs no update tasks.
                        return new ArrayList<>();
                    }
                };

                synchAdapter.mSnapshotCallback = new OnUpdateRequireSnapshot() {
                    @Override
                    public String getNewSnapshotId(DatabaseHelper dbHelper) {
                        // The new snapshot id is the current millisecond time as a decimal string,
                        // for example 1500 ms becomes "1500".
                        return String.valueOf(System.currentTimeMillis());
                    }

                    @Override
                    public String getCurrentSnapshotId(DatabaseHelper dbHelper) {
                        // Returning null here and from getLastSnapshotId reports that no snapshot
                        // exists.
                        return null;
                    }

                    @Override
                    public String getLastSnapshotId(DatabaseHelper dbHelper) {
                        return null;
                    }

                    @Override
                    public void updateSnapshot(DatabaseHelper dbHelper, String newSnapshotId, String oldSnapshotId) {

                    }

                    @Override
                    public void removeSnapshots(DatabaseHelper dbHelper, String excludeId) {

                    }
                };
            }


        }

    }

    @Override
    public IBinder onBind(Intent intent) {

        return synchAdapter.getSyncAdapterBinder();
    }

}
