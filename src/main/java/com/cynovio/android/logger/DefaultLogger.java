/*
 * Builds log entries and feeds them into a LogPipeline that adds device metadata, filters them and
 * reports each outcome to one registered listener. Public calls (info, warn, error, debug, fatal,
 * sendEntry) copy the entry, add the user ID and the persistent user fields under a hidden
 * "_userFields" key, then hand it to the pipeline. Pipeline callbacks turn the stored data back
 * into LogEntry2 objects before passing them to the listener. The constructor attaches the
 * listener bridge and the enricher, and initialize() later adds the filters on a background
 * thread, starts the pipeline and, if enabled, network insight probes whose results are logged
 * directly.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioCore;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServerZone;
import com.cynovio.android.pkginfo.PackageUtils;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.util.LocaleUtils;
import com.cynovio.android.logger.j.CrashLogFilter;
import com.cynovio.android.logger.j.DuplicateLogFilter;
import com.cynovio.android.logger.j.LogSendResult;
import com.cynovio.android.logger.j.LogLevelFilter;
import com.cynovio.android.logger.j.LogTypeFilter;
import com.cynovio.android.logger.j.NormalLogFilter;
import com.cynovio.android.logger.j.SessionLogFilter;
import com.cynovio.android.logger.s.LoggerSettings;
import com.cynovio.android.network.ConnectivityInfo;
import com.cynovio.android.preload.UrlPrefetcher;
import com.cynovio.android.telephony.TelephonyUtils;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 로깅 파이프라인을 제어하는 내부 구현
 */
class DefaultLogger implements LoggerApi {

    private static final LogCategory DEFAULT_CATEGORY = LogCategory.DEFAULT;

    private final Context context;
    private final LogPipeline logPipeline;
    private final LoggerSettings settings;
    private final ServerZone config;
    private final String appKey;
    private UrlPrefetcher networkMonitor;
    private @Nullable
    LoggerListener2 listener;
    @NonNull
    private final Map<String, Object> userFields;
    /**
     * Turns each URL probe result into a NETWORKINSIGHTS entry and logs it straight into the
     * pipeline, bypassing sendEntry, so no persistent user fields or field-name normalizing are
     * applied. For example, url "a", code 200 and 35 ms give the body "NETWORKINSIGHTS [a, 200,
     * 35ms]".
     */
    private UrlPrefetcher.Callback networkListener = new UrlPrefetcher.Callback() {
        @Override
        public void onPrefetched(@NonNull UrlPrefetcher.Result summary) {
            // 상태코드가 -1 인 결과는 로그로 보내지 않는다.
            if (summary.getCode() != -1) {
                LogData entry = new LogData();
                String url = summary.getUrl();
                int status = summary.getCode();
                long latencyMillis = summary.getElapsed();
                entry.setLogType("NETWORKINSIGHTS");
                // NONE level, so the entry is not tied to a severity chosen by the caller.
                entry.setLogLevel(LogLevel.NONE);
                entry.setBody("NETWORKINSIGHTS [" + url + ", " + status + ", " + latencyMillis + "ms]");
                entry.setField("NIVersion", settings.getApiVersion());
                entry.setField("Url", summary.getUrl());
                entry.setField("Latency", summary.getElapsed());
                entry.setField("Status", summary.getCode());
                entry.setField("StatusMessage", summary.getMessage());
                String userId = CynoVioCore.getInstance().getUserId();
                if (userId != null) {
                    entry.setField("UserID", userId);
                }

                logPipeline.log(entry);
            }
        }
    };

    /**
     * LogPipeline 의 처리 결과를 등록된 리스너로 전달하는 리스너
     */
    private class ForwardingListener implements LogPipeline.PipelineListener {

        @Override
        public void onSent(@NonNull LogData entry) {
            if (listener != null) {
                listener.onEntryAccepted(DefaultLogger.this, convertToEntry(entry));
            }
        }

        @Override
        public void onFiltered(@NonNull LogData entry, @NonNull LogSendResult filter) {
            if (listener != null) {
                listener.onEntryWithDetail(DefaultLogger.this, convertToEntry(entry), filter);
            }
        }

        @Override
        public void onStored(@NonNull LogData entry) {
            if (listener != null) {
                listener.onEntryLogged(DefaultLogger.this, convertToEntry(entry));
            }
        }

        @Override
        public void onError(@NonNull LogData entry, @NonNull Exception e) {
            if (listener != null) {
                listener.onEntryFailed(DefaultLogger.this, convertToEntry(entry), e);
            }
        }
    }

