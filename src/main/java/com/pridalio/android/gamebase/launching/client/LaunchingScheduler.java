/*
 * Polls the launching status at a fixed rate on the supplied executor and passes each successful
 * status to a single listener. start() schedules the poll once and keeps the ScheduledFuture as
 * its scheduled flag. stop() cancels the task and clears the flag, so start() can schedule again.
 * Failed polls are dropped without notifying anyone.
 */
package com.pridalio.android.gamebase.launching.client;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LaunchingScheduler {
    private static final String TAG = "LaunchingScheduler";

    private final ScheduledExecutorService executorService;
    private final LaunchingClient client;
    /**
     * Non-null exactly while a poll task is scheduled; isScheduled() reads this field.
     */
    private ScheduledFuture scheduledTask;
    private final long delayMillis;

    private LaunchingStatusUpdateListener statusListener;

    public LaunchingScheduler(@NonNull final LaunchingClient client,
                              @NonNull final ScheduledExecutorService executorService,
                              final long scheduleDelayTimeMillis) {
        this.client = client;
        this.executorService = executorService;
        this.delayMillis = scheduleDelayTimeMillis;
    }

    private void notifyStatusListener(LaunchingStatus status) {
        if (this.statusListener != null) {
            this.statusListener.onUpdate(status);
        }
    }

    /**
     * Errors are ignored, so the listener sees only successful statuses and the next tick simply
     * tries again.
     */
    private void onStatusResult(LaunchingStatus data, GamebaseException exception) {
        if (exception == null) {
            // happy path
            notifyStatusListener(data);
        }
    }

    private void requestStatus() {
        Logger.d(TAG, "requestGetLaunchingStatus()");
        this.client.requestLaunchingStatus((data, e) -> onStatusResult(data, e));
    }

    public void setStatusListener(LaunchingStatusUpdateListener listener) {
        this.statusListener = listener;
    }

    public boolean isScheduled() {
        return this.scheduledTask != null;
    }

    public void start() {
        Logger.d(TAG, "startSchedule()");

        if (this.isScheduled()) {
            return;
        }

        long delay = this.delayMillis;
        // The initial delay equals the period: with 30000 ms, the first poll runs 30 s after start
        // and then every 30 s.
        this.scheduledTask = this.executorService.scheduleAtFixedRate(
                () -> requestStatus(),
                delay,
                delay,
                TimeUnit.MILLISECONDS);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }

    public void stop() {
        Logger.d(TAG, "stopSchedule()");

        if (this.scheduledTask != null) {
            // Passing false lets a poll that is already running finish rather than being
            // interrupted.
            this.scheduledTask.cancel(false);
            this.scheduledTask = null;
        }
    }
}
