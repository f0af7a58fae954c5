/*
 * The same value picker as its parent, but it is launched through startFromSearch and counts
 * results with the home search helper. The section and filter list it sets land in the static
 * fields declared by the parent, so they replace whatever the parent's start stored.
 */
package com.selsaria.tci.ui.filters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.AppUtils;

/**
 * An activity used for picking filter values from a list, launched from the home search.
 */
public class FiltersHomeSearchDetailListActivity
	extends FiltersDetailListActivity
{
	/**
	 * The count goes through updateHomeSearchResultCount, so the search keyword and location extras are
	 * taken into account.
	 */
	@Override
	protected final void refreshResultCount()
	{
		// Passing this activity as the context makes the helper read the keyword and coordinates
		// from this activity's own intent, which startFromSearch filled.
		FiltersHomeSearchActivity.updateHomeSearchResultCount(
			FiltersHomeSearchDetailListActivity.this,
			filterSection,
			filterItems,
			adapter.getSelectedValues()
		);
	}

	public static void startFromSearch(
		@NonNull Activity parentActivity,
		String sectionId,
		@NonNull AppConfig.Section.Filter filter,
		Set<String> selectedValues,
		AppConfig.Section filterSection,
		List<AppConfig.Section.Filter> filterItems,
		String searchKeyword,
		double searchLatitude,
		double searchLongitude
	)
	{
		FiltersHomeSearchDetailListActivity.filterSection = filterSection;
		FiltersHomeSearchDetailListActivity.filterItems = filterItems;

		// The extras and request code 115 are the same as in the parent's start, so the caller
		// reads the result of returnResult the same way.
		parentActivity.startActivityForResult(
			new Intent(parentActivity, FiltersHomeSearchDetailListActivity.class)
				.putExtra("ACTIVITY_EXTRA_SECTION", sectionId)
				.putExtra("ACTIVITY_EXTRA_ITEM_ID", filter.filterId)
				.putExtra("ACTIVITY_EXTRA_VALUES_STRING", AppUtils.joinStrings(selectedValues))
				.putExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD", searchKeyword)
				.putExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", searchLatitude)
				.putExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", searchLongitude),
			115);
	}
}
