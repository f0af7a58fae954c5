/*
 * Drives the app's start under Robolectric. It covers the singletons set up at process start, the
 * parsing of the tag configuration, the splash's two paths and the wait on a denied permission.
 * The first-start path copies the bundled database and opens the tutorial; later starts go
 * straight to login. It also covers tutorial skipping and the login screen. Splash work runs
 * partly off the main thread, so nextActivityAfterSplash advances the main looper in 100 ms steps
 * and sleeps briefly between them until a started activity appears. Shared preferences choose the
 * splash path, and the rule clears the database helper between tests.
 */
package com.selsaria.tci.ui.splash;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;


import com.selsaria.tci.ui.login.LoginActivity;
import com.selsaria.tci.ui.tutorial.TutorialActivity;
import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import testutil.ProcessStateReset;

import unnamed.AppConfig;
import unnamed.FontManager;
import unnamed.ImageFileManager;
import unnamed.ManifestRepository;
import unnamed.NotificationHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: process set-up, splash (permissions, bundled database, timing), tutorial and
 * the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    /**
     * Each test gets the application Robolectric built for it, and activities built afterwards see
     * the preferences and permissions set on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Granting both lets the splash continue without its permission dialog, and the
     * denied-permission test reports results for both in this order.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private boolean contentFromAssets() {
        // The preference defaults to true when unset, so a fresh install counts as still needing
        // the bundled copy; the first-start test shows the splash sets it to false after copying.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SHARED_PREFERENCE_SET_CONTENT_FROM_ASSETS", true);
    }

    /** Runs the main looper, as time passes, until the splash starts the next screen. */
    private Intent nextActivityAfterSplash(SplashActivity splash) throws Exception {
        // Gives at most 200 rounds of 100 ms of looper time, about 20 s simulated, plus a 20 ms
        // real sleep each round so background threads can post back to the main looper; returns
        // null if nothing was started.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void processStartLoadsConfigAndWiresSingletons() throws Exception {
        AppConfig config = AppConfig.getInstance();
        assertFalse(config.getNavigationNodes().isEmpty());
        assertNotNull(config.getSection("all"));
        assertFalse(config.serviceTags.isEmpty());
        assertNotNull(FontManager.getInstance().getTypeface(FontManager.FontFamily.Custom1));
        assertNotNull(FontManager.getInstance().getTypeface(FontManager.FontFamily.Custom8));
        ManifestRepository repository = ManifestRepository.getInstance();
        assertEquals("http://127.0.0.1:8089/api/manifest", repository.bootstrapUrl);
        assertEquals("http://127.0.0.1:8089/api/settings", repository.settingsUrl);
        assertEquals(0, repository.noteDao.countOf());
        assertNotNull(NotificationHelper.getInstance(app).tokenListener);
        assertEquals("http://127.0.0.1:8089/cdn/a.png", ImageFileManager.resolveUrl(app, "a.png"));
    }

    @Test
    public void configParsingSkipsHiddenEntriesAndUnknownValues() {
        // The second entry has order -1 and is dropped. The first keeps its known enabled icon,
        // but the unknown disabled icon name maps to resource 0.
        Map<String, AppConfig.TagItem> tags = AppConfig.TagItem.parseTags(app,
                "{\"response\":[{\"tag\":\"svc-1\",\"order\":1,\"label\":{\"en\":\"Wifi\"},\"icon_enabled\":\"ic_launcher\",\"icon_disabled\":\"x\"},"
                        + "{\"tag\":\"svc-2\",\"order\":-1,\"label\":{\"en\":\"Hidden\"}}]}");
        assertEquals(1, tags.size());
        assertEquals(R.drawable.ic_launcher, tags.get("svc-1").enabledIconRes);
        assertEquals(0, tags.get("svc-1").disabledIconRes);
        // Input that is not JSON yields an empty map rather than an exception.
        assertTrue(AppConfig.TagItem.parseTags(app, "not json").isEmpty());
    }

    @Test
    public void firstStartCopiesBundledDatabaseThenShowsTutorial() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((android.widget.ImageView) splash.findViewById(R.id.splash_image)).getDrawable());

        Intent next = nextActivityAfterSplash(splash);

        assertFalse(contentFromAssets());
        // The POI table has rows here only because the bundled database was copied in; the
        // later-start test expects a count of 0 for the same table.
        assertTrue(ManifestRepository.getInstance().poiDao.countOf() > 0);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ACTIVITY_EXTRA_FIRST_LAUNCH", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartSkipsCopyAndTutorial() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Both flags false means the copy is done and the tutorial was seen, so the splash skips
        // both and opens login.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("SHARED_PREFERENCE_SET_CONTENT_FROM_ASSETS", false)
                .putBoolean("SHARED_PREFERENCE_TUTORIAL_FIRST_LAUNCH", false).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = nextActivityAfterSplash(splash);

        assertEquals(0, ManifestRepository.getInstance().poiDao.countOf());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionWaitsForItsDialog() throws Exception {
        // With no permissions granted, the splash requests both and counts them as pending.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(2, splash.pendingPermissions);
        // Robolectric records the permission request as a started activity whose action ends in
        // REQUEST_PERMISSIONS.
        assertTrue(shadowOf(splash).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));

        // The second result is -1, a denial: one permission stays pending, the assets flag is
        // untouched, and nothing starts while the dialog the denial opens is showing.
        splash.onRequestPermissionsResult(111, PERMISSIONS, new int[]{0, -1});
        assertEquals(1, splash.pendingPermissions);
        assertTrue(contentFromAssets());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Dismissing that dialog and idling the looper lets the splash go on to its first-start
        // path.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextActivityAfterSplash(splash);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tutorialPagesAndSkipToLogin() {
        Intent intent = new Intent(app, TutorialActivity.class).putExtra("ACTIVITY_EXTRA_FIRST_LAUNCH", true);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());

        // The skip control is found by position, as the first child of the tutorial's right
        // container, not by id.
        TextView skip = (TextView) tutorial.rightContainer.getChildAt(0);
        assertEquals(app.getString(R.string.common_btn_skip), skip.getText().toString());
        // Skip goes past the three pages straight to login and finishes the tutorial.
        skip.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void loginScreenShowsItsChoices() {
        // start only queues the intent on the application; that intent is then used to build the
        // activity.
        LoginActivity.start(app);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        LoginActivity login = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_btn_login), ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        assertTrue(login.showExitDialog);
    }
}
