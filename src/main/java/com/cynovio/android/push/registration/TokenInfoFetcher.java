/*
 * Looks up what the push server has on record for the session's saved token and hands the outcome
 * to a RegistrationCallback. fetch() reads the token, push type, app info and tenant from the
 * PushSession, then builds the token string the server knows. It queries the server through
 * PushTokenApi and maps a server failure onto a PushError code. postResult delivers every outcome
 * on the UI thread through MainThread. This includes the early "never registered" case, so the
 * callback is always invoked on the main thread.
 */
package com.cynovio.android.push.registration;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.PushAppInfo;
import com.cynovio.android.push.PushError;
import com.cynovio.android.push.PushNotificationContent;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.PushSession;
import com.cynovio.android.push.RegistrationCallback;
import com.cynovio.android.push.log.PushEventLogger;
import com.cynovio.android.push.token.ApiCallback;
import com.cynovio.android.push.token.PushTokenApi;
import com.cynovio.android.push.token.TokenQuery;
import com.cynovio.android.util.MainThread;

/**
 * The class to fecth a token information from the push server.
 */
public final class TokenInfoFetcher {
    @NonNull
    private final Context context;
    @NonNull
    private final PushSession pushSession;
    @NonNull
    private final RegistrationCallback callback;

    /**
     * Constructor of {@link TokenInfoFetcher}
     *
     * @param context     the context
     * @param pushSession the push session
     * @param callback    the registration callback
     */
    public TokenInfoFetcher(@NonNull Context context, @NonNull PushSession pushSession, @NonNull RegistrationCallback callback) {
        this.context = context;
        this.pushSession = pushSession;
        this.callback = callback;
    }

    /**
     * Notifies the result.
     *
     * @param error  the occurred error
     * @param result the registration result
     */
    private void postResult(@NonNull final PushError error, @Nullable final PushResult result) {
        // Delivery is posted to the UI thread even when fetch() is called from a background
        // thread, so callback implementations can touch views directly.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(error, result);
            }
        });
    }

    /**
     * Records the failed query under the "QUERY" event. The caller passes the session user id as
     * the pushToken argument and the tenant-suffixed token as the token argument.
     */
    private void logFailure(@Nullable String pushToken, @Nullable String token, @NonNull String message) {
        PushEventLogger.logEnabledInfo(context, "QUERY", message, pushSession.getPushType(), pushToken, token, null, null);
    }

    /**
     * Fetches a registered token information.
     */
    @AnyThread
    public void fetch() {

        // The app info supplies both the service zone used to build the API client and the app key
        // sent with the query.
        final PushAppInfo appInfo = pushSession.getAppInfo();
        final String pushType = pushSession.getPushType();

        // checks a push type and a token
        if (TextUtils.isEmpty(pushSession.getToken())) {
            // With no saved token there is nothing to query, so code 105 is reported without a
            // network call.
            postResult(new PushError(105, "Token has never been registered."), null);
            return;
        }

        // Tenant 처리
        String registeredToken;
        // With a tenant, the server knows the token with the tenant title appended. For example,
        // saved token "abc" and title "t1" give "abc#tenant=t1".
        PushNotificationContent content = pushSession.getTenant();
        if (content != null) {
            registeredToken = pushSession.getToken() + "#tenant=" + content.getTitle();
        } else {
            registeredToken = pushSession.getToken();
        }
        // This copy is final so the anonymous callback below can log the exact string that was
        // queried.
        final String capturedToken = registeredToken;
        TokenQuery query = new TokenQuery(registeredToken, pushType);

        PushTokenApi tokenApi = new PushTokenApi(context, appInfo.getServiceZone());
        tokenApi.queryToken(appInfo.getAppKey(), query, new ApiCallback<PushResult>() {
            
            @Override
            public void onFailure(CynoVioPushException e) {
                // Server code 40401 becomes 105, the same code as the local "never registered"
                // check, so callers treat both alike. Every other failure becomes 104.
                int code;
                // A token the server does not know is reported as never registered.
                if (e.getCode() == 40401) {
                    code = 105;
                } else {
                    code = 104;
                }

                logFailure(pushSession.getUserId(), capturedToken, "Failed to get tokeninfo.");
                PushError error = new PushError(code, e.getMessage(), e);
                postResult(error, null);
            }

            @Override
            public void onSuccess(PushResult result) {
                // Success carries the server's PushResult unchanged.
                postResult(PushError.success(), result);
            }
        });
    }
}
