package com.cynovio.android.session;

import androidx.annotation.Nullable;

/**
 * A interface of session.
 */
public interface Session {
    /**
     * Gets session id.
     *
     * @return Session id if started, {@code null} if not.
     */
    @Nullable
    String getSessionId();

    /**
     * Returns whether the session has started.
     *
     * @return {@code true} if the session has started, {@code false} if not.
     */
    boolean isStarted();
}