    /**
     * Runs on every entry in the pipeline. It adds device ID, platform, launch ID and SDK version
     * to all entries, plus carrier, country, model and network type for the six session, network
     * and crash types listed.
     */
    private class MetadataProvider implements MetadataCollector {
        @Override
        public Map<String, Object> enrich(@NonNull LogData data) {
            String platform = DeviceInfo.getOsName() + " " + DeviceInfo.getOsVersion();
            String category = data.getLogType();
            Map<String, Object> fields = new HashMap<>();
            fields.put("DeviceID", CynoVioCore.getInstance().getDeviceId(context));
            fields.put("Platform", platform);
            fields.put("launchedID", CynoVioCore.getInstance().getLaunchedId());
            fields.put("SdkVersion", CynoVioSdk.getVersion());

            // The type match ignores case, so "session" and "SESSION" both get the extra device
            // fields.
            if ("SESSION".equalsIgnoreCase(category) ||
                    "NETWORKINSIGHTS".equalsIgnoreCase(category) ||
                    "CRASH".equalsIgnoreCase(category) ||
                    "HANDLED".equalsIgnoreCase(category) ||
                    "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(category) ||
                    "CRASH_FROM_UNITY".equalsIgnoreCase(category)) {
                String carrier = TelephonyUtils.getNetworkOperatorName(context);
                String countryCode = TelephonyUtils.getSimCountryIso(context);
                // Falls back from the SIM country to the locale country; either is upper-cased
                // with Locale.ROOT, so "kr" becomes "KR", and an empty result becomes "unknown".
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = LocaleUtils.getCountry();
                }
                String networkType = null;
                int type = ConnectivityInfo.getNetworkType(context);
                // Only 0 (Cellular) and 1 (Wi-Fi) are mapped; any other value leaves networkType
                // null, which is written as "unknown".
                switch (type) {
                    case 0:
                        networkType = "Cellular";
                        break;
                    case 1:
                        networkType = "Wi-Fi";
                        break;
                }
                fields.put("DeviceModel", DeviceInfo.getModel());
                fields.put("Carrier", (carrier == null || carrier.isEmpty()) ? "unknown" : carrier);
                fields.put("CountryCode", (countryCode == null || countryCode.isEmpty()) ? "unknown" : countryCode.toUpperCase(Locale.ROOT));
                fields.put("NetworkType", (networkType == null) ? "unknown" : networkType);
            }
            return fields;
        }
    }

    DefaultLogger(@NonNull Context context, @NonNull LoggerOptions options) throws MalformedURLException {
        ServerZone config = options.getZone();
        String appKey = options.getAppKey();
        String appVersion = PackageUtils.getVersionName(context);
        // An empty or missing version name is sent to the pipeline as "0.0.0".
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "0.0.0";
        }

        this.context = context;
        this.appKey = appKey;
        this.config = config;
        // The listener bridge and enricher are attached here, before any entry can be logged, but
        // no filters exist until initialize() runs.
        logPipeline = new LogPipeline(context, DEFAULT_CATEGORY, this.config, appKey, appVersion);
        logPipeline.setListener(new ForwardingListener());
        logPipeline.addEnricher(new MetadataProvider());

        settings = options.getSettings();

        userFields = new HashMap<>();
    }

    /**
     * Routes the level helpers through sendEntry, so they get the same user ID and user-field
     * handling as direct calls.
     */
    private void submit(String source, LogLevel logLevel, String message, Map<String, Object> fields) {
        LogEntry2.Builder builder = LogEntry2.builder();
        builder.setLogType(source);
        builder.setLogLevel(logLevel);
        builder.setBody(message);
        builder.addUserFields(fields);

        sendEntry(builder.build());
    }

    /**
     * Rebuilds a public entry from pipeline data, which is read as a map. It carries over only log
     * type, level, body, transaction ID and the user fields unpacked from "_userFields". Enriched
     * metadata such as DeviceID and UserID is left out of the result.
     */
    private static LogEntry2 convertToEntry(@NonNull LogData entry) {
        Map<String, Object> fields = new HashMap<>(entry);
        Map<String, Object> userFields = null;

        // 내부 "_userFields" 항목을 사용자 필드로 분리한다.
        if (fields.containsKey("_userFields")) {
            Object userFieldsObj = fields.remove("_userFields");
            // If "_userFields" holds something other than a Map, it is removed but not used, so
            // userFields stays null.
            if (userFieldsObj instanceof Map) {
                userFields = new HashMap<>((Map<String, Object>) userFieldsObj);
            }
        }

        LogEntry2.Builder builder = LogEntry2.builder();
        builder.setLogType(entry.getLogType());
        builder.setLogLevel(entry.getLogLevel());
        builder.setBody(entry.getBody());
        builder.setTransactionId(entry.getTransactionId());
        builder.addUserFields(userFields);

        return builder.build();
    }

    @Override
    public void error(String source, String message, Map<String, Object> fields) {
        submit(source, LogLevel.ERROR, message, fields);
    }

    @Override
    public void setListener(LoggerListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void putUserField(String key, Object value) {
        // Null keys are ignored; null values are stored. Stored fields are merged into every later
        // sendEntry call on this logger until overwritten.
        if (key == null) {
            return;
        }

        userFields.put(key, value);
    }

    @Override
    public void warn(String source, String message, Map<String, Object> fields) {
        submit(source, LogLevel.WARN, message, fields);
    }

    @Override
    public void debug(String source, String message, Map<String, Object> fields) {
        submit(source, LogLevel.DEBUG, message, fields);
    }

    @Override
    public void sendEntry(LogEntry2 entry) {
        if (null == entry) {
            return;
        }

        // The entry's fields are copied, so the UserID and "_userFields" added below never change
        // the caller's LogEntry2.
        LogData copied = new LogData(new HashMap<>(entry.getFields()));

        String userId = CynoVioCore.getInstance().getUserId();
        if (userId != null) {
            copied.setField("UserID", userId);
        }

        // Persistent fields go in first and the entry's own user fields are added over them, so on
        // a shared key the entry wins: persistent tier=free and entry tier=pro send tier=pro.
        Map<String, Object> fields = new HashMap<>(userFields);

        if (entry.getUserFields() != null) {
            fields.putAll(entry.getUserFields());
        }

        // Reserved 필드 이름인 경우 접두어를 붙여준다.
        Map<String, Object> normalizedFields = new HashMap<>();

        String source = copied.getLogType();
        // Each name is trimmed, spaces become underscores, and reserved names for this log type
        // get a "reserved_" prefix, so " my key " becomes "my_key". If two keys end up with the
        // same name, the one written last in HashMap order is kept.
        for (String key : fields.keySet()) {
            normalizedFields.put(LogFieldNames.normalizeFieldName(key, source), fields.get(key));
        }

        // copied 에 normalized 사용자 필드를 추가한다.
        copied.setField("_userFields", normalizedFields);

        logPipeline.log(copied);
    }

    @Override
    public void fatal(String source, String message, Map<String, Object> fields) {
        submit(source, LogLevel.FATAL, message, fields);
    }

    @Override
    public void info(String source, String message, Map<String, Object> fields) {
        submit(source, LogLevel.INFO, message, fields);
    }

    void initialize() {
        // Settings are refreshed on a new thread before any filter is built, so the constructor
        // and caller never wait on it.
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                settings.updateSettings(context, DEFAULT_CATEGORY, config, appKey);

                // Create filters from the settings
                NormalLogFilter normalFilter = new NormalLogFilter(!settings.isNormalLogEnabled());
                CrashLogFilter bundledFilter = new CrashLogFilter(!settings.isCrashLogEnabled());
                SessionLogFilter shouldLogFilter = new SessionLogFilter(!settings.isSessionLogEnabled());

                LogLevelFilter localSink = new LogLevelFilter(settings.isLogLevelFilterEnabled());
                LogTypeFilter remoteSink = new LogTypeFilter(settings.isLogTypeFilterEnabled());
                DuplicateLogFilter innerThread = new DuplicateLogFilter(settings.isDuplicateLogFilterEnabled());

                localSink.setLevel(settings.getFilterLogLevel());
                remoteSink.setTypes(settings.getFilterLogTypes());

                // The expiry setting is in seconds and the filter takes milliseconds: 30 becomes
                // 30000.
                innerThread.setExpireTime(TimeUnit.SECONDS.toMillis(settings.getDuplicateLogExpireTime()));

                // Register the filters and start the pipeline
                logPipeline.addFilter(normalFilter);
                logPipeline.addFilter(bundledFilter);
                logPipeline.addFilter(shouldLogFilter);
                logPipeline.addFilter(localSink);
                logPipeline.addFilter(remoteSink);
                logPipeline.addFilter(innerThread);

                // The pipeline starts only after all six filters are registered, so they apply
                // from its first send.
                logPipeline.start();

                if (settings.isNetworkInsightsEnabled()) {
                    // Probe results come back through networkListener and are logged as
                    // NETWORKINSIGHTS entries into the pipeline that was just started.
                    networkMonitor = new UrlPrefetcher(context, networkListener);
                    List<String> urls = settings.getNetworkInsightsUrls();
                    networkMonitor.prefetch(urls);
                }
            }
        });
        task.start();
    }
}
