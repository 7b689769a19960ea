package com.cynovio.android.logger.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.s.LoggerSettings;

/**
 * 설정정보
 */
public class SettingsResult {
    /**
     * Keeps the raw JSON; every getter reads from it on demand, so a missing field only throws
     * when that getter is called.
     */
    private final JSONObject json;

    SettingsResult(@Nullable String body) throws JSONException {
        // Parses eagerly, so a malformed or empty body fails at construction rather than at first
        // access.
        json = new JSONObject(body);
    }

    @NonNull
    private static JSONObject getFilter(@NonNull JSONObject result, @NonNull String filterName) throws JSONException {
        // Filters live under result.filter.<name>; a missing level throws JSONException.
        return result.getJSONObject("filter").getJSONObject(filterName);
    }

    /**
     * Feature flags are read from result.<field>.enable. Unlike the filters, they are not under
     * "filter".
     */
    private boolean isFilterEnabled(@NonNull String field) throws JSONException {
        JSONObject result = getResult();
        JSONObject feature = result.getJSONObject(field);

        return isEnabled(feature);
    }

    private static boolean isEnabled(@NonNull JSONObject feature) throws JSONException {
        return feature.getBoolean("enable");
    }

    private JSONObject getResult() throws JSONException {
        return json.getJSONObject("result");
    }

    private JSONObject getNetworkInsights() throws JSONException {
        return getResult().getJSONObject("networkinsights");
    }

    /**
     * app 설정 정보 API 버전을 반환한다.
     *
     * @return app 설정 정보 API 버전
     */
    @Nullable
    public String getApiVersion() throws JSONException {
        // optString returns an empty string rather than null when the key is absent, despite the
        // annotation.
        return getResult().optString("api-version");
    }

    /**
     * Log filter 설정 정보 enable 여부를 반환한다.
     *
     * @return Log filter enable 여부
     */
    public boolean isLogEnabled() throws JSONException {
        return isFilterEnabled("log");
    }

    /**
     * Session filter 설정 정보 enable 여부를 반환한다.
     *
     * @return Session filter enable 여부
     */
    public boolean isSessionEnabled() throws JSONException {
        return isFilterEnabled("session");
    }

    /**
     * Crash filter 설정 정보 enable 여부를 반환한다.
     *
     * @return Crash 설정 정보 enable 여부
     */
    public boolean isCrashEnabled() throws JSONException {
        return isFilterEnabled("crash");
    }

    /**
     * NetworkInsights 설정 정보 enable 여부를 반환한다.
     *
     * @return NetworkInsights enable 여부
     */
    public boolean isNetworkInsightsEnabled() throws JSONException {
        return isFilterEnabled("networkinsights");
    }

    /**
     * 로그 레벨 필터 설정 정보를 반환한다.
     *
     * @return 로그 레벨 필터 설정 정보
     */
    @NonNull
    public LogLevelFilter getLogLevelFilter() throws JSONException {
        return new LogLevelFilter(getFilter(getResult(), "logLevelFilter"));
    }

    /**
     * 로그 타입 필터 설정 정보를 반환한다.
     *
     * @return 로그 타입 필터 설정 정보
     */
    @NonNull
    public LogTypeFilter getLogTypeFilter() throws JSONException {
        return new LogTypeFilter(getFilter(getResult(), "logTypeFilter"));
    }

    /**
     * 로그 중복 필터 설정 정보를 반환한다.
     *
     * @return 로그 중복 필터 설정 정보
     */
    @NonNull
    public DuplicateFilter getLogDuplicateFilter() throws JSONException {
        return new DuplicateFilter(getFilter(getResult(), "logDuplicateFilter"));
    }

    /**
     * NetworkInsights URL 설정 정보를 반환한다.
     *
     * @return NetworkInsights URL 설정 정보
     */
    @NonNull
    public List<String> getNetworkInsightsUrls() throws JSONException {
        // A missing "networkinsights" object throws, but a missing "urls" array yields an empty
        // list.
        JSONObject networkInsights = getNetworkInsights();
        JSONArray jsonUrls = networkInsights.optJSONArray("urls");
        List<String> urls = new ArrayList<>();

        if (jsonUrls != null) {
            for (int i = 0; i < jsonUrls.length(); i++) {
                String url = jsonUrls.optString(i);

                // Empty strings and non-string entries converted to empty are skipped.
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }

        return urls;
    }

    /**
     * Common base for the filter types: each wraps one filter object and shares its "enable" flag.
     */
    private static class FilterBase {
        private final JSONObject filter;

        FilterBase(@NonNull JSONObject filter) {
            this.filter = filter;
        }

        public boolean isEnabled() throws JSONException {
            return SettingsResult.isEnabled(filter);
        }

        @NonNull
        JSONObject getJson() {
            return filter;
        }
    }

    /**
     * 로그 레벨 필터 설정 정보
     */
    public static class LogLevelFilter extends FilterBase {
        LogLevelFilter(@NonNull JSONObject filter) {
            super(filter);
        }

        @NonNull
        public LogLevel getLogLevel() throws JSONException {
            // An unknown level string falls back to LoggerSettings.DEFAULT_LEVEL, but a missing "logLevel" key
            // throws.
            return LogLevel.fromStringOrDefault(getJson().getString("logLevel"), LoggerSettings.DEFAULT_LEVEL);
        }
    }

    /**
     * 로그 타입 필터 설정 정보
     */
    public static class LogTypeFilter extends FilterBase {
        LogTypeFilter(@NonNull JSONObject filter) {
            super(filter);
        }

        @NonNull
        public List<String> getLogTypes() throws JSONException {
            JSONObject filter = getJson();
            // Unlike the NetworkInsights URLs, a missing "logType" array throws instead of
            // yielding an empty list.
            JSONArray jsonArray = filter.getJSONArray("logType");
            List<String> out = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); ++i) {
                String type = jsonArray.optString(i);

                if (!TextUtils.isEmpty(type)) {
                    out.add(type);
                }
            }

            return out;
        }
    }

    /**
     * 로그 중복 필터 설정 정보
     */
    public static class DuplicateFilter extends FilterBase {
        DuplicateFilter(@NonNull JSONObject filter) {
            super(filter);
        }

        /**
         * 중복을 체크할 시간 값을 반환한다.
         *
         * @return 중복을 체크할 시간 값
         */
        public long getExpiredTime() throws JSONException {
            // Returned as the raw server value; this class does not interpret its unit.
            return getJson().getLong("expiredTime");
        }
    }
}
