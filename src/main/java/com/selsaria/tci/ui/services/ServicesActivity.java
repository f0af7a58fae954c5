/*
 * Shows the service tags of one point of interest as a single-column list. The static start method
 * puts only the point's id into the launch intent, and onCreate reads that id back, looks the
 * point up in ManifestRepository and hands the tags that AppConfig derives from its services to
 * the ServicesAdapter.
 */
package com.selsaria.tci.ui.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import unnamed.AppConfig;
import unnamed.ManifestRepository;
import unnamed.ServicesAdapter;
import unnamed.ViewStyler;

public class ServicesActivity extends TCIBaseActivity {

    /* UI references. */
    protected RecyclerView recyclerView;
    protected StaggeredGridLayoutManager layoutManager;
    protected ServicesAdapter adapter;

    /* Local data. */
    protected TCIPoi poi;

    //  LIFECYCLE  //

    @Override
    protected final int getLayoutId() {
        return R.layout.common_recyclerview_appbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back arrow in the left toolbar slot just forwards to onBackPressed, and the right
        // slot gets a padding view instead of a button.
        ImageView toolbarBackButton = ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons);
        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onBackPressed(); }
        });
        ViewStyler.addPaddingView(rightContainer);

        setTitle(R.string.toolbar_title_services);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView = ViewStyler.tintEdgeEffects(recyclerView);
        // A staggered grid with one span laid out vertically behaves as a plain vertical list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ServicesAdapter();
        recyclerView.setAdapter(adapter);

        // A missing extra yields Integer.MIN_VALUE, which is passed to the lookup as it is; if no
        // point comes back, the adapter is given no items and the list stays empty.
        int poiId = getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE);
        poi = ManifestRepository.getInstance().getPoiById(poiId);
        if (poi != null) {
            adapter.setItems(AppConfig.getInstance().getServiceTags(poi.services));
        }
    }

    //  HELPERS  //

    public static void start(@NonNull Context context, @NonNull TCIPoi poi) {
        // The key must match the one read in onCreate, because only the id travels in the intent
        // and not the point itself.
        Intent starter = new Intent(context, ServicesActivity.class)
                .putExtra("ACTIVITY_EXTRA_ITEM_ID", poi.id);
        context.startActivity(starter);
    }

}
