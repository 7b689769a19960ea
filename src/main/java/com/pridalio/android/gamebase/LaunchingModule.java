/*
 * Drives the launching step of the SDK through a singleton built around a LaunchingManager, which
 * initialize creates and the other entry points expect to exist. startLaunching asks the manager
 * for launching info. On failure, it notifies LaunchingFailListener instances, may show a
 * required-update popup and then passes the error to the callback. On success, it registers for
 * foreground events and shows a sandbox toast, then any notice and the launching status popup,
 * before the callback gets the info. The manager reports back through onUpdate and
 * onLaunchingInfoUpdate, and it is given this class as its UserInfoProvider. Token arrivals and
 * foreground changes restart or stop the manager.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.token.TokenCallback;
import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.client.LaunchingManager;
import com.pridalio.android.gamebase.launching.client.UserInfoProvider;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingFailListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/* package */ final class LaunchingModule implements
        UserInfoProvider, LaunchingStatusUpdateListener, LaunchingInfoUpdateListener, TokenCallback,
        ActivityLifecycleTracker.ForegroundListener {

    private static final String TAG = "GamebaseLaunching";

    /**
     * Copy-on-write, so the notify loops can run while listeners are added or cleared.
     */
    private Set<LaunchingListener> listeners = new CopyOnWriteArraySet<>();
    private LaunchingManager launchingManager;
    /**
     * Set by initialize. When false, the update-required and status popups are skipped and the
     * flow continues straight to the callback.
     */
    private boolean launchingPopupEnabled;
    private final LaunchingStatusPopup statusPopup = new LaunchingStatusPopup();
    private final NoticePopup noticePopup = new NoticePopup();

    /**
     * Loaded from preferences when the singleton is built, with 0 if nothing was saved. It is
     * saved again each time a notice is shown.
     */
    private long lastCheckedNoticeTime;

    private LaunchingModule() {
        lastCheckedNoticeTime = loadLastCheckedNoticeTime();
    }

    private boolean isLaunchingPopupEnabled() {
        return launchingPopupEnabled;
    }

    // Notice Utility
    private void saveLastCheckedNoticeTime(long currentMillis) {
        PreferencesUtil.putLong("launching_last_checked_notice_time", currentMillis);
    }

    private long loadLastCheckedNoticeTime() {
        return PreferencesUtil.getLong("launching_last_checked_notice_time", 0L);
    }

    public static LaunchingModule getInstance() {
        return LaunchingManagerHolder.INSTANCE;
    }

    @Override
    public void onTokenReceived(@NonNull AuthToken authToken, @Nullable String providerName, @Nullable String thirdIdpCode) {
        Logger.d(TAG, "onAuthTokenUpdate()");

        // A token without a user id is ignored. With one, the manager is stopped and started again
        // without a callback. Like the foreground handlers below, this needs initialize to have
        // run.
        if (!Strings.isEmpty(authToken.getUserId())) {
            // Authenticated.
            launchingManager.stop();
            launchingManager.start(null);
        }
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        launchingManager.start(null);
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        launchingManager.stop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        statusPopup.onActivityResult(requestCode, resultCode, data);
        noticePopup.onActivityResult(requestCode, resultCode, data);
    }

    boolean isSandbox() {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        // Unlike getAppKey and getLaunchingStatus, which return null, missing launching info is an
        // error here. onLaunchingResult calls this on its success path.
        if (launchingInfo == null) {
            throw new IllegalStateException("Gamebase is not initialized yet. " +
                    "Please initialize the gamebase first and call this method.");
        }

        // The comparison ignores case, so "sandbox" also matches.
        return "SANDBOX".equalsIgnoreCase(launchingInfo.getAppTypeCode());
    }

    /* package */ void release() {
        // The manager may not exist if initialize never ran; listeners are cleared either way.
        if (launchingManager != null) launchingManager.stop();
        clearListeners();
    }

    /* package */ void clearListeners() {
        listeners.clear();
    }

    String getAppKey(@NonNull String productType) {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        // Returns null when there is no launching info, a case getLaunchingInfo also logs.
        return (launchingInfo != null) ?
                launchingInfo.getAppKey(productType) : null;
    }

    @Override
    public String getAccessToken() {
        return AuthModule.getInstance().getAccessToken();
    }

    @Override
    public String getUserId() {
        return AuthModule.getInstance().getUserId();
    }

    @Override
    public long getTimestamp() {
        return lastCheckedNoticeTime;
    }

    void startLaunching(@NonNull Activity activity,
                        @Nullable GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "startLaunching()");

        // The result is routed through onLaunchingResult, so popups are shown before the caller's
        // callback is invoked.
        launchingManager.start((launchingInfo, gbException) ->
                onLaunchingResult(activity, callback, launchingInfo, gbException));
    }

    private void onLaunchingResult(final Activity activity,
                                   final GamebaseDataCallback callback,
                                   LaunchingInfo launchingInfo,
                                   GamebaseException gbException) {
        // On failure, fail listeners are told first. The caller gets the info and the error only
        // when the update popup completes, or at once if no popup is shown.
        if (gbException != null) {
            notifyLaunchingFailed(gbException);

            LaunchingStatusPopup.CompletionListener doAfterPopup =
                    () -> invokeCallbackWithError(callback, launchingInfo, gbException);
            showRequiredUpdateOrContinue(activity, gbException, doAfterPopup);
            return;
        }

        // On success, start observing the foreground state.
        SdkTrackerManager.getInstance().addListener(this);

        // Throws IllegalStateException if the manager holds no launching info at this point.
        if (isSandbox()) {
            SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
        }

        // Do after notice popup is closed.
        NoticePopup.NoticeClosedListener doAfterPopup = () -> showPopupThenCallback(activity, launchingInfo, callback);

        // Each success step is chained through the previous step's close listener: notice popup,
        // then status popup, then the caller's callback.
        showNoticeIfNeeded(activity, launchingInfo, doAfterPopup);
    }

    private void showRequiredUpdateOrContinue(@NonNull Activity activity,
                                              @NonNull GamebaseException gbException,
                                              @NonNull LaunchingStatusPopup.CompletionListener doAfterPopup) {
        // The popup appears only when the error carries update info and popups are enabled;
        // otherwise the callback runs at once.
        UpdateInfo updateTarget = UpdateInfo.from(gbException);
        if (updateTarget != null && isLaunchingPopupEnabled()) {
            statusPopup.showUpdateRequiredPopup(activity,
                    updateTarget, LaunchingStatusPopup.RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION,
                    doAfterPopup);
        } else {
            doAfterPopup.onComplete();
        }
    }

    /**
     * Show and handle launching status popup.
     */
    private void showPopupThenRefresh(Activity activity, LaunchingInfo newLaunchingInfo) {
        // Used for the repeated status popup after a close. doNothing keeps the caller's callback
        // from running a second time.
        showLaunchingStatusPopup(activity, newLaunchingInfo,
                LaunchingModule::doNothing);
    }

    private void showPopupThenCallback(Activity activity, LaunchingInfo newLaunchingInfo, GamebaseDataCallback callback) {
        // When the status popup flow completes, the caller's callback is invoked with a null
        // error.
        showLaunchingStatusPopup(activity, newLaunchingInfo,
                () -> invokeCallback(callback, newLaunchingInfo));
    }

    private static void doNothing() {
    }

    private static void invokeCallback(GamebaseDataCallback callback, LaunchingInfo result) {
        // Callbacks are optional, and a null callback is skipped.
        if (callback != null) callback.onCallback(result, null);
    }

    private static void invokeCallbackWithError(GamebaseDataCallback callback, LaunchingInfo result, GamebaseException gbException) {
        if (callback != null) callback.onCallback(result, gbException);
    }

    private void showLaunchingStatusPopup(@NonNull Activity activity,
                                          @NonNull LaunchingInfo launchingInfo,
                                          @NonNull LaunchingStatusPopup.CompletionListener nextAction) {
        Logger.d(TAG, "showLaunchingStatusPopup()");

        // With popups disabled, the next step runs immediately.
        if (!isLaunchingPopupEnabled()) {
            nextAction.onComplete();
            return;
        }

        // Closing goes through onPopupClosed, which may queue the popup again.
        statusPopup.handleLaunchingStatus(activity, launchingInfo,
                () -> onPopupClosed(activity, nextAction));
    }

    private void showNoticeIfNeeded(@NonNull Activity activity, @NonNull LaunchingInfo launchingInfo, @Nullable NoticePopup.NoticeClosedListener listener) {
        // With no notice, the listener runs at once and the stored notice time is left unchanged.
        if (!launchingInfo.hasNoticeInfo()) {
            if (listener != null) listener.onClosed();
            return;
        }

        long currentMillis = System.currentTimeMillis();
        // The time is recorded when the notice is shown, before the user closes it.
        setLastCheckedNoticeTime(currentMillis);

        noticePopup.showNotice(activity, launchingInfo.getNoticeInfo(), listener);
    }

    private void onPopupClosed(Activity activity, LaunchingStatusPopup.CompletionListener nextAction) {
        Logger.v(TAG, "Launching status popup closed.");

        // Reads the manager's current info, not the info the popup was shown with, so a status
        // that changed meanwhile decides whether to show it again.
        LaunchingInfo launchingInfo = launchingManager.getLaunchingInfo();
        // A status that is still not a success re-queues the popup on the main thread. nextAction
        // runs now regardless, so the repeat popup does not hold back the caller's callback.
        if (!GamebaseCore.isSuccessStatus(launchingInfo.getStatus().getCode())) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> showPopupThenRefresh(activity, launchingInfo));
        }

        nextAction.onComplete();
    }

    /* package */
    void requestLaunchingStatus(@Nullable GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatusIfNeedUpdate()");

        // While the cached info has not expired, the cached status is returned synchronously; it
        // can be null. Otherwise, the request and the callback go to the manager.
        if (!launchingManager.isExpired()) {
            if (callback != null) {
                callback.onCallback(getLaunchingStatus(), null);
            }
            return;
        }

        launchingManager.requestStatusWithCallback(callback);
    }

    private void notifyLaunchingFailed(@NonNull GamebaseException gbException) {
        for (LaunchingListener listener : listeners) {
            // Each listener is wrapped, so one that throws is logged and the rest are still
            // notified. Only LaunchingFailListener members are called.
            try {
                if (listener instanceof LaunchingFailListener) {
                    ((LaunchingFailListener) listener).onGetLaunchingFailed(gbException);
                }
            } catch (Exception e) {
                Logger.w(TAG, "Exception occur when Gamebase is on looping for notifying launching fail event.");
                Logger.w(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        notifyLaunchingInfoUpdated(launchingInfo);
    }

    private void notifyLaunchingInfoUpdated(@NonNull LaunchingInfo launchingInfo) {
        for (LaunchingListener listener : listeners) {
            try {
                // Uses the same per-listener isolation. Only LaunchingInfoUpdateListener members
                // receive the info.
                if (listener instanceof LaunchingInfoUpdateListener) {
                    ((LaunchingInfoUpdateListener) listener).onLaunchingInfoUpdate(launchingInfo);
                }
            } catch (Exception e) {
                Logger.w(TAG, "Exception occur when Gamebase is on looping for notifying launchingInfo update event.");
                Logger.w(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onUpdate(LaunchingStatus status) {
        onLaunchingStatusChanged(status);
    }

    private void onLaunchingStatusChanged(LaunchingStatus status) {
        Logger.d(TAG, "onChangedLaunchingStatus()");

        // Publishes each status change through DeviceInfo as "launching" observer data, carrying
        // the status code and message.
        ObserverData.Builder builder = new ObserverData.Builder("launching");
        builder.withCode(status.getCode());
        builder.withMessage(status.getMessage());

        ObserverData observerData = builder.build();
        DeviceInfo.getInstance().handleObserverData(observerData);
    }

    /* package */ void addListener(final LaunchingListener listener) {
        // Null is ignored, and the set drops duplicates.
        if (listener == null) return;
        listeners.add(listener);
    }

    /* package */ void initialize(boolean isEnableLaunchingStatusCheck) {
        Logger.d(TAG, "initialize()");

        // The previous manager is stopped before it is dropped.
        if (launchingManager != null) launchingManager.stop();
        // This instance is handed to the new manager twice here and again below as its
        // UserInfoProvider.
        launchingManager = new LaunchingManager(GamebaseCore.getInstance().getExecutor(),
                120000L, 30000L,
                this, this);
        launchingManager.setUserInfoProvider(this);

        setLaunchingPopupEnabled(isEnableLaunchingStatusCheck);
    }

    private void setLaunchingPopupEnabled(boolean isEnableLaunchingStatusCheck) {
        this.launchingPopupEnabled = isEnableLaunchingStatusCheck;
    }

    private void setLastCheckedNoticeTime(long currentMillis) {
        // Memory and preferences are updated together, so getTimestamp matches what the next load
        // returns.
        lastCheckedNoticeTime = currentMillis;
        saveLastCheckedNoticeTime(currentMillis);
    }

    LaunchingInfo getLaunchingInfo() {
        if (launchingManager == null) {
            // The logged message depends on whether the SDK core reports itself initialized; in
            // both cases null is returned.
            String messagePrefix = "The ";
            String exceptionMessage = " before calling getLaunchingInfo";

            Logger.e(TAG, GamebaseCore.getInstance().isInitialized() ?
                    messagePrefix + "GamebaseLaunching must be initialized" + exceptionMessage :
                    messagePrefix + "Gamebase SDK must be initialized" + exceptionMessage);

            return null;
        }

        return launchingManager.getLaunchingInfo();
    }

    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        return (launchingInfo != null) ?
                launchingInfo.getStatus() : null;
    }

    /* package */
    int getLaunchingStatusCode() {
        LaunchingStatus launchingStatus = getLaunchingStatus();

        // Returns 0 when there is no launching info or status.
        return (launchingStatus != null) ?
                launchingStatus.getCode() : 0;
    }

    /**
     * Thread safe singleton holder
     */
    private static class LaunchingManagerHolder {
        private static final LaunchingModule INSTANCE = new LaunchingModule();
    }
}
