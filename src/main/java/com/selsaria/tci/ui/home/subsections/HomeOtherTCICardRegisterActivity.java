/*
 * Collects first name, last name, card number and CIN to bind a club card to the account, with a
 * toolbar check button that stays dimmed until all four fields hold text. Pressing it hides the
 * keyboard and passes the values to AccountManager.validateTciCard, whose callback shows or
 * dismisses a progress dialog and reports each outcome with a message. On success the activity
 * finishes after a short delay, returning to the card screen, which reloads the user in its
 * onResume.
 */
package com.selsaria.tci.ui.home.subsections;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;

import unnamed.AccountManager;
import unnamed.AppUtils;
import unnamed.ViewStyler;

public class HomeOtherTCICardRegisterActivity extends TCIBaseActivity {

    /**
     * Bound in onCreate and read by the shared text watcher and the click handler.
     */
    protected EditText firstNameField;
    protected EditText lastNameField;
    protected EditText cardNumberField;
    protected EditText cardCinField;
    protected ImageView checkButton;

    @Override
    protected final int getLayoutId() {
        return R.layout.home_other_tci_card_register_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.toolbar_title_tci_card);
        // leftContainer and rightContainer are toolbar containers inherited from TCIBaseActivity.
        ImageView backButton = ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The icon is tinted with the corporate color; its enabled look is then set by the text
        // watcher below.
        checkButton = ViewStyler.addImageButton(rightContainer, R.drawable.ic_check_white_24dp, R.color.toolbar_icons);
        checkButton.setColorFilter(ContextCompat.getColor(HomeOtherTCICardRegisterActivity.this, R.color.corporate_color));
        firstNameField = ViewStyler.applyTypeface((EditText) findViewById(R.id.tci_card_form_first_name), ViewStyler.FontSlot.custom1);
        lastNameField = ViewStyler.applyTypeface((EditText) findViewById(R.id.tci_card_form_last_name), ViewStyler.FontSlot.custom1);
        cardNumberField = ViewStyler.applyTypeface((EditText) findViewById(R.id.tci_card_form_card_number), ViewStyler.FontSlot.custom1);
        cardCinField = ViewStyler.applyTypeface((EditText) findViewById(R.id.tci_card_form_card_cin), ViewStyler.FontSlot.custom1);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads all four fields on every change and ignores its arguments; only length
                // counts, so a field holding just spaces counts as filled.
                boolean btnOn = firstNameField.getText().length() > 0 && lastNameField.getText().length() > 0 && cardNumberField.getText().length() > 0 && cardCinField.getText().length() > 0;
                ViewStyler.setEnabledAlpha(checkButton, btnOn, true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        firstNameField.addTextChangedListener(textWatcher);
        lastNameField.addTextChangedListener(textWatcher);
        cardNumberField.addTextChangedListener(textWatcher);
        cardCinField.addTextChangedListener(textWatcher);

        // Run once with dummy arguments to set the starting state before any typing; with empty
        // fields the button starts dimmed.
        textWatcher.onTextChanged(null, 0, 0, 0);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HomeOtherTCICardRegisterActivity activity = HomeOtherTCICardRegisterActivity.this;
                // The values are passed exactly as typed, without trimming.
                String firstName = firstNameField.getText().toString();
                String lastName = lastNameField.getText().toString();
                String cardNumber = cardNumberField.getText().toString();
                String cin = cardCinField.getText().toString();
                AppUtils.hideKeyboard(activity);

                // Created here but shown only when the callback's onLoading runs.
                final Dialog dialog = ViewStyler.createProgressDialog(activity, R.string.tci_card_binding_in_progress);
                AccountManager.validateTciCard(activity, firstName, lastName, cardNumber, cin, new AccountManager.CardCallback() {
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
                        // Any exception from dismiss is ignored, so hiding the loader never breaks
                        // the callback.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {}
                    }

                    @Override
                    public void onSuccess() {
                        activity.showMessageRes(R.string.tci_card_binding_success, false);
                        // The Handler is created inside runOnUiThread, so it is tied to the main
                        // thread's looper and finish runs there 1500 ms later, leaving time to
                        // read the success message.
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
                    public void onCancelled() {}

                    @Override
                    public void onError() {
                        activity.showMessageRes(R.string.tci_card_binding_error, false);
                    }

                    @Override
                    public void onCardInvalid() {
                        // Dims the check button after invalid data; the text watcher restores it
                        // on the next edit if all fields are filled.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewStyler.setEnabledAlpha(activity.checkButton, false, true);
                                activity.showMessageRes(R.string.tci_card_binding_invalid_data, false);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show the keyboard after a 500 ms delay.
        firstNameField.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(HomeOtherTCICardRegisterActivity.this);
            }
        }, 500);
    }

    /**
     * Starts the form from the given context with no extras; the card fragment relies on it
     * finishing to refresh the card.
     */
    public static void start(@NonNull Context context) {
        Intent i = new Intent(context, HomeOtherTCICardRegisterActivity.class);
        context.startActivity(i);
    }

}
