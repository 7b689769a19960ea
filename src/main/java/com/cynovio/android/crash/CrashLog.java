/*
 * Carries one crash report as a log entry: a LogEntry2 with type, level, body, transaction ID and
 * user fields. It adds crash-specific fields for style, symbolication method, dump text and an
 * optional session ID. The nested Builder validates the required strings and calls the
 * constructor. The constructor first builds the base entry through LogEntry2's own builder, then
 * adds the crash fields with setField. A copy constructor lets subclasses wrap a CrashLog that is
 * already built.
 */
package com.cynovio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogEntry2;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Preconditions;

import java.util.Map;

public class CrashLog extends LogEntry2 {
    protected CrashLog(
            @NonNull String type,
            @NonNull LogLevel level,
            @NonNull String message,
            @NonNull String crashStyle,
            @NonNull String symbolMethod,
            @NonNull String dump,
            @Nullable String sessionId,
            @Nullable String transactionId,
            @Nullable Map<String, Object> userFields
    ) {
        // The base entry has to come from a static helper because the super call must be the first
        // statement, and the crash fields can only be added after it returns.
        super(buildEntry(type, level, message, transactionId, userFields));

        setField("CrashStyle", crashStyle);
        setField("SymMethod", symbolMethod);
        setField("dmpData", dump);

        // SessionID is set only when a value is given, so a log made without a session has no
        // SessionID field rather than a null one.
        if (sessionId != null) {
            setField("SessionID", sessionId);
        }
    }

    protected CrashLog(@NonNull CrashLog crashLog) {
        super(crashLog);
    }

    private static LogEntry2 buildEntry(
            String type,
            LogLevel level,
            String message,
            String transactionId,
            Map<String, Object> userFields
    ) {
        LogEntry2.Builder builder = LogEntry2.builder();
        builder.setLogType(type);
        builder.setLogLevel(level);
        builder.setBody(message);
        builder.setTransactionId(transactionId);
        builder.addUserFields(userFields);
        return builder.build();
    }

    /**
     * Holds values in mutable fields and checks nothing until build, so setters may be called in
     * any order and a later call overwrites an earlier one.
     */
    public static final class Builder {
        @Nullable
        private String type;
        @Nullable
        private LogLevel level;
        @Nullable
        private String message;
        @Nullable
        private String crashStyle;
        @Nullable
        private String symbolMethod;
        @Nullable
        private String dump;
        /**
         * Passed to the constructor in the transactionId slot, so whatever is set through setExtra
         * becomes the entry's transaction ID.
         */
        @Nullable
        private String extra;
        @Nullable
        private String sessionId;
        @Nullable
        private Map<String, Object> userFields;

        public Builder setType(@NonNull String type) {
            this.type = type;
            return this;
        }

        public Builder setLevel(@NonNull LogLevel level) {
            this.level = level;
            return this;
        }

        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        public Builder setCrashStyle(@NonNull String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public Builder setSymbolMethod(@NonNull String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        public Builder setDump(@NonNull String dump) {
            this.dump = dump;
            return this;
        }

        public Builder setSessionId(@Nullable String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setExtra(@NonNull String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * checkArgument rejects null or empty strings, as its messages say, and checkNotNull
         * rejects a missing level. The session ID, extra and user fields are optional. For
         * example, a builder with every required value but an empty dump fails at the dump check,
         * and no CrashLog is created.
         */
        public CrashLog build() {
            Preconditions.checkArgument(type, "Log type cannot be null or empty.");
            Preconditions.checkNotNull(level, "Log level cannot be null.");

            Preconditions.checkArgument(message, "Log message cannot be null or empty.");
            Preconditions.checkArgument(crashStyle, "Crash style cannot be null or empty.");
            Preconditions.checkArgument(symbolMethod, "Crash symbol method cannot be null or empty.");
            Preconditions.checkArgument(dump, "Crash dump data cannot be null or empty.");

            return new CrashLog(
                    type, level, message, crashStyle, symbolMethod, dump, sessionId, extra, userFields);
        }
    }
}
