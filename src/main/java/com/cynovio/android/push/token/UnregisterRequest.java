package com.cynovio.android.push.token;

import androidx.annotation.NonNull;

/**
 * 토큰 해제 요청.
 */
public final class UnregisterRequest {
    @NonNull
    private final String pushType;
    @NonNull
    private final String token;

    /**
     * Push type comes first here, unlike TokenQuery, whose constructor takes the token first.
     */
    public UnregisterRequest(@NonNull String pushType, @NonNull String token) {
        this.pushType = pushType;
        this.token = token;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
