/*
 * Builds the presence heartbeat server request. The constructor hands the fixed
 * "presence"/"heartbeat" pair, the server API version, the app id and the access token to
 * ServerRequest. It then fills the request with the caller's user and identity-provider codes,
 * plus app and device details read from the GamebaseSystemInfo singleton. All work happens in the
 * constructor, so a new instance is needed for each heartbeat.
 */
package com.pridalio.android.gamebase.presence;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.request.ServerRequest;

/**
 * Presence heartbeat request; the trailing 10 is handed to ServerRequest's constructor as given.
 */
public final class PresenceHeartbeat extends ServerRequest {

    public PresenceHeartbeat(@NonNull String userId, @NonNull String accessToken, @NonNull String idPCode, @NonNull String thirdIdPCode) {
        super(
                "presence",
                "heartbeat",
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                accessToken,
                10
        );

        // Java requires super(...) to come first, so these checks run only after ServerRequest has
        // already received accessToken.
        String appId = GamebaseSystemInfo.getInstance().getAppId();
        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        // The app id is sent twice: once as a request parameter and again inside the payload.
        putParameter("appId", appId);
        putPayload("appId", appId);
        putPayload("userId", userId);
        putPayload("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        putPayload("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        putPayload("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        // The two identity-provider codes get no emptiness check here and go into the payload
        // exactly as passed.
        putPayload("idPCode", idPCode);
        putPayload("thirdIdPCode", thirdIdPCode);
    }
}
