/*
 * Robolectric tests that drive a route's detail screen and the stop pager it opens, using stubbed
 * POI data. Stub POIs are loaded before each test, and a rule resets process state between tests.
 * A screen is started through its own static start method; the intent Robolectric records on the
 * application is then taken back and used to build the activity. The tests check the route's
 * title, icons, gallery and stop rows, the extras a stop click sends, and the pager's title and
 * favourite icon following a swipe. They also check that dismissing the swipe hint is stored in
 * default shared preferences, and that an unknown route id leaves an empty stop list.
 */
package com.selsaria.tci.ui.detail;

import static com.selsaria.tci.ui.detail.DetailFixtures.*;
import static com.selsaria.tci.ui.login.Accounts.idle;
import static com.selsaria.tci.ui.login.Accounts.shows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.ProcessStateReset;
import testutil.StubPois;

/** A route's screen, its stops and the stop pager they open. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because every test here looks POIs up by id, such as route 4002,
        // stop 3006 and sheet-free stop 3003.
        StubPois.load();
    }

    /**
     * Opens a route the way app code does. start() records an intent on the application,
     * getNextStartedActivity takes it back, and buildActivity turns it into the screen. setup()
     * runs create, start and resume, then idle() flushes queued main-thread work before the screen
     * is inspected.
     */
    private RouteDetailActivity open(int id) {
        RouteDetailActivity.start(app, poi(id));
        RouteDetailActivity screen = Robolectric.buildActivity(RouteDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    @Test
    public void routeShowsItsTypesDescriptionAndStopsWithDistances() {
        // Both location permissions and a last known GPS fix are set before the screen opens, so
        // that the stop rows have a position to measure a distance from, which is checked on the
        // second row below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.77);
        here.setLongitude(13.37);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // Route 4002 shows two type icons and four stops, with Palmanova as the second stop.
        RouteDetailActivity screen = open(4002);
        assertEquals("UNESCO Friuli", text(screen, R.id.item_detail_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_detail_subtitle).getVisibility());
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.item_detail_icons_container)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_detail_gallery).getVisibility());
        ViewGroup stops = (ViewGroup) screen.findViewById(R.id.route_childs_container);
        assertEquals(4, stops.getChildCount());
        assertEquals("Basilica of Aquileia", text(stops.getChildAt(0), R.id.list_item_poi_name));
        assertEquals("Palmanova (UD)", text(stops.getChildAt(1), R.id.list_item_poi_city));
        assertEquals(View.VISIBLE, stops.getChildAt(1).findViewById(R.id.list_item_poi_distance).getVisibility());

        // Clicking a stop row starts the stop pager with two extras: the route id 4002 and the
        // chosen stop's id 3006.
        stops.getChildAt(1).performClick();
        Intent stop = shadowOf(screen).getNextStartedActivity();
        assertEquals(4002, stop.getIntExtra("ACTIVITY_EXTRA_ITEM_ID", 0));
        assertEquals(3006, stop.getIntExtra("ACTIVITY_EXTRA_CHILD_ITEM_ID", 0));
    }

    @Test
    public void stopPagerFollowsTheSwipeAndOffersTheHintUntilDismissed() throws Exception {
        // The user signs in and marks 3003 as a favourite, so the favourite icon can differ from
        // one pager page to the next.
        signIn(app, "anna@example.com");
        poi(3003).switchFavorite(app);
        // Opens the pager directly on stop 3006 of route 4002, as a stop click on the route screen
        // would.
        PoiDetailActivity.startChild(app, poi(4002), poi(3006), 12);
        ActivityController<PoiDetailActivity> controller = Robolectric.buildActivity(PoiDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        PoiDetailActivity screen = controller.get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);

        // Stop 3006 lands on page index 1. Its favourite icon is the inactive one, and the first
        // bottom tab is disabled on this page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Palmanova Fortress", screen.titleView.getText().toString());
        assertEquals(R.drawable.ic_tabbar_preferiti, imageRes(screen.favoriteButton));
        assertFalse(((ViewGroup) screen.findViewById(R.id.bottom_tab_bar)).getChildAt(0).isEnabled());

        // After the swipe to index 2, the title, the favourite icon and the first bottom tab all
        // follow the new page. The active icon here matches the favourite set at the start of the
        // test.
        pager.setCurrentItem(2);
        idle();
        assertEquals("Lombard Temple", screen.titleView.getText().toString());
        assertEquals(R.drawable.ic_tabbar_preferiti_active, imageRes(screen.favoriteButton));
        assertTrue(((ViewGroup) screen.findViewById(R.id.bottom_tab_bar)).getChildAt(0).isEnabled());

        String hint = app.getString(R.string.item_detail_route_swipe_help_label);
        assertTrue(shows(screen.getWindow().getDecorView(), hint));
        // The hint's remove label is found among the touchable views by its text. If it is never
        // found, remove stays null and the click throws, failing the test.
        View remove = null;
        for (View v : screen.getWindow().getDecorView().getTouchables())
            if (v instanceof android.widget.TextView && app.getString(R.string.item_detail_route_swipe_help_remove_label).equals(((android.widget.TextView) v).getText().toString())) remove = v;
        remove.performClick();
        // Lets the dismissal finish before the preference is read back.
        idleFor(1000);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SHARED_PREFERENCE_SHOW_ROUTE_SWIPE_HELP", true));
        // Pausing and resuming makes the screen show its content again, and the stored preference
        // must keep the hint hidden.
        controller.pause().resume();
        idle();
        assertFalse(shows(screen.getWindow().getDecorView(), hint));
    }

    @Test
    public void unknownRouteLeavesAnEmptyScreenThatSurvivesLocationUpdates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The intent is built by hand because no start method is given a POI for id 999.
        Intent intent = new Intent(app, RouteDetailActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", 999);
        // Setup with location permission granted, followed by a pause and a resume, must not fail
        // with no route loaded. The stop container is left with no children.
        RouteDetailActivity screen = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().pause().resume().get();
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.route_childs_container)).getChildCount());
    }
}
