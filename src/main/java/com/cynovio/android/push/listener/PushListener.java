package com.cynovio.android.push.listener;

/**
 * 푸시 리스너. {@link PushListenerRegistry} 에 종류별로 하나씩 등록된다.
 */
public interface PushListener {
    /**
     * Each type holds at most one listener, and it must implement that type's interface.
     */
    enum Type {
        RECEIVE_MESSAGE,
        RECEIVE_ACTION,
        CLICK_NOTIFICATION
    }
}
