/*
 * Shows a plain poi sheet: onCreate looks the poi up in ManifestRepository by the id extra that
 * start sets, and showPoi fills the title, the optional subtitle and the rich description.
 */
package com.selsaria.tci.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.elnobex.core.ui.RichTextView;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import unnamed.ManifestRepository;
import unnamed.ViewStyler;

/**
 * A simple activity which presents a POI item.
 */
public class SheetDetailActivity extends AbsDetailActivity
{
	@Override
	protected final int getLayoutId()
	{
		return R.layout.detail_sheet_activity;
	}

	protected TextView subtitleView;
	protected RichTextView descriptionView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		subtitleView = ViewStyler.applyTypeface((TextView) findViewById(R.id.item_detail_subtitle), ViewStyler.FontSlot.custom1);
		descriptionView = (RichTextView) findViewById(R.id.item_detail_description);

		// read the requested poi id
		final int poiId = getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE);

		// try locating the corresponding poi
		showPoi(ManifestRepository.getInstance().getPoiById(poiId));

	}

	@Override
	protected final boolean isAdLayout()
	{
		// The poi may not be stored yet when this is asked, so it is looked up from the id extra.
		// Only a poi that was found and has media gives the ad layout.
		if (poi == null)
			poi = ManifestRepository.getInstance().getPoiById(getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE));
		return poi != null && poi.hasMedia();
	}

	@Override
	protected final void showPoi(TCIPoi item)
	{
		super.showPoi(item);

		// Nothing is filled when no poi is available. The check reads the poi field after
		// super.showPoi, not the item argument.
		if (poi == null)
			return;

		// get strings
		final Spanned titleString = poi.getTitle();

		// show name
		final Spanned subtitleString = poi.getSubtitle();
		setTitle(titleString);
		detailTitleView.setText(titleString);
		// A null or empty subtitle hides the subtitle view.
		if (subtitleString != null && subtitleString.length() > 0)
		{
			subtitleView.setText(subtitleString);
			subtitleView.setVisibility(View.VISIBLE);
		}
		else
		{
			subtitleView.setVisibility(View.GONE);
		}

		// set description
		setRichText(descriptionView, poi.getDescription());
	}

	public static void start(@NonNull Context context, @NonNull TCIPoi poi)
	{
		// Only the id is passed, and the poi is fetched again by id in onCreate.
		context.startActivity(new Intent(context, SheetDetailActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", poi.id));
	}
}
