package com.pridalio.android.gamebase.base.auth;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * An IdP sign-in result, or the credential map a game hands to login, under the keys both use
 * (provider_name, access_token, ...). The gateway's idPInfo is built from it.
 */
public class AuthProviderCredential {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Copies the map, so later changes to the caller's map do not reach the credential; null gives
     * an empty credential.
     */
    public AuthProviderCredential(@Nullable Map<String, Object> map) {
        if (map != null) {
            values.putAll(map);
        }
    }

    /**
     * Null arguments are still stored, so containsKey reports those keys as present.
     */
    public AuthProviderCredential(String providerName, String accessToken, String authorizationCode) {
        values.put("provider_name", providerName);
        values.put("access_token", accessToken);
        values.put("authorization_code", authorizationCode);
    }

    /** Google's sign-in: the app's client id and the server auth code the gateway redeems. */
    public AuthProviderCredential(String clientId, String serverAuthCode) {
        // No provider_name is set here; getProviderName returns null until a put adds it.
        values.put("client_id", clientId);
        values.put("authorization_code", serverAuthCode);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** A copy: changing it leaves the credential as it is. */
    public Map<String, Object> toMap() {
        return new HashMap<>(values);
    }

    public String getProviderName() {
        return (String) values.get("provider_name");
    }

    public String getAccessToken() {
        return (String) values.get("access_token");
    }

    public String getAccessTokenSecret() {
        return (String) values.get("access_token_secret");
    }

    public String getAuthorizationCode() {
        return (String) values.get("authorization_code");
    }

    public String getSubCode() {
        return (String) values.get("sub_code");
    }

    public String getSession() {
        return (String) values.get("member_one_time_session");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getExtraParams() {
        // Null when no "extra_params" entry was put.
        return (Map<String, Object>) values.get("extra_params");
    }
}
