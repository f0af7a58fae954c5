/*
 * Turns a received push message bundle into a posted system notification. The bundle's "title" and
 * "message" strings become the notification text, and the whole bundle is carried as extras on the
 * intent that opens the NotificationHelper's target activity when the notification is tapped. The
 * notification id is stored on the helper first and read back from it when posting.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.push.PushNotificationBackActivity;

public final class PushBundleListener implements BundleListener {

    final PushManager pushManager;

    public PushBundleListener(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    @Override
    public final void onMessageReceived(Bundle bundle) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(this.pushManager.context);
        // Casting the millisecond clock to int keeps only its low 32 bits, so the id may be
        // negative; messages arriving in different milliseconds get distinct ids and do not
        // replace each other's notifications.
        notificationHelper.notificationId = (int) System.currentTimeMillis();

        String title = bundle.getString("title");
        String message = bundle.getString("message");

        Intent backIntent = new Intent(this.pushManager.context, PushNotificationBackActivity.class);
        PendingIntent backPending = PendingIntent.getActivity(this.pushManager.context, 0, backIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationHelper helper = NotificationHelper.getInstance(this.pushManager.context);
        Intent notificationIntent = new Intent(helper.context, helper.targetActivity);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addCategory("NOTIFICATION");
        notificationIntent.putExtras(bundle);
        // With request code 0 and FLAG_UPDATE_CURRENT, a still-pending intent matching this one
        // has its extras replaced, so older notifications still on screen open with the newest
        // message's bundle.
        PendingIntent pendingIntent = PendingIntent.getActivity(helper.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_push_notifications);

        NotificationHelper notifier = NotificationHelper.getInstance(this.pushManager.context);
        notifier.notificationManager.notify(notifier.notificationId, builder.build());
    }
}
