package com.cynovio.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.MainThread;

import com.cynovio.android.Log2;

/**
 * A default network change receiver for connectivity action.
 *
 * <h3>How to use</h3>
 * Define a YourNetworkChangeReceiver class that extended this class and implements abstract methods.
 *
 * <pre>{@code
 * public class YourNetworkChangeReceiver extends NetworkChangeReceiver {
 *     &#64;Override
 *     public void onNetworkChanged(NetworkInfo activeNetworkInfo) {
 *          // Implements the code to be executed in response to the change of network information here.
 *     }
 * }
 * }</pre>
 */
public abstract class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    /**
     * Holds the type of the last active network, or null when there was none or nothing has been
     * received yet.
     */
    private Integer lastNetworkType;

    /**
     * Returns true only when both the previous and the current type are non-null and equal. Any
     * other case stores the current type, so a switch to no network followed by a return to the
     * same type counts as two changes.
     */
    private boolean isSameNetworkAsLast(NetworkInfo activeNetworkInfo) {
        Integer currentNetworkType = activeNetworkInfo != null ? activeNetworkInfo.getType() : null;
        // A change in connection state within the same type, such as connected to disconnected on
        // Wi-Fi, is reported as the same network and suppressed.
        if (lastNetworkType != null && currentNetworkType != null && lastNetworkType.equals(currentNetworkType)) {
            Log2.debug(TAG, "It is the same network type"
                    + "as the last received network type (" + lastNetworkType + ": " + activeNetworkInfo.isConnected() + ").");
            return true;
        }
        lastNetworkType = currentNetworkType;
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts other than the connectivity action are ignored, so registering for extra
        // actions never reaches onNetworkChanged.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Repeated broadcasts for the same network type are dropped here, so onNetworkChanged only
        // sees transitions. A null active network is passed through as a change.
        if (isSameNetworkAsLast(activeNetworkInfo)) {
            return;
        }
        onNetworkChanged(activeNetworkInfo);
    }

    /**
     * This method is called whenever the network status changes.
     *
     * @param activeNetworkInfo A {@link NetworkInfo} instance can be used to find out the
     *                          coarse-grained type and state of the network.
     */
    @MainThread
    public abstract void onNetworkChanged(NetworkInfo activeNetworkInfo);
}
