/*
 * Opens the full-screen gallery from a POI detail screen and checks that the page chosen there
 * flows back to the detail header through the activity result. setUp loads the POI fixtures and
 * starts a StubServer over the stubs/data directory before each test, and tearDown stops it, so
 * each test gets its own server. The YouTube test shows that such a URL never reaches the gallery
 * and is handed to an ACTION_VIEW intent.
 */
package com.selsaria.tci.ui.mediagallery;

import static com.selsaria.tci.ui.detail.DetailFixtures.*;
import static com.selsaria.tci.ui.login.Accounts.idle;
import static com.selsaria.tci.ui.login.Accounts.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import android.support.v4.view.ViewPager;

import com.selsaria.tci.ui.detail.PoiDetailActivity;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import stubs.server.StubServer;
import testutil.ProcessStateReset;
import testutil.StubPois;

/** The full-screen gallery, opened from a detail screen's photo header. */
@RunWith(RobolectricTestRunner.class)
public class MediaGalleryFullscreenActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        StubPois.load();
        server = StubServer.start(8089, new File("stubs/data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void headerPhotoOpensTheGalleryAndTheHeaderFollowsItsPage() throws Exception {
        // start is called with the application context. The intent it queued is read from the
        // application's shadow and built into a real detail activity.
        PoiDetailActivity.start(app, poi(1001));
        PoiDetailActivity detail = Robolectric.buildActivity(PoiDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        ViewPager header = (ViewPager) detail.findViewById(R.id.media_gallery);

        // Clicking the first header page starts the gallery for a result. The test expects request
        // code 110 and builds the gallery from that same request intent.
        header.getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(110, request.requestCode);
        MediaGalleryFullscreenActivity gallery = Robolectric.buildActivity(MediaGalleryFullscreenActivity.class, request.intent).setup().get();
        idle();
        // The fixture POI 1001 has three media items, the first titled "Facade", and the toolbar
        // title follows the current page.
        assertEquals(3, gallery.pager.getAdapter().getCount());
        assertEquals("Facade", gallery.titleView.getText().toString());
        // Full-screen pages zoom: the photo from the image server lands in the zoomable view.
        View page = gallery.pager.getChildAt(0);
        // The image loads asynchronously, so waitFor polls until the zoomable view becomes visible
        // instead of asserting right away.
        waitFor(() -> page.findViewById(R.id.images_gallery_page_zoomable_image).getVisibility() == View.VISIBLE);

        // Moving to index 2 shows the third item's title, "Spa", with no idle in between, so the
        // title changes synchronously with the page.
        gallery.pager.setCurrentItem(2);
        assertEquals("Spa", gallery.titleView.getText().toString());
        // Back finishes with RESULT_OK and a result intent. Delivering that intent to the detail
        // screen moves its header to the same index, 2.
        gallery.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(2, header.getCurrentItem());
    }

    @Test
    public void youTubeItemOpensOutsideTheApp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With one item at index 0 whose URL is a YouTube watch link, start fires ACTION_VIEW with
        // the URL unchanged, query included, instead of opening the gallery.
        MediaGalleryFullscreenActivity.start(host, new String[]{"Clip"}, new String[]{"https://www.youtube.com/watch?v=abc123&t=5"}, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc123&t=5", started.getDataString());
    }
}
