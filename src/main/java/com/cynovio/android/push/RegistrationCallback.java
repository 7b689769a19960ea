package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 푸시 등록 결과에 대한 콜백 리스너 인터페이스이다.
 */
public interface RegistrationCallback {
    /**
     * 푸시 단말 등록 결과 시, 콜백 되는 메서드이다.
     *
     * @param error 등록 결과. 정상 등록인 경우 {@link PushError#isSuccess()} 가 true 이다.
     * @param pushResult 성공한 경우의 결과값
     */
    void onResult(@NonNull PushError error, @Nullable PushResult pushResult);
}
