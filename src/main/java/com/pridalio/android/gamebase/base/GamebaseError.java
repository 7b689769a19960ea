package com.pridalio.android.gamebase.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.util.Strings;

/**
 * Generic error type defined in {@code Gamebase SDK}.
 *
 * <p>
 * {@code Gamebase SDK} uses {@link GamebaseException} as a result of API calls.
 * </p>
 *
 * <p>
 * {@link GamebaseException} has {@link GamebaseError} as Error Code.
 * </p>
 *
 */
public class GamebaseError {

    //------------------------------------------------------------------------------
    // Socket Error Code
    //------------------------------------------------------------------------------

    /**
     * Error Code defined when the socket response timed out.
     */
    public static final int SOCKET_RESPONSE_TIMEOUT = 101;

    /**
     * Error Code defined when a socket error occurred.
     */
    public static final int SOCKET_ERROR = 110;

    /**
     * Error Code defined when an unknown socket error occurred.
     */
    public static final int SOCKET_UNKNOWN_ERROR = 999;

    //------------------------------------------------------------------------------
    // Gamebase Error Code
    //------------------------------------------------------------------------------

    /**
     * Error Code defined as when there was no error.
     */
    @SuppressWarnings("unused")
    public static final int SUCCESS = 0;

    /**
     * Error Code defined as when call API before {@code Gamebase SDK} initialized.
     */
    public static final int NOT_INITIALIZED = 1;

    /**
     * Error Code defined as when call API before login.
     */
    public static final int NOT_LOGGED_IN = 2;

    /**
     * Error Code defined when passed invalid parameter as argument of GamebaseSDK API.
     */
    public static final int INVALID_PARAMETER = 3;

    /**
     * Error Code defined when passed invalid json as argument of GamebaseSDK API.
     */
    public static final int INVALID_JSON_FORMAT = 4;

    /**
     * Error Code defined when a process is not permitted.
     */
    @SuppressWarnings("unused")
    public static final int USER_PERMISSION = 5;

    /**
     * Error Code defined as when a user is not valid.
     */
    public static final int INVALID_MEMBER = 6;

    /**
     * Error Code defined as when a user is banned.
     */
    public static final int BANNED_MEMBER = 7;

    /**
     * Error Code defined as when a requestor and target is same.
     */
    public static final int SAME_REQUESTOR = 8;

    /**
     * Error Code defined as when the user does not become a guest or some provider is already connected to this user.
     */
    public static final int NOT_GUEST_OR_HAS_OTHERS = 9;

    /**
     * Error Code defined as when the api is not supported for current configuration.
     */
    public static final int NOT_SUPPORTED = 10;

    /**
     * Error Code defined as when the api is not supported for Android.
     */
    public static final int NOT_SUPPORTED_ANDROID = 11;

    /**
     * Error Code defined as when the api is not supported for iOS.
     */
    public static final int NOT_SUPPORTED_IOS = 12;

    /**
     * Error Code defined as when the api is not supported for Unity in Editor.
     */
    public static final int NOT_SUPPORTED_UNITY_EDITOR = 13;

    /**
     * Error Code defined as when the api is not supported for Unity in standalone of each platform.
     */
    public static final int NOT_SUPPORTED_UNITY_STANDALONE = 14;

    /**
     * Error Code defined as when the api is not supported for Unity in WebGL.
     */
    public static final int NOT_SUPPORTED_UNITY_WEBGL = 15;

    //------------------------------------------------------------------------------
    // Launching Error Code
    //------------------------------------------------------------------------------

    /**
     * Error Code defined when received error from {@code Gamebase Launching Server}.
     */
    public static final int LAUNCHING_SERVER_ERROR = 2001;

    /**
     * Error Code defined when the clientId requested to the {@code Gamebase Launching Server} is not found.
     */
    public static final int LAUNCHING_NOT_EXIST_CLIENT_ID = 2002;

    /**
     * Error Code defined when the app is not registered with the {@code Gamebase Launching Server}.
     */
    public static final int LAUNCHING_UNREGISTERED_APP = 2003;

    /**
     * Error Code defined as when trying to call by launching client information not registered with {@code Gamebase Launching Server}.
     */
    public static final int LAUNCHING_UNREGISTERED_CLIENT = 2004;

    //------------------------------------------------------------------------------
    // Auth Error Code
    //------------------------------------------------------------------------------

    /**
     * Error Code defined when the user canceled authentication.
     */
    public static final int AUTH_USER_CANCELED = 3001;

    /**
     * Error Code defined when the provider is not supported.
     */
    public static final int AUTH_NOT_SUPPORTED_PROVIDER = 3002;

