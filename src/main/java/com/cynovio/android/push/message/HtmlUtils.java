/*
 * Converts an HTML string into styled text, choosing the Html.fromHtml overload by SDK level and
 * returning empty input unchanged.
 */
package com.cynovio.android.push.message;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * @hide
 */
public class HtmlUtils {

    @SuppressWarnings("deprecation")
    @NonNull
    public static CharSequence fromHtml(@NonNull String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Legacy mode keeps the single-argument overload's rendering.
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }
}
