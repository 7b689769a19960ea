package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The internal report's logger settings ("launching.tcgbClient.stability"). */
public class LaunchingStability extends ValueObject {
    private String appKey;
    /**
     * A primitive: 0 when absent.
     */
    private long appKeyVersion;
    /**
     * Both flags read as false when absent.
     */
    private boolean useFlag;
    private boolean useFlagSpecificUser;
    /**
     * Text as received; not checked here.
     */
    private String logLevel;

    public String getAppKey() {
        return appKey;
    }

    public long getAppKeyVersion() {
        return appKeyVersion;
    }

    public boolean isUseFlag() {
        return useFlag;
    }

    public boolean isUseFlagSpecificUser() {
        return useFlagSpecificUser;
    }

    public String getLogLevel() {
        return logLevel;
    }
}
