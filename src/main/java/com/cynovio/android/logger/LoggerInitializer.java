/*
 * Wires a LoggerApi to crash reporting and to a caller-supplied send listener. The constructor
 * takes the logger for the app key from the registry, or creates one with ConsoleSettings, and
 * installs a callback that sends crash entries to the CrashLogSender and all other outcomes to the
 * LogSendListener. When crash reporting is enabled it starts a session manager whose session logs
 * go back through the same logger, then starts the Java crash module, plus the NDK one if manifest
 * metadata turns it on.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.Log2;
import com.cynovio.android.CynoVioCore;
import com.cynovio.android.ServerZone;
import com.cynovio.android.crash.ndk.NdkCrashReporter;
import com.cynovio.android.crash.DumpGenerator;
import com.cynovio.android.crash.CrashModule;
import com.cynovio.android.crash.UserInfo;
import com.cynovio.android.crash.CrashReportSender;
import com.cynovio.android.crash.CrashLogSender;
import com.cynovio.android.crash.CrashReporter;
import com.cynovio.android.crash.DefaultDumpGenerator;
import com.cynovio.android.crash.SystemInfoCollector;
import com.cynovio.android.session.SessionLog;
import com.cynovio.android.session.SessionManager;
import com.cynovio.android.logger.j.LogSendResult;
import com.cynovio.android.logger.s.ConsoleSettings;

class LoggerInitializer {

    @NonNull
    private final LoggerApi logger;
    @NonNull
    private final DefaultDumpGenerator contextProvider;

    @Nullable
    private CrashModule[] modules;
    @Nullable
    private SessionManager crashReporter;
    @Nullable
    private CrashLogSender crashReportLog;

    @Nullable
    private LogSendListener callback;

    /**
     * For every outcome type, CRASH and CRASH_FROM_INACTIVATED_STATE entries go only to the crash
     * sender and never to the callback. When crash reporting is off the sender is null, so those
     * entries are dropped here.
     */
    private class CrashFilterCallback implements LoggerApi.LoggerListener2 {
        private void forwardToCrashReporter(@NonNull LogEntry2 logEntry) {
            if (crashReportLog != null) {
                crashReportLog.onLogSent(logEntry);
            }
        }

        private boolean isCrashEntry(@NonNull LogEntry2 logEntry) {
            String source = logEntry.getLogType();
            // 크래시 로그인지 확인
            return "CRASH".equalsIgnoreCase(source)
                    || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(source);
        }

        @Override
        public void onEntryWithDetail(@NonNull LoggerApi logger, @NonNull LogEntry2 entry, @NonNull LogSendResult detail) {
            if (isCrashEntry(entry)) {
                forwardToCrashReporter(entry);
            } else if (callback != null) {
                callback.onEntryWithDetail(entry, detail);
            }
        }

        @Override
        public void onEntryLogged(@NonNull LoggerApi logger, @NonNull LogEntry2 entry) {
            if (isCrashEntry(entry)) {
                forwardToCrashReporter(entry);
            } else if (callback != null) {
                callback.onEntryLogged(entry);
            }
        }

        @Override
        public void onEntryFailed(@NonNull LoggerApi logger, @NonNull LogEntry2 entry, @NonNull Exception e) {
            if (isCrashEntry(entry)) {
                forwardToCrashReporter(entry);
            } else if (callback != null) {
                callback.onEntryFailed(entry, e);
            }

        }

        @Override
        public void onEntryAccepted(@NonNull LoggerApi logger, @NonNull LogEntry2 entry) {
            if (isCrashEntry(entry)) {
                forwardToCrashReporter(entry);
            } else if (callback != null) {
                callback.onEntryAccepted(entry);
            }
        }
    }

    /**
     * 세션 아이디로 세션 로그를 만들어 LoggerInitializer 를 통해 전송하는 SessionManager
     */
    private class ReportSender extends SessionManager {
        /**
         * Each new session ID is wrapped in a SessionLog and sent through logEntry, so session
         * logs pass through the same pipeline and filters as other entries.
         */
        @Override
        protected void saveSessionId(@NonNull String id) {
            SessionLog.Builder builder = new SessionLog.Builder();
            builder.setSessionId(id);

            SessionLog log = builder.build();

            logEntry(log);
        }
    }

    LoggerInitializer(@NonNull Context context, @NonNull String appKey, @NonNull ServerZone serverZone, boolean enableCrash) {
        // LoggerApi 인스턴스를 가져오거나 생성한다
        logger = createLogger(context, appKey, serverZone);
        // The logger may be a shared registry instance, and this callback is installed on that
        // instance.
        logger.setListener(new CrashFilterCallback());

        contextProvider = new DefaultDumpGenerator(new SystemInfoCollector(context));

        if (enableCrash) {
            // ReportSender 인스턴스 생성
            crashReporter = new ReportSender();
            // The session manager is started before CrashLogSender receives it, and the modules
            // are started only after the sender exists, so a crash they catch already has a place
            // to go.
            crashReporter.start();
            // 실제 crash Log를 발송하는 모듈의 초기화
            crashReportLog = new CrashLogSender(logger, crashReporter);
            // 크래시 수집 모듈 생성
            modules = createModules(context.getApplicationContext(), contextProvider, crashReportLog);

            // 모듈들을 동작 시킨다.
            for (CrashModule module : modules) {
                module.start();
            }
        }
    }

    private static LoggerApi createLogger(@NonNull Context context, @NonNull String appKey, @NonNull ServerZone serverZone) {
        // 이미 등록된 로거가 있으면 그대로 사용
        if (LoggerRegistry.getInstance().hasLogger(appKey)) {
            return LoggerRegistry.getInstance().getLogger(appKey);
        }

        LoggerOptions.LoggerConfigurationBuilder builder = new LoggerOptions.LoggerConfigurationBuilder();
        builder.setAppKey(appKey);
        builder.setSettings(new ConsoleSettings());
        builder.setZone(serverZone);

        return LoggerRegistry.getInstance().createLogger(context, builder.build());
    }

    private static CrashModule[] createModules(@NonNull Context context, @NonNull DumpGenerator contextProvider, @NonNull CrashReportSender sessionId) {
        boolean reporterNdkEnabled = false;

        try {
            // NDK 활성화 여부 조회
            PackageManager pm = context.getPackageManager();
            Bundle metaData = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                // The flag defaults to false when metadata is missing or the package lookup fails.
                reporterNdkEnabled = metaData.getBoolean("cynovio_crash_reporter_ndk_enabled", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log2.debug("CynoVioLoggerService",
                    "Unable to get PackageManager while determining if Crash reporter NDK should be initialized.");
        }

        // Java 크래시 보고 설정
        CrashModule javaCrashModule = CrashReporter.create(contextProvider, sessionId);

        if (reporterNdkEnabled) {
            // NDK 라이브러리 로드
            CynoVioCore.NativeLoader.loadLibrary(context, "crash-reporter-ndk");

            try {
                // NDK 보고 설정
                return new CrashModule[]{javaCrashModule, NdkCrashReporter.create(context, sessionId)};
            } catch (Throwable t) {
                Log2.warn("CynoVioLoggerService", "Failed to initialize NDK crash reporting.");
            }
        }

        // Java 모듈만 사용
        return new CrashModule[]{javaCrashModule};
    }

    void attachCrashReport(@Nullable UserInfo report) {
        // With crash reporting off there is no sender, and the user info is not kept.
        if (crashReportLog != null) {
            crashReportLog.setUserFieldsProvider(report);
        }
    }

    /**
     * send Log entry to LoggerApi
     */
    void logEntry(@NonNull LogEntry2 entry) {
        logger.sendEntry(entry);
    }

    /**
     * Passing null stops forwarding of non-crash outcomes; crash entries are unaffected.
     */
    void setCallback(@Nullable LogSendListener callback) {
        this.callback = callback;
    }

    /**
     * 사용자 정의 필드를 설정합니다.
     */
    void putField(@NonNull String key, @Nullable Object value) {
        // The field is stored on the logger and added to every later entry that logger sends,
        // including session and crash logs.
        logger.putUserField(key, value);
    }
}
