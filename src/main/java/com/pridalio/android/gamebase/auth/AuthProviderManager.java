package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ExceptionCheckKt;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.GamebaseException2;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ParameterVerifier;
import com.pridalio.android.gamebase.base.ReflectionUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.language.LocalizedStringContainer;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public final class AuthProviderManager implements LaunchingInfoUpdateListener {

    /**
     * TAG for Logger.
     */
    private static final String TAG = "AuthProviderManager";

    /**
     * Storage for keeping each AuthProvider.
     */
    private final Map<String, AuthProvider> providers = new HashMap<>();

    /**
     * Storage for keeping Settings of AuthProvider.<br>
     * Key : Provider name
     */
    private final Map<String, AuthProviderConfiguration> providerSettings = new HashMap<>();

    /**
     * Writes the same value under the given group into every provider's settings. Only providers
     * that have already gone through initialize() are reached.
     */
    private void broadcastGroupValue(final String group, final Object value) {
        for (final String providerName : providerSettings.keySet()) {
            AuthProviderConfiguration groupValueSettings = providerSettings.get(providerName);
            groupValueSettings.put(group, value);
        }
    }

    /**
     * Assumes every AuthProviderConfiguration already holds a Map under the given group. The "sdk" group is
     * expected to be created by AuthProviderConfiguration from the settingsMap given in initialize(). A
     * missing group would throw NullPointerException here.
     */
    @SuppressWarnings("unchecked")
    private void putProviderInfo(final String group, final String key, final Object value) {
        for (final String providerName : providerSettings.keySet()) {
            AuthProviderConfiguration groupValueSettings = providerSettings.get(providerName);

            Map<String, Object> providerProperties = (Map<String, Object>) groupValueSettings.getGroups().get(group);
            providerProperties.put(key, value);
        }
    }

    /**
     * Gets AuthProvider by name.
     *
     * @param providerName The provider's name
     * @return The AuthProvider instance
     */
    private AuthProvider getProvider(final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");

        return providers.get(providerName);
    }

    /**
     * Gets GuestAccessToken.
     *
     * @return GuestAccessToken
     */
    public static String getGuestAccessToken() {
        // The token is the fixed prefix "GAMEBASE" followed by the device's guest UUID, so it
        // stays the same for as long as that UUID does.
        return "GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID();
    }

    private void putSdkInfo(final String key, final Object value) {
        putProviderInfo("sdk", key, value);
    }

    @NonNull
    private AuthProvider createProvider(String providerName) throws GamebaseException2 {
        try {
            // The guest provider is built in and needs no reflection. The name check ignores case,
            // so "Guest" and "GUEST" also get GuestAuthProvider.
            if ("guest".equalsIgnoreCase(providerName)) {
                return new GuestAuthProvider();
            }
            // Other adapters are found by naming convention. For provider "Facebook" the class
            // looked up is com.pridalio.android.gamebase.auth.facebook.AuthProviderFactory, which
            // must have a static no-arg create(). A missing class or method, or an exception from
            // create(), surfaces as GamebaseException2.
            Class<?> authProviderFactoryClass = ReflectionUtil.loadClass("com.pridalio.android.gamebase.auth."
                    + providerName.toLowerCase()
                    + ".AuthProviderFactory");
            Method createMethod = authProviderFactoryClass.getMethod("create");

            if (createMethod != null) {
                return (AuthProvider) createMethod.invoke(null);
            }
        } catch (Exception e) {
            // Every reflective failure is wrapped in this one exception type, so initialize() can
            // treat "adapter module not present" as an ordinary, logged case rather than a crash.
            throw new GamebaseException2("Not supported provider(" + providerName + ")", e);
        }

        throw new GamebaseException2("Not supported provider(" + providerName + ")");
    }

    /**
     * Creates each AuthProvider based on data delivered as parameter,
     * and call its initialize().
     *
     * @param applicationContext The application context
     * @param allIdpInfoMap      The idp information of all providers
     * @param remoteSettings     The remote settings
     * @param isSandbox          Whether sandbox mode is true or false
     * @return Exception object(Unrecoverable exception), otherwise null.
     */
    @Nullable
    public GamebaseException initialize(@NonNull final Context applicationContext,
                                        @Nullable final Map<String, Object> allIdpInfoMap,
                                        @Nullable final Map<String, Object> remoteSettings,
                                        final boolean isSandbox) {
        // A null map means no IDPs were configured. This counts as success, so null is returned
        // and no providers are created.
        if (allIdpInfoMap == null) {
            Logger.d(TAG, "Launching data does not have IDP information.");
            return null;
        }

        LocalizedStringContainer localizedStringContainer =
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringContainer();

        Set<String> providerNames = allIdpInfoMap.keySet();

        final LaunchingInfo launchingInfo = Gamebase.Launching.getLaunchingInformations();

        // gbidClientId stays null if there is no "gbid" entry, if it is not a map, or if clientId
        // is not a String. Because of this, the cast failures and the NPE are swallowed together.
        String gbidClientId = null;
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> gbidSettings = ((Map<String, Object>) allIdpInfoMap.get("gbid"));
            gbidClientId = (String) gbidSettings.get("clientId");
        } catch (Exception e) {
            /* Do nothing */
        }

        for (String providerName : providerNames) {
            @SuppressWarnings("unchecked")
            Map<String, Object> authProviderInitSettings = (Map<String, Object>) allIdpInfoMap.get(providerName);

            // Unified structure of data settings delivered to each AuthProvider adapter
            Map<String, Object> settingsMap = new HashMap<>();

            // SDK Group
            settingsMap.put("appName", GamebaseSystemInfo.getInstance().getAppName());
            settingsMap.put("deviceLanguageCode", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
            settingsMap.put("displayLanguageCode", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
            settingsMap.put("zoneType", GamebaseSystemInfo.getInstance().getZoneType());
            settingsMap.put("isDebugMode", GamebaseSystemInfo.getInstance().isDebugMode());
            settingsMap.put("isSandbox", isSandbox);

            // Launching Group
            settingsMap.put("gamebaseLoginUrl", launchingInfo.getGamebaseUrl());

            // Provider Group
            settingsMap.put("guestAccessToken", getGuestAccessToken());

            if (gbidClientId != null) {
                settingsMap.put("gbidClientId", gbidClientId);
            }

            AuthProviderConfiguration providerInitSettings =
                    new AuthProviderConfiguration(providerName, settingsMap, authProviderInitSettings, remoteSettings);

            // Set the localized string container
            providerInitSettings.setLocalizedStringContainer(localizedStringContainer);

            // Settings are stored before the provider is created. A provider name with no adapter
            // module therefore still has AuthProviderConfiguration, and later broadcasts reach it. Because
            // login checks settings before the provider, such a name fails with 3002 rather than
            // 3202.
            providerSettings.put(providerName, providerInitSettings);

            try {
                AuthProvider authProvider = createProvider(providerName);

                Logger.v(TAG, "authProvider.initialize(" + providerName + ")");

                // The provider is registered only after initialize() returns. If initialize throws
                // GamebaseException2 or AbstractMethodError, the provider is never added to
                // providers, and later lookups return null.
                authProvider.initialize(applicationContext, providerInitSettings);
                providers.put(providerName, authProvider);

                // Check SDK, Adapter version
                if (!Gamebase.getSDKVersion().equalsIgnoreCase(authProvider.getAdapterVersion())) {
                    String errorMessage = "Gamebase.getSDKVersion(" + Gamebase.getSDKVersion() +
                            ") != " + Strings.capitalize(providerName) + "Provider.getAdapterVersion(" +
                            authProvider.getAdapterVersion() + ")";

                    final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.AuthProviderManager",
                            GamebaseError.NOT_INITIALIZED,
                            errorMessage);
                    
                    Logger.w(TAG, errorMessage);

                    GamebaseInternalReportKt.reportVersionMismatched(
                            "Check Auth Adapter Version(" + providerName + ")",
                            errorMessage);

                    return error;
                }
            } catch (GamebaseException2 notFoundException) {
                Logger.d(TAG, "[" + providerName + "]: Not found the idp adapter module.");
            } catch (AbstractMethodError abstractMethodError) {
                abstractMethodError.printStackTrace();
                Logger.w(TAG, "[" + providerName + "]: AbstractMethodError : " + abstractMethodError.getMessage());
            }
        }

        return null;
    }

    /**
     * Gets the provider version.
     *
     * @param providerName The provider's name
     * @return The provider version
     */
    public String getProviderVersion(@NonNull final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");

        AuthProvider authProvider = getProvider(providerName);

        if (authProvider == null) {
            return null;
        }

        return authProvider.getVersion();
    }

    /**
     * Gets the Provider Names.
     *
     * @return The list of providerName
     */
    public Set<String> getProviderNames() {
        // Returns the live key view of providers, not a copy. Changing providers while iterating
        // over this set would fail.
        return providers.keySet();
    }

    /**
     * Handles the activity result that called by the method <code>onActivityResult</code> of the
     * launched Activity
     *
     * @param requestCode Request code that was set when it was called
     * @param resultCode  Result code indicating the result
     * @param data        Result data that was intended
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every registered provider sees every activity result. Each adapter is expected to ignore
        // request codes that are not its own.
        for (String providerName : getProviderNames()) {
            AuthProvider authProvider = providers.get(providerName);
            if (authProvider != null) {
                authProvider.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Logout the requested provider.
     *
     * @param activity The activity which is execute logout
     * @param providerName The provider's name
     * @param callback The callback object triggered when logout is done
     */
    public void logout(@Nullable final Activity activity,
                        @Nullable final String providerName,
                        @Nullable final GamebaseCallback callback) {
        // An empty or null name is reported with the same code, 3002, as an unknown adapter, but
        // without an appended message.
        if (Strings.isEmpty(providerName)) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER));
            }

            return;
        }

        Logger.d(TAG, "logout(" + providerName + ")");

        AuthProvider providerObject = getProvider(providerName);

        if (providerObject == null) {
            String message = "Auth '" + providerName + "' adapter is not exist.";
            Logger.d(TAG, "Logout Error(" + providerName + ") : " + message);

            if (callback != null) {
                callback.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.AuthProviderManager",
                                GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER,
                                message
                        )
                );
            }

            return;
        }

        // An adapter that is registered but reports a failed status is passed through unchanged.
        // No new error code wraps it here, unlike in login.
        GamebaseException checkStatusError = providerObject.getInitializationError();
        if (ExceptionCheckKt.isFailure(checkStatusError)) {
            Logger.d(TAG, "Logout Error(" + providerName + ", " + checkStatusError.toString() + ")");

            if (callback != null) {
                callback.onCallback(checkStatusError);
            }

            return;
        }

        providerObject.logout(activity, new AuthProvider.LogoutCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "Logout Success(" + providerName + ")");

                if (callback != null) {
                    callback.onCallback(null);
                }
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "Logout Failed by cancel(" + providerName + ")");

                if (callback != null) {
                    callback.onCallback(
                            GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_USER_CANCELED)
                    );
                }
            }

            @Override
            public void onError(GamebaseException error) {
                Logger.d(TAG, "Logout Error(" + providerName + ", " + error.toString() + ")");

                if (callback != null) {
                    callback.onCallback(error);
                }
            }
        });
    }

    /**
     * Login to the requested provider.
     *
     * @param activity        Activity object used for starting other activities
     * @param providerName    The provider's name
     * @param additionalInfo  Additional information for authorization
     * @param gamebaseCallback Callback who can deliver the AuthCredential or Exception
     */
    public void login(final Activity activity, final String providerName,
                      @Nullable final Map<String, Object> additionalInfo,
                      @Nullable final GamebaseDataCallback<AuthProviderCredential> gamebaseCallback) {
        Logger.d(TAG, "login()");

        // Prevent if parameter is invalid.
        GamebaseException error;
        // Both invalid parameters are reported as code 3, with the validation error as the cause.
        // A null activity is checked first.
        if ((error = ParameterVerifier.validateNotNull(activity, "activity")) != null) {
            Logger.d(TAG, "[" + providerName + "] required parameter invalid", error);

            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(
                        null, GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.INVALID_PARAMETER, error)
                );
            }

            return;
        } else if ((error = ParameterVerifier.validateNotEmpty(providerName, "providerName")) != null) {
            Logger.d(TAG, "[" + providerName + "] required parameter invalid", error);

            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(
                        null, GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.INVALID_PARAMETER, error)
                );
            }

            return;
        }

        AuthProvider providerObject = getProvider(providerName);
        // Settings are checked before the provider, so a name missing from both gives 3202. A name
        // with settings but no instance, for example when its adapter module was missing, gives
        // 3002.
        AuthProviderConfiguration initSettings = getProviderSettings(providerName);

        if (initSettings == null) {
            Logger.d(TAG, "Invalid provider initSettings");

            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(
                        null,
                        GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName
                        )
                );
            }

            return;
        }

        Logger.d(TAG, "All AuthProviders : " + providers);

        if (providerObject == null) {
            Logger.d(TAG, "Not supported provider.");

            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(
                        null,
                        GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, providerName
                        )
                );
            }

            return;
        }

        GamebaseException checkStatusError = providerObject.getInitializationError();
        if (!GamebaseError.isSuccess(checkStatusError)) {
            Logger.d(TAG, "[" + providerName + "] initialize failed", checkStatusError);

            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(
                        null,
                        GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.AuthProviderManager",
                                GamebaseError.AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR,
                                providerName,
                                checkStatusError)
                );
            }

            return;
        }

        // Set the localized string container
        LocalizedStringContainer localizedStringContainer =
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringContainer();
        // The container is refreshed on every login, so a display language changed after
        // initialize() is still picked up.
        initSettings.put("EXTRA_KEY_LOCALIZED_STRING_CONTAINER", localizedStringContainer);

        // Set the Additional Info
        initSettings.setAdditionalInfo(additionalInfo);

        // Set the 3rd IdP info
        boolean hasThirdIdP = false;

        if (additionalInfo != null) {
            if (additionalInfo.containsKey("thirdIdPCode")) {
                String thirdIdPProviderName = (String) additionalInfo.get("thirdIdPCode");

                // A third IdP is used only when it names a different provider from the one logging
                // in. The name check ignores case. The third provider's instance and settings may
                // be null if it is not registered.
                if (!Strings.isEmpty(thirdIdPProviderName) && !providerName.equalsIgnoreCase(thirdIdPProviderName)) {
                    hasThirdIdP = true;

                    initSettings.put("thirdIdPCode", thirdIdPProviderName);
                    initSettings.put("thirdAuthProvider", getProvider(thirdIdPProviderName));
                    initSettings.put("thirdAuthProviderConfiguration", getProviderSettings(thirdIdPProviderName));
                }
            }
        }

        // initSettings is shared across logins. Stale third-IdP entries from an earlier login must
        // be cleared, or they would leak into this one.
        if (!hasThirdIdP) {
            initSettings.remove("thirdIdPCode");
            initSettings.remove("thirdAuthProvider");
            initSettings.remove("thirdAuthProviderConfiguration");
        }

        providerObject.login(activity, initSettings, new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
                Logger.d(TAG, "Login successful");

                if (gamebaseCallback != null) {
                    gamebaseCallback.onCallback(credential, null);
                }
            }

            @Override
            public void onCancel(@Nullable Intent data) {
                Logger.d(TAG, "Login Cancel");

                if (gamebaseCallback != null) {
                    gamebaseCallback.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_USER_CANCELED, data)
                    );
                }
            }

            @Override
            public void onFail(GamebaseException error) {
                Logger.d(TAG, "Login Error");

                if (gamebaseCallback != null) {
                    gamebaseCallback.onCallback(null, error);
                }
            }
        });
    }

    /**
     * Sets the Idp(idp/idpConfig) information.
     *
     * @param idpInformation The IDP Information
     */
    public void setLaunchingIdpInfo(final Map<String, Object> idpInformation) {
        // Only providers that already have settings are updated. An IDP that appears first in
        // idpInformation is ignored until initialize() runs for it. A null idpInformation makes
        // each get() throw, and the exception is logged per provider.
        Set<String> providerNames = providerSettings.keySet();
        for (String providerName : providerNames) {
            try {
                @SuppressWarnings("unchecked")
                final Map<String, Object> providerInfo = (Map<String, Object>) idpInformation.get(providerName);
                providerSettings.get(providerName).put("launching.app.idP", providerInfo);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
        }
    }

    /**
     * Whether the Gamebase SDK will be displayed in development mode.
     *
     * @param debugMode {@code true} is debug mode, {@code false} is release mode.
     */
    public void setDebugMode(final boolean debugMode) {
        putSdkInfo("isDebugMode", debugMode);
    }

    /**
     * Withdraw from the requested provider.
     *
     * @param activity The activity which is execute withdraw
     * @param providerName The provider's name
     * @param callback The callback object triggered when withdraw is done
     */
    public void withdraw(@NonNull Activity activity, @Nullable final String providerName, @Nullable final GamebaseCallback callback) {
        // This mirrors logout: an empty name, an unknown adapter and a failed status are rejected
        // before withdraw runs. Cancel maps to 3001.
        if (Strings.isEmpty(providerName)) {
            if (callback != null) {
                callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER));
            }

            return;
        }

        Logger.d(TAG, "withdraw(" + providerName + ")");

        AuthProvider providerObject = getProvider(providerName);

        if (providerObject == null) {
            String message = "Auth '" + providerName + "' adapter is not exist.";
            Logger.d(TAG, "Withdraw Error(" + providerName + ") : " + message);

            if (callback != null) {
                callback.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.AuthProviderManager",
                                GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER,
                                message
                        )
                );
            }

            return;
        }

        GamebaseException checkStatusError = providerObject.getInitializationError();
        if (ExceptionCheckKt.isFailure(checkStatusError)) {
            Logger.d(TAG, "Withdraw Error(" + providerName + ", " + checkStatusError.toString() + ")");

            if (callback != null) {
                callback.onCallback(checkStatusError);
            }

            return;
        }

        providerObject.withdraw(activity, new AuthProvider.WithdrawCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "Withdraw Success(" + providerName + ")");

                if (callback != null) {
                    callback.onCallback(null);
                }
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "Withdraw Failed by cancel(" + providerName + ")");

                if (callback != null) {
                    callback.onCallback(
                            GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_USER_CANCELED)
                    );
                }
            }

            @Override
            public void onError(GamebaseException error) {
                Logger.d(TAG, "Withdraw Error(" + providerName + ", " + error.toString() + ")");

                if (callback != null) {
                    callback.onCallback(error);
                }
            }
        });
    }

    /**
     * Sets the remote settings of every provider.
     *
     * @param remoteSettings The remote settings
     */
    public void setRemoteSettings(final Map<String, Object> remoteSettings) {
        broadcastGroupValue("launching.tcgbClient.remoteSettings", remoteSettings);
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        setLaunchingIdpInfo(launchingInfo.getIdpInfo());

        // Set launching.tcgbClient.remoteSettings
        ValueObject forceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();
        try {
            // forceRemoteSettings is serialized to JSON and parsed back to a Map, so providers
            // receive plain map data. A parse failure leaves the previous remote settings in
            // place.
            setRemoteSettings(JsonUtil.toMap(forceRemoteSettings.toJsonString()));
        } catch (JSONException ignore) {
            Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.");
        }
    }

    /**
     * Gets the AuthProviderConfiguration by Provider name.
     *
     * @param providerName The provider's name
     * @return The AuthProviderConfiguration instance
     */
    public AuthProviderConfiguration getProviderSettings(final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");

        return providerSettings.get(providerName);
    }

    /**
     * Gets the provider's profile
     *
     * @param providerName The provider's name
     * @return The provider's profile
     */
    public AuthProviderProfile getProviderProfile(@NonNull final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");

        AuthProvider authProvider = getProvider(providerName);

        if (authProvider == null) {
            return null;
        }

        return authProvider.getProfile();
    }

    /**
     * Gets the used provider id.
     *
     * @param providerName The provider's name
     * @return The used provider id
     */
    public String getUserId(@NonNull final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");

        AuthProvider authProvider = getProvider(providerName);

        if (authProvider == null) {
            return null;
        }

        return authProvider.getUserId();
    }

    /**
     * Gets the provider's access token.
     *
     * @param providerName The provider's name
     * @return The access token the provider holds
     */
    public String getProviderIDP(@NonNull final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");

        AuthProvider authProvider = getProvider(providerName);

        if (authProvider == null) {
            return null;
        }

        return authProvider.getAccessToken();
    }

    /**
     * Gets the used provider logged in status.
     *
     * @param providerName provider name
     * @return The logged in status of the provider
     */
    public boolean isProviderLoggedIn(final String providerName) {
        // An empty name or an unregistered provider reports "logged in" as true. Callers must not
        // read true as proof of an active provider session.
        if (Strings.isEmpty(providerName)) {
            return true;
        }

        AuthProvider provider = providers.get(providerName);
        if (provider == null) {
            return true;
        }

        return provider.isLoggedIn();
    }

    /**
     * Sets the Device language code.
     *
     * @param deviceLanguageCode device language code
     */
    public void setDeviceLanguageCode(final String deviceLanguageCode) {
        putSdkInfo("deviceLanguageCode", deviceLanguageCode);
    }

    /**
     * Sets the Display language code.
     *
     * @param displayLanguageCode display language code
     */
    public void setDisplayLanguageCode(final String displayLanguageCode) {
        putSdkInfo("displayLanguageCode", displayLanguageCode);
    }
}
