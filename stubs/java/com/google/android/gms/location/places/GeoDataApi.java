// Stand-in for Google Play services' GeoDataApi: autocomplete and place details answered from the
// place list /places.json (id, name, lat, lng, address) on the class path.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GeoDataApi {

    private List<Place> places;

    GeoDataApi() {
    }

    /** Places whose name holds the text (case-insensitive) and that lie within the bounds. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        if (!client.hasConnectedApi(Places.GEO_DATA_API)) {
            return new PendingResult<>(new AutocompletePredictionBuffer(
                    new Status(Status.API_NOT_CONNECTED), Collections.<AutocompletePrediction>emptyList()));
        }
        // Matching runs at once on the calling thread and the filter is never read, whereas Places
        // queries its servers and the PendingResult completes later.
        List<AutocompletePrediction> found = new ArrayList<>();
        String text = query.trim().toLowerCase(Locale.ROOT);
        if (!text.isEmpty()) {
            for (Place p : places()) {
                // A place outside the bounds is dropped here, whereas Places only biases its
                // predictions toward the bounds.
                if (p.name.toLowerCase(Locale.ROOT).contains(text)
                        && (bounds == null || bounds.contains(p.getLatLng()))) {
                    found.add(new AutocompletePrediction(p.id, p.name + ", " + p.address));
                }
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(Status.SUCCESS), found));
    }

    /** The places with the given ids, in the order asked; unknown ids are left out. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        if (!client.hasConnectedApi(Places.GEO_DATA_API)) {
            return new PendingResult<>(new PlaceBuffer(
                    new Status(Status.API_NOT_CONNECTED), Collections.<Place>emptyList()));
        }
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            for (Place p : places()) {
                if (p.id.equals(id)) {
                    found.add(p);
                }
            }
        }
        return new PendingResult<>(new PlaceBuffer(new Status(Status.SUCCESS), found));
    }

    private synchronized List<Place> places() {
        if (places == null) {
            try (InputStream in = getClass().getResourceAsStream("/places.json")) {
                if (in == null) {
                    throw new IllegalStateException("places.json not on the class path");
                }
                JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                List<Place> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    list.add(new Place(o.getString("id"), o.getString("name"), o.getString("address"),
                            new LatLng(o.getDouble("lat"), o.getDouble("lng"))));
                }
                places = list;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("places.json unreadable", e);
            }
        }
        return places;
    }
}
