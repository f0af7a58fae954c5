/*
 * Base screen for POI detail views. onCreate picks the theme from isAdLayout(), adds back,
 * favorite and share buttons to the toolbar, and wires the media gallery pager. showPoi then fills
 * the views from a POI. In the ad layout the gallery is shown, and the title and icons fade from
 * transparent and white to their normal colors as the app bar collapses. Otherwise the gallery is
 * hidden and the collapsing toolbar's scroll flags are replaced. toggleFavorite and share read the
 * poi field, so they depend on it having been set.
 */
package com.selsaria.tci.ui.detail;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.core.ui.RichTextView;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.login.LoginActivity;

import me.relex.circleindicator.CircleIndicator;

import unnamed.AccountManager;
import unnamed.AppUtils;
import unnamed.MediaGalleryPagerAdapter;
import unnamed.ViewStyler;

public abstract class AbsDetailActivity extends TCIBaseActivity {

    /**
     * View Attributes
     */
    protected View galleryContainer;
    protected ViewPager mediaPager;
    protected View galleryPlaceholder;
    protected MediaGalleryPagerAdapter galleryAdapter;
    protected CircleIndicator galleryIndicator;
    protected ImageView backButton;
    protected ImageView favoriteButton;
    protected ImageView shareButton;
    protected TextView detailTitleView;
    /**
     * Height in pixels over which the app bar collapses. A value of zero or less means it has not
     * been measured yet.
     */
    protected int collapseRange;

    /**
     * Object Attributes
     */
    protected TCIPoi poi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate inflates the layout. isAdLayout()
        // therefore runs before any view exists and cannot rely on views.
        setTheme(isAdLayout() ? R.style.AppTheme_NoActionBar_PrimaryDarkTranslucent : R.style.AppTheme_NoActionBar_PrimaryDarkCorporate);

        super.onCreate(savedInstanceState);

        // Starts unmeasured, so the first offset callback measures the range instead of fading.
        collapseRange = -1;

        // Back button
        backButton = ViewStyler.addImageButton(
                leftContainer,
                R.drawable.ic_arrow_back_white_24dp,
                R.color.toolbar_icons);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        ViewStyler.addPaddingView(leftContainer);

