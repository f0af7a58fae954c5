package com.selsaria.tci.ui.detail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.time.Duration;
import java.util.concurrent.Callable;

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
        AccountManager.logout2(context);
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
        waitFor(() -> done[0] || done[1]);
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on background threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The dialog shown last (the app's dialogs are the support library's). */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether any text view under the view shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    public static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image view was last given. */
    public static int imageRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
