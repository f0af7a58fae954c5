/*
 * Shows points of interest for one configured section as a map and a list, either from the
 * section's full set or from a field query passed as a JSON values string. Arguments set by
 * newInstance are read in onCreateView, which builds the map and list panels, loads pois and runs
 * refreshResults once. refreshResults derives filteredPois from pois through the configured
 * boolean and string filters, then narrows it by a keyword or a coordinate box, sorts it and
 * pushes it to both panels and to the host activity's subtitle. Search and filter screens report
 * back through handleActivityResult, which calls refreshResults again with the new keyword or with
 * the same state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.core.utils.JSONUtils;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.detail.PoiDetailActivity;
import com.selsaria.tci.ui.filters.FiltersActivity;
import com.selsaria.tci.ui.filters.FiltersHomeSearchActivity;
import com.selsaria.tci.ui.home.HomeActivity;
import com.selsaria.tci.ui.search.SearchActivity;
import com.selsaria.tci.ui.search.SearchResultsActivity;
import com.selsaria.tci.ui.search.SearchResultsClusterContentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class SearchFragment extends BaseMessageFragment {
    /**
     * Single shared key under which ungrouped results live in pois and filteredPois; LIST mode
     * reads only this entry, and the same instance is used for every put and get.
     */
    protected static final AppConfig.Section defaultKey = new AppConfig.Section();
    /**
     * Display modes: LIST keeps one flat result list and GROUPED keeps one list per section group.
     * values() returns a copy, so callers cannot change the lookup table that onCreateView
     * indexes.
     */
    public static final class FilterMode {
        public static final int LIST = 1;
        public static final int GROUPED = 2;
        /**
         * Order matters: onCreateView maps the stored index 0 to LIST and 1 to GROUPED.
         */
        private static final int[] VALUES = new int[] { LIST, GROUPED };
        public static int[] values() { return VALUES.clone(); }
    }

    protected String section;
    protected int filterMode;
    /**
     * True only when the fragment was created for the section "all"; it stays fixed even after
     * handleActivityResult switches section to "search".
     */
    protected boolean showingAll;
    protected String title;
    protected String keyword;
    /**
     * Search point, or Double.MIN_VALUE in either field when no point is set; hasCoordinates is
     * true only when both differ from that value.
     */
    protected double latitude, longitude;
    protected boolean hasCoordinates;
    /**
     * Whether updateLocation last obtained a location; it is passed on to the filter screens.
     */
    protected boolean hasLocation;

    /**
     * pois holds the unfiltered results keyed by group; filteredPois is rebuilt from it on every
     * refresh and is what the panels display.
     */
    protected Map<AppConfig.Section, List<TCIPoi>> pois, filteredPois;

    protected PoiMapController mapController;
    protected SearchResultsPanel listController;
    protected View noResultsView;


    /**
     * Creates the fragment for a whole section, with no title and no query values.
     */
    public static SearchFragment newInstance(String section, int filterMode) {
        return SearchFragment.newInstance(section, filterMode, null, null);
    }

    public static SearchFragment newInstance(String section, int filterMode, String title, String valuesString) {
        SearchFragment fragment = new SearchFragment();

        Bundle args = new Bundle();
        args.putString("ACTIVITY_EXTRA_SECTION", section);
        args.putString("ACTIVITY_EXTRA_TITLE", title);
        args.putString("ACTIVITY_EXTRA_VALUES_STRING", valuesString);
        // Stored as a zero-based index into FilterMode.values(), so filterMode must be 1 (LIST) or
        // 2 (GROUPED); any other value makes onCreateView throw ArrayIndexOutOfBoundsException.
        args.putInt("ACTIVITY_EXTRA_FILTER_MODE", filterMode - 1);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_page, container, false);

        section = getArguments().getString("ACTIVITY_EXTRA_SECTION");
        showingAll = "all".equals(section);
        String title = getArguments().getString("ACTIVITY_EXTRA_TITLE");
        String valuesString = getArguments().getString("ACTIVITY_EXTRA_VALUES_STRING");
        // Example: newInstance with GROUPED stores 1, and values()[1] gives back 2.
        filterMode = SearchFragment.FilterMode.values()[getArguments().getInt("ACTIVITY_EXTRA_FILTER_MODE")];

        // Map taps open a POI detail or, for a cluster, the cluster content screen with the
        // section, the cluster's ids and the current search coordinates; a missing location shows
        // a message.
        mapController = new PoiMapController() {
            @Override
            public final void onPoiSelected(TCIPoi poi) {
                openPoiDetail(poi);
            }

            @Override
            public final void onLocationUnavailable() {
                showMessage(R.string.common_location_unavailable, true);
            }

            @Override
            public final void onClusterSelected(Set<Integer> poiIds) {
                SearchResultsClusterContentActivity.start(SearchFragment.this.getContext(), section, poiIds, latitude, longitude);
            }
        };
        // List taps open the same detail screen, and before the list shows it asks the map to
        // refresh its info window.
        listController = new SearchResultsPanel() {
            @Override
            public final void onPoiSelected(TCIPoi poi) {
                openPoiDetail(poi);
            }

            @Override
            public final void onBeforeShow() {
                mapController.refreshInfoWindow();
            }
        };

        noResultsView = view.findViewById(R.id.no_results_container);
        noResultsView.setVisibility(View.INVISIBLE);
        TextView noResultsLabel = (TextView)noResultsView.findViewById(R.id.no_results_placeholder_label);
        ViewStyler.applyTypeface(noResultsLabel, ViewStyler.FontSlot.custom1);

        ImageView centerBtn = (ImageView)view.findViewById(R.id.btn_center_map);
        centerBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_color_light_low));
        mapController.attach(getContext(), (ViewGroup)view.findViewById(R.id.map_container), centerBtn);
        // Tablets start with the map shown and phones with it hidden, passing false; the list
        // panel's toggle later shows or hides it passing true.
        if (AppUtils.isTablet(getResources())) {
            mapController.showView(false);
        } else {
            mapController.hideView(false);
        }

        listController.attach(getContext(), (ViewGroup)view.findViewById(R.id.list_container),
                new SearchResultsPanel.ToggleListener() {
                    @Override
                    public void onToggle(boolean toMap) {
                        if (toMap) {
                            mapController.showView(true);
                        } else {
                            mapController.hideView(true);
                        }
                    }
                }
        );

        // With neither a title nor a values string the whole section is loaded as grouped data
        // from the repository; otherwise a single group under defaultKey holds the result of
        // querying the section by the fields parsed from valuesString.
        if (title == null && valuesString == null) {
            listController.setTopPadding(0);
            // The section's configuration is rebuilt in both branches before refreshResults below
            // reads its selected filters and sort field.
            AppConfig.getInstance().rebuildSection(section);

            this.title = null;
            this.keyword = null;
            // Double.MIN_VALUE marks both coordinates as absent.
            this.latitude = Double.MIN_VALUE;
            this.longitude = Double.MIN_VALUE;
            this.hasCoordinates = false;

            pois = ManifestRepository.getInstance().getPoisForSection(section);

        } else {
            AppConfig.getInstance().rebuildSection(section);

            this.title = title;
            this.keyword = null;
            this.latitude = Double.MIN_VALUE;
            this.longitude = Double.MIN_VALUE;
            this.hasCoordinates = false;

            // The existing map is cleared and reused when this fragment instance already holds
            // one, for example when its view is created again.
            if (pois == null) {
                pois = new HashMap<>();
            } else {
                pois.clear();
            }
            pois.put(defaultKey, ManifestRepository.getInstance().queryPoisByFields(section, JSONUtils.toMap(valuesString)));
        }

        // The first refresh passes a null keyword, so only the configured filters apply and the
        // location comes from the map controller.
        refreshResults(this.keyword, this.latitude, this.longitude, false);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Location updates are started here and stopped in onPause, so they run only while the
        // fragment is resumed.
        mapController.startLocationUpdates();
    }

    @Override
    public final void onPause() {
        mapController.stopLocationUpdates();

        super.onPause();
    }


    public final void openSearch() {
        SearchActivity.start(getActivity(), this.keyword);
    }

    /**
     * Opens the filter screen that matches the host: HomeActivity receives the whole grouped pois
     * map, SearchResultsActivity only the defaultKey list, and any other host does nothing. Both
     * receive the current keyword and coordinates.
     */
    public final void openFilters() {
        if (getActivity() instanceof HomeActivity) {
            FiltersHomeSearchActivity.startHomeSearch(getActivity(), hasLocation, pois,
                    this.section, this.keyword, this.latitude, this.longitude);

        } else if (getActivity() instanceof SearchResultsActivity) {
            FiltersActivity.start(getActivity(), hasLocation, pois.get(defaultKey),
                    this.section, this.keyword, this.latitude, this.longitude);
        }
    }

    protected synchronized final void openPoiDetail(TCIPoi poi) {
        PoiDetailActivity.start(getContext(), poi);
    }

    /**
     * Falls back to the map controller's current location when none is given. With a location, it
     * is set on pois through TCIPoi.setLocationObj and hasLocation becomes true; otherwise
     * hasLocation becomes false and pois is left as is.
     */
    private void updateLocation(Location location) {
        if (location == null) {
            location = mapController.getCurrentLocation();
        }
        if (location != null) {
            hasLocation = true;
            TCIPoi.setLocationObj(location, pois);
        } else {
            hasLocation = false;
        }
    }

    /**
     * Rebuilds filteredPois for GROUPED mode: each selected boolean filter and then each list
     * filter is applied from pois into filteredPois. A null or empty pois leaves filteredPois
     * empty.
     */
    private void applyFilters() {
        if (filteredPois == null) {
            filteredPois = new LinkedHashMap<>();
        } else {
            filteredPois.clear();
        }
        if (pois == null || pois.size() <= 0) return;
        AppConfig.Section.Filter highlightFilter = null;
        for (AppConfig.Section.Filter filter : AppConfig.getInstance().getSelectedFilters(section)) {
            // Remembers the last selected filter on the highlight field, if there is one.
            highlightFilter = "highlight".equals(filter.field) ? filter : highlightFilter;
            TCIPoi.applyBooleanFilter(pois, filteredPois, filter);
        }
        for (Map.Entry<AppConfig.Section.Filter, Set<String>> filter : AppConfig.getInstance().getListFilterValues(section).entrySet()) {
            TCIPoi.applyStringFilter(pois, filteredPois, filter.getKey(), filter.getValue());
        }
        // Without an active highlight filter the highlight group is not shown
        if (highlightFilter == null) {
            // Only the first group named highlight is removed, and the loop stops right after it,
            // because iterating keySet further after a removal would throw
            // ConcurrentModificationException.
            for (AppConfig.Section key : filteredPois.keySet()) {
                if ("highlight".equals(key.name)) {
                    filteredPois.remove(key);
                    break;
                }
            }
        }
        // A POI that matched several groups is kept only in the first group in iteration order.
        removeDuplicates(filteredPois);
    }

    /**
     * Recomputes filteredPois and updates every view from it. A non-empty keyword replaces the
     * stored keyword and coordinates; a null or empty keyword clears them. canClearFilters only
     * selects the no-results message.
     */
    private void refreshResults(String keyword, double latitude, double longitude,
                                boolean canClearFilters) {
        switch(filterMode) {
            case FilterMode.LIST:
                // LIST mode: the defaultKey list of pois goes through copies of the selected
                // boolean filters and then of the list filter values, and the result is copied
                // into a new LinkedList, so later removals from filteredPois leave pois unchanged.
                if (filteredPois == null) {
                    filteredPois = new LinkedHashMap<>();
                } else {
                    filteredPois.clear();
                }
                // With no pois, filteredPois stays empty and the count below is zero.
                if (pois == null || pois.size() <= 0) break;
                filteredPois.put(defaultKey, new LinkedList<TCIPoi>());
                filteredPois.get(defaultKey).addAll(TCIPoi.applyStringFilters(
                        TCIPoi.applyBooleanFilters(
                                pois.get(defaultKey),
                                new ArrayList<>(AppConfig.getInstance().getSelectedFilters(section))
                        ),
                        new HashMap<>(AppConfig.getInstance().getListFilterValues(section))
                ));
                break;
            case FilterMode.GROUPED:
                applyFilters();
                break;
        }

        if (keyword != null && keyword.length() > 0) {
            this.keyword = keyword;
            this.latitude = latitude;
            this.longitude = longitude;
            // Coordinates count only when both differ from Double.MIN_VALUE; a coordinate search
            // filters by area instead of by keyword text.
            this.hasCoordinates = (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE);

            Location newLocation = null;
            double north = this.latitude, south = this.latitude;
            double east = this.longitude, west = this.longitude;
            if (this.hasCoordinates) {
                newLocation = new Location("");
                newLocation.setLatitude(this.latitude);
                newLocation.setLongitude(this.longitude);

                // Bounding box around the searched point
                final TypedValue value = new TypedValue();
                // Box half-sizes come from float dimen resources. Example with deltas 0.1 and 0.2
                // around 46.0, 13.0: north 46.1, south 45.9, east 13.2, west 12.8.
                getResources().getValue(R.dimen.cfg_search_delta_lat, value, false);
                float deltaLat = value.getFloat();
                getResources().getValue(R.dimen.cfg_search_delta_lon, value, false);
                float deltaLon = value.getFloat();
                north += deltaLat; south -= deltaLat;
                east += deltaLon; west -= deltaLon;
            }

            // A null location here makes updateLocation use the map controller's current position.
            updateLocation(newLocation);

            // Empty groups are collected and removed after the loop, because removing from
            // filteredPois while iterating its entrySet would throw
            // ConcurrentModificationException; POIs are removed through the list iterator for the
            // same reason.
            Set<AppConfig.Section> emptyKeys = new HashSet<>();
            for (Map.Entry<AppConfig.Section, List<TCIPoi>> g : filteredPois.entrySet()) {
                if (g.getValue() == null || g.getValue().size() <= 0) {
                    emptyKeys.add(g.getKey());
                    continue;
                }
                // With coordinates a POI stays only inside the box; without them it stays only
                // when TCIPoi.contains matches it against the keyword.
                if (this.hasCoordinates) {
                    for (ListIterator<TCIPoi> it = g.getValue().listIterator(); it.hasNext(); ) {
                        if (!TCIPoi.contains(it.next(), north, south, east, west)) {
                            it.remove();
                        }
                    }
                } else {
                    for (ListIterator<TCIPoi> it = g.getValue().listIterator(); it.hasNext(); ) {
                        if (!TCIPoi.contains(it.next(), this.keyword)) {
                            it.remove();
                        }
                    }
                }
                if (g.getValue().size() <= 0) {
                    emptyKeys.add(g.getKey());
                }
            }
            for (AppConfig.Section section : emptyKeys) {
                filteredPois.remove(section);
            }

        } else {
            this.keyword = null;
            this.latitude = Double.MIN_VALUE;
            this.longitude = Double.MIN_VALUE;
            this.hasCoordinates = false;

            updateLocation(null);
        }

        // Sorting by the section's default field is skipped when nothing is left.
        final boolean noResults = SearchFragment.countPois(filteredPois) <= 0;
        if (!noResults) {
            TCIPoi.sort(filteredPois, AppConfig.getInstance().getDefaultSortField(section));
        }
        if (noResultsView != null) {
            noResultsView.setVisibility(
                    noResults ? View.VISIBLE : View.INVISIBLE
            );
            // canClearFilters is true only for a refresh after the filter screen, and it picks the
            // placeholder text for that case.
            if (noResults) {
                ((TextView) noResultsView.findViewById(R.id.no_results_placeholder_label)).setText(
                        canClearFilters ? R.string.search_results_no_results_filters_placeholder :
                                R.string.search_results_no_results_placeholder
                );
            }
        }
        // Map and list containers are hidden when there are no results, but only once
        // noResultsView exists; the map receives the POIs that TCIPoi.getPois takes from
        // filteredPois.
        if (mapController != null) {
            if (noResultsView != null) {
                mapController.getContainer().setVisibility(
                        noResults ? View.INVISIBLE : View.VISIBLE
                );
            }
            mapController.setPois(TCIPoi.getPois(filteredPois));
        }
        if (listController != null) {
            if (noResultsView != null) {
                listController.getContainer().setVisibility(
                        noResults ? View.INVISIBLE : View.VISIBLE
                );
            }
            // LIST mode shows the single defaultKey list, and GROUPED mode shows the whole map of
            // groups.
            switch (filterMode) {
                case FilterMode.LIST:
                    listController.setPois(filteredPois.get(defaultKey));
                    break;
                case FilterMode.GROUPED:
                    listController.setGroupedPois(filteredPois);
                    break;
            }
        }

        final String titleText = this.title == null ? "" : this.title;
        final int results = SearchFragment.countPois(filteredPois);
        // HomeActivity shows a count string, singular for 1 and plural for 0 or 5;
        // SearchResultsActivity shows the title, or an empty string, together with the count.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).setSubtitle(getString(
                    results == 1 ? R.string.search_results_singular : R.string.search_results_plural,
                    String.valueOf(results)
            ));

        } else if (getActivity() instanceof SearchResultsActivity) {
            ((SearchResultsActivity)getActivity()).setSubtitle(titleText, results);
        }
    }

    /**
     * Request 113 carries a search result and 114 a filter change; other codes and non-OK results
     * are ignored. Missing coordinate extras default to Double.MIN_VALUE, which means no
     * coordinates.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 113:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String keyword = data.getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD");
                    double latitude = data.getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", Double.MIN_VALUE);
                    double longitude = data.getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", Double.MIN_VALUE);
                    // Only a fragment created for "all" switches sections: an empty keyword means
                    // "all" and any other keyword "search". On a change the new section is rebuilt
                    // and its sort field set to distance when both coordinates are present, else
                    // to name, each with its configured ascending flag. Example: from "all" with a
                    // keyword and coordinates it becomes "search" sorted by distance.
                    if (showingAll) {
                        String sectionFrom = this.section;
                        this.section = keyword == null || keyword.length() <= 0 ? "all" : "search";
                        if (!sectionFrom.equals(this.section)) {
                            AppConfig.getInstance().rebuildSection(this.section);
                            if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
                                AppConfig.getInstance().setSortField(section, TCIPoi.SORTING_FIELD.DISTANCE, AppConfig.getInstance().distanceSortAscending);
                            } else {
                                AppConfig.getInstance().setSortField(section, TCIPoi.SORTING_FIELD.NAME, AppConfig.getInstance().nameSortAscending);
                            }
                        }
                    }
                    refreshResults(keyword, latitude, longitude, false);
                }
                break;
            case 114:
                if (resultCode == Activity.RESULT_OK) {
                    // A filter change keeps the current keyword and coordinates and allows the
                    // filter-specific no-results message.
                    refreshResults(this.keyword, this.latitude, this.longitude, true);
                }
                break;
        }
    }


    /**
     * Counts how many POIs in the map pass the same keyword or coordinate-box matching as
     * refreshResults; without a keyword it returns the plain count. With a keyword it removes
     * non-matching POIs and emptied groups from the given map and its lists in place, so the lists
     * must support removal through their iterator.
     */
    public static int countResults(Context context, Map<AppConfig.Section, List<TCIPoi>> pois,
                                   String keyword, double latitude, double longitude) {
        if (keyword == null || keyword.length() <= 0) {
            return countPois(pois);
        }

        final boolean hasCoordinates = (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE);
        double north = latitude, south = latitude;
        double east = longitude, west = longitude;
        if (hasCoordinates) {
            final TypedValue value = new TypedValue();
            context.getResources().getValue(R.dimen.cfg_search_delta_lat, value, false);
            float deltaLat = value.getFloat();
            context.getResources().getValue(R.dimen.cfg_search_delta_lon, value, false);
            float deltaLon = value.getFloat();
            north += deltaLat; south -= deltaLat;
            east += deltaLon; west -= deltaLon;
        }
        Set<AppConfig.Section> emptyKeys = new HashSet<>();
        // Null or empty groups are removed as well, collected first and removed after the loop.
        for (Map.Entry<AppConfig.Section, List<TCIPoi>> g : pois.entrySet()) {
            if (g.getValue() == null || g.getValue().size() <= 0) {
                emptyKeys.add(g.getKey());
                continue;
            }
            if (hasCoordinates) {
                for (ListIterator<TCIPoi> it = g.getValue().listIterator(); it.hasNext(); ) {
                    if (!TCIPoi.contains(it.next(), north, south, east, west)) {
                        it.remove();
                    }
                }
            } else {
                for (ListIterator<TCIPoi> it = g.getValue().listIterator(); it.hasNext(); ) {
                    if (!TCIPoi.contains(it.next(), keyword)) {
                        it.remove();
                    }
                }
            }
            if (g.getValue().size() <= 0) {
                emptyKeys.add(g.getKey());
            }
        }
        for (AppConfig.Section section : emptyKeys) {
            pois.remove(section);
        }

        return SearchFragment.countPois(pois);
    }

    /**
     * List version of the same count. With a keyword the list must be non-null and is filtered in
     * place; without one, a null list counts as 0.
     */
    public static int countResults(Context context, List<TCIPoi> pois,
                                   String keyword, double latitude, double longitude) {
        if (keyword != null && keyword.length() > 0) {
            final boolean hasCoordinates = (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE);
            double north = latitude, south = latitude;
            double east = longitude, west = longitude;
            if (hasCoordinates) {
                final TypedValue value = new TypedValue();
                context.getResources().getValue(R.dimen.cfg_search_delta_lat, value, false);
                float deltaLat = value.getFloat();
                context.getResources().getValue(R.dimen.cfg_search_delta_lon, value, false);
                float deltaLon = value.getFloat();
                north += deltaLat;
                south -= deltaLat;
                east += deltaLon;
                west -= deltaLon;
            }
            if (hasCoordinates) {
                for (ListIterator<TCIPoi> it = pois.listIterator(); it.hasNext(); ) {
                    if (!TCIPoi.contains(it.next(), north, south, east, west)) {
                        it.remove();
                    }
                }
            } else {
                for (ListIterator<TCIPoi> it = pois.listIterator(); it.hasNext(); ) {
                    if (!TCIPoi.contains(it.next(), keyword)) {
                        it.remove();
                    }
                }
            }
            return pois.size();

        } else {
            return pois == null ? 0 : pois.size();
        }
    }

    /**
     * Sums group sizes, counting a null map or a null group as 0. Example: groups of 3, null and 2
     * give 5.
     */
    private static int countPois(Map<AppConfig.Section, List<TCIPoi>> pois) {
        int count = 0;
        if (pois != null && pois.size() > 0) {
            for (List<TCIPoi> value : pois.values()) {
                count += (value == null ? 0 : value.size());
            }
        }
        return count;
    }

    // Keeps only the first occurrence of each POI across groups and drops groups left empty
    public static void removeDuplicates(Map<AppConfig.Section, List<TCIPoi>> pois) {
        // Order follows the map's iteration order, which for the LinkedHashMap from applyFilters
        // is insertion order. Example: A [1, 2], B [2], C [2, 3] becomes A [1, 2], C [3], and B is
        // removed; null or empty groups are removed too.
        Set<AppConfig.Section> emptyKeys = new HashSet<>();
        Set<Integer> ids = new HashSet<>();
        for (Map.Entry<AppConfig.Section, List<TCIPoi>> g : pois.entrySet()) {
            if (g.getValue() == null || g.getValue().size() <= 0) {
                emptyKeys.add(g.getKey());
                continue;
            }

            for (ListIterator<TCIPoi> it = g.getValue().listIterator(); it.hasNext(); ) {
                TCIPoi poi = it.next();
                // ids holds the POI ids seen so far across all groups.
                if (!ids.contains(poi.id)) {
                    ids.add(poi.id);

                } else {
                    it.remove();
                }
            }
            if (g.getValue().size() <= 0) {
                emptyKeys.add(g.getKey());
            }
        }
        for (AppConfig.Section section : emptyKeys) {
            pois.remove(section);
        }
    }
}
