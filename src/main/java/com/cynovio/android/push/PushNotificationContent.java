package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 알림의 제목과 내용을 구성합니다.
 */
public abstract class PushNotificationContent {

    /**
     * 알림에 출력 할 내용을 리턴합니다.
     *
     * @return 알림 내용
     */
    @Nullable
    public abstract String getContent();

    /**
     * 알림에 출력 할 제목을 리턴합니다.
     *
     * @return 알림 제목
     */
    @NonNull
    public abstract String getTitle();
}
