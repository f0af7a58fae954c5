/*
 * Shows the signed-in user's club card details, or a button to register a card when there is none.
 * The activity only hosts the card fragment in its container, while addCardFragment lets another
 * activity place the same fragment in any container view. The fragment builds its toolbar on
 * phones, binds the card fields once in onCreateView, and refreshes them in onResume only after
 * the register button has opened HomeOtherTCICardRegisterActivity.
 */
package com.selsaria.tci.ui.home.subsections;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;

import unnamed.AccountManager;
import unnamed.BaseMessageFragment;
import unnamed.ViewStyler;

public class HomeOtherTCICardActivity extends TCIBaseActivity {

    @Override
    protected final int getLayoutId() {
        return R.layout.common_fragment_container_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // main_container is the container id in the common layout returned by getLayoutId.
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, HomeOtherTCICardFragment.newInstance()).commit();
    }

    public static void start(@NonNull Context context) {
        Intent i = new Intent(context, HomeOtherTCICardActivity.class);
        context.startActivity(i);

    }

    /**
     * The container must have an id, since the fragment is added by container.getId().
     */
    public static void addCardFragment(TCIBaseActivity activity, ViewGroup container) {
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), HomeOtherTCICardFragment.newInstance()).commit();
    }

    public static final class HomeOtherTCICardFragment extends BaseMessageFragment {

        /**
         * Set when the register screen is opened so the next onResume reloads the user; reset in
         * onCreateView so the first onResume after creation does not update a second time.
         */
        protected boolean returnedFromRegister;
        protected View cardContainer;
        protected View registerButton;
        protected TextView fullNameView;
        protected TextView cardNumberView;
        protected TextView roleView;

        public static HomeOtherTCICardFragment newInstance() {
            return new HomeOtherTCICardFragment();
        }

        @Override
        @Nullable
        public final View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup parent, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.home_other_tci_card_activity, parent, false);
            returnedFromRegister = false;

            // On tablets the app bar is hidden; elsewhere the toolbar gets the card title, a back
            // arrow that runs the activity's back handling, and a padding view on the right.
            if(isTablet) {
                view.findViewById(R.id.app_bar_layout).setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) view.findViewById(R.id.toolbar_title);
                titleView.setText(R.string.toolbar_title_tci_card);

                ImageView backButton = ViewStyler.addImageButton((ViewGroup) view.findViewById(R.id.toolbar_left_container), R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });

                ViewStyler.addPaddingView((ViewGroup) view.findViewById(R.id.toolbar_right_container));
            }

            cardContainer = view.findViewById(R.id.tci_card_detail);
            registerButton = view.findViewById(R.id.tci_card_btn_register);
            // applyTypeface returns the view it styled, so the result is stored directly; label
            // views are styled without being kept.
            fullNameView = ViewStyler.applyTypeface((TextView) view.findViewById(R.id.tci_card_detail_full_name), ViewStyler.FontSlot.custom3);
            ViewStyler.applyTypeface((TextView) view.findViewById(R.id.tci_card_detail_card_number_label), ViewStyler.FontSlot.custom1);
            cardNumberView = ViewStyler.applyTypeface((TextView) view.findViewById(R.id.tci_card_detail_card_number), ViewStyler.FontSlot.custom3);
            roleView = ViewStyler.applyTypeface((TextView) view.findViewById(R.id.tci_card_detail_role), ViewStyler.FontSlot.custom1);
            ViewStyler.applyTypeface((TextView) view.findViewById(R.id.tci_card_btn_register_label), ViewStyler.FontSlot.custom3);

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeOtherTCICardRegisterActivity.start(getActivity());
                    // onResume runs when the user comes back from the register screen, and this
                    // flag makes it reload the card.
                    returnedFromRegister = true;
                }
            });
            updateCardView(AccountManager.getCurrentUser(getActivity()));

            return view;
        }

        @Override
        public final void onResume() {
            super.onResume();
            if(returnedFromRegister) {
                returnedFromRegister = false;
                updateCardView(AccountManager.getCurrentUser(getActivity()));
            }
        }

        /**
         * Card details need a non-null user and a true hasCardHolder, a static check that does not
         * read the passed user; the full name is shown upper-cased. Otherwise the card is made
         * INVISIBLE, which keeps its layout space, and the register button is shown.
         */
        private void updateCardView(AccountManager.UserInfo currentUser) {
            if(currentUser != null && AccountManager.UserInfo.hasCardHolder()) {
                fullNameView.setText(currentUser.getFullName().toUpperCase());
                cardNumberView.setText(AccountManager.UserInfo.getCardNumber());
                roleView.setText(AccountManager.UserInfo.getRoleLabel(getActivity()));
                registerButton.setVisibility(View.GONE);
                cardContainer.setVisibility(View.VISIBLE);
            } else {
                cardContainer.setVisibility(View.INVISIBLE);
                registerButton.setVisibility(View.VISIBLE);
            }
        }

    }

}
