/*
 * Every method receives the DatabaseHelper to work through. updateSnapshot is given both the new
 * and the old id, and removeSnapshots is given one id to spare.
 */
package com.elnobex.core.update.callback;

import com.elnobex.core.business.DatabaseHelper;

/**
 * Snapshot bookkeeping for a sync pass: ids of the new, current and last content snapshots.
 */
public interface OnUpdateRequireSnapshot {

    String getNewSnapshotId(DatabaseHelper dbHelper);

    String getCurrentSnapshotId(DatabaseHelper dbHelper);

    String getLastSnapshotId(DatabaseHelper dbHelper);

    void updateSnapshot(DatabaseHelper dbHelper, String newSnapshotId, String oldSnapshotId);

    void removeSnapshots(DatabaseHelper dbHelper, String excludeId);
}
