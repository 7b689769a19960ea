package com.pridalio.android.toastgb.iap;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * 스토어 앱의 설치 또는 업데이트를 안내하고 그 결과를 알려줍니다.
 */
public final class ToastGbAppInstaller {

    /**
     * 설치 안내의 결과를 받습니다.
     */
    public interface OnInstallListener {
        void onInstallResult(@NonNull ToastGbAppInstallResult result);
    }

    /**
     * There are no instances; only the static method is used.
     */
    private ToastGbAppInstaller() {
    }

    /**
     * The listener is called synchronously, on the calling thread, with an error result every
     * time.
     */
    public static void updateOrInstall(@NonNull Activity activity, @NonNull OnInstallListener listener) {
        // Only the OneStore module asks for this, and this build has no OneStore service, so there
        // is no store app to send the user to.
        listener.onInstallResult(ToastGbAppInstallResult.newError(
                new UnsupportedOperationException("No store app to install or update in this build.")));
    }
}
