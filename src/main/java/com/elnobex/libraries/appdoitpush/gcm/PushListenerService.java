/*
 * Receives push messages and passes each data bundle to the listener registered on the shared
 * NotificationHelper; if no listener is set, the message is dropped.
 */
package com.elnobex.libraries.appdoitpush.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import unnamed.BundleListener;
import unnamed.NotificationHelper;

public class PushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {

        NotificationHelper helper = NotificationHelper.getInstance(getBaseContext());
        BundleListener listener = helper.bundleListener;
        if (listener != null) {
            listener.onMessageReceived(data);
        }
        if (from.startsWith("/topics/")) {
        }
    }
}