    /**
     * Error Code defined when called with a not existed member.
     */
    public static final int AUTH_NOT_EXIST_MEMBER = 3003;

    /**
     * Error Code defined when an error occurred during the initialization of an external library.
     */
    public static final int AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR = 3006;

    /**
     * Error Code defined when an error occurred in an external library of provider.
     */
    public static final int AUTH_EXTERNAL_LIBRARY_ERROR = 3009;

    /**
     * Error Code defined when the async API is already in progress.
     */
    public static final int AUTH_ALREADY_IN_PROGRESS_ERROR = 3010;

    /**
     * Error Code defined as when the Gamebase Access Token is not valid.
     */
    public static final int AUTH_INVALID_GAMEBASE_TOKEN = 3011;

    /**
     * Error Code defined when login API is failed.
     */
    public static final int AUTH_IDP_LOGIN_FAILED = 3201;

    /**
     * Error Code defined as when the information of IDPLoginCredential is not valid.
     */
    public static final int AUTH_IDP_LOGIN_INVALID_IDP_INFO = 3202;

    /**
     * Error Code defined when login with token is failed.
     */
    public static final int AUTH_TOKEN_LOGIN_FAILED = 3101;

    /**
     * Error Code defined as when the information of TokenCredential is not valid.
     */
    public static final int AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO = 3102;

    /**
     * Error Code defined as when the last logged-in IdP information of TokenCredential is not valid.
     */
    public static final int AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP = 3103;

    /**
     * Error Code defined when add mapping is failed.
     */
    public static final int AUTH_ADD_MAPPING_FAILED = 3301;

    /**
     * Error Code defined as when another {@code Gamebase Account} is already mapped in game.
     */
    public static final int AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;

    /**
     * Error Code defined as when the same {@code idP} is already mapped in game.
     */
    public static final int AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP = 3303;

    /**
     * Error Code defined as when the information of {@code idPCredential} is not valid.
     */
    public static final int AUTH_ADD_MAPPING_INVALID_IDP_INFO = 3304;

    /**
     * Error Code defined as when you try to mapping with {@code guest_idp}.
     */
    public static final int AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP = 3305;

    /**
     * Error Code defined as when the requested {@code forcingMappingKey} does not exist.
     */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY = 3311;

    /**
     * Error Code defined as when {@code forcingMappingKey} that has already been mapped was entered.
     */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY = 3312;

    /**
     * Error Code defined as when {@code forcingMappingKey} has expired.
     */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY = 3313;

    /**
     * Error Code defined as when extracting idP from the entered {@code forcingMappingKey} and failing because it is different from the given idP value.
     */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP = 3314;

    /**
     * Error Code defined as when authKey extracted with {@code forcingMappingKey} fails because it is different from ID.
     */
    public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY = 3315;

    /**
     * Error Code defined when the remove mapping failed.
     */
    public static final int AUTH_REMOVE_MAPPING_FAILED = 3401;

    /**
     * Error Code defined when removed the last mapping of a provider.
     */
    public static final int AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP = 3402;

    /**
     * Error Code defined as when trying to remove mapping from a logged-in provider.
     */
    public static final int AUTH_REMOVE_MAPPING_LOGGED_IN_IDP = 3403;

    /**
     * Error Code defined when the logout is failed.
     */
    public static final int AUTH_LOGOUT_FAILED = 3501;

    /**
     * Error Code defined when the withdraw is failed.
     */
    public static final int AUTH_WITHDRAW_FAILED = 3601;

    /**
     * Error Code defined when the withdraw is failed because already temporary withdraw.
     */
    public static final int AUTH_WITHDRAW_ALREADY_TEMPORARY_WITHDRAW = 3602;

    /**
     * Error Code defined as when the user is not for requested temporary withdraw.
     */
    public static final int AUTH_WITHDRAW_NOT_TEMPORARY_WITHDRAW = 3603;

    /**
     * Error Code defined as when the platform is not playable.
     */
    public static final int AUTH_NOT_PLAYABLE = 3701;

    /**
     * Error Code defined as when the transfer account has expired.
     */
    public static final int AUTH_TRANSFERACCOUNT_EXPIRED = 3041;

    /**
     * Error Code defined as when the transfer account has been blocked due to multiple trials of invalid id and password
     */
    public static final int AUTH_TRANSFERACCOUNT_BLOCK = 3042;

    /**
     * Error Code defined as when id is invalid
     */
    public static final int AUTH_TRANSFERACCOUNT_INVALID_ID = 3043;

    /**
     * Error Code defined as when password is invalid
     */
    public static final int AUTH_TRANSFERACCOUNT_INVALID_PASSWORD = 3044;

