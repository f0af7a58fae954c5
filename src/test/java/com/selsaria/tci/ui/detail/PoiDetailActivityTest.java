/*
 * Robolectric tests of PoiDetailActivity against the stub POIs loaded before each test. Each test
 * opens a POI through PoiDetailActivity.start and reads the started intents from the screen's
 * shadow. They check which blocks show for plain, advertiser, awarded and route POIs, and the caps
 * on services and additional data with their full-list screens. They also cover redisplay with
 * another POI, the bottom tabs' enabling and intents, sharing, the missing-app dialog and per-user
 * favourites.
 */
package com.selsaria.tci.ui.detail;

import static com.selsaria.tci.ui.detail.DetailFixtures.*;
import static com.selsaria.tci.ui.login.Accounts.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.selsaria.tci.ui.additionaldata.AdditionalDataActivity;
import com.selsaria.tci.ui.login.LoginActivity;
import com.selsaria.tci.ui.services.ServicesActivity;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testutil.ProcessStateReset;
import testutil.StubPois;
import unnamed.ImageGalleryPageFragment;
import unnamed.ManifestRepository;

/** The POI detail screen: its content, the bottom tabs and the toolbar's favourite and share. */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubPois.load();
    }

    private PoiDetailActivity open(int id) {
        PoiDetailActivity.start(app, poi(id));
        // Building from the intent that start recorded keeps the extras exactly as the app sets
        // them.
        PoiDetailActivity screen = Robolectric.buildActivity(PoiDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    private Intent next(PoiDetailActivity screen) {
        // Robolectric returns and removes the oldest intent the screen started, or null when there
        // is none, so each click is checked against its own intent.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Tabs are the bar's children by index: 0 dials, 1 opens the website and 2 writes mail, as the
     * tab tests show.
     */
    private View tab(PoiDetailActivity screen, int index) {
        return ((ViewGroup) screen.findViewById(R.id.bottom_tab_bar)).getChildAt(index);
    }

    private int count(PoiDetailActivity screen, int containerId) {
        return ((ViewGroup) screen.findViewById(containerId)).getChildCount();
    }

    @Test
    public void plainPoiShowsItsDetail() {
        PoiDetailActivity screen = open(1002);

        assertEquals("Locanda al Castello", screen.titleView.getText().toString());
        assertEquals("Locanda al Castello", text(screen, R.id.item_detail_title));
        // The place line must end with postcode, town and province; what comes before it is not
        // checked.
        assertTrue(text(screen, R.id.item_detail_place).endsWith("33043 Cividale del Friuli (UD)"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_detail_type).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_detail_rating).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.item_detail_gallery).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.item_detail_adv_container).getVisibility());
        // The description is loaded into a WebView as data with a base URL, so the test inspects
        // the last loaded data string.
        assertTrue(shadowOf((android.webkit.WebView) screen.findViewById(R.id.item_detail_description)).getLastLoadDataWithBaseURL().data.contains("among vineyards"));
        // No reservation and no booking.com link: both buttons are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.item_detail_btn_booking).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.item_detail_booking_dot_com).getVisibility());
        // Three services, under the limit of four: all listed, no "more".
        assertEquals(3, count(screen, R.id.item_detail_services_container));
        assertEquals(View.GONE, screen.findViewById(R.id.item_detail_btn_services).getVisibility());
        // The small map is the first child of the map container.
        assertTrue(((ViewGroup) screen.findViewById(R.id.item_detail_map_container)).getChildAt(0) instanceof MapView);

        screen.findViewById(R.id.btn_open_map).performClick();
        Intent map = next(screen);
        assertEquals(MapDetailActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1002, map.getIntExtra("ACTIVITY_EXTRA_ITEM_ID", 0));
        screen.findViewById(R.id.item_detail_btn_maps).performClick();
        // The maps button starts a geo URI with the coordinates, repeated in the query and
        // followed by the POI's name.
        assertTrue(next(screen).getDataString().startsWith("geo:46.1003,13.4228?q=46.1003,13.4228(Locanda"));
    }

    @Test
    public void advertiserPoiGetsTheGalleryHeaderAndItsBlocks() {
        PoiDetailActivity screen = open(1001);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_detail_gallery).getVisibility());
        assertEquals(3, screen.mediaPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_detail_adv_container).getVisibility());
        // For this advertiser the plain description block is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.item_detail_description_container).getVisibility());
        assertEquals(1, count(screen, R.id.item_detail_tci_discount_container));
        // Six services are capped at four, with "more" opening the services screen.
        assertEquals(4, count(screen, R.id.item_detail_services_container));
        screen.findViewById(R.id.item_detail_btn_services).performClick();
        assertEquals(ServicesActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals(3, count(screen, R.id.item_detail_additional_data_container));

        screen.findViewById(R.id.item_detail_adv_btn_booking).performClick();
        // Both booking buttons open their stored URLs; the second is the external booking site's
        // hotel page.
        assertEquals("https://www.savoiapalace.example/reserve", next(screen).getDataString());
        screen.findViewById(R.id.item_detail_booking_dot_com_button).performClick();
        assertEquals("https://www.booking.example/hotel/it/savoia-palace.html", next(screen).getDataString());

        // Shown again with another advertiser, the gallery's pages show the new media
        screen.showPoi(poi(2004));
        idle();
        assertEquals(2, screen.mediaPager.getAdapter().getCount());
        // Counting only attached gallery fragments keeps pages left over from the first POI out of
        // the count; each counted page must carry the new media.
        int pages = 0;
        for (Fragment page : screen.getSupportFragmentManager().getFragments())
            if (page instanceof ImageGalleryPageFragment && !page.isDetached()) {
                pages++;
                assertTrue(page.getArguments().getStringArray("ARG_ITEMS")[0].contains("gradomare"));
            }
        assertEquals(2, pages);
    }

    @Test
    public void additionalDataOverItsLimitOpensTheFullList() {
        // Four additional data entries with three shown on screen: the button opens
        // AdditionalDataActivity, whose list holds all four.
        PoiDetailActivity screen = open(4001);
        assertEquals(3, count(screen, R.id.item_detail_additional_data_container));
        screen.findViewById(R.id.item_detail_btn_additional_data).performClick();
        AdditionalDataActivity list = Robolectric.buildActivity(AdditionalDataActivity.class, next(screen)).setup().get();
        assertEquals(4, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void awardedPoiListsItsPrizes() {
        assertEquals(2, count(open(2001), R.id.item_detail_tci_prizes_container));
    }

    @Test
    public void childRowsShowEachChildsOwnCity() {
        PoiDetailActivity screen = open(4002);
        // The route's children are listed as rows with each child's own name and city; clicking a
        // row starts the stop's detail, id 3006, recorded on the application.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.item_detail_additional_data_childs_container);

        assertEquals(4, rows.getChildCount());
        assertEquals("Palmanova Fortress", text(rows.getChildAt(1), R.id.list_item_detail_child_name));
        assertEquals("Palmanova (UD)", text(rows.getChildAt(1), R.id.list_item_detail_child_city));
        rows.getChildAt(1).performClick();
        assertEquals(3006, shadowOf(app).getNextStartedActivity().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", 0));
    }

    @Test
    public void tabsAreEnabledFromThePoisData() {
        PoiDetailActivity screen = open(1004);
        assertTrue(tab(screen, 0).isEnabled());
        assertFalse(tab(screen, 1).isEnabled());
        // A disabled tab is also dimmed to half opacity.
        assertEquals(0.5f, tab(screen, 1).getAlpha(), 0f);
        assertTrue(tab(screen, 2).isEnabled());

        screen = open(3005);
        for (int i = 0; i < 3; i++) assertFalse(tab(screen, i).isEnabled());
    }

    @Test
    public void tabsDialBrowseAndMail() {
        PoiDetailActivity screen = open(1002);
        tab(screen, 0).performClick();
        assertEquals(Intent.ACTION_DIAL, next(screen).getAction());
        tab(screen, 1).performClick();
        assertEquals("http://www.locandacastello.example", next(screen).getDataString());
        tab(screen, 2).performClick();
        // The mail address is URI-encoded, so @ appears as %40 in the mailto data.
        assertEquals("mailto:info%40locandacastello.example", next(screen).getDataString());

        // Two numbers: the user picks one from a list.
        screen = open(1001);
        tab(screen, 0).performClick();
        assertNull(next(screen));
        assertEquals(2, dialog().getListView().getAdapter().getCount());
        // Item 1 of the list dials the second number as a tel URI.
        shadowOf(dialog().getListView()).performItemClick(1);
        assertEquals("tel:+39 040 7794500", next(screen).getDataString());
    }

    @Test
    public void shareSendsTitleAndLinkAndNoAppShowsTheDialog() {
        PoiDetailActivity screen = open(1002);
        screen.shareButton.performClick();
        // Shared text is the title, a blank line and the POI's web link ending in its id.
        assertEquals("Locanda al Castello\n\nhttp://www.guidafvg.example/poi/1002", next(screen).getStringExtra(Intent.EXTRA_TEXT));

        // checkActivities(true) makes starting an intent with no matching activity throw
        // ActivityNotFoundException, which the screen turns into the not-found dialog.
        shadowOf(app).checkActivities(true);
        tab(screen, 1).performClick();
        assertEquals(app.getString(R.string.activity_not_found_message), dialogMessage());
    }

    @Test
    public void favouriteAsksSignedOutUsersToSignIn() {
        PoiDetailActivity screen = open(1002);
        screen.favoriteButton.performClick();

        assertEquals(app.getString(R.string.home_activity_favorites_access_required_label), dialogMessage());
        // Accepting the sign-in prompt leads to LoginActivity.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void favouritesAreToggledPerUser() throws Exception {
        signIn(app, "anna@example.com");
        PoiDetailActivity screen = open(1002);
        screen.favoriteButton.performClick();
        // Toggling on switches the button to the active icon at once.
        assertEquals(R.drawable.ic_tabbar_preferiti_active, imageRes(screen.favoriteButton));
        // Home's favourites list: the section followed by its POIs.
        List<Object> favourites = ManifestRepository.getInstance().getFavoritePois(app);
        assertEquals(1002, ((com.selsaria.tci.core.data.pojo.TCIPoi) favourites.get(1)).id);

        // A second user sees the POI as not favourite and an empty list, so favourites are stored
        // per signed-in user.
        signIn(app, "marco@example.com");
        assertEquals(R.drawable.ic_tabbar_preferiti, imageRes(open(1002).favoriteButton));
        assertTrue(ManifestRepository.getInstance().getFavoritePois(app).isEmpty());

        signIn(app, "anna@example.com");
        screen = open(1002);
        assertEquals(R.drawable.ic_tabbar_preferiti_active, imageRes(screen.favoriteButton));
        // Back as the first user, the POI is still a favourite; toggling it off updates both the
        // icon and isFavorite.
        screen.favoriteButton.performClick();
        assertEquals(R.drawable.ic_tabbar_preferiti, imageRes(screen.favoriteButton));
        assertFalse(poi(1002).isFavorite(app));
    }
}
