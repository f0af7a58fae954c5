/*
 * Shows a random splash image, asks for coarse location and external storage permissions, then
 * initialises the database and hands over to the tutorial flow once a minimum display time has
 * passed. The pendingPermissions counter links these steps: checkPermissionsAndLoadData computes
 * it on its first call, and the permission-result and denial-dialog callbacks decrement it and
 * call that method again. The database load starts only once the count is zero or below. After
 * loading, finishAfterMinimumTime waits until splashMinTime milliseconds have passed since the
 * load began, then proceedToTutorial starts the tutorial flow.
 */
package com.selsaria.tci.ui.splash;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.libraries.appdoitpush.gcm.RegistrationIntentService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.ui.tutorial.TutorialActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import unnamed.AppConfig;
import unnamed.PushManager;
import unnamed.ViewStyler;
import unnamed.PermissionHelper;

/**
 * Initial activity of the application. Shown before the user can interact with the app.
 */
public class SplashActivity extends TCIBaseActivity implements PermissionHelper.PermissionListener {

    /* Local data. */
    protected long splashMinTime;
    /**
     * Integer.MIN_VALUE marks that the count has not been computed yet; once it holds any other
     * value, checkPermissionsAndLoadData skips the permission checks and only tests whether the
     * count has reached zero.
     */
    protected int pendingPermissions = Integer.MIN_VALUE;

    //  LIFECYCLE  //

    @Override
    protected final int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used as milliseconds, since finishAfterMinimumTime compares it with differences of
        // System.currentTimeMillis.
        splashMinTime = getResources().getInteger(R.integer.cfg_splash_screen_min_time);

        /* Pick a random splash image among the configured ones. */

        TypedArray typedArray = getResources().obtainTypedArray(R.array.cfg_splash_images);
        int arrayLen = typedArray.length();
        // With no configured images, the array is recycled here and the image choice and push
        // registration below are skipped; permissions are still checked.
        if (arrayLen <= 0) {
            typedArray.recycle();
        }
        if (arrayLen > 0) {
            int[] arrayResIds = new int[arrayLen];
            for (int i = 0; i < arrayLen; i++) {
                arrayResIds[i] = typedArray.getResourceId(i, -1);
            }
            typedArray.recycle();

            // nextInt(arrayLen) gives an index from 0 to arrayLen - 1; for example, three images
            // yield index 0, 1 or 2. The chosen id is kept in the shared AppConfig instance as
            // well as being set on the view.
            AppConfig.getInstance().splashImageResId = arrayResIds[new Random().nextInt(arrayLen)];

            ImageView splashImageView = (ImageView) findViewById(R.id.splash_image);
            if (splashImageView != null) {
                splashImageView.setImageResource(AppConfig.getInstance().splashImageResId);
            }

            // The push registration service is started only when PushManager.getInstance returns
            // an instance.
            if (PushManager.getInstance(this) != null) {
                Intent startingIntent = new Intent(this, RegistrationIntentService.class);
                startService(startingIntent);
            }
        }

