/*
 * Receives map taps from the events overlay: a confirmed single tap calls refreshInfoWindow, and
 * both handlers return false, so neither consumes the event.
 */
package unnamed;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;

final class MapTapReceiver implements MapEventsReceiver {

    final PoiMapController controller;

    MapTapReceiver(PoiMapController controller) {
        this.controller = controller;
    }

    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        controller.refreshInfoWindow();
        return false;
    }

    @Override
    public boolean longPressHelper(GeoPoint p) {
        return false;
    }

}
