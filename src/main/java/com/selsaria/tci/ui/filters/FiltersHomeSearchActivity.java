package com.selsaria.tci.ui.filters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.SearchFragment;
import unnamed.ViewStyler;

/**
 * This is the filter screen opened from the home search. It counts results against the allPoisBySection
 * snapshot and the keyword and location extras.
 */
public class FiltersHomeSearchActivity
	extends FiltersActivity
{
	@Override
	protected final void addDetailOption(final AppConfig.Section.Filter filter)
	{
		final View item = LayoutInflater.from(filterContainer.getContext()).inflate(R.layout.filters_detail_list_item, filterContainer, false);

		ViewStyler.applyTypeface((TextView) item.findViewById(R.id.filters_list_item_label), ViewStyler.FontSlot.custom1).setText(filter.getLabel());
		ViewStyler.applyTypeface((TextView) item.findViewById(R.id.filters_list_item_action_label), ViewStyler.FontSlot.custom1);

		final ImageView arrow = (ImageView) item.findViewById(R.id.filters_list_item_arrow);
		arrow.setColorFilter(ContextCompat.getColor(this, R.color.text_color_light_low));

		filterContainer.addView(item);

		updateDetailSummary(item, filter);

		item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The row and filter that were opened are remembered before the detail list is
				// launched.
				selectedView = item;
				selectedOption = filter;
				// Missing coordinates reach the detail list as Double.MIN_VALUE, the same default
				// updateHomeSearchResultCount uses.
				FiltersHomeSearchDetailListActivity.startFromSearch(
					FiltersHomeSearchActivity.this,
					section,
					filter,
					selectedValues,
					selectedSection,
					filterOptions,
					getIntent().getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD"),
					getIntent().getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", Double.MIN_VALUE),
					getIntent().getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", Double.MIN_VALUE)
				);
			}
		});
	}

	@Override
	protected final void refreshResults()
	{
		// update the results count
		updateHomeSearchResultCount(this, selectedSection, filterOptions, selectedValues);
	}

	protected static Map<AppConfig.Section, List<TCIPoi>> filteredPoisBySection;
	protected static Map<AppConfig.Section, List<TCIPoi>> allPoisBySection;

	/**
	 * This returns without a message when lookahead is disabled or any argument is null. Otherwise
	 * filteredPoisBySection is rebuilt from allPoisBySection on every call.
	 */
	protected static void updateHomeSearchResultCount(TCIBaseActivity context, AppConfig.Section picked, List<AppConfig.Section.Filter> options, Set<String> selectedValues)
	{
		// ignore if disabled
		if (context == null || !context.getResources().getBoolean(R.bool.cfg_filters_results_lookahead_enabled) || picked == null || options == null || selectedValues == null)
			return;

		// process filtering the original poi hierarchical list
		if (filteredPoisBySection == null)
			filteredPoisBySection = new HashMap<>();
		else
			filteredPoisBySection.clear();

		// Without a snapshot, filteredPoisBySection stays empty and the count is taken over an empty map.
		if (allPoisBySection != null && allPoisBySection.size() > 0)
		{
			// apply the selected filters to the full poi list
			AppConfig.Section.Filter highlightFilter = null;
			for (AppConfig.Section.Filter f : options)
			{
				// One set holds both kinds of key. A boolean filter is on when its field name is
				// present; a value filter contributes each value whose buildKey(f) is present.
				if (selectedValues.contains(f.field))
				{
					if ("highlight".equals(f.field))
						highlightFilter = f;
					TCIPoi.applyBooleanFilter(allPoisBySection, filteredPoisBySection, f);
				}
				else if (f.values != null)
				{
					// An empty set is still passed to applyStringFilter for value filters with
					// nothing picked.
					final Set<String> selectedValuesForFilter = new HashSet<>();
					for (AppConfig.Section.Filter.FilterValue v : f.values)
					{
						if (selectedValues.contains(v.buildKey(f)))
							selectedValuesForFilter.add(v.value);
					}

					TCIPoi.applyStringFilter(allPoisBySection, filteredPoisBySection, f, selectedValuesForFilter);
				}
			}

			// removes the highlight section if highlight filter wasn't enabled
			if (highlightFilter == null)
			{
				AppConfig.Section highlightSection = null;
				// If no section is named "highlight", highlightSection stays null and remove(null)
				// leaves the HashMap unchanged.
				for (AppConfig.Section s : filteredPoisBySection.keySet())
				{
					if ("highlight".equals(s.name))
					{
						highlightSection = s;
						break;
					}
				}
				filteredPoisBySection.remove(highlightSection);
			}

			// Duplicates are removed only after all filters have run, so a poi that matches
			// several sections is counted once.
			SearchFragment.removeDuplicates(filteredPoisBySection);
		}

		// obtain the total count results of the current filtered list
		final int count = SearchFragment.countResults(
			context,
			filteredPoisBySection,
			context.getIntent().getStringExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD"),
			context.getIntent().getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", Double.MIN_VALUE),
			context.getIntent().getDoubleExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", Double.MIN_VALUE)
		);
		// A count of exactly 1 uses the singular string; 0 and everything above it use the plural.
		context.showMessage(
			context.getString(count == 1 ? R.string.search_results_singular : R.string.search_results_plural, String.valueOf(count)),
			true
		);
	}

	/**
	 * Static helper method for starting this activity.
	 */
	public static void startHomeSearch(
		@NonNull Activity parentActivity,
		boolean distanceSortEnabled,
		final Map<AppConfig.Section, List<TCIPoi>> allPois,
		String section,
		String searchKeyword,
		double searchLatitude,
		double searchLongitude
	)
	{
		// This is a shallow copy: later changes to the caller's map don't reach it, but the poi
		// lists are shared.
		FiltersHomeSearchActivity.allPoisBySection = allPois == null ? null : new HashMap<>(allPois);
		parentActivity.startActivityForResult(
			new Intent(parentActivity, FiltersHomeSearchActivity.class)
				.putExtra("ACTIVITY_EXTRA_DISTANCE_SORT_ENABLED", distanceSortEnabled)
				.putExtra("ACTIVITY_EXTRA_SECTION", section)
				.putExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD", searchKeyword)
				.putExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", searchLatitude)
				.putExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", searchLongitude),
			114
		);
	}
}