    /**
     * Error Code defined as when the transfer account configuration is not set in TOAST console
     */
    public static final int AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION = 3045;

    /**
     * Error Code defined as when there does not exist issued transfer account
     */
    public static final int AUTH_TRANSFERACCOUNT_NOT_EXIST = 3046;

    /**
     * Error Code defined as when transfer account already exists
     */
    public static final int AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID = 3047;

    /**
     * Error Code defined as when this transfer account was already used
     */
    public static final int AUTH_TRANSFERACCOUNT_ALREADY_USED = 3048;

    /**
     * Error Code defined as when an unknown error occurred in auth.
     */
    public static final int AUTH_UNKNOWN_ERROR = 3999;

    //------------------------------------------------------------------------------
    // Purchase Error Code
    //------------------------------------------------------------------------------

    /**
     * Error Code defined when not initialized SDK.
     */
    public static final int PURCHASE_NOT_INITIALIZED = 4001;

    /**
     * Error Code defined when user canceled purchase.
     */
    public static final int PURCHASE_USER_CANCELED = 4002;

    /**
     * Error Code defined when purchase called consecutively.
     */
    public static final int PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING = 4003;

    /**
     * Error Code defined when called without enough the cash.
     */
    @Deprecated
    public static final int PURCHASE_NOT_ENOUGH_CASH = 4004;

    /**
     * Error Code defined when the productId is inactive.
     */
    public static final int PURCHASE_INACTIVE_PRODUCT_ID = 4005;

    /**
     * Error Code defined when the requested productId does not exist.
     */
    public static final int PURCHASE_NOT_EXIST_PRODUCT_ID = 4006;

    /**
     * Error Code defined as when the purchase limit is exceeded.
     */
    public static final int PURCHASE_LIMIT_EXCEEDED = 4007;

    /**
     * Error Code defined when the market code is invalid.
     */
    public static final int PURCHASE_NOT_SUPPORTED_MARKET = 4010;

    /**
     * Error Code defined when an error occurred in an external library.
     */
    public static final int PURCHASE_EXTERNAL_LIBRARY_ERROR = 4201;

    /**
     * Error Code defined as when an unknown error occurred in the purchase.
     */
    public static final int PURCHASE_UNKNOWN_ERROR = 4999;

    //------------------------------------------------------------------------------
    // Push Error Code
    //------------------------------------------------------------------------------

    /**
     * Error Code defined when an error occurred in an external library.
     */
    public static final int PUSH_EXTERNAL_LIBRARY_ERROR = 5101;

    /**
     * Error Code defined when the async api is already in progress.
     */
    public static final int PUSH_ALREADY_IN_PROGRESS_ERROR = 5102;

    /**
     * Error Code defined as when an unknown error occurred in push.
     */
    public static final int PUSH_UNKNOWN_ERROR = 5999;

    //------------------------------------------------------------------------------
    // Logger Error Code
    //------------------------------------------------------------------------------

    /**
     * Error Code defined when an using API without initialize by {@code GamebaseLogger}.
     */
    @SuppressWarnings("unused")
    public static final int LOGGER_NOT_INITIALIZED = 6001;

    /**
     * Error Code defined when an error occurred in an external library.
     */
    public static final int LOGGER_EXTERNAL_LIBRARY_ERROR = 6048;

    /**
     * Error Code defined when an unknown error occurred in {@code Gamebase Logger}.
     */
    @SuppressWarnings("unused")
    public static final int LOGGER_UNKNOWN_ERROR = 6049;

    //------------------------------------------------------------------------------
    // UI Error Code
    //------------------------------------------------------------------------------
    /**
     * Error Code defined when timeout is occurred while to display image notices.
     */
    @SuppressWarnings("unused")
    public static final int UI_IMAGE_NOTICE_TIMEOUT = 6901;

    /**
     * Error Code defined when service center url generation fails.
     */
    public static final int UI_CONTACT_FAIL_INVALID_URL = 6911;

    /**
     * Error Code defined when creation ShortTermTicket fails.
     */
    public static final int UI_CONTACT_FAIL_ISSUE_SHORT_TERM_TICKET = 6912;

    /**
     * Error Code defined as when service center window is already open.
     */
    public static final int UI_CONTACT_FAIL_ANDROID_DUPLICATED_VIEW = 6913;

    /**
     * Error Code defined as when the terms information is not registered on the console.
     */
    public static final int UI_TERMS_NOT_EXIST_IN_CONSOLE = 6921;

    /**
     * Error Code defined when not exist terms for device country.
     */
    public static final int UI_TERMS_NOT_EXIST_FOR_DEVICE_COUNTRY = 6922;

