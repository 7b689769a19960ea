/*
 * Keeps a cached LaunchingInfo current by combining one-off requests through LaunchingClient with
 * periodic status polls from a LaunchingScheduler that shares the same client. start() fetches the
 * full info when the cache is missing or stale, and only checks the status when it is fresh; the
 * first result to come back starts the polling. Each poll reaches onUpdate because the manager
 * registers itself as the scheduler's listener. A status whose code differs from the cached one
 * triggers a full info refetch and is forwarded to the external status listener. cachedInfo and
 * lastUpdateTime are the state all these paths read and write.
 */
package com.pridalio.android.gamebase.launching.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;

public class LaunchingManager implements LaunchingStatusUpdateListener {
    private static final String TAG = "LaunchingManager";

    private LaunchingInfoUpdateListener infoListener;
    private LaunchingStatusUpdateListener statusListener;

    private final LaunchingClient client = new LaunchingClient();
    private final LaunchingScheduler scheduler;

    /**
     * Maximum age in milliseconds before isExpired reports the cache as stale.
     */
    private final long expireIntervalMillis;
    /**
     * Wall-clock time of the last successful info fetch or status check; it is 0 after expire().
     */
    private long lastUpdateTime;
    private LaunchingInfo cachedInfo;

    public LaunchingManager(@NonNull final ScheduledExecutorService executorService,
                            final long scheduleDelayTimeMillis,
                            final long expireIntervalTimeMillis,
                            @NonNull final LaunchingStatusUpdateListener statusUpdateListener,
                            @NonNull final LaunchingInfoUpdateListener infoUpdateListener) {
        this.scheduler = new LaunchingScheduler(this.client, executorService, scheduleDelayTimeMillis);
        this.scheduler.setStatusListener(this);

        this.expireIntervalMillis = expireIntervalTimeMillis;
        this.statusListener = statusUpdateListener;
        this.infoListener = infoUpdateListener;
    }

    ///
    /// queries for gamebase
    ///
    public LaunchingInfo getLaunchingInfo() {
        return this.cachedInfo;
    }

    public void requestStatusWithCallback(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatus()");
        // A successful status goes through applyLaunchingStatus before the caller sees it, so the
        // cache timestamp is refreshed first.
        this.client.requestLaunchingStatus((status, e) -> onStatusResult(callback, status, e));
    }

    ///
    /// internals
    ///
    public void setUserInfoProvider(UserInfoProvider adapter) {
        this.client.setUserInfoProvider(adapter);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }

    /**
     * Starts the scheduler on the first start() result, success or failure alike, then relays that
     * result. Later results find the scheduler already running and are only relayed.
     */
    private void onStartInfoResult(final GamebaseDataCallback<LaunchingInfo> callback, LaunchingInfo launchingInfo, GamebaseException exception) {
        // 최초 1회만
        if (!this.scheduler.isScheduled()) {
            this.scheduler.start();
        }

        if (callback != null) {
            callback.onCallback(launchingInfo, exception);
        }
    }

    public void start(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "start()");

        GamebaseDataCallback<LaunchingInfo> infoCallback = (data, exception) -> onStartInfoResult(callback, data, exception);

        if (!this.isExpired()) {
            // 캐시가 만료되지 않음
            this.requestStatusWithCallback((status, e) -> onStartStatusResult(infoCallback, status, e));
        } else {
            // 캐시가 만료됨
            this.updateLaunchingInfo(infoCallback);
        }
    }

    /**
     * Ignores the status value itself and answers with the cached info plus any error, so start()
     * yields LaunchingInfo whichever branch it took.
     */
    private void onStartStatusResult(final GamebaseDataCallback<LaunchingInfo> updateCallback, LaunchingStatus launchingStatus, GamebaseException exception) {
        // 만료되지 않았지만 캐시와 달라진 값이면 콜백으로 notify 됨
        updateCallback.onCallback(this.cachedInfo, exception);
    }

    /**
     * A missing cache counts as expired. Otherwise, with a 60000 ms interval and the last update
     * at 1000, a check at 61000 gives 60000, which is not yet expired, and a check at 61001 gives
     * 60001, which is expired.
     */
    public boolean isExpired() {
        if (this.cachedInfo == null) {
            return true;
        }

        long now = System.currentTimeMillis();
        return (now - this.lastUpdateTime) > this.expireIntervalMillis;
    }

    /**
     * Zeroing the timestamp makes the elapsed time in isExpired() the full clock value. That marks
     * the cache as stale without discarding the cached info.
     */
    public void expire() {
        this.lastUpdateTime = 0;
    }

    public void updateLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "updateLaunchingInfo()");
        this.client.requestLaunchingInfo((info, e) -> onUpdateInfoResult(callback, info, e));
    }

    /**
     * Only an error-free result replaces the cache; an error leaves the previous info and
     * timestamp untouched. Both outcomes reach the callback.
     */
    private void onUpdateInfoResult(final GamebaseDataCallback<LaunchingInfo> callback, LaunchingInfo data, GamebaseException exception) {
        if (exception == null) {
            applyLaunchingInfo(data);
        }

        if (callback != null) {
            callback.onCallback(data, exception);
        }
    }

    private void applyLaunchingInfo(@NonNull final LaunchingInfo launchingInfo) {
        Logger.d(TAG, "onUpdateLaunchingInfo()");

        // The listener runs before cachedInfo is replaced, so getLaunchingInfo() called inside it
        // still returns the previous info.
        if (this.infoListener != null) {
            this.infoListener.onLaunchingInfoUpdate(launchingInfo);
        }

        this.cachedInfo = launchingInfo;
        this.lastUpdateTime = System.currentTimeMillis();
    }

    private void onStatusResult(final GamebaseDataCallback<LaunchingStatus> callback, LaunchingStatus status, GamebaseException exception) {
        if (exception == null) {
            applyLaunchingStatus(status);
        }

        if (callback != null) {
            callback.onCallback(status, exception);
        }
    }

    private void applyLaunchingStatus(@NonNull final LaunchingStatus launchingStatus) {
        Logger.d(TAG, "onGetLaunchingStatus()");

        // Reads the cached status code, so a cache must already exist; onUpdate checks this before
        // calling.
        int sameCode = this.cachedInfo.getStatus().getCode();
        // Any status check, changed or not, refreshes the timestamp and so postpones expiry.
        this.lastUpdateTime = System.currentTimeMillis();

        // 해당 정보가 변하여 getLaunching 을 통해 모든 정보를 업데이트 해줘야 하는 상태
        if (sameCode != launchingStatus.getCode()) {
            // 상태 변경시 전체 정보를 요청(캐시 만료 아님)
            this.updateLaunchingInfo(null);
            // 상태 변경시 업데이트 이벤트 전파
            this.statusListener.onUpdate(launchingStatus);
        }
    }

    ///
    /// scheduler
    ///
    public void stop() {
        Logger.d(TAG, "stop()");
        this.scheduler.stop();
    }

    /**
     * Entry point for every scheduler poll, since the constructor registers this manager as the
     * scheduler's listener. The external status listener is a separate object and only hears about
     * changed codes.
     */
    @Override
    public void onUpdate(LaunchingStatus status) {
        // 런칭 정보가 없는 상태에서 동작 불가능
        if (this.cachedInfo == null) {
            return;
        }

        applyLaunchingStatus(status);
    }

}
