package com.cynovio.android.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds either a JSONObject or a JSONArray. The getters and asMap cast without checking, so
 * calling the wrong one throws ClassCastException.
 */
public class JsonMapper {
    private final Object json;

    /**
     * JsonMapper 인스턴스를 생성합니다.
     *
     * @param json JSON 객체입니다.
     */
    public JsonMapper(@NonNull JSONObject json) {
        this.json = json;
    }

    /**
     * JsonMapper 인스턴스를 생성합니다.
     *
     * @param json JSON 배열입니다.
     */
    public JsonMapper(@NonNull JSONArray json) {
        this.json = json;
    }

    /**
     * JsonMapper 인스턴스를 생성합니다.
     *
     * @param map JSON 변환을 위한 정보입니다.
     * @throws JSONException JSON 객체 생성에 실패한 경우 발생합니다.
     */
    public JsonMapper(@NonNull Map<String, Object> map) throws JSONException {
        this(toJsonObject(map));
    }

    /**
     * JsonMapper 인스턴스를 생성합니다.
     *
     * @param collection JSON 변환을 위한 정보입니다.
     * @throws JSONException JSON 객체 생성에 실패한 경우 발생합니다.
     */
    public JsonMapper(@NonNull Collection<?> collection) throws JSONException {
        this(toJsonArray(collection));
    }

    /**
     * Only Map and List are converted recursively. Other values, including other collections, are
     * passed through unchanged.
     */
    private static Object toJsonValue(Object value) throws JSONException {
        Object obj = value;

        if (value instanceof Map) {
            //noinspection unchecked
            obj = toJsonObject((Map) value);
        } else if (value instanceof List) {
            //noinspection unchecked
            obj = toJsonArray((List) value);
        }

        return obj;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            list.add(fromJsonValue(value));
        }

        return list;
    }

    private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = obj.get(key);

            map.put(key, fromJsonValue(value));
        }

        return map;
    }

    private static JSONArray toJsonArray(@NonNull Collection<?> collection) throws JSONException {
        JSONArray array = new JSONArray();

        for (Object value : collection) {
            array.put(toJsonValue(value));
        }

        return array;
    }

    private static JSONObject toJsonObject(@NonNull Map<String, Object> map) throws JSONException {
        JSONObject obj = new JSONObject();

        for (String key : map.keySet()) {
            // JSONObject.put with a null value removes the key, so null map entries do not appear
            // in the output.
            obj.put(key, toJsonValue(map.get(key)));
        }

        return obj;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        // JSON null becomes Java null in the resulting map or list.
        if (value == JSONObject.NULL) {
            return null;
        }

        Object obj = value;
        if (value instanceof JSONObject) {
            // Nested objects and arrays become HashMap and ArrayList recursively. HashMap does not
            // keep key order.
            obj = toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            obj = toList((JSONArray) value);
        }

        return obj;
    }

    /**
     * JSON 배열 객체를 반환합니다.
     *
     * @return JSON 배열입니다.
     */
    public JSONArray getJsonArray() {
        return ((JSONArray) json);
    }

    /**
     * JSON 객체를 반환합니다.
     *
     * @return JSON 객체입니다.
     */
    public JSONObject getJsonObject() {
        return ((JSONObject) json);
    }

    /**
     * JSON 문자열 형태의 Pretty 문자열을 반환합니다.
     *
     * @return JSON 문자열입니다.
     */
    public String toPrettyString() {
        try {
            if (json instanceof JSONObject) {
                // Indents by 2 spaces. If formatting throws, the compact toString below is
                // returned.
                return ((JSONObject) json).toString(2);
            } else if (json instanceof JSONArray) {
                return ((JSONArray) json).toString(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * JSON 데이터를 Map 형태로 변환하여 반환합니다.
     *
     * @return JSON 객체의 Map 표현입니다.
     * @throws JSONException JSON 객체의 Map 형태 변환에 실패한 경우 발생합니다.
     */
    public Map<String, Object> asMap() throws JSONException {
        // Throws ClassCastException when this instance was built from an array or a collection.
        return toMap((JSONObject) json);
    }

    /**
     * JSON 문자열 형태의 문자열을 반환합니다.
     *
     * @return JSON 문자열입니다.
     */
    @Override
    public String toString() {
        return json.toString();
    }
}
