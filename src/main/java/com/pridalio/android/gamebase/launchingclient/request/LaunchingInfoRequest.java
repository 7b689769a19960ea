package com.pridalio.android.gamebase.launchingclient.request;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.request.ServerRequest;

/**
 * launching/getLaunching: the app and device the game runs on, the user when logged in, and when
 * the notice was last checked.
 */
public class LaunchingInfoRequest extends ServerRequest {

    public LaunchingInfoRequest(@Nullable String userId, long lastCheckedNoticeTime, String serverApiVersion,
                                String appId, @Nullable String accessToken) {
        // "getLaunching" is the API id; subclasses pass their own through the protected
        // constructor.
        this("getLaunching", userId, lastCheckedNoticeTime, serverApiVersion, appId, accessToken);
    }

    protected LaunchingInfoRequest(String apiId, @Nullable String userId, long lastCheckedNoticeTime,
                                   String serverApiVersion, String appId, @Nullable String accessToken) {
        super("launching", apiId, serverApiVersion, appId, accessToken, 10);
        // Device values are read once here; later changes do not reach this request.
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();

        // appId goes both into the parameters and into the payload.
        putParameter("appId", appId);
        putPayload("appId", appId);
        // Without a login, userId is left out rather than sent as null.
        if (userId != null) putPayload("userId", userId);
        putPayload("lastCheckedNoticeTime", lastCheckedNoticeTime);
        putPayload("clientVersion", info.getAppVersion());
        putPayload("sdkVersion", info.getSDKVersion());
        putPayload("osCode", info.getOsCodeForGamebaseServer());
        putPayload("deviceLanguage", info.getDeviceLanguageCode());
        putPayload("deviceCountryCode", info.getCountryCodeOfDevice());
        // storeCode is sent only when known.
        if (info.getStoreCode() != null) putPayload("storeCode", info.getStoreCode());
        putPayload("uuid", info.getGuestUUID());
    }
}