        // Favorite button
        favoriteButton = ViewStyler.addImageButton(
                rightContainer,
                R.drawable.ic_tabbar_preferiti,
                R.color.toolbar_icons
        );

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                toggleFavorite();
            }
        });

        // Share button
        shareButton = ViewStyler.addImageButton(
                rightContainer,
                R.drawable.ic_share_white_24dp,
                R.color.toolbar_icons
        );

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                share();
            }
        });

        // Setup the Gallery
        galleryContainer = findViewById(R.id.item_detail_gallery);
        mediaPager = (ViewPager) findViewById(R.id.media_gallery);
        galleryPlaceholder = findViewById(R.id.media_gallery_placeholder);
        galleryAdapter = new MediaGalleryPagerAdapter(getSupportFragmentManager(), false);
        mediaPager.setAdapter(galleryAdapter);

        galleryIndicator = (CircleIndicator) findViewById(R.id.media_gallery_indicator);

        // Setup the Title Text
        detailTitleView = ViewStyler.applyTypeface((TextView) findViewById(R.id.item_detail_title), ViewStyler.FontSlot.custom5);

        // In onCreate the container has usually not been laid out yet. sizeGalleryToContainer
        // waits until it has a height.
        sizeGalleryToContainer(galleryContainer, findViewById(R.id.main_container));
    }


    /**
     * Utility Methods
     */
    protected final void sizeGalleryToContainer(@SuppressWarnings("SameParameterValue") final View galleryView, final View container) {
        // A height of zero or less means layout has not happened. The check is re-posted every 250
        // ms with no retry limit.
        if (container.getHeight() <= 0) {
            // Try again in 250 ms
            container.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    sizeGalleryToContainer(galleryView, container);
                }
            }, 250);
        } else {
            final int containerHeight = container.getHeight();
            // The integer resource is a percentage of the container height. For example, a 1000 px
            // container and a value of 40 give a 400 px gallery.
            final float galleryPercentage = container.getResources().getInteger(R.integer.cfg_detail_gallery_header_height_percent) / 100.0f;
            galleryView.getLayoutParams().height = (int) (containerHeight * galleryPercentage);
            galleryView.requestLayout();
        }
    }

    protected abstract boolean isAdLayout();

    protected void showPoi(TCIPoi poi) {
        this.poi = poi;

        // A null POI is stored but leaves every view unchanged, including the favorite icon.
        if (this.poi != null) {

            if (isAdLayout()) {
                final int toolbarTitleColor = ContextCompat.getColor(this, R.color.text_color_dark_high);

                // Hide the Collapsing Title
                titleView.setTextColor(Color.TRANSPARENT);

                final int toolbarIconsColor = ContextCompat.getColor(this, R.color.toolbar_icons);

                // Icons start white over the gallery image. The offset listener below blends them
                // toward the toolbar icon color.
                backButton.setColorFilter(Color.WHITE);
                favoriteButton.setColorFilter(Color.WHITE);
                shareButton.setColorFilter(Color.WHITE);

                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // When the range is unmeasured, the callback only measures it and applies
                        // no colors. Fading starts with the next offset change.
                        if (collapseRange <= 0) {
                            // Let's find the boundary
                            View toolbar = findViewById(R.id.toolbar);
                            if (toolbar != null) {
                                // The range is the app bar height minus the toolbar's bottom edge.
                                // For example, a 600 px bar with a 56 px toolbar at top 24 gives
                                // 520. Without a toolbar view the range stays unmeasured and no
                                // fading ever happens.
                                collapseRange = AbsDetailActivity.this.appBarLayout.getHeight() - toolbar.getTop() - toolbar.getHeight();
                            }
                        } else {
                            // The offset is negative while collapsing, hence abs, and the result
                            // is clamped to 0..1. For example, offset -260 over range 520 gives
                            // 0.5, a color halfway between the start and end colors.
                            float ratio = Math.max(0f, Math.min(1f, Math.abs((float) verticalOffset / collapseRange)));
                            // Collapsing Title
                            titleView.setTextColor((int) new ArgbEvaluator().evaluate(ratio, Color.TRANSPARENT, toolbarTitleColor));

                            // Back Button
                            int buttonColor = (int) new ArgbEvaluator().evaluate(ratio, Color.WHITE, toolbarIconsColor);
                            backButton.setColorFilter(buttonColor);
                            favoriteButton.setColorFilter(buttonColor);
                            shareButton.setColorFilter(buttonColor);
                        }
                    }
                });

                // Show the Gallery
                if (poi.hasMedia()) {
                    // The indicator is bound to the pager only when the POI has media.
                    galleryAdapter.setMediaItems(poi.getMedia());
                    galleryIndicator.setViewPager(mediaPager);
                    // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
                    galleryPlaceholder.setVisibility(View.INVISIBLE);
                } else {
                    galleryPlaceholder.setVisibility(View.VISIBLE);
                }

                // Hide the Indicator is we have a single photo
                galleryIndicator.setVisibility(poi.getMedia() != null && poi.getMedia().length > 1 ? View.VISIBLE : View.INVISIBLE);

                // In the ad layout the gallery container is shown even without media, and the
                // placeholder shows in that case.
                galleryContainer.setVisibility(View.VISIBLE);

            } else {
                // Hide the Gallery
                galleryContainer.setVisibility(View.GONE);

                // The layout's scroll flags are replaced, not added to, and are left alone if the
                // collapsing toolbar is absent.
                CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
                if (collapsingToolbar != null) {
                    AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
                    layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    collapsingToolbar.setLayoutParams(layoutParams);
                }
            }

            // Setup the Favorite Indicator
            favoriteButton.setImageResource(this.poi.isFavorite(this) ? R.drawable.ic_tabbar_preferiti_active : R.drawable.ic_tabbar_preferiti);
        }
    }

    /**
     * Makes tapped links open through AppUtils.openUrl instead of loading inside the view, then
     * sets an unescaped copy of the description.
     */
    public static void setRichText(RichTextView webView, String description) {
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.openUrl(view.getContext(), url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // getUrl on the request needs Lollipop. Below it, the default WebViewClient
                // handling applies.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AppUtils.openUrl(view.getContext(), request.getUrl().toString());
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
        });
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundResource(R.color.background_grey);

        // A null description leaves whatever text the view already had.
        if (description != null) {
            //Necessario per sistemare la formattazione della stringa
            String formattedStr = description.replace("&amp;nbsp;", " ");
            // The replacements run in order on literal backslash sequences: an escaped slash, \n
            // to the platform line separator, an escaped quote, \t to four spaces, then the &gt;
            // and &lt; entities to angle brackets. For example, a\/b becomes a/b.
            formattedStr = formattedStr.replace("\\/","/");
            formattedStr = formattedStr.replace("\\n", System.getProperty("line.separator"));
            formattedStr = formattedStr.replace("\\\"","\"");
            formattedStr = formattedStr.replace("\\t","    ");
            formattedStr = formattedStr.replace("&gt;",">");
            formattedStr = formattedStr.replace("&lt;","<");

            webView.setText(formattedStr);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 110 with RESULT_OK is handled. EXTRA_CURRENT_ITEM, defaulting to
        // Integer.MIN_VALUE when data or the extra is missing, selects the pager page without
        // animation.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            int currentItem = data == null ? Integer.MIN_VALUE : data.getIntExtra("EXTRA_CURRENT_ITEM", Integer.MIN_VALUE);
            if (currentItem != Integer.MIN_VALUE) {
                mediaPager.setCurrentItem(currentItem, false);
            }
        }
    }

    /**
     * Access needs both a logged-in state and a current user. Otherwise a dialog offers login or
     * abort, and false is returned at once without waiting for the choice.
     */
    public final boolean checkFavoritesAccess(@StringRes int messageResId) {
        final boolean hasAccess = AccountManager.isLoggedIn(AbsDetailActivity.this) && AccountManager.getCurrentUser(getApplicationContext()) != null;

        if (!hasAccess) {
            ViewStyler.createAlertDialog(AbsDetailActivity.this, messageResId, R.string.home_activity_favorites_btn_login_label, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Login is started with true and this activity's tablet flag.
                    LoginActivity.start(AbsDetailActivity.this, true, tablet);
                }
            }, R.string.common_btn_abort, null);
        }

        return hasAccess;
    }

    protected final void toggleFavorite() {
        if (checkFavoritesAccess(R.string.home_activity_favorites_access_required_label)) {
            // The button is disabled around the switch. Its icon is then re-read from isFavorite
            // rather than assumed to have flipped.
            favoriteButton.setEnabled(false);
            poi.switchFavorite(this);
            favoriteButton.setImageResource(poi.isFavorite(this) ? R.drawable.ic_tabbar_preferiti_active : R.drawable.ic_tabbar_preferiti);
            favoriteButton.setEnabled(true);
        }
    }

    protected final void share() {
        // This depends on poi having been set by showPoi or a subclass.
        poi.share(this);
    }

}
