// Stand-in for Google Play services' GcmListenerService: a Service that hands each start
// Intent's extras to onMessageReceived, the sender taken from the extra "from".
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Called for each message; data holds the message's extras without "from". */
    public void onMessageReceived(String from, Bundle data) {
    }

    /**
     * Treats every Intent as a message, on the main thread, unlike Play services' worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getExtras returns a copy, so removing "from" leaves the Intent as it was
        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
