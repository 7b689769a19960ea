package com.cynovio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * A request that {@link HttpClient} sends. Timeouts are in milliseconds.
 */
public interface HttpRequest {
    @NonNull URL getUrl();

    @NonNull String getMethod();

    @Nullable String getBody();

    @Nullable Map<String, String> getHeaders();

    int getConnectTimeout();

    int getReadTimeout();

    static @NonNull Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builds a request without a body or headers.
     */
    final class Builder {
        private String url;
        /**
         * Defaults: GET, with 10000 ms (10 s) for each timeout.
         */
        private String method = "GET";
        private int connectTimeout = 10000;
        private int readTimeout = 10000;

        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(@NonNull String method) {
            this.method = method;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            // 0 means no timeout in OkHttp. A negative value throws when the request is sent.
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public @NonNull HttpRequest build() throws MalformedURLException {
            // A missing or malformed URL throws here, not when the request is sent.
            final URL requestUrl = new URL(url);
            // Values are copied at build time, so later setter calls do not change a request
            // already built.
            final String requestMethod = method;
            final int requestConnectTimeout = connectTimeout;
            final int requestReadTimeout = readTimeout;
            return new HttpRequest() {
                @Override
                public @NonNull URL getUrl() {
                    return requestUrl;
                }

                @Override
                public @NonNull String getMethod() {
                    return requestMethod;
                }

                @Override
                public @Nullable String getBody() {
                    // Requests from this builder never carry a body or headers.
                    return null;
                }

                @Override
                public @Nullable Map<String, String> getHeaders() {
                    return null;
                }

                @Override
                public int getConnectTimeout() {
                    return requestConnectTimeout;
                }

                @Override
                public int getReadTimeout() {
                    return requestReadTimeout;
                }
            };
        }
    }
}
