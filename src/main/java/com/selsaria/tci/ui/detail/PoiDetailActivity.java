/*
 * Detail screen for a POI, or for one child of a route, built on AbsDetailActivity. start() passes
 * a POI id with Integer.MIN_VALUE as the child id; startChild also passes a real child id and a
 * map zoom level. onCreate adds a PoiDetailFragment or a RoutePagerFragment to the detail
 * container, depending on the child id. showPoi sets the title and rebuilds a bottom tab bar for
 * dialing, website and email. The tab actions and the ad-layout choice all use the inherited poi
 * field.
 */
package com.selsaria.tci.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import unnamed.ManifestRepository;
import unnamed.PoiDetailFragment;
import unnamed.RoutePagerFragment;
import unnamed.ViewStyler;

public class PoiDetailActivity extends AbsDetailActivity {


    /**
     * View Attributes
     */
    protected View bottomToolbar;

    @Override
    protected final int getLayoutId() {
        return R.layout.detail_poi_activity;
    }

    @Override
    protected final boolean isAdLayout() {
        // This runs from the base onCreate, before the layout exists. A child request always gets
        // the plain layout.
        int poiChildId = getIntent().getIntExtra("ACTIVITY_EXTRA_CHILD_ITEM_ID", Integer.MIN_VALUE);
        if (poiChildId != Integer.MIN_VALUE) {
            return false;
        } else {
            if (poi == null) {
                // The POI is resolved early here, so poi is already set before showPoi. Its adv
                // flag then picks the ad layout.
                poi = ManifestRepository.getInstance().getPoiById(getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE));
            }
            return poi != null && poi.adv;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int poiId = getIntent().getIntExtra("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE);
        // Integer.MIN_VALUE marks no child, which matches what start() puts in the intent.
        int poiChildId = getIntent().getIntExtra("ACTIVITY_EXTRA_CHILD_ITEM_ID", Integer.MIN_VALUE);
        int mapZoomLevel = getIntent().getIntExtra("ACTIVITY_EXTRA_MAP_ZOOM_LEVEL", Integer.MIN_VALUE);

        // Setup the bottom toolbar
        bottomToolbar = findViewById(R.id.bottom_toolbar);

        // Show the Detail Fragment
        if (poiChildId == Integer.MIN_VALUE) {
            getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, PoiDetailFragment.newInstance(poiId)).commit();
        } else {
            // The route pager gets the route id, the child id and the zoom level; the zoom level
            // is Integer.MIN_VALUE when the extra is absent.
            getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, RoutePagerFragment.newInstance(poiId, poiChildId, mapZoomLevel)).commit();
        }
    }

    @Override
    public final void showPoi(TCIPoi poi) {
        super.showPoi(poi);

        // Unlike the base method, this dereferences poi right away, so callers must pass a
        // non-null POI.
        setTitle(poi.getTitle());

        if (bottomToolbar != null) {
            // Style the bottom toolbar
            bottomToolbar.setBackgroundResource(R.color.corporate_color);

            ViewGroup tabContainer = (ViewGroup) bottomToolbar.findViewById(R.id.bottom_tab_bar);
            // Existing tabs are removed first, so calling showPoi again rebuilds the bar instead
            // of adding a second set.
            tabContainer.removeAllViews();
            View tabTelephone = ViewStyler.addTabView(tabContainer, R.string.item_detail_tab_dial);
            View tabWebsite = ViewStyler.addTabView(tabContainer, R.string.item_detail_tab_website);
            View tabMail = ViewStyler.addTabView(tabContainer, R.string.item_detail_tab_email);

            ViewStyler.styleTabOnCorporate(tabTelephone, R.drawable.ic_tabbar_detail_chiama);
            ViewStyler.styleTabOnCorporate(tabWebsite, R.drawable.ic_tabbar_detail_sito);
            ViewStyler.styleTabOnCorporate(tabMail, R.drawable.ic_tabbar_detail_mail);

            tabTelephone.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dial();
                }
            });

            tabWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    openWebsite();
                }
            });

            tabMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    sendEmail();
                }
            });

            // Listeners are attached to all three tabs. setEnabledAlpha receives whether the POI
            // can be dialed, has a website or has an email.
            ViewStyler.setEnabledAlpha(tabTelephone, this.poi.isDialable());
            ViewStyler.setEnabledAlpha(tabWebsite, this.poi.hasWebsite());
            ViewStyler.setEnabledAlpha(tabMail, this.poi.hasEmail());
        }
    }

    protected final void dial() {
        // The call and the two actions below delegate to the stored POI, with this activity as the
        // context.
        poi.dial(this);
    }

    protected final void openWebsite() {
        poi.openWebsite(this);
    }
    protected final void sendEmail() {
        poi.sendEmail(this);
    }

    public static void start(@NonNull Context context, @NonNull TCIPoi poi) {
        // The child id is set to Integer.MIN_VALUE so that onCreate and isAdLayout treat this as a
        // plain POI.
        context.startActivity(new Intent(context, PoiDetailActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", poi.id).putExtra("ACTIVITY_EXTRA_CHILD_ITEM_ID", Integer.MIN_VALUE));
    }
    public static void startChild(@NonNull Context context, @NonNull TCIPoi poi, @NonNull TCIPoi child, int zoomLevel) {
        // zoomLevel is passed through unchanged to the RoutePagerFragment created in onCreate.
        context.startActivity(new Intent(context, PoiDetailActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", poi.id).putExtra("ACTIVITY_EXTRA_CHILD_ITEM_ID", child.id).putExtra("ACTIVITY_EXTRA_MAP_ZOOM_LEVEL", zoomLevel));
    }

}
