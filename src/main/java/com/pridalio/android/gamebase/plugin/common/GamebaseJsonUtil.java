package com.pridalio.android.gamebase.plugin.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GamebaseJsonUtil {
    /**
     * null for a missing key or a JSON null, not the text "null".
     */
    public static String optString(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? null : jsonObject.optString(key);
    }

    /**
     * The engine's user fields as the logger takes them; null for no object.
     */
    public static Map<String, String> toMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        // An empty object gives an empty map, not null.
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            // Numbers, booleans and nested objects become their text form.
            map.put(key, optString(jsonObject, key));
        }
        return map;
    }
}
