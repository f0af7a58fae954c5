/*
 * Registers a Gigya account in two steps, both on this one screen. In the first step the user
 * enters email, password twice, names and three terms checkboxes, and initRegistration sends them.
 * In the finalize step, chosen by an extra, the password fields are hidden and the fields are
 * prefilled. submitRegistrationData then sends them with the registration token. If the first step
 * reports a pending registration, the callback starts the finalize step right away with the
 * returned data. On success the screen returns RESULT_OK to the caller under REQUEST_CODE and
 * finishes.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.ui.web.WebActivity;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ViewStyler;

/**
 * Activity used for registering to Gigya service.
 *
 */
public class LoginRegistrationActivity extends TCIBaseActivity {

    /**
     * This is set once in onCreate from the intent extra, and false when the extra is missing. It
     * decides the title, the header, which fields are shown and required, and which request is
     * sent.
     */
    protected boolean finalizeRegistration;

    protected View confirmButton;

    protected EditText emailField;
    protected EditText passwordField;
    protected View passwordShowToggle;
    protected EditText passwordConfirmField;
    protected EditText firstNameField;
    protected EditText lastNameField;

    protected CheckBox terms1Checkbox;

    protected CheckBox terms2Checkbox;

    protected CheckBox terms3Checkbox;

    /**
     * Read from a resource in onCreate. validatePasswords rejects any password shorter than this.
     */
    protected int minPasswordLength;

