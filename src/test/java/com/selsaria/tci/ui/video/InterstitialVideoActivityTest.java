/*
 * Checks that the interstitial screen plays the video set in the app settings and leaves for Home
 * however playback ends. The @Before method sets the URL on the AppConfig settings before the
 * activity is built, then keeps the VideoView's shadow. Each test can then fire the completion or
 * error listener directly.
 */
package com.selsaria.tci.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.VideoView;

import com.selsaria.tci.ui.home.HomeActivity;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.AppConfig;
import testutil.ProcessStateReset;

@RunWith(RobolectricTestRunner.class)
public class InterstitialVideoActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private static final String VIDEO = "http://127.0.0.1:8089/cdn/video/intro.mp4";
    private final Application app = RuntimeEnvironment.getApplication();
    private InterstitialVideoActivity screen;
    private ShadowVideoView video;

    @Before
    public void playTheSettingsVideo() {
        // This must be set before buildActivity, because setup already hands the URI to the
        // VideoView.
        AppConfig.getInstance().settings.interstitialVideo = VIDEO;
        screen = Robolectric.buildActivity(InterstitialVideoActivity.class).setup().get();
        video = shadowOf((VideoView) screen.findViewById(R.id.interstitial_video));
        assertEquals(VIDEO, video.getVideoURIString());
        // Playback has begun and nothing has been started yet, so any activity started later comes
        // from the listener under test.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeOpensWhenTheVideoEnds() {
        // Completion is simulated by calling the registered listener with a null player.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeOpensWhenTheVideoFails() {
        // An error reaches the same exit as completion: Home starts and the screen finishes.
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
