package testutil;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import org.junit.rules.ExternalResource;

/**
 * Closes the process-wide database helper after a test, so the next test's application opens
 * its own database instead of the one left from this test.
 */
public class DatabaseReset extends ExternalResource {
    @Override
    protected void after() {
        OpenHelperManager.releaseHelper();
        OpenHelperManager.setHelper(null);
        DaoManager.clearCache();
    }
}
