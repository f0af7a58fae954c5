/*
 * Receives the accounts.initRegistration reply in the email registration flow. It holds the form
 * values that initRegistration was given until the reply supplies a regToken. On success it
 * forwards the token and the values unchanged to AccountManager.completeRegistration, which then
 * owns the flow. On any other code it hides loading and reports a single outcome to the
 * registration callback.
 */
package unnamed;

import android.content.Context;

import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;

final class InitRegistrationListener implements GSResponseListener {
    /**
     * Kept final and immutable for the life of the request, because the reply can arrive after the
     * caller's form state has changed.
     */
    final Context context;
    final String email;
    final String password;
    final String firstName;
    final String lastName;
    final boolean terms1;
    final boolean terms2;
    final boolean terms3;
    final AccountManager.RegistrationCallback callback;

    InitRegistrationListener(Context context, String email, String password, String firstName, String lastName, boolean terms1, boolean terms2, boolean terms3, AccountManager.RegistrationCallback callback) {
        this.context = context;
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.terms1 = terms1;
        this.terms2 = terms2;
        this.terms3 = terms3;
        this.callback = callback;
    }

    @Override
    public final void onGSResponse(String method, GSResponse response, Object obj) {
        // Codes are mapped through AccountManager.ResponseCode, so an unlisted code arrives as
        // UNDEFINED and takes the default branch.
        switch (AccountManager.ResponseCode.fromCode(response.getErrorCode())) {
            case SUCCESS: {
                try {
                    // Loading is left shown here. completeRegistration's response handler hides it
                    // when the final outcome is known.
                    AccountManager.completeRegistration(
                            this.context,
                            response.getData().getString("regToken"),
                            this.email,
                            this.password,
                            this.firstName,
                            this.lastName,
                            this.terms1,
                            this.terms2,
                            this.terms3,
                            this.callback);
                } catch (GSKeyNotFoundException exception) {
                    // A reply marked as success but without a regToken cannot continue, so it is
                    // reported as an error.
                    this.callback.onHideLoading();
                    this.callback.onError();
                    exception.printStackTrace();
                }

                break;
            }
            case NO_INTERNET_CONNECTION: {
                this.callback.onHideLoading();
                this.callback.onNoInternet();

                break;
            }
            case OPERATION_CANCELED: {
                this.callback.onHideLoading();
                this.callback.onCancelled();

                break;
            }
            // This covers every other code, including LOGIN_ID_ALREADY_EXISTS and
            // VALIDATION_ERROR, which at this step are all reported as onError.
            default: {
                this.callback.onHideLoading();
                this.callback.onError();

                break;
            }
        }
    }
}
