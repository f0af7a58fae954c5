/*
 * Shows the login choices: email sign-in, registration, and Facebook, Twitter or Google+ social
 * login. The nested LoginFragment holds all of the UI and the login callbacks. The activity only
 * hosts the fragment and forwards onActivityResult to it, so that results from the sign-in and
 * registration screens can end the flow. start() skips this screen for a user who is already
 * logged in. The launch-from-settings and finish-activity extras set by start() decide which
 * toolbar button appears and whether finishAfterLogin opens the interstitial video or simply
 * closes the screen.
 */
package com.selsaria.tci.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.ui.video.InterstitialVideoActivity;

import java.io.File;

import unnamed.AccountManager;
import unnamed.AppUtils;
import unnamed.BaseMessageFragment;
import unnamed.ViewStyler;

/**
 * Activity used to display login options.
 *
 */
public class LoginActivity extends TCIBaseActivity {

    /**
     * Indicates if {@link LoginActivity} was launched from the settings.
     */
    private static final String ACTIVITY_EXTRA_LAUNCH_FROM_SETTINGS = "ACTIVITY_EXTRA_LAUNCH_FROM_SETTINGS";
    /**
     * Indicates if {@link LoginActivity} should also finish after login on tablets.
     */
    private static final String ACTIVITY_EXTRA_FINISH_ACTIVITY = "ACTIVITY_EXTRA_FINISH_ACTIVITY";

    /**
     * This field points at the hosted fragment so results can be forwarded to it. After the
     * activity is recreated it is looked up again in the fragment manager.
     */
    protected LoginFragment loginFragment;

