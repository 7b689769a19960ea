/*
 * Sets the Logger level from two inputs: the SDK debug flag from onDebugModeChanged and the log
 * policy read from launching info. A change to either input reruns applyPolicy. ON forces verbose
 * logging, OFF limits it to warnings, and SDK follows the debug flag.
 */
package com.pridalio.android.gamebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.debug.DebuggableListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.log.LogPolicy;

/**
 * Management Debugging mode and LogPolicy of Launching information.
 */

/* package */ final class SessionState extends BaseLaunchingInfoListener
        implements DebuggableListener {

    private static final String TAG = "GamebaseLogger";

    public static final String SDK_LABEL = "SDK";
    public static final LogPolicy DEFAULT_POLICY = LogPolicy.SDK;
    public static final String TCGB_PREFIX = "TCGB";
    public static final boolean DEBUG_LOG_DEFAULT = false;
    /**
     * The last flag from onDebugModeChanged; it is consulted only under the SDK policy.
     */
    private boolean sdkDebugEnabled = false;
    private LogPolicy policy = DEFAULT_POLICY;
    /**
     * Text shown in the policy log lines; it starts as the SDK label.
     */
    private String policyReason = SDK_LABEL;

    public SessionState() {
        // Nothing to do.
    }

    private void applyLogLevel(boolean debugEnabled) {
        if (debugEnabled) {
            Logger.setLogLevel(Log.VERBOSE);
        } else {
            Logger.setLogLevel(Log.WARN);
        }
    }

    public static void setLogPrefix() {
        Logger.setMessagePrefix("LogCat", TCGB_PREFIX);
    }

    private void applyPolicy() {
        boolean enableLog;
        // Raised to verbose first, so the debug line explaining the decision is printed even when
        // the final level is WARN.
        Logger.setLogLevel(Log.VERBOSE);

        switch (policy) {
            case ON:
                enableLog = true;
                Logger.d(TAG, "Showing DebugLog is enabled"
                        + " by Launching LogPolicy(" + policy.name() + "),"
                        + " and It is because " + policyReason);
                break;
            case OFF:
                enableLog = false;
                Logger.d(TAG, "Showing DebugLog is disabled"
                        + " by Launching LogPolicy(" + policy.name() + "),"
                        + " and It is because " + policyReason);
                break;
            case SDK:
                enableLog = sdkDebugEnabled;
                Logger.d(TAG, "Showing DebugLog would be set"
                        + " by Launching LogPolicy(" + policy.name() + "),"
                        + " and It is because " + policyReason
                        + ". EnableLog would be " + (sdkDebugEnabled ? "ON by SDK" : "OFF by SDK"));
                break;
            default:
                // Any policy not listed above falls back to WARN.
                enableLog = false;
                break;
        }

        // For example, policy SDK with sdkDebugEnabled false ends at Log.WARN, and policy ON ends
        // at Log.VERBOSE.
        applyLogLevel(enableLog);
    }

    @Override
    public void onDebugModeChanged(boolean enable) {
        // Stored even under ON or OFF, so a later switch to SDK uses the current flag.
        sdkDebugEnabled = enable;
        applyPolicy();
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        try {
            String rawPolicy = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy();
            // The reason is stored before the name is parsed, so it keeps the new value even when
            // the policy falls back below.
            policyReason = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getReason();

            // valueOf is exact and case-sensitive: "ON" maps to ON, while "on" or an unknown name
            // throws IllegalArgumentException. A null name throws NullPointerException. Both cases
            // fall back to SDK.
            policy = LogPolicy.valueOf(rawPolicy);
        } catch (AssertionError e) {
            Logger.d(TAG, "Failed to read policy: " + launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;
        } catch (IllegalArgumentException e) {
            Logger.d(TAG, "There doesn't exist the following policy: " + launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;
        } catch (NullPointerException e) {
            Logger.d(TAG, "Launching Information doesn't have the log policy field.");
            policy = DEFAULT_POLICY;
        }

        // Reapplied after every update, including fallbacks, so the level follows the current
        // policy.
        applyPolicy();
    }
}
