/*
 * Hosts the home screen: a ViewPager with four pages, a bottom tab bar, and four stacked toolbars
 * of which one is visible at a time. Tapping a bottom tab or swiping moves the pager, and its
 * onPageSelected listener then keeps toolbar visibility, tab icons and per-page refresh in step.
 * These helpers take a 1-based position (ordinal + 1), while the pager and adapter use 0-based
 * ordinals. Page fragments are fetched through pagerAdapter.instantiateItem to route toolbar
 * buttons, back presses, activity results and guide refreshes. The first onResume runs a silent
 * update check that chains a settings request, an up-to-date check and, after the user confirms, a
 * manifest download.
 */
package com.selsaria.tci.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.Callback;
import unnamed.FavoritesPageFragment;
import unnamed.GuidePageFragment;
import unnamed.HttpRequest;
import unnamed.ManifestFetchCallback;
import unnamed.ManifestRepository;
import unnamed.ManifestUpToDateCallback;
import unnamed.SearchFragment;
import unnamed.SettingsCallback;
import unnamed.TabPagerAdapter;
import unnamed.ViewStyler;

public class HomeActivity extends TCIBaseActivity {
    /**
     * Bottom tab bar entries created in onCreate; each click jumps the pager to its page, and
     * updateTabIcons switches their selected state.
     */
    protected View guideTab;
    protected View searchTab;
    protected View favoritesTab;
    protected View otherTab;

    /**
     * One toolbar container per page. showToolbar calls setVisibility on all four and on
     * toolbarDivider without null checks, so the layout has to provide every one of these ids.
     */
    protected View guideToolbar;
    protected View searchToolbar;
    protected View favoritesToolbar;
    protected View otherToolbar;
    /**
     * Visible only on the fourth page, and only when the inherited tablet flag is set.
     */
    protected View toolbarDivider;

    /**
     * Secondary tabs (favorites / notes). It gets its two tabs only when the favorites toolbar
     * exists, and it is shown only on the third page.
     */
    protected TabLayout tabLayout;

    protected ViewPager viewPager;

    /**
     * Its instantiateItem is used throughout as a lookup for the fragment at a given pager index.
     */
    protected TabPagerAdapter pagerAdapter;

    /**
     * Assigned only on tablets and null otherwise, so setSubsectionTitle quietly does nothing on
     * phones.
     */
    protected TextView subsectionTitle;

    /**
     * Set in onCreate and cleared on the first onResume. The silent update check therefore runs
     * once per created instance, not on every return to the screen.
     */
    protected boolean checkUpdatesOnResume;

    @Override
    protected final int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showExitDialog = true;
        checkUpdatesOnResume = true;

        // toolbars
        tabLayout = (TabLayout) findViewById(R.id.toolbar_tabs);

        // toolbar 1
        guideToolbar = findViewById(R.id.home_toolbar_content_guide);
        // Each toolbar block is guarded, so a layout without that container skips its setup. The
        // block styles the title with the app name in the custom3 font slot.
        if (guideToolbar != null) {
            ViewStyler.addImageView((ViewGroup) guideToolbar.findViewById(R.id.toolbar_left_container));
            ViewStyler.applyTypeface((TextView) guideToolbar.findViewById(R.id.toolbar_title),
                    ViewStyler.FontSlot.custom3).setText(com.elnobex.core.R.string.app_name);
        }

