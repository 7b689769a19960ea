package com.cynovio.android.push;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's agreement to receive notifications, advertisements and advertisements at night.
 */
public class AgreementSettings {
    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    private final boolean allowNightAdvertisements;

    /**
     * The builder's values are copied, so changing the builder after build leaves this object as
     * it was.
     */
    private AgreementSettings(@NonNull Builder builder) {
        this.allowNotifications = builder.allowNotifications;
        this.allowAdvertisements = builder.allowAdvertisements;
        this.allowNightAdvertisements = builder.allowNightAdvertisements;
    }

    /**
     * Notifications are chosen up front. Both advertisement flags stay false unless set.
     */
    public static @NonNull Builder newBuilder(boolean allowNotifications) {
        return new Builder(allowNotifications);
    }

    /**
     * The agreement used when neither the caller, the push server nor the stored settings give
     * one: nothing is agreed to.
     */
    public static @NonNull AgreementSettings getDefault() {
        return newBuilder(false).build();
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

    @NonNull
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("allowNotifications", allowNotifications)
                    .put("allowAdvertisements", allowAdvertisements)
                    .put("allowNightAdvertisements", allowNightAdvertisements)
                    .toString();
        } catch (JSONException e) {
            // The keys are fixed and the values are booleans, so put has nothing to reject here.
            // The catch only meets the checked exception.
            return super.toString();
        }
    }

    /**
     * allowNotifications is final and can only be given through newBuilder.
     */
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

        /**
         * Set on its own, since nothing here ties night advertisements to advertisements being
         * allowed.
         */
        public @NonNull Builder setAllowNightAdvertisements(boolean allowNightAdvertisements) {
            this.allowNightAdvertisements = allowNightAdvertisements;
            return this;
        }

        public @NonNull AgreementSettings build() {
            return new AgreementSettings(this);
        }
    }
}
