/*
 * Shows media URLs full screen in a ViewPager, with page titles taken from a parallel array and a
 * circle indicator. start first tries openExternally: if the chosen item yields an id from
 * AppUtils.extractYoutubeId, the URL opens through ACTION_VIEW and the gallery is not launched.
 * Otherwise the gallery opens for a result with request code 110. Selecting a page updates the
 * toolbar title, and going back returns the page index in EXTRA_CURRENT_ITEM.
 */
package com.selsaria.tci.ui.mediagallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;

import me.relex.circleindicator.CircleIndicator;

import unnamed.AppUtils;
import unnamed.MediaGalleryPagerAdapter;
import unnamed.ViewStyler;

public class MediaGalleryFullscreenActivity extends TCIBaseActivity {


    /**
     * May be null or shorter than the items; showTitle handles both by showing no title.
     */
    protected String[] titles;
    protected ViewPager pager;
    protected CircleIndicator pageIndicator;
    protected MediaGalleryPagerAdapter pagerAdapter;


    @Override
    protected final int getScreenOrientation() {
        // Lets the gallery rotate freely with the device, whatever the base activity's orientation
        // would be.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
    }


    @Override
    protected final int getLayoutId() {
        return R.layout.images_gallery_activity;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.fullscreen_gallery_toolbar_icons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewStyler.addPaddingView(rightContainer);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.fullscreen_gallery_toolbar_icons));

        titles = getIntent().getStringArrayExtra("EXTRA_TITLES");
        final String[] items = getIntent().getStringArrayExtra("EXTRA_ITEMS");

        pager = (ViewPager) findViewById(R.id.media_gallery);
        // Only onPageSelected acts; it keeps the title in step with the page the user lands on.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                showTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(pagerAdapter = new MediaGalleryPagerAdapter(getSupportFragmentManager(), true));

        pageIndicator = (CircleIndicator) findViewById(R.id.media_gallery_indicator);
        pagerAdapter.setUrls(items);
        if (pageIndicator != null) {
            pageIndicator.setViewPager(pager);
            // Shown only for two or more items. A null array or a single item gives INVISIBLE,
            // which keeps the indicator's space in the layout.
            pageIndicator.setVisibility(!((items == null) || items.length <= 1) ? View.VISIBLE : View.INVISIBLE);
        }

        // Integer.MIN_VALUE means the extra was absent. The title is set explicitly because
        // choosing page 0 on a fresh pager changes nothing, so onPageSelected does not fire.
        final int currentItem = getIntent().getIntExtra("EXTRA_CURRENT_ITEM", Integer.MIN_VALUE);
        if (currentItem != Integer.MIN_VALUE) {
            showTitle(currentItem);
            pager.setCurrentItem(currentItem, false);
        } else {
            showTitle(0);
        }
    }


    /**
     * Any exception, such as a null titles array or an index past its end, yields a null title.
     * For example, two titles and position 5 give null.
     */
    public final void showTitle(final int position) {
        String title;
        try {
            title = titles[position];
        } catch (final Exception ignored) {
            title = null;
        }

        setTitle(title);
    }


    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the page index.
        intent.putExtra("EXTRA_CURRENT_ITEM", pager.getCurrentItem());
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }


    public static void start(final Activity activity, final String[] titles, final String[] items, final int currentItem) {
        if (!openExternally(activity, items, currentItem)) {
            final Intent intent = new Intent(activity, MediaGalleryFullscreenActivity.class);
            intent.putExtra("EXTRA_TITLES", titles);
            intent.putExtra("EXTRA_ITEMS", items);
            intent.putExtra("EXTRA_CURRENT_ITEM", currentItem);
            activity.startActivityForResult(intent, 110);
        }
    }


    /**
     * Returns true only when the external viewer was started. Any exception, including null items,
     * a bad index or no app to handle the intent, is printed and gives false, so start falls back
     * to the in-app gallery.
     */
    private static boolean openExternally(final Activity activity, final String[] items, final int currentItem) {
        try {
            if (AppUtils.extractYoutubeId(items[currentItem]) != null) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppUtils.addHttpScheme(items[currentItem])));
                activity.startActivity(intent);
                return true;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }


}
