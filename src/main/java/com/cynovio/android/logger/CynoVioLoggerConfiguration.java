package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.ServerZone;
import com.cynovio.android.util.Preconditions;

/**
 * NHN Cloud Logger Configuration
 * <p>
 * This class for initializing NHN Cloud Logger. This class helps you create a configuration
 * struct for creating a {@code CynoVioLogger} instance.
 * </p>
 *
 * @see CynoVioLogger
 */
public class CynoVioLoggerConfiguration {
    private final String appKey;
    private final ServerZone zone;
    private final boolean enabled;

    /**
     * Creates and returns a new {@code CynoVioLoggerConfigurationBuilder} object.
     * <p>
     * Use this method to get a fresh {@code CynoVioLoggerConfigurationBuilder}
     * instance for creating a new {@code CynoVioLoggerConfiguration} object.
     * </p><pre>{@code
     * CynoVioLoggerConfiguration configuration = CynoVioLoggerConfiguration.newBuilder()
     *     .setAppKey("YOUR_APP_KEY")
     *     .setEnabled(true)
     *     .setZone(ServerZone.DEFAULT)
     *     .build();
     * }</pre>
     *
     * @return A new {@code CynoVioLoggerConfigurationBuilder} instance.
     */
    @NonNull
    public static CynoVioLoggerConfigurationBuilder newBuilder() {
        return new CynoVioLoggerConfigurationBuilder();
    }

    /**
     * Never null after build(), which rejects a null or empty app key.
     */
    @Deprecated
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns service zone of the Service instance.
     *
     * @return Service zone of the Service instance.
     * @see ServerZone
     */
    @NonNull
    public ServerZone getZone() {
        return zone;
    }

    /**
     * Returns a value indicating whether the {@code CynoVioLogger}
     * service is enabled by default or not.
     *
     * @return {@code true} if the {@code CynoVioLogger} service is enabled, otherwise {@code false}.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Class constructor.
     *
     * @param b The {@code CynoVioLoggerConfiguration} instance builder.
     */
    private CynoVioLoggerConfiguration(@NonNull CynoVioLoggerConfigurationBuilder b) {
        appKey = b.appKey;
        zone = b.zone;
        enabled = b.enabled;
    }

    /**
     * Helper class for creating an instance of {@code CynoVioLoggerConfiguration}.
     */
    public static class CynoVioLoggerConfigurationBuilder {
        private String appKey;
        private ServerZone zone = ServerZone.DEFAULT;
        private boolean enabled = true;

        /**
         * Class constructor.
         */
        private CynoVioLoggerConfigurationBuilder() {
        }

        /**
         * Creates a new {@code CynoVioLoggerConfiguration} object from the current
         * {@code CynoVioLoggerConfigurationBuilder} object.
         *
         * @return A new {@code CynoVioLoggerConfiguration} instance.
         */
        @NonNull
        public CynoVioLoggerConfiguration build() {
            Preconditions.checkNotNullOrEmpty(appKey, "AppKey cannot be null or empty.");
            Preconditions.checkNotNull(zone, "Logger service zone cannot be null.");

            return new CynoVioLoggerConfiguration(this);
        }

        /**
         * Sets the appKey for {@code CynoVioLogger} service.
         *
         * @param appKey The appKey for {@code CynoVioLogger} service.
         * @return Builder.
         */
        @NonNull
        public CynoVioLoggerConfigurationBuilder setAppKey(@NonNull String appKey) {
            // Unlike LoggerOptions, null or empty values are stored here and rejected only by
            // build().
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets whether the {@code CynoVioLogger} service is enabled by default or not.
         * <p>
         * Default is {@code true}.
         *
         * @param enabled Whether the {@code CynoVioLogger} service is enabled by default or not.
         * @return Builder.
         */
        @NonNull
        public CynoVioLoggerConfigurationBuilder setEnabled(boolean enabled) {
            // No default is needed here: true is the initial value in the builder.
            this.enabled = enabled;
            return this;
        }

        /**
         * Sets service zone of the {@code CynoVioLogger} service instance.
         * <p>
         * Default is {@link ServerZone#DEFAULT}.
         *
         * @param zone The service zone of {@code CynoVioLogger} service.
         * @return Builder.
         */
        @NonNull
        public CynoVioLoggerConfigurationBuilder setZone(@NonNull ServerZone zone) {
            // Null is stored here and rejected with an exception in build().
            this.zone = zone;
            return this;
        }
    }
}
