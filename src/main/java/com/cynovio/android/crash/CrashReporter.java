package com.cynovio.android.crash;

import androidx.annotation.NonNull;

/**
 * 예외 핸들러 모듈.
 */
public class CrashReporter implements CrashModule {
    @NonNull
    private final ExceptionHandlerRegistry registry;
    @NonNull
    private final CrashReportSender listener;
    @NonNull
    private final DumpGenerator dumpGenerator;

    /**
     * 예외 핸들러를 생성한다.
     *
     * @param registry 예외 핸들러
     * @param dumpGenerator dump 생성기
     * @param listener crash 보고 수신기
     */
    public CrashReporter(
            @NonNull ExceptionHandlerRegistry registry,
            @NonNull DumpGenerator dumpGenerator,
            @NonNull CrashReportSender listener) {
        this.registry = registry;
        this.dumpGenerator = dumpGenerator;
        this.listener = listener;
    }

    /**
     * 예외 핸들러를 생성한다.
     *
     * @param dumpGenerator dump 생성기
     * @param listener crash 보고 수신기
     * @return CrashReporter 객체
     */
    public static CrashReporter create(
            @NonNull DumpGenerator dumpGenerator,
            @NonNull CrashReportSender listener
    ) {
        // The registry is a CrashExceptionHandler, and nothing is hooked until start() is called.
        ExceptionHandlerRegistry registry = new CrashExceptionHandler();
        return new CrashReporter(registry, dumpGenerator, listener);
    }

    /**
     * 예외에 대한 Crash 보고를 전송한다.
     *
     * @param throwable 예외 정보
     */
    private void reportException(@NonNull Throwable throwable) {
        CrashReport.CrashReportBuilder builder = CrashReport.newBuilder();

        // Throwable's own toString gives the class name plus any message, e.g.
        // "java.lang.IllegalStateException: boom".
        builder.setMessage(throwable.toString());
        builder.setCrashStyle("android-java");
        builder.setSymbolMethod("proguard");
        // The dump is generated on the crashing thread before the report reaches the listener,
        // which may block that thread.
        builder.setDump(dumpGenerator.generate(throwable));

        CrashReport report = builder.build();
        listener.onCrashReport(report);
    }

    /**
     * With the registry from create(), this replaces the process-wide default uncaught exception
     * handler and keeps the old one chained behind it.
     */
    @Override
    public void start() {
        // Setup exception callback.
        ExceptionHandlerRegistry.ExceptionCallback exceptionCallback = new ExceptionHandlerRegistry.ExceptionCallback() {
            @Override
            public void onException(@NonNull Throwable throwable) {
                reportException(throwable);
            }
        };

        // Register the exception handler.
        registry.register(exceptionCallback);
    }
}
