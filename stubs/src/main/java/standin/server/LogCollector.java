// Stand-in for the log collector server (api-logncrash): POST /{category}/log, as read by the SDK's
// logger/api/LoggingResult and logger/LogSender.
package standin.server;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Takes a JSON array of log objects and answers, with HTTP 200,
 * {"header":{"isSuccessful":true,"resultCode":0,"resultMessage":"SUCCESS"},
 * "body":{"data":{"resultList":[{"resultCode":..,"resultMessage":..,"transactionID":..}, ...]}}}
 * with one item per entry, in order. An entry fails (code 10) when it is not an object or lacks a
 * non-empty string projectName or transactionID, or a string body. A body that is not a JSON array
 * answers the header {"isSuccessful":false,"resultCode":20,...} and no body: the SDK reports that to
 * every log of the batch and, unlike a non-2xx status, does not store the batch to send it again.
 */
final class LogCollector {
    static final int SUCCESS = 0;
    static final int INVALID_ENTRY = 10;
    static final int MALFORMED_REQUEST = 20;

    private static final TypeAdapter<JsonElement> JSON = new Gson().getAdapter(JsonElement.class);

    private final List<JsonObject> received = new ArrayList<>();

    void register(PathDispatcher dispatcher) {
        dispatcher.route("POST", "/(?<category>v1|v2|v3)/log", this::collect);
    }

    /** Copies of every log object received so far, in arrival order. */
    List<JsonObject> receivedLogs() {
        List<JsonObject> copies = new ArrayList<>();
        synchronized (received) {
            for (JsonObject log : received) {
                copies.add(log.deepCopy());
            }
        }
        return copies;
    }

    private MockResponse collect(RecordedRequest request, Matcher path) {
        JsonArray entries = parseArray(request.getBody().readUtf8());
        if (entries == null) {
            return PathDispatcher.json(200, answer(false, MALFORMED_REQUEST,
                    "Request body is not a JSON array of log entries.", null));
        }

        JsonArray results = new JsonArray();
        synchronized (received) {
            for (JsonElement entry : entries) {
                JsonObject item = new JsonObject();
                String error;
                if (entry.isJsonObject()) {
                    JsonObject log = entry.getAsJsonObject();
                    received.add(log);
                    error = missingField(log);
                    String transactionId = string(log, "transactionID");
                    if (transactionId != null) {
                        item.addProperty("transactionID", transactionId);
                    }
                } else {
                    error = "Log entry is not a JSON object.";
                }
                item.addProperty("resultCode", error == null ? SUCCESS : INVALID_ENTRY);
                item.addProperty("resultMessage", error == null ? "SUCCESS" : error);
                results.add(item);
            }
        }

        JsonObject data = new JsonObject();
        data.add("resultList", results);
        return PathDispatcher.json(200, answer(true, SUCCESS, "SUCCESS", data));
    }

    /** The reason the collector refuses the entry, or null when it takes it. */
    private static String missingField(JsonObject log) {
        for (String key : new String[] {"projectName", "transactionID"}) {
            String value = string(log, key);
            if (value == null || value.isEmpty()) {
                return "Missing field: " + key;
            }
        }
        if (string(log, "body") == null) {
            return "Missing field: body";
        }
        return null;
    }

    private static String string(JsonObject log, String key) {
        JsonElement value = log.get(key);
        if (value instanceof JsonPrimitive && ((JsonPrimitive) value).isString()) {
            return value.getAsString();
        }
        return null;
    }

    private static JsonObject answer(boolean successful, int code, String message, JsonObject data) {
        JsonObject header = new JsonObject();
        header.addProperty("isSuccessful", successful);
        header.addProperty("resultCode", code);
        header.addProperty("resultMessage", message);
        JsonObject answer = new JsonObject();
        answer.add("header", header);
        if (data != null) {
            JsonObject body = new JsonObject();
            body.add("data", data);
            answer.add("body", body);
        }
        return answer;
    }

    /** Parses strictly; null unless the whole text is one JSON array. */
    private static JsonArray parseArray(String text) {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            JsonElement element = JSON.read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT || !element.isJsonArray()) {
                return null;
            }
            return element.getAsJsonArray();
        } catch (IOException | JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
