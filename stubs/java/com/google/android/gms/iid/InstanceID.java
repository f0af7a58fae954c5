// Stand-in for Google Play services' InstanceID (GCM registration): makes a random token once per
// sender and scope and keeps it in the app's SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /** Returns the kept token for this sender and scope, making one on first call. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // No network call, extras ignored, never throws; Play services fetches the token from GCM
        // over the network and can throw IOException.
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                // URL-safe, since the app puts the token into a query string unencoded
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
