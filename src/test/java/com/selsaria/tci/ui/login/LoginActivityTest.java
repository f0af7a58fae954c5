/*
 * Tests where the login screen leads. Skipping goes through the interstitial video screen to Home.
 * A signed-in user bypasses the login screen. Opened from settings, the screen closes on a sign-in
 * result. A first social sign-in needs the finish form. A long press on the logo copies the
 * database. open() goes through the screen's static starters and builds the activity from the
 * captured Intent, so whatever the starter puts in it reaches the screen.
 */
package com.selsaria.tci.ui.login;

import static com.selsaria.tci.ui.login.Accounts.idle;
import static com.selsaria.tci.ui.login.Accounts.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.elnobex.core.business.DatabaseHelper;
import com.selsaria.tci.ui.home.HomeActivity;
import com.selsaria.tci.ui.video.InterstitialVideoActivity;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import unnamed.AccountManager;
import testutil.ProcessStateReset;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    private LoginActivity open(boolean fromSettings) {
        if (fromSettings) LoginActivity.startFromSettings(app); else LoginActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The starter must target LoginActivity; the signed-in case, where it does not, is tested
        // separately.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void skipGoesThroughTheInterstitialScreenToHome() {
        LoginActivity login = open(false);
        ((ViewGroup) login.loginFragment.getView().findViewById(R.id.toolbar_right_container)).getChildAt(0).performClick();

        // Skipping finishes the login screen and starts the interstitial screen.
        assertTrue(login.isFinishing());
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialVideoActivity.class.getName(), video.getComponent().getClassName());
        // The bundled settings name no video: Home opens at once.
        InterstitialVideoActivity interstitial = Robolectric.buildActivity(InterstitialVideoActivity.class, video).setup().get();
        // The interstitial screen starts Home during its own setup and finishes itself.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(interstitial.isFinishing());
    }

    @Test
    public void signedInUserSkipsTheScreenAfterARestart() {
        signUp("anna@example.com", "password1", "Anna", "Rossi");
        // Clears whatever the registration screen started, so the next recorded start comes only
        // from LoginActivity.start.
        shadowOf(app).clearNextStartedActivities();
        // What TCIApplication does on a new start: the user is read back from the preferences.
        AccountManager.init(app, app.getString(R.string.cfg_gigya_api_key));

        LoginActivity.start(app);
        // With a user restored, start() opens the interstitial screen directly instead of the
        // login screen.
        assertEquals(InterstitialVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromSettingsTheScreenShowsAndClosesAfterSignIn() {
        signUp("anna@example.com", "password1", "Anna", "Rossi");
        LoginActivity.startFromSettings(app);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Recreated, e.g. on rotation: one form, and it still gets the sign-in result
        controller.recreate();
        LoginActivity login = controller.get();
        // The recreated screen holds exactly one fragment.
        assertEquals(1, login.getSupportFragmentManager().getFragments().size());

        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The sign-in screen is started for a result with request code 111.
        assertEquals(111, signIn.requestCode);

        // Cleared so that the null check below shows the result started nothing new.
        shadowOf(app).clearNextStartedActivities();
        // Delivering RESULT_OK for the sign-in request finishes the screen, and nothing new is
        // started.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstSocialSignInIsCompletedByTheFinishForm() {
        LoginActivity login = open(false);
        login.findViewById(R.id.btn_social_login_facebook).performClick();
        // The looper pass runs the social sign-in. For a provider user not registered yet, it
        // starts the finish form for a result.
        idle();

        ShadowActivity.IntentForResult finish = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginRegistrationActivity.REQUEST_CODE, finish.requestCode);
        LoginRegistrationActivity form = Robolectric.buildActivity(LoginRegistrationActivity.class, finish.intent).setup().get();
        // The form arrives pre-filled with the provider's e-mail and first name.
        assertEquals("giulia.bianchi@example.com", form.emailField.getText().toString());
        assertEquals("Giulia", form.firstNameField.getText().toString());
        // A social account needs no password, so the field is GONE.
        assertEquals(View.GONE, form.passwordField.getVisibility());
        // E-mail and last name are all the finish form needs.
        form.lastNameField.setText("");
        assertTrue(!form.confirmButton.isEnabled());
        form.lastNameField.setText("Bianchi");
        assertTrue(form.confirmButton.isEnabled());

        form.confirmButton.performClick();
        idle();
        // Confirming registers the user, sets RESULT_OK and stores the last name on the current
        // user.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Bianchi", AccountManager.getCurrentUser(app).lastName);

        shadowOf(login).receiveResult(finish.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        // After the finish form, the flow goes on to the interstitial screen, as a skip does.
        assertEquals(InterstitialVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The provider's user is now registered: the next social sign-in goes straight in.
        AccountManager.logout(app);
        LoginActivity again = open(false);
        again.findViewById(R.id.btn_social_login_facebook).performClick();
        idle();
        // This time the screen finishes at once and the user is signed in, with no finish form.
        assertTrue(again.isFinishing());
        assertTrue(AccountManager.isLoggedIn(app));
    }

    @Test
    public void longPressOnTheLogoCopiesTheDatabaseInDebugBuilds() {
        LoginActivity login = open(false);
        login.findViewById(R.id.login_logo).performLongClick();
        idle();

        // The copy is expected in external storage, under the database's own file name.
        File copy = new File(Environment.getExternalStorageDirectory(), DatabaseHelper.getDatabaseName(login));
        assertTrue(Accounts.shows(login, "DB copy success. Path: " + copy.getPath()));
        // A non-empty copy shows the file was really written and not just reported.
        assertTrue(copy.length() > 0);
    }
}
