/*
 * One Robolectric test opens sheet 5001 as a signed-in user, checks its rendered content, then
 * taps the favourite and share buttons. Stub POIs are loaded first, and the screen is started
 * through SheetDetailActivity.start, with the recorded intent replayed into a built activity.
 */
package com.selsaria.tci.ui.detail;

import static com.selsaria.tci.ui.detail.DetailFixtures.*;
import static com.selsaria.tci.ui.login.Accounts.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.ProcessStateReset;
import testutil.StubPois;

/** A sheet: gallery, title, subtitle, description, favourite and share. */
@RunWith(RobolectricTestRunner.class)
public class SheetDetailActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubPois.load();
    }

    @Test
    public void sheetShowsItsContentAndKeepsFavouriteAndShare() throws Exception {
        // Signing in happens before the screen is built, so it opens in its signed-in state and
        // the favourite tap has a user.
        signIn(app, "anna@example.com");
        SheetDetailActivity.start(app, poi(5001));
        SheetDetailActivity screen = Robolectric.buildActivity(SheetDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();

        assertEquals("Friuli Venezia Giulia at a glance", text(screen, R.id.item_detail_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_detail_subtitle).getVisibility());
        // The description is rendered in a WebView, so its text is read from the last
        // loadDataWithBaseURL call that the shadow recorded.
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.item_detail_description)).getLastLoadDataWithBaseURL().data.contains("Julian Alps"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_detail_gallery).getVisibility());
        // The gallery holds a single image, and the page indicator is then INVISIBLE rather than
        // GONE, so it still keeps its space in the layout.
        assertEquals(1, screen.mediaPager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.media_gallery_indicator).getVisibility());

        // The favourite tap is checked through the POI itself, not through the button.
        screen.favoriteButton.performClick();
        assertTrue(poi(5001).isFavorite(app));
        screen.shareButton.performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is a plain ACTION_SEND intent whose text ends with the sheet's URL,
        // which contains its id 5001.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.guidafvg.example/sheet/5001"));
    }
}
