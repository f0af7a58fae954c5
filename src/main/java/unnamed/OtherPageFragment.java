/*
 * Shows the settings and info list of the home screen and acts on each item. On phones most items
 * start a separate activity; on tablets, items with a detail screen instead fill the detail
 * container next to the list and set the subsection title in HomeActivity. selectedItem records
 * which tablet detail is shown, and refreshOtherList runs on every resume to rebuild the list and
 * keep the login or card pane in step with the login state. Items are only handled when the host
 * is HomeActivity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.ui.home.HomeActivity;
import com.selsaria.tci.ui.home.adapters.OtherListAdapter;
import com.selsaria.tci.ui.home.subsections.HomeOtherTCICardActivity;
import com.selsaria.tci.ui.legend.LegendActivity;
import com.selsaria.tci.ui.login.LoginActivity;
import com.selsaria.tci.ui.tutorial.TutorialActivity;
import com.selsaria.tci.ui.web.WebActivity;

public final class OtherPageFragment extends BaseMessageFragment {
    protected RecyclerView otherRecyclerView;
    protected RecyclerView.LayoutManager otherLayoutManager;
    protected OtherListAdapter otherAdapter;
    /**
     * Only looked up on tablets; on phones it stays null and is never used, as every use is behind
     * isTablet.
     */
    protected ViewGroup detailContainer;
    /**
     * Item whose detail is shown in the tablet container; null when none is shown or after logout.
     */
    protected OtherListAdapter.Item selectedItem;

    public static OtherPageFragment newInstance() {
        return new OtherPageFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_other_page, container, false);

        // Reset on each view creation so that the first resume chooses the login or card pane from
        // the login state.
        selectedItem = null;

        otherRecyclerView = ViewStyler.tintEdgeEffects((RecyclerView) view.findViewById(R.id.home_other_page_recycler_view));
        otherLayoutManager = new GridLayoutManager(container.getContext(), 1, GridLayoutManager.VERTICAL, false);
        otherRecyclerView.setLayoutManager(otherLayoutManager);
        otherAdapter = new OtherListAdapter(container.getContext()) {
            @Override
            public final void onItemClicked(final Item item) {
                onOtherItemSelected(item);
            }
        };
        otherRecyclerView.setAdapter(otherAdapter);

        if (isTablet) {
            detailContainer = (ViewGroup) view.findViewById(R.id.home_other_page_detail_container);
        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshOtherList();
    }

    private void refreshOtherList() {
        // The adapter rebuilds its items from the activity, which can differ after login or
        // logout; notifyDataSetChanged then redraws the whole list.
        otherAdapter.refresh(getActivity());
        otherAdapter.notifyDataSetChanged();

        if (isTablet) {
            // On tablets, the detail pane is changed only when it is empty or shows login or card,
            // so another open pane such as the legend is left alone.
            if (selectedItem == null ||
                    selectedItem == OtherListAdapter.Item.BTN_LOGIN ||
                    selectedItem == OtherListAdapter.Item.BTN_TCI_CARD) {
                // Logged in shows the card pane and logged out shows the login pane, so returning
                // after a login switches the pane over.
                if (AccountManager.isLoggedIn(getActivity())) {
                    onOtherItemSelected(OtherListAdapter.Item.BTN_TCI_CARD);
                } else {
                    onOtherItemSelected(OtherListAdapter.Item.BTN_LOGIN);
                }
            }
        }
    }

    protected final void onOtherItemSelected(final OtherListAdapter.Item item) {
        // Every branch below casts the activity to HomeActivity or depends on its screens, so
        // other hosts ignore clicks.
        if (!(getActivity() instanceof HomeActivity)) {
            return;
        }

        switch (item) {
            case BTN_LOGIN:
                if (isTablet) {
                    selectedItem = item;
                    ((HomeActivity) getActivity()).setSubsectionTitle(item.titleRes);
                    // The old detail content is removed before the new fragment is added, so only
                    // one detail shows at a time.
                    detailContainer.removeAllViews();
                    LoginActivity.addFragmentTo((HomeActivity) getActivity(), detailContainer);
                } else {
                    LoginActivity.startFromSettings(getActivity());
                }
                break;

            case BTN_TCI_CARD:
                if (isTablet) {
                    selectedItem = item;
                    // The card pane title depends on whether the current user has a card holder;
                    // the pane itself is the same in both cases.
                    if (AccountManager.getCurrentUser(getActivity()) != null && AccountManager.currentUser.hasCardHolder()) {
                        ((HomeActivity) getActivity())
                                .setSubsectionTitle(R.string.home_other_list_item_tci_card_linked);
                    } else {
                        ((HomeActivity) getActivity())
                                .setSubsectionTitle(R.string.home_other_list_item_tci_card_unlinked);
                    }

                    detailContainer.removeAllViews();
                    HomeOtherTCICardActivity.addCardFragment((HomeActivity) getActivity(), detailContainer);
                } else {
                    HomeOtherTCICardActivity.start(getActivity());
                }
                break;

            case BTN_LOGOUT:
                AccountManager.logout(getActivity());
                // After logout the selection is cleared and the list rebuilt; on tablets this
                // shows the login pane.
                selectedItem = null;
                refreshOtherList();
                break;

            case BTN_LEGEND:
                if (isTablet) {
                    selectedItem = item;
                    ((HomeActivity) getActivity()).setSubsectionTitle(item.titleRes);
                    detailContainer.removeAllViews();
                    LegendActivity.addFragmentTo((HomeActivity) getActivity(), detailContainer);
                } else {
                    LegendActivity.start(getActivity());
                }
                break;

            // Not implemented yet; only a message is shown, and selectedItem is unchanged.
            case BTN_RECCOMENDED:
                ((HomeActivity) getActivity()).showMessage("Coming soon", true);
                break;

            case BTN_JOIN_TOURING: {
                final FragmentActivity activity = getActivity();
                AppConfig.getInstance();
                // The URL comes from a string resource; the AppConfig call above has no result
                // used.
                AppUtils.openUrl(activity, getActivity().getString(R.string.cfg_join_touring_club_url));
                break;
            }

            case BTN_UPDATE:
                ((HomeActivity) getActivity()).checkForUpdates(false);
                break;

            case BTN_TUTORIAL:
                TutorialActivity.startTutorialIfNeeded(getActivity(), true);
                break;

            // Terms, privacy and credits use the same web screen with a different title and a URL
            // from AppConfig, inline on tablets and as an activity on phones.
            case BTN_TERMS_AND_CONDITIONS:
                if (isTablet) {
                    selectedItem = item;
                    ((HomeActivity) getActivity()).setSubsectionTitle(item.titleRes);
                    detailContainer.removeAllViews();
                    WebActivity.addFragmentTo((HomeActivity) getActivity(),
                            detailContainer,
                            R.string.toolbar_title_terms_and_conditions,
                            AppConfig.getInstance().getTermsAndConditionsUrl(getActivity()));
                } else {
                    WebActivity.start(getActivity(),
                            R.string.toolbar_title_terms_and_conditions,
                            AppConfig.getInstance().getTermsAndConditionsUrl(getActivity()));
                }
                break;

            case BTN_PRIVACY:
                if (isTablet) {
                    selectedItem = item;
                    ((HomeActivity) getActivity()).setSubsectionTitle(item.titleRes);
                    detailContainer.removeAllViews();
                    WebActivity.addFragmentTo((HomeActivity) getActivity(),
                            detailContainer,
                            R.string.toolbar_title_privacy,
                            AppConfig.getInstance().getPrivacyUrl(getActivity()));
                } else {
                    WebActivity.start(getActivity(),
                            R.string.toolbar_title_privacy,
                            AppConfig.getInstance().getPrivacyUrl(getActivity()));
                }
                break;

            // The help address comes from a string resource. Help, rate, update, tutorial and join
            // leave selectedItem and the detail pane unchanged.
            case BTN_HELP:
                AppUtils.sendEmail(getActivity(), getActivity().getResources().getString(R.string.cfg_help_email));
                break;

            case BTN_RATE:
                AppUtils.openPlayStore(getActivity());
                break;

            case BTN_CREDITS:
                if (isTablet) {
                    selectedItem = item;
                    ((HomeActivity) getActivity()).setSubsectionTitle(item.titleRes);
                    detailContainer.removeAllViews();
                    WebActivity.addFragmentTo((HomeActivity) getActivity(),
                            detailContainer,
                            R.string.toolbar_title_credits,
                            AppConfig.getInstance().getCreditsUrl(getActivity()));
                } else {
                    WebActivity.start(getActivity(),
                            R.string.toolbar_title_credits,
                            AppConfig.getInstance().getCreditsUrl(getActivity()));
                }
                break;
        }
    }
}
