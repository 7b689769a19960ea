/*
 * Removes the session's saved push token from the push server and reports the outcome to a
 * TokenUpdateCallback. unregister() rebuilds the token string the server knows, appending the
 * tenant title when the session has a tenant. It sends an UnregisterRequest through PushTokenApi
 * for the session's push type. Results pass through postResult, which always posts to the UI
 * thread. Failures are logged with their exception before being reported. The locally saved token
 * is left untouched.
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
import com.cynovio.android.push.PushSession;
import com.cynovio.android.push.TokenUpdateCallback;
import com.cynovio.android.push.log.PushEventLogger;
import com.cynovio.android.push.token.ApiCallback;
import com.cynovio.android.push.token.PushTokenApi;
import com.cynovio.android.push.token.UnregisterRequest;
import com.cynovio.android.util.MainThread;

/**
 * The class to unregister the last token from the push server.
 */
public final class TokenUnregistrar {
    @NonNull
    private final Context context;
    @NonNull
    private final PushSession pushSession;
    @NonNull
    private final TokenUpdateCallback tokenCallback;

    /**
     * Constructor of {@link TokenUnregistrar}.
     *
     * @param context       the context
     * @param pushSession   the push session
     * @param tokenCallback the token unregisteration callback
     */
    public TokenUnregistrar(@NonNull Context context, @NonNull PushSession pushSession, @NonNull TokenUpdateCallback tokenCallback) {
        this.context = context;
        this.pushSession = pushSession;
        this.tokenCallback = tokenCallback;
    }

    /**
     * Notifies the unregistration result.
     *
     * @param error the occurred error
     * @param token the registered token
     */
    private void postResult(@NonNull final PushError error, @Nullable final String token) {
        // Posting to the UI thread lets callers update views from the callback whatever thread
        // unregister() ran on.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tokenCallback.onResult(error, token);
            }
        });
    }

    /**
     * Logs at enabled-info level and attaches the throwable so the server's exception is recorded
     * with the event.
     */
    private void logFailure(@NonNull String event, @Nullable String pushToken, @Nullable String token, @NonNull String message,
                            @Nullable Throwable t) {
        PushEventLogger.logEnabledInfo(context, event, message, pushSession.getPushType(), pushToken, token, null, t);
    }

    /**
     * Unegisters the push token from the push server.
     */
    @AnyThread
    public void unregister() {

        final PushAppInfo appInfo = pushSession.getAppInfo();

        // check valid token
        if (TextUtils.isEmpty(pushSession.getToken())) {
            // With no saved token, code 0 is reported with an "already unregistered" message and
            // no network call is made.
            postResult(new PushError(0, "Already a token has been unregistered."), null);
            return;
        }

        // Tenant 처리
        String registeredToken;
        PushNotificationContent content = pushSession.getTenant();
        // The server stores tenant tokens as token + "#tenant=" + title, so the same form must be
        // sent to remove one.
        if (content != null) {
            registeredToken = pushSession.getToken() + "#tenant=" + content.getTitle();
        } else {
            registeredToken = pushSession.getToken();
        }
        // A final copy so the anonymous callback can log the exact string that was sent.
        final String capturedToken = registeredToken;

        UnregisterRequest request = new UnregisterRequest(pushSession.getPushType(), registeredToken);
        PushTokenApi tokenApi = new PushTokenApi(context, appInfo.getServiceZone());
        tokenApi.unregisterToken(appInfo.getAppKey(), request, new ApiCallback<String>() {

            @Override
            public void onFailure(CynoVioPushException e) {
                // Every server failure is reported as code 104, with the exception attached.
                PushError error = new PushError(104, e.getMessage(), e);
                logFailure("UNREGISTER", pushSession.getUserId(), capturedToken,
                        "Failed to unregister token.", e);
                postResult(error, null);
            }

            @Override
            public void onSuccess(String token) {
                // Success hands back the token string the server returned.
                postResult(PushError.success(), token);
            }
        });
    }
}
