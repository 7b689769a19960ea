package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The launching status: 2xx lets the game run, 3xx and 5xx stop it (update, blocked, closed,
 * maintenance, error).
 */
public class LaunchingStatus extends ValueObject {
    /**
     * 0 when absent, which lies in none of the ranges above.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
