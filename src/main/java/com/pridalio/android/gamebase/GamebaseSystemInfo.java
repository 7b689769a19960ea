package com.pridalio.android.gamebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.AppNameUtil;
import com.pridalio.android.gamebase.base.DeviceInfoUtil;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.ZoneType;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;
import com.pridalio.android.gamebase.internal.listeners.ValueListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide holder of SDK and device information. Getters that take applicationContext or
 * gamebaseLanguage rely on initialize() having been called first.
 */
public final class GamebaseSystemInfo {
    private String                      appId;
    private String                      appVersion;
    private Context                     applicationContext;
    private GamebaseConfiguration       configuration;
    private String                      countryCode;
    private String                      deviceKey;
    private String                      gameEngine;
    private GamebaseLanguage            gamebaseLanguage;
    private String                      guestUuid;
    private String                      serverApiVersion;
    private String                      storeCode;
    private String                      zoneType;

    private boolean debugMode = false;

    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners during notification
     * without ConcurrentModificationException. Adding an equal listener twice keeps only one copy.
     */
    private CopyOnWriteArraySet<ValueListener> systemInfoListeners = new CopyOnWriteArraySet<>();

    /**
     * Listeners run synchronously on the calling thread. If one throws, the listeners after it are
     * not called.
     */
    private <T> void notifyListeners(@NonNull T result) {
        for (ValueListener listener : systemInfoListeners) {
            listener.onValue(result);
        }
    }

    private void notifyStoreCodeChanged(@Nullable final String currStoreCode,
                                        @NonNull final String newStoreCode) {
        notifyListeners(new GamebaseSystemInfoStoreCodeChangedResult(currStoreCode, newStoreCode));
    }

    /**
     * A store code is valid only if the launching info maps it to a non-empty IAP id. Any
     * exception, including one from missing launching info, counts as invalid.
     */
    private boolean isValidStoreCode(@NonNull final String storeCode) {
        try {
            LaunchingModule launchingModule = LaunchingModule.getInstance();
            LaunchingInfo launchingInfo = launchingModule.getLaunchingInfo();
            String iapId = launchingInfo.getIapId(storeCode);

            return ((iapId != null) && (!iapId.equals("")));
        } catch (Exception e) {
            Logger.w("GamebaseSystemInfo", "[Exception] Store app id in IAP Console is not valid : " + e.getMessage());
            return false;
        }
    }

    private void notifyWrongStoreCodeChanged(@Nullable final String currStoreCode,
                                             @NonNull final String newStoreCode) {
        notifyListeners(new GamebaseSystemInfoWrongChangedStoreCode(currStoreCode, newStoreCode));
    }

    /**
     * @ignore
     */
    private static class InstanceHolder {
        /**
         * The holder idiom creates the instance on the first getInstance() call, and class
         * initialization makes that thread-safe.
         */
        private static final GamebaseSystemInfo instance = new GamebaseSystemInfo();
    }

    /**
     * Returns a single instance of GamebaseSystemInfo.
     *
     * @return a single instance of GamebaseSystemInfo.
     */
    public static GamebaseSystemInfo getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Registers a callback to be invoked when an event for change system data.
     *
     * @param listener event {@code listener} The callback that will run.
     */
    public void addOnSystemInfoListener(final ValueListener listener) {
        systemInfoListeners.add(listener);
    }

    /**
     * @ignore
     */
    void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * @param appId New application ID.
     * @ignore
     */
    void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @param appVersion New application version.
     * @ignore
     */
    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Returns the game id. Returns the Gamebase Console game id value if defined, otherwise null.
     *
     * @return Game id value or null.
     */
    @Nullable
    public String getAppId() {
        return appId;
    }

    /**
     * Returns the app name.
     *
     * @return The app name.
     */
    public String getAppName() {
        return AppNameUtil.getAppName(applicationContext);
    }

    /**
     * Returns the app version. Returns the Gamebase Console app version value if defined, otherwise null
     *
     * @return The app version.
     */
    @Nullable
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Returns the SDK application context.
     *
     * @return The SDK application context.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Returns the carrier code.
     *
     * @return The carrier code.
     */
    public String getCarrierCode() {
        return DeviceInfoUtil.getSimOperator(applicationContext);
    }

    /**
     * Returns the name of the service provider.
     *
     * @return carrier name.
     */
    public String getCarrierName() {
        return DeviceInfoUtil.getNetworkOperatorName(applicationContext);
    }

    /**
     * Returns information about the application.
     *
     * @return information about the application.
     */
    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the display language code on GamebaseSystemInfo Configuration.
     *
     * @return The display language code on GamebaseSystemInfo Configuration.
     */
    public String getConfigurationLanguageCode() {
        // Throws NullPointerException until setConfiguration() has been called.
        return configuration.getDisplayLanguageCode();
    }

