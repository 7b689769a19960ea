/*
 * Turns HTTP error responses and JSON values into readable text. Each method falls back to plain
 * text instead of throwing when the body is null or the JSON is invalid.
 */
package com.cynovio.android.push.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpResponse;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods to format error responses and JSON text.
 */
public class ErrorMessages {

    public static @NonNull String formatError(@NonNull HttpResponse responseInfo) {
        String body = responseInfo.getBody();
        if (body == null) {
            body = "(empty)";
        }

        // For code 404, message "Not Found" and a null body, this gives "(404) Not
        // Found\n(empty)". The default locale decides how the digits of the code are written.
        return String.format(Locale.getDefault(),
                             "(%d) %s\n%s",
                             responseInfo.getCode(),
                             responseInfo.getMessage(),
                             body);
    }

    /**
     * Returns a {@code JSONObject} if the text of obj is JSON, else the text itself.
     */
    public static @NonNull Object parseJsonOrString(@Nullable Object obj) {
        // Null becomes the text "null". Any text that does not parse as a JSON object, including a
        // JSON array, is returned unchanged.
        if (obj == null) {
            return JSONObject.NULL.toString();
        } else {
            try {
                return new JSONObject(obj.toString());
            } catch (JSONException ignored) {
                return obj.toString();
            }
        }
    }

    public static @NonNull String toPrettyString(@Nullable JSONObject obj) {
        try {
            if (obj == null) {
                return JSONObject.NULL.toString();
            } else {
                // Indents nested values by two spaces; a null object gives "null".
                return obj.toString(2);
            }
        } catch (JSONException ignored) {
            return obj.toString();
        }
    }

}
