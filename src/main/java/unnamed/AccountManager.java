/*
 * Wraps the GSAPI SDK so the app can log in with a password or a social provider, register, reset
 * a password, log out and check a card, and it caches the signed-in user and card in the static
 * fields currentUser and currentCard. Each public flow calls onLoading first and then sends one or
 * more chained requests. A handle*Response method maps the returned error code through
 * ResponseCode to exactly one callback outcome, and calls onHideLoading before it. Every
 * successful login or registration ends in fetchAccountInfo, whose saveSession writes the account
 * to default SharedPreferences and rebuilds the cache. isLoggedIn reloads that cache from
 * preferences, or clears it when the SDK session is no longer valid.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.touringclub.android.friuliveneziagiulia.R;

import java.io.InvalidClassException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

public class AccountManager {
    final static String TAG = AccountManager.class.getSimpleName();

    static int counter = 0;
    static String[] sections = {"tutto", "dormire", "localita", "mangiare", "fare", "utility"};

    /**
     * Cached profile of the signed-in user. Only loadUserFromPreferences builds it, and only when
     * uid, last name and email were all stored.
     */
    public static final class UserInfo {
        public String uid;
        public String firstName;
        public String lastName;
        public String email;

        /**
         * Joins the two names with one space. A missing first name is stored as absent and
         * reloaded as "", so the result then starts with a space, for example " Smith".
         */
        public final String getFullName() {
            return String.format("%s %s", this.firstName, this.lastName);
        }

        /**
         * True only while a card is cached whose cardId is not empty. It reads the shared
         * currentCard and ignores any particular UserInfo instance.
         */
        public static boolean hasCardHolder() {
            return getCardNumber() != null;
        }

        /**
         * restituisce codice tessera o null
         */
        public static String getCardNumber() {
            // Appends cin to cardId when cin is not empty. For example, cardId "123" with cin "A"
            // gives "123A", and with cin "" it gives "123". It returns null when there is no card
            // or the cardId is empty.
            return currentCard != null && currentCard.cardId.length() > 0 ? currentCard.cardId + (currentCard.cin != null && currentCard.cin.length() > 0 ? currentCard.cin : "") : null;
        }

        /**
         * Maps the cached roleId to a string resource. For roles "3" and "5", the renewable flag
         * picks the variant, so roleId "3" with renewable true gives tci_card_role_3_renewable.
         */
        public static String getRoleLabel(final Context context) {
            if (currentCard == null) return null;

            if (currentCard.roleId != null) {
                switch (currentCard.roleId) {
                    case "0": { return context.getResources().getString(R.string.tci_card_role_0); }
                    case "1": { return context.getResources().getString(R.string.tci_card_role_1); }
                    case "3": { return context.getResources().getString(currentCard.renewable ? R.string.tci_card_role_3_renewable : R.string.tci_card_role_3); }
                    case "4": { return context.getResources().getString(R.string.tci_card_role_4); }
                    case "5": { return context.getResources().getString(currentCard.renewable ? R.string.tci_card_role_5_renewable : R.string.tci_card_role_5); }
                }
            }

            // A null roleId, or one with no case above (for example "2"), falls back to the role 0
            // label. With no card at all the method returns null instead.
            return context.getResources().getString(R.string.tci_card_role_0);
        }
    }

    /**
     * Cached card data. setCard builds it from preferences, or from the "data" object of an
     * account-info response.
     */
    public static final class CardInfo {
        public String cardId;
        public String cin;
        public boolean renewable;
        public String roleId;

        /**
         * Protected, so instances come from setCard in this class rather than from outside
         * callers.
         */
        protected CardInfo() {
        }
    }

    /**
     * Process-wide cache shared by every flow. It is null until it is loaded from preferences or
     * from a fresh account response, and clearPreferences, init and isLoggedIn reset it.
     */
    protected static UserInfo currentUser = null;
    protected static CardInfo currentCard = null;

    /**
     * Drops any cached user and card so that the next isLoggedIn reloads them from preferences. It
     * then initializes the SDK instance that every other method here reaches through
     * GSAPI.getInstance().
     */
    public static void init(Context context, String apiKey) {
        currentUser = null;
        currentCard = null;

        GSAPI.getInstance().initialize(context, apiKey);
    }

    // Login methods
    public static boolean isLoggedIn(Context context) {
        // The session is read before the cache is touched. The result depends on both the local
        // cache and the SDK session being valid.
        GSSession session = GSAPI.getInstance().getSession();

        // Lazy reload. The cache is filled from preferences only when it is empty, so after an
        // in-memory login no preferences are read.
        if (currentUser == null) {
            loadUserFromPreferences(context);
            loadCardFromPreferences(context);
        }

        if (currentUser != null && session != null && session.isValid()) {
            return true;
        } else {
            // Side effect: a missing user or an invalid session wipes the stored account and the
            // cached card. A stale card therefore never outlives the session.
            clearPreferences(context);
            return false;
        }
    }

    /**
     * The value string is what goes into the "provider" parameter of loginWithSocial.
     */
    public enum SocialProvider {
        FACEBOOK("facebook"), TWITTER("twitter"), GOOGLE_PLUS("googleplus");

        String value;

        SocialProvider(String value) {
            this.value = value;
        }
    }

    /**
     * Error codes that the response handlers branch on. Any code not listed becomes UNDEFINED,
     * which every handler's default branch reports as onError.
     */
    public enum ResponseCode {
        UNDEFINED(Integer.MIN_VALUE),
        SUCCESS(0),
        OPERATION_CANCELED(200001),
        PENDING_REGISTRATION(206001),
        VALIDATION_ERROR(400009),
        OLD_PASSWORD_USED(401030),
        ACCOUNT_DISABLED(403041),
        INVALID_CREDENTIALS(403042),
        LOGIN_ID_ALREADY_EXISTS(403043),
        ACCOUNT_TEMPORARILY_LOCKED_OUT(403120),
        NO_INTERNET_CONNECTION(500026);

        int code;

        ResponseCode(int code) {
            this.code = code;
        }

        /** UNDEFINED is returned if the code isn't found */
        static ResponseCode fromCode(final int code) {
            // Linear scan of all constants. For example, 403042 returns INVALID_CREDENTIALS, while
            // an unlisted code such as 12345 returns UNDEFINED.
            for (ResponseCode c : values())
                if (c.code == code) return c;

            return UNDEFINED;
        }
    }

    /**
     * Base contract for every flow. onLoading comes first, onHideLoading comes right before the
     * final outcome, and exactly one outcome method then ends the flow.
     */
    public interface AuthCallback {
        void onNoInternet();
        void onLoading();
        void onHideLoading();
        void onSuccess();
        void onCancelled();
        void onError();
    }

    /**
     * Adds the login-specific outcomes that handleLoginResponse can pick from the response code.
     */
    public interface LoginCallback extends AuthCallback {
        void onPendingRegistration(String regToken, String email, String firstName, String lastName);
        void onOldPasswordUsed();
        void onAccountDisabled();
        void onInvalidCredentials();
        void onLoginIdTaken();
        void onAccountLocked();
    }

    /**
     * Outcomes of the registration flows. ProfileUpdateCallback also implements it so that it can
     * receive setAccountInfo results for card checks.
     */
    public interface RegistrationCallback extends AuthCallback {
        void onPendingRegistration(String regToken, String email, String firstName, String lastName);
        void onLoginIdTaken();
    }

    /**
     * Adds onCardInvalid, which CardValidationListener raises when the card service returns a
     * status other than "200".
     */
    public interface CardCallback extends AuthCallback {
        void onCardInvalid();
    }

    public static void loginWithCredentials(
            @NonNull final Context context,
            @NonNull String loginId,
            @NonNull String password,
            @NonNull final LoginCallback callback) {
        // Loading is shown before the request is built. Every failure path below must therefore
        // hide it again.
        callback.onLoading();

        try {
            GSObject params = new GSObject();
            params.put("loginID", loginId);
            params.put("password", password);
            // "include" = "data" asks the server to return the account's data field, the same
            // field that saveSession later reads card details from.
            params.put("include", "data");

            GSAPI.getInstance().sendRequest("accounts.login", params, new GSResponseListener() {
                @Override
                public final void onGSResponse(String method, GSResponse response, Object obj) {
                    handleLoginResponse(context, callback, response);
                }
            }, null);
        } catch (Exception exception) {
            // Runs only when building or sending the request throws synchronously. Errors that
            // come back from the server arrive through handleLoginResponse instead.
            callback.onHideLoading();
            callback.onError();
            exception.printStackTrace();
        }
    }

    /**
     * Same outcome handling as loginWithCredentials, but it uses the SDK's interactive login with
     * the provider's string. The anonymous listener's third parameter shadows nothing and is
     * ignored.
     */
    public static void loginWithSocial(@NonNull final Activity activity, @NonNull SocialProvider provider, @NonNull final LoginCallback callback) {
        callback.onLoading();

        try {
            GSObject params = new GSObject();
            params.put("provider", provider.value);
            params.put("include", "data");

            GSAPI.getInstance().login(activity, params, new GSResponseListener() {
                @Override
                public final void onGSResponse(String method, GSResponse response, Object context) {
                    handleLoginResponse(activity, callback, response);
                }
            }, null);
        } catch (Exception exception) {
            callback.onHideLoading();
            callback.onError();
            exception.printStackTrace();
        }
    }

    /**
     * Shared by both login paths. Every branch except SUCCESS hides loading and fires one outcome.
     * SUCCESS keeps loading visible and hands off to fetchAccountInfo, which ends the flow.
     */
    protected static void handleLoginResponse(final Context context, final LoginCallback callback, final GSResponse response) {
        switch (ResponseCode.fromCode(response.getErrorCode())) {
            case SUCCESS: {
                try {
                    // getString throws GSKeyNotFoundException when UID is absent, and the catch
                    // turns that into onError.
                    String uid = response.getData().getString("UID");
                    fetchAccountInfo(context, callback, uid);
                } catch (GSKeyNotFoundException exception) {
                    callback.onHideLoading();
                    callback.onError();
                    exception.printStackTrace();
                }

                break;
            }
            case PENDING_REGISTRATION: {
                try {
                    // A social login whose account still needs registration. The profile fields
                    // are optional and become null when absent, but regToken is required, so if it
                    // is missing the flow falls to the catch and reports onError.
                    GSObject socialProfile = response.getData().containsKey("profile") ? response.getData().getObject("profile") : null;
                    String email = socialProfile != null && socialProfile.containsKey("email") ? socialProfile.getString("email") : null;
                    String firstName = socialProfile != null && socialProfile.containsKey("firstName") ? socialProfile.getString("firstName") : null;
                    String lastName = socialProfile != null && socialProfile.containsKey("lastName") ? socialProfile.getString("lastName") : null;

                    callback.onHideLoading();
                    callback.onPendingRegistration(response.getData().getString("regToken"), email, firstName, lastName);
                } catch (GSKeyNotFoundException exception) {
                    callback.onHideLoading();
                    callback.onError();
                    exception.printStackTrace();
                }

                break;
            }
            case OLD_PASSWORD_USED: {
                callback.onHideLoading();
                callback.onOldPasswordUsed();

                break;
            }
            case ACCOUNT_DISABLED: {
                callback.onHideLoading();
                callback.onAccountDisabled();

                break;
            }
            case INVALID_CREDENTIALS: {
                callback.onHideLoading();
                callback.onInvalidCredentials();

                break;
            }
            case LOGIN_ID_ALREADY_EXISTS: {
                callback.onHideLoading();
                callback.onLoginIdTaken();

                break;
            }
            case ACCOUNT_TEMPORARILY_LOCKED_OUT: {
                callback.onHideLoading();
                callback.onAccountLocked();

                break;
            }
            case NO_INTERNET_CONNECTION: {
                callback.onHideLoading();
                callback.onNoInternet();

                break;
            }
            case OPERATION_CANCELED: {
                callback.onHideLoading();
                callback.onCancelled();

                break;
            }
            // Covers UNDEFINED and the listed codes this flow does not expect, such as
            // VALIDATION_ERROR and PENDING codes from other flows.
            default: {
                callback.onHideLoading();
                callback.onError();

                break;
            }
        }
    }

    // Registration methods
    public static void initRegistration(
            @NonNull final Context context,
            @NonNull String email,
            @NonNull String password,
            String firstName,
            @NonNull String lastName,
            boolean terms1,
            boolean terms2,
            boolean terms3,
            final RegistrationCallback callback) {
        // Step 1 of email registration. The form values travel inside InitRegistrationListener,
        // which calls completeRegistration with the returned regToken. Loading stays shown across
        // both requests.
        callback.onLoading();

        try {
            // This request takes no parameters. Its response only has to supply the regToken.
            GSAPI.getInstance().sendRequest("accounts.initRegistration", null, new InitRegistrationListener(context, email, password, firstName, lastName, terms1, terms2, terms3, callback), null);
        } catch (Exception exception) {
            callback.onHideLoading();
            callback.onError();
            exception.printStackTrace();
        }
    }

    /**
     * Step 2 of email registration, called from InitRegistrationListener. It does not call
     * onLoading again, because initRegistration already did.
     */
    protected static void completeRegistration(
            final Context context,
            String regToken,
            String email,
            String password,
            String firstName,
            String lastName,
            boolean terms1,
            boolean terms2,
            boolean terms3,
            final RegistrationCallback callback) {
        try {
            GSObject params = new GSObject();
            params.put("email", email);
            params.put("password", password);
            params.put("regToken", regToken);
            // Asks the server to finalize in the same request. submitRegistrationData does this
            // instead with a separate accounts.finalizeRegistration call.
            params.put("finalizeRegistration", true);
            GSObject profile = new GSObject();
            profile.put("lastName", lastName);
            // First name is optional. When it is null or empty the key is left out of the profile
            // rather than sent empty.
            if (firstName != null && firstName.length() > 0)
                profile.put("firstName", firstName);
            params.put("profile", profile);
            GSObject data = new GSObject();
            // Consents are sent as the strings "true" or "false", not as booleans. saveSession
            // never reads them back.
            data.put("terms1", String.valueOf(terms1));
            data.put("terms2", String.valueOf(terms2));
            data.put("terms3", String.valueOf(terms3));
            params.put("data", data);

            GSAPI.getInstance().sendRequest("accounts.register", params, new GSResponseListener() {
                @Override
                public final void onGSResponse(String method, GSResponse response, Object obj) {
                    handleRegistrationResponse(context, callback, response);
                }
            }, null);

        } catch (Exception exception) {
            callback.onHideLoading();
            callback.onError();
            exception.printStackTrace();
        }
    }

    /**
     * Completes a pending registration that an earlier login or registration reported with a
     * regToken. It first saves the profile and consents through setAccountInfo, then finalizes
     * with the same regToken.
     */
    public static void submitRegistrationData(
            @NonNull final Context context,
            @NonNull final String regToken,
            @NonNull String email,
            String firstName,
            @NonNull String lastName,
            boolean terms1,
            boolean terms2,
            boolean terms3,
            @NonNull final RegistrationCallback callback) {
        callback.onLoading();

        try {
            GSObject params = new GSObject();
            params.put("regToken", regToken);
            GSObject profile = new GSObject();
            profile.put("email", email);
            profile.put("lastName", lastName);
            if (firstName != null && firstName.length() > 0)
                profile.put("firstName", firstName);
            params.put("profile", profile);
            GSObject data = new GSObject();
            data.put("terms1", String.valueOf(terms1));
            data.put("terms2", String.valueOf(terms2));
            data.put("terms3", String.valueOf(terms3));
            params.put("data", data);


            // The wrapper exists because setAccountInfo never hides loading. Each terminal method
            // here hides it before forwarding, except onSuccess, which keeps it shown for the
            // finalize request.
            setAccountInfo(params, new RegistrationCallback() {
                @Override
                public void onPendingRegistration(String regTokenValue, String emailValue, String firstNameValue, String lastNameValue) {
                    callback.onHideLoading();
                    callback.onPendingRegistration(regTokenValue, emailValue, firstNameValue, lastNameValue);
                }

                @Override
                public void onLoginIdTaken() {
                    callback.onHideLoading();
                    callback.onLoginIdTaken();
                }

                @Override
                public void onNoInternet() {
                    callback.onHideLoading();
                    callback.onNoInternet();
                }

                @Override
                public void onLoading() {
                    callback.onLoading();
                }

                @Override
                public void onHideLoading() {
                    callback.onHideLoading();
                }

                // The finalize result goes through handleRegistrationResponse. On SUCCESS that
                // leads on to fetchAccountInfo, which hides loading at the end.
                @Override
                public void onSuccess() {
                    GSObject params = new GSObject();
                    params.put("regToken", regToken);

                    GSAPI.getInstance().sendRequest("accounts.finalizeRegistration", params, new GSResponseListener() {
                        @Override
                        public void onGSResponse(String method, GSResponse response, Object obj) {
                            handleRegistrationResponse(context, callback, response);
                        }
                    }, null);
                }

                @Override
                public void onCancelled() {
                    callback.onHideLoading();
                    callback.onCancelled();
                }

                @Override
                public void onError() {
                    callback.onHideLoading();
                    callback.onError();
                }
            });
        } catch (Exception exception) {
            callback.onHideLoading();
            callback.onError();
            exception.printStackTrace();
        }
    }

    /**
     * Same contract as handleLoginResponse, for the registration paths. SUCCESS hands off to
     * fetchAccountInfo, and every other branch hides loading and fires one outcome.
     */
    protected static void handleRegistrationResponse(final Context context, final RegistrationCallback callback, final GSResponse response) {
        switch (ResponseCode.fromCode(response.getErrorCode())) {
            case SUCCESS: {
                try {
                    String uid = response.getData().getString("UID");
                    fetchAccountInfo(context, callback, uid);
                } catch (GSKeyNotFoundException exception) {
                    callback.onHideLoading();
                    callback.onError();
                    exception.printStackTrace();
                }

                break;
            }
            // Validation errors are reported per field inside data.validationErrors, not through a
            // distinct top-level code.
            case VALIDATION_ERROR: {
                try {
                    GSArray errors = response.getData().containsKey("validationErrors") ? response.getData().getArray("validationErrors") : null;
                    if (errors != null && errors.length() > 0) {
                        GSObject errorObject = errors.getObject(0);
                        if (errorObject != null && errorObject.containsKey("errorCode")) {
                            // Only the first validation error is checked. Code 400003 there is
                            // reported as onLoginIdTaken and returns at once, so the onError below
                            // is skipped.
                            switch (errorObject.getInt("errorCode")) {
                                case 400003: {
                                    callback.onHideLoading();
                                    callback.onLoginIdTaken();

                                    return;
                                }
                            }
                        }
                    }
                } catch (GSKeyNotFoundException | InvalidClassException exception) {
                    // A missing key or a wrong value type in the error list is only logged.
                    // Control then reaches the generic onError below.
                    exception.printStackTrace();
                }

                // Reached for any validation error other than 400003 in the first slot, for an
                // empty or absent list, and after a parse exception.
                callback.onHideLoading();
                callback.onError();

                break;
            }
            case OPERATION_CANCELED: {
                callback.onHideLoading();
                callback.onCancelled();

                break;
            }
            case PENDING_REGISTRATION: {
                try {
                    GSObject socialProfile = response.getData().containsKey("profile") ? response.getData().getObject("profile") : null;
                    String email = socialProfile != null && socialProfile.containsKey("email") ? socialProfile.getString("email") : null;
                    String firstName = socialProfile != null && socialProfile.containsKey("firstName") ? socialProfile.getString("firstName") : null;
                    String lastName = socialProfile != null && socialProfile.containsKey("lastName") ? socialProfile.getString("lastName") : null;

                    callback.onHideLoading();
                    callback.onPendingRegistration(response.getData().getString("regToken"), email, firstName, lastName);
                } catch (GSKeyNotFoundException exception) {
                    callback.onHideLoading();
                    callback.onError();
                    exception.printStackTrace();
                }

                break;
            }
            case LOGIN_ID_ALREADY_EXISTS: {
                callback.onHideLoading();
                callback.onLoginIdTaken();

                break;
            }
            case NO_INTERNET_CONNECTION: {
                callback.onHideLoading();
                callback.onNoInternet();

                break;
            }
            default: {
                callback.onHideLoading();
                callback.onError();

                break;
            }
        }
    }

    /**
     * Asks the server to start a password reset for the login id. No session or preference state
     * changes, whatever the outcome.
     */
    public static void resetPassword(@NonNull String loginId, @NonNull final AuthCallback callback) {
        callback.onLoading();

        try {
            GSObject params = new GSObject();
            params.put("loginID", loginId);

            GSAPI.getInstance().sendRequest("accounts.resetPassword", params, new GSResponseListener() {
                @Override
                public final void onGSResponse(String method, GSResponse response, Object context) {
                    // Loading is hidden once, before the switch, so every outcome below is
                    // preceded by it.
                    callback.onHideLoading();

                    switch (ResponseCode.fromCode(response.getErrorCode())) {
                        case SUCCESS: {
                            callback.onSuccess();

                            break;
                        }
                        case OPERATION_CANCELED: {
                            callback.onCancelled();

                            break;
                        }
                        case NO_INTERNET_CONNECTION: {
                            callback.onNoInternet();

                            break;
                        }
                        default: {
                            callback.onError();

                            break;
                        }
                    }
                }
            }, null);
        } catch (Exception exception) {
            exception.printStackTrace();

            callback.onHideLoading();
            callback.onError();
        }
    }

    // API calls
    protected static void fetchAccountInfo(final Context context, final AuthCallback callback, String uid) {
        // Ends the login and registration flows. It does not show loading itself, so it relies on
        // the caller's earlier onLoading and hides it in every branch.
        try {
            GSObject paramsAccount = new GSObject();
            paramsAccount.put("UID", uid);

            GSAPI.getInstance().sendRequest("accounts.getAccountInfo", paramsAccount, new GSResponseListener() {
                @Override
                public final void onGSResponse(String method, GSResponse response, Object obj) {
                    switch (ResponseCode.fromCode(response.getErrorCode())) {
                        case SUCCESS: {
                            // The session is saved before onSuccess, so a callback that reads
                            // getCurrentUser or getCardNumber already sees the new account.
                            AccountManager.saveSession(context, response);

                            callback.onHideLoading();
                            callback.onSuccess();

                            break;
                        }
                        case OPERATION_CANCELED: {
                            callback.onHideLoading();
                            callback.onCancelled();

                            break;
                        }
                        // Every other code, including NO_INTERNET_CONNECTION, is reported as
                        // onError here. There is no break, but this is the last branch so nothing
                        // follows.
                        default: {
                            callback.onHideLoading();
                            callback.onError();
                        }
                    }
                }
            }, null);

        } catch (Exception exception) {
            exception.printStackTrace();

            callback.onHideLoading();
            callback.onError();
        }
    }

    /**
     * Thin request sender. It maps codes to callback outcomes but never calls onLoading or
     * onHideLoading, so callers must wrap the callback to manage loading.
     */
    protected static void setAccountInfo(GSObject params, final RegistrationCallback callback) {
        try {
            GSAPI.getInstance().sendRequest("accounts.setAccountInfo", params, new GSResponseListener() {
                @Override
                public final void onGSResponse(String method, GSResponse response, Object context) {
                    switch (ResponseCode.fromCode(response.getErrorCode())) {
                        case SUCCESS: {
                            // Unlike the other flows, success here does not refresh the cache.
                            // Callers chain fetchAccountInfo or a finalize request to do that.
                            callback.onSuccess();

                            break;
                        }
                        case OPERATION_CANCELED: {
                            callback.onCancelled();

                            break;
                        }
                        case LOGIN_ID_ALREADY_EXISTS: {
                            callback.onLoginIdTaken();

                            break;
                        }
                        case NO_INTERNET_CONNECTION: {
                            callback.onNoInternet();

                            break;
                        }
                        default: {
                            callback.onError();
                        }
                    }
                }
            }, null);
        } catch (Exception exception) {
            exception.printStackTrace();

            callback.onError();
        }
    }

    /**
     * Checks a card against the card service over HTTP and writes the result to the account.
     * CardValidationListener and ProfileUpdateCallback then carry the flow on to fetchAccountInfo.
     */
    public static void validateTciCard(final Context context, String username, String password, final String cardId, final String cin, final CardCallback callback) {
        // When offline the method reports onNoInternet without onLoading, so no onHideLoading is
        // needed on this path.
        if (!AppUtils.isNetworkConnected(context)) {
            callback.onNoInternet();
        } else {
            callback.onLoading();

            final ManifestRepository repository = ManifestRepository.getInstance();
            final Callback listener = new CardValidationListener(callback, cardId, cin, context);
            // Each value is URI-encoded before it is substituted into the configured URL template,
            // so reserved characters in a password or card id do not break the query.
            String url = context.getString(R.string.cfg_tci_card_validate, Uri.encode(username), Uri.encode(password), Uri.encode(cardId), Uri.encode(cin));

            try {
                repository.httpClient
                        .newCall(ManifestRepository.buildGetRequest(url))
                        .enqueue(new ValidateCardCallback(repository, listener));
            } catch (OAuthExpectationFailedException | OAuthCommunicationException | OAuthMessageSignerException exception) {
                exception.printStackTrace();

                // Request signing failed before anything was sent. onFailure hides loading and
                // reports onError.
                listener.onFailure();
            }
        }
    }

    /**
     * Passes an Android permission result to the SDK and returns whatever the SDK reports for it.
     */
    public static boolean handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return GSAPI.getInstance().handleAndroidPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Ends the SDK session, then wipes the stored account and the cache. After this, isLoggedIn
     * returns false.
     */
    public static void logout(Context context) {
        GSAPI.getInstance().logout();

        clearPreferences(context);
    }

    // Utils
    private static void loadCardFromPreferences(Context context) {
        // Reads the four card keys that saveSession writes. A missing string comes back as null,
        // and a missing renewable flag comes back as false.
        String cardId = PreferenceManager.getDefaultSharedPreferences(context).getString("SHARED_PREFERENCE_CARD_ID", null);
        String cin = PreferenceManager.getDefaultSharedPreferences(context).getString("SHARED_PREFERENCE_CARD_CIN", null);
        boolean renewable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHARED_PREFERENCE_CARD_RENEWABLE", false);
        String roleId = PreferenceManager.getDefaultSharedPreferences(context).getString("SHARED_PREFERENCE_CARD_ROLE_ID", null);

        setCard(cardId, cin, renewable, roleId);
    }

    /**
     * Replaces the cached card only when cardId, cin and roleId are all non-null. Otherwise
     * currentCard keeps whatever value it already had.
     */
    private static void setCard(String cardId, String cin, boolean renewable, String roleId) {
        if (cardId != null && cin != null && roleId != null) {
            currentCard = new CardInfo();
            currentCard.cardId = cardId;
            currentCard.cin = cin;
            currentCard.renewable = renewable;
            currentCard.roleId = roleId;
        }
    }

    /**
     * Rebuilds currentUser from the keys that saveSession writes. Nothing changes when the user
     * id, last name or email is missing.
     */
    private static void loadUserFromPreferences(Context context) {
        String uid = PreferenceManager.getDefaultSharedPreferences(context).getString("SHARED_PREFERENCE_USER_UID", null);
        // The first name defaults to "" rather than null. saveSession removes the key when the
        // profile has no first name, and this default keeps such accounts loadable.
        String firstName = PreferenceManager.getDefaultSharedPreferences(context).getString("SHARED_PREFERENCE_USER_FIRST_NAME", "");
        String lastName = PreferenceManager.getDefaultSharedPreferences(context).getString("SHARED_PREFERENCE_USER_LAST_NAME", null);
        String email = PreferenceManager.getDefaultSharedPreferences(context).getString("SHARED_PREFERENCE_USER_EMAIL", null);

        if (uid != null && firstName != null && lastName != null && email != null) {
            currentUser = new UserInfo();
            currentUser.uid = uid;
            currentUser.firstName = firstName;
            currentUser.lastName = lastName;
            currentUser.email = email;
        }
    }

    /**
     * Called only after a successful accounts.getAccountInfo. The card is parsed first, because
     * the preference write below copies the card values from currentCard.
     */
    protected static void saveSession(Context context, GSResponse response) {
        // Carta
        try {
            // The nested "data" object is present because login requests ask for "include" =
            // "data". A lookup or type error only skips the card update.
            GSObject cardObject = response.getData().getObject("data");

            String cardId = cardObject != null && cardObject.containsKey("card") ? cardObject.getString("card") : null;
            String cin = cardObject != null && cardObject.containsKey("cin") ? cardObject.getString("cin") : null;
            // isRenewable counts as true only when the key exists and holds true. Any other case,
            // including no data object, gives false.
            boolean renewable = cardObject != null && cardObject.containsKey("isRenewable") && cardObject.getBool("isRenewable");
            String roleId = cardObject != null && cardObject.containsKey("role_id") ? cardObject.getString("role_id") : null;
            setCard(cardId, cin, renewable, roleId);
        } catch (GSKeyNotFoundException | InvalidClassException exception) {
            exception.printStackTrace();
        }

        // Utente
        try {
            // User fields are looked up after containsKey checks, so a missing profile, name or
            // email becomes null instead of an exception.
            GSObject data = response.getData();
            GSObject profile = data != null && data.containsKey("profile") ? data.getObject("profile") : null;
            String uid = data != null && data.containsKey("UID") ? data.getString("UID") : null;
            String firstName = profile != null && profile.containsKey("firstName") ? profile.getString("firstName") : null;
            String lastName = profile != null && profile.containsKey("lastName") ? profile.getString("lastName") : null;
            String email = profile != null && profile.containsKey("email") ? profile.getString("email") : null;

            // putString with a null value removes that key. Absent fields therefore leave no stale
            // value behind. apply() updates the in-memory preferences at once, so the reload below
            // sees the new values.
            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putString("SHARED_PREFERENCE_USER_UID", uid)
                    .putString("SHARED_PREFERENCE_USER_FIRST_NAME", firstName)
                    .putString("SHARED_PREFERENCE_USER_LAST_NAME", lastName)
                    .putString("SHARED_PREFERENCE_USER_EMAIL", email)
                    .putString("SHARED_PREFERENCE_CARD_ID", currentCard == null ? null : currentCard.cardId)
                    .putString("SHARED_PREFERENCE_CARD_CIN", currentCard == null ? null : currentCard.cin)
                    .putBoolean("SHARED_PREFERENCE_CARD_RENEWABLE", currentCard != null && currentCard.renewable)
                    .putString("SHARED_PREFERENCE_CARD_ROLE_ID", currentCard == null ? null : currentCard.roleId)
                    .apply();
            // Rebuilds currentUser from what was just written. A profile without a last name or
            // email leaves the previously cached user in place.
            loadUserFromPreferences(context);
        } catch (GSKeyNotFoundException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Removes every key that saveSession writes, then drops the cache. It is shared by logout and
     * by the invalid-session branch of isLoggedIn.
     */
    private static void clearPreferences(Context context) {
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .remove("SHARED_PREFERENCE_USER_UID")
                .remove("SHARED_PREFERENCE_USER_FIRST_NAME")
                .remove("SHARED_PREFERENCE_USER_LAST_NAME")
                .remove("SHARED_PREFERENCE_USER_EMAIL")
                .remove("SHARED_PREFERENCE_CARD_ID")
                .remove("SHARED_PREFERENCE_CARD_CIN")
                .remove("SHARED_PREFERENCE_CARD_RENEWABLE")
                .remove("SHARED_PREFERENCE_CARD_ROLE_ID")
                .apply();

        currentUser = null;
        currentCard = null;
    }

    /**
     * Returns the cached user only while isLoggedIn holds. Otherwise isLoggedIn has already
     * cleared the cache, so the result is null.
     */
    public static UserInfo getCurrentUser(Context context) {
        if (isLoggedIn(context) && currentUser == null) {
            loadUserFromPreferences(context);
            loadCardFromPreferences(context);
        }

        return currentUser;
    }
}
