/*
 * Base class that gives subclasses JSON conversion through JsonUtil's shared Gson instances. The
 * static fromJson methods build an instance from a string or from a JSONObject's text.
 * toJsonString and toPrettyJsonString serialise the object's runtime fields, and toString returns
 * the compact form.
 */
package com.pridalio.android.gamebase.base;

import androidx.annotation.NonNull;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ValueObject {
    public static <T> T fromJson(@NonNull JSONObject json, Class<T> classOfT) {
        return fromJson(json.toString(), classOfT);
    }

    public static <T> T fromJson(@NonNull String json, Class<T> classOfT) {
        return JsonUtil.fromJson(json, classOfT);
    }

    public static <T> T fromJson(@NonNull String json, Type typeOfT) {
        return JsonUtil.fromJson(json, typeOfT);
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

    public String toPrettyJsonString() {
        return JsonUtil.toJsonPretty(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
