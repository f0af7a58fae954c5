/*
 * Checks the legend screen's list. The 2000dp-tall qualifier lets the RecyclerView lay out every
 * row, and findViewHolderForAdapterPosition gives null for rows that are not laid out. The item
 * count and header positions are derived from the AppConfig sections and tag lists. The screen is
 * recreated first, to check that it still holds a single legend fragment.
 */
package com.selsaria.tci.ui.legend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testutil.ProcessStateReset;
import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LegendActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private static String label(RecyclerView list, int position, int textId) {
        // The holder is only non-null for a laid-out row, which the tall screen qualifier
        // provides.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    @Test
    public void legendListsTheSectionMarkersAndTheTagIconsWithTheirLabels() {
        ActivityController<LegendActivity> controller = Robolectric.buildActivity(LegendActivity.class).setup();
        // Recreated, e.g. on rotation, the screen still holds one legend
        controller.recreate();
        LegendActivity legend = controller.get();
        assertEquals(1, legend.getSupportFragmentManager().getFragments().size());
        RecyclerView list = (RecyclerView) legend.findViewById(R.id.recycler_view);
        AppConfig config = AppConfig.getInstance();
        // Four header rows plus one row per section and per tag. For example, 3 sections, 2 rate,
        // 2 price and 5 service tags give 4 + 12 = 16 rows.
        assertEquals(4 + config.sectionList.size() + config.rateTags.size() + config.priceTags.size() + config.serviceTags.size(),
                list.getAdapter().getItemCount());

        assertEquals(legend.getString(R.string.legend_header_sections), label(list, 0, R.id.list_item_text_header_label));
        AppConfig.Section first = config.sectionList.get(0);
        assertEquals(first.getLabel(), label(list, 1, R.id.services_list_item_label));
        ImageView marker = (ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.services_list_item_image);
        // The marker drawable must come from the section's markerUnselected resource.
        assertEquals(first.markerUnselected, shadowOf(marker.getDrawable()).getCreatedFromResId());

        // The services group comes last, so its header sits just before the service rows. With the
        // counts above, that is 16 - 5 - 1 = 10, and the first service row is 11.
        int services = list.getAdapter().getItemCount() - config.serviceTags.size() - 1;
        assertEquals(legend.getString(R.string.legend_header_services), label(list, services, R.id.list_item_text_header_label));
        // Service rows follow sortedTags order, not the order of config.serviceTags.
        assertEquals(AppConfig.sortedTags(config.serviceTags).get(0).getLabel(), label(list, services + 1, R.id.services_list_item_label));
    }
}
