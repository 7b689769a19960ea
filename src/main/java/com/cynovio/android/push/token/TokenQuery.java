package com.cynovio.android.push.token;

import androidx.annotation.NonNull;

/**
 * 토큰 조회 요청.
 */
public final class TokenQuery {
    @NonNull
    private final String token;
    @NonNull
    private final String pushType;

    /**
     * Both values go into the query string of the GET, encoded there.
     */
    public TokenQuery(@NonNull String token, @NonNull String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }
}
