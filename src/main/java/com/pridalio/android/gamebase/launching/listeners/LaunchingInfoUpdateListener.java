package com.pridalio.android.gamebase.launching.listeners;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

public interface LaunchingInfoUpdateListener extends LaunchingListener {
    /**
     * The info is declared non-null.
     */
    void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo);
}
