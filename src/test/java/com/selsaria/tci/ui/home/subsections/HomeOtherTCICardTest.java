/*
 * Tests the membership card screen and its registration form against the stub server. Before each
 * test, the server starts on 8089 and a user signs up through the registration screen. card() gets
 * the fragment that shows either the register button or the card. fill() builds the form and types
 * all four fields, and each test then clicks the check button. The tests cover a valid card, an
 * invalid one, and the button's enabling plus the offline check.
 */
package com.selsaria.tci.ui.home.subsections;

import static com.selsaria.tci.ui.login.Accounts.signUp;
import static com.selsaria.tci.ui.login.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.selsaria.tci.ui.login.Accounts;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import stubs.server.StubServer;
import testutil.ProcessStateReset;

@RunWith(RobolectricTestRunner.class)
public class HomeOtherTCICardTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8089, new File("stubs/data"));
        // Every test therefore begins with a signed-up user and a listening server.
        signUp("anna@example.com", "password1", "Anna Maria", "De Cecco");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private HomeOtherTCICardActivity.HomeOtherTCICardFragment card(ActivityController<HomeOtherTCICardActivity> controller) {
        // The card fragment is the one held in main_container.
        return (HomeOtherTCICardActivity.HomeOtherTCICardFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
    }

    private HomeOtherTCICardRegisterActivity fill(String firstName, String lastName, String number, String cin) {
        // The form is built on its own and not from the Intent the card screen fires. setup()
        // takes it through create, start, resume and visible.
        HomeOtherTCICardRegisterActivity form = Robolectric.buildActivity(HomeOtherTCICardRegisterActivity.class).setup().get();
        form.firstNameField.setText(firstName);
        form.lastNameField.setText(lastName);
        form.cardNumberField.setText(number);
        form.cardCinField.setText(cin);
        return form;
    }

    @Test
    public void aValidCardIsStoredOnTheAccountAndShown() throws Exception {
        ActivityController<HomeOtherTCICardActivity> controller = Robolectric.buildActivity(HomeOtherTCICardActivity.class).setup();
        HomeOtherTCICardActivity.HomeOtherTCICardFragment card = card(controller);
        // Before any binding, only the register button shows. The card area is INVISIBLE, which
        // keeps its space, rather than GONE.
        assertEquals(View.VISIBLE, card.registerButton.getVisibility());
        assertEquals(View.INVISIBLE, card.cardContainer.getVisibility());

        card.registerButton.performClick();
        // Robolectric only records the start, so the test checks the target and then builds the
        // form itself.
        Intent register = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HomeOtherTCICardRegisterActivity.class.getName(), register.getComponent().getClassName());
        final HomeOtherTCICardRegisterActivity form = fill("Anna Maria", "De Cecco", "1000004", "03");
        form.checkButton.performClick();
        // The success message arrives through the looper after a reply, hence waitFor.
        waitFor(() -> Accounts.shows(form, R.string.tci_card_binding_success));
        // Moves the looper 1.5 s ahead so the form's delayed finish runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(form.isFinishing());
        // The bound number is stored in the default shared preferences under
        // SHARED_PREFERENCE_CARD_ID.
        assertEquals("1000004", PreferenceManager.getDefaultSharedPreferences(app).getString("SHARED_PREFERENCE_CARD_ID", null));

        // A pause and resume makes the card screen read the stored binding again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, card.cardContainer.getVisibility());
        assertEquals(View.GONE, card.registerButton.getVisibility());
        // First and last names are joined with a space and upper-cased.
        assertEquals("ANNA MARIA DE CECCO", card.fullNameView.getText().toString());
        // The shown number is the card number followed by the CIN: "1000004" + "03" = "100000403".
        assertEquals("100000403", card.cardNumberView.getText().toString());
        assertEquals(app.getString(R.string.tci_card_role_3_renewable), card.roleView.getText().toString());
    }

    @Test
    public void anInvalidCardDimsTheButtonAndSaysSo() throws Exception {
        final HomeOtherTCICardRegisterActivity form = fill("Anna Maria", "De Cecco", "1000004", "02");
        // Full opacity before the check; it drops to 0.25 only after an invalid answer.
        assertEquals(1f, form.checkButton.getAlpha(), 0f);
        form.checkButton.performClick();
        waitFor(() -> Accounts.shows(form, R.string.tci_card_binding_invalid_data));
        assertEquals(0.25f, form.checkButton.getAlpha(), 0.01f);
        // An invalid card leaves the form open for correction.
        assertTrue(!form.isFinishing());
    }

    @Test
    public void allFourFieldsAreNeededAndTheNetworkIsChecked() {
        HomeOtherTCICardRegisterActivity form = fill("Mario", "Rossi", "1000001", "");
        // With the CIN empty, the button stays disabled.
        assertTrue(!form.checkButton.isEnabled());
        form.cardCinField.setText("01");
        // Typing the fourth field enables the button, so the form reacts to text changes.
        assertTrue(form.checkButton.isEnabled());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.checkButton.performClick();
        // One looper pass is enough: with no network, the message shows without any request being
        // made.
        Accounts.idle();
        assertTrue(Accounts.shows(form, R.string.gigya_error_no_internet_connection));
    }
}
