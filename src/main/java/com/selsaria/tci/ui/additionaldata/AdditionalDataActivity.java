/*
 * Shows a POI's additional data as a one-column list. start() puts the POI id in the intent, and
 * onCreate builds the toolbar and RecyclerView before looking the POI up by that id in the
 * manifest repository. If the POI is found, its additionalData goes to the adapter.
 */
package com.selsaria.tci.ui.additionaldata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import unnamed.AdditionalDataAdapter;
import unnamed.ManifestRepository;
import unnamed.ViewStyler;

public class AdditionalDataActivity extends TCIBaseActivity {

    protected RecyclerView recyclerView;

    protected StaggeredGridLayoutManager layoutManager;

    protected AdditionalDataAdapter adapter;

    protected TCIPoi poi;

    @Override
    protected final int getLayoutId() {
        return R.layout.common_recyclerview_appbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back arrow in the left toolbar slot uses the normal back handling.
        ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        ViewStyler.addPaddingView(rightContainer);

        // Set Title
        setTitle(R.string.toolbar_title_additional_data);

        // Setup the layout
        recyclerView = ViewStyler.tintEdgeEffects((RecyclerView) findViewById(R.id.recycler_view));
        // A staggered grid with a single vertical span lays items out as a plain list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Set the Adapter
        adapter = new AdditionalDataAdapter();
        recyclerView.setAdapter(adapter);

        // Get the POI from the Manifest and load it
        int poiId = getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", -1);
        // The id is -1 when the extra is absent. If no POI matches, the adapter is never given
        // data.
        poi = ManifestRepository.getInstance().getPoiById(poiId);

        if (poi != null) {
            adapter.setAdditionalData(poi.additionalData);
        }
    }

    public static void start(@NonNull Context context, @NonNull TCIPoi poi) {
        // The extra key must match the one onCreate reads.
        context.startActivity(new Intent(
                context, AdditionalDataActivity.class)
                .putExtra("ACTIVITY_EXTRA_ITEM_ID", poi.id));
    }

}
