/*
 * Reports the device's network type in two ways. Static helpers ask ConnectivityManager for the
 * active NetworkInfo on demand and map it to the TYPE_ constants. An instance registers itself for
 * connectivity broadcasts when it is built, and tells its listener whenever the type seen in a
 * broadcast differs from the one before. The instance methods are the static queries bound to the
 * stored context.
 */
package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

public class NetworkManager extends BroadcastReceiver {
    /**
     * These are this class's own codes: TYPE_NOT means no active network, and TYPE_ANY covers
     * every active type that is neither mobile nor Wi-Fi.
     */
    public static final int TYPE_NOT = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_ANY = 2;

    public interface NetworkTypeListener {
        void onNetworkTypeChanged(int type);
    }

    private final Context context;
    /**
     * Boxed so that null can mean no broadcast has been seen yet, which makes the first broadcast
     * always notify.
     */
    private Integer lastNetworkType;
    private NetworkTypeListener listener;

    public NetworkManager(Context context) {
        // Registration happens in the constructor, so every instance is a separate receiver with
        // its own last type and listener.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.context = context;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Classifies the active network even while it is still connecting, so TYPE_WIFI does not mean
     * the connection is usable; isConnected checks that.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            return TYPE_ANY;
        }

        return TYPE_NOT;
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null ? networkInfo.getTypeName() : null;
    }

    public static boolean isConnectedOrConnecting(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logIntent(intent);

        if ((intent.getAction()).equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int currentNetworkType = getCurrentNetworkType();
            // Comparing an Integer with an int unboxes it, so this compares values. Moving from
            // Wi-Fi to mobile gives last 1 and current 0, and the listener gets 0; a second
            // broadcast while still on mobile stops here. Losing the network delivers TYPE_NOT
            // once.
            if (lastNetworkType != null && lastNetworkType == currentNetworkType) {
                Logger.d("NetworkManager", "It is the same network type" +
                        "as the last received network type (" + lastNetworkType + ").");
                return;
            }
            lastNetworkType = currentNetworkType;
            notifyListener(currentNetworkType);
        }
    }

    public int getCurrentNetworkType() {
        return getNetworkType(context);
    }

    public boolean hasActiveConnection() {
        return isConnectedOrConnecting(context);
    }

    public boolean hasAvailableNetwork() {
        return isAvailable(context);
    }

    public boolean isNetworkConnected() {
        return isConnected(context);
    }

    public void setListener(NetworkTypeListener listener) {
        this.listener = listener;
    }

    public String getCurrentNetworkTypeName() {
        return getNetworkTypeName(context);
    }

    private void notifyListener(int type) {
        if (listener != null) {
            listener.onNetworkTypeChanged(type);
        }
    }

    private void logIntent(Intent intent) {
        // Builds one multi-line verbose log entry with the broadcast's action, its component and
        // each of its extras.
        StringBuilder builder = new StringBuilder();
        builder.append("=================== Network Receiver Intent Info ===================").append('\n');
        builder.append("action: ").append(intent.getAction()).append('\n');
        builder.append("component: ").append(intent.getComponent()).append('\n');

        Bundle extras = intent.getExtras();

        if (extras != null) {
            builder.append("extras: ").append('\n');

            for (String key : extras.keySet()) {
                builder.append("- ").append(key).append(": ").append(extras.get(key))
                        .append('\n');
            }
        }

        builder.append("===================================================================");
        Logger.v("NetworkManager", builder.toString());
    }
}
