/*
 * Carries an error as a domain string, an integer code, a message and an optional cause, plus a
 * map of extras that is created lazily. toJson writes domain, code and message, lifts a
 * transactionId extra to the top level, nests the other extras under "extras" and puts the cause
 * under "error". from() reads that same shape back and turns a nested "error" object into a
 * GamebaseException cause, recursively. The detail getters expose the cause's code, domain and
 * message, and toString returns the compact JSON.
 */
package com.pridalio.android.gamebase.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.ErrorJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GamebaseException extends RuntimeException {
    static final long serialVersionUID = 1;

    private static final String TAG = "GamebaseException";

    private static final String JSON_KEY_DOMAIN = "domain";
    private static final String JSON_KEY_CODE = "code";
    private static final String JSON_KEY_MESSAGE = "message";
    private static final String JSON_KEY_ERROR = "error";
    private static final String JSON_KEY_EXTRAS = "extras";
    private static final String JSON_KEY_TRANSACTION_ID = "transactionId";

    protected final String mDomain;
    protected final int mCode;
    /**
     * Stays null until putExtra or putExtras first runs; the readers treat null as having no
     * extras.
     */
    protected Map<String, Object> mExtras;

    public GamebaseException(final String domain, final int code, final Throwable cause) {
        super(cause);
        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(final String domain, final int code, final String message) {
        super(message);
        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(final String domain, final int code, final String message, final Throwable cause) {
        super(message, cause);
        mDomain = domain;
        mCode = code;
    }

    /**
     * The message is built with String.format before construction, so a format string with more
     * specifiers than arguments throws instead of creating the exception.
     */
    public GamebaseException(final String domain, final int code, final String format, final Object... args) {
        this(domain, code, String.format(format, args));
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Looks only one level down: it returns the cause's own code when the cause is a
     * GamebaseException, otherwise 0. In a chain A to B to C it reports B's code, not C's.
     */
    public int getDetailCode() {
        final Throwable cause = getCause();
        if (cause instanceof GamebaseException && !isCauseIsMe()) {
            final GamebaseException exception = (GamebaseException) cause;
            return exception.getCode();
        }
        return 0;
    }

    @Nullable
    public String getDetailDomain() {
        final Throwable cause = getCause();
        if (cause instanceof GamebaseException && !isCauseIsMe()) {
            final GamebaseException exception = (GamebaseException) cause;
            return exception.getDomain();
        }
        return null;
    }

    @Nullable
    public String getDetailMessage() {
        // Unlike the other detail getters, this accepts any kind of Throwable as the cause.
        final Throwable cause = getCause();
        return cause != null ? cause.getMessage() : null;
    }

    public String getDomain() {
        return mDomain;
    }

    public Object getExtra(final String key) {
        if (mExtras == null) {
            return null;
        }
        return mExtras.get(key);
    }

    /**
     * Never returns null. A missing map, a missing key, a null value or a non-String value all
     * give "": the failed cast throws and is swallowed, so an extra stored as 42 returns "".
     */
    @NonNull
    public String getExtraString(final String key) {
        if (mExtras == null) {
            return "";
        }
        String ret = "";
        try {
            final String tempExtra = (String) mExtras.get(key);
            if (tempExtra != null) {
                ret = tempExtra;
            }
        } catch (Exception ignored) {
            // ignored
        }
        return ret;
    }

    public void putExtra(final String key, final Object value) {
        if (mExtras == null) {
            mExtras = new HashMap<>();
        }
        mExtras.put(key, value);
    }

    public void putExtras(final Map<String, Object> extras) {
        if (mExtras == null) {
            mExtras = new HashMap<>();
        }
        mExtras.putAll(extras);
    }

    @NonNull
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(JSON_KEY_DOMAIN, getDomain());
            jsonObj.put(JSON_KEY_CODE, getCode());
            jsonObj.put(JSON_KEY_MESSAGE, getMessage());

            if (mExtras != null && !mExtras.isEmpty()) {
                JSONObject jsonExtrasObj = new JSONObject();
                boolean jsonObjectAdded = false;

                // Keys are matched against transactionId ignoring case but written with their own
                // spelling. With extras {transactionId:"t1"} the result has a top-level
                // transactionId and no "extras" key, because jsonObjectAdded stays false.
                for (String key : mExtras.keySet()) {
                    if (key.equalsIgnoreCase(JSON_KEY_TRANSACTION_ID)) {
                        jsonObj.put(key, mExtras.get(key));
                    } else {
                        jsonObjectAdded = true;
                        jsonExtrasObj.put(key, mExtras.get(key));
                    }
                }

                if (jsonObjectAdded) {
                    jsonObj.put(JSON_KEY_EXTRAS, jsonExtrasObj);
                }
            }

            final Throwable cause = getCause();
            if (cause != null && !isCauseIsMe()) {
                jsonObj.put(JSON_KEY_ERROR, ErrorJson.toJson(cause));
            }

        } catch (Exception e) {
            // A failing put is logged, and the partly filled object is still returned, so callers
            // always get a non-null JSONObject.
            Logger.e(TAG, Log.getStackTraceString(e));
        }
        return jsonObj;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public String toPrettyJsonString() {
        // Stays null, not an empty string, when indenting throws.
        String prettyJson = null;
        try {
            prettyJson = toJson().toString(2);
        } catch (JSONException e) {
            Logger.e(TAG, Log.getStackTraceString(e));
        }
        return prettyJson;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    private boolean isCauseIsMe() {
        return getCause() == this;
    }

    @Nullable
    public static GamebaseException from(@Nullable final String gamebaseJsonString) {
        if (gamebaseJsonString == null) {
            return null;
        }

        try {
            // Any failure in this block is caught below and makes the whole result null. That
            // includes malformed JSON and a "code" that cannot be read as an int.
            JSONObject jsonObject = new JSONObject(gamebaseJsonString);
            GamebaseException parent = null;
            // The nested "error" goes through this same method. If it cannot be parsed, parent
            // stays null and the outer exception is built without a cause.
            if (jsonObject.has(JSON_KEY_ERROR)) {
                parent = GamebaseException.from(jsonObject.getJSONObject(JSON_KEY_ERROR).toString());
            }

            // Missing fields get placeholder values instead of failing: these message texts and a
            // code of -1. For {"domain":"A","code":3,"error":{"domain":"B","code":7}} the result
            // has code 3, getDetailCode 7 and getDetailDomain "B".
            String domain = "'domain' is not exist in json string";
            if (jsonObject.has(JSON_KEY_DOMAIN)) {
                domain = jsonObject.getString(JSON_KEY_DOMAIN);
            }

            int code = -1;
            if (jsonObject.has(JSON_KEY_CODE)) {
                code = jsonObject.getInt(JSON_KEY_CODE);
            }

            String message = "'message' is not exist in json string";
            if (jsonObject.has(JSON_KEY_MESSAGE)) {
                message = jsonObject.getString(JSON_KEY_MESSAGE);
            }

            GamebaseException gamebaseException;
            if (parent != null) {
                gamebaseException = new GamebaseException(domain, code, message, parent);
            } else {
                gamebaseException = new GamebaseException(domain, code, message);
            }

            if (jsonObject.has(JSON_KEY_EXTRAS)) {
                gamebaseException.putExtras(JsonUtil.toMap(jsonObject.getJSONObject(JSON_KEY_EXTRAS)));
            }

            // Stored as an extra so that toJson writes it back at the top level, which keeps a
            // round trip through JSON stable.
            if (jsonObject.has(JSON_KEY_TRANSACTION_ID)) {
                gamebaseException.putExtra(JSON_KEY_TRANSACTION_ID, jsonObject.getString(JSON_KEY_TRANSACTION_ID));
            }

            return gamebaseException;
        } catch (Exception e) {
            return null;
        }
    }
}
