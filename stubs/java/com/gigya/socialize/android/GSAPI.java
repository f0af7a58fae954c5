// Stand-in for the Gigya socialize SDK (sign-in service): keeps accounts, registration tokens and the session
// in the app's private preferences ("gigya_stand_in") and answers the accounts.* calls and the social login
// the app makes; social users come from the classpath file /gigya-providers.json. Replies arrive on the main thread.
package com.gigya.socialize.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;

import org.json.JSONException;

import java.io.InvalidClassException;
import java.util.Scanner;
import java.util.UUID;

public class GSAPI {
    private static final GSAPI instance = new GSAPI();

    private Context context;
    private SharedPreferences preferences;
    /** {accounts: {UID: {UID, password?, provider?, isRegistered, profile, data}}, regTokens: {token: UID or ""}, sessionToken, sessionUID} */
    private GSObject state = new GSObject();
    private GSObject providers;

    public static GSAPI getInstance() {
        return instance;
    }

    public void initialize(Context context, String apiKey) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("gigya_stand_in", Context.MODE_PRIVATE);
        try {
            state = new GSObject(preferences.getString("state", "{\"accounts\":{},\"regTokens\":{}}"));
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public GSSession getSession() {
        String token = sessionToken();
        return token == null ? null : new GSSession(token);
    }

    String sessionToken() {
        try {
            return state.containsKey("sessionToken") ? state.getString("sessionToken") : null;
        } catch (GSKeyNotFoundException exception) {
            return null;
        }
    }

    public void logout() {
        state.put("sessionToken", null);
        state.put("sessionUID", null);
        save();
    }

    /**
     * This always returns false, so it never claims a permission result, where the real SDK
     * handles results for permission requests it made.
     */
    public boolean handleAndroidPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    /**
     * Nothing goes over the network. The reply is worked out from the stored state by answer,
     * where the real SDK posts the call to Gigya's REST API.
     */
    public void sendRequest(String method, GSObject params, GSResponseListener listener, Object context) {
        deliver(method, params, listener, context);
    }

    /** Social sign-in: params "provider" (facebook, twitter, googleplus). */
    public void login(Activity activity, GSObject params, GSResponseListener listener, Object context) {
        deliver("login", params, listener, context);
    }

    private void deliver(final String method, final GSObject params, final GSResponseListener listener, final Object context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GSObject reply;
                try {
                    reply = answer(method, params == null ? new GSObject() : params);
                } catch (GSKeyNotFoundException exception) {
                    reply = reply(400002, exception.getMessage());
                } catch (InvalidClassException exception) {
                    reply = reply(400006, exception.getMessage());
                }
                save();
                listener.onGSResponse(method, new GSResponse(reply), context);
            }
        });
    }

    private GSObject answer(String method, GSObject params) throws GSKeyNotFoundException, InvalidClassException {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return reply(500026, "Network error");

        GSObject regTokens = state.getObject("regTokens");
        switch (method) {
            case "login":
                return socialLogin(params.getString("provider"));
            case "accounts.login": {
                GSObject account = findAccount("email", params.getString("loginID"), null);
                if (account == null || !account.containsKey("password") || !account.getString("password").equals(params.getString("password")))
                    return reply(403042, "Invalid LoginID or password");
                return signIn(account);
            }
            case "accounts.initRegistration": {
                GSObject reply = reply(0, null);
                reply.put("regToken", newRegToken(""));
                return reply;
            }
            case "accounts.register": {
                String regToken = params.getString("regToken");
                if (!regTokens.containsKey(regToken)) return reply(400006, "Invalid regToken");
                String email = params.getString("email");
                if (findAccount("email", email, null) != null) {
                    GSObject error = new GSObject();
                    error.put("errorCode", 400003);
                    error.put("fieldName", "email");
                    error.put("message", "Email already exists");
                    GSArray errors = new GSArray();
                    errors.add(error);
                    GSObject reply = reply(400009, "Validation error");
                    reply.put("validationErrors", errors);
                    return reply;
                }
                regTokens.put(regToken, null);
                GSObject account = newAccount();
                update(account, params);
                account.getObject("profile").put("email", email);
                account.put("password", params.getString("password"));
                account.put("isRegistered", params.containsKey("finalizeRegistration") && params.getBool("finalizeRegistration"));
                return signIn(account);
            }
            case "accounts.setAccountInfo": {
                GSObject account = params.containsKey("regToken") ? tokenAccount(params.getString("regToken")) : sessionAccount();
                if (account == null) return params.containsKey("regToken") ? reply(400006, "Invalid regToken") : reply(403005, "Unauthorized user");
                GSObject profile = params.containsKey("profile") ? params.getObject("profile") : new GSObject();
                if (profile.containsKey("email") && findAccount("email", profile.getString("email"), account.getString("UID")) != null)
                    return reply(403043, "Login identifier exists");
                update(account, params);
                return reply(0, null);
            }
            case "accounts.finalizeRegistration": {
                GSObject account = tokenAccount(params.getString("regToken"));
                if (account == null) return reply(400006, "Invalid regToken");
                regTokens.put(params.getString("regToken"), null);
                account.put("isRegistered", true);
                return signIn(account);
            }
            case "accounts.getAccountInfo": {
                GSObject account = sessionAccount();
                return account == null ? reply(403005, "Unauthorized user") : accountReply(account);
            }
            // No email is sent, as the real service would send one. The call only checks that an
            // account with a password exists for this loginID.
            case "accounts.resetPassword": {
                GSObject account = findAccount("email", params.getString("loginID"), null);
                return account == null || !account.containsKey("password") ? reply(403047, "No user with this email") : reply(0, null);
            }
            // Only the methods above are answered. Any other method gets 400006, where the real
            // service supports the whole accounts and socialize API.
            default:
                return reply(400006, "Unknown method " + method);
        }
    }

    /** First sign-in of a provider's user makes a pending account (206001 + regToken); afterwards it signs straight in. */
    private GSObject socialLogin(String provider) throws GSKeyNotFoundException, InvalidClassException {
        GSObject user = providers().containsKey(provider) ? providers().getObject(provider) : null;
        if (user == null) return reply(200001, "Operation canceled");
        GSObject account = findAccount("provider", provider, null);
        if (account == null) {
            if (user.containsKey("email") && findAccount("email", user.getString("email"), null) != null)
                return reply(403043, "Login identifier exists");
            account = newAccount();
            account.put("provider", provider);
            merge(account.getObject("profile"), user);
        }
        return signIn(account);
    }

    private GSObject signIn(GSObject account) throws GSKeyNotFoundException, InvalidClassException {
        if (!account.getBool("isRegistered")) {
            GSObject reply = reply(206001, "Account Pending Registration");
            reply.put("regToken", newRegToken(account.getString("UID")));
            reply.put("profile", account.getObject("profile"));
            return reply;
        }
        state.put("sessionToken", UUID.randomUUID().toString());
        state.put("sessionUID", account.getString("UID"));
        return accountReply(account);
    }

    private GSObject accountReply(GSObject account) throws GSKeyNotFoundException {
        GSObject reply = reply(0, null);
        for (String key : new String[]{"UID", "isRegistered", "profile", "data"}) reply.put(key, account.get(key));
        return reply;
    }

    private GSObject newAccount() throws GSKeyNotFoundException {
        GSObject account = new GSObject();
        String uid = UUID.randomUUID().toString().replace("-", "");
        account.put("UID", uid);
        account.put("isRegistered", false);
        account.put("profile", new GSObject());
        account.put("data", new GSObject());
        state.getObject("accounts").put(uid, account);
        return account;
    }

    private String newRegToken(String uid) throws GSKeyNotFoundException {
        String regToken = UUID.randomUUID().toString();
        state.getObject("regTokens").put(regToken, uid);
        return regToken;
    }

    private GSObject tokenAccount(String regToken) throws GSKeyNotFoundException {
        GSObject regTokens = state.getObject("regTokens");
        GSObject accounts = state.getObject("accounts");
        String uid = regTokens.containsKey(regToken) ? regTokens.getString(regToken) : "";
        return accounts.containsKey(uid) ? accounts.getObject(uid) : null;
    }

    private GSObject sessionAccount() throws GSKeyNotFoundException {
        GSObject accounts = state.getObject("accounts");
        return state.containsKey("sessionUID") && accounts.containsKey(state.getString("sessionUID")) ? accounts.getObject(state.getString("sessionUID")) : null;
    }

    /** key "email" looks in the profile, other keys on the account itself; case-insensitive. */
    private GSObject findAccount(String key, String value, String exceptUid) throws GSKeyNotFoundException {
        GSObject accounts = state.getObject("accounts");
        for (String uid : accounts.getKeys()) {
            GSObject account = accounts.getObject(uid);
            GSObject holder = key.equals("email") ? account.getObject("profile") : account;
            if (!uid.equals(exceptUid) && holder.containsKey(key) && holder.getString(key).equalsIgnoreCase(value)) return account;
        }
        return null;
    }

    /** Copies the "profile" and "data" fields the request sends into the account. */
    private void update(GSObject account, GSObject params) throws GSKeyNotFoundException {
        for (String part : new String[]{"profile", "data"})
            if (params.containsKey(part)) merge(account.getObject(part), params.getObject(part));
    }

    private static void merge(GSObject into, GSObject from) throws GSKeyNotFoundException {
        for (String key : from.getKeys()) into.put(key, from.get(key));
    }

    private GSObject providers() {
        if (providers == null) {
            try {
                providers = new GSObject(new Scanner(getClass().getResourceAsStream("/gigya-providers.json"), "UTF-8").useDelimiter("\\A").next());
            } catch (JSONException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return providers;
    }

    private static GSObject reply(int errorCode, String errorMessage) {
        GSObject reply = new GSObject();
        reply.put("errorCode", errorCode);
        reply.put("errorMessage", errorMessage);
        return reply;
    }

    private void save() {
        preferences.edit().putString("state", state.toJsonString()).apply();
    }
}
