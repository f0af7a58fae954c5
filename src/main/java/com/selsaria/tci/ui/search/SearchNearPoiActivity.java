/*
 * Lists the POIs near one POI, grouped under section labels, and opens a POI's detail screen when
 * one is tapped. The POI is found by the integer id in the intent, and its title goes into the
 * toolbar title. The nearby POIs come from ManifestRepository already grouped by section. When the
 * list ends up empty, a placeholder message is shown in its place.
 */
package com.selsaria.tci.ui.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.detail.PoiDetailActivity;
import com.selsaria.tci.ui.pois.adapters.PoiListAdapter;

import unnamed.ManifestRepository;
import unnamed.ViewStyler;

public class SearchNearPoiActivity extends TCIBaseActivity {

    @Override
    protected final int getLayoutId() {
        return R.layout.search_near_poi_activity;
    }

    protected RecyclerView     recyclerView;
    protected StaggeredGridLayoutManager layoutManager;
    protected PoiListAdapter adapter;
    protected View noResultsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainContainer.setBackgroundResource(R.color.background_grey);
        ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchNearPoiActivity.this.onBackPressed();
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
                PoiDetailActivity.start(SearchNearPoiActivity.this, poi);
            }
        });

        // Precondition: the intent carries an id the repository resolves to a POI, since the title
        // below is built from the returned object; a missing extra becomes Integer.MIN_VALUE.
        TCIPoi poi = ManifestRepository.getInstance().getPoiById(getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE));

        // The title is the section label and the POI title, joined by one space.
        setTitle(String.format("%s %s", getResources().getString(R.string.near_to_section_label), poi.getTitle()));

        // No header is set, so the item count is the nearby POIs plus one label per section. A null
        // map leaves the list empty, which also leads to the placeholder.
        adapter.setGroupedPois(ManifestRepository.getInstance().getNearbyPoisBySection(this, poi));

        noResultsContainer = findViewById(R.id.no_results_container);

        // Only this branch styles and fills the placeholder label; the two views swap visibility,
        // and INVISIBLE keeps each hidden view's layout space.
        if (adapter.getItemCount() <= 0) {
            ViewStyler.applyTypeface((TextView)  noResultsContainer.findViewById(R.id.no_results_placeholder_label), ViewStyler.FontSlot.custom1);
            ((TextView)  noResultsContainer.findViewById(R.id.no_results_placeholder_label)).setText(R.string.search_near_poi_no_results_placeholder);

            recyclerView.setVisibility(View.INVISIBLE);
            noResultsContainer.setVisibility(View.VISIBLE);

        } else {
            noResultsContainer.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
