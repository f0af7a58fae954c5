package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.touringclub.android.friuliveneziagiulia.R;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This class use the Google Places Geo-Data providers coupled with a local repository of
 * suggestions.
 *
 * The class must be configured setting the provided static configuration properties in order to
 * ben fully functional.
 */

@SuppressWarnings("MissingPermission")
public class PlaceSuggestions {
    // Properties and Constants ====================================================================

    // LOG tag
    private static final String TAG = PlaceSuggestions.class.getSimpleName();

    /**
     * Holds the one instance for the process, created lazily on the first getInstance call.
     */
    private static PlaceSuggestions instance;
    /**
     * Geo detection enable/disable configuration flag
     */

    private boolean geocoderEnabled;

    /**
     * Geo-detection geographic bounds in which the predictions must fall. The boundaries must be
     * configured during the class initialization.
     *
     * @see #getInstance(Context)
     */
    private LatLngBounds bounds;

    /**
     * Place geo-detection filter configuration, set during the initialization phase.
     *
     * @see #getInstance(Context)
     */
    private AutocompleteFilter filter;

    /**
     * The GeoData API client used to retrieve the predictions and the detailed geographic location
     */
    private final GoogleApiClient apiClient;

    /**
     * Counts the prediction lookups, so that only the latest one shows its answer.
     */
    private int predictionRequest;

    /**
     * The local suggestion repository.
     */
    public SQLiteDatabase database;


    // Lifecycle ===================================================================================

    /**
     * Retrieves the single instance of this class, constructing it in case it is necessary.
     *
     * @param context The Context required to access the local database.
     * @return The PlaceSuggestions instance.
     */
    public static PlaceSuggestions getInstance(Context context) {
        if (PlaceSuggestions.instance == null) {
            // The application context is kept rather than the caller's, so the instance never
            // holds on to an Activity.
            PlaceSuggestions.instance = new PlaceSuggestions(context.getApplicationContext());
        }

        return PlaceSuggestions.instance;
    }

