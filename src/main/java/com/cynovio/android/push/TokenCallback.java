package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 푸시 토큰을 전달하기 위한 콜백 리스너 인터페이스이다.
 */
public interface TokenCallback {

    /**
     * 푸시 토큰 요청 결과 시 콜백 되는 메서드이다.
     *
     * @param error 에러
     * @param pushToken 푸시 토큰
     */
    void onResult(@NonNull PushError error, @Nullable String pushToken);
}
