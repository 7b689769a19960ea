package com.cynovio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The status and body of an answer. {@link HttpClient} fills in a subclass made through its
 * no-argument constructor.
 */
public class HttpResponse {
    /**
     * Package-private so HttpClient can fill them in. Until then the code is 0.
     */
    int code;
    @Nullable String message;
    @Nullable String body;

    public int getCode() {
        return code;
    }

    public @Nullable String getMessage() {
        return message;
    }

    public @Nullable String getBody() {
        return body;
    }

    /**
     * Whether the status code is in the 2xx range.
     */
    public boolean isSuccessful() {
        // 204 counts as success, but 304 does not.
        return code >= 200 && code < 300;
    }

    @NonNull
    @Override
    public String toString() {
        return "(" + code + ") " + message + "\n" + body;
    }
}