    /**
     * Constructs an instance of this class using a specific context.
     *
     * @param c The Context required to access the local database.
     */
    private PlaceSuggestions(Context c) {
        // Open suggestions repository
        database = new SuggestionDbHelper(c, "SUGGESTION_DB").getWritableDatabase();

        // Build the api client
        apiClient = new GoogleApiClient.Builder(c)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Nothing to do
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // Nothing to do
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // Nothing to do
                    }
                })
                .build();

        // Connect the google play service client to be ready to service a request
        apiClient.connect();

        // Configure the bound box to use in the Place Detection service
        TypedValue value = new TypedValue();
        // The same TypedValue is reused for all four reads. Each dimension is read as its raw
        // float and widened to double, so coordinates carry only float precision (about seven
        // significant digits).
        c.getResources().getValue(R.dimen.cfg_geocoder_lower_left_lat, value, false);
        double lowerLeftLat = value.getFloat();

        c.getResources().getValue(R.dimen.cfg_geocoder_lower_left_lon, value, false);
        double lowerLeftLon = value.getFloat();

        c.getResources().getValue(R.dimen.cfg_geocoder_upper_right_lat, value, false);
        double upperRightLat = value.getFloat();

        c.getResources().getValue(R.dimen.cfg_geocoder_upper_right_lon, value, false);
        double upperRightLon = value.getFloat();

        // LatLngBounds takes the south-west corner first and the north-east corner second; it
        // rejects a south latitude greater than the north latitude.
        bounds = new LatLngBounds(new LatLng(lowerLeftLat, lowerLeftLon), new LatLng(upperRightLat,
                upperRightLon));

        // Configures the autocomplete filter
        filter = new AutocompleteFilter.Builder()
                .setTypeFilter(
                        1007
                ).build();

        // Flag to enable/disable the geo-detection
        geocoderEnabled = c.getResources().getBoolean(R.bool.cfg_geocoder_enabled);
    }


    // Get and Fetch Suggestions ===================================================================

    /**
     * This method is simply a helper which retrieves straight from the local repository a
     * specified number of suggestions in a convenient format.
     *
     * @param limit The maximum number of items required.
     * @return The list of last suggestions.
     */
    public final List<Suggestion> getSuggestions(int limit) {
        List<Suggestion> suggestions = new LinkedList<>();

        // With an empty prefix the clause becomes suggestion LIKE "%", which matches every row
        // with a non-null suggestion.
        String selection = "suggestion LIKE \"{text}%\"".replace("{text}", "");

        // Fetch suggestions cursor and show it
        Cursor cursor = database.query("SUGGESTION_TB", new String[]{"_id", "suggestion", "latitude", "longitude"}, selection, null, null,
                null, "_id DESC");
        if (cursor != null) {
            // A count of zero or less yields an empty list. With 10 stored rows and limit = 3, the 3
            // highest _id rows (the newest) are returned.
            if (cursor.moveToFirst() && limit > 0) {
                int sugIndex = cursor.getColumnIndex("suggestion");
                int latIndex = cursor.getColumnIndex("latitude");
                int lonIndex = cursor.getColumnIndex("longitude");

                do {
                    suggestions.add(new Suggestion
                            (
                                    unescapeSql(cursor.getString(sugIndex)),
                                    cursor.getDouble(latIndex),
                                    cursor.getDouble(lonIndex)
                            ));
                    limit--;
                } while (cursor.moveToNext() && limit > 0);
            }

            // Rows are copied into Suggestion objects first, so the cursor can be closed before
            // returning.
            cursor.close();
        }

        return suggestions;
    }

    /**
     * Creates (or update if already exist) the suggestion adapter and display it.
     *
     * @param v The search view.
     * @param c The cursor containing the suggestions to display.
     */
    protected final void showSuggestions(SearchView v, Cursor c) {
        if (v.getSuggestionsAdapter() == null) {
            // The layout is chosen once, when the adapter is first created; later calls only swap
            // the cursor.
            v.setSuggestionsAdapter(new SuggestionsAdapter(v.getContext(), geocoderEnabled ?
                    R.layout.suggestions_item_geocoding : android.R.layout.simple_list_item_1, c, new
                    String[]{"suggestion"}, new int[]{android.R.id.text1}));
        } else {
            // changeCursor closes the previous cursor, so callers must not reuse a cursor they
            // passed in earlier.
            v.getSuggestionsAdapter().changeCursor(c);
        }
    }

    /**
     * This method starts the process to retrieve suggestions from the configured providers.
     *
     * @param v    The SearchView waiting to receive the suggestions.
     * @param text The prefix text on which search suggestions.
     */
    public final void fetchSuggestions(SearchView v, String text) {
        if (geocoderEnabled) {
            // Predictions arrive asynchronously. The local branch queries on the calling thread
            // and shows the result at once.
            fetchPredictions(v, text);
        } else {
            // Double quotes are stripped so the prefix cannot end the "..." literal; single quotes
            // are doubled to match the escaped form stored in the table.
            String prefix = escapeSql(text);
            String selection = "suggestion LIKE \"{text}%\"".replace("{text}", prefix);

            // Fetch suggestions cursor and show it
            showSuggestions(v, database.query("SUGGESTION_TB", new String[]{"_id", "suggestion", "latitude", "longitude"},
                    selection, null, null, null, "_id DESC"));

        }
    }

    /**
     * Retrieves asynchronously the predictions using the Google Play Geocoder service.
     *
     * @param v    The SearchView waiting to receive the suggestions.
     * @param text The prefix text on which search suggestions.
     */
    private synchronized void fetchPredictions(SearchView v, String text) {
        synchronized (apiClient) {
            // Callback data buffer
            final Handler handler = new Handler();
            final String query = text;
            final SearchView view = v;
            final int request = ++predictionRequest;

            // Asynchronously fetch suggestion response
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The blocking await below runs on a worker thread; PendingResult.await must
                    // not be called on the main thread.
                    final PendingResult<AutocompletePredictionBuffer> pendingResult = Places.GeoDataApi
                            .getAutocompletePredictions(
                                    apiClient,
                                    query,
                                    bounds,
                                    filter
                            );

                    // Wait max 1 minute for a result
                    AutocompletePredictionBuffer results = pendingResult.await(60,
                            TimeUnit.SECONDS);

                    // Confirm that the query completed successfully, otherwise return early.
                    final Status status = results.getStatus();
                    // On failure the buffer is released and the adapter is left untouched, so the
                    // previous suggestions stay visible.
                    if (!status.isSuccess()) {
                        results.release();
                        return;
                    }

                    // Extract prediction list and build the matching cursor
                    List<AutocompletePrediction> predictions = DataBufferUtils.freezeAndClose
                            (results);
                    int i = 0;
                    // CursorAdapter needs an _id column; here it is simply the row index 0..n-1.
                    // The predictionId column marks rows as predictions for selectSuggestion.
                    final MatrixCursor cursor = new MatrixCursor(new String[]{"_id",
                            "predictionId", "suggestion"});
                    for (AutocompletePrediction prediction : predictions) {
                        // getFullText(null) returns plain text without match highlighting.
                        cursor.addRow(new Object[]{i++, prediction.getPlaceId(), prediction
                                .getFullText(null)});
                    }

                    // Show the suggestions, unless a newer lookup has started since
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (request == predictionRequest) showSuggestions(view, cursor);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * This method set the search view text according to the suggestion selected and starts the
     * retrieval of the complete location info using the Google GeoData API services.
     *
     * @param v        The SearchView that hold the suggestions.
     * @param position The position in the suggestions list that was selected.
     */
    public final void selectSuggestion(SearchView v, int position, SuggestionListener listener) {
        Cursor suggestion;

        // Fetch the suggestion cursor
        if (geocoderEnabled) {
            // getItem returns the adapter's cursor moved to the given position; the cast only
            // checks that it matches the current mode.
            suggestion = (android.database.MatrixCursor) v.getSuggestionsAdapter().getItem
                    (position);
        } else {
            suggestion = (android.database.sqlite.SQLiteCursor) v.getSuggestionsAdapter()
                    .getItem(position);
        }

        // First fill the search text with the selected suggestion text
        final String sug = unescapeSql(suggestion.getString(suggestion.getColumnIndex
                ("suggestion")));
        v.setQuery(sug, false);

        // Then retrieve the location details, if coordinates are available and not required fire
        // the callback immediately
        int pidIdx = suggestion.getColumnIndex("predictionId");
        // Local rows have no predictionId column, so getColumnIndex returns -1 and only the text
        // is reported, synchronously.
        if (pidIdx < 0) {
            listener.onTextSelected(sug);
            return;
        }

        // If the suggestion is a Geocoder prediction then start the API and call the listener
        final String placeId = suggestion.getString(pidIdx);
        final Handler handler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                PendingResult<PlaceBuffer> resultData = Places.GeoDataApi.getPlaceById(apiClient,
                        placeId);

                PlaceBuffer places = resultData.await(60, TimeUnit.SECONDS);

                // Confirm that the query completed successfully, otherwise return early.
                final Status status = places.getStatus();
                if (!status.isSuccess()) {
                    places.release();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Double.MIN_VALUE (4.9E-324, the smallest positive double, not a
                            // negative one) stands for "no location" in both coordinates.
                            listener.onLocationSelected(sug, Double.MIN_VALUE, Double.MIN_VALUE);
                        }
                    });

                    return;
                }

                // Extract place data
                List<Place> list = DataBufferUtils.freezeAndClose(places);
                // A null or empty result falls through to the same Double.MIN_VALUE reply as a
                // failed request.
                final Place p = list != null && list.size() > 0 ? list.get(0) : null;

                // Fire succeeded callback
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (p == null) {
                            listener.onLocationSelected(sug, Double.MIN_VALUE, Double.MIN_VALUE);
                        } else {
                            listener.onLocationSelected(sug, p.getLatLng().latitude, p.getLatLng()
                                    .longitude);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Shortcut method to escape an SQL query containing quote symbols.
     *
     * @param text The SQL query string.
     *
     * @return The passed string escaped using SQL escape rules
     * NOTE: the rules applied here are specific for the SQLite driver.
     */
    public static String escapeSql(String text) {
        // Null passes through unchanged.
        if (text == null) {
            return null;
        }

        // Never allow quotes
        String check = text.replaceAll("\"", "");

        // Doubles single quotes, e.g. l'isola becomes l''isola.
        return StringEscapeUtils.escapeSql(check);
    }

    /**
     * The form a search term is stored in SUGGESTION_TB: trimmed and escaped like the prefixes
     * fetchSuggestions matches it with.
     */
    public static String normalizeText(String text) {
        return text == null ? null : escapeSql(text.trim());
    }

    /**
     * Shortcut method to un-escape an SQL query containing quote symbols.
     *
     * @param text The SQL query string escaped.
     *
     * @return The passed string un-escaped using SQL escape rules
     * NOTE: the rules applied here are specific for the SQLite driver.
     */
    protected static String unescapeSql(String text) {
        if (text == null) {
            return null;
        }

        // Reverses only the quote doubling: l''isola becomes l'isola. Stripped double quotes are
        // not restored.
        return text.replaceAll("''", "'");
    }


    // Suggestions Adapters ========================================================================

    /**
     * Custom suggestion adapter to manage latitude and longitude columns.
     */
    final class SuggestionsAdapter extends SimpleCursorAdapter {
        /**
         * @see SimpleCursorAdapter#SimpleCursorAdapter(Context, int, Cursor, String[], int[], int)
         */
        public SuggestionsAdapter(Context context, int layout, Cursor c, String[] from,
                                  int[] to) {
            // Flags 0 means the adapter registers no content observer and never requeries on its
            // own.
            super(context, layout, c, from, to, 0);
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // This is the text a SearchView puts into the query field when a row is chosen, so it
            // is unescaped too.
            return unescapeSql(cursor.getString(cursor.getColumnIndex("suggestion")));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            int color = ContextCompat.getColor(parent.getContext(), R.color.text_color_light_high);

            // The returned view is used from here on, in case the styler hands back a different
            // one.
            v = ViewStyler.applyTextStyle(v, ViewStyler.FontSlot.custom1, color, true, true);

            // Hide powered by Google tag for all rows except the first
            if (v.findViewById(R.id.powered_by_google) != null) {
                // Visibility is set both ways because recycled rows keep their last state; only
                // row 0 shows the attribution.
                v.findViewById(R.id.powered_by_google).setVisibility(position == 0 ? View.VISIBLE
                        : View.GONE);
            }

            return v;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            // Overriding bindView replaces the from/to column mapping; only text1 is filled, via
            // convertToString.
            TextView suggestion = (TextView) v.findViewById(android.R.id.text1);

            suggestion.setText(convertToString(cursor));
        }
    }

    /**
     * Suggestion DB Helper class.
     */
    final class SuggestionDbHelper extends SQLiteOpenHelper {
        /**
         * Constructs the helper to create/open a {@link SQLiteDatabase} with a specific name and
         * the default parameters:
         *
         * <li> version = 1
         * <li> default {@link SQLiteDatabase} factory
         *
         * @param context The context required to call the super constructor
         * @param name    The database name.
         */
        public SuggestionDbHelper(Context context, String name) {
            // Version 1 with an empty onUpgrade, so raising the version would not change an
            // existing schema.
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The _id column is required by CursorAdapter; autoincrement keeps ids rising, so "_id
            // DESC" lists the newest rows first.
            db.execSQL("CREATE TABLE SUGGESTION_TB (_id integer primary key autoincrement, " +
                    "suggestion text, " +
                    "latitude double precision, " +
                    "longitude double precision);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // With version 1 nothing to do
        }
    }


    // Callbacks and Internal Classes ==============================================================

    public interface SuggestionListener {
        void onTextSelected(String text);

        /**
         * On the prediction path this is called on the thread that called selectSuggestion, with
         * Double.MIN_VALUE coordinates when no place was found.
         */
        void onLocationSelected(String text, double latitude, double longitude);
    }


    // Utility Enums, Classes and Interfaces =======================================================

    /**
     * Suggestion element structure. This class is used to send resources back to the callers and
     * contains the data about a marker position (name, latitude and longitude).
     */
    @SuppressWarnings("all")
    public final static class Suggestion {
        public String name;
        public double latitude;
        public double longitude;

        Suggestion(String name, double latitude, double longitude) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
