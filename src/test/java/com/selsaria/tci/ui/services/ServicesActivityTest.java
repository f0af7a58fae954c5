/*
 * Loads the chunk POIs into the database, then opens ServicesActivity for POI 1002 through the
 * item-id extra. It checks the list the activity builds from that POI's service tags: one row per
 * tag, each row's label and icon taken from the configured tag, and the toolbar title. The
 * ProcessStateReset rule drops the database helper after the test, so the next test starts on its
 * own database.
 */
package com.selsaria.tci.ui.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.ProcessStateReset;
import testutil.StubPois;

@RunWith(RobolectricTestRunner.class)
public class ServicesActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    @Test
    public void servicesListShowsThePoiServiceTagsWithIconAndLabel() throws Exception {
        StubPois.load();
        // The id travels as an int extra, and 1002 must exist in the chunk files that
        // StubPois.load reads, which is why the load runs first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServicesActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", 1002);
        ServicesActivity screen = Robolectric.buildActivity(ServicesActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // 1002 offers svc-wifi|svc-parking|svc-pets, listed in the tags' order
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Wi-Fi", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.services_list_item_label)).getText().toString());
        assertEquals("Parking", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.services_list_item_label)).getText().toString());
        ImageView icon = (ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.services_list_item_image);
        // The row shows the _off variant of the Wi-Fi icon. The shadow records the resource id the
        // drawable was created from, so the check needs no pixel comparison.
        assertEquals(R.drawable.tagicon_svc_wifi_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.toolbar_title_services), ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
