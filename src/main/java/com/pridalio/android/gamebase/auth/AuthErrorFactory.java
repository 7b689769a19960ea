/*
 * Turns a WebSocketResponse into a GamebaseException, with a cause chain built from the response's
 * nested trace error. fromTraceError reads throwPoint, resultCode, resultMessage and a nested
 * traceError map, and recurses into that map to build each cause. The chain ends at the first
 * level that has no code, no message and no nested map.
 */
package com.pridalio.android.gamebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.Map;

public final class AuthErrorFactory {

    public final static String LOG_TAG = "AuthErrorManager";
    /**
     * Read on every conversion, so a change applies to later trace errors that carry no
     * resultCode.
     */
    public static int defaultResultCode = -1;

    @NonNull
    public static GamebaseException fromResponse(@NonNull final String clientDomain,
                                                 @NonNull final String apiId,
                                                 @NonNull final WebSocketResponse response) {
        return response.toGamebaseException(
                clientDomain,
                apiId,
                fromTraceError(response.getTraceError())
        );
    }

    @Nullable
    private static GamebaseException fromTraceError(@Nullable Map<String, Object> traceError) {
        if (traceError == null) {
            return null;
        }

        // The casts expect these value types. A value of another type makes the cast throw
        // ClassCastException out of fromResponse.
        String throwPoint = (String) traceError.get("throwPoint");
        Integer resultCode = (Integer) traceError.get("resultCode");
        String message = (String) traceError.get("resultMessage");
        Map<String, Object> cause = (Map<String, Object>) traceError.get("traceError");

        // A level that holds only throwPoint counts as empty: it yields null, and its parent gets
        // no cause.
        if (resultCode == null && message == null && cause == null) {
            return null;
        }

        // Example: {throwPoint: "x", resultMessage: "m"} gives code -1 (the default), message "m"
        // and no cause.
        resultCode = (resultCode != null) ? resultCode : defaultResultCode;

        GamebaseException causeException = fromTraceError(cause);
        return (causeException != null)
                ? new GamebaseException(throwPoint, resultCode, message, causeException)
                : new GamebaseException(throwPoint, resultCode, message);
    }
}
