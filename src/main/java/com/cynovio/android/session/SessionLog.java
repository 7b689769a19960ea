/*
 * Builds a log entry that records a session. A fresh LogEntry2 with type SESSION, level INFO and
 * body SESSION is handed to the superclass, and the session ID is then added as the SessionID
 * field. The nested Builder requires that ID to be non-null before construction.
 */
package com.cynovio.android.session;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogEntry2;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Preconditions;

/**
 * A session log model
 */
public class SessionLog extends LogEntry2 {
    /**
     * Returns a builder that can create log object.
     *
     * @return Returns builder
     */
    @NonNull
    private static LogEntry2.Builder createEntryBuilder() {
        final LogEntry2.Builder builder = LogEntry2.builder();
        builder.setLogType("SESSION");
        builder.setLogLevel(LogLevel.INFO);
        builder.setBody("SESSION");

        return builder;
    }

    private SessionLog(@NonNull Builder builder) {
        // Java requires the super call first, so the ID field can only be set after the base entry
        // exists.
        super(createEntryBuilder().build());

        setField("SessionID", builder.sessionId);
    }

    public static final class Builder {
        private String sessionId;

        public Builder() {
        }

        public Builder setSessionId(@NonNull String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionLog build() {
            Preconditions.checkNotNull(sessionId, "Session id cannot be null.");
            return new SessionLog(this);
        }
    }
}
