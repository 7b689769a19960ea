/*
 * Reports the device's network state to the rest of the SDK through a lazily created singleton.
 * start(context) builds the NetworkManager and registers the listener made in the constructor.
 * From then on, each type change logs the connection state and publishes a "network" ObserverData
 * to DeviceInfo, with the raw type as code and its name as message. Until start has run, the three
 * query methods log an error and return -1, null or false instead of reaching the manager.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Gamebase Network monitor
 */

/* package */ final class AppStateTracker {

    private static final String TAG = "GamebaseNetworkManager";

    /**
     * Stays null until start is called, and each query checks it first. A second start replaces it
     * with a new manager.
     */
    private NetworkManager networkManager;

    private AppStateTracker() {
        // Built once here rather than in start, so every manager that start creates gets this same
        // listener instance.
        networkListener = type -> onNetworkChanged(type);
    }

    public static AppStateTracker getInstance() {
        return NetworkMonitorHolder.INSTANCE;
    }

    private String networkTypeName(int status) {
        // Maps the codes listed on getNetworkType to message text. For example, 1 gives "wifi",
        // and any other value, including -1, gives "undefined".
        switch (status) {
            case 2:
                return "any";
            case 0:
                return "mobile";
            case 1:
                return "wifi";
            default:
                return "undefined";
        }
    }

    NetworkManager.NetworkTypeListener networkListener;

    private void onNetworkChanged(int type) {
        Logger.d(TAG, "onChangedStatus(" + type + ")");

        // The connection log asks the manager for its state; it does not derive it from the type
        // code being reported.
        if (isNetworkConnected()) {
            Logger.v(TAG, "Network was connected");
        } else {
            Logger.v(TAG, "Network was disconnected");
        }

        ObserverData observerData = new ObserverData.Builder("network")
                .withCode(type)
                .withMessage(networkTypeName(type))
                .build();

        DeviceInfo.getInstance().handleObserverData(observerData);
    }

    public void start(Context context) {
        networkManager = new NetworkManager(context);
        networkManager.setListener(networkListener);
    }

    /**
     * @return Network type number.<br/>
     *
     * -1 : Fail to get the network type.<br/>
     *  0 : Mobile network<br/>
     *  1 : Wifi network<br/>
     *  2 : Any type<br/>
     */
    public int getNetworkType() {
        if (networkManager == null) {
            Logger.e(TAG, "Gamebase should be initialized first.");
            return -1;
        }

        return networkManager.getCurrentNetworkType();
    }

    /**
     * @return Network type name.
     */
    @Nullable
    public String getNetworkInfo() {
        if (networkManager == null) {
            Logger.e(TAG, "Gamebase should be initialized first.");
            return null;
        }

        return networkManager.getCurrentNetworkTypeName();
    }

    /**
     * @return Network status.
     */
    public boolean isNetworkConnected() {
        if (networkManager == null) {
            Logger.e(TAG, "Gamebase should be initialized first.");
            return false;
        }

        return networkManager.isNetworkConnected();
    }

    /**
     * Thread safe singleton holder
     */
    private static class NetworkMonitorHolder {
        private static final AppStateTracker INSTANCE = new AppStateTracker();
    }
}
