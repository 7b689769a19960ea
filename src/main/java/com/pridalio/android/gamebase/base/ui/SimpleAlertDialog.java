package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cynovio.android.util.MainThread;

/** An alert with a title, a message and one or two buttons, shown on the main thread. */
public final class SimpleAlertDialog {
    private SimpleAlertDialog() {}

    /** One OK button. */
    public static void show(Context context, String title, String message,
                            DialogInterface.OnClickListener listener, boolean cancelable) {
        // The button text is Android's own OK string, so it follows the device language.
        show(context, title, message, context.getString(android.R.string.ok), listener, cancelable);
    }

    public static void show(Context context, String title, String message, String buttonText,
                            DialogInterface.OnClickListener listener, boolean cancelable) {
        show(context, title, message, buttonText, listener, null, null, cancelable);
    }

    /** The negative button is left out when its text is null. */
    public static void show(Context context, String title, String message,
                            String positiveText, DialogInterface.OnClickListener positiveListener,
                            String negativeText, DialogInterface.OnClickListener negativeListener,
                            boolean cancelable) {
        // Runs on the main thread, since dialogs must be built and shown there; callers may be on
        // any thread.
        MainThread.runOnUiThread(() -> {
            // context must be able to show a window, such as an Activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveText, positiveListener)
                    .setCancelable(cancelable);
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            builder.create().show();
        });
    }
}
