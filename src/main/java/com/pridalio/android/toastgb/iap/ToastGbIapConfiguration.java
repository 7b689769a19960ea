package com.pridalio.android.toastgb.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 인앱 서비스({@link ToastGbIap})의 설정 데이타를 설정하는 클래스 입니다.
 */
public class ToastGbIapConfiguration {

    @NonNull
    public final Context context;
    @NonNull
    public final String appKey;
    @NonNull
    public final ToastGbServiceZone serviceZone;
    @NonNull
    public final List<String> storeCodes;
    @Nullable
    public final URL forcedUrl;

    public ToastGbIapConfiguration(@NonNull Context context,
                                   @NonNull String appKey,
                                   @NonNull List<String> storeCodes,
                                   @NonNull ToastGbServiceZone serviceZone,
                                   @Nullable URL forcedUrl) {
        this.context = context;
        this.appKey = appKey;
        // The list is stored as passed in, with no copy. build() hands over a fresh list each
        // time.
        this.storeCodes = storeCodes;
        this.serviceZone = serviceZone;
        this.forcedUrl = forcedUrl;
    }

    /**
     * {@link Builder} 객체를 생성합니다.
     *
     * @param context 안드로이드 Context 객체 (e.g. 애플리케이션 Context )
     * @return 빌더
     */
    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    /**
     * 앱 키를 반환합니다.
     *
     * @return 앱 키
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * 컨텍스트를 반환합니다.
     *
     * @return 컨텍스트
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * 설정된 강제 엔드포인트를 반환합니다.
     *
     * @return 강제 엔드포인트 Nullable
     */
    @Nullable
    public URL getForcedUrl() {
        return forcedUrl;
    }

    /**
     * 선택된 서비스 존을 반환합니다.
     *
     * @return 서비스 존
     */
    @NonNull
    public ToastGbServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * 설정된 스토어 코드 목록을 반환합니다.
     *
     * @return 설정된 스토어 코드 목록
     */
    @NonNull
    public List<String> getStoreCodes() {
        return storeCodes;
    }

    /**
     * {@link ToastGbIapConfiguration} 객체를 생성하는 빌더 클래스입니다.
     */
    public static class Builder {

        @NonNull
        public final Context context;

        /**
         * Store codes are kept in a set, so adding the same code twice registers it once.
         */
        @NonNull
        public final Set<String> stores;
        @NonNull
        public ToastGbServiceZone serviceZone;
        @Nullable
        public String appKey;
        @Nullable
        public URL forcedUrl;

        public Builder(@NonNull Context context) {
            this.context = context;
            this.stores = new HashSet<>();
            // The service zone defaults to REAL if setServiceZone is never called.
            this.serviceZone = ToastGbServiceZone.REAL;
        }

        /**
         * 선택된 스토어 코드를 등록합니다.
         *
         * @param id 스토어 코드
         * @return 빌더
         */
        @NonNull
        public Builder addStore(@NonNull String id) {
            this.stores.add(id);
            return this;
        }

        /**
         * 선택된 스토어 코드를 등록합니다.
         *
         * @param ids 스토어 코드 목록
         * @return 빌더
         */
        @NonNull
        public Builder addStores(@NonNull List<String> ids) {
            this.stores.addAll(ids);
            return this;
        }

        /**
         * {@link ToastGbIapConfiguration} 객체를 반환합니다.
         *
         * @return {@link ToastGbIapConfiguration}
         */
        @NonNull
        public ToastGbIapConfiguration build() {
            // appKey must be set with setAppKey before build(). The check message states that null
            // or empty keys are rejected.
            Preconditions.checkArgument(appKey, "App key cannot be null or empty.");

            // The store set is copied into a new list, which drops duplicates. Because the source
            // is a HashSet, the order of stores in the list is not the order they were added.
            return new ToastGbIapConfiguration(context, appKey,
                                               new ArrayList<>(stores),
                                               serviceZone,
                                               forcedUrl);
        }

        /**
         * 앱 키를 지정합니다.
         *
         * @param appKey 앱 키
         * @return Builder
         */
        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 강제 엔드포인트를 URL로 설정합니다.
         *
         * @param url URL of endpoint.
         * @return Builder
         */
        @NonNull
        public Builder setForcedUrl(@Nullable URL url) {
            this.forcedUrl = url;
            return this;
        }

        /**
         * 강제 엔드포인트를 String형식의 URL로 지정합니다.
         *
         * @param url URL of endpoint.
         * @return Builder
         * @throws MalformedURLException Invalid URL format.
         */
        @NonNull
        public Builder setForcedUrl(@Nullable String url) throws MalformedURLException {
            // A null string is passed to new URL, which throws MalformedURLException. To clear the
            // forced URL, use the URL overload with null instead.
            return setForcedUrl(new URL(url));
        }


        /**
         * 서비스 존을 설정합니다.
         *
         * @param zone 서비스 존
         * @return Builder
         */
        @NonNull
        public Builder setServiceZone(@NonNull ToastGbServiceZone zone) {
            this.serviceZone = zone;
            return this;
        }
    }
}
