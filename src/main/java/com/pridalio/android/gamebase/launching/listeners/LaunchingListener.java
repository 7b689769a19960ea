package com.pridalio.android.gamebase.launching.listeners;

/** What LaunchingModule's listeners share; each also takes one of the listener interfaces below. */
public interface LaunchingListener {
}
