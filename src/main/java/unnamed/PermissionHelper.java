/*
 * Handles Android runtime permissions for an activity. showPermissionDialogs opens one explanatory
 * alert per permission and requests that permission when its alert is dismissed.
 * requestPermissions sends the system request. showPermissionDeniedDialog offers a way to the app
 * settings, and hasCoarseLocationPermission checks the current grant.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.touringclub.android.friuliveneziagiulia.R;

import java.util.List;

public final class PermissionHelper {

    public interface PermissionListener {
        void onPermissionGranted(String permission);
        void onPermissionDenied(String permission);
    }


    /**
     * The three lists are read by the same index, so titleResIds and messageResIds must be at
     * least as long as permissions. createAlertDialog shows each dialog at once, so they stack,
     * and each permission is requested only when its own dialog is dismissed.
     */
    public static void showPermissionDialogs(final Activity activity, List<String> permissions, List<Integer> titleResIds, List<Integer> messageResIds) {

        for (int i = 0, l = permissions.size(); i < l; i++) {

            final String permission = permissions.get(i);

            ViewStyler.createAlertDialog(activity, titleResIds.get(i), messageResIds.get(i))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        requestPermissions(activity, new String[] { permission });
                    }
            });
        }
    }

    /**
     * Below API 23 this does nothing, because permissions are granted at install. Results reach
     * the activity's onRequestPermissionsResult with request code 111.
     */
    public static void requestPermissions(final Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, 111);
        }
    }

    public static void showPermissionDeniedDialog(final Context context) {
        // Uses the five-argument createAlertDialog, so the abort label is the positive button with
        // no listener, and the negative button opens the app settings.
        ViewStyler.createAlertDialog(context, R.string.permission_denied_coarse_location_message_usability, R.string.common_btn_abort, null, R.string.permission_denied_btn_settings, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                AppUtils.openAppSettings(context);
                try {
                    dialog.dismiss();
                } catch (Exception e) {/* nothing to do here */}
            }
        });
    }

    public static boolean hasCoarseLocationPermission(Context context) {
        // Before API 23 the check is skipped and the permission counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

}
