/*
 * Parses one server message into a result header, optional trace-error and auth-policy maps,
 * optional server-push flags and optional body fields, and can turn the result into a
 * GamebaseException. The constructor requires only the header's success flag, result code and
 * result message. Every other field falls back to null, false or an empty object when it is absent
 * or of the wrong type. toGamebaseException builds the error from the trace-error product id, the
 * result code and message, and the error extras; it sends an internal report when the trace error
 * cannot supply a product id.
 */
package com.pridalio.android.gamebase.websocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.util.ErrorJson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketResponse {

    public static final String THROW_POINT_KEY = "throwPoint";

    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String RESULT_MESSAGE_KEY = "resultMessage";
    public static final String TRACKING_TIME_KEY = "trackingTime";

    public static final boolean DEFAULT_TRUE = true;
    public static final boolean DEFAULT_FALSE = false;

    public static final String RESULT_KEY = "result";
    public static final String POPUP_KEY = "popup";
    public static final String AUTH_POLICY_KEY = "authPolicy";
    public static final String RESET_LAST_LOGGED_IN_PROVIDER_KEY = "resetLastLoggedInProvider";
    public static final String RESET_AUTH_TOKEN_KEY = "resetAuthToken";
    public static final String TRACE_ERROR_KEY = "traceError";

    /**
     * Kept as received, so toString and error reports can reproduce the whole message.
     */
    private String rawResponse;

    private Map<String, Object> traceError;
    private Map<String, Object> authPolicy;
    private int resultCode;
    private String resultMessage;

    /**
     * Taken from the header's isSuccessful flag, separately from resultCode.
     */
    private boolean successful;

    private String transactionId;

    //Server Push
    private boolean serverPush;
    /**
     * The push fields stay null or false unless the message carried a complete serverPush object.
     */
    private String serverPushType;
    private String serverPushVersion;
    private String serverPushStamp;
    private boolean disconnect;
    private boolean stopHeartbeat;
    private boolean popup;
    private boolean logout;

    private String result;
    private Map<String, Object> popupMap;
    private Map<String, Object> transfer;
    private String imageNoticeWeb;

    /**
     * Never null after construction; an empty object means there are no extras.
     */
    private JSONObject errorExtras;

    @NonNull
    private JSONObject getErrorExtras() {
        return this.errorExtras;
    }

    /**
     * convert WebSocketResponse to GamebaseException
     *
     * @param domain   GamebaseError domain
     * @param apiId    Gamebase api id
     * @return GamebaseException
     */
    public GamebaseException toGamebaseException(@NonNull String domain, @Nullable String apiId) {
        return toGamebaseException(domain, apiId, null);
    }

    /**
     * convert WebSocketResponse to GamebaseException
     *
     * @param domain   GamebaseError domain
     * @param cause    cause exception
     * @param apiId    Gamebase api id
     * @return GamebaseException
     */
    public GamebaseException toGamebaseException(@NonNull String domain, @Nullable String apiId, @Nullable Throwable cause) {
        String productId;
        try {
            // A missing trace error makes get throw on null and leads to the report path below; a
            // trace-error map without productId yields null and sends no report.
            productId = (String) getTraceError().get("productId");
        } catch (Exception e) {
            JSONObject logger;
            try {
                // toString returns the raw response text, which is parsed again here so the report
                // carries the whole message, or an empty object if it does not parse.
                logger = new JSONObject(this.toString());
            } catch (JSONException jsonEx) {
                logger = new JSONObject();
            }

            if (cause != null) {
                try {
                    // The cause is attached to the report when present; if converting it fails,
                    // that failure is ignored and the report is sent without it.
                    logger.put("WebSocketResponse.newClientError.cause", ErrorJson.toJson(cause));
                } catch (Exception loggerEx) {
                    // ignore
                }
            }

            final String errorMessageFormat = "'%s' key is not exist in websocket response.";
            final String errorMessage = String.format(errorMessageFormat, TRACE_ERROR_KEY);
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException(errorMessage, e);
            GamebaseException gamebaseException = GamebaseError.newError(
                    "Gamebase Server",
                    GamebaseError.SERVER_UNKNOWN_ERROR,
                    illegalArgumentException);

            String className = WebSocketResponse.class.getSimpleName();
            GamebaseInternalReportKt.sendInternalReport(
                    className, "TraceErrorNotExist", gamebaseException, logger);
            // The report path still produces an error, with this fixed text as its product id.
            productId = "TraceErrorNotExist";
        }

        final int errorCode = getResultCode();
        final String resultMessage = getResultMessage();

        // A null apiId becomes an empty string before the client error code is built from it and
        // the result code.
        final String management = apiId == null ? "" : apiId;

        // The server's product id, code and message form the inner exception, which is then
        // wrapped under the caller's domain with a client error code.
        GamebaseException gamebaseException = new GamebaseException(productId, errorCode, resultMessage, cause);
        gamebaseException = GamebaseError.newError(
                domain,
                GamebaseError.newClientErrorCode(errorCode, management),
                gamebaseException
        );

        Map<String, Object> extras = new HashMap<>();
        extras.put("transactionId", getTransactionId());
        long trackingTime = System.currentTimeMillis();
        try {
            // Only a Long value is taken; a missing key, or a value of any other type, leaves the
            // current time in place.
            trackingTime = (long) getErrorExtras().get(TRACKING_TIME_KEY);
        } catch (Exception e) {
            // ignore
        }
        extras.put(TRACKING_TIME_KEY, trackingTime + "");

        JSONObject errExtras = getErrorExtras();
        Iterator<String> errKeys = errExtras.keys();
        while (errKeys.hasNext()) {
            String key = errKeys.next();
            try {
                // Only entries that are JSON objects are copied, each as its JSON text; any other
                // value makes getJSONObject throw, and that entry is skipped.
                extras.put(key, errExtras.getJSONObject(key).toString());
            } catch (JSONException e) {
                // ignore
            }
        }
        gamebaseException.putExtras(extras);

        return gamebaseException;
    }

    public WebSocketResponse(@NonNull String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // If header, isSuccessful, resultCode or resultMessage is missing, JSONException is thrown
        // out of the constructor.
        JSONObject header = jsonObject.getJSONObject("header");
        this.successful = header.getBoolean("isSuccessful");
        this.resultCode = header.getInt(RESULT_CODE_KEY);
        this.resultMessage = header.getString(RESULT_MESSAGE_KEY);

        try {
            JSONObject object = header.getJSONObject(TRACE_ERROR_KEY);
            // Any failure, whether the key is missing or the value is not an object, leaves
            // traceError null; toGamebaseException then reports it.
            traceError = JsonUtil.toMap(object);
        } catch (Exception e) {
            traceError = null;
        }

        try {
            JSONObject object = header.getJSONObject(AUTH_POLICY_KEY);
            authPolicy = JsonUtil.toMap(object);
        } catch (Exception e) {
            authPolicy = null;
        }

        this.rawResponse = response;

        // response.xxx.transactionId is not null?
        try {
            // A missing id leaves null, which WebSocketClient treats as a reply it cannot route.
            this.transactionId = header.getString("transactionId");
        } catch (JSONException e) {
            this.transactionId = null;
        }

        // response.xxx.serverPush is not null?
        try {
            // All seven push fields must be present and correctly typed; if any one fails, every
            // push field is reset and the message counts as an ordinary reply.
            JSONObject pushResult = header.getJSONObject("serverPush");
            this.serverPushType = pushResult.getString("type");
            this.serverPushVersion = pushResult.getString("version");
            this.serverPushStamp = pushResult.getString("stamp");
            this.disconnect = pushResult.getBoolean("disconnect");
            this.stopHeartbeat = pushResult.getBoolean("stopHeartbeat");
            this.popup = pushResult.getBoolean("popup");
            this.logout = pushResult.getBoolean("logout");
            this.serverPush = true;
        } catch (JSONException e) {
            this.serverPushType = null;
            this.serverPushVersion = null;
            this.serverPushStamp = null;
            this.disconnect = DEFAULT_FALSE;
            this.stopHeartbeat = DEFAULT_FALSE;
            this.popup = DEFAULT_FALSE;
            this.logout = DEFAULT_FALSE;
            this.serverPush = false;
        }

        try {
            this.result = jsonObject.getString(RESULT_KEY);
        } catch (Exception e) {
            this.result = null;
        }

        try {
            JSONObject pushResult = jsonObject.getJSONObject(POPUP_KEY);
            this.popupMap = JsonUtil.toMap(pushResult);
        } catch (Exception e) {
            this.popupMap = null;
        }

        try {
            JSONObject pushResult = jsonObject.getJSONObject("transfer");
            this.transfer = JsonUtil.toMap(pushResult);
        } catch (Exception e) {
            this.transfer = null;
        }

        try {
            this.imageNoticeWeb = jsonObject.getString("imageNoticeWeb");
        } catch (Exception e) {
            this.imageNoticeWeb = null;
        }

        // errorExtras is always set, to an empty object when the key is absent or its value is not
        // an object.
        try {
            JSONObject object = jsonObject.getJSONObject("errorExtras");
            this.errorExtras = object == null ? new JSONObject() : object;
        } catch (Exception e) {
            this.errorExtras = new JSONObject();
        }
    }

    public Map<String, Object> getAuthPolicy() {
        return authPolicy;
    }

    public String getImageNoticeWeb() {
        return imageNoticeWeb;
    }

    public Map<String, Object> getPopup() {
        return popupMap;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public String getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getServerPushStamp() {
        return serverPushStamp;
    }

    public String getServerPushType() {
        return serverPushType;
    }

    public String getServerPushVersion() {
        return serverPushVersion;
    }

    public Map<String, Object> getTraceError() {
        return traceError;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Map<String, Object> getTransfer() {
        return transfer;
    }

    public boolean isServerPush() {
        return serverPush;
    }

    public boolean isDisconnect() {
        return disconnect;
    }

    public boolean isLogout() {
        return logout;
    }

    public boolean isPopup() {return popup;}

    public boolean isStopHeartbeat() {
        return stopHeartbeat;
    }

    @Override
    public String toString() {
        return rawResponse;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    public boolean isResetAuthToken() {
        // Defaults to true when there is no auth policy or the policy lacks the key; the stored
        // value must be a Boolean for the cast to work.
        if (this.authPolicy != null && this.authPolicy.containsKey(RESET_AUTH_TOKEN_KEY)) {
            return (boolean) this.authPolicy.get(RESET_AUTH_TOKEN_KEY);
        } else {
            return true;
        }
    }

    public boolean isResetLastLoggedInProvider() {
        // Unlike the reset-token flag, this one defaults to false when the policy or the key is
        // absent.
        if (this.authPolicy != null && this.authPolicy.containsKey(RESET_LAST_LOGGED_IN_PROVIDER_KEY)) {
            return (boolean) this.authPolicy.get(RESET_LAST_LOGGED_IN_PROVIDER_KEY);
        } else {
            return false;
        }
    }
}
