package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.widget.Toast;

import com.cynovio.android.util.MainThread;

/** Shows a short text toast, on the main thread. */
public final class SimpleToast {
    private SimpleToast() {}

    public static void showToast(Context context, String message, int duration) {
        // Made on the main thread, so callers may be on any thread.
        MainThread.runOnUiThread(() -> Toast.makeText(context, message, duration).show());
    }
}
