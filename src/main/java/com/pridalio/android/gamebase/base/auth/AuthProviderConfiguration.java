package com.pridalio.android.gamebase.base.auth;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.language.LocalizedStringContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * One provider's settings as AuthProviderManager builds them, by group: "sdk" (app, languages,
 * zone, sandbox, login URL, guest token), "launching.app.idP" (the launching idP entry) and
 * "launching.tcgbClient.remoteSettings", plus what a login puts in (third IdP, string container).
 */
public class AuthProviderConfiguration {
    private final String providerName;
    private final Map<String, Object> groups = new HashMap<>();
    @Nullable
    private Map<String, Object> additionalInfo;

    public AuthProviderConfiguration(String providerName,
                                     Map<String, Object> settings,
                                     @Nullable Map<String, Object> idpInfo,
                                     @Nullable Map<String, Object> remoteSettings) {
        this.providerName = providerName;
        groups.put("sdk", settings);
        groups.put("launching.app.idP", idpInfo);
        groups.put("launching.tcgbClient.remoteSettings", remoteSettings);
    }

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

    public String getProviderName() {
        return providerName;
    }

    public String getThirdIdPCode() {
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

    @SuppressWarnings("unchecked")
    private Map<String, Object> group(String name) {
        Map<String, Object> group = (Map<String, Object>) groups.get(name);
        return group != null ? group : new HashMap<>();
    }
}
