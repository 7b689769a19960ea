/*
 * Base for the auth requests sent to the server's "gateway" API. Subclasses pass their API id and
 * an optional access token to the constructor, then fill parameters and payload with the static
 * builders here. buildProviderInfo turns a provider configuration and credential into the
 * "idPInfo" map. buildTokenInfo makes the smaller "tokenInfo" map for token login. buildMemberInfo
 * snapshots app and device details from GamebaseSystemInfo. Optional strings are left out when
 * null or empty, and required ones go through Validate.
 */
package com.pridalio.android.gamebase.auth.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.request.ServerRequest;

import java.util.HashMap;
import java.util.Map;

class GatewayRequest extends ServerRequest {

    GatewayRequest(@NonNull final String apiId, @Nullable final String accessToken,
                   @NonNull final String serverApiVersion, @NonNull final String projectId) {
        // The access token may be null: IdPLoginRequest and TransferAccountWithIdPLoginRequest
        // pass null here.
        super("gateway", apiId, serverApiVersion, projectId, accessToken, 10);
    }

    @NonNull
    static Map<String, Object> buildProviderInfo(@NonNull final AuthProviderConfiguration providerConfiguration,
                                                 @NonNull final AuthProviderCredential providerCredential) { // NOPMD
        // The lookups come before the checks, so a null configuration or credential throws from a
        // getter, not from Validate.
        final Map<String, Object> map = new HashMap<>();

        final String providerName = providerConfiguration.getProviderName();
        final String clientId = providerConfiguration.getClientId();
        final String clientSecret = providerConfiguration.getClientSecret();
        final String accessToken = providerCredential.getAccessToken();
        final String accessTokenSecret = providerCredential.getAccessTokenSecret();
        final String authorizationCode = providerCredential.getAuthorizationCode();
        final String subCode = providerCredential.getSubCode();
        final String session = providerCredential.getSession();
        final Map<String, Object> authExtras = providerCredential.getExtraParams();

        // Only providerName and clientId go through Validate. Every credential field is optional
        // and may be null.
        Validate.checkNotNull(providerName, "providerName");
        Validate.checkNotNull(clientId, "clientId");

        map.put("idPCode", providerName);
        map.put("clientId", clientId);
        // An empty string is treated like null, so each optional key is either absent or holds a
        // non-empty value. For example, a clientSecret of "" leaves no clientSecret key in the
        // map.
        if (!Strings.isNullOrEmpty(clientSecret)) {
            map.put("clientSecret", clientSecret);
        }

        if (!Strings.isNullOrEmpty(accessToken)) {
            map.put("accessToken", accessToken);
        }
        if (!Strings.isNullOrEmpty(accessTokenSecret)) {
            map.put("accessTokenSecret", accessTokenSecret);
        }
        if (!Strings.isNullOrEmpty(authorizationCode)) {
            map.put("authorizationCode", authorizationCode);
        }

        if (!Strings.isNullOrEmpty(subCode)) {
            map.put("subCode", subCode);
        }

        if (!Strings.isNullOrEmpty(session)) {
            map.put("session", session);
        }

        // The double-brace map has one entry, so putAll only adds "extraParams", whose value is
        // the whole extras map. The extras' own keys stay nested and cannot overwrite idPCode or
        // the other top-level keys. An empty extras map is still sent.
        if (authExtras != null) {
            Map<String, Object> extraParamsMap = new HashMap<String, Object>() {{
                put("extraParams", authExtras);
            }};
            map.putAll(extraParamsMap);
        }

        return map;
    }

    /**
     * Token-login counterpart of buildProviderInfo. It uses the same idPCode key, requires
     * accessToken, drops a null or empty subCode, and nests extras under "extraParams" the same
     * way.
     */
    @NonNull
    static Map<String, Object> buildTokenInfo(@NonNull final String providerName,
                                              @NonNull final String accessToken,
                                              @Nullable final String subCode,
                                              @Nullable final Map<String, Object> authExtraParams) { // NOPMD
        final Map<String, Object> map = new HashMap<>();

        // Unlike buildProviderInfo, nothing is read from an object first, so these checks are the
        // first place a null is caught.
        Validate.checkNotNull(providerName, "providerName");
        Validate.checkNotNull(accessToken, "accessToken");

        map.put("idPCode", providerName);
        map.put("accessToken", accessToken);

        if (!Strings.isNullOrEmpty(subCode)) {
            map.put("subCode", subCode);
        }

        if (authExtraParams != null) {
            Map<String, Object> extraParamsMap = new HashMap<String, Object>() {{
                put("extraParams", authExtraParams);
            }};
            map.putAll(extraParamsMap);
        }

        return map;
    }

    /**
     * Reads every value from the GamebaseSystemInfo singleton when it is called, so the map
     * reflects device state at the time the request is built. All fourteen keys are put with no
     * filtering, even when a getter returns null.
     */
    @NonNull
    static Map<String, Object> buildMemberInfo() {
        final Map<String, Object> map = new HashMap<>();

        map.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        map.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        map.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        map.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        map.put("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        map.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        map.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        map.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        map.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        map.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        map.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        map.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        map.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        map.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());

        return map;
    }
}
