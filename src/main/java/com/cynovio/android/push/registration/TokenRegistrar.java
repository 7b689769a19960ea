/*
 * Registers this device's push token with the push server and then reports the server's view of
 * that token to a PushResultListener. register() resolves the uid, the saved token and any tenant
 * from the PushSession. If the uid or the agreement is still missing, it first queries the server
 * for the saved token to fill them in. requestAndRegisterToken then gets a fresh token from the
 * session's token provider and fills any remaining gaps from the device id and stored or default
 * agreement. It sends a RegisterRequest, saves the provider token locally on success, and
 * re-queries the server with the token the server returned. The fields hold state shared by these
 * chained asynchronous callbacks, and every final outcome goes through notifyResult on the UI
 * thread.
 */
package com.cynovio.android.push.registration;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.push.AgreementSettings;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.PushAppInfo;
import com.cynovio.android.push.PushError;
import com.cynovio.android.push.PushNotificationContent;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.PushResultListener;
import com.cynovio.android.push.PushSession;
import com.cynovio.android.push.RegistrationCallback;
import com.cynovio.android.push.TokenCallback;
import com.cynovio.android.push.util.DeviceIdProvider;
import com.cynovio.android.push.log.PushEventLogger;
import com.cynovio.android.push.storage.PushPreferences;
import com.cynovio.android.push.token.ApiCallback;
import com.cynovio.android.push.token.PushTokenApi;
import com.cynovio.android.push.token.RegisterRequest;
import com.cynovio.android.push.token.TokenQuery;
import com.cynovio.android.util.MainThread;
import com.cynovio.android.util.StringUtils;
import com.cynovio.android.util.TimeZoneUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The class that registers a token to the push server.
 */
public final class TokenRegistrar {

    @NonNull
    private final Context context;
    @NonNull
    private final PushSession pushSession;
    @NonNull
    private final PushResultListener resultCallback;

    /**
     * Starts as the caller's value and is filled in from the server query, then from the session
     * or the default, before the request is built.
     */
    @Nullable
    private AgreementSettings agreement;
    /**
     * Despite its name, this holds the uid sent with the request. It is the session user id, or
     * the tenant content when a tenant is set, and falls back to the device id.
     */
    @Nullable
    private String pushToken;
    /**
     * The previously saved token, with the tenant suffix when a tenant is set, so it compares
     * directly with the new registration token.
     */
    @Nullable
    private String storedToken;
    /**
     * Set only when the session has a tenant. register() does not clear it when no tenant is
     * present.
     */
    @Nullable
    private String tenantId;

    public TokenRegistrar(@NonNull Context context, @NonNull PushSession pushSession, @Nullable AgreementSettings agreement, @NonNull PushResultListener callback) {
        this.context = context;
        this.pushSession = pushSession;
        this.agreement = agreement;
        this.resultCallback = callback;
    }

    /**
     * Fetches a token and register it to the push server.
     */
    @AnyThread
    public void register() {
        // register() overwrites these two fields at the start of each call, so values from an
        // earlier call do not leak into their comparison.
        pushToken = pushSession.getUserId();
        storedToken = pushSession.getToken();

        // Tenant
        PushNotificationContent content = pushSession.getTenant();
        if (content != null) {
            tenantId = content.getTitle();
            pushToken = content.getContent();
            // The suffix is added only to a non-empty token, so a missing token stays empty and
            // still triggers the "never registered" path.
            if (!TextUtils.isEmpty(storedToken)) {
                storedToken = storedToken + "#tenant=" + tenantId;
            }
        }

        // 동의 정보, 토큰 정보가 없으면 기존에 등록된 정보를 조회 해온다.
        if (StringUtils.isNullOrEmpty(pushToken) || agreement == null) {
            // Any missing value is looked up first. The registration step then runs from inside
            // that lookup's callback.
            fetchStoredTokenInfo();
        } else {
            requestAndRegisterToken();
        }
    }

    /**
     * 현재 등록된 토큰을 이용해 푸시 서버에서 토큰 정보를 조회한다.
     */
    private void fetchStoredTokenInfo() {
        requestTokenInfo(storedToken, new RegistrationCallback() {
            @Override
            public void onResult(@NonNull PushError error, @Nullable PushResult result) {

                // 조회가 실패했으면 바로 메시지만 전달한다.
                if (error.isFailure() && error.getCode() != 105) {
                    notifyResult(error, null);
                    return;
                }

                // 조회 결과에 동의, 토큰 정보가 있으면 채운다.
                if (result != null) {
                    // Server values only fill gaps. A uid or agreement the caller supplied always
                    // wins.
                    if (StringUtils.isNullOrEmpty(pushToken)) {
                        pushToken = result.getUserId();
                    }

                    if (agreement == null) {
                        agreement = result.getAgreement();
                    }
                }

                // 푸시 서버에 토큰 등록을 시도한다.
                requestAndRegisterToken();
            }
        });
    }

