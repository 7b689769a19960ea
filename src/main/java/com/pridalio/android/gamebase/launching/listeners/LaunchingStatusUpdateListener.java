package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Not a LaunchingListener subtype, unlike the other listeners.
 */
public interface LaunchingStatusUpdateListener {
    void onUpdate(LaunchingStatus status);
}
