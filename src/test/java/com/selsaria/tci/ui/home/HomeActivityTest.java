/*
 * Robolectric tests of HomeActivity at an 800dp screen height. They cover the tab bar, drilling
 * down through the guide, favourites and notes, and the Other menu on a phone and on a large
 * landscape screen. Each test builds Home through Screens.home and keeps the controller, so the
 * activity can later be recreated or paused and resumed. settle() runs after every UI action
 * before anything is checked. Started screens are read by class name from the next started intent,
 * which is consumed once read, and views are found and tapped by their visible text through
 * Screens.find and tap.
 */
package com.selsaria.tci.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.selsaria.tci.ui.home.Screens.find;
import static com.selsaria.tci.ui.home.Screens.page;
import static com.selsaria.tci.ui.home.Screens.settle;
import static com.selsaria.tci.ui.home.Screens.tap;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsaria.tci.core.data.pojo.TCINote;
import com.selsaria.tci.ui.detail.PoiDetailActivity;
import com.selsaria.tci.ui.detail.RouteDetailActivity;
import com.selsaria.tci.ui.detail.SheetDetailActivity;
import com.selsaria.tci.ui.home.subsections.HomeOtherTCICardActivity;
import com.selsaria.tci.ui.legend.LegendActivity;
import com.selsaria.tci.ui.login.Accounts;
import com.selsaria.tci.ui.login.LoginActivity;
import com.selsaria.tci.ui.notes.NoteActivity;
import com.selsaria.tci.ui.search.SearchResultsActivity;
import com.selsaria.tci.ui.web.WebActivity;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testutil.ProcessStateReset;
import testutil.StubPois;
import unnamed.FavoritesPageFragment;
import unnamed.GuideContentFragment;
import unnamed.GuidePageFragment;
import unnamed.ManifestRepository;
import unnamed.OtherPageFragment;

