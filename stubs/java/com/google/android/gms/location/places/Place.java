// Stand-in for Google Play services' Place: one entry of the stand-in place list (places.json).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    /**
     * Package-only, unlike Place's public getId, getName and getAddress.
     */
    final String id;
    final String name;
    final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
