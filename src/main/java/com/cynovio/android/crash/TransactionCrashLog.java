/*
 * A CrashLog that always carries a transaction ID and is always logged at FATAL level. Its Builder
 * checks the required strings, including the transaction ID. The constructor then builds a
 * complete CrashLog through CrashLog.Builder and passes it to CrashLog's copy constructor. The
 * extra value is treated as a session ID, and the transaction ID travels through CrashLog's extra
 * slot.
 */
package com.cynovio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Preconditions;

import java.util.Map;

public class TransactionCrashLog extends CrashLog {
    protected TransactionCrashLog(
            @NonNull String type,
            @NonNull String message,
            @NonNull String crashStyle,
            @NonNull String symbolMethod,
            @NonNull String dump,
            @NonNull String transactionId,
            @Nullable String extra,
            @Nullable Map<String, Object> userFields
    ) {
        // Building through CrashLog.Builder runs that builder's checks a second time, so values
        // accepted by this Builder must also pass them.
        super(buildLog(type, message, crashStyle, symbolMethod, dump, transactionId, extra, userFields));
    }

    private static CrashLog buildLog(
            String type,
            String message,
            String crashStyle,
            String symbolMethod,
            String dump,
            String transactionId,
            String extra,
            Map<String, Object> userFields
    ) {
        CrashLog.Builder builder = new CrashLog.Builder();

        // extra goes into setSessionId, and transactionId goes into setExtra, which
        // CrashLog.Builder passes to the constructor as the transaction ID. Swapping the two would
        // put the UUID into SessionID.
        return builder
                .setType(type)
                .setLevel(LogLevel.FATAL)
                .setMessage(message)
                .setCrashStyle(crashStyle)
                .setSymbolMethod(symbolMethod)
                .setDump(dump)
                .setSessionId(extra)
                .setExtra(transactionId)
                .setUserFields(userFields)
                .build();
    }

    public static final class Builder {
        @Nullable
        private String type;
        @Nullable
        private String message;
        @Nullable
        private String crashStyle;
        @Nullable
        private String symbolMethod;
        @Nullable
        private String dump;
        @Nullable
        private String transactionId;
        /**
         * Optional, and used as the session ID, so a null leaves the SessionID field unset.
         */
        @Nullable
        private String extra;
        @Nullable
        private Map<String, Object> userFields;

        public Builder setType(@NonNull String type) {
            this.type = type;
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

        public Builder setTransactionId(@NonNull String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setExtra(@Nullable String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * There is no level to check here because FATAL is fixed, but transactionId is required. A
         * builder without setTransactionId fails here even when every other value is set.
         */
        public TransactionCrashLog build() {
            Preconditions.checkArgument(type, "Log type cannot be null or empty.");
            Preconditions.checkArgument(message, "Log message cannot be null or empty.");
            Preconditions.checkArgument(crashStyle, "Crash style cannot be null or empty.");
            Preconditions.checkArgument(symbolMethod, "Crash symbol method cannot be null or empty.");
            Preconditions.checkArgument(dump, "Crash dump data cannot be null or empty.");
            Preconditions.checkArgument(transactionId, "Transaction ID cannot be null or empty.");

            return new TransactionCrashLog(
                    type, message, crashStyle, symbolMethod, dump, transactionId, extra, userFields);
        }
    }
}
