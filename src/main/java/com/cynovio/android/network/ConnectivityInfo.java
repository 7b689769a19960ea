package com.cynovio.android.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The state of the device's network.
 */
public final class ConnectivityInfo {
    private static @Nullable NetworkInfo getActiveNetworkInfo(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no active network.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Returns 0 for a cellular network, 1 for Wi-Fi, 2 for another active network and -1 for none.
     */
    public static int getNetworkType(@NonNull Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null) {
            return -1;
        }
        int type = networkInfo.getType();
        // TYPE_MOBILE is 0 and TYPE_WIFI is 1, so those two are returned as they are. Every other
        // type becomes 2.
        return type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI ? type : 2;
    }

    public static boolean isConnected(@NonNull Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // An active network may still be connecting, and only a connected one counts.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The hardware address of the Wi-Fi interface as "aa:bb:cc:dd:ee:ff", or null where the device
     * does not tell it.
     */
    public static @Nullable String getMacAddress() throws SocketException {
        // Only the interface named wlan0 is asked, so a device whose Wi-Fi has another name gives
        // null.
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        byte[] address = wlan == null ? null : wlan.getHardwareAddress();
        if (address == null || address.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : address) {
            if (builder.length() > 0) builder.append(':');
            // Two hex digits per byte with leading zero kept. For example, 0x0a gives "0a" and the
            // byte -1 gives "ff".
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * The first IPv4 address of the device that is not a loopback address, or null if it has none.
     */
    public static @Nullable String getIpAddress() throws SocketException {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                // IPv6 addresses are skipped. "First" follows the order in which the system lists
                // interfaces and addresses.
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return null;
    }

    /**
     * Registers the receiver for connectivity changes on the application context.
     */
    public static void registerReceiver(@NonNull Context context, @NonNull NetworkChangeReceiver receiver) {
        // The application context outlives activities, so the receiver stays registered when an
        // activity ends. Unregistering must use the same application context.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
