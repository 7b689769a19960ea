package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.widget.Toast;

/** Shows a short text toast. */
public final class SimpleToast {
    private SimpleToast() {}

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
