package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.auth.data.BanInfo;

/**
 * Tells a banned user why and where to ask, then runs the caller's follow-up once the popup is
 * closed.
 */
public class BanPopup {

    public void showBanPopup(final Activity activity, final BanInfo banInfo, final Runnable onClosed) {
        // With neither text present the dialog has no message text.
        StringBuilder message = new StringBuilder();
        if (banInfo.message != null) {
            message.append(banInfo.message);
        }
        // csInfo follows after a blank line, only when non-empty.
        if (banInfo.csInfo != null && !banInfo.csInfo.isEmpty()) {
            message.append("\n\n").append(banInfo.csInfo);
        }
        // Shown on the UI thread, so this may be called from any thread; as it cannot be
        // cancelled, onClosed runs only through the close button.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(localized("ban_user_message"))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(localized("common_close_button"), (dialog, which) -> onClosed.run())
                .show());
    }

    /** The popup is a dialog and starts no activity, so no result is its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String localized(String key) {
        return GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue(key);
    }
}