        // toolbar 2
        searchToolbar = findViewById(R.id.home_toolbar_content_search);
        if (searchToolbar != null) {
            ViewStyler.addImageView((ViewGroup) searchToolbar.findViewById(R.id.toolbar_left_container));
            ViewStyler.applyTypeface((TextView) searchToolbar.findViewById(R.id.toolbar_title),
                    ViewStyler.FontSlot.custom3).setText(com.elnobex.core.R.string.app_name);
            ViewStyler.applyTypeface((TextView) searchToolbar.findViewById(R.id.toolbar_subtitle),
                    ViewStyler.FontSlot.custom1);

            // The filter and search buttons look up the current page's fragment and act only when
            // it is a SearchFragment. On any other page a tap does nothing.
            ViewStyler.addImageButton((ViewGroup) searchToolbar.findViewById(R.id.toolbar_right_container), R.drawable.ic_toolbar_filters,
                    R.color.toolbar_icons).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    final Object fragment = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    if (fragment != null && fragment instanceof SearchFragment) {
                        ((SearchFragment) fragment).openFilters();
                    }
                }
            });
            ViewStyler.addImageButton((ViewGroup) searchToolbar.findViewById(R.id.toolbar_right_container), R.drawable.ic_search_white_24dp,
                    R.color.toolbar_icons).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    final Object fragment = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    if (fragment != null && fragment instanceof SearchFragment) {
                        ((SearchFragment) fragment).openSearch();
                    }
                }
            });
        }

        // toolbar 3
        favoritesToolbar = findViewById(R.id.home_toolbar_content_favorites);
        if (favoritesToolbar != null) {
            ViewStyler.addImageView((ViewGroup) favoritesToolbar.findViewById(R.id.toolbar_left_container));
            ViewStyler.applyTypeface((TextView) favoritesToolbar.findViewById(R.id.toolbar_title),
                    ViewStyler.FontSlot.custom3).setText(com.elnobex.core.R.string.app_name);

            // Favorites is added already selected. The listener is attached afterwards, so this
            // first selection does not call showPois.
            final TabLayout.Tab tabFavorites = tabLayout.newTab().setText(R.string.home_activity_favorites_tab_favorites);
            final TabLayout.Tab tabNotes = tabLayout.newTab().setText(R.string.home_activity_favorites_tab_notes);
            tabLayout.addTab(tabFavorites, true);
            tabLayout.addTab(tabNotes, false);
            ViewStyler.applyTypefaceToTree(tabLayout, ViewStyler.FontSlot.custom3, true);
            // Only real selection changes matter here. Reselecting the current tab is ignored, so
            // calling select() on the already-selected tab has no effect on the fragment.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public final void onTabSelected(final TabLayout.Tab tab) {
                    // Looks up the third page by its fixed index rather than the current item,
                    // because these tabs are shown only on that page.
                    final Object fragment = pagerAdapter.instantiateItem(viewPager, TabPagerAdapter.TabType.KIND_THIRD.ordinal());
                    if (fragment != null && fragment instanceof FavoritesPageFragment) {
                        // Compares by identity against the two Tab objects created above; any
                        // other tab is ignored.
                        if (tab == tabFavorites) {
                            ((FavoritesPageFragment) fragment).showPois();
                        }
                        else if (tab == tabNotes) {
                            ((FavoritesPageFragment) fragment).showNotes();
                        }
                    }
                }

                @Override
                public final void onTabUnselected(final TabLayout.Tab tab) {
                }

                @Override
                public final void onTabReselected(final TabLayout.Tab tab) {
                }
            });
        }

        // toolbar 4
        otherToolbar = findViewById(R.id.home_toolbar_content_other);
        if (otherToolbar != null) {
            ViewStyler.addImageView((ViewGroup) otherToolbar.findViewById(R.id.toolbar_left_container));
            ViewStyler.applyTypeface((TextView) otherToolbar.findViewById(R.id.toolbar_title),
                    ViewStyler.FontSlot.custom3).setText(com.elnobex.core.R.string.app_name);

            // tablet is inherited from TCIBaseActivity. The subsection title view is wired only in
            // that case.
            if (tablet) {
                subsectionTitle = ViewStyler.applyTypeface((TextView) otherToolbar.findViewById(R.id.toolbar_title_subsection),
                        ViewStyler.FontSlot.custom3);
            }
        }

        toolbarDivider = findViewById(R.id.home_toolbar_content_divider);

        // bottom tab bar buttons
        final ViewGroup bottomTabBar = (ViewGroup) findViewById(R.id.bottom_tab_bar);

        guideTab = ViewStyler.addTabView(bottomTabBar, R.string.home_activity_tab_guide);
        searchTab = ViewStyler.addTabView(bottomTabBar, R.string.home_activity_tab_search);
        favoritesTab = ViewStyler.addTabView(bottomTabBar, R.string.home_activity_tab_favorites);
        otherTab = ViewStyler.addTabView(bottomTabBar, R.string.home_activity_tab_other);

        guideTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // false jumps without scroll animation. The page change still fires
                // onPageSelected, which updates the toolbars and icons.
                viewPager.setCurrentItem(TabPagerAdapter.TabType.KIND_FIRST.ordinal(), false);
            }
        });
        searchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                viewPager.setCurrentItem(TabPagerAdapter.TabType.KIND_SECOND.ordinal(), false);
            }
        });
        favoritesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                viewPager.setCurrentItem(TabPagerAdapter.TabType.KIND_THIRD.ordinal(), false);
            }
        });
        otherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                viewPager.setCurrentItem(TabPagerAdapter.TabType.KIND_FOURTH.ordinal(), false);
            }
        });

        // view pager & adapter
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps every page alive: the limit equals the number of TabType constants. This is why
        // the instantiateItem lookups by fixed index can reach pages that are not on screen.
        viewPager.setOffscreenPageLimit(TabPagerAdapter.TabType.values().length);

        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                }

                @Override
                public final void onPageSelected(final int position) {
                    // position is the 0-based pager index, so values()[position].ordinal() equals
                    // position. Adding 1 gives the 1-based value the helpers expect; for example,
                    // position 2 becomes 3, which the helpers map back to values()[2]. This
                    // assumes the adapter orders its pages like the TabType constants.
                    showToolbar(TabPagerAdapter.TabType.values()[position].ordinal() + 1);
                    updateTabIcons(TabPagerAdapter.TabType.values()[position].ordinal() + 1);
                    refreshPage(TabPagerAdapter.TabType.values()[position].ordinal() + 1);
                }

                @Override
                public final void onPageScrollStateChanged(final int state) {
                }
            });

            // The adapter is created after the listener is attached, so page selections made while
            // attaching it are also observed.
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            // init
            showToolbar(TabPagerAdapter.TabType.KIND_FIRST.ordinal() + 1);
            updateTabIcons(TabPagerAdapter.TabType.KIND_FIRST.ordinal() + 1);
        }

        viewPager.setCurrentItem(TabPagerAdapter.TabType.KIND_FIRST.ordinal(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the check starts, so later resumes do not start another one
        // while the first is still running.
        if (checkUpdatesOnResume) {
            checkUpdatesOnResume = false;
            checkForUpdates(true);
        }
    }

    protected final void showToolbar(final int position) {
        // position must be 1..values().length. Position 4 reads values()[3], the fourth constant;
        // 0 or a larger value throws ArrayIndexOutOfBoundsException.
        final TabPagerAdapter.TabType tabType = TabPagerAdapter.TabType.values()[position - 1];
        switch(tabType) {
            case KIND_FIRST:
                // The other toolbars are made INVISIBLE rather than GONE, so they keep their
                // layout space while hidden.
                searchToolbar.setVisibility(View.INVISIBLE);
                favoritesToolbar.setVisibility(View.INVISIBLE);
                otherToolbar.setVisibility(View.INVISIBLE);

                guideToolbar.setVisibility(View.VISIBLE);
                toolbarDivider.setVisibility(View.INVISIBLE);
                tabLayout.setVisibility(View.GONE);
                break;

            case KIND_SECOND:
                guideToolbar.setVisibility(View.INVISIBLE);
                favoritesToolbar.setVisibility(View.INVISIBLE);
                otherToolbar.setVisibility(View.INVISIBLE);

                searchToolbar.setVisibility(View.VISIBLE);
                toolbarDivider.setVisibility(View.INVISIBLE);
                tabLayout.setVisibility(View.GONE);
                break;

            case KIND_THIRD:
                guideToolbar.setVisibility(View.INVISIBLE);
                searchToolbar.setVisibility(View.INVISIBLE);
                otherToolbar.setVisibility(View.INVISIBLE);

                favoritesToolbar.setVisibility(View.VISIBLE);
                toolbarDivider.setVisibility(View.INVISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                // Returns the secondary tabs to the first tab each time this page is shown. If
                // notes was selected, the tab listener then calls showPois.
                selectFirstTab();
                break;

            case KIND_FOURTH:
                guideToolbar.setVisibility(View.INVISIBLE);
                searchToolbar.setVisibility(View.INVISIBLE);
                favoritesToolbar.setVisibility(View.INVISIBLE);

                otherToolbar.setVisibility(View.VISIBLE);
                // The divider appears only on tablets, under the toolbar that carries the
                // subsection title.
                toolbarDivider.setVisibility(tablet ? View.VISIBLE : View.INVISIBLE);
                tabLayout.setVisibility(View.GONE);
                break;
        }
    }

    protected final void updateTabIcons(final int position) {
        final TabPagerAdapter.TabType tabType = TabPagerAdapter.TabType.values()[position - 1];
        switch(tabType) {
            case KIND_FIRST:
                // Each case clears the other three tabs and then selects its own. The fourth tab
                // passes the same drawable for both states, so its icon does not change when
                // selected.
                ViewStyler.setTabSelected(searchTab, false, R.drawable.ic_tabbar_cerca_active, R.drawable.ic_tabbar_cerca);
                ViewStyler.setTabSelected(favoritesTab, false, R.drawable.ic_tabbar_preferiti_active, R.drawable.ic_tabbar_preferiti);
                ViewStyler.setTabSelected(otherTab, false, R.drawable.ic_tabbar_altro, R.drawable.ic_tabbar_altro);
                ViewStyler.setTabSelected(guideTab, true, R.drawable.ic_tabbar_guida_active, R.drawable.ic_tabbar_guida);
                break;

            case KIND_SECOND:
                ViewStyler.setTabSelected(guideTab, false, R.drawable.ic_tabbar_guida_active, R.drawable.ic_tabbar_guida);
                ViewStyler.setTabSelected(favoritesTab, false, R.drawable.ic_tabbar_preferiti_active, R.drawable.ic_tabbar_preferiti);
                ViewStyler.setTabSelected(otherTab, false, R.drawable.ic_tabbar_altro, R.drawable.ic_tabbar_altro);
                ViewStyler.setTabSelected(searchTab, true, R.drawable.ic_tabbar_cerca_active, R.drawable.ic_tabbar_cerca);
                break;

            case KIND_THIRD:
                ViewStyler.setTabSelected(guideTab, false, R.drawable.ic_tabbar_guida_active, R.drawable.ic_tabbar_guida);
                ViewStyler.setTabSelected(searchTab, false, R.drawable.ic_tabbar_cerca_active, R.drawable.ic_tabbar_cerca);
                ViewStyler.setTabSelected(otherTab, false, R.drawable.ic_tabbar_altro, R.drawable.ic_tabbar_altro);
                ViewStyler.setTabSelected(favoritesTab, true, R.drawable.ic_tabbar_preferiti_active, R.drawable.ic_tabbar_preferiti);
                break;

            case KIND_FOURTH:
                ViewStyler.setTabSelected(guideTab, false, R.drawable.ic_tabbar_guida_active, R.drawable.ic_tabbar_guida);
                ViewStyler.setTabSelected(searchTab, false, R.drawable.ic_tabbar_cerca_active, R.drawable.ic_tabbar_cerca);
                ViewStyler.setTabSelected(favoritesTab, false, R.drawable.ic_tabbar_preferiti_active, R.drawable.ic_tabbar_preferiti);
                ViewStyler.setTabSelected(otherTab, true, R.drawable.ic_tabbar_altro, R.drawable.ic_tabbar_altro);
                break;
        }
    }

    /**
     * Pages other than the third reset the hidden secondary tabs to the first tab. Leaving the
     * favorites page while notes is shown therefore switches that fragment back to showPois.
     */
    protected final void refreshPage(final int position) {
        final TabPagerAdapter.TabType tabType = TabPagerAdapter.TabType.values()[position - 1];
        switch(tabType) {
            case KIND_FIRST:
                selectFirstTab();
                break;

            case KIND_SECOND:
                selectFirstTab();
                break;

            case KIND_THIRD: {
                // position - 1 converts back to the adapter's 0-based index.
                final Object fragment = pagerAdapter.instantiateItem(viewPager, position - 1);
                if (fragment != null && fragment instanceof FavoritesPageFragment) {
                    ((FavoritesPageFragment) fragment).updatePlaceholder();
                }
                break;
            }

            case KIND_FOURTH:
                selectFirstTab();
                break;
        }
    }

    private void selectFirstTab() {
        // tabLayout has no tabs when the favorites toolbar is missing. getTabAt(0) then yields
        // null and nothing is selected.
        final TabLayout.Tab firstTab = tabLayout == null ? null : tabLayout.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
        }
    }

    public final void setSubsectionTitle(final int stringId) {
        if (subsectionTitle != null) {
            subsectionTitle.setText(stringId);
        }
    }

    /**
     * Writes straight into the search toolbar's subtitle; searchToolbar must be non-null here.
     */
    public final void setSubtitle(final CharSequence subtitleText) {
        ((TextView) searchToolbar.findViewById(R.id.toolbar_subtitle)).setText(subtitleText);
    }

    /**
     * When silent, no progress dialog is shown and failures and "no updates" produce no message.
     * The update prompt still appears when a newer manifest exists.
     */
    public final void checkForUpdates(final boolean silent) {
        // Offline: returns before any request; a message is shown only when not silent.
        if (!AppUtils.isNetworkConnected(this)) {
            if (!silent) {
                showMessageRes(R.string.gigya_error_no_internet_connection, true);
            }
            return;
        }

        final Dialog dialog;

        // In silent mode dialog stays null, so every later dismissal is skipped.
        if (!silent) {
            dialog = ViewStyler.createProgressDialog(this, R.string.common_checking_for_updates);
        }
        else {
            dialog = null;
        }

        if (dialog != null) {
            dialog.show();
        }

        final ManifestRepository manifestRepository = ManifestRepository.getInstance();
        // The pair's first value is saved as settings and its second as the navigation tree. This
        // happens only once the next steps confirm the data is current or the download succeeds.
        final Callback<Pair<String, String>> settingsCallback = new Callback<Pair<String, String>>() {
            @Override
            public final void onSuccess(final Pair<String, String> pair) {
                final ManifestRepository repository = ManifestRepository.getInstance();
                final Callback<Boolean> upToDateCallback = new Callback<Boolean>() {
                    @Override
                    public final void onSuccess(final Boolean upToDate) {
                        // Skips UI work once the activity is finishing or destroyed. isDestroyed
                        // exists only from API 17, so older versions rely on isFinishing alone.
                        // When skipped, the progress dialog is not dismissed here.
                        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    if (dialog != null) {
                                        try {
                                            dialog.dismiss();
                                        } catch (final Exception e) {
                                        }
                                    }

                                    // Up to date: the fetched settings and tree are saved and the
                                    // guide page is reloaded, with a confirmation only for a
                                    // manual check.
                                    if (upToDate) {
                                        // save settings & navigation tree
                                        AppConfig.getInstance().saveSettings(HomeActivity.this, pair.first);
                                        AppConfig.getInstance().saveNavigationTree(HomeActivity.this, pair.second);
                                        refreshGuide();

                                        if (!silent) {
                                            showMessageRes(R.string.updates_not_available, true);
                                        }
                                    }
                                    else {
                                        // Newer data exists: the user is asked to download. The
                                        // abort button has no listener, so it only closes the
                                        // prompt.
                                        final Dialog dialog = ViewStyler.createAlertDialog(HomeActivity.this, R.string.updates_available, R.string.updates_btn_download,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public final void onClick(final DialogInterface dialogInterface, final int i) {
                                                        final HomeActivity activity = HomeActivity.this;

                                                        // Connectivity is checked again at tap time. silent
                                                        // comes from the original call, so an automatic
                                                        // check that is offline here ends without any
                                                        // message.
                                                        if (!AppUtils.isNetworkConnected(activity)) {
                                                            if (!silent) {
                                                                showMessageRes(R.string.gigya_error_no_internet_connection, true);
                                                            }
                                                            return;
                                                        }

                                                        // Shown even in silent mode, because the user
                                                        // started the download.
                                                        final Dialog progressDialog = ViewStyler.createProgressDialog(activity, R.string.common_update_in_progress);
                                                        progressDialog.show();

                                                        final ManifestRepository manifestRepository = ManifestRepository.getInstance();
                                                        final Callback<Void> callback = new Callback<Void>() {
                                                            @Override
                                                            public final void onSuccess(final Void aVoid) {
                                                                // save settings & navigation tree
                                                                AppConfig.getInstance().saveSettings(activity, pair.first);
                                                                AppConfig.getInstance().saveNavigationTree(activity, pair.second);

                                                                if (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public final void run() {
                                                                            refreshGuide();
                                                                            try {
                                                                                progressDialog.dismiss();
                                                                            } catch (final Exception e) {
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }

                                                            @Override
                                                            public final void onFailure() {
                                                                // The shared failure tail dismisses the progress
                                                                // dialog; the error message depends on the original
                                                                // silent flag.
                                                                onUpdateCheckFinished(progressDialog, silent);
                                                            }
                                                        };

                                                        try {
                                                            final HttpRequest request = ManifestRepository.buildGetRequest(manifestRepository.bootstrapUrl);
                                                            new StringBuilder("fetchPoisManifest -> URL: ").append(request.url.toString());
                                                            // enqueue returns at once. The callbacks switch to
                                                            // the UI thread via runOnUiThread before touching
                                                            // views.
                                                            manifestRepository.httpClient.newCall(request).enqueue(new ManifestFetchCallback(manifestRepository, callback));
                                                        } catch (final OAuthExpectationFailedException | OAuthCommunicationException | OAuthMessageSignerException e) {
                                                            e.printStackTrace();
                                                            callback.onFailure();
                                                        }
                                                    }
                                                }, R.string.common_btn_abort, null);

                                        // In silent mode the prompt cannot be closed with back or
                                        // an outside touch, so one of its two buttons must be
                                        // pressed.
                                        if (silent) {
                                            dialog.setCancelable(false);
                                            dialog.setCanceledOnTouchOutside(false);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public final void onFailure() {
                        // A failed up-to-date check dismisses the first progress dialog, if any,
                        // through the shared tail.
                        onUpdateCheckFinished(dialog, silent);
                    }
                };

                try {
                    final HttpRequest request = ManifestRepository.buildGetRequest(repository.bootstrapUrl);
                    new StringBuilder("fetchPoisManifest -> URL: ").append(request.url.toString());
                    repository.httpClient.newCall(request).enqueue(new ManifestUpToDateCallback(repository, upToDateCallback));
                } catch (final OAuthExpectationFailedException | OAuthCommunicationException | OAuthMessageSignerException e) {
                    e.printStackTrace();
                    upToDateCallback.onFailure();
                }
            }

            @Override
            public final void onFailure() {
                onUpdateCheckFinished(dialog, silent);
            }
        };

        try {
            // First link of the chain. Its result, a settings and navigation-tree pair, feeds the
            // up-to-date check on bootstrapUrl.
            final HttpRequest request = ManifestRepository.buildGetRequest(manifestRepository.settingsUrl);
            new StringBuilder("getSettingsJson -> URL: ").append(request.url.toString());
            manifestRepository.httpClient.newCall(request).enqueue(new SettingsCallback(manifestRepository, settingsCallback));
        } catch (final OAuthExpectationFailedException | OAuthCommunicationException | OAuthMessageSignerException e) {
            e.printStackTrace();
            // A signing failure here fails the whole check before anything is enqueued.
            settingsCallback.onFailure();
        }
    }

    /**
     * Shared failure tail for all three requests. It dismisses the given dialog, ignoring any
     * exception from dismiss, and reports a generic error unless silent. Nothing happens once the
     * activity is finishing or destroyed.
     */
    protected final void onUpdateCheckFinished(final Dialog dialog, final boolean silent) {
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (final Exception e) {
                        }
                    }

                    if (!silent) {
                        showMessageRes(R.string.common_undefined_error, true);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The guide page consumes back while it has its own history. Otherwise, and on every other
        // page, the inherited handling runs.
        final Object fragment = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof GuidePageFragment && ((GuidePageFragment) fragment).canGoBack()) {
            ((GuidePageFragment) fragment).goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only when the current page is the search page; results that arrive
        // while another page is showing are not passed on.
        final Object fragment = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).handleActivityResult(requestCode, resultCode, data);
        }
    }

    protected final void refreshGuide() {
        // Targets the first page by its fixed index whatever page is showing; the offscreen limit
        // keeps that fragment alive.
        final Object fragment = pagerAdapter.instantiateItem(viewPager, TabPagerAdapter.TabType.KIND_FIRST.ordinal());
        if (fragment != null && fragment instanceof GuidePageFragment) {
            ((GuidePageFragment) fragment).refreshGuides();
        }
    }

    // region static helper methods

    public static void start(@NonNull final Context context) {
        // Launches with a plain explicit intent and no flags, so a new instance goes on the
        // caller's task.
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    // endregion static helper methods
}
