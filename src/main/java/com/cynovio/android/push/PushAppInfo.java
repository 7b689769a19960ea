package com.cynovio.android.push;

import androidx.annotation.NonNull;

import com.cynovio.android.ServerZone;

/**
 * 푸시 서버에 토큰을 등록할 앱의 정보.
 */
public final class PushAppInfo {
    @NonNull
    private final String appKey;
    @NonNull
    private final ServerZone serviceZone;
    @NonNull
    private final String country;
    @NonNull
    private final String language;

    /**
     * Built by PushSession.getAppInfo. Country always comes from the device, and language from the
     * configuration or else the device.
     */
    PushAppInfo(@NonNull String appKey, @NonNull ServerZone serviceZone, @NonNull String country, @NonNull String language) {
        this.appKey = appKey;
        this.serviceZone = serviceZone;
        this.country = country;
        this.language = language;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public ServerZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public String getCountry() {
        return country;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }
}
