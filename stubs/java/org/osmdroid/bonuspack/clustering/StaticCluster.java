// Stand-in for OSMBonusPack's StaticCluster: a group of osmdroid Markers made by
// RadiusMarkerClusterer; its position is the mean of its markers' positions.
package org.osmdroid.bonuspack.clustering;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

public class StaticCluster {

    private final List<Marker> items = new ArrayList<>();

    StaticCluster() {
    }

    void add(Marker m) {
        items.add(m);
    }

    public int getSize() {
        return items.size();
    }

    public Marker getItem(int index) {
        return items.get(index);
    }

    GeoPoint getPosition() {
        double lat = 0;
        double lon = 0;
        for (Marker m : items) {
            lat += m.getPosition().getLatitude();
            lon += m.getPosition().getLongitude();
        }
        // A mean here; OSMBonusPack uses the position set at construction, the first marker's.
        return new GeoPoint(lat / items.size(), lon / items.size());
    }
}