    @Override
    protected final int getLayoutId() {
        return R.layout.login_registration_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        minPasswordLength = getResources().getInteger(R.integer.cfg_min_password_length);

        finalizeRegistration = getIntent().getBooleanExtra(ACTIVITY_EXTRA_FINALIZE_REGISTRATION, false);
        setTitle(finalizeRegistration ? R.string.toolbar_title_registration_finalize
                : R.string.toolbar_title_registration);

        // back button
        ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

        // make space to the right of center
        ViewStyler.addPaddingView(rightContainer);

        confirmButton = ViewStyler
                .applyTypeface((TextView) findViewById(R.id.btn_confirm), ViewStyler.FontSlot.custom3);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first name is read inside a try block and stays null if reading it throws.
                // The last name has no such guard, and it is required for the button to look
                // enabled.
                String email = emailField.getText().toString();
                String password = null;
                String firstName = null;
                String lastName = lastNameField.getText().toString();
                try {
                    firstName = firstNameField.getText().toString();
                } catch (Exception ex) {
                    // ignore
                }
                // Finalizing skips password validation and sends the token from the launch intent.
                // The password fields are hidden in this mode.
                if (finalizeRegistration) {
                    // finalize registration
                    finalizeAccount(getIntent().getStringExtra(ACTIVITY_EXTRA_FIELD_REGISTRATION_TOKEN),
                            email, firstName, lastName);
                } else {
                    // init registration
                    if (validatePasswords()) {
                        // The password is read only after validation passes, so registerAccount
                        // never gets a password that is too short or does not match its
                        // confirmation.
                        password = passwordField.getText().toString();
                        registerAccount(email, password, firstName, lastName);
                    }
                }
            }
        });

        ViewStyler.applyTypeface((TextView) findViewById(R.id.account_common_header),
                ViewStyler.FontSlot.custom1).setText(finalizeRegistration
                ? R.string.login_activity_registration_finalize_label
                : R.string.login_activity_registration_label);

        emailField = ViewStyler.applyTypeface((EditText) findViewById(R.id.account_field_email),
                ViewStyler.FontSlot.custom1);
        passwordField = ViewStyler.applyTypeface((EditText) findViewById(R.id.account_field_password),
                ViewStyler.FontSlot.custom1);
        passwordField.setHint(R.string.account_field_password_required);
        // The toggle switches passwordField between hidden and visible. The confirmation field is
        // not bound to it.
        passwordShowToggle = ViewStyler.bindPasswordToggle(
                ViewStyler.applyColorTheme(findViewById(R.id.account_field_password_show),
                        R.color.text_color_light_low), passwordField);
        passwordConfirmField = ViewStyler.applyTypeface(
                (EditText) findViewById(R.id.account_field_password_confirm), ViewStyler.FontSlot.custom1);

        firstNameField = ViewStyler.applyTypeface((EditText) findViewById(R.id.account_field_first_name),
                ViewStyler.FontSlot.custom1);
        lastNameField = ViewStyler.applyTypeface((EditText) findViewById(R.id.account_field_last_name),
                ViewStyler.FontSlot.custom1);

        ViewStyler.applyTypeface(
                (TextView) findViewById(R.id.account_mandatory_fields_label), ViewStyler.FontSlot.custom1);
        ViewStyler.applyTypeface(
                (TextView) findViewById(R.id.account_field_privacy_policy_label), ViewStyler.FontSlot.custom1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebActivity.start(view.getContext(), R.string.toolbar_title_privacy,
                                AppConfig.getInstance().getPrivacyUrl(view.getContext()));
                    }
                });
        // Tapping a terms label toggles its checkbox. The checkbox fields are assigned only after
        // these listeners are set, so each click checks for null.
        ViewStyler.applyTypeface(
                (TextView) findViewById(R.id.account_field_terms1_label), ViewStyler.FontSlot.custom1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (terms1Checkbox != null) {
                            terms1Checkbox.setChecked(!terms1Checkbox.isChecked());
                        }
                    }
                });
        ViewStyler.applyTypeface(
                (TextView) findViewById(R.id.account_field_terms2_label), ViewStyler.FontSlot.custom1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (terms2Checkbox != null) {
                            terms2Checkbox.setChecked(!terms2Checkbox.isChecked());
                        }
                    }
                });
        ViewStyler.applyTypeface(
                (TextView) findViewById(R.id.account_field_terms3_label), ViewStyler.FontSlot.custom1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (terms3Checkbox != null) {
                            terms3Checkbox.setChecked(!terms3Checkbox.isChecked());
                        }
                    }
                });

        // One watcher serves four fields. The first name is not watched because it does not affect
        // whether the button looks enabled.
        TextWatcher textWatcher = new TextWatcher() {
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
        };
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
        passwordConfirmField.addTextChangedListener(textWatcher);
        lastNameField.addTextChangedListener(textWatcher);

        // The checkboxes feed the terms flags of both requests. Their state is read when the
        // request is sent, not checked here.
        terms1Checkbox = (CheckBox) findViewById(R.id.account_field_terms1_checkbox);
        terms2Checkbox = (CheckBox) findViewById(R.id.account_field_terms2_checkbox);
        terms3Checkbox = (CheckBox) findViewById(R.id.account_field_terms3_checkbox);

        // This is called before the finalize prefill. The setText calls below fire the watcher
        // again, so the button ends up matching the prefilled values.
        updateConfirmButton();

        if (finalizeRegistration) {
            passwordField.setVisibility(View.GONE);
            passwordShowToggle.setVisibility(View.GONE);
            passwordConfirmField.setVisibility(View.GONE);

            // populate fields
            emailField.setText(getIntent().getStringExtra(ACTIVITY_EXTRA_FIELD_EMAIL));
            firstNameField.setText(getIntent().getStringExtra(ACTIVITY_EXTRA_FIELD_FIRST_NAME));
            lastNameField.setText(getIntent().getStringExtra(ACTIVITY_EXTRA_FIELD_LAST_NAME));
        }
    }

    /**
     * && binds tighter than ||, so the rule is: email not empty, and (finalizing or both password
     * fields not empty), and last name not empty. Example: when finalizing with email "a@b" and
     * last name "X", the button looks enabled even though both passwords are empty.
     */
    protected final void updateConfirmButton() {
        if (confirmButton != null
                && emailField != null
                && passwordField != null
                && passwordConfirmField != null
                && lastNameField != null) {
            boolean enabled = emailField.length() > 0
                    && (finalizeRegistration || passwordField.length() > 0
                    && passwordConfirmField.length() > 0)
                    && lastNameField.length() > 0;
            ViewStyler.setEnabledAlpha(confirmButton, enabled);
        }
    }

    /**
     * Length is checked before equality. Example: with a minimum of 8, "abc" typed twice shows the
     * minimum-length message, not the mismatch message.
     */
    protected final boolean validatePasswords() {
        if (passwordField.length() < minPasswordLength) {
            showMessageRes(R.string.account_password_less_then_min_length, false);
            return false;
        }

        if (!passwordField.getText().toString().equals(passwordConfirmField.getText().toString())) {
            showMessageRes(R.string.account_password_confirm_mismatch, false);
            return false;
        }

        return true;
    }

    /**
     * The callback is created with initRegistration true, so a pending-registration reply goes
     * straight on to finalizeAccount.
     */
    protected final void registerAccount(String email, String password, String firstName, String lastName) {
        // hide keyboard
        AppUtils.hideKeyboard(this);

        // request account registration
        AccountManager.initRegistration(this, email, password, firstName, lastName,
                terms1Checkbox.isChecked(), terms2Checkbox.isChecked(), terms3Checkbox.isChecked(),
                createRegistrationCallback(true));
    }

    /**
     * Called from the confirm button in finalize mode and from the first step's
     * pending-registration callback. The callback is created with initRegistration false, so a
     * second pending reply is reported as an error instead of looping.
     */
    protected final void finalizeAccount(String registrationToken, String email, String firstName, String lastName) {
        // hide keyboard
        AppUtils.hideKeyboard(this);

        // request account registration finalization
        AccountManager.submitRegistrationData(this, registrationToken, email, firstName, lastName,
                terms1Checkbox.isChecked(), terms2Checkbox.isChecked(), terms3Checkbox.isChecked(),
                createRegistrationCallback(false));
    }

    /**
     * Create and return callback, executing common behavior for initRegistration and
     * submitRegistrationData callback.
     */
    private AccountManager.RegistrationCallback createRegistrationCallback(final boolean initRegistration) {
        // Each call creates its own progress dialog. When the first step chains into finalization,
        // two callbacks and two dialogs exist, one after the other.
        final Dialog dialog = ViewStyler.createProgressDialog(this, R.string.common_registration_in_progress);
        return new AccountManager.RegistrationCallback() {
            @Override
            public void onNoInternet() {
                showMessageRes(R.string.gigya_error_no_internet_connection, false);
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

            // setResult and finish are skipped once the activity is finishing or destroyed.
            // isDestroyed needs API 17, which is why the version check comes first.
            @Override
            public void onSuccess() {
                if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && isDestroyed())) {
                    return;
                }
                // pass the result to parent activity
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onLoginIdTaken() {
                showMessageRes(R.string.gigya_error_login_id_already_exists, false);
            }

            @Override
            public void onPendingRegistration(String regToken, String email, String firstName, String lastName) {
                // A pending result from the first step is submitted straight away from this
                // screen, using the returned token and the returned names. A pending
                // result from finalization is shown as an error, so the two steps cannot loop.
                if (initRegistration) {
                    // our registration submission returned pending registration,
                    // finalize it with the returned data
                    finalizeAccount(regToken, email, firstName, lastName);
                } else {
                    // we do not expect to be here
                    // let the user know that something went wrong
                    onError();
                }
            }

            @Override
            public void onError() {
                showMessageRes(R.string.common_undefined_error, false);
            }

            @Override
            public void onCancelled() {
            }
        };
    }

    /**
     * The parameter has to be an Activity because startActivityForResult is used. The result goes
     * back to that activity under REQUEST_CODE.
     */
    public static void start(Activity context) {
        final Intent intent = new Intent(context, LoginRegistrationActivity.class)
                .putExtra(ACTIVITY_EXTRA_FINALIZE_REGISTRATION, false);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Started from the login callback's pending-registration case. The token and the prefill
     * values travel as extras and are read back in onCreate and on confirm.
     */
    public static void startFinalize(Activity context, String registrationToken, String email, String firstName,
                                     String lastName) {
        final Intent intent = new Intent(context, LoginRegistrationActivity.class)
                .putExtra(ACTIVITY_EXTRA_FINALIZE_REGISTRATION, true)
                .putExtra(ACTIVITY_EXTRA_FIELD_REGISTRATION_TOKEN, registrationToken)
                .putExtra(ACTIVITY_EXTRA_FIELD_EMAIL, email)
                .putExtra(ACTIVITY_EXTRA_FIELD_FIRST_NAME, firstName)
                .putExtra(ACTIVITY_EXTRA_FIELD_LAST_NAME, lastName);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    // STATIC

    /**
     * Request code for this activity.
     */
    public static final int REQUEST_CODE = 112;

    /**
     * These intent keys are used only inside this class, by start, startFinalize, onCreate and the
     * confirm click.
     */
    private static final String ACTIVITY_EXTRA_FINALIZE_REGISTRATION = "ACTIVITY_EXTRA_FINALIZE_REGISTRATION";
    private static final String ACTIVITY_EXTRA_FIELD_EMAIL = "ACTIVITY_EXTRA_FIELD_EMAIL";
    private static final String ACTIVITY_EXTRA_FIELD_FIRST_NAME = "ACTIVITY_EXTRA_FIELD_FIRST_NAME";
    private static final String ACTIVITY_EXTRA_FIELD_LAST_NAME = "ACTIVITY_EXTRA_FIELD_LAST_NAME";
    private static final String ACTIVITY_EXTRA_FIELD_REGISTRATION_TOKEN = "ACTIVITY_EXTRA_FIELD_REGISTRATION_TOKEN";

}
