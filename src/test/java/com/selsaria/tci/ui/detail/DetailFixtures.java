/*
 * Static helpers for the detail-screen tests. They cover POI lookup through ManifestRepository and
 * a sign-in that works whether or not the email is already registered. They also advance the main
 * looper's clock and read the latest dialog, a TextView's text or an ImageView's drawable resource
 * through Robolectric shadows.
 */
package com.selsaria.tci.ui.detail;

import static com.selsaria.tci.ui.login.Accounts.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountManager;
import unnamed.ManifestRepository;

/** Steps the detail tests share: sign-in, running the looper, reading what a screen shows. */
public final class DetailFixtures {

    public static TCIPoi poi(int id) {
        return ManifestRepository.getInstance().getPoiById(id);
    }

    /** Signs the user in through the sign-in service, registering the account on first use. */
    public static void signIn(final Context context, String email) throws Exception {
        // Logging out first makes every call start signed out, which lets a test switch between
        // users.
        AccountManager.logout(context);
        // Index 0 is success and index 1 a taken login id; it is an array because the anonymous
        // callbacks can only capture effectively final locals.
        final boolean[] done = {false, false};
        AccountManager.initRegistration(context, email, "password1", "Test", "User", true, true, true, new AccountManager.RegistrationCallback() {
            public void onPendingRegistration(String regToken, String email, String firstName, String lastName) { }
            public void onLoginIdTaken() { done[1] = true; }
            public void onNoInternet() { }
            public void onLoading() { }
            public void onHideLoading() { }
            public void onSuccess() { done[0] = true; }
            public void onCancelled() { }
            public void onError() { }
        });
        // Only onSuccess and onLoginIdTaken set a flag, so errors, cancellation or no connection
        // never satisfy this condition.
        waitFor(() -> done[0] || done[1]);
        // An already registered email falls back to a login with the same fixed password, so
        // signing in twice with one address works.
        if (done[1]) {
            AccountManager.loginWithCredentials(context, email, "password1", new AccountManager.LoginCallback() {
                public void onPendingRegistration(String regToken, String email, String firstName, String lastName) { }
                public void onOldPasswordUsed() { }
                public void onAccountDisabled() { }
                public void onInvalidCredentials() { }
                public void onLoginIdTaken() { }
                public void onAccountLocked() { }
                public void onNoInternet() { }
                public void onLoading() { }
                public void onHideLoading() { }
                public void onSuccess() { done[0] = true; }
                public void onCancelled() { }
                public void onError() { }
            });
            waitFor(() -> done[0]);
        }
    }

    public static void idleFor(long millis) {
        // Advances the main looper's clock by millis, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The dialog shown last (the app's dialogs are the support library's). */
    public static AlertDialog dialog() {
        // Throws ClassCastException if the latest dialog is a framework dialog rather than the
        // support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image view was last given. */
    public static int imageRes(ImageView view) {
        // Reads the resource id Robolectric recorded when the drawable was created.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
