package com.pridalio.android.gamebase.launchingclient.request;

import androidx.annotation.Nullable;

/**
 * launching/getLaunchingStatus: the same input as getLaunching; the reply's "status" is read.
 */
public class LaunchingStatusRequest extends LaunchingInfoRequest {

    public LaunchingStatusRequest(@Nullable String userId, long lastCheckedNoticeTime, String serverApiVersion,
                                  String appId, @Nullable String accessToken) {
        // Only the API id differs, so fields added to the parent payload reach this request too.
        super("getLaunchingStatus", userId, lastCheckedNoticeTime, serverApiVersion, appId, accessToken);
    }
}
