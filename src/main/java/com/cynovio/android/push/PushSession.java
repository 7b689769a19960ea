package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.fcm.FirebasePushService;
import com.cynovio.android.push.storage.PushPreferences;
import com.cynovio.android.util.LocaleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 초기화된 푸시의 설정과 토큰 제공자. 앱키별로 하나씩 유지된다.
 */
public final class PushSession {
    /**
     * Guarded by the class lock, since create and get are both synchronized static methods.
     */
    private static final Map<String, PushSession> sessions = new HashMap<>();

    @NonNull
    private final PushInitConfiguration configuration;
    @NonNull
    private final PushTokenProvider tokenProvider;
    @Nullable
    private String userId;

    private PushSession(@NonNull PushInitConfiguration configuration, @NonNull PushTokenProvider tokenProvider) {
        this.configuration = configuration;
        this.tokenProvider = tokenProvider;
    }

    /**
     * 푸시 타입의 토큰 제공자로 세션을 만들고 앱키에 등록한다. 지원하지 않는 푸시 타입이면 null 이다.
     */
    @Nullable
    public static synchronized PushSession create(@NonNull String pushType, @NonNull PushInitConfiguration configuration) {
        // Case is ignored, so "fcm" works too. Any other type gives null and leaves the stored
        // sessions as they were.
        if (!"FCM".equalsIgnoreCase(pushType)) {
            return null;
        }
        PushSession session = new PushSession(configuration, new FirebasePushService(configuration.getContext()));
        // A later create for the same app key replaces the earlier session.
        sessions.put(configuration.getAppKey(), session);
        return session;
    }

    /**
     * 앱키로 만들어진 세션, 없으면 null.
     */
    @Nullable
    public static synchronized PushSession get(@Nullable String appKey) {
        return sessions.get(appKey);
    }

    @NonNull
    public PushAppInfo getAppInfo() {
        String language = configuration.getLanguageCode();
        // The locale is read on each call, so a change of device locale shows up in the next
        // registration.
        return new PushAppInfo(configuration.getAppKey(), configuration.getServerZone(), LocaleUtils.getCountry(),
                language != null ? language : LocaleUtils.getLanguage());
    }

    @NonNull
    public String getPushType() {
        return tokenProvider.getPushType();
    }

    @NonNull
    public PushTokenProvider getTokenProvider() {
        return tokenProvider;
    }

    /**
     * 마지막으로 등록된 토큰, 없으면 null.
     */
    @Nullable
    public String getToken() {
        Context context = configuration.getContext();
        // Read from the preferences on each call and keyed by push type, so it is the last token
        // stored for that type.
        return PushPreferences.getInstance(context).getToken(context, getPushType());
    }

    /**
     * 마지막으로 등록된 수신 동의 설정, 없으면 null.
     */
    @Nullable
    public AgreementSettings getAgreement() {
        Context context = configuration.getContext();
        return PushPreferences.getInstance(context).getAgreement(context, getPushType());
    }

    /**
     * 토큰을 테넌트별로 나누어 등록할 때의 테넌트. 이 SDK 에는 테넌트를 설정하는 API 가 없어 항상 null 이다.
     */
    @Nullable
    public PushNotificationContent getTenant() {
        return null;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }
}
