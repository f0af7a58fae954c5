/*
 * Shows one route: onCreate looks the poi up in ManifestRepository by the id extra that start puts
 * in the intent, then passes it to showPoi, which fills the route-type icons, title, subtitle and
 * description. When the layout has a map container, showPoi also attaches a map preview of the
 * route's child pois that cannot be touched, and builds a tappable list of those children with
 * tags, city, distance, badge number, rating and price. Location updates of the map controller run
 * only between onResume and onPause.
 */
package com.selsaria.tci.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.core.ui.RichTextView;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.util.List;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ManifestRepository;
import unnamed.PoiMapController;
import unnamed.ViewStyler;

/**
 * An activity which presents a route POI item.
 */
public class RouteDetailActivity extends AbsDetailActivity
{
	@Override
	protected final int getLayoutId()
	{
		return R.layout.detail_route_activity;
	}

	protected ViewGroup iconsContainer;
	protected TextView subtitleView;
	protected RichTextView descriptionView;
	/**
	 * Created in onCreate before showPoi runs, because showPoi attaches it to the map container
	 * and onResume and onPause start and stop its location updates.
	 */
	protected PoiMapController mapController;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		iconsContainer = (ViewGroup) findViewById(R.id.item_detail_icons_container);

		subtitleView = ViewStyler.applyTypeface((TextView) findViewById(R.id.item_detail_subtitle), ViewStyler.FontSlot.custom1);
		descriptionView = (RichTextView) findViewById(R.id.item_detail_description);
		ViewStyler.applyTypeface((TextView) findViewById(R.id.item_detail_route_children_header), ViewStyler.FontSlot.custom3);

		// The map here is only a preview, so poi selection, cluster selection and a missing
		// location all do nothing.
		mapController = new PoiMapController()
		{
			@Override
			public final void onPoiSelected(TCIPoi poi)
			{
			}

			@Override
			public final void onLocationUnavailable()
			{
			}

			@Override
			public final void onClusterSelected(Set<Integer> selectedIds)
			{
			}
		};

