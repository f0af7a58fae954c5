/*
 * Helpers the account and card tests share. idle() runs what is due on the main looper without
 * moving its clock, unlike Screens.settle. waitFor() repeats idle() and a condition against real
 * time, because replies come from HTTP threads. shows() searches a whole view tree, hidden views
 * included, for a text view with exactly the given text. signUp() fills the registration form,
 * clicks confirm and runs the looper once.
 */
package com.selsaria.tci.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Steps the account tests share: run the main looper, read what a screen shows, sign a user up. */
public final class Accounts {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies from HTTP threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10 s limit is wall-clock time, since the looper's own clock never moves here.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return;
            // The pause gives background threads time to post their results before the next pass.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Whether any text view in the activity's window (a snackbar's too) shows the string. */
    public static boolean shows(Activity activity, int stringRes) {
        return shows(activity, activity.getString(stringRes));
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    public static boolean shows(View view, String text) {
        // Unlike Screens.find, visibility is not checked, so text in a hidden view also counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Registers (and so signs in) a user through the registration screen. */
    public static void signUp(String email, String password, String firstName, String lastName) {
        LoginRegistrationActivity screen = Robolectric.buildActivity(LoginRegistrationActivity.class).setup().get();
        screen.emailField.setText(email);
        screen.passwordField.setText(password);
        // The same password goes into the confirmation field, so the form's match rule is met.
        screen.passwordConfirmField.setText(password);
        screen.firstNameField.setText(firstName);
        screen.lastNameField.setText(lastName);
        screen.confirmButton.performClick();
        // One looper pass runs what the click posted. Nothing waits for later replies.
        idle();
    }
}
