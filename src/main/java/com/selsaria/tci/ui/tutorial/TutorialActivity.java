/*
 * Pages through tutorial texts paired with images, read from two parallel resource arrays, and
 * then leads to LoginActivity. startTutorialIfNeeded decides whether to show the tutorial at all,
 * based on a first-launch preference and on whether the arrays are configured. The first-launch
 * flag it puts in the intent selects either a skip button that goes straight to login or a close
 * button that goes back.
 */
package com.selsaria.tci.ui.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.ui.login.LoginActivity;

import me.relex.circleindicator.CircleIndicator;

import unnamed.TutorialPagerAdapter;
import unnamed.ViewStyler;

public class TutorialActivity extends TCIBaseActivity {

    /* UI references. */
    protected ViewPager viewPager;
    protected CircleIndicator pageIndicator;
    protected PagerAdapter pagerAdapter;

    //  LIFECYCLE  //

    @Override
    protected final int getLayoutId() {
        return R.layout.tutorial_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] arrayTutorialTexts = getResources().getStringArray(R.array.tutorial_texts);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.cfg_tutorial_images);
        // Texts and images are paired by index, so unequal lengths throw instead of building
        // mismatched pages; isTutorialConfigured checks the same condition before any launch
        // through startTutorialIfNeeded.
        if (arrayTutorialTexts.length != typedArray.length())
            throw new IllegalArgumentException("There is a problem with your tutorial contents configuration. Check your code!");
        int arrayLen = typedArray.length();
        int[] arrayResIds = new int[arrayLen];
        for (int i = 0; i < arrayLen; i++) {
            // An entry that is not a resource reference is stored as -1.
            arrayResIds[i] = typedArray.getResourceId(i, -1);
        }
        typedArray.recycle();

        /* Load data from intent. */
        boolean showSkipButton = getIntent().getBooleanExtra("ACTIVITY_EXTRA_FIRST_LAUNCH", false);

        if (showSkipButton) {
            // Skip opens login and finishes this activity, so going back does not return to the
            // tutorial. The same isFinishing/isDestroyed guard as in the splash screen stops it
            // from acting on a closing activity.
            TextView skipButton = ViewStyler.addToolbarButton(rightContainer, R.string.common_btn_skip, R.color.toolbar_text_button_labels, ViewStyler.FontSlot.custom1);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                        LoginActivity.start(TutorialActivity.this);
                        finish();
                    }
                }
            });
            // showExitDialog is set on both branches: true on the first launch and false when the
            // tutorial is reopened.
            showExitDialog = true;
        } else {
            TextView closeButton = ViewStyler.addToolbarButton(rightContainer, R.string.common_btn_close, R.color.toolbar_text_button_labels, ViewStyler.FontSlot.custom1);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TutorialActivity.this.onBackPressed();
                }
            });
            showExitDialog = false;
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(0);
            pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), arrayTutorialTexts, arrayResIds);
            viewPager.setAdapter(pagerAdapter);

            pageIndicator = (CircleIndicator) findViewById(R.id.pager_indicator);
            if (pageIndicator != null) {
                pageIndicator.setViewPager(viewPager);
            }
        }

        // The toolbar shows the logo in place of the title text.
        if (titleView != null)
            titleView.setVisibility(View.INVISIBLE);

        if (logoView != null) {
            logoView.setVisibility(View.VISIBLE);
        }

    }

    //  HELPERS  //

    public static boolean isTutorialConfigured(@NonNull Context context) {
        String[] arrayTutorialTexts = context.getResources().getStringArray(R.array.tutorial_texts);
        TypedArray images = context.getResources().obtainTypedArray(R.array.cfg_tutorial_images);
        int imageCount = images.length();
        images.recycle();
        // Empty arrays count as not configured, so the tutorial is skipped rather than shown with
        // no pages.
        return (arrayTutorialTexts.length > 0 && arrayTutorialTexts.length == imageCount);
    }
    public static void startTutorial(@NonNull Context context) {
        startTutorialIfNeeded(context, false);
    }
    public static void startTutorialIfNeeded(@NonNull Context context, boolean forceShow) {
        // The flag is cleared as soon as it is read, even when the tutorial is not configured or
        // not shown, so only the very first call sees true.
        boolean isFirstTime = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("SHARED_PREFERENCE_TUTORIAL_FIRST_LAUNCH", true);
        if (isFirstTime) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("SHARED_PREFERENCE_TUTORIAL_FIRST_LAUNCH", false)
                    .apply();
        }
        // For example, the first launch with configured arrays opens the tutorial with the skip
        // button. A later call with forceShow false goes straight to login, and with forceShow
        // true it reopens the tutorial with the close button.
        if (isTutorialConfigured(context) && (forceShow || isFirstTime)) {
            Intent starter = new Intent(context, TutorialActivity.class)
                    .putExtra("ACTIVITY_EXTRA_FIRST_LAUNCH", isFirstTime);
            context.startActivity(starter);
        } else {
            LoginActivity.start(context);
        }
    }

}
