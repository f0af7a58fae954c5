/*
 * Runs the update check and download against a StubServer on port 8089, which serves stubs/data or
 * an edited copy of it. Each test seeds or leaves the database, starts Home, and triggers the
 * check from the Other page, on the first resume or by calling checkForUpdates. It then polls with
 * waitFor, because replies come from other threads. Outcomes are read from the dialogs, from POI
 * and manifest chunk rows through ManifestRepository, and from files in the cache directory.
 */
package com.selsaria.tci.ui.home;

import static com.selsaria.tci.ui.home.Screens.find;
import static com.selsaria.tci.ui.home.Screens.page;
import static com.selsaria.tci.ui.home.Screens.settle;
import static com.selsaria.tci.ui.home.Screens.tap;
import static com.selsaria.tci.ui.login.Accounts.shows;
import static com.selsaria.tci.ui.login.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;
import android.content.Context;
import android.net.ConnectivityManager;

import com.elnobex.core.business.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sun.net.httpserver.HttpServer;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.touringclub.android.friuliveneziagiulia.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;
import testutil.ProcessStateReset;
import unnamed.ManifestRepository;
import unnamed.OtherPageFragment;

/** Check for updates and download: up to date, out of date, a failed chunk, no server, no network. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file the downloaded navigation tree is written to. Its absence shows that a failed or
     * unreachable check stored no tree.
     */
    private final File cachedTree = new File(app.getCacheDir(), "navigationTree.json");
    private StubServer server;
    private HttpServer relay;

    @After
    public void stopServers() {
        // Each test starts only the servers it needs, and the no-server test starts none, hence
        // the null checks. stop(0) closes the relay without waiting for open exchanges.
        if (server != null) server.stop();
        if (relay != null) relay.stop(0);
    }

    /** The update prompt when it shows. */
    private Dialog prompt() {
        // getLatestDialog is the newest dialog created. Once the progress dialog exists, this
        // returns null even if the prompt is still on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && find(dialog.getWindow().getDecorView(), app.getString(R.string.updates_available)) != null ? dialog : null;
    }

    /** Taps download on the prompt and waits until the download ends. */
    private void download(HomeActivity home) throws Exception {
        // prompt() must already be non-null here; both callers wait for it first.
        tap(prompt().getWindow().getDecorView(), app.getString(R.string.updates_btn_download));
        // The newest dialog after the tap is the progress dialog, checked by its message.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.common_update_in_progress),
                ((TextView) progress.findViewById(R.id.progress_dialog_message)).getText().toString());
        // The wait also ends on the error text, so the failed-chunk test returns here and asserts
        // the error afterwards.
        waitFor(() -> !progress.isShowing() || shows(home, R.string.common_undefined_error));
    }

    /** Fills the database from the bundled one, as the splash does on a first start. */
    private void bundledDatabase() throws Exception {
        // The latch carries the callback over to this thread. Only onEndCheck counts down, so the
        // await passes only if the copy reaches its end check within 20 s.
        final CountDownLatch copied = new CountDownLatch(1);
        DatabaseHelper.initWithBackupDatabase(app, OpenHelperManager.getHelper(app, DatabaseHelper.class), false, new DatabaseHelper.IDatabaseSynch() {
            @Override public void onEndCheck() { copied.countDown(); }
            @Override public void onDatabaseAlreadyInitialized() { }
        });
        assertTrue(copied.await(20, TimeUnit.SECONDS));
    }

    private long chunkRows(int order) throws Exception {
        // Counts chunk rows with this "order" value. The tests read 1 as the chunk stored and 0 as
        // the chunk left to be fetched again.
        return ManifestRepository.getInstance().manifestChunkDao.queryForEq("order", order).size();
    }

    private static TCIPoi poi(int id) throws Exception {
        // queryForId gives null when no row has this id, which is how a removed POI shows.
        return ManifestRepository.getInstance().poiDao.queryForId(id);
    }

    @Test
    public void upToDateSavesSettingsAndTreeAndSaysSo() throws Exception {
        bundledDatabase();
        server = StubServer.start(8089, new File("stubs/data"));
        // With false, the only check is the one started by the tap below.
        HomeActivity home = Screens.home(false).get();

        home.otherTab.performClick();
        // Lets the tab change run before the page is looked up and tapped.
        settle();
        tap(((OtherPageFragment) page(home, 3)).getView(), app.getString(R.string.home_other_list_item_update));
        waitFor(() -> shows(home, R.string.updates_not_available));
        assertNull(prompt());
        // The cached tree matches the served file exactly, so the tree is stored even when nothing
        // is new.
        assertEquals(FileUtils.readFileToString(new File("stubs/data/navigationTree.json"), StandardCharsets.UTF_8),
                FileUtils.readFileToString(cachedTree, StandardCharsets.UTF_8));
        assertTrue(new File(app.getCacheDir(), "settings.json").exists());
    }

    @Test
    public void outOfDateAsksOnTheFirstResumeThenStoresTheChangedPoiAndDropsTheRemovedOne() throws Exception {
        bundledDatabase();
        // POI 2005 is present before the download, so its absence afterwards shows a deletion.
        assertNotNull(poi(2005));
        // Kept to show that the POIs of chunk 1, which the edits leave alone, keep their checksum
        // through the download.
        String chunk1 = poi(1001).checksum;
        File data = tmp.newFolder("data");
        // The stub data is copied into a temporary folder so the edits below never touch
        // stubs/data.
        FileUtils.copyDirectory(new File("stubs/data"), data);

        File chunk = new File(data, "chunks/2.json");
        String json = FileUtils.readFileToString(chunk, StandardCharsets.UTF_8)
                .replace("\"Antica Trattoria Suban\"", "\"Antica Trattoria Suban 1865\"");
        // This truncates the chunk at POI 2005. indexOf finds 2005's id, and lastIndexOf finds the
        // comma before it. If the id is the object's first key, that comma ends the previous
        // object. For example, [{"scube_id":2001,...},{"scube_id":2005,...}] becomes
        // [{"scube_id":2001,...}]. Any objects after 2005 are cut off too.
        json = json.substring(0, json.lastIndexOf(",", json.indexOf("\"scube_id\":2005"))) + "]";
        FileUtils.writeStringToFile(chunk, json, StandardCharsets.UTF_8);
        server = StubServer.start(8089, data);

        // With true, the check runs on the first resume, so the prompt appears without a tap.
        HomeActivity home = Screens.home(true).get();
        waitFor(() -> prompt() != null);
        // The prompt cannot be dismissed with back or by touching outside it.
        assertFalse(shadowOf(prompt()).isCancelable());
        download(home);
        assertEquals("Antica Trattoria Suban 1865", poi(2001).name);
        assertNull(poi(2005));
        // The two POIs of the edited chunk end up with the same checksum.
        assertEquals(poi(2001).checksum, poi(2002).checksum);
        assertEquals(chunk1, poi(1001).checksum);
        // After the download there is exactly one chunk row for order 2.
        assertEquals(1, chunkRows(2));
        assertFalse(shows(home, R.string.common_undefined_error));
    }

    @Test
    public void aFailedChunkFailsTheDownloadAndLeavesItToBeFetchedAgain() throws Exception {
        // The stub server answers on 8090; a relay on the app's port 8089 drops the connection for chunk 2.
        server = StubServer.start(8090, new File("stubs/data"));
        // Binds to loopback on the app's port. A backlog of 0 lets the system pick its default.
        relay = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8089), 0);
        relay.createContext("/", exchange -> {
            // For chunk 2, no headers are sent before close() below, so the client sees the
            // connection dropped.
            if (!exchange.getRequestURI().getPath().equals("/api/chunks/2")) {
                byte[] body = IOUtils.toString(new URL("http://127.0.0.1:8090" + exchange.getRequestURI()), StandardCharsets.UTF_8)
                        .replace("127.0.0.1:8090", "127.0.0.1:8089").getBytes(StandardCharsets.UTF_8);
                // The length is known, so the body is sent with a fixed Content-Length.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Every exchange is closed here, whether it was answered or not.
            exchange.close();
        });
        relay.start();
        HomeActivity home = Screens.home(false).get();
        // Deleting the chunk rows for orders 1 to 3 makes every chunk count as missing, so the
        // download fetches all three.
        for (int order = 1; order <= 3; order++)
            ManifestRepository.getInstance().manifestChunkDao.delete(ManifestRepository.getInstance().manifestChunkDao.queryForEq("order", order));

        // Called directly rather than through the Other page, since the first resume did not
        // check.
        home.checkForUpdates(false);
        waitFor(() -> prompt() != null);
        download(home);
        waitFor(() -> shows(home, R.string.common_undefined_error));
        assertEquals(0, chunkRows(2));
        // Chunk 3 is still stored although chunk 2 failed.
        assertEquals(1, chunkRows(3));
        assertFalse(cachedTree.exists());
    }

    @Test
    public void noServerOrNoNetworkShowsItsMessage() throws Exception {
        // No server is listening on 8089, so the check fails to connect.
        HomeActivity home = Screens.home(false).get();
        home.checkForUpdates(false);
        waitFor(() -> shows(home, R.string.common_undefined_error));
        assertFalse(cachedTree.exists());

        // A null active network makes the app see itself as offline. settle() alone is enough
        // here, because no reply has to be waited for.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.checkForUpdates(false);
        settle();
        assertTrue(shows(home, R.string.gigya_error_no_internet_connection));
    }
}
