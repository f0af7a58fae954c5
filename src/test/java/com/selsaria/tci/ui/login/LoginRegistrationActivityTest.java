/*
 * Drives the registration screen under Robolectric. fill builds a fresh activity and types all
 * five fields, and each test then clicks confirm, drains pending work with Accounts.idle, and
 * checks one of three things: the shown error, the activity result, or AccountManager's login
 * state. The ProcessStateReset rule wraps every test. The privacy test follows the label's intent
 * into a real WebActivity and compares the URL its WebView loaded with AppConfig's privacy URL.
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
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selsaria.tci.ui.web.WebActivity;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountManager;
import unnamed.AppConfig;
import testutil.ProcessStateReset;

@RunWith(RobolectricTestRunner.class)
public class LoginRegistrationActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so every call starts from a
     * new, empty form. Nothing is clicked here, which leaves the caller to decide when to submit.
     */
    private LoginRegistrationActivity fill(String email, String password, String confirm, String firstName, String lastName) {
        LoginRegistrationActivity screen = Robolectric.buildActivity(LoginRegistrationActivity.class).setup().get();
        screen.emailField.setText(email);
        screen.passwordField.setText(password);
        screen.passwordConfirmField.setText(confirm);
        screen.firstNameField.setText(firstName);
        screen.lastNameField.setText(lastName);
        return screen;
    }

    @Test
    public void needsTheRequiredFieldsALongEnoughPasswordAndAMatchingConfirmation() {
        // The first name is filled and the last name is empty, and the button stays disabled. The
        // later cases leave the first name blank and the button enables, so only the last name is
        // required.
        LoginRegistrationActivity screen = fill("anna@example.com", "password1", "password1", "Anna", "");
        assertFalse(screen.confirmButton.isEnabled());

        // A seven-character password still enables the button. The length rule is therefore
        // checked only on submit and is reported as a message, not by dimming confirm.
        screen = fill("anna@example.com", "pass123", "pass123", "", "Rossi");
        assertTrue(screen.confirmButton.isEnabled());
        screen.confirmButton.performClick();
        idle();
        assertTrue(Accounts.shows(screen, R.string.account_password_less_then_min_length));

        // The two passwords differ only in the case of one letter, so the confirmation comparison
        // is case-sensitive.
        screen = fill("anna@example.com", "password1", "Password1", "", "Rossi");
        screen.confirmButton.performClick();
        idle();
        assertTrue(Accounts.shows(screen, R.string.account_password_confirm_mismatch));
        // Neither failed submit closes the screen or leaves anyone signed in.
        assertFalse(screen.isFinishing());
        assertFalse(AccountManager.isLoggedIn(app));
    }

    @Test
    public void registeringWithoutFirstNameSignsIn() {
        LoginRegistrationActivity screen = fill("anna@example.com", "password1", "password1", "", "Rossi");
        screen.confirmButton.performClick();
        idle();

        // Success reaches the caller as RESULT_OK, and the current user carries exactly the typed
        // email.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AccountManager.isLoggedIn(app));
        assertEquals("anna@example.com", AccountManager.getCurrentUser(app).email);
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefused() {
        signUp("anna@example.com", "password1", "Anna", "Rossi");
        AccountManager.logout(app);

        // The email differs from the registered one only in the case of its first letter, yet it
        // is refused as already existing, so the duplicate check ignores case.
        LoginRegistrationActivity screen = fill("Anna@example.com", "password2", "password2", "Anna", "Bianchi");
        screen.confirmButton.performClick();
        idle();
        assertTrue(Accounts.shows(screen, R.string.gigya_error_login_id_already_exists));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void privacyLabelOpensThePrivacyPage() {
        LoginRegistrationActivity screen = Robolectric.buildActivity(LoginRegistrationActivity.class).setup().get();
        screen.findViewById(R.id.account_field_privacy_policy_label).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

        // The WebActivity is built from the captured intent alone, so its title and URL can only
        // come from what the label's click put into that intent.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.toolbar_title_privacy), page.titleView.getText().toString());
        // The WebView is assumed to be the first child of main_container, so this lookup depends
        // on that layout order.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.main_container)).getChildAt(0);
        assertEquals(AppConfig.getInstance().getPrivacyUrl(app), shadowOf(webView).getLastLoadedUrl());
    }
}
