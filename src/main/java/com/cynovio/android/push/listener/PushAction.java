package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * 알림 버튼이 눌린 동작.
 */
public final class PushAction {
    /**
     * 버튼의 종류. 메시지의 버튼 정보에 적힌 이름과 같다.
     */
    public enum ActionType {
        OPEN_APP,
        OPEN_URL;

        /**
         * 이름이 같은 종류, 없으면 null.
         */
        @Nullable
        public static ActionType from(@Nullable String name) {
            // An unknown name matches nothing and gives null. So does null, since name() never
            // equals null.
            for (ActionType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Null when the button's type names no ActionType.
     */
    @Nullable
    private final ActionType actionType;
    private final int notificationId;
    @Nullable
    private final String notificationChannel;
    @NonNull
    private final CynoVioPushMessage message;

    /**
     * The builder's values are copied, so later builder calls do not change an action that is
     * already built.
     */
    private PushAction(@NonNull Builder builder) {
        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
    }

    @NonNull
    public static Builder newBuilder(@Nullable ActionType actionType) {
        return new Builder(actionType);
    }

    @Nullable
    public ActionType getActionType() {
        return actionType;
    }

    @NonNull
    public CynoVioPushMessage getMessage() {
        return message;
    }

    /**
     * 버튼에 입력된 글. 이 SDK 의 버튼은 글을 입력받지 않아 항상 null 이다.
     */
    @Nullable
    public String getUserText() {
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushAction{actionType=" + actionType + ", notificationId=" + notificationId
                + ", notificationChannel='" + notificationChannel + "', message=" + message + '}';
    }

    public static final class Builder {
        @Nullable
        private final ActionType actionType;
        /**
         * Stays 0 unless setNotificationId is called.
         */
        private int notificationId;
        @Nullable
        private String notificationChannel;
        /**
         * Set this with setPushMessage before build, because getMessage returns whatever was set
         * here.
         */
        private CynoVioPushMessage message;

        private Builder(@Nullable ActionType actionType) {
            this.actionType = actionType;
        }

        public @NonNull Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public @NonNull Builder setNotificationChannel(@Nullable String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        public @NonNull Builder setPushMessage(@NonNull CynoVioPushMessage message) {
            this.message = message;
            return this;
        }

        public @NonNull PushAction build() {
            return new PushAction(this);
        }
    }
}
