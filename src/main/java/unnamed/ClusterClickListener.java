/*
 * Handles clicks on the info window's root view by reading the marker markerManager currently
 * holds. For a cluster marker it gathers the ids of all POIs in the cluster and passes them to
 * onClusterSelected; otherwise it passes that marker's POI to onPoiSelected. When
 * closeInfoWindowOnClick is set, it then calls refreshInfoWindow.
 */
package unnamed;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.views.overlay.Marker;

final class ClusterClickListener implements View.OnClickListener {

    final PoiMapController controller;

    ClusterClickListener(PoiMapController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {

        Marker marker = controller.markerManager.getMarker();

        if (marker != null && marker.getRelatedObject() instanceof StaticCluster) {

            // handle cluster click
            int n = ((StaticCluster) marker.getRelatedObject()).getSize();
            // A set, so repeated ids collapse; each cluster item is one of the POI markers keyed
            // in markerPoiMap.
            Set<Integer> poiIds = new HashSet<>();
            for (int i = 0; i < n; i++) {
                poiIds.add(
                        controller.markerPoiMap.get(
                                ((StaticCluster) marker.getRelatedObject()).getItem(i)
                        ).id
                );
            }

            controller.onClusterSelected(poiIds);
        } else {

            // handle poi click
            controller.onPoiSelected(controller.markerPoiMap.get(marker));

        }

        if (controller.closeInfoWindowOnClick) {
            controller.refreshInfoWindow();
        }

    }
}
