/*
 * Runs a sign-in screen. The confirm button is dimmed until both the e-mail and password fields
 * hold text. A tap sends the credentials to AccountManager.loginWithCredentials along with a
 * callback, which shows and dismisses a progress dialog, turns each failure kind into a message,
 * and on success sets RESULT_OK and finishes. A pending registration opens the registration screen
 * instead; when that screen returns RESULT_OK under its request code, this screen finishes with
 * success as well. Callers open it for a result through start.
 */
package com.selsaria.tci.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;

import unnamed.AccountManager;
import unnamed.AppUtils;
import unnamed.ViewStyler;
import unnamed.ViewStyler.FontSlot;

public class LoginSignInActivity extends TCIBaseActivity {


    /**
     * Assigned in onCreate before the two fields, so updateConfirmButton checks all three for
     * null.
     */
    protected View confirmButton;
    protected EditText emailField;
    protected EditText passwordField;


    @Override
    protected final int getLayoutId() {
        return R.layout.login_sign_in_activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.toolbar_title_login);
        ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewStyler.addPaddingView(rightContainer);


        confirmButton = ViewStyler.applyTypeface((TextView) findViewById(R.id.btn_confirm), FontSlot.custom3);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Kept so the login callback can reach finishWithSuccess and showMessageRes on the
                // outer activity.
                final LoginSignInActivity activity = LoginSignInActivity.this;
                // Read at tap time, so the request uses whatever the fields hold at that moment,
                // including empty text.
                final String email = LoginSignInActivity.this.emailField.getText().toString();
                final String password = LoginSignInActivity.this.passwordField.getText().toString();

                // The keyboard is hidden before the progress dialog can appear over it.
                AppUtils.hideKeyboard(activity);
                // A new dialog is made for each tap, but it is only shown when the callback
                // reports onLoading.
                final Dialog dialog = ViewStyler.createProgressDialog(activity, R.string.common_login_in_progress);
                AccountManager.loginWithCredentials(activity, email, password, new AccountManager.LoginCallback() {
                    @Override
                    public final void onLoading() {
                        dialog.show();
                    }

                    @Override
                    public final void onHideLoading() {
                        // Any exception from dismiss is swallowed, so hiding the dialog never
                        // throws out of the callback.
                        try {
                            dialog.dismiss();
                        } catch (final Exception ignored) {

                        }
                    }

                    @Override
                    public final void onSuccess() {
                        // Routed through finishWithSuccess so its finishing and destroyed checks
                        // apply here too.
                        activity.finishWithSuccess();
                    }

                    @Override
                    public final void onPendingRegistration(final String regToken, final String email, final String firstName, final String lastName) {
                        // A pending registration passes the returned token, e-mail and names to
                        // the registration screen. This screen stays open.
                        LoginRegistrationActivity.startFinalize(activity, regToken, email, firstName, lastName);
                    }

                    @Override
                    public final void onNoInternet() {
                        // Each known failure kind has its own string resource, and onError falls
                        // back to a generic one.
                        activity.showMessageRes(R.string.gigya_error_no_internet_connection, false);
                    }

                    @Override
                    public final void onInvalidCredentials() {
                        activity.showMessageRes(R.string.gigya_error_invalid_credentials, false);
                    }

                    @Override
                    public final void onLoginIdTaken() {
                        activity.showMessageRes(R.string.gigya_error_login_id_already_exists, false);
                    }

                    @Override
                    public final void onOldPasswordUsed() {
                        activity.showMessageRes(R.string.gigya_error_old_password_used, false);
                    }

                    @Override
                    public final void onAccountDisabled() {
                        activity.showMessageRes(R.string.gigya_error_account_disabled, false);
                    }

                    @Override
                    public final void onAccountLocked() {
                        activity.showMessageRes(R.string.gigya_error_account_temporarily_locked_out, false);
                    }

                    @Override
                    public final void onCancelled() {
                        // Cancelled, do nothing
                    }

                    @Override
                    public final void onError() {
                        activity.showMessageRes(R.string.common_undefined_error, false);
                    }
                });
            }
        });


        ViewStyler.applyTypeface((TextView) findViewById(R.id.account_common_header), FontSlot.custom1);
        emailField = ViewStyler.applyTypeface((EditText) findViewById(R.id.account_field_email), FontSlot.custom1);
        passwordField = ViewStyler.applyTypeface((EditText) findViewById(R.id.account_field_password), FontSlot.custom1);
        // Binds the show-password icon to passwordField so it can toggle how the password is
        // displayed.
        ViewStyler.bindPasswordToggle(ViewStyler.applyColorTheme(findViewById(R.id.account_field_password_show), R.color.text_color_light_low), passwordField);
        ViewStyler.setStatefulTextColor(ViewStyler.applyTypeface((TextView) findViewById(R.id.btn_password_recovery), FontSlot.custom1), R.color.text_color_light_high).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                LoginPasswordRecoveryActivity.start(LoginSignInActivity.this);
            }
        });


        // One watcher serves both fields and acts only in onTextChanged, re-checking both fields
        // on every edit.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                updateConfirmButton();
            }

            @Override
            public final void afterTextChanged(final Editable s) {

            }
        };
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
        // Sets the starting state: with both fields empty on first launch, the button starts
        // dimmed.
        updateConfirmButton();
    }


    /**
     * Passes true to setEnabledAlpha only when both fields are non-empty. For example, email "a@b"
     * with an empty password gives false, and the button stays dimmed.
     */
    protected final void updateConfirmButton() {
        if (confirmButton != null && emailField != null && passwordField != null) {
            ViewStyler.setEnabledAlpha(confirmButton, emailField.length() > 0 && passwordField.length() > 0);
        }
    }


    protected final void finishWithSuccess() {
        // isDestroyed exists only from JELLY_BEAN_MR1 onward, so older versions check only
        // isFinishing. Skipping an activity that is already finishing keeps a second success path
        // from calling setResult and finish again.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

            // The registration screen signed the user in, so this screen closes with the same
            // success result.
            case LoginRegistrationActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    finishWithSuccess();
                }
                break;
        }
    }


    public static void start(final Activity activity) {
        // Request code 111 is the value a caller's onActivityResult must match to see this
        // screen's RESULT_OK.
        activity.startActivityForResult(new Intent(activity, LoginSignInActivity.class), 111);
    }


}
