/*
 * Supplies the list of update tasks that one sync runs together for a given snapshot id.
 */
package com.elnobex.core.update.callback;

import android.content.Context;

import com.elnobex.core.business.DatabaseHelper;

import java.util.List;

import bolts.Task;

public interface OnTasks {

    public List<Task<Void>> getUpdateTasks(Context context, DatabaseHelper helper, String snapshotID);
}
