package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Abstraction over the two Firebase token APIs so the service does not depend on which one is
 * present at runtime.
 */
interface TokenProvider {
    /**
     * Interface to handle the result of requesting a token.
     */
    interface TokenListener {
        /**
         * Called when receive a result of requesting a token.
         *
         * @param result Success or failure.
         */
        void onTokenResult(@NonNull TokenResult result);
    }

    /**
     * A class that represents the result of requesting a token.
     */
    class TokenResult {
        @Nullable
        private final String token;
        @Nullable
        private final Exception exception;

        /**
         * Default constructor.
         *
         * @param token     token
         * @param exception the exception
         */
        TokenResult(@Nullable String token, @Nullable Exception exception) {
            this.token = token;
            this.exception = exception;
        }

        /**
         * Check request result.
         *
         * @return A flag indicating whether the request was successful.
         */
        public boolean isSuccessful() {
            // Both conditions must hold: a token that comes with an exception still counts as a
            // failure, and so does a result with neither a token nor an exception.
            return token != null && exception == null;
        }

        /**
         * Get a exception.
         *
         * @return A exception.
         */
        @Nullable
        public Exception getException() {
            return exception;
        }

        /**
         * Get a token.
         *
         * @return A token.
         */
        @Nullable
        public String getToken() {
            return token;
        }
    }

    /**
     * Requests a token.
     *
     * @param executor The executor to use.
     * @param callback The callback to handle the result.
     */
    void requestToken(@NonNull Executor executor,
                      @NonNull TokenListener callback);
}
