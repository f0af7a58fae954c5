/*
 * Robolectric tests for the filter screens. FiltersHomeSearchActivity is opened from Home's search
 * tab, FiltersActivity from a hotels results page, and FiltersDetailListActivity for a single
 * multi-value filter; the reset button is tested too. Each caller starts its filter screen for a
 * result, with request code 114, or 115 for the detail list. open() checks that request and builds
 * the screen from it, and answer() passes the finished screen's result back to the caller so that
 * its subtitle and list can be checked. After each filter change, the result count is read from
 * the snackbar once the main looper has been idled.
 */
package com.selsaria.tci.ui.filters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.home.HomeActivity;
import com.selsaria.tci.ui.search.SearchResultsActivity;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import testutil.ProcessStateReset;
import testutil.StubPois;
import unnamed.AppUtils;
import unnamed.SearchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter screens: from Home's tab (grouped results) and from a results page (a list), the
 * detail list of one filter, and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    @Before
    public void loadPois() throws Exception {
        StubPois.load();
        // Snackbars then swap without animation: a queued snackbar is only weakly held by the
        // support library until it shows, so a long swap could let it be collected.
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
    }

    /**
     * Moves the main looper's clock forward one second, so that delayed posts such as a snackbar
     * appearing get to run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the text of the snackbar currently on screen, for example "18 results". It idles
     * first so that the snackbar queued by the last click has appeared.
     */
    private static String message(Activity activity) {
        idle();
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Returns the first SearchFragment attached to the activity, or null if there is none. Callers
     * use the result straight away, so a null would throw.
     */
    private static SearchFragment page(android.support.v4.app.FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                return (SearchFragment) f;
            }
        }
        return null;
    }

    /** Starts the screen the caller asked for and returns it with the caller's request. */
    private static <T extends Activity> T open(Activity caller, Class<T> screen, int requestCode) {
        // getNextStartedActivityForResult consumes the recorded request, so each call must match
        // the next screen the caller started. The request code and class name assert that the
        // right screen was asked for.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    /**
     * The screen must already be finishing, meaning its confirm button called finish. Its result
     * code and intent are then delivered to the caller through receiveResult, and the looper is
     * idled so the caller can refresh.
     */
    private static void answer(Activity caller, Activity screen, int requestCode) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(new Intent(caller, screen.getClass()), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static String subtitle(View toolbar) {
        return ((TextView) toolbar.findViewById(R.id.toolbar_subtitle)).getText().toString();
    }

    @Test
    public void homeFiltersChangeTheGroupedResults() {
        // Page 1 of Home's pager holds the search page. Switching without smooth scrolling makes
        // the change take effect at once.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        page(home).openFilters();
        FiltersHomeSearchActivity filters = open(home, FiltersHomeSearchActivity.class, 114);
        // Opened from Home, the filter screen starts in the "all" section with two sort options.
        assertEquals("all", filters.selectedSection.tag);
        assertEquals(2, filters.sortContainer.getChildCount());
        // highlight switch, hotels list, restaurants icons, sights list
        assertEquals(4, filters.filterContainer.getChildCount());

        // No location: distance sort is refused
        filters.sortContainer.getChildAt(1).performClick();
        // Instead of changing the sort, a dialog is shown and the sorting field stays NAME.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(TCIPoi.SORTING_FIELD.NAME, filters.sortingField);

        // The highlight switch starts checked as a section default. Clicking its row unchecks it
        // and leaves 18 results.
        SwitchCompat highlight = (SwitchCompat) filters.filterContainer.getChildAt(0).findViewById(R.id.filters_list_item_switch);
        assertTrue(highlight.isChecked());
        filters.filterContainer.getChildAt(0).performClick();
        assertFalse(highlight.isChecked());
        assertEquals("18 results", message(filters));
        // Trattoria is the second restaurant icon: its two POIs leave the count
        ViewGroup icons = (ViewGroup) filters.filterContainer.getChildAt(2).findViewById(R.id.filters_simple_list_container);
        icons.getChildAt(1).performClick();
        assertEquals("16 results", message(filters));
        // The hotels row's label joins the names of its selected types with commas.
        assertEquals("Hotel, B&B, Farm stay", ((TextView) filters.filterContainer.getChildAt(1).findViewById(R.id.filters_list_item_action_label)).getText().toString());

        // The first right-hand toolbar button confirms. answer() then hands the result back to
        // Home, whose search subtitle shows the new count.
        filters.rightContainer.getChildAt(0).performClick();
        answer(home, filters, 114);
        assertEquals("16 results", subtitle(home.findViewById(R.id.home_toolbar_content_search)));
        // header, three group labels (no highlight group any more) and the 16 POIs
        RecyclerView list = (RecyclerView) page(home).getView().findViewById(R.id.recycler_view);
        assertEquals(20, list.getAdapter().getItemCount());
    }
    /**
     * Builds the "All hotels" results page directly from its extras. The values string is JSON
     * that names the hotels section.
     */
    private SearchResultsActivity hotels() {
        Intent node = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .putExtra("ACTIVITY_EXTRA_TITLE", "All hotels").putExtra("ACTIVITY_EXTRA_SECTION", "hotels")
                .putExtra("ACTIVITY_EXTRA_VALUES_STRING", "{\"section\":\"hotels\"}");
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, node).setup().get();
        idle();
        return results;
    }

    @Test
    public void resultsFiltersNarrowTheListWithSliderSwitchAndSort() {
        SearchResultsActivity results = hotels();
        // Before any filter is applied, the page counts five hotels.
        assertEquals("5 results", subtitle(results.findViewById(android.R.id.content)));
        results.rightContainer.getChildAt(0).performClick();
        FiltersActivity filters = open(results, FiltersActivity.class, 114);
        assertEquals("hotels", filters.selectedSection.tag);
        // name, distance, price, rating; stars, services, price slider, discount switch
        assertEquals(4, filters.sortContainer.getChildCount());
        assertEquals(4, filters.filterContainer.getChildCount());

        // In the order name, distance, price, rating, index 2 is price. Unlike distance, this sort
        // is accepted without a location.
        filters.sortContainer.getChildAt(2).performClick();
        assertEquals(TCIPoi.SORTING_FIELD.PRICE, filters.sortingField);

        // Slider on its first step, "Any price": no price value is selected, so every hotel stays
        AppCompatSeekBar slider = (AppCompatSeekBar) filters.filterContainer.getChildAt(2).findViewById(R.id.filters_list_item_seekbar);
        assertEquals(400, slider.getMax());
        // Progress snaps to a step when the thumb is released: 30 falls back to 0 here, and 180
        // goes up to 200 below. On a bar that runs to 400, the steps therefore sit at 0, 200 and
        // 400.
        slider.setProgress(30);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(0, slider.getProgress());
        // No price-0 value is added, so the first step filters nothing.
        assertFalse(filters.selectedValues.contains("hotel_price.price-0"));
        assertEquals("5 results", message(filters));
        // Slider on "Moderate": the two moderate hotels remain
        slider.setProgress(180);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(200, slider.getProgress());
        // The value label names the chosen step, and the count drops from 5 to 2.
        assertEquals("Moderate (€€)", ((TextView) filters.filterContainer.getChildAt(2).findViewById(R.id.filters_list_item_value)).getText().toString());
        assertEquals("2 results", message(filters));
        // With the discount switch as well nothing is left: filters of a list all hold at once
        filters.filterContainer.getChildAt(3).performClick();
        assertEquals("0 results", message(filters));
        // Clicking again turns the discount switch back off before confirming, so 2 results are
        // what return.
        filters.filterContainer.getChildAt(3).performClick();

        filters.rightContainer.getChildAt(0).performClick();
        answer(results, filters, 114);
        assertEquals("2 results", subtitle(results.findViewById(android.R.id.content)));
        // Confirming also stores price as the default sort field for the hotels section in
        // AppConfig.
        assertEquals(TCIPoi.SORTING_FIELD.PRICE, unnamed.AppConfig.getInstance().getDefaultSortField("hotels"));
    }

    @Test
    public void detailListReturnsSelectedAndRemovedKeys() {
        SearchResultsActivity results = hotels();
        results.rightContainer.getChildAt(0).performClick();
        FiltersActivity filters = open(results, FiltersActivity.class, 114);
        // Row 1 is services. With nothing chosen, its label shows the generic select action.
        View servicesRow = filters.filterContainer.getChildAt(1);
        assertEquals(filters.getString(R.string.filters_action_select), ((TextView) servicesRow.findViewById(R.id.filters_list_item_action_label)).getText().toString());
        // Clicking the row opens the detail list on top of the filter screen, with request code
        // 115.
        servicesRow.performClick();
        FiltersDetailListActivity detail = open(filters, FiltersDetailListActivity.class, 115);
        assertEquals("Services", detail.titleView.getText().toString());
        RecyclerView values = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // The services filter offers seven values.
        assertEquals(7, values.getAdapter().getItemCount());

        // Wi-Fi and pool: services must all be there, so only Hotel Astoria is left
        values.findViewHolderForAdapterPosition(0).itemView.performClick();
        values.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("1 result", message(detail));
        // A selected value shows its check mark.
        assertEquals(View.VISIBLE, values.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filters_list_item_check).getVisibility());
        detail.rightContainer.getChildAt(0).performClick();
        // The result carries two strings split by AppUtils.splitStrings: the selected keys and the
        // removed keys. Seven values minus two selected gives the five removed ones, spa among
        // them.
        Intent back = shadowOf(detail).getResultIntent();
        Set<String> selected = new HashSet<>(AppUtils.splitStrings(back.getStringExtra("ACTIVITY_EXTRA_VALUES_STRING")));
        Set<String> removed = new HashSet<>(AppUtils.splitStrings(back.getStringExtra("ACTIVITY_EXTRA_VALUES_REMOVE_STRING")));
        assertEquals(new HashSet<>(Arrays.asList("hotel_services.svc-wifi", "hotel_services.svc-pool")), selected);
        assertEquals(5, removed.size());
        assertTrue(removed.contains("hotel_services.svc-spa"));

        // Once the result is answered, the services label lists the chosen names and the filter
        // screen's selection holds both keys.
        answer(filters, detail, 115);
        assertEquals("Wi-Fi, Swimming pool", ((TextView) servicesRow.findViewById(R.id.filters_list_item_action_label)).getText().toString());
        assertTrue(filters.selectedValues.containsAll(selected));

        // Opened again, reset ("unselect all" outside all/search) drops this filter's values only
        servicesRow.performClick();
        detail = open(filters, FiltersDetailListActivity.class, 115);
        // The reset button is looked up on the detail list itself, not on the filter screen.
        TextView reset = (TextView) detail.findViewById(R.id.filters_btn_reset);
        assertEquals(detail.getString(R.string.filters_action_unselect_all), reset.getText().toString());
        reset.performClick();
        detail.rightContainer.getChildAt(0).performClick();
        answer(filters, detail, 115);
        // After reset and confirm, the row returns to the select label and Wi-Fi is gone from the
        // selection.
        assertEquals(filters.getString(R.string.filters_action_select), ((TextView) servicesRow.findViewById(R.id.filters_list_item_action_label)).getText().toString());
        assertFalse(filters.selectedValues.contains("hotel_services.svc-wifi"));
    }

    @Test
    public void resetRestoresTheSectionDefaults() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        page(home).openFilters();
        FiltersHomeSearchActivity filters = open(home, FiltersHomeSearchActivity.class, 114);
        // Unchecking highlight and tapping the first restaurant icon leaves 16 results.
        filters.filterContainer.getChildAt(0).performClick();
        ((ViewGroup) filters.filterContainer.getChildAt(2).findViewById(R.id.filters_simple_list_container)).getChildAt(0).performClick();
        assertEquals("16 results", message(filters));

        // Reset brings back the section defaults: highlight is checked and the plain restaurant
        // type is selected again, and the count returns to 18.
        filters.findViewById(R.id.filters_btn_reset).performClick();
        assertEquals("18 results", message(filters));
        assertTrue(((SwitchCompat) filters.filterContainer.getChildAt(0).findViewById(R.id.filters_list_item_switch)).isChecked());
        assertTrue(filters.selectedValues.containsAll(Arrays.asList("highlight", "restaurants.st-restaurant")));
        // Confirming after the reset sends the defaults back to Home, whose subtitle shows 18
        // again.
        filters.rightContainer.getChildAt(0).performClick();
        answer(home, filters, 114);
        assertEquals("18 results", subtitle(home.findViewById(R.id.home_toolbar_content_search)));
    }
}