    /**
     * Error Code defined as when the unregistered terms seq value.
     */
    public static final int UI_TERMS_UNREGISTERED_SEQ = 6923;

    /**
     * Error Code defined as when the terms is already in progress.
     */
    public static final int UI_TERMS_ALREADY_IN_PROGRESS_ERROR = 6924;

    /**
     * Error Code defined as when terms webview is already open.
     */
    public static final int UI_TERMS_ANDROID_DUPLICATED_VIEW = 6925;

    /**
     * Error Code defined when an unknown error occurred in {@code Gamebase UI}.
     */
    @SuppressWarnings("unused")
    public static final int UI_UNKNOWN_ERROR = 6999;

    //------------------------------------------------------------------------------
    // WebView Error Code
    //------------------------------------------------------------------------------
    /**
     * Error Code defined as when url is invalid.
     */
    public static final int WEBVIEW_INVALID_URL = 7001;

    /**
     * Error Code defined as when timeout is occurred while to display web view.
     */
    public static final int WEBVIEW_TIMEOUT = 7002;

    /**
     * Error Code defined as when display of the webview failed due to an HTTP error.
     */
    public static final int WEBVIEW_HTTP_ERROR = 7003;

    /**
     * A new webview is opened before closing the browser type webview.
     */
    public static final int WEBVIEW_OPENED_NEW_BROWSER_BEFORE_CLOSE = 7004;

    /**
     * Error Code defined as when an unknown error occurred in WebView.
     */
    public static final int WEBVIEW_UNKNOWN_ERROR = 7999;

    //------------------------------------------------------------------------------
    // Server Error Code
    //------------------------------------------------------------------------------

    /**
     * Error Code defined when arrived internal error from Gamebase Server.
     */
    public static final int SERVER_INTERNAL_ERROR = 8001;

    /**
     * Error Code defined when arrived remote system error from Gamebase Server.
     */
    public static final int SERVER_REMOTE_SYSTEM_ERROR = 8002;

    /**
     * Error Code defined when arrived unknown error from Gamebase Server.
     */
    public static final int SERVER_UNKNOWN_ERROR = 8999;

    /**
     * Error Code defined as when an unknown error occurred in GamebaseSDK
     */
    @SuppressWarnings("unused")
    public static final int UNKNOWN_ERROR = 9999;

    //------------------------------------------------------------------------------
    // ANDROID Specific Error Code
    //------------------------------------------------------------------------------

    /**
     * Error Code defined when the {@link android.app.Activity} is already destroyed.
     */
    public static final int ANDROID_ACTIVITY_DESTROYED = 31;

    /**
     * Error Code defined when the active app has not been set.
     */
    public static final int ANDROID_ACTIVEAPP_NOT_CALLED = 32;

    //------------------------------------------------------------------------------
    // IOS Specific Error Code
    //------------------------------------------------------------------------------

    /**
     * Error Code defined as when there is no Apple GameCenter or it is error.
     */
    @SuppressWarnings("unused")
    public static final int IOS_GAMECENTER_DENIED = 51;

    /**
     * Check if a {@link GamebaseException} is successful.
     *
     * <p>
     * {@link GamebaseException} is successful when the Error Code matches
     * {@link GamebaseError#SUCCESS}.
     * </p>
     *
     * @param gbException GamebaseException being checked
     * @return Returns {@code true} if the this Exception is successful, otherwise returns {@code false}.
     */
    public static boolean isSuccess(@Nullable final GamebaseException gbException) {
        // A null exception is passed straight to the delegate, so its meaning for null is whatever
        // ExceptionCheckKt.isSuccess returns.
        return ExceptionCheckKt.isSuccess(gbException);
    }

