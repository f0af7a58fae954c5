package com.selsaria.tci.ui.filters;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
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

import testutil.DatabaseReset;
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
    public final DatabaseReset databaseReset = new DatabaseReset();

    @Before
    public void loadPois() throws Exception {
        StubPois.load();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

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
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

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
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        page(home).openFilters();
        FiltersHomeSearchActivity filters = open(home, FiltersHomeSearchActivity.class, 114);
        assertEquals("all", filters.selectedSection.tag);
        assertEquals(2, filters.sortContainer.getChildCount());
        // highlight switch, hotels list, restaurants icons, sights list
        assertEquals(4, filters.filterContainer.getChildCount());

        // No location: distance sort is refused
        filters.sortContainer.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(TCIPoi.SORTING_FIELD.NAME, filters.sortingField);

        SwitchCompat highlight = (SwitchCompat) filters.filterContainer.getChildAt(0).findViewById(R.id.filters_list_item_switch);
        assertTrue(highlight.isChecked());
        filters.filterContainer.getChildAt(0).performClick();
        assertFalse(highlight.isChecked());
        assertEquals("18 results", message(filters));
        // Trattoria is the second restaurant icon: its two POIs leave the count
        ViewGroup icons = (ViewGroup) filters.filterContainer.getChildAt(2).findViewById(R.id.filters_simple_list_container);
        icons.getChildAt(1).performClick();
        assertEquals("16 results", message(filters));
        assertEquals("Hotel, B&B, Farm stay", ((TextView) filters.filterContainer.getChildAt(1).findViewById(R.id.filters_list_item_action_label)).getText().toString());

        filters.rightContainer.getChildAt(0).performClick();
        answer(home, filters, 114);
        assertEquals("16 results", subtitle(home.findViewById(R.id.home_toolbar_content_search)));
        // header, three group labels (no highlight group any more) and the 16 POIs
        RecyclerView list = (RecyclerView) page(home).getView().findViewById(R.id.recycler_view);
        assertEquals(20, list.getAdapter().getItemCount());
    }
}
