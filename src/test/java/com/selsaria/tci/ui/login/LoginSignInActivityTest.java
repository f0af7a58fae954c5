/*
 * Covers the sign-in screen. signIn builds the activity, types email and password, clicks confirm
 * and drains queued work with Accounts.idle, so every assertion runs after the sign-in callback
 * has completed. Accounts are first created with signUp and then logged out, so the sign-in under
 * test is the only thing that can restore the logged-in state. Outcomes are read from three
 * places: the activity result, the default SharedPreferences and AccountManager. The
 * pending-registration test builds its account by calling GSAPI directly and follows the resulting
 * request into LoginRegistrationActivity.
 */
package com.selsaria.tci.ui.login;

import static com.selsaria.tci.ui.login.Accounts.idle;
import static com.selsaria.tci.ui.login.Accounts.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AccountManager;
import testutil.ProcessStateReset;

@RunWith(RobolectricTestRunner.class)
public class LoginSignInActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the screen only after the click has been processed, so callers can assert at once on
     * messages, the result code or isFinishing.
     */
    private LoginSignInActivity signIn(String email, String password) {
        LoginSignInActivity screen = Robolectric.buildActivity(LoginSignInActivity.class).setup().get();
        screen.emailField.setText(email);
        screen.passwordField.setText(password);
        screen.confirmButton.performClick();
        idle();
        return screen;
    }

    @Test
    public void confirmStaysDimmedWhileAFieldIsEmptyAndTheLinkOpensRecovery() {
        LoginSignInActivity screen = Robolectric.buildActivity(LoginSignInActivity.class).setup().get();
        // Confirm enables only while both fields are non-empty, and clearing either one dims it
        // again. A one-character password is enough, so no length rule applies on this screen.
        assertFalse(screen.confirmButton.isEnabled());
        screen.emailField.setText("anna@example.com");
        assertFalse(screen.confirmButton.isEnabled());
        screen.passwordField.setText("x");
        assertTrue(screen.confirmButton.isEnabled());
        screen.emailField.setText("");
        assertFalse(screen.confirmButton.isEnabled());

        // The recovery link starts LoginPasswordRecoveryActivity as a plain activity, not for a
        // result.
        screen.findViewById(R.id.btn_password_recovery).performClick();
        assertEquals(LoginPasswordRecoveryActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServiceError() {
        signUp("anna@example.com", "password1", "Anna", "Rossi");
        AccountManager.logout(app);

        // A wrong password for an existing account leaves the screen open and the user signed out.
        LoginSignInActivity screen = signIn("anna@example.com", "password2");
        assertTrue(Accounts.shows(screen, R.string.gigya_error_invalid_credentials));
        assertFalse(screen.isFinishing());
        assertFalse(AccountManager.isLoggedIn(app));
    }

    @Test
    public void signInSavesTheUserAndReturnsOk() {
        signUp("anna@example.com", "password1", "Anna", "Rossi");
        AccountManager.logout(app);

        LoginSignInActivity screen = signIn("anna@example.com", "password1");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // On success the screen both sets RESULT_OK and finishes itself.
        assertTrue(screen.isFinishing());
        // The profile is written to the app's default SharedPreferences under these exact key
        // names, and the test pins them, so renaming a key fails it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("anna@example.com", prefs.getString("SHARED_PREFERENCE_USER_EMAIL", null));
        assertEquals("Anna", prefs.getString("SHARED_PREFERENCE_USER_FIRST_NAME", null));
        assertEquals("Rossi", prefs.getString("SHARED_PREFERENCE_USER_LAST_NAME", null));
        assertTrue(AccountManager.isLoggedIn(app));
    }

    @Test
    public void pendingRegistrationOpensTheFinishForm() {
        // An account the service holds as pending: registered without finalizeRegistration.
        final GSObject params = new GSObject();
        // Parameters for accounts.register: email, password and a nested profile holding only a
        // last name. That last name is what later prefills the finish form.
        params.put("email", "luca@example.com");
        params.put("password", "password1");
        GSObject profile = new GSObject();
        profile.put("lastName", "Verdi");
        params.put("profile", profile);
        // The first callback copies the returned regToken into params and only then sends
        // accounts.register, so the two requests always run in that order. A response without
        // regToken fails the test through the AssertionError. The register callback ignores its
        // response, and the test relies on idle() letting this chain finish before the sign-in
        // below.
        GSAPI.getInstance().sendRequest("accounts.initRegistration", null, (method, response, context) -> {
            try {
                params.put("regToken", response.getData().getString("regToken"));
            } catch (GSKeyNotFoundException e) {
                throw new AssertionError(e);
            }
            GSAPI.getInstance().sendRequest("accounts.register", params, (m, r, c) -> { }, null);
        }, null);
        idle();

        LoginSignInActivity screen = signIn("luca@example.com", "password1");
        // For a pending account the screen does not finish. It starts the registration form for a
        // result with LoginRegistrationActivity.REQUEST_CODE, and the intent carries the email and
        // profile that prefill the form.
        ShadowActivity.IntentForResult finish = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginRegistrationActivity.REQUEST_CODE, finish.requestCode);
        LoginRegistrationActivity form = Robolectric.buildActivity(LoginRegistrationActivity.class, finish.intent).setup().get();
        assertEquals("luca@example.com", form.emailField.getText().toString());
        assertEquals("Verdi", form.lastNameField.getText().toString());

        // The finished registration closes the sign-in screen as a success too.
        shadowOf(screen).receiveResult(finish.intent, Activity.RESULT_OK, null);
        // The code asserted here is the sign-in screen's own result, set in reaction to the
        // forwarded RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
