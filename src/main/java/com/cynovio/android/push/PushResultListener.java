package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 푸시 등록 결과에 대한 콜백 리스너 인터페이스이다.
 */
public interface PushResultListener {
    /**
     * 푸시 등록 결과 정보를 전달한다.
     *
     * @param error 등록 에러 정보
     * @param pushResult 등록 결과. 에러 발생 시 null 일 수 있다.
     */
    void onResult(@NonNull PushError error, @Nullable PushResult pushResult);
}