    /**
     * Notifies the registration result.
     *
     * @param error the occurred error
     * @param info  the registration result
     */
    private void notifyResult(@NonNull final PushError error, @Nullable final PushResult info) {
        // Every final result, success or failure, is posted to the UI thread before the listener
        // sees it.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultCallback.onResult(error, info);
            }
        });
    }

    /**
     * Requests a push token information with the stored token.
     *
     * @param token    the stored token.
     * @param callback the callback for the fetched token info
     */
    private void requestTokenInfo(@Nullable String token, @NonNull final RegistrationCallback callback) {
        // checks if a token exists.
        if (TextUtils.isEmpty(token)) {
            // This callback runs synchronously on the caller's thread, and so do the server
            // callbacks. Callers that need the UI thread route the result through notifyResult.
            callback.onResult(new PushError(105, "Token has never been registered."), null);
            return;
        }

        String pushType = pushSession.getPushType();
        PushAppInfo appInfo = pushSession.getAppInfo();
        TokenQuery query = new TokenQuery(token, pushType);

        PushTokenApi api = new PushTokenApi(context, appInfo.getServiceZone());
        api.queryToken(appInfo.getAppKey(), query, new ApiCallback<PushResult>() {
            @Override
            public void onFailure(CynoVioPushException e) {
                // Same mapping as the standalone fetcher: 40401 becomes 105, anything else becomes
                // 104.
                int code;
                // A token the server does not know is reported as never registered.
                if (e.getCode() == 40401) {
                    code = 105;
                } else {
                    code = 104;
                }
                PushError error = new PushError(code, e.getMessage(), e);
                callback.onResult(error, null);
            }

            @Override
            public void onSuccess(PushResult result) {
                callback.onResult(PushError.success(), result);
            }
        });
    }

    /**
     * Logs the uid field together with the new token and the replaced one.
     */
    private void logEvent(@NonNull String event, @Nullable String token, @NonNull String oldToken, @NonNull String message) {
        PushEventLogger.logOldTokenEvent(context, event, message, pushSession.getPushType(), pushToken, token, oldToken);
    }

    /**
     * Gets a token using the push token provider and registers it to the push server.
     */
    private void requestAndRegisterToken() {

        pushSession.getTokenProvider().requestToken(context, new TokenCallback() {
            @Override
            public void onResult(@NonNull PushError error, @Nullable final String token) {
                // 발급된 토큰이 실패하거나 유효하지 않으면 결과를 전달한다.
                if (error.isFailure()) {
                    // The provider's own error is passed on unchanged, and its message is logged
                    // as the detail.
                    logFailure("GET_TOKEN", token, "Failed to get a token with a push provider", error.getMessage());
                    notifyResult(error, null);
                    return;
                }

                if (StringUtils.isNullOrEmpty(token)) {
                    logFailure("GET_TOKEN", token, "Failed to get a token with a push provider", error.getMessage());
                    // A provider that reports success but returns no token is turned into a code
                    // 101 failure.
                    PushError innerError = new PushError(101, "Token is null or empty");
                    notifyResult(innerError, null);
                    return;
                }

                // Call the web server to register a token.
                String did = DeviceIdProvider.getDeviceId(context);
                String registerToken = token;
                if (tenantId != null) {
                    // The server is given the tenant-qualified form. For example, token "x" and
                    // tenant "t1" give "x#tenant=t1".
                    registerToken = token + "#tenant=" + tenantId;
                }
                if (StringUtils.isNullOrEmpty(pushToken)) {
                    pushToken = did;
                }
                if (agreement == null) {
                    AgreementSettings storedAgreement = pushSession.getAgreement();
                    // The fallback order is the agreement from the caller or server, then the
                    // session's stored agreement, then the default settings.
                    agreement = storedAgreement == null ? AgreementSettings.getDefault() : storedAgreement;
                }

                final PushAppInfo appInfo = pushSession.getAppInfo();
                // The push type comes from the token provider that issued the token, not from the
                // session, which is used only for logging.
                final String pushType = pushSession.getTokenProvider().getPushType();

                RegisterRequest.Builder builder = RegisterRequest.builder(registerToken);
                builder.withAgreement(agreement);
                builder.withCountry(appInfo.getCountry());
                builder.withLanguage(appInfo.getLanguage());
                builder.withDeviceId(did);
                builder.withPushType(pushType);
                builder.withTimezoneId(TimeZoneUtils.getId());
                builder.withUid(pushToken);

                // 이전 토큰 정보가 있으면 기록한다.
                if (!StringUtils.isNullOrEmpty(storedToken) && !registerToken.equals(storedToken)) {
                    logEvent("REGISTER", registerToken, storedToken, "Refresh a token");
                    builder.withOldToken(storedToken);
                }

                PushTokenApi tokenApi = new PushTokenApi(context, appInfo.getServiceZone());
                tokenApi.registerToken(appInfo.getAppKey(), builder.build(), new ApiCallback<String>() {
                    @Override
                    public void onFailure(CynoVioPushException e) {
                        // Every registration failure is reported as 104, with the exception
                        // attached.
                        PushError error = new PushError(104, e.getMessage(), e);
                        notifyResult(error, null);
                    }

                    @Override
                    public void onSuccess(String newToken) {

                        // 토큰을 저장한다.
                        PushPreferences.getInstance(context).setToken(context, pushType, token);

                        // 토큰 정보를 조회해 전달한다.
                        requestTokenInfo(newToken, new RegistrationCallback() {
                            @Override
                            public void onResult(@NonNull PushError error, @Nullable PushResult result) {
                                notifyResult(error, result);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Logs at ERROR level, with the provider's message placed in a "detailMessage" parameter.
     */
    private void logFailure(@NonNull String event, @Nullable String token, @NonNull String message, @NonNull String detailMessage) {
        Map<String, Object> params = new HashMap<>();
        params.put("detailMessage", detailMessage);

        PushEventLogger.logEvent(context, LogLevel.ERROR, event, message, pushSession.getPushType(), pushToken, token, params, null);
    }
}
