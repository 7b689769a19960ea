/*
 * Abstract base for launching info listeners. It keeps onLaunchingInfoUpdate abstract for
 * subclasses and adds an init() hook that does nothing unless overridden.
 */
package com.pridalio.android.gamebase.launching.listener;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;

public abstract class BaseLaunchingInfoListener implements LaunchingInfoUpdateListener {
    @Override
    public abstract void onLaunchingInfoUpdate(@NonNull LaunchingInfo data);

    public void init() {

    }
}
