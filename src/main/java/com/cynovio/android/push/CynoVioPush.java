package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioCore;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerRegistry;
import com.cynovio.android.push.listener.ReceiveMessageListener;
import com.cynovio.android.push.registration.TokenInfoFetcher;
import com.cynovio.android.push.registration.TokenRegistrar;
import com.cynovio.android.push.registration.TokenUnregistrar;
import com.cynovio.android.push.storage.PushPreferences;

/**
 * 푸시 토큰 등록, 조회, 해제와 메시지 수신 리스너 설정.
 */
public final class CynoVioPush {
    private static final String TAG = "CynoVioPush";

    @Nullable
    private static PushSession session;

    /**
     * 푸시를 초기화한다. 앱키와 서버 구역은 저장되어 애널리틱스와 토큰 갱신에 쓰인다.
     *
     * @param pushType 푸시 타입 ("FCM")
     * @param configuration 초기화 설정
     */
    public static synchronized void initialize(@NonNull String pushType, @NonNull PushInitConfiguration configuration) {
        // The earlier session is replaced even for an unsupported type. Session then stays null,
        // and later calls report not initialized.
        session = PushSession.create(pushType, configuration);
        if (session == null) {
            Logger2.logError(TAG, "Unsupported push type: " + pushType);
            return;
        }
        // The user id is taken once, at initialization.
        session.setUserId(CynoVioCore.getUserId());

        // Stored only after a session exists, so a failed initialize leaves the stored app key and
        // zone unchanged.
        PushPreferences preferences = PushPreferences.getInstance(configuration.getContext());
        preferences.setAppKey(configuration.getAppKey());
        preferences.setServiceZone(configuration.getServerZone());
    }

    /**
     * 수신 동의 설정과 함께 토큰을 발급받아 푸시 서버에 등록한다. 성공하면 서버에 등록된 동의 설정, 국가, 언어를 저장한다.
     */
    public static void registerToken(@NonNull final Context context, @NonNull AgreementSettings agreement,
                                     @NonNull final PushResultListener listener) {
        // Read once into a local, so an initialize running meanwhile does not swap the session
        // partway through.
        final PushSession current = session;
        if (current == null) {
            listener.onResult(PushError.notInitialized(), null);
            return;
        }
        new TokenRegistrar(context, current, agreement, new PushResultListener() {
            @Override
            public void onResult(@NonNull PushError error, @Nullable PushResult result) {
                // The agreement returned by the server is stored, not the one passed in.
                if (error.isSuccess() && result != null) {
                    PushPreferences preferences = PushPreferences.getInstance(context);
                    preferences.setAgreement(context, current.getPushType(), result.getAgreement());
                    preferences.setCountry(result.getCountry());
                    preferences.setLanguage(result.getLanguage());
                }
                // The caller is told only after the preferences are stored.
                listener.onResult(error, result);
            }
        }).register();
    }

    /**
     * 등록된 토큰의 정보를 푸시 서버에서 조회한다.
     */
    public static void queryTokenInfo(@NonNull Context context, @NonNull RegistrationCallback callback) {
        PushSession current = session;
        if (current == null) {
            callback.onResult(PushError.notInitialized(), null);
            return;
        }
        new TokenInfoFetcher(context, current, callback).fetch();
    }

    /**
     * 등록된 토큰을 푸시 서버에서 해제한다. 성공하면 저장된 토큰을 지운다.
     */
    public static void unregisterToken(@NonNull final Context context, @NonNull final TokenUpdateCallback callback) {
        final PushSession current = session;
        if (current == null) {
            callback.onResult(PushError.notInitialized(), null);
            return;
        }
        new TokenUnregistrar(context, current, new TokenUpdateCallback() {
            @Override
            public void onResult(@NonNull PushError error, @Nullable String token) {
                if (error.isSuccess()) {
                    // Only the stored token for this session's push type is cleared.
                    PushPreferences.getInstance(context).setToken(context, current.getPushType(), null);
                }
                callback.onResult(error, token);
            }
        }).unregister();
    }

    /**
     * 메시지 수신 리스너를 설정한다. null 이면 리스너를 지운다.
     */
    public static void setOnReceiveMessageListener(@Nullable ReceiveMessageListener listener) {
        // Not tied to a session, so it can be set before initialize.
        PushListenerRegistry.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, listener);
    }
}
