package com.pridalio.android.gamebase.base.push.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 알림 옵션. 엔진이 보낸 JSON 과 저장된 옵션은 필드 이름 그대로 읽는다.
 */
public class GamebaseNotificationOptions extends ValueObject {
    /**
     * Off until enableForeground(true) or the JSON that is read sets it.
     */
    private boolean foregroundEnabled;
    // The defaults are the cloud push SDK's (NotificationOptions.createDefault()): badge on, priority 1.
    private boolean badgeEnabled = true;
    private int priority = 1;
    @Nullable
    private String smallIconName;
    @Nullable
    private String soundFileName;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 저장된 JSON 문자열에서 옵션을 읽는다.
     */
    public static GamebaseNotificationOptions from(String json) {
        return ValueObject.fromJson(json, GamebaseNotificationOptions.class);
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public int getPriority() {
        return priority;
    }

    @Nullable
    public String getSmallIconName() {
        return smallIconName;
    }

    @Nullable
    public String getSoundFileName() {
        return soundFileName;
    }

    public static class Builder {
        /**
         * Collects settings; build() copies them into a new object, so later setter calls on this
         * builder do not change options already built.
         */
        private final GamebaseNotificationOptions options = new GamebaseNotificationOptions();

        public Builder enableForeground(boolean enable) {
            options.foregroundEnabled = enable;
            return this;
        }

        public Builder enableBadge(boolean enable) {
            options.badgeEnabled = enable;
            return this;
        }

        public Builder setPriority(int priority) {
            options.priority = priority;
            return this;
        }

        /**
         * Stored as given; null clears a name set earlier.
         */
        public Builder setSmallIconName(String smallIconName) {
            options.smallIconName = smallIconName;
            return this;
        }

        /**
         * Stored as given; null clears a name set earlier.
         */
        public Builder setSoundFileName(String soundFileName) {
            options.soundFileName = soundFileName;
            return this;
        }

        public GamebaseNotificationOptions build() {
            GamebaseNotificationOptions built = new GamebaseNotificationOptions();
            built.foregroundEnabled = options.foregroundEnabled;
            built.badgeEnabled = options.badgeEnabled;
            built.priority = options.priority;
            built.smallIconName = options.smallIconName;
            built.soundFileName = options.soundFileName;
            return built;
        }
    }
}