    /**
     * Returns the country code reflected by state.
     *
     * @return The country code reflected by state.
     */
    @NonNull
    public String getCountryCode() {
        // The first non-empty result is cached, so later SIM or locale changes are not seen. The
        // lookup order is SIM country, then locale country, then "ZZ". Locale.ROOT keeps
        // upper-casing independent of the default locale, so "kr" becomes "KR".
        if (countryCode == null || countryCode.equals("")) {
            String code          = DeviceInfoUtil.getSimCountryIso(applicationContext);
            Logger.v("GamebaseSystemInfo", "Country code from SIM: " + code);
            if (code == null || code.equals("")) {
                code = LocaleUtil.getCountryCode();
                Logger.v("GamebaseSystemInfo", "Country code from locale: " + code);
            }
            countryCode = (code == null || code.equals("")) ? "ZZ" : code.toUpperCase(Locale.ROOT);
        }
        Logger.v("GamebaseSystemInfo", "Country code: " + countryCode);
        return countryCode;
    }

    /**
     * Returns the country code of the locale.
     *
     * @return The country code of the locale.
     */
    @NonNull
    public String getCountryCodeOfDevice() {
        // Unlike getCountryCode(), this is read fresh on each call and not cached.
        String code          = LocaleUtil.getCountryCode();
        return (code == null || code.equals("")) ? "ZZ" : code.toUpperCase(Locale.ROOT);
    }

    /**
     * Returns the country code of the SIM card.
     *
     * @return The country code of the SIM card..
     */
    @NonNull
    public String getCountryCodeOfUSIM() {
        String code          = DeviceInfoUtil.getSimCountryIso(applicationContext);
        return (code == null || code.equals("")) ? "ZZ" : code.toUpperCase(Locale.ROOT);
    }

    /**
     * Returns the device key.
     *
     * @return The device key.
     */
    @NonNull
    public String getDeviceKey() {
        // The lookup order is memory, then the "device_key" preference, then the device id, then a
        // random UUID. A newly made key is saved so later launches reuse it.
        if (deviceKey == null) {
            deviceKey = PreferencesUtil.getString("device_key", null);
            Logger.i("GamebaseSystemInfo", "Load device key from preferences: " + deviceKey);
            if (deviceKey == null) {
                deviceKey = DeviceInfoUtil.getDeviceId(applicationContext);
                Logger.i("GamebaseSystemInfo", "generate by android id device key: " + deviceKey);
                if (deviceKey == null) {
                    deviceKey = Utility.generateUuid();
                    Logger.i("GamebaseSystemInfo", "generate by UUID device key: " + deviceKey);
                }
                PreferencesUtil.putString("device_key", deviceKey);
            }
        }
        Logger.i("GamebaseSystemInfo", "device key: " + deviceKey);
        return deviceKey;
    }

    /**
     * Returns the device language code.
     *
     * @return The device language code.
     */
    @Nullable
    public String getDeviceLanguageCode() {
        return LocaleUtil.getLanguageCode();
    }

    /**
     * Returns the device model.
     *
     * @return The device model.
     */
    public String getDeviceModel() {
        return DeviceInfoUtil.getDeviceModel();
    }

    /**
     * Returns the display language code.
     *
     * @return The display language code.
     */
    @NonNull
    public String getDisplayLanguageCode() {
        // Throws NullPointerException before initialize(). getGamebaseLanguage() guards against
        // that case.
        return gamebaseLanguage.getDisplayLanguageCode();
    }

    /**
     * Returns the game engine name.
     *
     * @return The game engine name.
     */
    @Nullable
    public String getGameEngine() {
        return gameEngine;
    }

    /**
     * Returns the language controller.
     *
     * @return The language controller.
     */
    public GamebaseLanguage getGamebaseLanguage() {
        // Before initialize(), each call returns a new GamebaseLanguage that is never stored.
        GamebaseLanguage language = gamebaseLanguage;
        if (language == null) {
            Logger.e("GamebaseSystemInfo", "Initialize Gamebase First");
            language = new GamebaseLanguage();
        }
        return language;
    }

    /**
     * Returns the guest UUID.
     *
     * @return The guest UUID.
     */
    public String getGuestUUID() {
        // The guest UUID is made once and saved under "guest_uuid". It keeps the same value across
        // launches until the preferences are cleared.
        if (guestUuid == null) {
            guestUuid = PreferencesUtil.getString("guest_uuid", null);
            Logger.i("GamebaseSystemInfo", "Load guest UUID from preferences: " + guestUuid);
            if (guestUuid == null) {
                guestUuid = Utility.generateUuid();
                Logger.i("GamebaseSystemInfo", "generate guest UUID: " + guestUuid);
                PreferencesUtil.putString("guest_uuid", guestUuid);
            }
        }
        Logger.i("GamebaseSystemInfo", "guest UUID: " + guestUuid);
        return guestUuid;
    }

    /**
     * Returns the network name.
     *
     * @return The network name.
     */
    @Nullable
    public String getNetworkName() {
        return NetworkManager.getNetworkTypeName(applicationContext);
    }

