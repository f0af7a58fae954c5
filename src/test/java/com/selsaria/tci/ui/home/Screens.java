/*
 * Shared steps for the Home screen tests. home() builds HomeActivity with Robolectric and sets the
 * update check flag before the first resume. settle() then runs the main looper. find() and tap()
 * look only through the views that are shown, so hidden screens and pages are never matched or
 * clicked.
 */
package com.selsaria.tci.ui.home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Steps the home tests share: start Home, let the main looper run, find and tap what shows. */
final class Screens {

    /** Home as the app starts it; silentCheck false leaves out the update check of the first resume. */
    static ActivityController<HomeActivity> home(boolean silentCheck) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        // The flag is set after create() but before resume(), because the first resume is where it
        // takes effect.
        controller.get().checkUpdatesOnResume = silentCheck;
        controller.start().resume().visible();
        settle();
        return controller;
    }

    static Object page(HomeActivity home, int position) {
        // Asks the pager adapter for the page at this position, which gives the fragment even when
        // no tab change has shown it yet. UpdateCheckTest casts position 3 to OtherPageFragment.
        return home.pagerAdapter.instantiateItem(home.viewPager, position);
    }

    static void settle() {
        // Moves the main looper's clock one second ahead, so tasks posted with a delay of up to a
        // second run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The shown text view with exactly this text, or null. */
    static View find(View view, String text) {
        // A hidden view ends the search for its whole subtree. Children are searched in order and
        // depth first, so the first match wins.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the row or button that shows the text. */
    static void tap(View root, String text) {
        View view = find(root, text);
        // The text is the failure message, so a missing label is named in the test report.
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // The climb above exists because a label rarely carries the listener itself; it goes up to
        // the nearest ancestor that has one. Settling afterwards runs what the click posted.
        view.performClick();
        settle();
    }
}
