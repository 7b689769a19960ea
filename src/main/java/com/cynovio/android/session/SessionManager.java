/*
 * Creates one random UUID session ID per instance and hands it to the subclass's saveSessionId.
 * This happens at once when start finds a live activity, or later when the first activity is
 * created. Until then getSessionId returns null and isStarted returns false.
 */
package com.cynovio.android.session;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.lifecycle.ActivityTracker;

import java.util.UUID;

/**
 * A manager that generates a session id once, as soon as an activity has been created.
 */
public abstract class SessionManager implements Session {
    private boolean started = false;
    private String sessionId;

    /**
     * Called at most once per instance, before isStarted becomes true.
     */
    protected abstract void saveSessionId(@NonNull String sessionId);

    @Nullable
    @Override
    public String getSessionId() {
        return sessionId;
    }

    public void start() {
        if (ActivityTracker.getActivityCount() > 0) {
            generateSessionId();
            return;
        }

        // No activity yet: wait for the first one to be created.
        ActivityTracker.registerCallbacks(new ActivityTracker.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
                // Unregistering first means later activity creations do not reach this callback
                // again.
                ActivityTracker.unregisterCallbacks(this);
                generateSessionId();
            }
            @Override
            public void onActivityDestroyed(Activity activity) {}
            @Override
            public void onActivityPaused(Activity activity) {}
            @Override
            public void onActivityResumed(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle outState) {}
            @Override
            public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityStopped(Activity activity) {}
        });
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    private void generateSessionId() {
        // Repeated start calls produce no second ID. If two early start calls registered two
        // callbacks, the second callback finds started set and returns.
        if (started) {
            return;
        }
        sessionId = UUID.randomUUID().toString();
        saveSessionId(sessionId);

        // Set after saveSessionId, so a subclass reading isStarted during the save still sees
        // false.
        started = true;
    }
}
