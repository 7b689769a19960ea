package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 푸시 토큰 갱신 결과에 대한 콜백 리스너 인터페이스이다.
 */
public interface TokenUpdateCallback {
    /**
     * 푸시 토큰 결과 시, 콜백 되는 메서드이다.
     *
     * @param error 결과. 정상인 경우 {@link PushError#isSuccess()} 가 true 이다.
     * @param pushToken 성공한 경우의 결과값
     */
    void onResult(@NonNull PushError error, @Nullable String pushToken);
}