    @Override
    protected final int getLayoutId() {
        return R.layout.common_fragment_container_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity keeps the fragment that the fragment manager restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, loginFragment = LoginFragment.newInstance()).commit();
        } else {
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        }
    }

    /**
     * The sign-in and registration screens are started with the activity, so their results arrive
     * here first. Without this forwarding the fragment would never call finishAfterLogin for them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This adds a LoginFragment to another activity's container. Inside finishAfterLogin, the
     * host's intent then usually has no launch-from-settings extra, and getBooleanExtra treats a
     * missing extra as false.
     */
    public static void addFragmentTo(TCIBaseActivity parent, ViewGroup container) {
        parent.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), LoginFragment.newInstance()).commit();
    }

    /**
     * This is a plain launch: not from settings and not forced to finish. A user who is already
     * logged in goes straight to the interstitial video.
     */
    public static void start(@NonNull Context context) {
        LoginActivity.start(context, false, false);
    }

    /**
     * From settings the login screen always shows, even when a user is logged in.
     */
    public static void startFromSettings(@NonNull Context context) {
        LoginActivity.start(context, true, false);
    }

    /**
     * The screen is skipped only when launchFromSettings is false and AccountManager reports a
     * user as logged in. Both extras are always put on the intent, so a LoginActivity started here
     * always finds hasExtra(ACTIVITY_EXTRA_LAUNCH_FROM_SETTINGS) true and gets either a Close
     * button or a Skip button.
     */
    public static void start(@NonNull Context context, boolean launchFromSettings, boolean finishActivity) {
        if (!launchFromSettings && AccountManager.isLoggedIn(context)) {
            InterstitialVideoActivity.start(context);
        } else {
            final Intent intent = new Intent(context, LoginActivity.class)
                    .putExtra(ACTIVITY_EXTRA_LAUNCH_FROM_SETTINGS, launchFromSettings)
                    .putExtra(ACTIVITY_EXTRA_FINISH_ACTIVITY, finishActivity);
            context.startActivity(intent);
        }
    }

    /**
     * All login buttons are wired here. Each social-login click builds a new callback, and each
     * callback has its own progress dialog.
     */
    public static final class LoginFragment extends BaseMessageFragment {

        public static LoginFragment newInstance() {
            final LoginFragment fragment = new LoginFragment();
            return fragment;
        }

        @Nullable
        @Override
        public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.login_activity, container, false);

            // In builds where the isSignedRelease resource is false, a long press on the logo
            // copies the database. The result shows as a message: the path of the copy on success,
            // or a failure text.
            if (!view.getResources().getBoolean(R.bool.isSignedRelease)) {
                view.findViewById(R.id.login_logo).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Pair<Boolean, File> copyResult = AppUtils.backupDatabase(v.getContext());
                        if (copyResult.first) {
                            showMessage("DB copy success. Path: " + copyResult.second.getPath(), true);
                        } else {
                            showMessage("DB copy failed", true);
                        }
                        return true;
                    }
                });
            }

            // optional button, depending on Intent config
            if (getActivity().getIntent().hasExtra(ACTIVITY_EXTRA_LAUNCH_FROM_SETTINGS)) {
                // From settings the user gets Close and showExitDialog is false. Otherwise the user
                // gets Skip, which runs the same path as a successful login, and showExitDialog is
                // true.
                if (getActivity().getIntent().getBooleanExtra(ACTIVITY_EXTRA_LAUNCH_FROM_SETTINGS, false)) {
                    ViewGroup rightContainer = (ViewGroup) view.findViewById(R.id.toolbar_right_container);
                    ViewStyler.addToolbarButton(rightContainer, R.string.common_btn_close,
                            R.color.toolbar_text_button_labels, ViewStyler.FontSlot.custom1)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getActivity().onBackPressed();
                                }
                            });
                    ((TCIBaseActivity) getActivity()).showExitDialog = false;
                } else {
                    ViewGroup rightContainer = (ViewGroup) view.findViewById(R.id.toolbar_right_container);
                    ViewStyler.addToolbarButton(rightContainer, R.string.common_btn_skip,
                            R.color.toolbar_text_button_labels, ViewStyler.FontSlot.custom1)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Skip is only shown when the screen was not launched from
                                    // settings. In that case finishAfterLogin starts the
                                    // interstitial video and finishes this activity.
                                    finishAfterLogin(getActivity());
                                }
                            });
                    ((TCIBaseActivity) getActivity()).showExitDialog = true;
                }
            }

            // textual login button
            ViewStyler.applyTypeface(
                    (TextView) view.findViewById(R.id.btn_login), ViewStyler.FontSlot.custom3
            ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSignIn(getActivity());
                }
            });

            // registration button
            ViewStyler.applyTypeface(
                    (TextView) view.findViewById(R.id.btn_registration), ViewStyler.FontSlot.custom3
            ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginRegistrationActivity.start(getActivity());
                }
            });

            // social buttons
            ViewStyler.applyTypefaceToTree(
                    view.findViewById(R.id.btn_social_login_facebook), ViewStyler.FontSlot.custom3
            ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    // The callback receives the activity captured at click time, and
                    // finishAfterLogin later works on that same activity.
                    AccountManager.loginWithSocial(activity,
                            AccountManager.SocialProvider.FACEBOOK,
                            createLoginCallback(activity));
                }
            });
            ViewStyler.applyTypefaceToTree(
                    view.findViewById(R.id.btn_social_login_twitter), ViewStyler.FontSlot.custom3
            ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    AccountManager.loginWithSocial(activity,
                            AccountManager.SocialProvider.TWITTER,
                            createLoginCallback(activity));
                }
            });
            ViewStyler.applyTypefaceToTree(
                    view.findViewById(R.id.btn_social_login_gplus), ViewStyler.FontSlot.custom3
            ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    AccountManager.loginWithSocial(activity,
                            AccountManager.SocialProvider.GOOGLE_PLUS,
                            createLoginCallback(activity));
                }
            });
            ViewStyler.applyTypeface((TextView) view.findViewById(R.id.login_activity_social_header_divider_label),
                    ViewStyler.FontSlot.custom1);

            return view;
        }

        /**
         * The result of the sign-in screen returns through onActivityResult, which accepts request
         * code 111 or the registration code.
         */
        protected static void startSignIn(Activity activity) {
            LoginSignInActivity.start(activity);
        }

        /**
         * @return an implementation of the {@link AccountManager.LoginCallback} performing
         * generic logic to handle callback results
         */
        final AccountManager.LoginCallback createLoginCallback(final Activity activity) {
            // The progress dialog is created once per callback, when the callback is built.
            // onLoading shows it and onHideLoading dismisses it; any exception from dismiss is
            // swallowed. Each failure kind maps to its own string message.
            final Dialog dialog = ViewStyler.createProgressDialog(getContext(), R.string.common_login_in_progress);
            return new AccountManager.LoginCallback() {
                @Override
                public void onNoInternet() {
                    showMessage(R.string.gigya_error_no_internet_connection, false);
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
                    // Success follows the same path as Skip and as a RESULT_OK from the sign-in or
                    // registration screens.
                    finishAfterLogin(activity);
                }

                @Override
                public void onOldPasswordUsed() {
                    showMessage(R.string.gigya_error_old_password_used, false);
                }

                @Override
                public void onAccountDisabled() {
                    showMessage(R.string.gigya_error_account_disabled, false);
                }

                @Override
                public void onInvalidCredentials() {
                    showMessage(R.string.gigya_error_invalid_credentials, false);
                }

                @Override
                public void onLoginIdTaken() {
                    showMessage(R.string.gigya_error_login_id_already_exists, false);
                }

                @Override
                public void onAccountLocked() {
                    showMessage(R.string.gigya_error_account_temporarily_locked_out, false);
                }

                @Override
                public void onPendingRegistration(String regToken, String email, String firstName, String lastName) {
                    // The returned registration token goes to the finalize form. That form
                    // reports back with LoginRegistrationActivity.REQUEST_CODE.
                    LoginRegistrationActivity.startFinalize(activity, regToken, email, firstName, lastName);
                }

                @Override
                public void onError() {
                    showMessage(R.string.common_undefined_error, false);
                }

                // A cancelled login shows no message and leaves the screen as it is.
                @Override
                public void onCancelled() {
                }
            };
        }

        /**
         * The method returns early if the activity is finishing or destroyed. isDestroyed only
         * exists from API 17 (JELLY_BEAN_MR1), which is why the version check comes first.
         * Outcomes: not from settings starts the video and finishes; from settings on a phone
         * finishes; from settings on a tablet finishes only when the finish-activity extra is
         * true, and otherwise stays open.
         */
        protected final void finishAfterLogin(Activity activity) {
            if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && activity.isDestroyed())) {
                return;
            }

            // if not launched from the settings - start the Interstitial Video Activity
            if (!activity.getIntent().getBooleanExtra(ACTIVITY_EXTRA_LAUNCH_FROM_SETTINGS, false)) {
                InterstitialVideoActivity.start(activity);
                activity.finish();
            } else {
                // close the activity on phones; on tablets only if the intent asks for it
                if (!isTablet
                        || activity.getIntent().getBooleanExtra(ACTIVITY_EXTRA_FINISH_ACTIVITY, false)) {
                    activity.finish();
                }
            }
        }

        /**
         * Runtime permission results go to AccountManager, which handles permission requests made
         * during social login.
         */
        @Override
        public final void onRequestPermissionsResult(int requestCode,
                                                     @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
            // pass the result on to AccountManager
            AccountManager.handlePermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only RESULT_OK ends the flow for request code 111 or 112. A cancelled result leaves
            // the login screen open. Every other request code goes to the base fragment.
            if (requestCode == 111
                    || requestCode == LoginRegistrationActivity.REQUEST_CODE) {
                // result from the sign in or registration activity: finish on success
                if (resultCode == Activity.RESULT_OK) {
                    finishAfterLogin(getActivity());
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
