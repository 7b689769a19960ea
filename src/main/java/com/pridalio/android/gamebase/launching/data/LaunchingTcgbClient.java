package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The SDK's own settings from launching ("launching.tcgbClient"). */
public class LaunchingTcgbClient extends ValueObject {
    /**
     * Each block may be null when launching omits it.
     */
    private LaunchingStability stability;
    private LaunchingInnerCommonIndicator innerCommonIndicator;
    private ForceRemoteSettings forceRemoteSettings;

    public LaunchingStability getStability() {
        return stability;
    }

    public LaunchingInnerCommonIndicator getInnerCommonIndicator() {
        return innerCommonIndicator;
    }

    public ForceRemoteSettings getForceRemoteSettings() {
        return forceRemoteSettings;
    }

    /** Settings that override the game's: the log policy, and the auth settings read as a map. */
    public static class ForceRemoteSettings extends ValueObject {
        private Log log;

        public Log getLog() {
            return log;
        }
    }

    /** The log policy name (ON, OFF, SDK) and why it is set. */
    public static class Log extends ValueObject {
        /**
         * Text as received; nothing here checks it against LogPolicy's names.
         */
        private String policy;
        private String reason;

        public String getPolicy() {
            return policy;
        }

        public String getReason() {
            return reason;
        }
    }
}
