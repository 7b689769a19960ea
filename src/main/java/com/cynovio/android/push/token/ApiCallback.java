package com.cynovio.android.push.token;

import com.cynovio.android.push.CynoVioPushException;

/**
 * 푸시 서버 요청의 결과를 받는 콜백. 요청 스레드에서 호출된다.
 */
public interface ApiCallback<T> {
    /**
     * PushTokenApi calls exactly one of the two methods per request.
     */
    void onSuccess(T result);

    void onFailure(CynoVioPushException e);
}