		// read the requested poi id
		final int poiId = getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE);

		// try locating the corresponding poi
		showPoi(ManifestRepository.getInstance().getPoiById(poiId));

	}

	@Override
	public void onResume()
	{
		super.onResume();

		mapController.startLocationUpdates();

	}

	@Override
	public void onPause()
	{
		// Updates are stopped before super.onPause, mirroring onResume, which starts them after
		// super.onResume.
		mapController.stopLocationUpdates();
		super.onPause();
	}

	@Override
	protected final boolean isAdLayout()
	{
		// This may be asked before showPoi has stored the poi, so the poi is looked up here from
		// the same id extra onCreate reads. The layout counts as an ad layout only when a poi was
		// found and it has media.
		if (poi == null)
			poi = ManifestRepository.getInstance().getPoiById(getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE));
		return poi != null && poi.hasMedia();
	}

	@Override
	protected final void showPoi(TCIPoi item)
	{
		super.showPoi(item);

		// The rest of the method reads the poi field rather than item, and fills nothing when no
		// poi is available.
		if (poi == null)
			return;

		// set icons
		iconsContainer.removeAllViews();
		final AppConfig cfg = AppConfig.getInstance();

		// Tags come from the configured route type tags for this poi's route type. Each becomes an
		// icon that shows the tag's disabled icon tinted with the corporate color, and the
		// scrolling strip is hidden when there are none.
		final List<AppConfig.TagItem> tagsList = AppConfig.resolveTags(cfg.routeTypeTags, poi.routeType, false);
		if (tagsList.size() > 0)
		{
			for (AppConfig.TagItem tagItem : tagsList)
			{
				final ImageView iconView = (ImageView) LayoutInflater.from(iconsContainer.getContext()).inflate(R.layout.detail_route_type_icon, iconsContainer, false);
				iconView.setColorFilter(ContextCompat.getColor(this, R.color.corporate_color));
				iconView.setImageResource(tagItem.disabledIconRes);
				iconsContainer.addView(iconView);
			}

			findViewById(R.id.item_detail_icons_scroll_container).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.item_detail_icons_scroll_container).setVisibility(View.GONE);
		}

		// get strings
		final Spanned titleString = poi.getTitle();

		// show name
		final Spanned subtitleString = poi.getSubtitle();
		setTitle(titleString);
		detailTitleView.setText(titleString);
		// A null or empty subtitle hides the view instead of leaving a blank line.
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

		// update map
		final ViewGroup mapContainer = (ViewGroup) findViewById(R.id.item_detail_map_container);
		// Layouts without a map container skip the map, the open-map button and the child list
		// entirely.
		if (mapContainer != null)
		{
			// build the map
			mapController.attach(this, mapContainer, null, false);

			// block touches on the map through a transparent overlay view
			mapContainer.addView(new View(mapContainer.getContext())
			{
				// Both handlers return true, so every touch and generic motion event is consumed.
				// The overlay is added after attach, so it is the last child of the container,
				// drawn on top and hit-tested first.
				@Override
				public boolean onTouchEvent(MotionEvent event)
				{
					return true;
				}

				@Override
				public boolean onGenericMotionEvent(MotionEvent event)
				{
					return true;
				}
			});

			// button to open a fullscreen map preview
			final ImageView btnOpenMap = (ImageView) findViewById(R.id.btn_open_map);
			btnOpenMap.setColorFilter(ContextCompat.getColor(btnOpenMap.getContext(), R.color.text_color_light_low));
			btnOpenMap.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// start the fullscreen map activity
					MapDetailActivity.start(v.getContext(), poi);
				}
			});

			// collect the route's child pois
			final List<TCIPoi> all = poi.getChildren(R.drawable.ic_map_poi_numeroitinerario, R.color.corporate_color);

			// add the last known location to pois, for calculating the distance
			final Location lastLocation = PoiMapController.findLastKnownLocation(this);
			// The same list feeds both the map and the child list below, so the location is set
			// first and the list can then show distances.
			if (lastLocation != null)
				TCIPoi.setLocation(lastLocation, all);
			// configure the pois to be shown on the map
			mapController.setPois(all);

			// setup the child list
			final ViewGroup childContainer = (ViewGroup) findViewById(R.id.route_childs_container);
			// Clearing first keeps a repeated showPoi call from appending a second copy of the
			// children.
			childContainer.removeAllViews();
			for (final TCIPoi p : all)
			{
				final View v = LayoutInflater.from(childContainer.getContext()).inflate(R.layout.list_item_route_child, childContainer, false);

				final ImageView imageView = (ImageView) v.findViewById(R.id.list_item_poi_image);
				final TextView tagsView = ViewStyler.applyTypeface((TextView) v.findViewById(R.id.list_item_poi_type), ViewStyler.FontSlot.custom3);
				final ImageView ratingView = (ImageView) v.findViewById(R.id.list_item_poi_rating);
				final ImageView priceView = (ImageView) v.findViewById(R.id.list_item_poi_pricing);
				final TextView titleView = ViewStyler.applyTypeface((TextView) v.findViewById(R.id.list_item_poi_name), ViewStyler.FontSlot.custom5);
				final TextView subtitleView = ViewStyler.applyTypeface((TextView) v.findViewById(R.id.list_item_poi_city), ViewStyler.FontSlot.custom1);
				final TextView distanceView = ViewStyler.applyTypeface((TextView) v.findViewById(R.id.list_item_poi_distance), ViewStyler.FontSlot.custom1);

				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Opens the child's own detail screen, passing the parent route and the
						// preview's current zoom level.
						PoiDetailActivity.startChild(view.getContext(), poi, p, mapController.getZoomLevel());
					}
				});

				final CharSequence label = p.getTagsLabel(true, true);
				tagsView.setText(label);
				// Visibility is decided from the text the view actually holds, so an empty label
				// hides the tag chip. Otherwise the chip gets a fill in the child's color under a
				// transparent stroke layer.
				if (tagsView.getText().length() > 0)
				{
					tagsView.setVisibility(View.VISIBLE);
					ViewStyler.setBackgroundCompat(tagsView, ViewStyler.createLayerDrawable(tagsView.getContext(), new int[]{R.drawable.bg_layered_fill_small, R.drawable.bg_layered_stroke_small}, new int[]{p.getColor(tagsView.getContext()), Color.TRANSPARENT}));
				}
				else
				{
					tagsView.setVisibility(View.GONE);
				}

				titleView.setText(p.getTitle());
				subtitleView.setText(p.getCityLabel(subtitleView.getContext()));

				// A distance equal to Float.MIN_VALUE counts as no distance and hides the view.
				// Any other value is formatted by AppUtils.formatDistance.
				if (p.distance == Float.MIN_VALUE)
					distanceView.setVisibility(View.GONE);
				else
				{
					distanceView.setText(AppUtils.formatDistance(p.distance));
					distanceView.setVisibility(View.VISIBLE);
				}
				// The badge draws the child's position number on the same marker icon and color
				// that getChildren was given for the map.
				imageView.setImageDrawable(ViewStyler.createBadgeDrawable(imageView.getContext(), p.position, R.drawable.ic_map_poi_numeroitinerario, R.color.corporate_color));

				final AppConfig.TagItem rateTag = AppConfig.getInstance().getRateTag(p.rating);
				// The icon is hidden when there is no rating tag or the tag's disabled icon is 0;
				// otherwise it is tinted with the child's color. The price icon below follows the
				// same rule.
				if (rateTag == null || rateTag.disabledIconRes == 0)
					ratingView.setVisibility(View.GONE);
				else
				{
					ratingView.setImageResource(rateTag.disabledIconRes);
					ratingView.setColorFilter(p.getColor(ratingView.getContext()));
					ratingView.setVisibility(View.VISIBLE);
				}

				final AppConfig.TagItem priceTag = AppConfig.getInstance().getPriceTag(p.price);
				if (priceTag == null || priceTag.disabledIconRes == 0)
					priceView.setVisibility(View.GONE);
				else
				{
					priceView.setImageResource(priceTag.disabledIconRes);
					priceView.setColorFilter(p.getColor(priceView.getContext()));
					priceView.setVisibility(View.VISIBLE);
				}

				childContainer.addView(v);
			}
		}
	}

	public static void start(@NonNull Context context, @NonNull TCIPoi poi)
	{
		// Only the id travels in the intent, and the poi is looked up again from
		// ManifestRepository when the activity is created.
		context.startActivity(new Intent(context, RouteDetailActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", poi.id));
	}
}
