/*
 * Static facade over one SharedPreferences file. initialize creates the single instance and sets
 * up EncryptUtil, and every other static method throws IllegalStateException until then. Plain
 * getters and putters pass straight through, with each write committed by apply(). Encrypted
 * variants store EncryptUtil output as strings, then decrypt and parse it on reading. Maps and
 * JSON objects are stored as JSON text. EncryptedPreferences also puts the device's Android ID in
 * front of each value before encrypting it, and rejects a value whose prefix differs.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.util.Strings;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtil {
    private static PreferencesUtil instance;

    private final SharedPreferences preferences;
    /**
     * Holds the Android ID, or the literal text "null" when none is returned; only
     * EncryptedPreferences reads it.
     */
    private final String valuePrefix;
    private final String cipherTransformation = "AES/CBC/PKCS5Padding";

    public PreferencesUtil(Context context, String preferencesName) {
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        String androidId = DeviceInfoUtil.getAndroidId(context);
        if (androidId == null) {
            androidId = "null";
        }
        valuePrefix = androidId;
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Synchronized together with initialize, so a caller sees the instance once it has been set.
     */
    private static synchronized PreferencesUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PreferencesUtil is not initialized, call initialize() method first.");
        }
        return instance;
    }

    /**
     * Removes every key in the file, encrypted and prefixed values included.
     */
    public static void clearAll() {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.clear();
        editor.apply();
    }

    public static boolean contains(String key) {
        return getInstance().getPreferences().contains(key);
    }

    public static Map<String, ?> getAll() {
        return getInstance().getPreferences().getAll();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getInstance().getPreferences().getBoolean(key, defValue);
    }

    public static boolean getEncryptedBoolean(String key, boolean defValue) {
        SharedPreferences preferences = getInstance().getPreferences();
        // A missing key returns the default without decrypting anything. Boolean.parseBoolean
        // gives true only for "true" in any letter case, so any other decrypted text reads as
        // false, not as the default.
        if (!preferences.contains(key)) {
            return defValue;
        }

        String encrypted = preferences.getString(key, String.valueOf(defValue));
        try {
            String string = EncryptUtil.decrypt(encrypted);
            if (string == null) {
                return defValue;
            }
            return Boolean.parseBoolean(string);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int getEncryptedInt(String key, int defValue) {
        SharedPreferences preferences = getInstance().getPreferences();
        if (!preferences.contains(key)) {
            return defValue;
        }

        // A null decryption result and a NumberFormatException from text such as "abc" both fall
        // back to defValue.
        String encrypted = preferences.getString(key, String.valueOf(defValue));
        try {
            String string = EncryptUtil.decrypt(encrypted);
            if (string == null) {
                return defValue;
            }
            return Integer.parseInt(string);
        } catch (Exception e) {
            return defValue;
        }
    }

    @Nullable
    public static String getEncryptedString(String key, @Nullable String defValue) {
        SharedPreferences preferences = getInstance().getPreferences();
        if (!preferences.contains(key)) {
            return defValue;
        }
        // There is no fallback here: whatever EncryptUtil.decrypt returns for the stored text goes
        // straight to the caller.
        return EncryptUtil.decrypt(preferences.getString(key, defValue));
    }

    public static float getFloat(String key, float defValue) {
        return getInstance().getPreferences().getFloat(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getInstance().getPreferences().getInt(key, defValue);
    }

    @Nullable
    public static JSONObject getJsonObject(String key) throws JSONException {
        String jsonString = getString(key, null);
        return jsonString != null ? new JSONObject(jsonString) : null;
    }

    public static long getLong(String key, long defValue) {
        return getInstance().getPreferences().getLong (key, defValue);
    }

    @Nullable
    public static Map<String, Object> getMap(String key) throws JSONException {
        JSONObject jsonObject = getJsonObject(key);
        // Uses the deprecated converter, so JSON null values come back as JSONObject.NULL rather
        // than null.
        return jsonObject != null ? JsonUtil.jsonObjectToMap(jsonObject) : null;
    }

    @Nullable
    public static String getString(String key, @Nullable String defValue) {
        return getInstance().getPreferences().getString(key, defValue);
    }

    @Nullable
    public static Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return getInstance().getPreferences().getStringSet(key, defValues);
    }

    /**
     * Only the first initialize call has any effect. A later call, even with another preferences
     * name, is ignored and the first file stays in use.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new PreferencesUtil(context, "com.pridalio.gamebase");
            EncryptUtil.initialize(context, "AES/CBC/PKCS5Padding");
        }
    }

    public static synchronized void initialize(Context context, String preferencesName) {
        if (instance == null) {
            instance = new PreferencesUtil(context, preferencesName);
            EncryptUtil.initialize(context, "AES/CBC/PKCS5Padding");
        }
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putBoolean(key, value);
        // apply() changes the in-memory values at once and writes to disk in the background, so a
        // get straight after sees the new value.
        editor.apply();
    }

    public static void putEncryptedBoolean(String key, boolean value) {
        // Stored through putString as encrypted text, so reading such a key with getBoolean or
        // getInt instead of the encrypted getters throws ClassCastException.
        putString(key, EncryptUtil.encrypt(String.valueOf(value)));
    }

    public static void putEncryptedInt(String key, int value) {
        putString(key, EncryptUtil.encrypt(String.valueOf(value)));
    }

    public static void putEncryptedString(String key, @Nullable String value) {
        putString(key, EncryptUtil.encrypt(value));
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putJsonObject(String key, JSONObject value) {
        putString(key, value.toString());
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putMap(String key, Map<String, Object> value) throws JSONException {
        // The map becomes JSON text through jsonObjectPutAll, which leaves out entries whose value
        // is null.
        putString(key, JsonUtil.jsonStringFromMap(value));
    }

    public static void putString(String key, @Nullable String value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void remove(String key) {
        final SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    // Values are encrypted together with a device-specific prefix; a value whose prefix does not match is ignored.
    public static class EncryptedPreferences {
        private static String getValuePrefix() {
            return getInstance().valuePrefix;
        }

        public static void putPrefixedString(String key, @Nullable String value) {
            // With prefix "abc" and value "42" the text "abc42" is encrypted; a null value is
            // joined as the text "null".
            PreferencesUtil.putString(key, EncryptUtil.encrypt(getValuePrefix() + value));
        }

        @Nullable
        public static String getPrefixedString(String key, @Nullable String defaultValue) {
            SharedPreferences preferences = getInstance().getPreferences();
            if (!preferences.contains(key)) {
                return defaultValue;
            }

            String decryptedWithPrefix = EncryptUtil.decrypt(preferences.getString(key, defaultValue));
            if (Strings.isNullOrEmpty(decryptedWithPrefix)) {
                return defaultValue;
            }

            // Reading "abc42" back with prefix "abc" gives "42". If the device's Android ID, and
            // with it the prefix, is now "xyz", this check fails and the default is returned.
            if (decryptedWithPrefix.startsWith(getValuePrefix())) {
                return decryptedWithPrefix.substring(getValuePrefix().length());
            }

            return defaultValue;
        }

        public static void putPrefixedInt(String key, int value) {
            PreferencesUtil.putString(key, EncryptUtil.encrypt(getValuePrefix() + value));
        }

        public static int getPrefixedInt(String key, int defaultValue) {
            SharedPreferences preferences = getInstance().getPreferences();
            if (!preferences.contains(key)) {
                return defaultValue;
            }

            String decryptedWithPrefix = EncryptUtil.decrypt(preferences.getString(key, String.valueOf(defaultValue)));
            if (Strings.isNullOrEmpty(decryptedWithPrefix)) {
                return defaultValue;
            }

            if (decryptedWithPrefix.startsWith(getValuePrefix())) {
                String substring = decryptedWithPrefix.substring(getValuePrefix().length());
                try {
                    // Text after the prefix that is not an integer falls back to defaultValue
                    // instead of throwing.
                    return Integer.parseInt(substring);
                } catch (Exception e) {
                    return defaultValue;
                }
            }

            return defaultValue;
        }
    }
}
