package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.LogLevel;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.List;
import java.util.Map;

/**
 * It provides a collection of Gamebase API.
 * This class contains methods related to Gamebase's initialization, login, user authentication, store and in-app purchase-related functions.
 */
public final class Gamebase {

    // <editor-fold desc="Core">
    /**
     * It initializes Gamebase SDK.
     *
     * @param activity          requisite
     * @param configuration     {@link GamebaseConfiguration} data required for initialization
     * @param launchingCallback It is called when Gamebase is initialized, The instance of the class related to the result is passed as an argument.
     */
    public static void initialize(final Activity activity, final GamebaseConfiguration configuration, @Nullable final GamebaseDataCallback<LaunchingInfo> launchingCallback) {
        // Starts initialization through the core singleton; the launching callback may be null.
        GamebaseCore.getInstance().initialize(activity, configuration, launchingCallback);
    }

    /**
     * This is an API that handles the result of requesting activity.
     * It's an alias of Activity.onActivityResult(int, int, Intent).
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity's result is handed on to the core.
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * It issues a transfer account.
     *
     * @param callback Method to be called with the issued transfer account information.
     */
    public static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.issueTransferAccount(callback);
    }

    /**
     * It returns whether Gamebase debug mode is set or not.
     *
     * @return true if debug mode is set
     */
    public static boolean isDebugMode() {
        return GamebaseCore.DebugApi.isDebugMode();
    }

    /**
     * It sets debug mode of Gamebase SDK.
     *
     * @param isDebug true if set to debug mode; otherwise false
     */
    public static void setDebugMode(boolean isDebug) {
        GamebaseCore.DebugApi.setDebugMode(isDebug);
        // Gamebase's own debug flag is set first, then the same value is passed to the NHN Cloud
        // SDK, so both log at the same verbosity. Dropping the second call would leave the Cloud
        // SDK modules at their previous debug setting.
        CynoVioSdk.setDebugMode(isDebug);
    }

    /**
     * Returns the user ID.
     *
     * @return User ID
     */
    public static String getUserID() {
        return GamebaseCore.AuthApi.getUserId();
    }

    /**
     * Returns the access token.
     *
     * @return Access token
     */
    public static String getAccessToken() {
        return GamebaseCore.AuthApi.getAccessToken();
    }

    /**
     * Returns the display language code.
     *
     * @return Display language code
     */
    public static String getDisplayLanguageCode() {
        return GamebaseCore.LanguageApi.getDisplayLanguageCode();
    }

    /**
     * Sets the display language code.
     *
     * @param languageCode Language code
     */
    public static void setDisplayLanguageCode(final String languageCode) {
        GamebaseCore.LanguageApi.setDisplayLanguageCode(languageCode);
    }
    // </editor-fold>

    // <editor-fold desc="SystemInfoManager">
    /**
     * It returns the country code of mobile device.
     *
     * @return The country code of mobile device
     */
    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    /**
     * It returns the country code of USIM card.
     *
     * @return The country code of USIM card
     */
    public static String getCountryCodeOfUSIM() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    /**
     * It returns the country code of USIM card or Device.
     *
     * @return The country code of USIM card or Device
     */
    public static String getCountryCode() {
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    /**
     * It returns the language code of mobile device.
     *
     * @return The code of mobile device
     */
    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    /**
     * Gets the carrier code for the SIM card currently on the device.
     *
     * @return carrier code
     */
    public static String getCarrierCode() {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    /**
     * Gets the carrier name for the SIM card currently on the device.
     *
     * @return carrier name
     */
    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    /**
     * It returns the SDK version.
     *
     * @return SDK version
     */
    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }
    // </editor-fold>

    // <editor-fold desc="LaunchingManager">
    /**
     * It returns the initializing status of Gamebase SDK.<br>
     *
     * @return true if Gamebase SDK is initialized;otherwise false
     */
    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    /**
     * For internal use only.
     *
     * @hide
     * @return true if it's the sandbox; otherwise false
     */
    public static boolean isSandbox() {
        // Read from the launching module.
        return LaunchingModule.getInstance().isSandbox();
    }
    // </editor-fold>

    // <editor-fold desc="EventManager">

    /**
     * Sets the event handler.
     *
     * @param handler the event handler
     */
    public static void addEventHandler(GamebaseEventHandler handler) {
        GamebaseEventHandlerManager.addHandler(handler);
    }

    /**
     * It removes the previously added event handler.
     *
     * @param handler the event handler
     */
    public static void removeEventHandler(GamebaseEventHandler handler) {
        GamebaseEventHandlerManager.removeHandler(handler);
    }

    /**
     * It removes all previously added event handler.
     */
    public static void removeAllEventHandler() {
        GamebaseEventHandlerManager.clearHandlers();
    }

    /**
     * When a state change occurs, receive the results.
     *
     * @param observer Observer
     */
    public static void addObserver(Observer observer) {
        DeviceInfo.getInstance().addObserver(observer);
    }

    /**
     * Removes the previously added state change recipient.
     *
     * @param observer Observer
     */
    public static void removeObserver(Observer observer) {
        DeviceInfo.getInstance().removeObserver(observer);
    }

    /**
     * Removes all of the previously added state change recipient.
     */
    public static void removeAllObserver() {
        DeviceInfo.getInstance().removeAllObservers();
    }
    // </editor-fold>

    /**
     * Adds a server push event.
     *
     * @param event the server push event
     */
    public static void addServerPushEvent(ServerPushEvent event) {
        ReportManager.getInstance().addEvent(event);
    }

    /**
     * Removes a previously added server push event.
     *
     * @param event the server push event
     */
    public static void removeServerPushEvent(ServerPushEvent event) {
        ReportManager.getInstance().removeEvent(event);
    }

    /**
     * Removes all previously added server push events.
     */
    public static void removeAllServerPushEvent() {
        ReportManager.getInstance().clearEvents();
    }

    /**
     * It transfers account data by Account ID and password.
     *
     * @param accountId       ID of account to be transmitted to another device
     * @param accountPassword password of account to be transmitted to another device
     * @param callback        Method to be called when user account data is imported, the instance of the class related to the result is passed.
     */
    public static void transferAccountWithIdPLogin(final String accountId, final String accountPassword, final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.transferAccountWithIdP(accountId, accountPassword, callback);
    }

    /**
     * It issues a new transfer key.
     *
     * @param config   Object containing information to get a new transfer key
     * @param callback Method to be called when user account data is issued, the instance of the class related to the result is passed.
     */
    public static void renewTransferAccount(final TransferAccountRenewConfiguration config, final GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.renewTransferAccount(config, callback);
    }

    /**
     * It queries the transfer account information.
     *
     * @param callback Method to be called with the transfer account information.
     */
    public static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.queryTransferAccount(callback);
    }

    /**
     * Does nothing.
     *
     * @param activity application context
     * @deprecated This method has no effect.
     */
    @Deprecated
    public static void activeApp(final Context activity) {
    }

    /**
     * Withdraws the current user from Gamebase on this game.
     *
     * @param activity The activity that calls withdraw API
     * @param callback Method to be called when user withdrawal is requested, the instance of the GamebaseException related to the result is passed.
     */
    public static void withdraw(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
        GamebaseCore.AuthApi.withdraw(activity, callback);
    }

    /**
     * Logs out the current user.
     *
     * @param activity The activity that calls logout API
     * @param callback Method to be called when logout is done, the instance of the GamebaseException related to the result is passed.
     */
    public static void logout(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
        GamebaseCore.AuthApi.logoutSimple(activity, callback);
    }

    /**
     * It authenticates user with certain provider.
     *
     * @param activity Activity requesting to authenticate user with specific provider
     * @param provider Provider to log in.
     * @param callback callback about authentication result
     */
    public static void login(@NonNull final Activity activity, final String provider, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // This overload passes null as the additional information, so a call without extra login
        // data goes down the same path as the four-argument login.
        login(activity, provider, null, callback);
    }

    /**
     * It logs in with the account of the given forcing mapping ticket.
     *
     * @param activity       The activity that calls changeLogin API
     * @param changeMappingKey    Forcing mapping ticket
     * @param callback       Method to be called when user login to change main account, the instance of the class related to the result is passed.
     * @see ForcingMappingTicket
     */

    public static void changeLogin(@NonNull final Activity activity, @NonNull final ForcingMappingTicket changeMappingKey, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addMappingWithTicket(activity, changeMappingKey, callback);
    }

    /**
     * It logs in with the last logged in provider.
     *
     * @param activity Activity requesting to authenticate user
     * @param callback callback about authentication result
     */
    public static void loginForLastLoggedInProvider(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.loginForLastLoggedInProvider(activity, callback);
    }

    /**
     * User account with certain provider would be mapped.
     *
     * @param activity Activity requesting account mapping
     * @param provider Provider for authentication.
     * @param callback Method to be called when account is mapped with specific provider, the instance of the class related to the result is passed.
     */
    public static void addMapping(@NonNull final Activity activity, @NonNull final String provider,
                                  @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // The null is held in a typed local so the call below binds to the overload that takes a
        // Map; a bare null would be ambiguous between the Map and the ForcingMappingTicket forms.
        Map<String, Object> _info = null;
        // Delegating here keeps one code path for provider mapping, with or without additional
        // information.
        addMapping(activity, provider, _info, callback);
    }

    /**
     * Removes the mapping with certain provider.
     *
     * @param activity     Activity requesting mapping removal
     * @param providerName Provider whose mapping is removed
     * @param callback     Method to be called when the mapping is removed, the instance of the GamebaseException related to the result is passed.
     */
    public static void removeMapping(@NonNull final Activity activity, @NonNull final String providerName,
                                     @Nullable final GamebaseCallback callback) {
        GamebaseCore.AuthApi.removeMapping(activity, providerName, callback);
    }


    /**
     * It maps the account forcibly with the given forcing mapping ticket.
     *
     * @param activity                Activity requesting account mapping
     * @param addMappingForciblyTicket Mapping ticket to check integrity of mapping information
     * @param callback                Method to be called when forcible mapping is done, the instance of the class related to the result is passed.
     * @see ForcingMappingTicket
     */
    public static void addMappingForcibly(@NonNull final Activity activity, @NonNull final ForcingMappingTicket addMappingForciblyTicket, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addMappingForcibly(activity, addMappingForciblyTicket, callback);
    }

    /**
     * It authenticates user with certain provider.
     *
     * @param activity       Activity requesting to authenticate user with specific provider
     * @param provider       Provider to log in.
     * @param additionalInfo Additional information required for login
     * @param callback       callback about authentication result
     */
    public static void login(@NonNull final Activity activity, final String provider, @Nullable Map<String, Object> additionalInfo, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.login(activity, provider, additionalInfo, callback);
    }

    /**
     * User account with certain provider would be mapped.
     *
     * @param activity       Activity requesting account mapping
     * @param provider       Provider for authentication.
     * @param additionalInfo Additional information required for mapping
     * @param callback       Method to be called when account is mapped with specific provider, the instance of the class related to the result is passed.
     */
    public static void addMapping(@NonNull final Activity activity, @NonNull final String provider,
                                  @Nullable final Map<String, Object> additionalInfo, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addMapping(activity, provider, additionalInfo, callback);
    }

    /**
     * It authenticates user with the given credential information.
     *
     * @param activity   Activity requesting to authenticate user
     * @param credential Information to log in.
     * @param onFinish   callback about authentication result
     */
    public static void login(@NonNull final Activity activity, @NonNull final Map<String, Object> credential, @Nullable final GamebaseDataCallback<AuthToken> onFinish) {
        GamebaseCore.AuthApi.loginWithCredential(activity, credential, onFinish);
    }

    /**
     * User account would be mapped with the given credential information.
     *
     * @param activity   Activity requesting account mapping
     * @param credential Information for mapping.
     * @param onFinish   callback about mapping result
     */
    public static void addMapping(@NonNull final Activity activity, @NonNull final Map<String, Object> credential, @Nullable final GamebaseDataCallback<AuthToken> onFinish) {
        GamebaseCore.AuthApi.addMappingWithCredential(activity, credential, onFinish);
    }

    /**
     * It maps the account with certain provider forcibly.
     *
     * @param activity                          Activity requesting account mapping
     * @param provider                          Provider to map.
     * @param errorDigestforForcibleMappingKey  Mapping key to check integrity of mapping information
     * @param callback                          Method to be called when forcible mapping is done, the instance of the class related to the result is passed.
     */
    public static void addMappingForcibly(@NonNull final Activity activity, @NonNull final String provider,
                                          @NonNull final String errorDigestforForcibleMappingKey, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // A typed null local picks the five-argument overload that takes a Map of additional
        // information, so there is one path for forcible mapping by provider.
        Map<String, Object> additionalInfo = null;
        addMappingForcibly(activity, provider, errorDigestforForcibleMappingKey, additionalInfo, callback);
    }

    /**
     * It maps the account with certain provider forcibly.
     *
     * @param activity                          Activity requesting account mapping
     * @param provider                          Provider to map.
     * @param errorDigestforForcibleMappingKey  Mapping key to check integrity of mapping information
     * @param additionalInfo                    Additional information required for mapping
     * @param callback                          Method to be called when forcible mapping is done, the instance of the class related to the result is passed.
     */
    public static void addMappingForcibly(@NonNull final Activity activity, @NonNull final String provider,
                                          @NonNull final String errorDigestforForcibleMappingKey,
                                          @Nullable final Map<String, Object> additionalInfo,
                                          @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addForcingMappingWithKey(activity, provider, errorDigestforForcibleMappingKey, additionalInfo, callback);
    }

    /**
     * It maps the account forcibly with the given credential information.
     *
     * @param activity                          Activity requesting account mapping
     * @param credential                        Information for mapping.
     * @param errorDigestforForcibleMappingKey  Mapping key to check integrity of mapping information
     * @param callback                          Method to be called when forcible mapping is done, the instance of the class related to the result is passed.
     */
    public static void addMappingForcibly(@NonNull final Activity activity, @NonNull final Map<String, Object> credential,
                                          @NonNull final String errorDigestforForcibleMappingKey,
                                          @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addForcingMappingWithCredential(activity, credential, errorDigestforForcibleMappingKey, callback);
    }

    /**
     * Returns the last login provider.<br>
     *
     * @return The last login provider, or null
     */
    @Nullable
    public static String getLastLoggedInProvider() {
        return GamebaseCore.AuthApi.getLastLoggedInProvider();
    }

    /**
     * Returns the mapping list.
     *
     * @return The mapped provider names
     */
    public static List<String> getAuthMappingList() {
        return GamebaseCore.AuthApi.getAuthMappingList();
    }

    /**
     * Returns the ban information.
     *
     * @return Ban information
     */
    public static BanInfo getBanInfo() {
        return GamebaseCore.AuthApi.getBanInfo();
    }

    /**
     * Checks whether it is API Success or not.
     *
     * @param exception GamebaseException
     * @see GamebaseError
     */
    public static boolean isSuccess(@Nullable final GamebaseException exception) {
        return GamebaseError.isSuccess(exception);
    }

    /**
     * Returns the auth's access token key.
     *
     * @param idpName auth name
     * @return accessToken
     */
    public static String getAuthProviderAccessToken(@NonNull String idpName) {
        return GamebaseCore.AuthApi.getAuthProviderAccessToken(idpName);
    }

    /**
     * Returns the auth's user ID.
     *
     * @param idpName auth name
     * @return user ID
     */
    public static String getAuthProviderUserID(@NonNull String idpName) {
        return GamebaseCore.AuthApi.getAuthProviderUserId(idpName);
    }

    /**
     * Returns the auth's user profile.
     *
     * @param idpName auth name
     * @return providerProfile
     */
    public static AuthProviderProfile getAuthProviderProfile(@NonNull String idpName) {
        return GamebaseCore.AuthApi.getAuthProviderProfile(idpName);
    }

    /**
     * Static wrappers over the logger API; each level has three forms: a plain message, a format
     * string with arguments, and a message with user fields.
     */
    public static final class Logger {

        /**
         * The logger must be set up with a configuration before messages logged through this class
         * can be delivered.
         */
        public static void initialize(@NonNull final Context context, @NonNull final LoggerConfiguration configuration) {
            GamebaseCore.LoggerApi.initializeLogger(context, configuration);
        }

        /**
         * Does nothing.
         *
         * @param context
         * @param callback
         * @deprecated Use {@link #initialize(Context, LoggerConfiguration)} instead.
         */
        @Deprecated
        public static void initialize(@NonNull final Context context, @NonNull final GamebaseCallback callback) {
        }

        /**
         * Sets the logger listener.
         *
         * @param listener
         */
        public static void setLoggerListener(@NonNull final LoggerListener listener) {
            GamebaseCore.LoggerApi.setLoggerListener(listener);
        }

        /**
         * Output a specific message at the debug log level.
         *
         * @param message
         */
        public static void debug(@NonNull final String message) {
            GamebaseCore.LoggerApi.logMessage(LogLevel.DEBUG, message);
        }

        /**
         * Output a specific message at the information log level.
         *
         * @param message
         */
        public static void info(@NonNull final String message) {
            GamebaseCore.LoggerApi.logMessage(LogLevel.INFO, message);
        }

        /**
         * Output a specific message at the warning log level.
         *
         * @param message
         */
        public static void warn(@NonNull final String message) {
            GamebaseCore.LoggerApi.logMessage(LogLevel.WARN, message);
        }

        /**
         * Output a specific message at the error log level.
         *
         * @param message
         */
        public static void error(@NonNull final String message) {
            GamebaseCore.LoggerApi.logMessage(LogLevel.ERROR, message);
        }

        /**
         * Output a specific message at the fatal log level.
         *
         * @param message
         */
        public static void fatal(@NonNull final String message) {
            GamebaseCore.LoggerApi.logMessage(LogLevel.FATAL, message);
        }

        /**
         * Use the {@link String#format} format to set messages to output at the debug log level.
         *
         * @param format
         * @param args
         */
        public static void debug(@NonNull final String format, @NonNull final Object... args) {
            // The message is formatted here with String.format before it reaches the logger, so a
            // bad format string or a missing argument throws in the caller's thread. For example,
            // format "level %d" with argument 7 logs "level 7".
            GamebaseCore.LoggerApi.logMessage(LogLevel.DEBUG, String.format(format, args));
        }

        /**
         * Use the {@link String#format} format to set messages to output at the information log level.
         *
         * @param format
         * @param args
         */
        public static void info(@NonNull final String format, @NonNull final Object... args) {
            GamebaseCore.LoggerApi.logMessage(LogLevel.INFO, String.format(format, args));
        }

        /**
         * Use the {@link String#format} format to set messages to output at the warning log level.
         *
         * @param format
         * @param args
         */
        public static void warn(@NonNull final String format, @NonNull final Object... args) {
            GamebaseCore.LoggerApi.logMessage(LogLevel.WARN, String.format(format, args));
        }

        /**
         * Use the {@link String#format} format to set messages to output at the error log level.
         *
         * @param format
         * @param args
         */
        public static void error(@NonNull final String format, @NonNull final Object... args) {
            GamebaseCore.LoggerApi.logMessage(LogLevel.ERROR, String.format(format, args));
        }

        /**
         * Use the {@link String#format} format to set messages to output at the fatal log level.
         *
         * @param format
         * @param args
         */
        public static void fatal(@NonNull final String format, @NonNull final Object... args) {
            GamebaseCore.LoggerApi.logMessage(LogLevel.FATAL, String.format(format, args));
        }

        /**
         * Output a specific message with user fields at the debug log level.
         *
         * @param message
         * @param fields
         */
        public static void debug(@NonNull final String message, @NonNull final Map<String, String> fields) {
            GamebaseCore.LoggerApi.logMessageWithFields(LogLevel.DEBUG, message, fields);
        }

        /**
         * Output a specific message with user fields at the information log level.
         *
         * @param message
         * @param fields
         */
        public static void info(@NonNull final String message, @NonNull final Map<String, String> fields) {
            GamebaseCore.LoggerApi.logMessageWithFields(LogLevel.INFO, message, fields);
        }

        /**
         * Output a specific message with user fields at the warning log level.
         *
         * @param message
         * @param fields
         */
        public static void warn(@NonNull final String message, @NonNull final Map<String, String> fields) {
            GamebaseCore.LoggerApi.logMessageWithFields(LogLevel.WARN, message, fields);
        }

        /**
         * Output a specific message with user fields at the error log level.
         *
         * @param message
         * @param fields
         */
        public static void error(@NonNull final String message, @NonNull final Map<String, String> fields) {
            GamebaseCore.LoggerApi.logMessageWithFields(LogLevel.ERROR, message, fields);
        }

        /**
         * Output a specific message with user fields at the fatal log level.
         *
         * @param message
         * @param fields
         */
        public static void fatal(@NonNull final String message, @NonNull final Map<String, String> fields) {
            GamebaseCore.LoggerApi.logMessageWithFields(LogLevel.FATAL, message, fields);
        }

        /**
         * Sets a user field that is sent with the logs.
         *
         * @param fields
         * @param value
         */
        public static void setUserField(@NonNull final String fields, @NonNull final Object value) {
            // The user field is handed to the logger API and sent along with later logs.
            GamebaseCore.LoggerApi.setLogField(fields, value);
        }
    }

    /**
     * Read-only network state taken from the app state tracker at the moment of the call.
     */
    public static final class Network {

        public static boolean isConnected() {
            return AppStateTracker.getInstance().isNetworkConnected();
        }

        public static int getType() {
            return AppStateTracker.getInstance().getNetworkType();
        }

        public static String getTypeName() {
            return AppStateTracker.getInstance().getNetworkInfo();
        }
    }

    public static final class WebView {

        public static void showWebView(@NonNull final Activity activity, @NonNull final String url) {
            // Passes null for configuration, close callback, URL schemes and scheme callback, so
            // the defaults of the web view API apply and no close event is reported.
            showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(@NonNull final Activity activity, @NonNull final String url, @NonNull final GamebaseWebViewConfiguration configuration) {
            // Passes null for the close callback, URL schemes and scheme callback, so only the
            // configuration differs from the default.
            showWebView(activity, url, configuration, null, null, null);
        }

        /**
         * Opens the WebView
         *
         * @param activity          Activity
         * @param url               URL
         * @param configuration     {@link GamebaseWebViewConfiguration}
         * @param onCloseCallback   {@link GamebaseCallback}
         * @param urlSchemes        (Optional) Urlscheme array
         * @param onURLSchemeReceive {@link GamebaseDataCallback}
         */
        public static void showWebView(@NonNull final Activity activity,
                                       @NonNull final String url,
                                       @Nullable final GamebaseWebViewConfiguration configuration,
                                       final GamebaseCallback onCloseCallback,
                                       final List<String> urlSchemes,
                                       final GamebaseDataCallback<String> onURLSchemeReceive) {
            GamebaseCore.WebViewApi.openWebViewWithOptions(activity, url, configuration, onCloseCallback, urlSchemes, onURLSchemeReceive);
        }

        public static void openWebBrowser(@NonNull final Activity activity, @NonNull final String url) {
            GamebaseCore.WebViewApi.openWebView(activity, url);
        }

        public static void closeWebView(@NonNull final Activity activity) {
            GamebaseCore.WebViewApi.attachActivity(activity);
        }
    }

    /**
     * Customer contact APIs; the overloads without a configuration pass null so that the contact
     * API uses its defaults.
     */
    public static final class Contact {

        public static void openContact(@NonNull final Activity activity, @Nullable final GamebaseCallback onCloseCallback) {
            // Null configuration makes the contact screen open with default settings.
            GamebaseCore.ContactApi.showContact(activity, null, onCloseCallback);
        }

        public static void openContact(@NonNull final Activity activity, @NonNull final ContactConfiguration configuration, @Nullable final GamebaseCallback onCloseCallback) {
            GamebaseCore.ContactApi.showContact(activity, configuration, onCloseCallback);
        }

        public static void requestContactURL(@NonNull final GamebaseDataCallback<String> callback) {
            // Null configuration requests the contact URL with default settings.
            GamebaseCore.ContactApi.startContactEvents(null, callback);
        }

        public static void requestContactURL(@NonNull final ContactConfiguration configuration, @NonNull final GamebaseDataCallback<String> callback) {
            GamebaseCore.ContactApi.startContactEvents(configuration, callback);
        }
    }

    /**
     * Push APIs; all work is passed to the push API held by the core.
     */
    public static final class Push {

        public static GamebaseNotificationOptions getNotificationOptions(@NonNull final Context context) {
            return GamebaseCore.PushApi.getNotificationOptions(context);
        }

        public static void queryNotificationAllowed(@NonNull final Context context,
                                                    @NonNull final GamebaseDataCallback<Boolean> callback) {
            GamebaseCore.PushApi.isPushEnabled(context, callback);
        }

        public static void queryPush(@NonNull final Activity activity,
                                     @NonNull final GamebaseDataCallback<PushConfiguration> callback) {
            GamebaseCore.PushApi.getPushConfiguration(activity, callback);
        }

        public static void queryTokenInfo(@NonNull final Activity activity,
                                          @NonNull final GamebaseDataCallback<GamebasePushTokenInfo> callback) {
            GamebaseCore.PushApi.getPushToken(activity, callback);
        }

        public static void registerPush(@NonNull final Activity activity,
                                        @NonNull final PushConfiguration pushConfiguration,
                                        @NonNull final GamebaseCallback callback) {
            GamebaseCore.PushApi.setPushConfiguration(activity, pushConfiguration, callback);
        }

        public static void registerPush(@NonNull final Activity activity,
                                        @NonNull final PushConfiguration pushConfiguration,
                                        @NonNull final GamebaseNotificationOptions notificationOptions,
                                        @NonNull final GamebaseCallback callback) {
            GamebaseCore.PushApi.registerPush(activity, pushConfiguration, notificationOptions, callback);
        }
    }

    /**
     * Thin helpers over the base permission, toast and alert utilities.
     */
    public static final class Util {

        public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
            return PermissionsUtil.checkPermissions(context, permissions);
        }

        public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, @Nullable PermissionsUtil.PermissionsCallback callback) {
            PermissionsUtil.requestPermissions(context, permissions, callback);
        }

        public static void showToast(@NonNull final Context context, @NonNull final String message, int length) {
            SimpleToast.showToast(context, message, length);
        }

        public static void showAlert(@NonNull final Context context, @NonNull final String title, @NonNull final String message) {
            // Passes no click listener and false as the last argument, so this and the overload
            // below differ only in the listener.
            SimpleAlertDialog.show(context, title, message, null, false);
        }

        public static void showAlert(
                @NonNull final Context context,
                @NonNull final String title,
                @NonNull final String message,
                @Nullable final DialogInterface.OnClickListener onClickListener) {
            SimpleAlertDialog.show(context, title, message, onClickListener, false);
        }
    }

    /**
     * In-app purchase APIs; products can be bought by gamebase product id, with or without a
     * payload, or by item sequence.
     */
    public static final class Purchase {

        @Deprecated
        public static String getStoreCode() {
            // The store code is read from system information rather than from the purchase API.
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        @Deprecated
        public static void setStoreCode(final String storeCode) {
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }

        /**
         * Requests item purchase with a gamebase product id.
         *
         * @param activity          The Activity that calls the requestPurchase API.
         * @param gamebaseProductId Item's gamebase product id.
         * @param onFinish          Callback when purchase complete.
         * @see PurchasableReceipt
         */
        public static void requestPurchase(
                @NonNull final Activity activity,
                @NonNull final String gamebaseProductId,
                @NonNull final GamebaseDataCallback<PurchasableReceipt> onFinish) {
            GamebaseCore.IapApi.purchaseItem(activity, gamebaseProductId, onFinish);
        }

        /**
         * Requests item purchase with a gamebase product id and a payload.
         *
         * @param activity          The Activity that calls the requestPurchase API.
         * @param gamebaseProductId Item's gamebase product id.
         * @param payload           Payload of the purchase.
         * @param onFinish          Callback when purchase complete.
         * @see PurchasableReceipt
         */
        public static void requestPurchase(
                @NonNull final Activity activity,
                @NonNull final String gamebaseProductId,
                @NonNull final String payload,
                @NonNull final GamebaseDataCallback<PurchasableReceipt> onFinish) {
            GamebaseCore.IapApi.purchaseItemWithPayload(activity, gamebaseProductId, payload, onFinish);
        }

        /**
         * Requests item purchase with a gamebase product sequence.
         *
         * @param activity Activity that calls the requestPurchase API.
         * @param itemSeq  Item's gamebase product sequence.
         * @param callback Callback when purchase complete. Check for the purchase result in the received message.
         * @see PurchasableReceipt
         */
        public static void requestPurchase(
                @NonNull final Activity activity,
                final long itemSeq,
                @NonNull final GamebaseDataCallback<PurchasableReceipt> callback) {
            GamebaseCore.IapApi.getPurchasableReceipt(activity, itemSeq, callback);
        }


        /**
         * Returns the Active purchase in the callback.<br>
         *
         * @param activity The Activity that calls the requestActivatedPurchases API.
         * @param callback Callback when request is complete. Check for the Actived purchase list in the received message.
         */
        public static void requestActivatedPurchases(
                @NonNull final Activity activity,
                @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebaseCore.IapApi.getPurchasableReceipts(activity, callback);
        }

        /**
         * Returns item information at the IAP console in the callback.
         *
         * @param activity Activity that calls the requestItemListAtIAPConsole API.
         * @param callback Callback when request is complete. Check for the Item list set up at the IAP console in the received message.
         */
        public static void requestItemListAtIAPConsole(@NonNull final Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseCore.IapApi.getActiveItems(activity, callback);
        }

        /**
         * Returns the list of items not consumed in the callback.<br>
         *
         * @param activity The Activity that calls the requestItemListOfNotConsumed API.
         * @param callback Callback when request is complete. Check for the item list not consumed in the received message.
         */
        public static void requestItemListOfNotConsumed(@NonNull final Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebaseCore.IapApi.getUnfinishedReceipts(activity, callback);
        }

        /**
         * Returns item information list for purchase in the callback.
         *
         * @param activity The Activity that calls the requestItemListPurchasable API.
         * @param callback Callback when request is complete. Check for the item list for purchase in the received message.
         */
        public static void requestItemListPurchasable(@NonNull final Activity activity, @NonNull final GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseCore.IapApi.getPurchasableItems(activity, callback);
        }

        /**
         * Retries the unfinished transactions.<br>
         *
         * @param activity The Activity that calls the requestRetryTransaction API.
         * @param callback Callback when request is complete. Check for the retry result in the received message.
         */
        @Deprecated
        public static void requestRetryTransaction(@NonNull final Activity activity, @NonNull final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            GamebaseCore.IapApi.retryTransaction(activity, callback);
        }
    }

    /**
     * Provides the Terms of Use APIs.
     */
    public static final class Terms {

        /**
         * Displays the Terms of Use agreement screen.
         *
         * @param activity         Activity
         * @param onCompleteResult terms of use agreement <br/>
         */
        public static void showTermsView(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<GamebaseDataContainer> onCompleteResult) {
            // Null terms configuration makes the terms screen use its default settings.
            GamebaseCore.TermsApi.showTerms(activity, null, onCompleteResult);
        }

        /**
         * Displays the Terms of Use agreement screen.
         *
         * @param activity          Activity
         * @param termsConfiguration Terms of Use agreement configuration <br/>
         * @param onCompleteResult  terms of use agreement <br/>
         */
        public static void showTermsView(@NonNull final Activity activity, @Nullable final GamebaseTermsConfiguration termsConfiguration, @Nullable final GamebaseDataCallback<GamebaseDataContainer> onCompleteResult) {
            GamebaseCore.TermsApi.showTerms(activity, termsConfiguration, onCompleteResult);
        }

        /**
         * Checks whether the Terms of Use agreement screen is displayed.
         *
         * @return whether the Terms of Use agreement screen is displayed <br/>
         */
        public static boolean isShowingTermsView() {
            return GamebaseCore.TermsApi.isShowingTermsView();
        }

        /**
         * Requests information about the list of Terms of Use agreement.
         *
         * @param activity Activity
         * @param callback terms of use agreement list <br/>
         */
        public static void queryTerms(@NonNull Activity activity, @NonNull GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            GamebaseCore.TermsApi.queryTerms(activity, callback);
        }

        /**
         * Updates the Terms of Use agreement.
         *
         * @param activity                 Activity
         * @param updateTermsConfiguration updating terms of use information <br/>
         * @param callback                 Method to be called when the update is done, the instance of the GamebaseException related to the result is passed. <br/>
         */
        public static void updateTerms(@NonNull Activity activity, @NonNull GamebaseUpdateTermsConfiguration updateTermsConfiguration, @Nullable GamebaseCallback callback) {
            GamebaseCore.TermsApi.updateTerms(activity, updateTermsConfiguration, callback);
        }
    }

    /**
     * Provides the image notice APIs.
     */
    public static final class ImageNotice {

        /**
         * Displays the image notice.
         *
         * @param activity          Activity. <br/>
         * @param onCloseCallback   Callback when image notice is closed. Check close result in the received message. <br/>
         */
        public static void showImageNotices(@NonNull final Activity activity, @Nullable final GamebaseCallback onCloseCallback) {
            // Passes null for the configuration and the URL scheme callback, so the image notice
            // uses its defaults and no URL scheme events are reported.
            showImageNotices(activity, null, onCloseCallback, null);
        }

        /**
         * Displays the image notice with an optional configuration; the URL scheme callback
         * receives a string when a URL scheme is received.
         */
        public static void showImageNotices(@NonNull final Activity activity,
                                            @Nullable final ImageNoticeConfiguration imageNoticeAsset,
                                            @Nullable final GamebaseCallback onCloseCallback,
                                            @Nullable final GamebaseDataCallback<String> onURLSchemeReceive) {
            GamebaseCore.ImageNoticeApi.showImageNotice(activity, imageNoticeAsset, onCloseCallback, onURLSchemeReceive);
        }

        /**
         * Closes the image notice screen displayed.
         *
         * @param activity Activity.
         */
        public static void closeImageNotices(@NonNull final Activity activity) {
            GamebaseCore.ImageNoticeApi.closeImageNotice(activity);
        }
    }

    /**
     * It is the Class that provides an API of information required to launch the game.
     */
    public static final class Launching {

        /**
         * Returns the launching information.
         *
         * @return Launching information<br>
         */
        public static LaunchingInfo getLaunchingInformations() {
            return LaunchingModule.getInstance().getLaunchingInfo();
        }

        /**
         * Returns the launching status.
         *
         * @return Launching status<br>
         */
        public static int getLaunchingStatus() {
            return LaunchingModule.getInstance().getLaunchingStatusCode();
        }
    }

    /**
     * It is the Class that provides an API for requesting and cancelling account deletion.
     */
    public static final class TemporaryWithdrawal {

        /**
         * Immediately withdraws the account; same as {@link Gamebase#withdraw(Activity, GamebaseCallback)}.
         *
         * @param activity The Activity that calls the withdrawImmediately API. <br>
         * @param callback Callback when request is complete. Check for the result of the API in the received message.<br>
         */
        public static void withdrawImmediately(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
            // Delegates to Gamebase.withdraw, so immediate withdrawal and plain withdrawal always
            // take the same path.
            Gamebase.withdraw(activity, callback);
        }

        /**
         * Registers account deletion on this game.<br>
         *
         * @param activity The activity that calls the requestWithdrawal API. <br>
         * @param callback Method to be called when account deletion is requested, the instance of the TemporaryWithdrawalInfo related to the result is passed. <br>
         */
        public static void requestWithdrawal(@NonNull Activity activity, @Nullable GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            // The activity argument is not passed on; only the callback reaches the auth API.
            GamebaseCore.AuthApi.requestTemporaryWithdrawal(callback);
        }

        /**
         * Registers the cancellation of requested account deletion.<br>
         *
         * @param activity The Activity that calls the cancelWithdrawal API. <br>
         * @param callback Callback when request is complete. Check for the result of the API in the received message.<br>
         */
        public static void cancelWithdrawal(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
            // As with requestWithdrawal, only the callback reaches the auth API and the activity
            // is not used.
            GamebaseCore.AuthApi.cancelTemporaryWithdrawal(callback);
        }
    }


    /**
     * It is the Class that provides the analytics APIs.
     */
    public static final class Analytics {

        /**
         * Set game user data to Gamebase analytics
         *
         * @param userData game user information
         * @see GameUserData
         */
        public static void setGameUserData(GameUserData userData) {
            GamebaseCore.UserDataApi.setGameUserData(userData);
        }

        /**
         * Traces the level up of a player.
         *
         * @param levelUpData leveling information
         * @see LevelUpData
         */
        public static void traceLevelUp(LevelUpData levelUpData) {
            GamebaseCore.UserDataApi.traceLevelUp(levelUpData);
        }
    }
}
