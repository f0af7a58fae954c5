// Stand-in for Google Play services' GoogleApiClient: keeps the APIs it was built with and a
// connected flag; connect reports onConnected to the callbacks on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Set<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;

    private GoogleApiClient(Set<Api> apis, List<ConnectionCallbacks> callbacks) {
        this.apis = apis;
        this.callbacks = callbacks;
    }

    public void connect() {
        if (connected) {
            return;
        }
        // The client counts as connected at once, before onConnected runs, whereas the real client
        // reports isConnected false until the connection is made.
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** True when connected and built with the given API. */
    public boolean hasConnectedApi(Api api) {
        return connected && apis.contains(api);
    }

    public static final class Builder {

        private final Set<Api> apis = new HashSet<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        /**
         * The context is ignored; the real builder keeps it to bind to Google Play services.
         */
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Kept for the caller's chain: the stand-in's connection never fails. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis, callbacks);
        }
    }
}
