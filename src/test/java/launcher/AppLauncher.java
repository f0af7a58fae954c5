/*
 * Runs the app's first start end to end and prints it. It starts StubServer on port 8089 over the
 * stubs/data folder, builds the splash, grants whatever permissions it asked for, then follows
 * each started activity for up to four screens. next turns each started intent into a built
 * activity, show prints every visible text in the view tree, and tap clicks the first visible text
 * view whose text matches. The server is stopped in finally, so the port is freed even when a step
 * throws.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsaria.tci.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: the stand-in servers on 127.0.0.1, then the launcher activity,
 * with the main looper running as on a device. Prints each screen that shows and its texts, and
 * taps through the first start (allow permissions, Skip the tutorial, Skip sign-in) to Home.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(8089, new File("stubs/data"));
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(screen);
            // getLastRequestedPermission is null when the splash asked for nothing, and then the
            // grant step is skipped.
            String[] asked = shadowOf(screen).getLastRequestedPermission() == null ? null
                    : shadowOf(screen).getLastRequestedPermission().requestedPermissions;
            if (asked != null) {
                System.out.println("The system asks for " + String.join(", ", asked) + "; the user allows.");
                // The grant is made on the application as well as reported through the callback,
                // so later permission checks agree with the reported result.
                shadowOf(screen.getApplication()).grantPermissions(asked);
                int[] granted = new int[asked.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                screen.onRequestPermissionsResult(111, asked, granted);
            }
            // Tutorial and login get a tap on Skip; the interstitial screen goes on by itself.
            for (String tap : new String[]{"Skip", "Skip", null, null}) {
                screen = next(screen);
                if (screen == null) break;
                show(screen);
                // A tap that finds no match only skips the message; the next round still waits for
                // another screen.
                if (tap != null && tap(screen.getWindow().getDecorView(), tap)) {
                    System.out.println("The user taps \"" + tap + "\".");
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the looper (background work included) until the screen starts another one. */
    private static Activity next(Activity screen) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // Intents with no component cannot be built into an activity, so they are passed over
            // and the wait goes on.
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The activity is built with the started intent, so it sees the extras the
                // previous screen set.
                Activity started = Robolectric.buildActivity(type, intent).setup().get();
                // Gives about a second of real time with the looper idled in between, so
                // background loads can post their results before the screen is printed.
                for (int j = 0; j < 20; j++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return started;
            }
            Thread.sleep(20);
        }
        System.out.println("(no further screen)");
        return null;
    }

    private static void show(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts) System.out.println("    " + text);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped with all its children, so only what a user would see is
        // printed.
        if (!view.isShown()) return;
        // Blank texts are left out, and line breaks become spaces so each text prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static boolean tap(View view, String text) {
        if (!view.isShown()) return false;
        // Matching ignores case but must cover the whole text; the first visible match in
        // depth-first order is clicked, and the click's result is returned.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
