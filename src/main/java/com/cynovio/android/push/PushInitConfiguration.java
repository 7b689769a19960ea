package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServerZone;

/**
 * {@link CynoVioPush#initialize(String, PushInitConfiguration)} 에 전달하는 초기화 설정.
 */
public final class PushInitConfiguration {
    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final ServerZone serverZone;
    @Nullable
    private final String languageCode;

    /**
     * The builder's fields are copied, so a builder reused after build does not change this
     * configuration.
     */
    private PushInitConfiguration(@NonNull Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.serverZone = builder.serverZone;
        this.languageCode = builder.languageCode;
    }

    public static @NonNull Builder newBuilder(@NonNull Context context, @NonNull String appKey) {
        return new Builder(context, appKey);
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public ServerZone getServerZone() {
        return serverZone;
    }

    /**
     * 토큰 등록에 쓸 언어 코드. null 이면 단말의 언어를 쓴다.
     */
    @Nullable
    public String getLanguageCode() {
        return languageCode;
    }

    @NonNull
    @Override
    public String toString() {
        // The context is left out of the string.
        return "PushInitConfiguration{appKey='" + appKey + "', serverZone=" + serverZone
                + ", languageCode='" + languageCode + "'}";
    }

    public static class Builder {
        @NonNull
        private final Context context;
        @NonNull
        private String appKey;
        /**
         * DEFAULT unless setServerZone is called.
         */
        @NonNull
        private ServerZone serverZone = ServerZone.DEFAULT;
        @Nullable
        private String languageCode;

        public Builder(@NonNull Context context, @NonNull String appKey) {
            // The application context is kept, so a configuration never holds on to an activity.
            this.context = context.getApplicationContext();
            this.appKey = appKey;
        }

        /**
         * Replaces the app key given to the constructor.
         */
        public @NonNull Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public @NonNull Builder setServerZone(@NonNull ServerZone serverZone) {
            this.serverZone = serverZone;
            return this;
        }

        /**
         * null brings back the device language.
         */
        public @NonNull Builder setLanguageCode(@Nullable String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public @NonNull PushInitConfiguration build() {
            return new PushInitConfiguration(this);
        }
    }
}
