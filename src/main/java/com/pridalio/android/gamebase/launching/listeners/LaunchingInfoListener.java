package com.pridalio.android.gamebase.launching.listeners;

/**
 * One object that takes both an update and a failure.
 */
public interface LaunchingInfoListener extends LaunchingInfoUpdateListener, LaunchingFailListener {
}
