package com.pridalio.android.gamebase.base.debug;

public interface DebuggableListener {
    /**
     * enable is the new debug mode, true when it turns on.
     */
    void onDebugModeChanged(boolean enable);
}
