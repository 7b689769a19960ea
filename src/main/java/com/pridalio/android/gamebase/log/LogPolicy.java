package com.pridalio.android.gamebase.log;

/**
 * The launching log policy: ON and OFF override the SDK's debug mode, SDK follows it.
 */
public enum LogPolicy {
    /**
     * ON and OFF win over debug mode; SDK defers to it.
     */
    ON, OFF, SDK
}
