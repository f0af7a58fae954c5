/*
 * Robolectric tests of the push path end to end. Registration must deliver the instance token to a
 * stub gateway, and an incoming message must produce one notification whose tap intent targets
 * PushNotificationBackActivity. That activity must restart from the splash screen only when no
 * activity is current. A debug sync pass must update the snapshot, copy the database to Downloads
 * and broadcast the end of the update.
 */
package com.elnobex.libraries.appdoitpush.gcm;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;


import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.update.UpdateSynchAdapter;
import com.elnobex.core.update.callback.OnUpdateRequireSnapshot;
import com.google.android.gms.iid.InstanceID;
import com.selsaria.tci.core.UpdateService;
import com.selsaria.tci.core.push.PushNotificationBackActivity;
import com.selsaria.tci.ui.login.LoginActivity;
import com.selsaria.tci.ui.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;
import testutil.ProcessStateReset;
import unnamed.ManifestRepository;
import unnamed.PushManager;

import static com.selsaria.tci.ui.login.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push registration and delivery, the notification's way back into the app, and the sync pass.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationSendsTokenToGateway() throws Exception {
        // The stub gateway listens on port 8089 and serves files from stubs/data; stopping it in
        // finally frees the port even when an assertion fails.
        StubServer server = StubServer.start(8089, new File("stubs/data"));
        try {
            Intent intent = new Intent(app, RegistrationIntentService.class);
            // onHandleIntent is called directly, so registration runs synchronously on the test
            // thread instead of on the IntentService worker thread.
            Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
            // Asks InstanceID again with the same sender id and scope; the test depends on this
            // returning the token the service sent.
            String token = InstanceID.getInstance(app).getToken(app.getString(com.touringclub.android.friuliveneziagiulia.R.string.cfg_push_sender_id), "GCM", null);
            waitFor(() -> server.tokens().contains(token));
            assertTrue(server.tokens().contains(token));
        } finally {
            server.stop();
        }
    }

    @Test
    public void messageShowsNotificationLeadingBackToApp() {
        Intent push = new Intent().putExtra("from", "fvg-sender").putExtra("title", "Festival").putExtra("message", "Tonight in Udine");
        // startCommand(0, 1) delivers the push intent through onStartCommand with no flags and
        // start id 1.
        Robolectric.buildService(PushListenerService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Festival", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Tonight in Udine", shadowOf(shown.get(0)).getContentText().toString());
        // The saved intent is the one wrapped by the notification's PendingIntent, that is, what a
        // tap would launch.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(PushNotificationBackActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Festival", tap.getStringExtra("title"));
    }

    @Test
    public void notificationTapRestartsOnlyWhenAppIsNotInFront() {
        // No current activity stands for the app not being in front.
        PushManager.instance.currentActivity = null;
        PushNotificationBackActivity back = Robolectric.buildActivity(PushNotificationBackActivity.class).create().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // A paused but not stopped activity still counts as current, so the tap only finishes the
        // back activity; after stop the assertions require currentActivity to be cleared.
        login.pause();
        back = Robolectric.buildActivity(PushNotificationBackActivity.class).create().get();
        assertNull(shadowOf(back).getNextStartedActivity());
        assertTrue(back.isFinishing());

        login.stop();
        assertNull(PushManager.instance.currentActivity);
    }

    @Test
    public void syncPassKeepsSnapshotsAndCopiesDatabaseInDebug() throws Exception {
        Robolectric.buildService(UpdateService.class).create();
        // synchAdapter is static and set when the service is created, hence reflection and
        // get(null).
        Field field = UpdateService.class.getDeclaredField("synchAdapter");
        field.setAccessible(true);
        UpdateSynchAdapter adapter = (UpdateSynchAdapter) field.get(null);
        final List<String> updates = new ArrayList<>();
        // Fake snapshot ids: with no last snapshot, the pass is expected to call updateSnapshot
        // exactly once, moving from current to new, recorded as new<-current.
        adapter.mSnapshotCallback = new OnUpdateRequireSnapshot() {
            public String getNewSnapshotId(DatabaseHelper dbHelper) { return "new"; }
            public String getCurrentSnapshotId(DatabaseHelper dbHelper) { return "current"; }
            public String getLastSnapshotId(DatabaseHelper dbHelper) { return null; }
            public void updateSnapshot(DatabaseHelper dbHelper, String newSnapshotId, String oldSnapshotId) {
                updates.add(newSnapshotId + "<-" + oldSnapshotId);
            }
            public void removeSnapshots(DatabaseHelper dbHelper, String excludeId) { }
        };
        ManifestRepository.getInstance().poiDao.countOf();
        Bundle extras = new Bundle();
        // The debug extra makes the pass copy the database file into the public Downloads
        // directory checked below.
        extras.putBoolean("debug", true);
        adapter.onPerformSync(new Account("user", "com.touringclub.android.friuliveneziagiulia"), extras, "authority", null, new SyncResult());

        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DatabaseHelper.getDatabaseName(app));
        waitFor(copy::exists);
        assertEquals(List.of("new<-current"), updates);
        assertTrue(copy.exists());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> UpdateSynchAdapter.FILTER_UPDATE_END.equals(i.getAction())));
    }
}
