// Stand-in for the push analytics API: the RECEIVED and OPENED events of push messages, as sent by the
// SDK's com.cynovio.android.push.analytics.transfer.AnalyticsTransferManager.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * POST /push/v1/appkeys/{appKey}/analytics/events with one event
 * {"event":"RECEIVED"|"OPENED","eventDateTime":..,"messageDeliveryReceiptData":{..}}; answers HTTP
 * 200 with the header of {@link PushTokens}: code 0, or 40001 for an event that lacks one of those.
 */
final class PushAnalytics {
    private final List<JsonObject> received = new ArrayList<>();

    void register(PathDispatcher dispatcher) {
        dispatcher.route("POST", "/push/v1/appkeys/(?<appKey>[^/]+)/analytics/events", this::collect);
    }

    /** Copies of the events taken so far, in arrival order, each with the app key it came under as "appKey". */
    synchronized List<JsonObject> events() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject event : received) {
            copies.add(event.deepCopy());
        }
        return copies;
    }

    private synchronized MockResponse collect(RecordedRequest request, Matcher path) {
        JsonObject event;
        try {
            event = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        } catch (RuntimeException e) {
            return PushTokens.answer(PushTokens.INVALID_REQUEST, "The body is not a JSON object.", null);
        }
        JsonElement type = event.get("event");
        if (!(type != null && type.isJsonPrimitive() && List.of("RECEIVED", "OPENED").contains(type.getAsString()))
                || !(event.get("eventDateTime") != null && event.get("eventDateTime").isJsonPrimitive())
                || !(event.get("messageDeliveryReceiptData") instanceof JsonObject)) {
            return PushTokens.answer(PushTokens.INVALID_REQUEST, "Not a push analytics event.", null);
        }
        event.addProperty("appKey", path.group("appKey"));
        received.add(event);
        return PushTokens.answer(PushTokens.SUCCESS, "SUCCESS", null);
    }
}
