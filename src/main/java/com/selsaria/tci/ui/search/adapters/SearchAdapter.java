/*
 * The suggestions are fetched once, in the constructor, so searches made afterwards appear only in
 * a new adapter. Binding sets each row's name and a click listener that passes that row's
 * Suggestion to the subclass.
 */
package com.selsaria.tci.ui.search.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;

import java.util.List;

import unnamed.PlaceSuggestions;
import unnamed.ViewStyler;

/**
 * The recent searches kept by PlaceSuggestions, newest first; a tap hands the row's suggestion to
 * onSuggestionSelected.
 */
public abstract class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SuggestionViewHolder> {

    /**
     * How many recent searches are listed.
     */
    protected static final int MAX_SUGGESTIONS = 20;

    /**
     * Held as PlaceSuggestions returned it, not copied. Its size is the row count, and the rows
     * change only if this list does.
     */
    protected final List<PlaceSuggestions.Suggestion> suggestions;

    public SearchAdapter(Context context) {
        suggestions = PlaceSuggestions.getInstance(context).getSuggestions(MAX_SUGGESTIONS);
    }

    public abstract void onSuggestionSelected(PlaceSuggestions.Suggestion suggestion);

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuggestionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_suggestion_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        final PlaceSuggestions.Suggestion suggestion = suggestions.get(position);
        holder.labelView.setText(suggestion.name);
        // A new listener per bind captures this position's suggestion, so a recycled row reports
        // the suggestion it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSuggestionSelected(suggestion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public static final class SuggestionViewHolder extends RecyclerView.ViewHolder {
        final TextView labelView;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            // The label is found and given its typeface once per holder, and the holder keeps the
            // view that applyTypeface returns, so binding does no lookup.
            labelView = ViewStyler.applyTypeface((TextView) itemView.findViewById(R.id.search_suggestion_item_label), ViewStyler.FontSlot.custom1);
        }
    }
}
