// Stand-in for Google Play services' GoogleApiClient (play-services-base 18), only the members the SDK's
// Google adapter calls: it connects to the (stand-in) Play services, which are always there, and tells
// its callbacks on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final Map<Api<?>, Object> apis = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public Context getContext() {
        return builder.context;
    }

    /** The options the client was built with for the API, or null. */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) builder.apis.get(api);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            connecting = false;
            connected = true;
            for (ConnectionCallbacks callbacks : builder.connectionCallbacks) {
                callbacks.onConnected(null);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }
}
