// Stand-in for Fabric (crash reporting set-up): keeps the context and kits of the first with call
// and does nothing else.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static Fabric singleton;

    final Context context;
    final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(), kits);
        }
        return singleton;
    }
}