    /**
     * Converts an error code received from the server into a client error code.
     */
    public static int newClientErrorCode(final int serverErrorCode, @NonNull final String apiId) {
        // Maps a server error code to a client code. Many server codes can map to one client code,
        // and any server code not listed falls to SERVER_UNKNOWN_ERROR, so an unmapped code never
        // throws and never passes through unchanged.
        final int clientErrorCode;
        switch (serverErrorCode) {
          case -4040202:
          case -4040101:
            clientErrorCode = NOT_SUPPORTED;
            break;
          case -4000202:
          case -4040201:
          case -4000401:
          case -4000001:
          case -4000002:
          case -4000003:
          case -4000004:
          case -4000005:
          case -4000006:
          case -4010001:
          case -4010002:
          case -4010004:
          case -4010202:
            clientErrorCode = INVALID_PARAMETER;
            break;
          case -4150101:
          case -4000201:
            clientErrorCode = INVALID_JSON_FORMAT;
            break;
          case -4010205:
          case -4000405:
          case -4000406:
            clientErrorCode = BANNED_MEMBER;
            break;
          case -4010204:
          case -4000402:
          case -4000403:
            clientErrorCode = INVALID_MEMBER;
            break;
          case -4010101:
          case -4010003:
            clientErrorCode = AUTH_INVALID_GAMEBASE_TOKEN;
            break;
          // The same server code means something different depending on the calling API. Only
          // "tokenLogin", compared ignoring case, gets the token-info error. Every other apiId
          // gets the invalid-token error.
          case -4010203:
            if (apiId.equalsIgnoreCase("tokenLogin")) {
                clientErrorCode = AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
            } else {
                clientErrorCode = AUTH_INVALID_GAMEBASE_TOKEN;
            }
            break;
          // This code splits by API name, compared ignoring case, so "TokenLogin" and "tokenlogin"
          // match alike. An apiId not in the list gives AUTH_UNKNOWN_ERROR, not the server
          // fallback. Because apiId is dereferenced here, it must not be null.
          case -4000404:
            if (apiId.equalsIgnoreCase("tokenLogin")) {
                clientErrorCode = AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
            } else if (apiId.equalsIgnoreCase("idPLogin")) {
                clientErrorCode = AUTH_IDP_LOGIN_FAILED;
            } else if (apiId.equalsIgnoreCase("addMapping")) {
                clientErrorCode = AUTH_ADD_MAPPING_FAILED;
            } else if (apiId.equalsIgnoreCase("removeMapping")) {
                clientErrorCode = AUTH_REMOVE_MAPPING_FAILED;
            } else if (apiId.equalsIgnoreCase("withdraw")) {
                clientErrorCode = AUTH_WITHDRAW_FAILED;
            } else if (apiId.equalsIgnoreCase("logout")) {
                clientErrorCode = AUTH_LOGOUT_FAILED;
            } else {
                clientErrorCode = AUTH_UNKNOWN_ERROR;
            }
            break;
          case -4000410:
            clientErrorCode = AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP;
            break;
          case -4000411:
            clientErrorCode = AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY;
            break;
          case -4120401:
            clientErrorCode = AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER;
            break;
          case -4120402:
            clientErrorCode = AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP;
            break;
          case -4120405:
            clientErrorCode = AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP;
            break;
          case -4100401:
            clientErrorCode = AUTH_WITHDRAW_FAILED;
            break;
          case -4130402:
            clientErrorCode = AUTH_WITHDRAW_NOT_TEMPORARY_WITHDRAW;
            break;
          case -4130404:
            clientErrorCode = AUTH_WITHDRAW_ALREADY_TEMPORARY_WITHDRAW;
            break;
          case -4050201:
            clientErrorCode = AUTH_REMOVE_MAPPING_LOGGED_IN_IDP;
            break;
          case -4060401:
            clientErrorCode = AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP;
            break;
          case -4001001:
            clientErrorCode = PURCHASE_INACTIVE_PRODUCT_ID;
            break;
          case -4041001:
            clientErrorCode = PURCHASE_NOT_EXIST_PRODUCT_ID;
            break;
          case -4001106:
            clientErrorCode = UI_TERMS_UNREGISTERED_SEQ;
            break;
          case -4001108:
            clientErrorCode = UI_TERMS_NOT_EXIST_IN_CONSOLE;
            break;
          case -4001110:
            clientErrorCode = UI_TERMS_NOT_EXIST_FOR_DEVICE_COUNTRY;
            break;
          case -4040301:
            clientErrorCode = LAUNCHING_NOT_EXIST_CLIENT_ID;
            break;
          case -4040303:
            clientErrorCode = LAUNCHING_UNREGISTERED_CLIENT;
            break;
          case -4040302:
            clientErrorCode = LAUNCHING_UNREGISTERED_APP;
            break;
          case -4120404:
            clientErrorCode = NOT_GUEST_OR_HAS_OTHERS;
            break;
          case -4040401:
            clientErrorCode = AUTH_NOT_EXIST_MEMBER;
            break;
          case -4040404:
            clientErrorCode = AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY;
            break;
          case -4000409:
            clientErrorCode = SAME_REQUESTOR;
            break;
          case -4100404:
            clientErrorCode = AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY;
            break;
          case -4100405:
            clientErrorCode = AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY;
            break;
          case -4000901:
            clientErrorCode = AUTH_TRANSFERACCOUNT_BLOCK;
            break;
          case -4100403:
            clientErrorCode = AUTH_TRANSFERACCOUNT_EXPIRED;
            break;
          case -4000925:
            clientErrorCode = AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID;
            break;
          case -4040901:
            clientErrorCode = AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION;
            break;
          case -4040403:
            clientErrorCode = AUTH_TRANSFERACCOUNT_NOT_EXIST;
            break;
          case -4040920:
            clientErrorCode = AUTH_TRANSFERACCOUNT_INVALID_ID;
            break;
          case -4000927:
            clientErrorCode = AUTH_TRANSFERACCOUNT_INVALID_PASSWORD;
            break;
          case -4100402:
            clientErrorCode = AUTH_TRANSFERACCOUNT_ALREADY_USED;
            break;

          // These 5xxxxxx codes, and a group of -40009xx codes, all become SERVER_INTERNAL_ERROR.
          // The -40009xx codes listed separately above (901, 925, 927) map to transfer-account
          // errors instead, so adding a -40009xx code here can shadow nothing but must not
          // duplicate one of those.
          case -5000001:
          case -5000101:
          case -5000202:
          case -5040201:
          case -5040202:
          case -5110201:
          case -5110920:
          case -4000920:
          case -4000921:
          case -4000922:
          case -4000923:
          case -4000924:
            clientErrorCode = SERVER_INTERNAL_ERROR;
            break;
          case -5000002:
            clientErrorCode = SERVER_REMOTE_SYSTEM_ERROR;
            break;
          case -5100201:
            clientErrorCode = LAUNCHING_SERVER_ERROR;
            break;
          // Any new server code must get its own case, or it will be reported as a generic unknown
          // server error.
          default:
            clientErrorCode = SERVER_UNKNOWN_ERROR;
            break;
        }
        return clientErrorCode;
    }

