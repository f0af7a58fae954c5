package unnamed;

import android.app.Activity;
import android.content.Context;

import com.touringclub.android.friuliveneziagiulia.R;

public final class PushManager {
    public Context context;

    /** The resumed activity, until it stops; null while the app is in the background. */
    public Activity currentActivity;

    String apiUrl;

    public static PushManager instance;

    /**
     * Returns the shared instance, or null when push notifications are disabled in the configuration.
     */
    public static PushManager getInstance(Context context) {
        // Returns null before touching the singleton when the flag is off, so callers must
        // null-check. The flag is read again on every call.
        if (!context.getResources().getBoolean(R.bool.cfg_push_enabled)) return null;

        if (instance == null) {
            instance = new PushManager(context);
        } else {
            // On reuse only the context is replaced. apiUrl keeps the values read when the
            // instance was first built.
            instance.context = context;
        }
        return instance;
    }

    private PushManager(Context context) {
        this.context = context;

        String appId = this.context.getString(R.string.cfg_push_application_id);
        this.apiUrl = String.format("%s/pngw/v1/apps/%s", this.context.getString(R.string.cfg_push_application_route), appId);
    }
}
