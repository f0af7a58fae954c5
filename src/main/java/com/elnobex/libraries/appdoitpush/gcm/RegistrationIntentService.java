/*
 * Fetches a push token for the sender id stored in resources and passes it to any token listener
 * on the shared NotificationHelper. It records the outcome in the default shared preferences and
 * then signals completion with a local broadcast.
 */
package com.elnobex.libraries.appdoitpush.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.touringclub.android.friuliveneziagiulia.R;

import unnamed.NotificationHelper;
import unnamed.TokenListener;

public class RegistrationIntentService extends IntentService {

    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.cfg_push_sender_id), "GCM",
                    null);

            TokenListener listener = NotificationHelper.getInstance(getApplicationContext()).tokenListener;
            if (listener != null) {
                listener.onTokenReceived(token);
            }

            // The flag is set to true only after the token fetch and the listener both return
            // without throwing; any exception above sets it to false instead.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // "registrationComplete" is broadcast locally whether registration succeeded or not, so
        // receivers must read the "sentTokenToServer" preference to know the outcome.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