    /**
     * Create a GamebaseError instances.
     */
    public static GamebaseException newError(@NonNull final String domain, final int code) {
        // All the factory overloads end in the five-argument newErrorWithAppendMessage, so that
        // method is the one place that sets the message format and copies extras.
        return newErrorWithAppendMessage(domain, code, null, null, null);
    }

    /**
     * Create a GamebaseError instances.
     */
    public static GamebaseException newErrorWithAppendMessage(@NonNull final String domain, final int code, @Nullable String appendMessage) {
        return newErrorWithAppendMessage(domain, code, appendMessage, null, null);
    }

    /**
     * Create a GamebaseError instances.
     */
    public static GamebaseException newError(@NonNull final String domain, final int code, @Nullable final Intent data) {
        return newErrorWithAppendMessage(domain, code, null, data, null);
    }

    /**
     * Create a GamebaseError instances.
     */
    public static GamebaseException newErrorWithAppendMessage(@NonNull final String domain, final int code, @Nullable String appendMessage, @Nullable final Intent data) {
        return newErrorWithAppendMessage(domain, code, appendMessage, data, null);
    }

    /**
     * Create a GamebaseError instances.
     */
    public static GamebaseException newError(@NonNull final String domain, final int code, @Nullable final Throwable cause) {
        // This overload passes no intent, so the only extra information carried is the cause
        // chain.
        return newErrorWithAppendMessage(domain, code, null, cause);
    }

    /**
     * Create a GamebaseError instances.
     */
    public static GamebaseException newErrorWithAppendMessage(@NonNull final String domain, final int code, @Nullable String appendMessage, @Nullable final Throwable cause) {
        return newErrorWithAppendMessage(domain, code, appendMessage, null, cause);
    }

