package com.pridalio.android.gamebase.base.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * What an IdP tells of its signed-in user, as a map; each adapter names its keys and its user id.
 */
public abstract class AuthProviderProfile {
    private final Map<String, Object> information = new HashMap<>();

    /**
     * Each adapter picks which stored value is the user id; the map has no fixed key for it.
     */
    public abstract String getUserId();

    public Object get(String key) {
        return information.get(key);
    }

    public void put(String key, Object value) {
        information.put(key, value);
    }

    public void putAll(Map<String, Object> map) {
        information.putAll(map);
    }
}
