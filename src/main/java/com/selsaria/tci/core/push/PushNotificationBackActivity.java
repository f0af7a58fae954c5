package com.selsaria.tci.core.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.ui.splash.SplashActivity;

import unnamed.AppUtils;
import unnamed.PushManager;

/**
 * Opened from a push notification. It either relaunches the app through the splash screen or just
 * closes itself.
 */
public class PushNotificationBackActivity extends Activity {

    /**
     * The base implementation calls the one-argument onCreate, which routes once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        routeToSplash();
    }

    private void routeToSplash() {
        // Locks orientation before routing: sensor landscape on tablets, sensor portrait
        // otherwise.
        setRequestedOrientation(AppUtils.isTablet(getResources()) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // No app activity is currently in front
        boolean inBackground = !(PushManager.instance != null && PushManager.instance.currentActivity != null
                && PushManager.instance.currentActivity instanceof TCIBaseActivity);

        // Are we actually restarting the process? => let's route to splash
        if (inBackground) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // No action => go back
        else {
            // An app activity is already in front, so closing this one returns the user to it.
            onBackPressed();
        }
    }
}
