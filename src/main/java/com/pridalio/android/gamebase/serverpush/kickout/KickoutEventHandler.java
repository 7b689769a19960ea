/*
 * Handles kickout pushes: for a logged-in user it stops the heartbeat, logs out and disconnects as
 * the push flags say, then either shows a localized alert activity or completes at once. Listeners
 * wait in a static map keyed by the push stamp, so a second push with the same stamp is dropped
 * while the first is pending. Completion arrives either directly or from KickoutAlertActivity
 * through the static callback, which each new handler replaces with its own resolveListener.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.CoreDataModule;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.WebSocketManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KickoutEventHandler extends ServerPushEventHandler {

    // Listeners waiting for their kickout to finish, keyed by stamp
    private static Map<String, ServerPushEventHandler.Listener> pendingListeners = new ConcurrentHashMap<>();
    /**
     * Reassigned by every constructor, so the most recently built handler resolves the stamps that
     * the activity reports.
     */
    private static Callback callback;

    /**
     * The stamp of the push this instance accepted, used to resolve its listener later.
     */
    private String currentStamp;

    public KickoutEventHandler(ServerPushData data) {
        super(data);
        callback = this::resolveListener;
    }

    @Override
    public void handle(@NonNull Listener listener) {
        synchronized (this) {
            final String stamp = pushData.stamp;

            // A duplicate stamp returns without calling its listener; only the first listener for
            // a stamp is resolved.
            if (pendingListeners.containsKey(stamp)) {
                Logger.d("KickoutEventHandler",
                        "KickoutMessage is already arrived and is on the process." +
                                "This event is ignored until all processes will be finished.");
                return;
            } else {
                currentStamp = stamp;
                pendingListeners.put(stamp, listener);
            }
        }

        // userId is read when the handler is constructed, so this reflects the login state at that
        // moment.
        if (userId == null) {
            // No logged-in user, so there is nothing to kick out.
            resolveListener(currentStamp);
            return;
        }

        // These steps run in this order, and each is skipped when its push flag is false.
        stopHeartbeat();
        logoutIfNeeded();
        disconnectSession();

        // When the popup is shown, the listener stays pending until the activity is destroyed and
        // reports the stamp.
        if (isPopupEnabled()) {
            showKickoutPopup();
        } else {
            Logger.d("KickoutEventHandler", "You set the enableKickoutPopup to false. Therefore, The Kickout Popup would be not shown.");
            resolveListener(currentStamp);
        }
    }

    private void showKickoutPopup() {
        if (context == null) {
            Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
            resolveListener(currentStamp);
            return;
        }

        String alertTitle;
        String alertMessage;
        String alertButtonText;

        // getPopupText returns null or "" rather than throwing when text is missing; the defaults
        // below apply only when something throws, such as a non-String value in the popup map.
        try {
            alertTitle = getPopupText("title");
            alertMessage = getPopupText("message");

            alertButtonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                    .getLocalizedStringValue("common_close_button");
        } catch (Exception ex) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have a matched text. Set default text.");

            alertTitle = "";
            alertMessage = "YOU KICKED OUT.";
            alertButtonText = "OK";
        }

        Intent intent = new Intent(context, KickoutAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required to start an activity from a non-activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertTitle", alertTitle);
        intent.putExtra("alertMessage", alertMessage);
        intent.putExtra("alertButtonText", alertButtonText);
        // The stamp travels through the activity and comes back via the callback to find this
        // listener.
        intent.putExtra("stamp", currentStamp);
        context.startActivity(intent);
    }

    private void resolveListener(String key) {
        // remove makes resolution one-shot: a second call for the same stamp finds nothing and
        // does nothing.
        final Listener listener = pendingListeners.remove(key);
        if (listener != null) {
            Logger.d("KickoutEventHandler", "Resolving kickout callback.");
            listener.onComplete(pushData);
        }
    }

    @Nullable
    private String getPopupText(String key) {
        Map<String, Object> messages = null;
        String defaultLanguage = null;
        // Example: with display language "ko", defaultLanguage "en" and messages {en: {title:
        // "Notice"}}, there is no "ko" entry, so the "en" map is used and "title" returns
        // "Notice".
        String displayLanguage = Gamebase.getDisplayLanguageCode();
        // Without a popup map, every text is "" rather than the fixed defaults.
        if(pushData.popupMap == null) {
            return "";
        }
        // This cast is outside any try, so a non-String value throws to the caller.
        defaultLanguage = (String) pushData.popupMap.get("defaultLanguage");

        try {
            messages = (Map<String, Object>) pushData.popupMap.get("messages");
        } catch (Exception ex) {
        }

        Map<String, Object> targetLanguage = null;

        // A null messages map makes get throw; the swallowed exception leaves targetLanguage null.
        try {
            targetLanguage = (Map<String, Object>) messages.get(displayLanguage);
        } catch (Exception ex) {
        }

        if (targetLanguage == null) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have the text with displayLanguage(" + displayLanguage + ").");
            Logger.i("KickoutEventHandler", "Instead of the displayLanguage(" + displayLanguage + "), server push default language(" + defaultLanguage + ") will be set.");
            try {
                targetLanguage = (Map<String, Object>) messages.get(defaultLanguage);
            } catch (Exception ex) {
            }
        }

        // Neither language matched, so the caller receives null.
        if (targetLanguage == null) {
            return null;
        }

        return (String) targetLanguage.get(key);
    }

    // ===== Enable / Disable Utility
    private void stopHeartbeat() {
        if (pushData.isStopHeartbeat) {
            CoreDataModule.getInstance().stop();
        }
    }

    private void logoutIfNeeded() {
        if (pushData.isLogout) {
            // When no application context was captured, only the logout is skipped; the other
            // steps still run.
            if (context == null) {
                Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
                return;
            }

            // No callback is passed, so the result of the logout is not reported to this handler.
            Gamebase.logout(GamebaseCore.getInstance().getCurrentActivity(), null);
        }
    }

    private void disconnectSession() {
        if (pushData.isDisconnect) {
            WebSocketManager.getInstance().disconnect();
        }
    }

    private boolean isPopupEnabled() {
        return pushData.isPopup;
    }

    // ------------------ CONTEXT & ARGUMENTS
    public String userId = Gamebase.getUserID();
    /**
     * Both fields are initialized when the handler is constructed, after super() and before the
     * constructor body, so they hold the values from that moment.
     */
    public Context context = GamebaseSystemInfo.getInstance().getApplicationContext();

    /**
     * Null until the first KickoutEventHandler is constructed.
     */
    public static Callback getCallback() {
        return callback;
    }

    public interface Callback {
        void accept(String stamp);
    }
}
