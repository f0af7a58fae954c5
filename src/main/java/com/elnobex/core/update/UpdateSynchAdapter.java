/*
 * Runs a sync that gets a list of update tasks from the OnTasks callback, waits for all of them,
 * and on success rotates snapshot ids through the optional OnUpdateRequireSnapshot callback. Both
 * callbacks are public fields set from outside. mTaskCallback must be set before a sync. Without a
 * snapshot callback, the new id falls back to a timestamp and all snapshot bookkeeping is skipped.
 * The lazily opened helper is shared by every snapshot call, and the end of an update is announced
 * with the FILTER_UPDATE_END broadcast.
 */
package com.elnobex.core.update;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.business.TaskUtils;
import com.elnobex.core.update.callback.OnTasks;
import com.elnobex.core.update.callback.OnUpdateRequireSnapshot;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import bolts.Continuation;
import bolts.Task;

public class UpdateSynchAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Action of the broadcast sent when updated data is ready; it can fire twice in one sync.
     */
    public static final String FILTER_UPDATE_END    = "com.elnobex.update.end";

    private final Context mContext;
    private ContentResolver mContentResolver;
    private DatabaseHelper databaseHelper;

    public UpdateSynchAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    public UpdateSynchAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);

        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    public OnTasks mTaskCallback;
    public OnUpdateRequireSnapshot mSnapshotCallback;

    /**
     * Gets the ORMLite helper once and caches it. The snapshot methods read the field directly, so
     * this must run first in a sync.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onPerformSync(Account account,
                              final Bundle extras,
                              String authority,
                              ContentProviderClient provider,
                              final SyncResult syncResult) {
        try {
            final DatabaseHelper helper = getHelper();
            // A missing "debug" extra reads as false, so the database backup runs only when a
            // caller asks for it.
            final boolean debug = extras.getBoolean("debug");
            final String snapshotID = getNewSnapshotId();
            final String currentSnapshotID = getCurrentSnapshotId();
            final String lastSnapshotID = getLastSnapshotId();

            // If a snapshot already exists, listeners are told at once, before the new update
            // runs. Without a snapshot callback this id is always null, so only the closing
            // broadcast is sent.
            if (currentSnapshotID != null) {
                notifyUpdateEnd();
            }

            // onPerformSync does not wait here: it returns after scheduling, and the continuation
            // runs once every update task has finished.
            Task.whenAll(mTaskCallback.getUpdateTasks(mContext, helper, snapshotID))
                    .continueWith(new Continuation<Void, Object>() {
                        @Override
                        public Object then(Task<Void> task) throws Exception {
                            Task<Void> backupTask = null;

                            // Any failed update task faults the combined task, so no snapshot
                            // change or broadcast happens and the current snapshot stays in place.
                            if (task.isFaulted()) {
                                syncResult.stats.numIoExceptions++;
                                task.getError().printStackTrace();
                            } else {
                                // The new id is recorded before the last one is removed. For
                                // example, with new "3", current "2" and last "1", the callback
                                // first gets "3" and "2", then removeSnapshots gets "1".
                                updateSnapshot(snapshotID, currentSnapshotID);
                                if (lastSnapshotID != null) {
                                    removeLastSnapshot(lastSnapshotID);
                                }
                                notifyUpdateEnd();
                                if (debug) {
                                    backupTask = TaskUtils.backupDatabase(mContext);
                                }
                            }

                            return backupTask;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyUpdateEnd() {
        Intent intent = new Intent(FILTER_UPDATE_END);
        getContext().sendBroadcast(intent);
    }

    private String getNewSnapshotId() {
        String snapshotID;
        if (mSnapshotCallback != null) {
            snapshotID = mSnapshotCallback.getNewSnapshotId(databaseHelper);
        } else {
            // Without a snapshot callback, the id is the current time in milliseconds as text; for
            // example, 12345 becomes "12345".
            snapshotID = "" + System.currentTimeMillis();
        }
        return snapshotID;
    }

    private String getCurrentSnapshotId() {
        String snapshotID;
        if (mSnapshotCallback != null) {
            snapshotID = mSnapshotCallback.getCurrentSnapshotId(databaseHelper);
        } else {
            snapshotID = null;
        }
        return snapshotID;
    }

    private String getLastSnapshotId() {
        String snapshotID;
        if (mSnapshotCallback != null) {
            snapshotID = mSnapshotCallback.getLastSnapshotId(databaseHelper);
        } else {
            snapshotID = null;
        }
        return snapshotID;
    }

    private void updateSnapshot(String snapshotID, String currentSnapshotID) {
        if (mSnapshotCallback != null) {
            mSnapshotCallback.updateSnapshot(databaseHelper, snapshotID, currentSnapshotID);
        }
    }

    private void removeLastSnapshot(String lastSnapshotID) {
        if (mSnapshotCallback != null) {
            mSnapshotCallback.removeSnapshots(databaseHelper, lastSnapshotID);
        }
    }
}
