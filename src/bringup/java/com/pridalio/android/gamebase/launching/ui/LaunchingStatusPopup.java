package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * Bring-up scaffold (see README): the popups come with the web views; until then each one closes at
 * once. Deleted when the real LaunchingStatusPopup is in the build.
 */
public class LaunchingStatusPopup {
    public interface CompletionListener {
        void onComplete();
    }

    public enum RequiredUpdatePopupType {
        UNREGISTERED_CLIENT_VERSION
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showUpdateRequiredPopup(Activity activity, UpdateInfo updateInfo, RequiredUpdatePopupType type,
                                        CompletionListener listener) {
        listener.onComplete();
    }

    public void handleLaunchingStatus(Activity activity, LaunchingInfo launchingInfo, CompletionListener listener) {
        listener.onComplete();
    }
}
