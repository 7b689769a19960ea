// Stand-in for the Gamebase gateway's terms APIs (productId "tos" on the /lh WebSocket), as the SDK's
// terms/request/* send them and GamebaseQueryTermsResult reads the reply: queryTerms and updateTerms;
// and for the terms page launching's termsUrl opens (GET /terms), which closes with the
// gamebase://termsclose URL the SDK's terms view reads.
package standin.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One set of terms (server.json "tos": termsSeq, termsVersion, termsCountryType, contents) and each
 * member's agreements to its contents, in memory. queryTerms tells the contents with the asking
 * member's agreements; updateTerms keeps the agreements of the member the access token acts for.
 */
final class GatewayTerms {
    static final int UNREGISTERED_SEQ = -4001106;

    private final JsonObject terms;
    private final GatewayAuth auth;
    private final Map<String, Map<Integer, Boolean>> agreements = new HashMap<>(); // user id -> content seq -> agreed

    GatewayTerms(JsonObject terms, GatewayAuth auth) {
        this.terms = terms;
        this.auth = auth;
    }

    void register(PathDispatcher dispatcher) {
        dispatcher.route("GET", "/terms", this::page);
    }

    /** The reply to tos/{apiId}, or null for an API it does not serve. */
    synchronized JsonObject answer(String apiId, JsonObject parameters, JsonObject headers, JsonObject payload) {
        String userId = string(parameters, "userId");
        if (userId != null && !userId.equals(auth.userOf(string(headers, "X-TCGB-Access-Token")))) {
            return Gateway.error(Gateway.INVALID_TOKEN, "Invalid access token.");
        }
        switch (apiId) {
            case "queryTerms":
                JsonObject reply = new JsonObject();
                reply.add("terms", termsOf(userId));
                return reply;
            case "updateTerms":
                if (userId == null) {
                    return Gateway.error(GatewayAuth.INVALID_PARAMETER, "No userId.");
                }
                if (!terms.get("termsSeq").getAsString().equals(string(parameters, "termsSeq"))) {
                    return Gateway.error(UNREGISTERED_SEQ, "Unregistered terms seq.");
                }
                Map<Integer, Boolean> agreed = new HashMap<>();
                for (JsonElement content : payload.has("contents") ? payload.getAsJsonArray("contents") : new JsonArray()) {
                    int seq = content.getAsJsonObject().get("termsContentSeq").getAsInt();
                    if (find(seq) == null) {
                        return Gateway.error(GatewayAuth.INVALID_PARAMETER, "Unknown termsContentSeq " + seq + ".");
                    }
                    agreed.put(seq, content.getAsJsonObject().get("agreed").getAsBoolean());
                }
                agreements.computeIfAbsent(userId, u -> new HashMap<>()).putAll(agreed);
                return new JsonObject();
            default:
                return null;
        }
    }

    /** Whether the member agreed to the content (false when never told). */
    synchronized boolean agreed(String userId, int termsContentSeq) {
        return agreements.getOrDefault(userId, new HashMap<>()).getOrDefault(termsContentSeq, false);
    }

    private JsonObject termsOf(String userId) {
        JsonObject told = terms.deepCopy();
        for (JsonElement content : told.getAsJsonArray("contents")) {
            JsonObject object = content.getAsJsonObject();
            object.addProperty("agreed", agreed(userId, object.get("termsContentSeq").getAsInt()));
        }
        return told;
    }

    private JsonObject find(int termsContentSeq) {
        for (JsonElement content : terms.getAsJsonArray("contents")) {
            if (content.getAsJsonObject().get("termsContentSeq").getAsInt() == termsContentSeq) {
                return content.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The terms page: the contents, and two links that close it as the SDK's terms view expects,
     * agreeing to all (with push, "ALL") or to the required contents only ("NONE").
     */
    private MockResponse page(RecordedRequest request, Matcher path) {
        StringBuilder html = new StringBuilder("<html><body><h1>Terms</h1><ul>");
        for (JsonElement content : terms.getAsJsonArray("contents")) {
            JsonObject object = content.getAsJsonObject();
            html.append("<li>").append(object.get("name").getAsString())
                    .append(object.get("required").getAsBoolean() ? " (required)" : "").append("</li>");
        }
        html.append("</ul>").append(closeLink("Agree to all", true)).append(closeLink("Agree to the required only", false))
                .append("</body></html>");
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.toString());
    }

    private String closeLink(String text, boolean all) {
        JsonArray contents = new JsonArray();
        for (JsonElement content : terms.getAsJsonArray("contents")) {
            JsonObject agreement = new JsonObject();
            agreement.add("termsContentSeq", content.getAsJsonObject().get("termsContentSeq"));
            agreement.addProperty("agreed", all || content.getAsJsonObject().get("required").getAsBoolean());
            contents.add(agreement);
        }
        JsonObject queryTerms = new JsonObject();
        queryTerms.add("contents", contents);
        String url = "gamebase://termsclose?agreepush=" + (all ? "ALL" : "NONE") + "&amp;showtermsflag=false"
                + "&amp;termsseq=" + terms.get("termsSeq").getAsString() + "&amp;termsversion=" + terms.get("termsVersion").getAsString()
                + "&amp;queryterms=" + URLEncoder.encode(queryTerms.toString(), StandardCharsets.UTF_8);
        return "<p><a href=\"" + url + "\">" + text + "</a></p>";
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
