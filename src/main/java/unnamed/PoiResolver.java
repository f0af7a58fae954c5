/*
 * Lets the info window controller look up a marker's POI in the controller's markerPoiMap; returns
 * null for unmapped markers.
 */
package unnamed;

import com.selsaria.tci.core.data.pojo.TCIPoi;

final class PoiResolver implements PoiInfoWindowController.PoiResolver {

    final PoiMapController controller;

    PoiResolver(PoiMapController controller) {
        this.controller = controller;
    }

    @Override
    public TCIPoi resolve(Object marker) {
        return controller.markerPoiMap.get(marker);
    }
}
