/*
 * Tests the password recovery screen. recover() builds the screen, checks that confirm is enabled
 * only once an e-mail is typed, clicks it and runs the looper once. A known e-mail shows success
 * and closes the screen after a delay. An unknown one shows an error and keeps the screen open.
 * With no network, the no-connection message shows.
 */
package com.selsaria.tci.ui.login;

import static com.selsaria.tci.ui.login.Accounts.idle;
import static com.selsaria.tci.ui.login.Accounts.signUp;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import testutil.ProcessStateReset;

@RunWith(RobolectricTestRunner.class)
public class LoginPasswordRecoveryActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    private LoginPasswordRecoveryActivity recover(String email) {
        LoginPasswordRecoveryActivity screen = Robolectric.buildActivity(LoginPasswordRecoveryActivity.class).setup().get();
        // Empty e-mail: confirm starts disabled.
        assertFalse(screen.confirmButton.isEnabled());
        screen.emailField.setText(email);
        assertTrue(screen.confirmButton.isEnabled());
        screen.confirmButton.performClick();
        // One looper pass, so each result has to show right after the click.
        idle();
        return screen;
    }

    @Test
    public void aKnownEmailGetsTheMessageAndTheScreenCloses() {
        // The e-mail must belong to a signed-up user to count as known.
        signUp("anna@example.com", "password1", "Anna", "Rossi");
        LoginPasswordRecoveryActivity screen = recover("anna@example.com");

        assertTrue(Accounts.shows(screen, R.string.gigya_password_recovery_success));
        // The screen stays open at first, so the success message can be read.
        assertFalse(screen.isFinishing());
        // Moves the looper 1.5 s ahead, which runs the delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnknownEmailShowsTheError() {
        LoginPasswordRecoveryActivity screen = recover("nobody@example.com");
        assertTrue(Accounts.shows(screen, R.string.gigya_password_recovery_error));
        // On an error the screen stays open, so the e-mail can be corrected.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void offlineTheScreenSaysThereIsNoConnection() {
        // A null active network makes the app see itself as offline before the request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginPasswordRecoveryActivity screen = recover("anna@example.com");
        assertTrue(Accounts.shows(screen, R.string.gigya_error_no_internet_connection));
    }
}
