/*
 * Exercises the search tab's results on a HomeActivity built over the chunk POIs, with coarse
 * location granted. openSearchTab moves the pager to page 1, idles three seconds of looper time
 * and keeps the SearchFragment found among Home's fragments. The helpers read its filteredPois
 * map, from section to POI list, as names, id sets or id lists. Searches go the way a user's
 * would: openSearch starts SearchActivity for request 113, and answer returns its result to Home.
 * Filter tests edit the AppConfig selections directly and then have the fragment filter again
 * through handleActivityResult.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.detail.PoiDetailActivity;
import com.selsaria.tci.ui.home.HomeActivity;
import com.selsaria.tci.ui.search.SearchActivity;
import com.selsaria.tci.ui.search.SearchResultsClusterContentActivity;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import testutil.ProcessStateReset;
import testutil.StubPois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The results page (list and map) of Home's search tab: grouped browsing, clusters, the search
 * box result and the filters' OR / AND rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private HomeActivity home;
    private SearchFragment fragment;

    @Before
    public void openSearchTab() throws Exception {
        StubPois.load();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle(3);
        // If several fragments match, the last one is kept; if none does, fragment stays null and
        // the first use fails.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                fragment = (SearchFragment) f;
            }
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads the result count from the search toolbar's subtitle, for example "18 results".
     */
    private String subtitle() {
        return ((TextView) home.findViewById(R.id.home_toolbar_content_search).findViewById(R.id.toolbar_subtitle)).getText().toString();
    }

    /**
     * Groups are keyed by section name in a HashMap, which loses their order; namesInOrder keeps
     * it.
     */
    private Map<String, Set<Integer>> groups() {
        Map<String, Set<Integer>> out = new HashMap<>();
        for (Map.Entry<AppConfig.Section, List<TCIPoi>> g : fragment.filteredPois.entrySet()) {
            Set<Integer> ids = new HashSet<>();
            for (TCIPoi poi : g.getValue()) {
                ids.add(poi.id);
            }
            out.put(g.getKey().name, ids);
        }
        return out;
    }

    private static Set<Integer> ids(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * Looks a filter up by name in the section's configuration and fails the test with that name
     * if it is absent.
     */
    private AppConfig.Section.Filter filter(String section, String name) {
        for (AppConfig.Section.Filter f : AppConfig.getInstance().getSection(section).filters) {
            if (name.equals(f.name)) {
                return f;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void browseAllShowsOneGroupPerActiveFilterOnListAndMap() {
        // The key order of filteredPois is the display order: the highlight group comes first,
        // then the filter groups.
        assertEquals(Arrays.asList("highlight", "Hotels", "Restaurants", "Sights"), namesInOrder());
        assertEquals(ids(2001, 3001, 3002), groups().get("highlight"));
        assertEquals("18 results", subtitle());
        // Each of the 18 results has exactly one marker on the map.
        assertEquals(18, fragment.mapController.markerPoiMap.size());

        // Phone: touching the transparent header slides the list away, the button brings it back
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        View showList = fragment.getView().findViewById(R.id.btn_show_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A single ACTION_DOWN at 10,10 on row 0 is enough; one second of looper time lets the
        // slide finish before visibility is read.
        list.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, showList.getVisibility());
        showList.performClick();
        idle(1);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Pulling the list down from its top hides it as well
        for (int y = 200; y <= 300; y += 20) {
            // Sends six events for y from 200 to 300 in steps of 20, a down followed by moves,
            // then an up, making a 100 px downward drag.
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 200 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 10, 300, 0));
        idle(1);
        assertEquals(View.INVISIBLE, list.getVisibility());
        showList.performClick();
        idle(1);

        // Row 2 is the first POI of the highlight group (row 0 the header, row 1 the group label)
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(PoiDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The id in the extra is compared with the first POI of the first group, read from
        // filteredPois in display order.
        assertEquals(fragment.filteredPois.values().iterator().next().get(0).id, detail.getIntExtra("ACTIVITY_EXTRA_ITEM_ID", 0));
    }

    private List<String> namesInOrder() {
        List<String> names = new ArrayList<>();
        for (AppConfig.Section s : fragment.filteredPois.keySet()) {
            names.add(s.name);
        }
        return names;
    }
    @Test
    public void mapClustersPoisAndOpensClusterContentsOrDetail() throws Exception {
        PoiMapController map = fragment.mapController;
        MapView mapView = map.mapView;
        RadiusMarkerClusterer clusterer = null;
        // The loop keeps the last RadiusMarkerClusterer among the overlays.
        for (Overlay o : mapView.getOverlays()) {
            if (o instanceof RadiusMarkerClusterer) {
                clusterer = (RadiusMarkerClusterer) o;
            }
        }
        // Museo Revoltella and the "Trieste a piedi" route share one spot: still a cluster at the
        // top zoom, so a tap on it cannot zoom further and selects it
        GeoPoint revoltella = new GeoPoint(45.6466, 13.762);
        mapView.getController().setZoom(18.0);
        mapView.getController().setCenter(revoltella);
        // Drawing once onto an offscreen bitmap the size of the map makes the clusterer build its
        // clusters for this zoom and center before the tap is tested.
        clusterer.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)), mapView, false);
        Point p = mapView.getProjection().toPixels(revoltella, null);
        // The tap lands 5 px above the point's pixel position, and the clusterer must report it
        // handled.
        assertTrue(clusterer.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 5, 0), mapView));
        idle(1);
        // A click on the bubble's root view opens the cluster content screen, with the POI ids as
        // a string extra.
        map.markerManager.getRootView().performClick();
        Intent cluster = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultsClusterContentActivity.class.getName(), cluster.getComponent().getClassName());
        // The ids are compared as sets, so their order in the extra does not matter.
        assertEquals(ids(3004, 4001), new HashSet<>(AppUtils.splitIntegers(cluster.getStringExtra("ACTIVITY_EXTRA_VALUES_STRING"))));

        // The cluster's screen lists both, sorted by name, with distances from the last fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.65);
        fix.setLongitude(13.77);
        // The fix is set before the cluster screen is built, so its distances can be computed from
        // it during setup.
        shadowOf((LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SearchResultsClusterContentActivity contents = Robolectric.buildActivity(SearchResultsClusterContentActivity.class, cluster).setup().get();
        RecyclerView list = (RecyclerView) contents.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2 results", contents.titleView.getText().toString());
        TextView firstName = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_poi_name);
        assertEquals("Revoltella Museum", firstName.getText().toString());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_poi_distance).getVisibility());

        // A lone marker (Laghi di Fusine) selects itself; its bubble opens the POI detail. The
        // bubble was last bound to a paid POI whose logo fails after the rebind: the bubble keeps
        // no image
        map.markerManager.bind(new Marker(mapView), ManifestRepository.getInstance().getPoiById(1001));
        GeoPoint fusine = new GeoPoint(46.4774, 13.6706);
        mapView.getController().setCenter(fusine);
        clusterer.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)), mapView, false);
        p = mapView.getProjection().toPixels(fusine, null);
        assertTrue(clusterer.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 5, 0), mapView));
        // Runs for about one second of wall time, idling one second of looper time each round, so
        // a late image callback has the chance to show the view.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(1);
            assertEquals(View.GONE, map.markerManager.getRootView().findViewById(R.id.map_poi_info_window_image).getVisibility());
        }
        map.markerManager.getRootView().performClick();
        assertEquals(3005, shadowOf(home).getNextStartedActivity().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", 0));

        // "Center on me" moves the map to the last fix
        fragment.getView().findViewById(R.id.btn_center_map).performClick();
        idle(2);
        // Uses a tolerance of 0.001 degrees around the fix set earlier, 45.65 and 13.77.
        assertEquals(45.65, mapView.getMapCenter().getLatitude(), 0.001);
        assertEquals(13.77, mapView.getMapCenter().getLongitude(), 0.001);
    }
    /** Opens SearchActivity from the tab as the toolbar button does and hands its answer back. */
    private SearchActivity openSearch() {
        fragment.openSearch();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(113, request.requestCode);
        return Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
    }

    private void answer(SearchActivity search) {
        assertTrue(search.isFinishing());
        // receiveResult hands the search activity's result intent to Home as the answer to the
        // search request; idling then lets the fragment filter again.
        shadowOf(home).receiveResult(new Intent(home, SearchActivity.class), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idle(1);
    }

    @Test
    public void searchBoxSwitchesToSearchSectionAndClearingGoesBack() {
        SearchActivity search = openSearch();
        ((android.support.v7.widget.SearchView) search.findViewById(R.id.toolbar_search_view)).setQuery("trieste", true);
        answer(search);
        // A query moves the fragment into the search section; ids from all groups are merged into
        // one set and compared with the six expected.
        assertEquals("search", fragment.section);
        Set<Integer> found = new HashSet<>();
        for (Set<Integer> g : groups().values()) {
            found.addAll(g);
        }
        assertEquals(ids(1001, 1004, 2001, 3001, 3004, 4001), found);
        assertEquals("6 results", subtitle());

        search = openSearch();
        assertEquals("trieste", ((TextView) search.findViewById(R.id.search_page_current_search_label)).getText().toString());
        // Cancelling the current search returns the fragment to the all section and its 18
        // results.
        search.findViewById(R.id.search_page_current_search_btn_cancel).performClick();
        answer(search);
        assertEquals("all", fragment.section);
        assertEquals("18 results", subtitle());

        search = openSearch();
        ((android.support.v7.widget.SearchView) search.findViewById(R.id.toolbar_search_view)).setQuery("nowhere at all", true);
        answer(search);
        View placeholder = fragment.getView().findViewById(R.id.no_results_container);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(home.getString(R.string.search_results_no_results_placeholder),
                ((TextView) placeholder.findViewById(R.id.no_results_placeholder_label)).getText().toString());
        // With no results the map container is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, fragment.mapController.getContainer().getVisibility());
    }

    @Test
    public void searchAtAPointKeepsItsBoxAndSortsByDistance() {
        Intent around = new Intent().putExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD", "Trieste")
                .putExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", 45.65).putExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", 13.77);
        // The result carries a keyword with a point, and the fragment records that it has a
        // location.
        fragment.handleActivityResult(113, Activity.RESULT_OK, around);
        assertTrue(fragment.hasLocation);
        assertEquals(TCIPoi.SORTING_FIELD.DISTANCE, AppConfig.getInstance().getDefaultSortField("search"));
        int count = 0;
        for (List<TCIPoi> group : fragment.filteredPois.values()) {
            for (int i = 0; i < group.size(); i++) {
                TCIPoi poi = group.get(i);
                // Every result lies within 0.1 degrees of latitude and 0.15 of longitude of the
                // point.
                assertTrue(Math.abs(poi.lat - 45.65) <= 0.1 && Math.abs(poi.lon - 13.77) <= 0.15);
                // ad POIs come first, then by distance
                assertTrue(i == 0 || group.get(i - 1).adv && !poi.adv || group.get(i - 1).distance <= poi.distance);
                count++;
            }
        }
        assertEquals(6, count);
        // The sights group holds exactly three POIs, in distance order.
        assertEquals(Arrays.asList(3004, 4001, 3001), idList(fragment.filteredPois.get(AppConfig.getInstance().getSection("sights"))));
    }

    private static List<Integer> idList(List<TCIPoi> pois) {
        List<Integer> ids = new ArrayList<>();
        for (TCIPoi poi : pois) {
            ids.add(poi.id);
        }
        return ids;
    }

    @Test
    public void groupedFiltersUniteWhileListFiltersNarrow() {
        // Home's tab (grouped): each active filter adds its matches to the groups
        AppConfig cfg = AppConfig.getInstance();
        // Clearing selections and list values first leaves only the two filters set below active.
        cfg.getSelectedFilters("all").clear();
        cfg.getListFilterValues("all").clear();
        cfg.getListFilterValues("all").put(filter("all", "hotels"), ids2("st-bnb"));
        cfg.getListFilterValues("all").put(filter("all", "restaurants"), ids2("st-trattoria"));
        // Request 114 with a null intent makes the fragment read the filters from AppConfig again
        // and rebuild its groups.
        fragment.handleActivityResult(114, Activity.RESULT_OK, null);
        assertEquals(2, groups().size());
        // In the grouped tab each filter adds its own group: hotels with st-bnb gives 1004, and
        // restaurants with st-trattoria gives 2001 and 2005.
        assertEquals(ids(1004), groups().get("Hotels"));
        assertEquals(ids(2001, 2005), groups().get("Restaurants"));

        // A results page (list): every active filter must hold
        Intent node = new Intent(home, com.selsaria.tci.ui.search.SearchResultsActivity.class)
                .putExtra("ACTIVITY_EXTRA_TITLE", "Hotels").putExtra("ACTIVITY_EXTRA_SECTION", "hotels")
                .putExtra("ACTIVITY_EXTRA_VALUES_STRING", "{\"section\":\"hotels\"}");
        com.selsaria.tci.ui.search.SearchResultsActivity results = Robolectric.buildActivity(com.selsaria.tci.ui.search.SearchResultsActivity.class, node).setup().get();
        idle(1);
        // The results activity hosts its own SearchFragment, the first one in its fragment
        // manager.
        SearchFragment list = (SearchFragment) results.getSupportFragmentManager().getFragments().get(0);
        cfg.getSelectedFilters("hotels").add(filter("hotels", "hotel_discount"));
        cfg.getListFilterValues("hotels").clear();
        // Here the filters combine: hotel_discount plus a price of price-2 or price-4 leaves only
        // 1001, in the single defaultKey group.
        cfg.getListFilterValues("hotels").put(filter("hotels", "hotel_price"), ids2("price-2", "price-4"));
        list.handleActivityResult(114, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(1001), idList(list.filteredPois.get(SearchFragment.defaultKey)));

        // Narrowing the price to price-2 alone leaves nothing, so the placeholder shows the
        // filters' no-results text rather than the search one.
        cfg.getListFilterValues("hotels").put(filter("hotels", "hotel_price"), ids2("price-2"));
        list.handleActivityResult(114, Activity.RESULT_OK, null);
        TextView placeholder = (TextView) list.getView().findViewById(R.id.no_results_placeholder_label);
        assertEquals(results.getString(R.string.search_results_no_results_filters_placeholder), placeholder.getText().toString());
    }

    /**
     * String counterpart of ids, used for filter values.
     */
    private static Set<String> ids2(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
