/*
 * Lets the user pick a search target and hands it back to the calling activity as a result, then
 * finishes. A target can be a typed keyword, a suggestion chosen from the SearchView (plain text
 * or a place with coordinates), a suggestion from the adapter list, or the device's last known
 * location, and every route ends in returnSearchResult. Keyword-only results carry
 * Double.MIN_VALUE as both coordinates, and saved results are written to the suggestion table. The
 * keyword passed by start is shown as the current search, next to a cancel button that returns an
 * empty keyword.
 */
package com.selsaria.tci.ui.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.ui.search.adapters.SearchAdapter;

import unnamed.AppUtils;
import unnamed.PermissionHelper;
import unnamed.PlaceSuggestions;
import unnamed.PoiMapController;
import unnamed.ViewStyler;

public class SearchActivity extends TCIBaseActivity {

    @Override
    protected final int getLayoutId() {
        return R.layout.search_activity;
    }

    protected SearchView       searchView;

    protected RecyclerView     recyclerView;
    protected StaggeredGridLayoutManager layoutManager;
    protected SearchAdapter    adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bottone per leggere la posizione corrente
        ViewStyler.addImageButton(rightContainer, R.drawable.ic_my_location_white_24dp, R.color.toolbar_corporate_icons)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without coarse location permission only a dialog is shown, and the activity
                    // stays open.
                    if (!PermissionHelper.hasCoarseLocationPermission(view.getContext())) {
                        PermissionHelper.showPermissionDeniedDialog(view.getContext());
                    } else {
                        // A null location means none is available; the user sees a message instead
                        // of a result.
                        Location location = PoiMapController.findLastKnownLocation(view.getContext());

                        if (location != null) {
                            // NOTA: in questo caso, ossia al click sulla voce per la ricerca
                            // con la posizione corrente, non salviamo la ricerca
                            returnSearchResult(getResources().getString(R.string.common_current_location), location.getLatitude(), location.getLongitude(), false);

                        } else {
                            showMessageRes(R.string.common_location_unavailable, true);
                        }
                    }
                }
            });

        // Bottone per uscire dalla ricerca senza effettuare scelte
        ViewStyler.addToolbarButton(rightContainer, R.string.common_btn_abort, R.color.toolbar_corporate_labels, ViewStyler.FontSlot.custom1)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This goes through onBackPressed, so setResult is never called and the caller
                    // receives the default cancelled result.
                    SearchActivity.this.onBackPressed();
                }
            });

        // Query and suggestion listeners are wired only when this lookup yields a view.
        searchView = (SearchView) ViewStyler.applyTypefaceToTree(findViewById(R.id.toolbar_search_view), ViewStyler.FontSlot.custom1);
        if (searchView != null) {
            ViewStyler.applyTextColors(searchView,
                getResources().getDimensionPixelSize(R.dimen.text_size_primary_l),
                ContextCompat.getColor(this, R.color.toolbar_corporate_icons),
                ContextCompat.getColor(this, R.color.toolbar_corporate_hints));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String term) {
                    // Every text change asks PlaceSuggestions to refresh the suggestions of this
                    // SearchView, and returning true marks the change as handled.
                    PlaceSuggestions.getInstance(searchView.getContext()).fetchSuggestions(searchView, term);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String term) {
                    submitSearch(term);
                    return true;
                }
            });
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    // Returning false leaves selection by focus to the SearchView's default
                    // handling.
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // PlaceSuggestions resolves the clicked row and calls back with either plain
                    // text, which goes through submitSearch, or a place with coordinates, which
                    // goes through submitSearchAt; both save the search.
                    PlaceSuggestions.getInstance(searchView.getContext()).selectSuggestion(searchView, position, new PlaceSuggestions.SuggestionListener() {
                        @Override
                        public void onTextSelected(String term) {
                            submitSearch(term);
                        }

                        @Override
                        public void onLocationSelected(String term, double latitude, double longitude) {
                            submitSearchAt(term, latitude, longitude);
                        }
                    });
                    return true;
                }
            });
        }

        // Ultima ricerca
        final View mainHeader = findViewById(R.id.current_search_header);
        mainHeader.findViewById(R.id.list_item_text_header_divider_top).setVisibility(View.GONE);
        mainHeader.findViewById(R.id.list_item_text_header_divider_bottom).setVisibility(View.GONE);
        ViewStyler.applyTypeface((TextView)  mainHeader.findViewById(R.id.list_item_text_header_label), ViewStyler.FontSlot.custom3)
                  .setText(R.string.search_page_current_search_label);
        ViewStyler.applyTypeface((TextView)  findViewById(R.id.search_page_current_search_label), ViewStyler.FontSlot.custom1);

        View button = ViewStyler.setStatefulTextColor(ViewStyler.applyTypeface((TextView)  findViewById(R.id.search_page_current_search_btn_cancel), ViewStyler.FontSlot.custom1), R.color.tci_red);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns an empty keyword with no coordinates, and nothing is saved.
                submitSearchKeyword("", false);
            }
        });
        // The cancel button starts disabled and is enabled below only when a non-empty last search
        // came with the intent.
        ViewStyler.setEnabledAlpha(button, false, true);

        // Ultima ricerca selezionata
        final String lastSearch = getIntent().getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD");
        if (lastSearch != null && lastSearch.length() > 0) {
            ((TextView)  findViewById(R.id.search_page_current_search_label)).setText(lastSearch);
            ViewStyler.setEnabledAlpha(findViewById(R.id.search_page_current_search_btn_cancel), true, true);
        }

        // Contenuto
        recyclerView = ViewStyler.tintEdgeEffects((RecyclerView) findViewById(R.id.search_recycler_view));
        // The column count is an integer resource chosen by the base class's tablet flag.
        layoutManager = new StaggeredGridLayoutManager(
            getResources().getInteger(tablet ? R.integer.cfg_page_grid_cols_tablet: R.integer.cfg_page_grid_cols_smartphone),
            StaggeredGridLayoutManager.VERTICAL
        );
        recyclerView.setLayoutManager(layoutManager);
        // Picking a suggestion from this list returns its name and coordinates and saves it.
        recyclerView.setAdapter(adapter = new SearchAdapter(recyclerView.getContext()) {
            @Override
            public void onSuggestionSelected(PlaceSuggestions.Suggestion suggestion) {
                submitSearchAt(suggestion.name, suggestion.latitude, suggestion.longitude);
            }
        });
    }

    /**
     * A keyword search that is also saved as a suggestion.
     */
    protected final void submitSearch(String term) {
        submitSearchKeyword(term, true);
    }

    protected final void submitSearchKeyword(String term, boolean saved) {
        // Double.MIN_VALUE in both coordinates marks a result with no location;
        // SearchResultsClusterContentActivity tests its coordinate extras against the same value.
        returnSearchResult(term, Double.MIN_VALUE, Double.MIN_VALUE, saved);
    }

    protected final void submitSearchAt(String term, double latitude, double longitude) {
        returnSearchResult(term, latitude, longitude, true);
    }

    /**
     * Hides the keyboard, records the term if asked, sets RESULT_OK with keyword, latitude and
     * longitude extras, then finishes.
     */
    protected final void returnSearchResult(String term, double latitude, double longitude, boolean saved) {
        AppUtils.hideKeyboard(this);
        if (saved) {
            PlaceSuggestions suggestions = PlaceSuggestions.getInstance(searchView.getContext());
            // The term is normalized once and used for both the delete and the insert, so the
            // match and the stored text take the same form.
            String suggestionText = PlaceSuggestions.normalizeText(term);
            ContentValues values = new ContentValues();
            values.put("suggestion", suggestionText);
            values.put("latitude", Double.valueOf(latitude));
            values.put("longitude", Double.valueOf(longitude));
            // Sostituisce l'eventuale suggerimento già salvato con lo stesso testo
            suggestions.database.delete("SUGGESTION_TB", "suggestion = ? COLLATE NOCASE", new String[]{suggestionText});
            // Together with the delete above, this keeps one row per text, compared without regard
            // to case: saving "Trieste" after "trieste" leaves only the new row, with its new
            // coordinates.
            suggestions.database.insert("SUGGESTION_TB", null, values);
        }
        setResult(Activity.RESULT_OK, new Intent()
            .putExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD", term)
            .putExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", latitude)
            .putExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", longitude));
        finish();
    }

    /**
     * Starts the screen for a result with request code 113 and passes the current keyword; a null
     * or empty one shows no current search.
     */
    public static void start(@NonNull Activity context, String lastSearch) {
        context.startActivityForResult(new Intent(context, SearchActivity.class)
                .putExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD", lastSearch), 113);
    }
}
