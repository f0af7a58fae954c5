/*
 * Produces the database file the app ships in its assets by running the app's own update against
 * StubServer on port 8089. The manifest request is enqueued with the repository's HTTP client and
 * a ManifestFetchCallback whose callback records ok or failed. The test thread idles the main
 * looper while it waits. The helper is then closed, and the database file is copied into the
 * source assets.
 */
package launcher;

import android.content.Context;
import android.os.Looper;

import com.elnobex.core.business.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;
import unnamed.Callback;
import unnamed.ManifestFetchCallback;
import unnamed.ManifestRepository;

import static org.robolectric.Shadows.shadowOf;

/**
 * Makes src/main/assets/tci.db, the bundled database: the app downloads the stand-in content
 * server's POIs as its update does, and the resulting database file is copied to the assets.
 * Run: mvn -q test -Dtest=BundledDatabase -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class BundledDatabase {

    @Test
    public void make() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(8089, new File("stubs/data"));
        try {
            ManifestRepository repository = ManifestRepository.getInstance();
            // The callback writes this and the test thread polls it, hence an AtomicReference.
            final AtomicReference<String> result = new AtomicReference<>();
            repository.httpClient.newCall(ManifestRepository.buildGetRequest(repository.bootstrapUrl))
                    .enqueue(new ManifestFetchCallback(repository, new Callback<Void>() {
                        public void onSuccess(Void param) { result.set("ok"); }
                        public void onFailure() { result.set("failed"); }
                    }));
            // Runs up to 600 rounds of 50 ms, about 30 s, idling the main looper each round so
            // work the download posts there can run.
            for (int i = 0; i < 600 && result.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // A timeout leaves the result null and fails here too, with "update null" as the
            // message.
            if (!"ok".equals(result.get())) throw new IllegalStateException("update " + result.get());
            System.out.println("POIs: " + repository.poiDao.countOf() + ", chunks: " + repository.manifestChunkDao.countOf());
            // The helper is closed first, so the file is not copied while the helper still holds
            // it open.
            OpenHelperManager.getHelper(context, DatabaseHelper.class).close();
            FileUtils.copyFile(context.getDatabasePath(DatabaseHelper.getDatabaseName(context)), new File("src/main/assets/tci.db"));
        } finally {
            server.stop();
        }
    }
}
