package com.cynovio.android.push;

import androidx.annotation.NonNull;

/**
 * The user's agreement to receive notifications, advertisements and advertisements at night.
 */
public class AgreementSettings {
    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    private final boolean allowNightAdvertisements;

    private AgreementSettings(@NonNull Builder builder) {
        this.allowNotifications = builder.allowNotifications;
        this.allowAdvertisements = builder.allowAdvertisements;
        this.allowNightAdvertisements = builder.allowNightAdvertisements;
    }

    public static @NonNull Builder newBuilder(boolean allowNotifications) {
        return new Builder(allowNotifications);
    }

    public boolean isAllowNotifications() {
        return allowNotifications;
    }

    public boolean isAllowAdvertisements() {
        return allowAdvertisements;
    }

    public boolean isAllowNightAdvertisements() {
        return allowNightAdvertisements;
    }

    public static class Builder {
        private final boolean allowNotifications;
        private boolean allowAdvertisements;
        private boolean allowNightAdvertisements;

        private Builder(boolean allowNotifications) {
            this.allowNotifications = allowNotifications;
        }

        public @NonNull Builder setAllowAdvertisements(boolean allowAdvertisements) {
            this.allowAdvertisements = allowAdvertisements;
            return this;
        }

        public @NonNull Builder setAllowNightAdvertisements(boolean allowNightAdvertisements) {
            this.allowNightAdvertisements = allowNightAdvertisements;
            return this;
        }

        public @NonNull AgreementSettings build() {
            return new AgreementSettings(this);
        }
    }
}
