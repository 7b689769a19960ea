package com.cynovio.android.push.fcm;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cynovio.android.CynoVioCore;
import com.cynovio.android.ServerZone;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.PushError;
import com.cynovio.android.push.PushInitConfiguration;
import com.cynovio.android.push.PushMessageDispatcher;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.PushResultListener;
import com.cynovio.android.push.PushSession;
import com.cynovio.android.push.log.PushEventLogger;
import com.cynovio.android.push.registration.TokenRegistrar;
import com.cynovio.android.push.storage.PushPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler class for push message.
 */
public class FirebaseMessageReceiver extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessageReceiver.class.getSimpleName();

    /**
     * Called when a message is received.
     *
     * @param message The message received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The sender id from getFrom() is passed separately because the mapped message carries
        // only the data payload.
        PushMessageDispatcher.dispatchMessage(this, new PushMessageMapper(message).toPushMessage(this), message.getFrom());
    }

    /**
     * Called when firebase issued new push token.
     * Invoke PushRegistrar to update(register) token to the push server.
     *
     * @param token A new push token.
     */
    @Override
    public void onNewToken(String token) {
        // updates the token.
        final PushPreferences pushStorage = PushPreferences.getInstance(this);
        final String savedToken = pushStorage.getToken(this, "FCM");
        final ServerZone serverZone = pushStorage.getServiceZone();
        // Without a saved token and server zone there is nothing to update and no server to send
        // to, so a token issued on first install or before initialization is not registered here.
        if (TextUtils.isEmpty(savedToken) || serverZone == null) {
            Logger2.logDebug(TAG, "It's the first time that you get a token. Or You must initialize the ToastPush by calling ToastPush.initialize(...).");
            return;
        }

        // Reuses the provider already created for the stored app key; otherwise one is rebuilt from
        // the stored zone and app key so registration can run before the app initializes push
        // again.
        PushSession pushProvider = PushSession.get(pushStorage.getAppKey());
        if (pushProvider == null) {
            String appKey = pushStorage.getAppKey();

            PushInitConfiguration.Builder initConfig = new PushInitConfiguration.Builder(this, appKey);
            initConfig.setServerZone(serverZone);
            initConfig.setAppKey(appKey);

            pushProvider = PushSession.create("FCM", initConfig.build());
            pushProvider.setUserId(CynoVioCore.getUserId());
        }

        // token saved before this update
        final String oldToken = pushStorage.getToken(this, "FCM");

        // The registrar uses this callback only to log the outcome; the pre-update token travels
        // in the event data so the server-side log can link the old and new tokens.
        TokenRegistrar pushRegistrar = new TokenRegistrar(this, pushProvider, null, new PushResultListener() {
            @Override
            public void onResult(@NonNull PushError result, @Nullable PushResult pushResult) {
                Map<String,String> data = new HashMap<String,String>();
                data.put("oldToken", oldToken);

                PushEventLogger.log(FirebaseMessageReceiver.this,
                        LogLevel.INFO, "REGISTER", "Update FCM token : " + result.getMessage(),
                        "FCM", pushResult!=null? pushResult.getToken(): null, pushResult!=null? pushResult.getUserId(): null, data, result.isSuccess());
            }
        });
        // Registration result is reported only through the listener above; failures are logged,
        // not retried here.
        pushRegistrar.register();
    }

}
