// Stand-in for Google Play services' PlaceBuffer: the places of one details call and its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public final class PlaceBuffer extends DataBuffer<Place> {

    private final Status status;

    PlaceBuffer(Status status, List<Place> places) {
        super(places);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
