// Stand-in for the Gamebase gateway's analytics APIs (productId "analytics" on the /lh WebSocket), as the
// SDK's gameanalytics/request/* send them: setGameUserData, traceLevelUp and purchaseComplete. The product
// and API ids are this build's (the SDK's code names none).
package standin.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * Keeps what the logged-in members report (the request's userId must be the member the access
 * token acts for), in arrival order: {"apiId","userId","payload"}.
 */
final class GatewayAnalytics {
    private final GatewayAuth auth;
    private final List<JsonObject> received = new ArrayList<>();

    GatewayAnalytics(GatewayAuth auth) {
        this.auth = auth;
    }

    /** The reply to analytics/{apiId}, or null for an API it does not serve. */
    synchronized JsonObject answer(String apiId, JsonObject parameters, JsonObject headers, JsonObject payload) {
        String required;
        switch (apiId) {
            case "setGameUserData":
                required = "userMetaData";
                break;
            case "traceLevelUp":
                required = "levelUpData";
                break;
            case "purchaseComplete":
                required = "paymentSeq";
                break;
            default:
                return null;
        }
        String userId = parameters.has("userId") ? parameters.get("userId").getAsString() : null;
        String tokenUser = headers.has("X-TCGB-Access-Token") ? auth.userOf(headers.get("X-TCGB-Access-Token").getAsString()) : null;
        if (userId == null || !userId.equals(tokenUser)) {
            return Gateway.error(Gateway.INVALID_TOKEN, "Invalid access token.");
        }
        if (!payload.has(required) || !payload.has("clientVersion")) {
            return Gateway.error(GatewayAuth.INVALID_PARAMETER, "No " + required + " or clientVersion.");
        }
        JsonObject record = new JsonObject();
        record.addProperty("apiId", apiId);
        record.addProperty("userId", userId);
        record.add("payload", payload.deepCopy());
        received.add(record);
        return new JsonObject();
    }

    synchronized List<JsonObject> received() {
        List<JsonObject> copies = new ArrayList<>();
        received.forEach(record -> copies.add(record.deepCopy()));
        return copies;
    }
}
