/*
 * Converts between JSON and Java values in two ways. A compact Gson and a pretty-printing Gson map
 * typed objects to and from JSON text. The org.json helpers turn JSONObject and JSONArray trees
 * into nested HashMap and ArrayList values and back again. toMap and toList recurse through
 * unwrapJsonValue, so nested containers become plain maps and lists and JSON null becomes Java
 * null; the deprecated jsonObjectToMap and jsonArrayToList keep JSONObject.NULL instead.
 */
package com.pridalio.android.gamebase.base;

import androidx.annotation.NonNull;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Shared by every fromJson and toJson caller, ValueObject included; Gson instances can be used
     * from several threads at once.
     */
    private static com.google.gson.Gson compactGson = new com.google.gson.Gson();
    private static com.google.gson.Gson prettyGson;

    static {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.setPrettyPrinting();
        prettyGson = builder.create();
    }

    /**
     * Recurses together with toMap and toList. For example {"a":[1,{"b":null}]} becomes a map
     * whose "a" is a list holding 1 and a map with b mapped to null.
     */
    private static Object unwrapJsonValue(Object object) throws JSONException {
        if (object == JSONObject.NULL) {
            return null;
        } else if(object instanceof JSONObject) {
            return toMap((JSONObject)object);
        } else if(object instanceof JSONArray) {
            return toList((JSONArray)object);
        } else {
            return object;
        }
    }

    public static <T> T fromJson(@NonNull String json, Class<T> classOfT) {
        return compactGson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(@NonNull String json, Type typeOfT) {
        return compactGson.fromJson(json, typeOfT);
    }

    public static boolean isEmptyObject(JSONObject object) {
        // org.json returns null from names() when an object has no keys, so this is true only for
        // {}.
        return object.names() == null;
    }

    @Deprecated
    public static JSONObject jsonObjectFromMap(final Map<String, Object> map) throws JSONException {
        if (map == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObjectPutAll(jsonObject, map);
        return jsonObject;
    }

    @Deprecated
    public static void jsonObjectPutAll(JSONObject jsonObject, final Map<String, Object> map) throws JSONException {
        for (Map.Entry<String, Object> entity : map.entrySet()) {
            // putOpt skips an entry whose key or value is null, so such entries are missing from
            // the result rather than stored as JSON null.
            jsonObject.putOpt(entity.getKey(), entity.getValue());
        }
    }

    @Deprecated
    public static String jsonStringFromMap(final Map<String, Object> map) throws JSONException {
        return jsonObjectFromMap(map).toString();
    }

    @Deprecated
    public static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        final List<Object> list = new ArrayList<Object>();

        for (int idx = 0; idx < array.length(); ++idx) {
            Object val = array.get(idx);

            if (val instanceof JSONObject) {
                val = jsonObjectToMap((JSONObject)array.get(idx));
            }
            else if (val instanceof JSONArray) {
                val = jsonArrayToList((JSONArray)array.get(idx));
            }
            list.add(val);
        }

        return list;
    }

    @Deprecated
    public static Map<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {
        final Map<String, Object> map = new HashMap<>();

        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            final String key = it.next();
            Object val = object.get(key);

            if (val instanceof JSONObject) {
                val = jsonObjectToMap((JSONObject)val);
            }
            else if (val instanceof JSONArray) {
                val = jsonArrayToList((JSONArray)val);
            }

            map.put(key, val);
        }

        return map;
    }

    /**
     * Map keys are turned into strings with toString, and map values are converted recursively.
     * Anything that is neither a Map nor an Iterable, null included, comes back unchanged.
     */
    public static Object toJSONObject(Object jsonValue) throws JSONException {
        if (jsonValue instanceof Map) {
            JSONObject jsonObject = new JSONObject();
            Map<?, ?> map = (Map<?, ?>) jsonValue;
            for (Object key : map.keySet()) {
                Object value = map.get(key);
                jsonObject.put(key.toString(), toJSONObject(value));
            }
            return jsonObject;
        } else if (jsonValue instanceof Iterable) {
            JSONArray jsonArray = new JSONArray();
            Iterable<?> iterable = (Iterable<?>) jsonValue;
            for (Object obj : iterable) {
                jsonArray.put(obj);
            }
            return jsonArray;
        } else {
            return jsonValue;
        }
    }

    public static String toJSONString(Object jsonValue) throws JSONException {
        Object jsonObject = toJSONObject(jsonValue);
        // A null input passes through toJSONObject unchanged and gives null here, not the text
        // "null".
        return jsonObject != null ? jsonObject.toString() : null;
    }

    public static String toJson(Object object) {
        return compactGson.toJson(object);
    }

    public static String toJsonPretty(Object object) {
        return prettyGson.toJson(object);
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        final List<Object> list = new ArrayList<>();

        for (int idx = 0; idx < array.length(); ++idx) {
            final Object val = array.get(idx);
            list.add(unwrapJsonValue(val));
        }

        return list;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        final Map<String, Object> map = new HashMap<>();

        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            final String key = it.next();
            Object val = object.get(key);
            val = unwrapJsonValue(val);
            map.put(key, val);
        }

        return map;
    }

    /**
     * Throws JSONException when the text is not a JSON object, for example when it is a top-level
     * array.
     */
    public static Map<String, Object> toMap(String jsonString) throws JSONException {
        final JSONObject object = new JSONObject(jsonString);
        return toMap(object);
    }

    public static <T> T fromJson(@NonNull Reader reader, @NonNull Class<T> classOfT) {
        return compactGson.fromJson(reader, classOfT);
    }
}