    /**
     * Create a GamebaseError instances.
     */
    public static GamebaseException newErrorWithAppendMessage(@NonNull final String domain, final int code, @Nullable String appendMessage, @Nullable final Intent data, final @Nullable Throwable cause) {
        // The message always starts from the fixed text for the code, so any code without a case
        // in newErrorMessage reads "Unknown error"; the caller's text is only appended, never
        // substituted.
        String message = newErrorMessage(code);
        // Null and empty append messages are both skipped, so no empty " ()" suffix is ever added.
        // For example, code 3 with "userId" gives "Invalid parameter (userId)".
        if (!Strings.isNullOrEmpty(appendMessage)) {
            message += " (" + appendMessage + ")";
        }

        // The exception is built before the intent extras are copied, so a failure while reading
        // the intent still leaves a usable exception with the domain, code, message and cause
        // already set.
        final GamebaseException gamebaseException = new GamebaseException(domain, code, message, cause);
        if (data != null) {
            // Reading extras can throw, for example when the bundle holds a class that cannot be
            // unmarshalled. Any such exception is swallowed here, and the extras copied before the
            // failure stay on the exception.
            try {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    // Every key is copied as it stands, with no filtering or renaming. A key that
                    // already exists on the exception is handled as putExtra decides.
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        gamebaseException.putExtra(key, value);
                    }
                }
            } catch (Exception e) {
                // intent 에서 오류 발생할 수 있지만 무시함
            }
        }
        return gamebaseException;
    }

    /**
     * Get error message by Code.
     */
    public static String newErrorMessage(final int code) {
        // Returns the fixed English text for a client code. Several codes share text, for example
        // the external-library codes 3009, 4201 and 5101, and 3201 and 3101 both read "Login
        // failed", so the text alone does not identify the code.
        switch (code) {
            // common
            case NOT_INITIALIZED:
                return "The Gamebase SDK must be initialized";
            case NOT_LOGGED_IN:
                return "Call this API after log in";
            case INVALID_PARAMETER:
                return "Invalid parameter";
            case INVALID_JSON_FORMAT:
                return "Invalid JSON format";
            case USER_PERMISSION:
                return "Permission error";
            case INVALID_MEMBER:
                return "This user is invalid";
            case BANNED_MEMBER:
                return "This user is banned";
            case NOT_SUPPORTED:
                return "Not supported";
            case SOCKET_RESPONSE_TIMEOUT:
                return "Socket response timeout";
            case SOCKET_ERROR:
                return "Socket error";
            case SOCKET_UNKNOWN_ERROR:
                return "Socket unknown error";

            // launching
            case LAUNCHING_NOT_EXIST_CLIENT_ID:
                return "The client ID does not exist.";
            case LAUNCHING_UNREGISTERED_APP:
                return "This app is not registered.";
            case LAUNCHING_UNREGISTERED_CLIENT:
                return "This client is not registered.";
            case LAUNCHING_SERVER_ERROR:
                return "Launching server error";

            // auth
            case AUTH_USER_CANCELED:
                return "User cancel";
            case AUTH_NOT_SUPPORTED_PROVIDER:
                return "Not supported provider";
            case AUTH_NOT_EXIST_MEMBER:
                return "Not exist member";
            case AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR:
                return "Failed to initialize external library.";
            case AUTH_EXTERNAL_LIBRARY_ERROR:
                return "External library error";
            case AUTH_ALREADY_IN_PROGRESS_ERROR:
                return "Previous authentication process is not finished yet.";
            case AUTH_INVALID_GAMEBASE_TOKEN:
                return "You have been logged out because your Gamebase Access Token is not valid. Please try logging in again.";

            case AUTH_IDP_LOGIN_FAILED:
                return "Login failed";
            case AUTH_IDP_LOGIN_INVALID_IDP_INFO:
                return "Invalid IDP information";

            case AUTH_TOKEN_LOGIN_FAILED:
                return "Login failed";
            case AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO:
                return "Invalid token info";
            case AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP:
                return "Invalid last logged in provider";

            case AUTH_ADD_MAPPING_FAILED:
                return "Mapping failed";
            case AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER:
                return "Already mapped to other member";
            case AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP:
                return "Already has same IDP";
            case AUTH_ADD_MAPPING_INVALID_IDP_INFO:
                return "Invalid IDP information";
            case AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP:
                return "Mapping with guest IdP is unavailable";

            case AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY:
                return "The forcingMappingKey does not exist.";
            case AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY:
                return "This forcingMappingKey was already used.";
            case AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY:
                return "This forcingMappingKey has expired.";
            case AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP:
                return "Failed as trying to mapping with different idP.";
            case AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY:
                return "Failed as trying to mapping with different authKey(account).";

            case AUTH_REMOVE_MAPPING_FAILED:
                return "Remove mapping failed";
            case AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP:
                return "Remove mapping failed because this provider is last mapped IDP";
            case AUTH_REMOVE_MAPPING_LOGGED_IN_IDP:
                return "Currently logged-in provider can not be remove mapping";
            case AUTH_LOGOUT_FAILED:
                return "Logout failed";
            case AUTH_WITHDRAW_FAILED:
                return "Withdraw failed";
            case AUTH_WITHDRAW_ALREADY_TEMPORARY_WITHDRAW:
                return "You are already applying for withdrawal.";
            case AUTH_WITHDRAW_NOT_TEMPORARY_WITHDRAW:
                return "You have never asked withdraw.";
            case AUTH_NOT_PLAYABLE:
                return "Not playable";
            case AUTH_TRANSFERACCOUNT_BLOCK:
                return "The transfer account has been blocked due to multiple trials of invalid id and password.";
            case AUTH_TRANSFERACCOUNT_EXPIRED:
                return "The transfer account has expired.";
            case AUTH_TRANSFERACCOUNT_INVALID_ID:
                return "Invalid ID";
            case AUTH_TRANSFERACCOUNT_INVALID_PASSWORD:
                return "Invalid Password";
            case AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION:
                return "The transfer account configuration is not set in TOAST console.";
            case AUTH_TRANSFERACCOUNT_NOT_EXIST:
                return "There does not exist issued transfer account. Please issue it first.";
            case AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID:
                return "Transfer Account already exists.";
            case AUTH_TRANSFERACCOUNT_ALREADY_USED:
                return "This transfer account was already used.";
            case AUTH_UNKNOWN_ERROR:
                return "Auth unknown error";

            // purchase
            case PURCHASE_NOT_INITIALIZED:
                return "Purchase not initialized";
            case PURCHASE_USER_CANCELED:
                return "User canceled purchase";
            case PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING:
                return "Not finished previous purchasing yet";
            // The deprecated code keeps its text, so errors that still carry it get a readable
            // message.
            case PURCHASE_NOT_ENOUGH_CASH:
                return "Not enough cash";
            case PURCHASE_INACTIVE_PRODUCT_ID:
                return "GamebaseProductID is not activated.";
            case PURCHASE_NOT_EXIST_PRODUCT_ID:
                return "GamebaseProductID is not exist.";
            case PURCHASE_LIMIT_EXCEEDED:
                return "Purchase limit exceeded.";
            case PURCHASE_NOT_SUPPORTED_MARKET:
                return "Store code is invalid";
            case PURCHASE_EXTERNAL_LIBRARY_ERROR:
                return "External library error";
            case PURCHASE_UNKNOWN_ERROR:
                return "Purchase unknown error";

            // push
            case PUSH_EXTERNAL_LIBRARY_ERROR:
                return "External library error";
            case PUSH_ALREADY_IN_PROGRESS_ERROR:
                return "Push API is already in progress";
            case PUSH_UNKNOWN_ERROR:
                return "Push unknown error";

            // logger
            case LOGGER_NOT_INITIALIZED:
                return "Logger not initialized.";
            case LOGGER_EXTERNAL_LIBRARY_ERROR:
                return "Logger external library error";
            case LOGGER_UNKNOWN_ERROR:
                return "Logger unknown error";

            // ui
            case UI_IMAGE_NOTICE_TIMEOUT:
                return "Timeout occurred while displaying image notices.";
            case UI_CONTACT_FAIL_INVALID_URL:
                return "Service center URL generation failed.";
            case UI_CONTACT_FAIL_ISSUE_SHORT_TERM_TICKET:
                return "Failed to create ShortTermTicket.";
            case UI_CONTACT_FAIL_ANDROID_DUPLICATED_VIEW:
                return "Service center is already open.";
            case UI_TERMS_NOT_EXIST_IN_CONSOLE:
                return "The terms and conditions information is not registered on the console.";
            case UI_TERMS_NOT_EXIST_FOR_DEVICE_COUNTRY:
                return "The terms and conditions information corresponding to the device country code is not registered on the console.";
            case UI_TERMS_UNREGISTERED_SEQ:
                return "The unregistered terms Seq value.";
            case UI_TERMS_ALREADY_IN_PROGRESS_ERROR:
                return "Terms API is already in progress";
            case UI_TERMS_ANDROID_DUPLICATED_VIEW:
                return "The terms and conditions web view is already open.";
            case UI_UNKNOWN_ERROR:
                return "UI unknown error";

            // webview
            case WEBVIEW_INVALID_URL:
                return "The url is invalid. Please check it first.";
            case WEBVIEW_TIMEOUT:
                return "Timeout occurred while displaying web view.";
            case WEBVIEW_UNKNOWN_ERROR:
                return "Web view unknown error.";
            case WEBVIEW_HTTP_ERROR:
                return "Display of the webview failed due to an HTTP error.";
            case WEBVIEW_OPENED_NEW_BROWSER_BEFORE_CLOSE:
                return "A new webview is opened before closing the browser type webview.";

            // server
            case SERVER_INTERNAL_ERROR:
                return "Gamebase Server internal error";
            case SERVER_REMOTE_SYSTEM_ERROR:
                return "Gamebase Server remote system error";
            case SERVER_UNKNOWN_ERROR:
                return "Gamebase Server unknown error";
            // Codes with no case here fall through to "Unknown error". These include SUCCESS,
            // SAME_REQUESTOR, NOT_GUEST_OR_HAS_OTHERS, the NOT_SUPPORTED platform variants, the
            // Android and iOS codes, and UNKNOWN_ERROR.
            default:
                break;
        }

        return "Unknown error";
    }
}
