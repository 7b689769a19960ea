package com.pridalio.android.gamebase.base.auth;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.language.LocalizedStringContainer;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * One provider's settings as AuthProviderManager builds them, by group: "sdk" (app, languages,
 * zone, sandbox, login URL, guest token), "launching.app.idP" (the launching idP entry) and
 * "launching.tcgbClient.remoteSettings", plus what a login puts in (third IdP, string container).
 * An adapter's own settings come from the idP entry: "serviceId", and "additional", a JSON object
 * in a string ("scope" for Google; "facebook_permission", "enforce_app2web" and
 * "facebook_client_token" for Facebook; "tokenKind", "title", "titleBgColor", "titleTextColor" for
 * the member web login).
 */
public class AuthProviderConfiguration {
    private final String providerName;
    /**
     * Holds the three named groups and every put() key in one map, so put("sdk", ...) replaces the
     * settings group and remove can drop it.
     */
    private final Map<String, Object> groups = new HashMap<>();
    @Nullable
    private Map<String, Object> additionalInfo;

    public AuthProviderConfiguration(String providerName,
                                     Map<String, Object> settings,
                                     @Nullable Map<String, Object> idpInfo,
                                     @Nullable Map<String, Object> remoteSettings) {
        this.providerName = providerName;
        groups.put("sdk", settings);
        // idpInfo and remoteSettings may be null; group() reads a null group as empty, so their
        // getters return null instead of throwing.
        groups.put("launching.app.idP", idpInfo);
        groups.put("launching.tcgbClient.remoteSettings", remoteSettings);
    }

    /**
     * Adds a login's extras, e.g. "thirdIdPCode" or the string container, next to the groups,
     * replacing any entry under the same key.
     */
    public void put(String key, Object value) {
        groups.put(key, value);
    }

    public void remove(String key) {
        groups.remove(key);
    }

    public Map<String, Object> getGroups() {
        return groups;
    }

    public void setLocalizedStringContainer(LocalizedStringContainer container) {
        put("EXTRA_KEY_LOCALIZED_STRING_CONTAINER", container);
    }

    public void setAdditionalInfo(@Nullable Map<String, Object> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    @Nullable
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getThirdIdPCode() {
        // Must have been put as a String, or the cast throws.
        return (String) groups.get("thirdIdPCode");
    }

    /** The guest IdP's token ("GAMEBASE" and the device's guest UUID). */
    public String getAccessToken() {
        return (String) group("sdk").get("guestAccessToken");
    }

    public String getClientId() {
        return (String) group("launching.app.idP").get("clientId");
    }

    public String getClientSecret() {
        return (String) group("launching.app.idP").get("clientSecret");
    }

    /**
     * Google's server client id: the web client whose id and secret the gateway redeems the server
     * auth code with, the idP entry's clientId.
     */
    public String getServerClientId() {
        return getClientId();
    }

    /** The idP entry's "additional" settings; empty when it has none or they are not a JSON object. */
    public Map<String, Object> getAdditionalParams() {
        // Parsed afresh on every call, so each getter below gets its own map and edits to it are
        // not kept.
        Object additional = group("launching.app.idP").get("additional");
        try {
            return additional instanceof String && !((String) additional).isEmpty()
                    ? JsonUtil.toMap((String) additional) : new HashMap<>();
        } catch (JSONException e) {
            // Unparseable JSON gives an empty map, not an exception.
            return new HashMap<>();
        }
    }

    public Map<String, Object> getExtraInfo() {
        return getAdditionalParams();
    }

    /** The Facebook SDK's client token. */
    public String getSdkSetting() {
        return (String) getAdditionalParams().get("facebook_client_token");
    }

    public String getServiceId() {
        return (String) group("launching.app.idP").get("serviceId");
    }

    /** The member web login page (launching's loginUrls.gamebaseUrl). */
    public String getGamebaseUrl() {
        return (String) group("sdk").get("gamebaseLoginUrl");
    }

    public String getTokenKind() {
        return (String) getAdditionalParams().get("tokenKind");
    }

    public String getTitle() {
        return (String) getAdditionalParams().get("title");
    }

    public String getTitleBgColor() {
        return (String) getAdditionalParams().get("titleBgColor");
    }

    public String getTitleTextColor() {
        return (String) getAdditionalParams().get("titleTextColor");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> group(String name) {
        Map<String, Object> group = (Map<String, Object>) groups.get(name);
        // A missing group yields a new empty map, so lookups give null and writes to it are lost.
        return group != null ? group : new HashMap<>();
    }
}
