package com.cynovio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Preconditions;

/**
 * Crash 보고 데이터.
 */
public class CrashReport {
    /**
     * Crash message
     */
    @NonNull
    private final String message;
    /**
     * Crash 발생 스타일
     */
    @NonNull
    private final String crashStyle;
    /**
     * Crash dump symbolication 방식
     */
    @NonNull
    private final String symbolMethod;
    /**
     * 직렬화된 Dump 데이터.
     */
    @NonNull
    private final byte[] dump;

    /**
     * Crash 보고 빌더를 반환한다.
     *
     * @return CrashReport 빌더.
     */
    public static CrashReportBuilder newBuilder() {
        return new CrashReportBuilder();
    }

    /**
     * crash message 를 반환한다.
     *
     * @return message
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * crash 발생 스타일을 반환한다.
     *
     * @return crash style
     */
    @NonNull
    public String getCrashStyle() {
        return crashStyle;
    }

    /**
     * Crash dump symbolication 방식을 반환한다.
     *
     * @return symbolication 방식
     */
    @NonNull
    public String getSymbolMethod() {
        return symbolMethod;
    }

    /**
     * 직렬화된 Dump 데이터를 반환한다.
     *
     * @return Dump 데이터
     */
    @NonNull
    public byte[] getDump() {
        return dump;
    }

    /**
     * message and crashStyle get the null-or-empty check. symbolMethod and dump go through
     * checkNotNull alone, a looser check.
     */
    private CrashReport(@NonNull CrashReportBuilder builder) {
        Preconditions.checkArgument(builder.message, "Crash message cannot be null or empty.");
        Preconditions.checkArgument(builder.crashStyle, "Crash style cannot be null or empty.");
        Preconditions.checkNotNull(builder.symbolMethod, "Crash symbol method cannot be null or empty.");
        Preconditions.checkNotNull(builder.dump, "Dump cannot be null.");

        this.message = builder.message;
        this.crashStyle = builder.crashStyle;
        this.symbolMethod = builder.symbolMethod;
        // The dump array is stored as given and getDump returns that same array, so later changes
        // to it show up in the report.
        this.dump = builder.dump;
    }

    /**
     * Crash 보고 객체 빌더.
     */
    public static class CrashReportBuilder {
        @Nullable
        public String message;
        @Nullable
        private String crashStyle;
        @Nullable
        private String symbolMethod;
        @Nullable
        private byte[] dump;

        /**
         * Crash message 를 설정한다.
         *
         * @param message Crash message
         * @return CrashReport 빌더
         */
        public CrashReportBuilder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        /**
         * 직렬화된 Dump 데이터를 설정한다.
         *
         * @param dump 직렬화된 dump 데이터
         * @return CrashReport 빌더
         */
        @NonNull
        public CrashReportBuilder setDump(@NonNull byte[] dump) {
            this.dump = dump;
            return this;
        }


        /**
         * CrashReport 객체를 생성한다.
         *
         * @return CrashReport 객체
         */
        public CrashReport build() {
            // Validation runs in the CrashReport constructor, so build() throws when a required
            // value was never set.
            return new CrashReport(this);
        }

        /**
         * Crash 발생 스타일을 설정한다.
         *
         * @param crashStyle 발생 스타일
         * @return CrashReport 빌더
         */
        public CrashReportBuilder setCrashStyle(@NonNull String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        /**
         * Crash dump symbolication 방식을 설정한다.
         *
         * @param symbolMethod symbolication 방식
         * @return CrashReport 빌더
         */
        public CrashReportBuilder setSymbolMethod(@NonNull String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        /**
         * Private, so builders come only from CrashReport.newBuilder().
         */
        private CrashReportBuilder() {

        }
    }
}
