/*
 * Lets the user pick values of one filter. start stores the section and filter list in static
 * fields, then launches with the filter id and the current selection joined into a string.
 * onCreate looks the filter up by id and gives the adapter the split selection, and every
 * selection change or reset recounts results through refreshResultCount using those static fields.
 * The check button returns the selected and removed values with RESULT_OK and finishes. Because
 * the fields are static, start must run before the activity is created, and the latest start call
 * decides what every instance counts against.
 */
package com.selsaria.tci.ui.filters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;

import java.util.List;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.FilterValuesAdapter;
import unnamed.ViewStyler;

/**
 * An activity used for picking filter values from a list.
 */
public class FiltersDetailListActivity
	extends TCIBaseActivity
{
	@Override
	protected final int getLayoutId()
	{
		return R.layout.filters_detail_list_activity;
	}

	protected RecyclerView recyclerView;

	protected StaggeredGridLayoutManager layoutManager;
	protected FilterValuesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// setup toolbar buttons
		ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons)
			.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});

		ViewStyler.addImageButton(rightContainer, R.drawable.ic_check_white_24dp, R.color.toolbar_icons)
			.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnResult();
			}
		});

		recyclerView = ViewStyler.tintEdgeEffects((RecyclerView) findViewById(R.id.recycler_view));

		layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// Every change in the selection triggers refreshResultCount, which recounts the results for
		// the current choice.
		recyclerView.setAdapter(adapter = new FilterValuesAdapter()
		{
			@Override
			public final void onChanged()
			{
				refreshResultCount();
			}
		});

		final TextView btnReset = ViewStyler.applyTypeface((TextView) findViewById(R.id.filters_btn_reset), ViewStyler.FontSlot.custom1);
		btnReset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				adapter.clearSelection();
				refreshResultCount();
			}
		});

		final String sectionId = getIntent().getStringExtra("ACTIVITY_EXTRA_SECTION");
		// The sections "all" and "search" label the button as a reset, and all others as unselect
		// all. Either way the action is the same clearSelection followed by a recount.
		if ("all".equals(sectionId) || "search".equals(sectionId))
			btnReset.setText(R.string.filters_detail_btn_reset_label);
		else
			btnReset.setText(R.string.filters_action_unselect_all);

		// A missing id gives -1. When no filter has that id, the title is left unchanged and the
		// adapter receives no filter or values.
		final int optionId = getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", -1);
		final AppConfig.Section.Filter filter = AppConfig.getInstance().filtersById.get(optionId);
		if (filter != null)
		{
			setTitle(filter.getLabel());
			// add the values
			adapter.setFilter(filter, AppUtils.splitStrings(getIntent().getStringExtra("ACTIVITY_EXTRA_VALUES_STRING")));
		}
	}

	/**
	 * The selected and removed values are joined with AppUtils.joinStrings, the counterpart of the
	 * splitStrings used on the incoming selection, so the caller can split them back the same way.
	 */
	protected final void returnResult()
	{
		// pass back the results as a joined string
		setResult(Activity.RESULT_OK, new Intent()
			.putExtra("ACTIVITY_EXTRA_VALUES_STRING", AppUtils.joinStrings(adapter.getSelectedValues()))
			.putExtra("ACTIVITY_EXTRA_VALUES_REMOVE_STRING", AppUtils.joinStrings(adapter.getRemovedValues()))
		);
		finish();
	}

	protected void refreshResultCount()
	{
		FiltersActivity.updateResultCount(
			FiltersDetailListActivity.this,
			filterSection,
			filterItems,
			adapter.getSelectedValues()
		);
	}

	/**
	 * These are shared by every instance and by the subclass. start sets them before launching,
	 * and every recount reads them.
	 */
	protected static AppConfig.Section filterSection;
	protected static List<AppConfig.Section.Filter> filterItems;

	public static void start(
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
		FiltersDetailListActivity.filterSection = filterSection;
		FiltersDetailListActivity.filterItems = filterItems;

		// The activity is launched for a result under request code 115, which startFromSearch in
		// the subclass uses as well.
		parentActivity.startActivityForResult(
			new Intent(parentActivity, FiltersDetailListActivity.class)
				.putExtra("ACTIVITY_EXTRA_SECTION", sectionId)
				.putExtra("ACTIVITY_EXTRA_ITEM_ID", filter.filterId)
				.putExtra("ACTIVITY_EXTRA_VALUES_STRING", AppUtils.joinStrings(selectedValues))
				.putExtra("ACTIVITY_EXTRA_SEARCH_KEYWORD", searchKeyword)
				.putExtra("ACTIVITY_EXTRA_SEARCH_LATITUDE", searchLatitude)
				.putExtra("ACTIVITY_EXTRA_SEARCH_LONGITUDE", searchLongitude),
			115);
	}
}
