/*
 * Shows a fixed set of POIs, given by id, as one flat list with no section labels, and opens the
 * detail screen on a tap. start encodes the ids and an optional search point into the intent.
 * onCreate decodes the ids, gives the POIs a reference location, sorts them by the section's
 * default field and appends them to the adapter. The reference is the passed point when both
 * coordinates differ from Double.MIN_VALUE, and otherwise the device's last known location.
 */
package com.selsaria.tci.ui.search;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.detail.PoiDetailActivity;
import com.selsaria.tci.ui.pois.adapters.PoiListAdapter;

import java.util.List;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ManifestRepository;
import unnamed.PoiMapController;
import unnamed.ViewStyler;

public class SearchResultsClusterContentActivity extends TCIBaseActivity {

    @Override
    protected final int getLayoutId() {
        return R.layout.search_results_cluster_content_activity;
    }

    protected RecyclerView     recyclerView;
    protected StaggeredGridLayoutManager layoutManager;
    protected PoiListAdapter   adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainContainer.setBackgroundResource(R.color.background_grey);
        ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchResultsClusterContentActivity.this.onBackPressed();
                    }
                });

        ViewStyler.addPaddingView(rightContainer);
        recyclerView = ViewStyler.tintEdgeEffects((RecyclerView) findViewById(R.id.recycler_view));
        layoutManager = new StaggeredGridLayoutManager(
                getResources().getInteger(tablet ? R.integer.cfg_page_grid_cols_tablet: R.integer.cfg_page_grid_cols_smartphone),
                StaggeredGridLayoutManager.VERTICAL
        );
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new PoiListAdapter(recyclerView.getContext()) {
            @Override
            public void onPoiClick(TCIPoi poi) {
                PoiDetailActivity.start(SearchResultsClusterContentActivity.this, poi);
            }
        });

        // The ids travel as one string, built by AppUtils.joinIntegers in start and read back here
        // by AppUtils.splitIntegers.
        final List<TCIPoi> pois = ManifestRepository.getInstance().getPoisByScubeIds(
                AppUtils.splitIntegers(getIntent().getStringExtra("ACTIVITY_EXTRA_VALUES_STRING")));

        final double latitude  = getIntent().getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE",  Double.MIN_VALUE);
        final double longitude = getIntent().getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", Double.MIN_VALUE);

        Location location;
        // Both coordinates must be set: a real latitude paired with a MIN_VALUE longitude still
        // falls back to the last known location.
        if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
            location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        } else {
            location = PoiMapController.findLastKnownLocation(this);
        }

        // When no reference location is found, setLocation is skipped before sorting.
        if (location != null) {
            TCIPoi.setLocation(location, pois);
        }

        setTitle(getResources().getString(R.string.search_results_plural, String.valueOf(pois.size())));

        // Sorting comes after setLocation, so the POIs already carry the reference location when
        // they are compared.
        TCIPoi.sort(pois, AppConfig.getInstance().getDefaultSortField(getIntent().getStringExtra("ACTIVITY_EXTRA_SECTION")));

        // On this fresh adapter, addPois creates the list and notifies one insertion per POI.
        adapter.addPois(pois);
    }

    /**
     * Passing Double.MIN_VALUE for both coordinates makes the screen use the last known location
     * instead.
     */
    public static void start(@NonNull Context context, String section, Set<Integer> scubeIds, double latitude, double longitude) {
        context.startActivity(new Intent(context, SearchResultsClusterContentActivity.class)
                .putExtra("ACTIVITY_EXTRA_SECTION", section)
                .putExtra("ACTIVITY_EXTRA_VALUES_STRING", AppUtils.joinIntegers(scubeIds))
                .putExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", latitude)
                .putExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", longitude));
    }
}
