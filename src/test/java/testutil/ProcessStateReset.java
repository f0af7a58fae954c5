/*
 * A JUnit rule whose after step runs once each test has ended, whether it passed or failed.
 */
package testutil;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import org.junit.rules.ExternalResource;

/**
 * Clears what lives on in the process after a test: the database helper, so the next test's
 * application opens its own database, and the support library's snackbar queue, whose shown
 * snackbar would otherwise hold back the next test's messages.
 */
public class ProcessStateReset extends ExternalResource {
    @Override
    protected void after() {
        OpenHelperManager.releaseHelper();
        // Setting the helper to null after release lets the next getHelper create a fresh one.
        // Clearing the DAO cache keeps DAOs from the old connection from being reused.
        OpenHelperManager.setHelper(null);
        DaoManager.clearCache();
        try {
            // The manager is a private static field, reachable only through reflection. A missing
            // class or field fails the test with IllegalStateException rather than being ignored.
            java.lang.reflect.Field manager = Class.forName("android.support.design.widget.SnackbarManager")
                    .getDeclaredField("sSnackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
