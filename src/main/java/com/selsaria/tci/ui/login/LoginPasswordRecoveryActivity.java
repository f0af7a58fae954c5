/*
 * Sends a password-reset request for the email the user types. The confirm button looks enabled
 * only while the email field is not empty. The resetPassword callback shows a progress dialog and
 * reports each outcome as a message. After a success it waits 1.5 seconds so the message can be
 * read, then closes the screen.
 */
package com.selsaria.tci.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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

/**
 * Activity used for recovering password.
 *
 */
public class LoginPasswordRecoveryActivity extends TCIBaseActivity {

    /**
     * Read by updateConfirmButton to set the enabled look. It is null until onCreate assigns it.
     */
    protected View confirmButton;

    /**
     * The click listener reads this field at click time. It is assigned only after the listener is
     * set, so it is ready by the time the user can click.
     */
    protected EditText emailField;

    @Override
    protected final int getLayoutId() {
        return R.layout.login_password_recovery_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show title
        setTitle(R.string.toolbar_title_login_password_recovery);

        // back button
        ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginPasswordRecoveryActivity.this.onBackPressed();
                    }
                });

        // make space to the right of center
        ViewStyler.addPaddingView(rightContainer);

        confirmButton = ViewStyler.applyTypeface((TextView) findViewById(R.id.btn_confirm),
                ViewStyler.FontSlot.custom3);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LoginPasswordRecoveryActivity activity = LoginPasswordRecoveryActivity.this;
                // The email is sent exactly as typed. An empty string cannot be ruled out here,
                // because setEnabledAlpha only sets the enabled look.
                String email = emailField.getText().toString();

                // hide keyboard
                AppUtils.hideKeyboard(activity);

                // request password recovery
                final Dialog dialog = ViewStyler.createProgressDialog(
                        activity, R.string.common_password_recovery_in_progress);
                // A new progress dialog is created for each click, and the callback that shows and
                // dismisses it belongs to that click only.
                AccountManager.resetPassword(email, new AccountManager.AuthCallback() {
                    @Override
                    public void onNoInternet() {
                        activity.showMessageRes(R.string.gigya_error_no_internet_connection, false);
                    }

                    @Override
                    public void onLoading() {
                        dialog.show();
                    }

                    @Override
                    public void onHideLoading() {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            // ignore
                        }
                    }

                    @Override
                    public void onSuccess() {
                        activity.showMessageRes(R.string.gigya_password_recovery_success, false);
                        // new Handler() binds to the Looper of the thread that creates it.
                        // Creating it inside runOnUiThread makes the delayed finish run on the
                        // main thread, whatever thread the callback came from.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.finish();
                                    }
                                }, 1500);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        activity.showMessageRes(R.string.gigya_password_recovery_error, false);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
            }
        });

        ViewStyler.applyTypeface((TextView) findViewById(R.id.account_common_header),
                ViewStyler.FontSlot.custom1);
        emailField = ViewStyler.applyTypeface((EditText) findViewById(R.id.account_field_email),
                ViewStyler.FontSlot.custom1);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // This first call gives the button its look for an empty field, before the user types
        // anything.
        updateConfirmButton();
    }

    /**
     * The null checks stop the method from running before both views are assigned. Example: an
     * empty field passes false to setEnabledAlpha, and typing "a" passes true.
     */
    protected final void updateConfirmButton() {
        if (confirmButton != null && emailField != null) {
            ViewStyler.setEnabledAlpha(confirmButton, emailField.length() > 0);
        }
    }

    public static void start(@NonNull Context context) {
        final Intent intent = new Intent(context, LoginPasswordRecoveryActivity.class);
        context.startActivity(intent);
    }
}
