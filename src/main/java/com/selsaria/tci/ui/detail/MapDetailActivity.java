/*
 * Full-screen map for a single POI or a route. onCreate looks the POI up by the id that start()
 * put in the intent. When both the POI and the map container exist, it attaches a PoiMapController
 * and gives it either the route's children or just the POI. Location updates follow the lifecycle:
 * they start in onResume and stop in onPause, before super.
 */
package com.selsaria.tci.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.ManifestRepository;
import unnamed.PoiMapController;
import unnamed.ViewStyler;

public class MapDetailActivity extends TCIBaseActivity {

    protected TCIPoi poi;

    protected PoiMapController mapController;

    @Override
    protected final int getLayoutId() {
        return R.layout.detail_map_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewStyler.addImageButton(
                leftContainer,
                R.drawable.ic_arrow_back_white_24dp,
                R.color.toolbar_icons)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });

        ViewStyler.addPaddingView(rightContainer);

        // Configure a Map Controller
        mapController = new PoiMapController() {
            @Override
            public final void onPoiSelected(TCIPoi tciPoi) {
                // On a route map, selecting a marker opens that child's detail screen; on a
                // single-POI map it goes back. It reads the outer poi, which is assigned before
                // the controller is attached.
                if (poi.isRoute()) {
                    PoiDetailActivity.start(MapDetailActivity.this, tciPoi);
                } else {
                    onBackPressed();
                }
            }

            @Override
            public final void onClusterSelected(Set<Integer> poisIds) {
                // Do nothing for the moment
            }

            @Override
            public final void onLocationUnavailable() {
                // Do nothing for the moment
            }
        };

        // Get the POI from the Manifest and load it
        int poiId = getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE);
        // A missing extra gives Integer.MIN_VALUE. The controller is created before this lookup,
        // so onResume and onPause have one to call even when no POI is found.
        poi = ManifestRepository.getInstance().getPoiById(poiId);

        if (poi != null) {
            // Set Title
            setTitle(poi.getTitle());

            ViewGroup mapContainer = (ViewGroup) findViewById(R.id.item_detail_map_container);
            if (mapContainer != null) {
                // Setup the map
                mapController.attach(this, mapContainer, null, false);

                List<TCIPoi> pois;
                // Route children are requested with the route-number marker icon and the corporate
                // color as arguments.
                if (poi.isRoute()) {
                    // Show all the POIs in the route
                    pois = poi.getChildren(R.drawable.ic_map_poi_numeroitinerario, R.color.corporate_color);
                } else {
                    pois = new ArrayList<>();
                    pois.add(poi);
                }

                // Set the POIS and let's roll
                mapController.setPois(pois);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start listening to location updates
        mapController.startLocationUpdates();
    }

    @Override
    public void onPause() {
        // Stop listening to location updates
        mapController.stopLocationUpdates();

        // Updates are stopped before super.onPause runs.
        super.onPause();
    }

    public static void start(@NonNull Context context, @NonNull TCIPoi poi) {
        // The extra key must match the one onCreate reads.
        context.startActivity(new Intent(context, MapDetailActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", poi.id));
    }
}
