/*
 * Checks that AccountManager.logout undoes a signed-in session that has a card. The test signs a
 * user up through the Accounts helper, writes card data to the account, reads it back through the
 * GSAPI request chain and stores it with saveSession; idle then runs the pending work. After
 * logout, the session, the card-holder flag, every USER and CARD preference and the logged-in
 * state must all be gone.
 */
package unnamed;

import static com.selsaria.tci.ui.login.Accounts.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.selsaria.tci.ui.login.Accounts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.ProcessStateReset;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logoutClearsTheSessionTheUserAndTheCard() {
        Accounts.signUp("mario@example.com", "password1", "Mario", "Rossi");
        // A card on the account, read back as fetchAccountInfo does.
        GSObject data = new GSObject();
        data.put("card", "1000001");
        data.put("cin", "01");
        data.put("role_id", "3");
        data.put("isRenewable", true);
        final GSObject params = new GSObject();
        params.put("UID", AccountManager.getCurrentUser(app).uid);
        params.put("data", data);
        // The get request is sent only from the set request's callback, so saveSession receives
        // the card data already written.
        GSAPI.getInstance().sendRequest("accounts.setAccountInfo", params, (method, response, context) ->
                GSAPI.getInstance().sendRequest("accounts.getAccountInfo", params,
                        (m, accountInfo, c) -> AccountManager.saveSession(app, accountInfo), null), null);
        // Runs the queued requests and callbacks; without it the card would not be saved yet and
        // the checks below would fail.
        idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(AccountManager.UserInfo.hasCardHolder());
        assertTrue(prefs.contains("SHARED_PREFERENCE_CARD_ID"));

        AccountManager.logout(app);
        assertNull(GSAPI.getInstance().getSession());
        assertFalse(AccountManager.UserInfo.hasCardHolder());
        // Scans every stored key rather than a fixed list, so any USER or CARD key that logout
        // leaves behind fails too, with the key as the message.
        for (String key : prefs.getAll().keySet()) assertFalse(key, key.startsWith("SHARED_PREFERENCE_USER") || key.startsWith("SHARED_PREFERENCE_CARD"));
        assertFalse(AccountManager.isLoggedIn(app));
    }
}
