// Stand-in for the push token API: query, register and unregister a device's push token, as read by
// the SDK's com.cynovio.android.push.token.PushTokenApi.
package standin.server;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Under /push/v1/appkeys/{appKey}/tokens: GET and DELETE with the query parameters token and
 * pushType, POST with a JSON body {token, pushType, uid, deviceId, country, language, timezoneId,
 * isNotificationAgreement, isAdAgreement, isNightAdAgreement[, oldToken]}; a POST with an oldToken
 * replaces that token. Every answer is HTTP 200 with
 * {"header":{"isSuccessful":..,"resultCode":..,"resultMessage":..}} and, on success, "token": the
 * stored record (the POST's fields but oldToken, plus activatedDateTime, the first registration's
 * time). Codes: 0 success, 40001 a malformed request, 40401 a token the app key does not hold.
 */
final class PushTokens {
    static final int SUCCESS = 0;
    static final int INVALID_REQUEST = 40001;
    static final int TOKEN_NOT_FOUND = 40401;

    private static final String[] FIELDS = {"token", "pushType", "uid", "deviceId", "country", "language", "timezoneId"};
    private static final String[] AGREEMENTS = {"isNotificationAgreement", "isAdAgreement", "isNightAdAgreement"};

    /** Records by app key, then by push type and token. */
    private final Map<String, Map<String, JsonObject>> tokens = new HashMap<>();

    void register(PathDispatcher dispatcher) {
        String path = "/push/v1/appkeys/(?<appKey>[^/]+)/tokens";
        dispatcher.route("GET", path, this::query);
        dispatcher.route("POST", path, this::put);
        dispatcher.route("DELETE", path, this::remove);
    }

    /** Copies of the records the app key holds, in registration order. */
    synchronized List<JsonObject> tokens(String appKey) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject record : tokens.getOrDefault(appKey, Map.of()).values()) {
            copies.add(record.deepCopy());
        }
        return copies;
    }

    private synchronized MockResponse query(RecordedRequest request, Matcher path) {
        HttpUrl url = request.getRequestUrl();
        String key = key(url.queryParameter("pushType"), url.queryParameter("token"));
        if (key == null) {
            return answer(INVALID_REQUEST, "token and pushType are required.", null);
        }
        JsonObject record = appTokens(path).get(key);
        return record == null ? answer(TOKEN_NOT_FOUND, "Token not found.", null) : answer(SUCCESS, "SUCCESS", record);
    }

    private synchronized MockResponse put(RecordedRequest request, Matcher path) {
        JsonObject body;
        try {
            body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(INVALID_REQUEST, "The body is not a JSON object.", null);
        }
        JsonObject record = new JsonObject();
        for (String field : FIELDS) {
            JsonElement value = body.get(field);
            if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty()) {
                return answer(INVALID_REQUEST, field + " is required.", null);
            }
            record.addProperty(field, value.getAsString());
        }
        for (String agreement : AGREEMENTS) {
            JsonElement value = body.get(agreement);
            record.addProperty(agreement, value != null && value.isJsonPrimitive() && value.getAsBoolean());
        }
        Map<String, JsonObject> appTokens = appTokens(path);
        String pushType = record.get("pushType").getAsString();
        JsonElement oldToken = body.get("oldToken");
        JsonObject old = oldToken == null ? null : appTokens.remove(key(pushType, oldToken.getAsString()));
        String key = key(pushType, record.get("token").getAsString());
        JsonObject existing = appTokens.containsKey(key) ? appTokens.get(key) : old;
        record.addProperty("activatedDateTime", existing != null ? existing.get("activatedDateTime").getAsString()
                : OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx")));
        appTokens.put(key, record);
        return answer(SUCCESS, "SUCCESS", record);
    }

    private synchronized MockResponse remove(RecordedRequest request, Matcher path) {
        HttpUrl url = request.getRequestUrl();
        String key = key(url.queryParameter("pushType"), url.queryParameter("token"));
        if (key == null) {
            return answer(INVALID_REQUEST, "token and pushType are required.", null);
        }
        JsonObject record = appTokens(path).remove(key);
        return record == null ? answer(TOKEN_NOT_FOUND, "Token not found.", null) : answer(SUCCESS, "SUCCESS", record);
    }

    private Map<String, JsonObject> appTokens(Matcher path) {
        return tokens.computeIfAbsent(path.group("appKey"), k -> new LinkedHashMap<>());
    }

    private static String key(String pushType, String token) {
        return pushType == null || pushType.isEmpty() || token == null || token.isEmpty() ? null : pushType + "\n" + token;
    }

    static MockResponse answer(int code, String message, JsonObject record) {
        JsonObject header = new JsonObject();
        header.addProperty("isSuccessful", code == SUCCESS);
        header.addProperty("resultCode", code);
        header.addProperty("resultMessage", message);
        JsonObject answer = new JsonObject();
        answer.add("header", header);
        if (record != null) {
            answer.add("token", record.deepCopy());
        }
        return PathDispatcher.json(200, answer);
    }
}