        checkPermissionsAndLoadData();

    }

    //  HELPERS  //

    protected final void checkPermissionsAndLoadData() {

        /* First check pending permissions. */

        if (pendingPermissions == Integer.MIN_VALUE) {
            int pending = 0;
            // Below Android 6.0 there are no runtime permissions, so pending stays 0 and loading
            // starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Check API level.
                List<String> requestPermissions = new LinkedList<>();
                List<String> rationalePermissions = new LinkedList<>();
                List<Integer> rationaleTitles = new LinkedList<>();
                List<Integer> rationaleMessages = new LinkedList<>();

                // Each permission falls into one of three cases: already granted (not counted),
                // needing a rationale dialog first, or requested directly. The last two each add
                // one to pending, so pending ends between 0 and 2.
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    pending++;
                    rationalePermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    rationaleTitles.add(R.string.permission_rationale_coarse_location_title);
                    rationaleMessages.add(R.string.permission_rationale_coarse_location_message);
                } else {
                    pending++;
                    requestPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    pending++;
                    rationalePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    rationaleTitles.add(R.string.permission_rationale_write_external_storage_title);
                    rationaleMessages.add(R.string.permission_rationale_write_external_storage_message);
                } else {
                    pending++;
                    requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                // The list is copied into an array because requestPermissions takes a String
                // array.
                if (requestPermissions.size() > 0) {
                    String[] requests = new String[requestPermissions.size()];
                    int i = 0;
                    for (String s : requestPermissions) {
                        requests[i] = s;
                        i++;
                    }
                    PermissionHelper.requestPermissions(this, requests);
                }

                if (rationalePermissions.size() > 0) {
                    PermissionHelper.showPermissionDialogs(this, rationalePermissions, rationaleTitles, rationaleMessages);
                }
            }
            // The count is stored even when it is 0, which ends the MIN_VALUE state so later calls
            // never repeat the checks.
            pendingPermissions = pending;
        }

        /* If no permission needed, load the rest of splash data. */

        if (pendingPermissions <= 0) {
            final long startCheckTime = System.currentTimeMillis();
            // The flag defaults to true on the first run, and its inverse is passed to
            // initWithBackupDatabase. Because onEndCheck stores false, later launches pass true.
            final boolean fromAssets = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("SHARED_PREFERENCE_SET_CONTENT_FROM_ASSETS", true);
            DatabaseHelper.initWithBackupDatabase(this, OpenHelperManager.getHelper(this, DatabaseHelper.class), !fromAssets, new DatabaseHelper.IDatabaseSynch() {
                @Override public void onEndCheck() {
                    // Mark the content from assets as loaded.
                    PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit()
                            .putBoolean("SHARED_PREFERENCE_SET_CONTENT_FROM_ASSETS", false)
                            .apply();
                    // Both callbacks measure from startCheckTime, so the database load time counts
                    // toward the minimum splash time.
                    finishAfterMinimumTime(startCheckTime);
                }
                @Override public void onDatabaseAlreadyInitialized() {
                    finishAfterMinimumTime(startCheckTime);
                }
            });

        }

    }

    protected final void finishAfterMinimumTime(final long startTime) {
        // For example, with splashMinTime 3000 and a load taking 1200 ms, elapsed is 1200 and a
        // timer of 1800 ms runs before proceeding; a load of 3500 ms proceeds at once.
        final long elapsed = System.currentTimeMillis() - startTime;
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (elapsed >= splashMinTime) {
                    proceedToTutorial();
                } else {
                    long timeLeft = splashMinTime - elapsed;
                    // Passing the whole remaining time as the tick interval makes the timer act as
                    // a single delay, and onTick does nothing.
                    new CountDownTimer(timeLeft, timeLeft) {
                        @Override public void onTick(long millisUntilFinished) {}
                        @Override public void onFinish() { proceedToTutorial(); }
                    }.start();
                }
            }
        });
    }

    protected final void proceedToTutorial() {
        // isDestroyed exists only from API 17, so the version check keeps older devices from
        // calling it. The guard skips navigation if the activity is already closing when the delay
        // ends.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            TutorialActivity.startTutorial(this);
            finish();
        }
    }

    //  PERMISSION MANAGEMENT  //

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Works on a local copy and decrements it once per granted permission. Results with
        // another request code leave the count unchanged but still trigger a recheck. Denied
        // permissions are not decremented here; their dialog's dismiss listener does that.
        int pendingPermissions = this.pendingPermissions;
        if (requestCode == 111) {
            int len = permissions.length;
            for (int i = 0; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions--;
                    onPermissionGranted(permissions[i]);
                } else {
                    onPermissionDenied(permissions[i]);
                }
            }
        }
        this.pendingPermissions = pendingPermissions;
        // We'll check new pending permissions on each result. When it reaches 0, we must load.
        checkPermissionsAndLoadData();
    }

    @Override
    public final void onPermissionGranted(String permission) {
        // Granting needs no extra work: the location case is empty and other permissions match no
        // case.
        if (permission != null) {
            switch (permission) {
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    // Nothing to do.
                    break;
            }
        }
    }

    @Override
    public final void onPermissionDenied(String permission) {
        if (permission != null) {
            int titleId;
            int messageId;
            switch (permission) {
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    titleId = R.string.permission_denied_coarse_location_title;
                    messageId = R.string.permission_denied_coarse_location_message;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    titleId = R.string.permission_denied_write_external_storage_title;
                    messageId = R.string.permission_denied_write_external_storage_message;
                    break;
                // Any other permission gets no dialog, and since nothing decrements the count for
                // it here, it stays counted as pending.
                default:
                    return;
            }
            // The decrement happens only when the dialog is dismissed, so loading waits until each
            // denial message has been closed.
            final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    pendingPermissions--;
                    checkPermissionsAndLoadData();
                }
            };
            ViewStyler.createAlertDialog(this, titleId, messageId).setOnDismissListener(onDismissListener);
        }
    }

}
