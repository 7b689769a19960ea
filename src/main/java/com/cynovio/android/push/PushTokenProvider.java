package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class PushTokenProvider {
    /**
     * The context is kept as given in a public field. requestToken receives a separate context
     * argument.
     */
    public final Context mContext;

    /**
     * 주어진 정보로 {@code PushTokenProvider}를 생성한다.
     *
     * @param context 컨텍스트
     */
    public PushTokenProvider(@NonNull Context context) {
        mContext = context;
    }

    /**
     * 사용하고자 하는 푸시 플랫폼에 따라 푸시 토큰을 요청한다.
     *
     * @param context 컨텍스트
     * @param callback 토큰 요청 결과를 전달받을 콜백
     */
    public abstract void requestToken(@NonNull Context context, @NonNull TokenCallback callback);

    /**
     * 푸시 타입을 전달한다.
     *
     * @return 푸시 타입
     */
    public abstract String getPushType();
}
