package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Receives the cause when getLaunching fails.
 */
public interface LaunchingFailListener extends LaunchingListener {
    void onGetLaunchingFailed(GamebaseException exception);
}