/** The home screen's jobs: tabs, guide browsing, favourites and notes, the Other menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class HomeActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can recreate the activity, or pause and resume it once sign-in state has
     * changed.
     */
    private ActivityController<HomeActivity> controller;

    /**
     * Builds a fresh Home and replaces the stored controller, so later lifecycle calls act on the
     * newest instance.
     */
    private HomeActivity home() {
        controller = Screens.home(false);
        return controller.get();
    }

    /**
     * Consumes the next started intent and returns its target class name, or null when nothing was
     * started. The tablet test relies on that null to show an item opened in place.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Returns the resource id the tab icon's drawable was created from, which tells the active
     * icon apart from the inactive one.
     */
    private static int icon(View tab) {
        return shadowOf(((ImageView) tab.findViewById(R.id.tab_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Looks a POI up by id in the repository's POI DAO, so that favourites can be toggled on the
     * stub data.
     */
    private static TCIPoi poi(int id) throws Exception {
        return ManifestRepository.getInstance().poiDao.queryForId(id);
    }

    @Test
    public void tabsSwapToolbarAndIconsAndBackOnFirstGuideLevelAsksToExit() {
        HomeActivity home = home();
        // At start the guide is the current page, with its toolbar visible and its icon active.
        assertEquals(View.VISIBLE, home.guideToolbar.getVisibility());
        assertEquals(R.drawable.ic_tabbar_guida_active, icon(home.guideTab));

        // Favourites is page 2. The tab layout stays visible there, while the search page sets it
        // to GONE.
        home.favoritesTab.performClick();
        settle();
        assertEquals(2, home.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, home.favoritesToolbar.getVisibility());
        assertEquals(View.INVISIBLE, home.guideToolbar.getVisibility());
        assertEquals(View.VISIBLE, home.tabLayout.getVisibility());
        assertEquals(R.drawable.ic_tabbar_preferiti_active, icon(home.favoritesTab));
        assertEquals(R.drawable.ic_tabbar_guida, icon(home.guideTab));

        home.searchTab.performClick();
        settle();
        assertEquals(View.VISIBLE, home.searchToolbar.getVisibility());
        assertEquals(View.GONE, home.tabLayout.getVisibility());
        assertEquals(R.drawable.ic_tabbar_cerca_active, icon(home.searchTab));

        home.guideTab.performClick();
        settle();
        // On the guide's first level, back does not step inside the guide. It shows the exit
        // dialog instead, and confirming that dialog finishes Home.
        home.onBackPressed();
        settle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.exit_dialog_message)));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.exit_dialog_btn_positive));
        assertTrue(home.isFinishing());
    }

    @Test
    public void guideDrillsIntoNodesRoutesSheetsAndPoiListsAndStepsBack() throws Exception {
        // Stub POIs are loaded before Home is built, because the guide's nodes list routes, sheets
        // and sights.
        StubPois.load();
        HomeActivity home = home();
        GuidePageFragment guide = (GuidePageFragment) page(home, 0);
        ViewPager pages = (ViewPager) guide.getView().findViewById(R.id.home_guide_pager);
        assertEquals(3, pages.getAdapter().getCount());
        // Page 2 is the sights page, and its background becomes the sights image.
        pages.setCurrentItem(2);
        settle();
        ImageView first = (ImageView) guide.getView().findViewById(R.id.home_guide_image_0);
        // Two background image views take turns; whichever one is visible holds the current
        // background.
        ImageView background = first.getVisibility() == View.VISIBLE ? first : (ImageView) guide.getView().findViewById(R.id.home_guide_image_1);
        assertEquals(R.drawable.bgguide_sights, shadowOf(background.getDrawable()).getCreatedFromResId());

        // Takes the page-2 content fragment from the adapter so its view can be tapped.
        GuideContentFragment content = (GuideContentFragment) pages.getAdapter().instantiateItem(pages, 2);
        tap(content.getView(), "Itineraries");
        RecyclerView grid = (RecyclerView) content.getView().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount()); // the sponsor logo and two routes
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).getVisibility());
        // Opening Itineraries goes one level deeper, so the guide can go back.
        assertTrue(guide.canGoBack());
        // A route item starts RouteDetailActivity rather than opening another level.
        tap(content.getView(), "Trieste on foot");
        assertEquals(RouteDetailActivity.class.getName(), started(home));

        // With a level to leave, back steps the guide up one level, and no exit dialog is created.
        home.onBackPressed();
        settle();
        assertTrue(!guide.canGoBack());
        assertNull(ShadowDialog.getLatestDialog());
        // A list node such as All sights starts SearchResultsActivity.
        tap(content.getView(), "All sights");
        assertEquals(SearchResultsActivity.class.getName(), started(home));

        tap(content.getView(), "Good to know");
        tap(content.getView(), "Friuli Venezia Giulia at a glance");
        assertEquals(SheetDetailActivity.class.getName(), started(home));
        tap(content.getView(), "Good to know"); // the back button shows the current node
        // After the current-node button is tapped, the guide is back on its first level.
        assertTrue(!guide.canGoBack());

        // Recreated, e.g. on rotation: the guide's pages come back and still open their nodes
        controller.recreate();
        settle();
        // Recreation replaces the activity and its fragments, so the guide, the pager and the
        // content are looked up again on the new instance.
        guide = (GuidePageFragment) page(controller.get(), 0);
        pages = (ViewPager) guide.getView().findViewById(R.id.home_guide_pager);
        content = (GuideContentFragment) pages.getAdapter().instantiateItem(pages, 2);
        assertTrue(content.getView().isShown());
        tap(content.getView(), "Itineraries");
        assertTrue(guide.canGoBack());
    }

    @Test
    public void favouritesAskToSignInThenListFavouritePoisBySectionAndTheNotes() throws Exception {
        HomeActivity home = home();
        home.favoritesTab.performClick();
        settle();
        FavoritesPageFragment favorites = (FavoritesPageFragment) page(home, 2);
        // While signed out, the favourites page shows the access-required label and a login button
        // that starts LoginActivity.
        assertNotNull(find(favorites.getView(), home.getString(R.string.home_activity_favorites_access_required_label)));
        tap(favorites.getView(), home.getString(R.string.home_activity_favorites_btn_login_label));
        assertEquals(LoginActivity.class.getName(), started(home));

        // Signs up, marks a restaurant and a hotel as favourites, and stores a note on POI 1002
        // under the same user id as the account.
        Accounts.signUp("anna@example.com", "password1", "Anna", "Bianchi");
        StubPois.load();
        poi(2001).switchFavorite(app);
        poi(1002).switchFavorite(app);
        TCINote note = new TCINote();
        note.poiId = 1002;
        note.poiName = "Locanda al Castello";
        note.title = "ROOM WITH A VIEW";
        note.text = "Ask for the top floor.";
        note.userId = "anna@example.com";
        note.lastModification = System.currentTimeMillis();
        ManifestRepository.getInstance().noteDao.create(note);

        // A new Home is built, so the favourites page is created in the signed-in state.
        home = home();
        home.favoritesTab.performClick();
        settle();
        favorites = (FavoritesPageFragment) page(home, 2);
        // Favourite POIs are grouped under upper-case section headers, and a POI row starts
        // PoiDetailActivity.
        assertNotNull(find(favorites.getView(), "HOTELS"));
        assertNotNull(find(favorites.getView(), "RESTAURANTS"));
        tap(favorites.getView(), "Antica Trattoria Suban");
        assertEquals(PoiDetailActivity.class.getName(), started(home));

        // Tab 1 of the inner tab layout lists notes instead of POIs. A note row starts
        // NoteActivity.
        home.tabLayout.getTabAt(1).select();
        settle();
        assertNull(find(favorites.getView(), "Antica Trattoria Suban"));
        tap(favorites.getView(), "ROOM WITH A VIEW");
        assertEquals(NoteActivity.class.getName(), started(home));
    }

    @Test
    public void otherMenuFollowsSignInAndOpensItsItems() {
        HomeActivity home = home();
        home.otherTab.performClick();
        settle();
        OtherPageFragment other = (OtherPageFragment) page(home, 3);
        // While signed out, the list has a login item and no logout item.
        assertNull(find(other.getView(), home.getString(R.string.home_other_list_item_logout)));
        tap(other.getView(), home.getString(R.string.home_other_list_item_login));
        assertEquals(LoginActivity.class.getName(), started(home));
        tap(other.getView(), home.getString(R.string.toolbar_title_legend));
        assertEquals(LegendActivity.class.getName(), started(home));
        tap(other.getView(), home.getString(R.string.toolbar_title_privacy));
        assertEquals(WebActivity.class.getName(), started(home));
        tap(other.getView(), home.getString(R.string.home_other_list_item_recommended));
        // The recommended item starts no screen; it shows "Coming soon" on Home's window.
        assertNotNull(find(home.getWindow().getDecorView(), "Coming soon"));

        Accounts.signUp("luca@example.com", "password1", "Luca", "Verdi");
        // After the sign-up, a pause and resume refreshes the Other list, which then drops the
        // login item and offers the unlinked card item.
        controller.pause().resume();
        settle();
        assertNull(find(other.getView(), home.getString(R.string.home_other_list_item_login)));
        tap(other.getView(), home.getString(R.string.home_other_list_item_tci_card_unlinked));
        assertEquals(HomeOtherTCICardActivity.class.getName(), started(home));
        // Logging out puts the login item back at once, with no lifecycle cycle needed.
        tap(other.getView(), home.getString(R.string.home_other_list_item_logout));
        assertNotNull(find(other.getView(), home.getString(R.string.home_other_list_item_login)));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void otherMenuOnATabletShowsTheChosenItemBesideTheList() {
        HomeActivity home = home();
        home.otherTab.performClick();
        settle();
        OtherPageFragment other = (OtherPageFragment) page(home, 3);
        // On this large landscape configuration, the Other page has a detail pane next to its
        // list. The login item is preloaded in that pane, and its title is shown as the subsection
        // title.
        ViewGroup pane = (ViewGroup) other.getView().findViewById(R.id.home_other_page_detail_container);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_toolbar_content_divider).getVisibility());
        assertEquals(home.getString(R.string.home_other_list_item_login), home.subsectionTitle.getText().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentById(pane.getId()) instanceof LoginActivity.LoginFragment);

        // Choosing Legend swaps the fragment in the pane and updates the title. No activity is
        // started.
        tap(other.getView(), home.getString(R.string.toolbar_title_legend));
        assertEquals(home.getString(R.string.toolbar_title_legend), home.subsectionTitle.getText().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentById(pane.getId()) instanceof LegendActivity.LegendFragment);
        assertNull(started(home));
    }
}
