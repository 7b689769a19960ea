package com.cynovio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <P>
 * Channel 푸시로 수신한 채널 정보와 푸시 컨텐츠 정보를 조합한 메시지 객체
 * </P>
 *
 */
public class ChannelPushMessage {

    @NonNull
    private String channelId;
    @NonNull
    private final CynoVioPushMessage message;

    /**
     * <P>
     * Channel Push Message 객체 생성자
     * </P>
     *
     * @param channelId 알림 채널 ID
     * @param message 전문 메시지
     * @param jsonData Json 형태의 원문 메시지 (사용하지 않음)
     */
    public ChannelPushMessage(@NonNull String channelId, @NonNull CynoVioPushMessage message, @Nullable String jsonData) {
        // jsonData is accepted but not stored; nothing in this class keeps or returns it.
        this.channelId = channelId;
        this.message = message;
    }

    /**
     * <p>
     * 알림 채널 id를 반환한다.
     * <p>
     *
     * @return 알림 채널 id
     */
    @NonNull
    public String getChannelId() {
        return channelId;
    }

    /**
     * <p>
     * 푸시 메시지를 반환한다
     * </p>
     *
     * @return CynoVioPushMessage 푸시 메시지 정보
     */
    @NonNull
    public CynoVioPushMessage getMessage() {
        return message;
    }
}