    /**
     * Returns carrier name.
     *
     * @return The name of registered carrier.
     */
    public String getNetworkOperatorName() {
        return DeviceInfoUtil.getNetworkOperatorName(applicationContext);
    }

    /**
     * Returns the OS version.
     *
     * @return The OS version.
     */
    public String getOsVersion() {
        return DeviceInfoUtil.getOsVersion();
    }

    /**
     * Returns the api version for sdk.
     *
     * @return The api version for sdk.
     */
    @Nullable
    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * Returns the websocket server url.
     *
     * @return The websocket server url.
     */
    public String getServerUrl() {
        // The "gamebase.server.url" system property overrides the zone-based address.
        if (System.getProperty("gamebase.server.url") != null) return System.getProperty("gamebase.server.url");
        // based at zoneType
        switch (this.getZoneType()) {
            case "beta":
                return "wss://gslb-gamebase.beta-nhncloudservice.com:11443/lh";
            case "alpha":
                return "wss://gslb-gamebase.alpha-nhncloudservice.com:11443/lh";
            case "real":
            default:
                return "wss://gslb-gamebase.nhncloudservice.com:11443/lh";
        }
    }

    /**
     * Returns the store code.
     *
     * @return The store code.
     */
    @Nullable
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Returns the zone type.
     *
     * @return The zone type.
     */
    @NonNull
    public String getZoneType() {
        // This getter writes the normalized value back into the field. A null or empty zone, or
        // any zone other than alpha or beta, becomes "real".
        if (this.zoneType == null || this.zoneType.isEmpty()) {
            this.zoneType = "real";
        }
        if ( !ZoneType.isAlpha(this.zoneType) && !ZoneType.isBeta(this.zoneType) ) {
            this.zoneType = "real";
        }
        return this.zoneType;
    }

    /**
     * @ignore
     */
    private GamebaseSystemInfo() {
    }

    /**
     * @param gameEngine The game engine name.
     */
    void setGameEngine(String gameEngine) {
        this.gameEngine = gameEngine;
    }

    /**
     * @param serverApiVersion The api version for sdk.
     */
    void setServerApiVersion(String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
    }

    /**
     * Initialize resource for GamebaseSystemInfo.
     *
     * @param applicationContext The application context.
     * @param gamebaseLanguage   The language controller.
     */
    public void initialize(Context applicationContext, GamebaseLanguage gamebaseLanguage) {
        this.applicationContext = applicationContext;
        this.gamebaseLanguage = gamebaseLanguage;
    }

    /**
     * Returns whether debug mode is enabled.
     *
     * @return true/false.
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * @param storeCode The store code.
     */
    protected void setStoreCode(final String storeCode) {
        final String currStoreCode = this.storeCode;
        final String newStoreCode  = storeCode;

        // The comparison ignores case. A code that differs only in case is dropped without notice,
        // and the stored casing is kept.
        if (currStoreCode != null && currStoreCode.equalsIgnoreCase(newStoreCode)) {
            return;
        }

        // Null or empty codes are always rejected. The IAP lookup runs only after GamebaseCore is
        // initialized, so before that any non-empty code is accepted. On rejection the old value
        // is kept and listeners get "null" in place of a null code.
        if (newStoreCode == null || newStoreCode.equalsIgnoreCase("") || (GamebaseCore.getInstance().isInitialized() && !isValidStoreCode(newStoreCode))) {
            Logger.w("GamebaseSystemInfo", "Set store code to '" + (newStoreCode == null ? "null" : newStoreCode) + "'. But there is no information in TOAST IAP Console.");
            notifyWrongStoreCodeChanged(currStoreCode, newStoreCode == null ? "null" : newStoreCode);
            return;
        }

        // The field is set before notifying, so listeners that call getStoreCode() see the new
        // code.
        this.storeCode = newStoreCode;
        notifyStoreCodeChanged(currStoreCode, newStoreCode);
    }

    /**
     * @param zoneType The zone type.
     */
    void setZoneType(String zoneType) {
        // The zone is stored as given. getZoneType() normalizes it when it is read.
        this.zoneType = zoneType;
    }

    /**
     * Removes all of the elements from the registered callbacks.
     */
    public void removeAllOnSystemInfoListener() {
        systemInfoListeners.clear();
    }

    /**
     * Removes the callbacks from the registered callbacks.
     *
     * @param listener A listener which should be called when the event occurs.
     */
    public void removeOnSystemInfoListener(final ValueListener listener) {
        systemInfoListeners.remove(listener);
    }

    /**
     * @param configuration Information about the application.
     */
    public void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the Android Code.
     *
     * @return The Android Code.
     */
    @NonNull
    public String getOsCode() {
        return "Android";
    }

    /**
     * for Gamebase Server
     * @ignore
     */
    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    /**
     * Returns the SDK version.
     *
     * @return The SDK version.
     */
    @NonNull
    public String getSDKVersion() {
        return "2.43.0";
    }
}
