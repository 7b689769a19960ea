package com.pridalio.android.gamebase.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * The spinner shown over the game while a server call runs. Calls may come from any thread; the
 * dialog is shown and dismissed on the main thread, in call order.
 */
public class ProgressIndicator {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog dialog;

    public void show(final Activity activity) {
        mainHandler.post(() -> {
            // This check runs on the main thread when the post runs, not when show is called. A
            // second show while one is up, or a finishing activity, is skipped.
            if (dialog != null || activity.isFinishing()) {
                return;
            }
            dialog = new Dialog(activity);
            // The dialog is not cancelable, so only dismiss() removes it.
            dialog.setCancelable(false);
            dialog.setContentView(new ProgressBar(activity));
            dialog.show();
        });
    }

    public void dismiss() {
        mainHandler.post(() -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        });
    }
}
