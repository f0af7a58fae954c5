/*
 * Covers five screens: SearchActivity with its history and place suggestions, the around-me
 * action, SearchResultsActivity for a navigation node, and SearchNearPoiActivity. freshHistory
 * clears PlaceSuggestions' static instance before each test, so history never carries over between
 * tests. SearchActivity answers through its result intent with a keyword and optional latitude and
 * longitude extras, and the result helper checks it finished with RESULT_OK first. Place lookups
 * run on a worker thread, so awaitWorker, and the loop in the pick test, alternate draining the
 * main looper with short sleeps until the posted work has run.
 */
package com.selsaria.tci.ui.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.selsaria.tci.core.data.pojo.TCINavigationTreeNode;
import com.selsaria.tci.ui.detail.PoiDetailActivity;
import com.selsaria.tci.ui.filters.FiltersActivity;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testutil.ProcessStateReset;
import testutil.StubPois;
import unnamed.AppConfig;
import unnamed.PlaceSuggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search box with its history and place suggestions, "around me", the results of a guide
 * node and the POIs near a POI.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshHistory() throws Exception {
        // PlaceSuggestions keeps one instance (and its database) per process
        ReflectionHelpers.setStaticField(PlaceSuggestions.class, "instance", null);
        // The fixture POIs are loaded after the static reset, so the navigation nodes and near-POI
        // lookups below find them.
        StubPois.load();
    }

    /**
     * Advances the main looper's clock by one second and runs everything due within it, including
     * delayed posts that a plain idle() would leave queued. Snackbar display in the around-me test
     * relies on this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The previous keyword travels in the same extra the activity answers with. Passing null means
     * there was no earlier search.
     */
    private SearchActivity search(String lastSearch) {
        return Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)
                .putExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD", lastSearch)).setup().get();
    }

    private static SearchView box(SearchActivity activity) {
        return (SearchView) activity.findViewById(R.id.toolbar_search_view);
    }

    /**
     * Fails unless the screen finished with RESULT_OK, so callers that read extras know a real
     * answer was given.
     */
    private static Intent result(SearchActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /**
     * Reads labels in adapter order through laid-out view holders.
     * findViewHolderForAdapterPosition returns null for rows not laid out, so this works only
     * while every history row is on screen.
     */
    private static List<String> history(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.search_suggestion_item_label)).getText().toString());
        }
        return names;
    }

    /** Waits for the Places stand-in's worker thread, then runs what it posted. */
    private static void awaitWorker(Cursor[] seen, SearchView view) throws InterruptedException {
        // seen[0] is the cursor known before the query. The loop returns as soon as the adapter
        // holds a different one. After 10 seconds it gives up silently, leaving the caller's
        // assertions to fail.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getSuggestionsAdapter() != null && view.getSuggestionsAdapter().getCursor() != seen[0]) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void submittedTermIsStoredReturnedAndListedNewestFirst() {
        SearchActivity first = search(null);
        // A query of only spaces is not submitted, and the screen stays open.
        box(first).setQuery("   ", true);
        assertFalse(first.isFinishing());
        box(first).setQuery(" l'Isola ", true);
        Intent answer = result(first);
        // The keyword comes back exactly as typed, surrounding spaces included.
        assertEquals(" l'Isola ", answer.getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD"));
        // A text search answers with Double.MIN_VALUE as latitude rather than a coordinate; the
        // default of 0 would hide a missing extra, so the value must actually be present.
        assertEquals(Double.MIN_VALUE, answer.getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", 0), 0);

        SearchActivity second = search("l'Isola");
        box(second).setQuery("Grado", true);
        // Submitting "grado" again replaces the stored "Grado" instead of adding a second row
        SearchActivity third = search("Grado");
        box(third).setQuery("grado", true);

        // History so far: " l'Isola ", then "Grado", then "grado". The list shows two rows, newest
        // first: "grado" and "l'Isola". The entry is therefore trimmed, and the case-only
        // duplicate keeps the latest spelling.
        SearchActivity fourth = search("grado");
        RecyclerView list = (RecyclerView) fourth.findViewById(R.id.search_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("grado", history(list).get(0));
        assertEquals("l'Isola", history(list).get(1));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a history row answers at once with that row's text as the keyword.
        assertEquals("l'Isola", result(fourth).getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD"));
    }

    @Test
    public void placeSuggestionsComeFromPlacesAndAPickSearchesThere() throws Exception {
        SearchActivity activity = search(null);
        SearchView view = box(activity);
        // false only types the text without submitting, which is what triggers the suggestion
        // lookup.
        view.setQuery("udi", false);
        // Starting from a null cursor, any cursor the adapter receives counts as the worker's
        // answer.
        awaitWorker(new Cursor[]{null}, view);
        Cursor rows = view.getSuggestionsAdapter().getCursor();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The "suggestion" column holds the full place description that the picked result later
        // returns as its keyword.
        assertEquals("Udine, Province of Udine, Italy", rows.getString(rows.getColumnIndex("suggestion")));

        // Picking the row resolves the place on a worker thread, then answers with its position
        AutoCompleteTextView text = (AutoCompleteTextView) view.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Calls the listener directly with position 0, the only row. View and id are null, so the
        // pick is read from the position alone.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Same wait pattern as awaitWorker, but it ends when the screen finishes, which happens
        // only after the worker's posted answer runs on the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent answer = result(activity);
        assertEquals("Udine, Province of Udine, Italy", answer.getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD"));
        assertEquals(46.0637, answer.getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", 0), 1e-6);
        assertEquals(13.2358, answer.getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", 0), 1e-6);

        // The pick is kept with its coordinates in the history
        PlaceSuggestions.Suggestion kept = PlaceSuggestions.getInstance(app).getSuggestions(1).get(0);
        assertEquals(46.0637, kept.latitude, 1e-6);
    }

    @Test
    public void withGeocoderOffSuggestionsComeFromHistoryByPrefix() {
        // Each term is submitted from its own SearchActivity, filling the history in this order.
        box(search(null)).setQuery("Trieste", true);
        box(search(null)).setQuery("l'Isola", true);
        box(search(null)).setQuery("Tarvisio", true);
        // Switches the shared instance to history-only suggestions. Because freshHistory drops the
        // instance, the flag lasts only for this test.
        ReflectionHelpers.setField(PlaceSuggestions.getInstance(app), "geocoderEnabled", false);

        SearchActivity activity = search(null);
        SearchView view = box(activity);
        // Without the geocoder the cursor is filled synchronously, so no waiting is needed.
        view.setQuery("t", false);
        Cursor rows = view.getSuggestionsAdapter().getCursor();
        List<String> found = new ArrayList<>();
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            found.add(rows.getString(rows.getColumnIndex("suggestion")));
        }
        // "t" matches "Trieste" and "Tarvisio" but not "l'Isola", newest first, so "Tarvisio"
        // leads.
        assertEquals(2, found.size());
        assertEquals("Tarvisio", found.get(0));
        view.setQuery("l'is", false);
        // "l'is" finds "l'Isola", so prefix matching ignores case.
        assertEquals(1, view.getSuggestionsAdapter().getCursor().getCount());
        view.setQuery("x", false);
        // A prefix with no match gives an empty cursor, not a null one.
        assertEquals(0, view.getSuggestionsAdapter().getCursor().getCount());

        // A history row is searched as text
        view.setQuery("l'", false);
        AutoCompleteTextView text = (AutoCompleteTextView) view.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // A history row picked from the suggestions answers synchronously with its text as the
        // keyword.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("l'Isola", result(activity).getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD"));
    }

    @Test
    public void aroundMeNeedsThePermissionAndAFix() {
        SearchActivity activity = search(null);
        // The first toolbar action is around-me. Without the location permission it only shows a
        // dialog, and the screen stays open.
        activity.rightContainer.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // With the permission granted but no known location, the screen stays open. idle() lets
        // the snackbar with the location-unavailable message appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.rightContainer.getChildAt(0).performClick();
        idle();
        assertFalse(activity.isFinishing());
        TextView message = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.common_location_unavailable), message.getText().toString());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(45.95);
        fix.setLongitude(13.62);
        // Once a network fix exists, the next click answers at once with the current-location
        // label and the fix's coordinates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        activity.rightContainer.getChildAt(0).performClick();
        Intent answer = result(activity);
        assertEquals(app.getString(R.string.common_current_location), answer.getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD"));
        assertEquals(45.95, answer.getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", 0), 1e-9);
        // "Around me" is not kept in the history
        assertTrue(PlaceSuggestions.getInstance(app).getSuggestions(5).isEmpty());
    }

    /**
     * Depth-first search by exact title, checking each node before its children and skipping null
     * child lists. It returns the first match, or null when no node matches.
     */
    private static TCINavigationTreeNode find(List<TCINavigationTreeNode> nodes, String title) {
        for (TCINavigationTreeNode node : nodes) {
            if (title.equals(node.title)) {
                return node;
            }
            TCINavigationTreeNode found = node.children == null ? null : find(node.children, title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void guideNodeListsItsPoisWithTitleAndCount() {
        TCINavigationTreeNode udine = find(AppConfig.getInstance().getNavigationNodes(), "Province of Udine");
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        // start is given a plain host activity, so the intent can be read from that host's shadow.
        SearchResultsActivity.start(guide, udine, "restaurants");
        Intent started = shadowOf(guide).getNextStartedActivity();
        ActivityController<SearchResultsActivity> controller = Robolectric.buildActivity(SearchResultsActivity.class, started).setup();
        SearchResultsActivity results = controller.get();
        idle();
        assertEquals("Province of Udine", results.titleView.getText().toString());
        // The subtitle shows the node's POI count in words, "3 results" for this fixture.
        assertEquals("3 results", ((TextView) results.findViewById(R.id.toolbar_subtitle)).getText().toString());

        // Toolbar: back, then filters and search
        results.rightContainer.getChildAt(0).performClick();
        assertEquals(FiltersActivity.class.getName(), shadowOf(results).getNextStartedActivityForResult().intent.getComponent().getClassName());
        results.rightContainer.getChildAt(1).performClick();
        // The second toolbar action opens search for a result, and the test expects request code
        // 113.
        assertEquals(113, shadowOf(results).getNextStartedActivityForResult().requestCode);

        // Recreated, e.g. on rotation: one list, and the toolbar still reaches it
        controller.recreate();
        results = controller.get();
        idle();
        assertEquals(1, results.getSupportFragmentManager().getFragments().size());
        results.rightContainer.getChildAt(0).performClick();
        assertEquals(FiltersActivity.class.getName(), shadowOf(results).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void nearPoiGroupsNeighboursBySectionOrShowsThePlaceholder() {
        // Hotel Savoia Palace, Trieste: its own section (hotels) is left out
        SearchNearPoiActivity near = Robolectric.buildActivity(SearchNearPoiActivity.class,
                new Intent(app, SearchNearPoiActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", 1001)).setup().get();
        RecyclerView list = (RecyclerView) near.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // The title begins with the near-to label.
        assertTrue(near.titleView.getText().toString().startsWith(app.getString(R.string.near_to_section_label)));
        // The row at adapter position 1 opens PoiDetailActivity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(PoiDetailActivity.class.getName(), shadowOf(near).getNextStartedActivity().getComponent().getClassName());

        // Laghi di Fusine, far in the north: nothing near
        SearchNearPoiActivity alone = Robolectric.buildActivity(SearchNearPoiActivity.class,
                new Intent(app, SearchNearPoiActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", 3005)).setup().get();
        TextView placeholder = (TextView) alone.findViewById(R.id.no_results_placeholder_label);
        // POI 3005 has no neighbours, so the placeholder label shows the no-results text.
        assertEquals(app.getString(R.string.search_near_poi_no_results_placeholder), placeholder.getText().toString());
    }
}
