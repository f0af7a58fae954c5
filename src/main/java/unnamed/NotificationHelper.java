/*
 * Lazily created process-wide holder. The first getInstance call fixes the context and looks up
 * the NotificationManager, and every later call returns that same object whatever context it
 * passes. The remaining public fields start as null or 0 and are assigned by callers.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Singleton holding the push wiring: where notifications lead, who handles messages and tokens,
 * and the notification id and manager.
 */
public final class NotificationHelper {

    private static NotificationHelper instance;

    public Context context;
    public NotificationManager notificationManager;
    public Class<?> targetActivity;
    public BundleListener bundleListener;
    public TokenListener tokenListener;
    public int notificationId;

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so an Activity passed in is not held for the life of
            // the process.
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
