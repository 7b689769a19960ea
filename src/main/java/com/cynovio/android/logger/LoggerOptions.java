/*
 * Holds an app key, a settings object and a server zone used to build a logger. The nested builder
 * starts with default settings and the default zone. Its build method checks all three values
 * before passing the builder to the private constructor, which copies them. Each setter ignores
 * null (or, for keys, empty) input, so such a call keeps the earlier value.
 */
package com.cynovio.android.logger;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynovio.android.ServerZone;
import com.cynovio.android.logger.s.DefaultLoggerSettings;
import com.cynovio.android.logger.s.LoggerSettings;
import com.cynovio.android.util.Preconditions;

/**
 * Value objects for constructing a {@link DefaultLogger}.
 */
public class LoggerOptions {
    private final String appKey;
    private final LoggerSettings settings;
    private final ServerZone zone;

    @Deprecated
    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns service zone.
     *
     * @return Service zone.
     */
    public ServerZone getZone() {
        return zone;
    }

    public LoggerSettings getSettings() {
        return settings;
    }

    /**
     * Class constructor.
     *
     * @param b The {@code LoggerOptions} instance builder.
     */
    private LoggerOptions(@NonNull LoggerConfigurationBuilder b) {
        appKey = b.appKey;
        settings = b.settings;
        zone = b.zone;
    }

    /**
     * Helper class for creating an instance of {@link LoggerOptions}.
     */
    public static class LoggerConfigurationBuilder {
        private String appKey;
        /**
         * With both defaults in place, only the app key must be set before build succeeds.
         */
        private LoggerSettings settings = new DefaultLoggerSettings();
        private ServerZone zone = ServerZone.DEFAULT;

        public LoggerOptions build() {
            Preconditions.checkNotNullOrEmpty(appKey, "AppKey cannot be null or empty.");
            Preconditions.checkNotNull(settings, "Logger settings cannot be null.");
            Preconditions.checkNotNull(zone, "Logger service zone cannot be null.");

            return new LoggerOptions(this);
        }

        public LoggerConfigurationBuilder setAppKey(String appKey) {
            // TextUtils.isEmpty treats null and "" alike, so either keeps any earlier key; if no
            // key was ever set, build rejects the null app key.
            if (!TextUtils.isEmpty(appKey)) {
                this.appKey = appKey;
            }
            return this;
        }

        @Deprecated
        public LoggerConfigurationBuilder setAppKeyLegacy(String appKey) {
            // Same rule as setAppKey: a null or empty key is ignored and the builder is returned
            // unchanged.
            if (!TextUtils.isEmpty(appKey)) {
                this.appKey = appKey;
            }
            return this;
        }

        /**
         * Set the service zone.
         *
         * @param zone the service zone.
         * @return A builder that creating this {@link LoggerOptions}.
         */
        public LoggerConfigurationBuilder setZone(ServerZone zone) {
            if (zone != null) {
                this.zone = zone;
            }
            return this;
        }

        public LoggerConfigurationBuilder setSettings(LoggerSettings settings) {
            if (settings != null) {
                this.settings = settings;
            }
            return this;
        }
    }
}
