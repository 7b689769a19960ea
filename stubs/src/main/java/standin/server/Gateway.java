// Stand-in for the Gamebase gateway: the one WebSocket (GET /lh) that carries every Gamebase API, as
// read by the SDK's websocket/WebSocketClient and WebSocketResponse. Now: launching/getLaunching,
// launching/getLaunchingStatus, presence/heartbeat, the iap-backend APIs (IapBackend), the gateway/* auth
// APIs (GatewayAuth), and server-push frames on request.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Request frame: {"productId","apiId","version","appId","parameters":{},"headers":{"X-TCGB-Transaction-Id",
 * "X-TCGB-Access-Token"},"payload":"<JSON text>"}. Reply frame: {"header":{"transactionId","isSuccessful",
 * "resultCode","resultMessage"[,"traceError"]}, ...API fields}. A push frame carries header.serverPush with
 * all of type, version, stamp, disconnect, stopHeartbeat, popup and logout, and its data in "result".
 */
final class Gateway {
    static final int UNKNOWN_API = -4000001;
    static final int INVALID_TOKEN = -4010003;
    static final int INVALID_MEMBER = -4010204;
    static final int BANNED_MEMBER = -4010205;

    private final JsonObject launching;
    private final IapBackend iapBackend;
    private JsonObject status;
    private JsonObject notice;
    private final Set<WebSocket> sockets = new CopyOnWriteArraySet<>();
    private final Set<String> bannedUsers = new CopyOnWriteArraySet<>();
    private final Set<String> withdrawnUsers = new CopyOnWriteArraySet<>();
    private final GatewayAuth auth = new GatewayAuth(bannedUsers);
    private final List<JsonObject> received = new ArrayList<>();
    private final List<Runnable> heldReplies = new ArrayList<>();
    private boolean holding;

    /**
     * @param config the configuration's "launching" object: the getLaunching answer, "{base}" in URLs
     * @param iapBackend what answers the iap-backend APIs
     */
    Gateway(JsonObject config, IapBackend iapBackend) {
        if (config == null || !config.has("status") || !config.has("launching")) {
            throw new IllegalStateException("server.json needs launching.status and launching.launching");
        }
        this.launching = config;
        this.iapBackend = iapBackend;
        this.status = config.getAsJsonObject("status").deepCopy();
    }

    void register(PathDispatcher dispatcher) {
        dispatcher.route("GET", "/lh", this::upgrade);
    }

    private MockResponse upgrade(RecordedRequest request, Matcher path) {
        String baseUrl = "http://127.0.0.1:" + request.getRequestUrl().port();
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                answer(webSocket, text, baseUrl);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets.remove(webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(webSocket);
            }
        });
    }

    private void answer(WebSocket webSocket, String text, String baseUrl) {
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return; // not a request frame: nothing to answer
        }
        synchronized (received) {
            received.add(request.deepCopy());
        }
        JsonObject headers = request.has("headers") ? request.getAsJsonObject("headers") : new JsonObject();
        JsonObject payload = request.has("payload")
                ? JsonParser.parseString(request.get("payload").getAsString()).getAsJsonObject() : new JsonObject();
        String api = string(request, "productId") + "/" + string(request, "apiId");

        JsonObject reply;
        switch (api) {
            case "launching/getLaunching":
                reply = launchingInfo(payload, baseUrl);
                break;
            case "launching/getLaunchingStatus":
                reply = new JsonObject();
                synchronized (this) {
                    reply.add("status", status.deepCopy());
                }
                break;
            case "iap-backend/getGamebaseProducts":
            case "iap-backend/getProductWithGamebaseProductId":
            case "iap-backend/getProductsWithMarketItemId":
                reply = iapBackend.answer(string(request, "apiId"),
                        request.has("parameters") ? request.getAsJsonObject("parameters") : new JsonObject());
                break;
            case "presence/heartbeat":
                reply = heartbeat(string(headers, "X-TCGB-Access-Token"), string(payload, "userId"));
                break;
            default:
                reply = "gateway".equals(string(request, "productId")) ? auth.answer(string(request, "apiId"),
                        request.has("parameters") ? request.getAsJsonObject("parameters") : new JsonObject(),
                        headers, payload) : null;
                if (reply == null) {
                    reply = error(UNKNOWN_API, "Unknown API: " + api);
                }
        }
        if (!reply.has("header")) {
            reply.add("header", header(true, 0, "SUCCESS"));
        }
        JsonObject header = reply.getAsJsonObject("header");
        header.addProperty("transactionId", string(headers, "X-TCGB-Transaction-Id"));
        if (!header.get("isSuccessful").getAsBoolean()) {
            JsonObject traceError = new JsonObject();
            traceError.addProperty("productId", string(request, "productId"));
            header.add("traceError", traceError);
        }
        String frame = reply.toString();
        synchronized (heldReplies) {
            if (holding) {
                heldReplies.add(() -> webSocket.send(frame));
                return;
            }
        }
        webSocket.send(frame);
    }

    private JsonObject launchingInfo(JsonObject payload, String baseUrl) {
        JsonObject info = JsonParser.parseString(launching.toString().replace("{base}", baseUrl)).getAsJsonObject();
        int code;
        synchronized (this) {
            info.add("status", status.deepCopy());
            code = status.get("code").getAsInt();
            if (notice != null) {
                info.getAsJsonObject("launching").add("notice", notice.deepCopy());
            }
        }
        JsonObject body = info.getAsJsonObject("launching");
        // The maintenance is told only while the status says maintenance (303, 304).
        if (code != 303 && code != 304) {
            body.remove("maintenance");
        }
        JsonObject app = body.getAsJsonObject("app");
        JsonObject language = app.has("language") ? app.getAsJsonObject("language") : new JsonObject();
        if (payload.has("deviceLanguage")) {
            language.add("deviceLanguage", payload.get("deviceLanguage"));
        }
        app.add("language", language);
        return info;
    }

    private JsonObject heartbeat(String accessToken, String userId) {
        if (accessToken == null || accessToken.isEmpty() || userId == null || auth.isDropped(accessToken)) {
            return error(INVALID_TOKEN, "Invalid access token.");
        }
        if (bannedUsers.contains(userId)) {
            return error(BANNED_MEMBER, "Banned member.");
        }
        if (withdrawnUsers.contains(userId)) {
            return error(INVALID_MEMBER, "Invalid member.");
        }
        return new JsonObject();
    }

    /** Sends a server-push frame on every open gateway socket; returns how many got it. */
    int sendServerPush(String type, String data, boolean disconnect, boolean stopHeartbeat, boolean popup,
                       boolean logout, JsonObject popupTexts) {
        JsonObject push = new JsonObject();
        push.addProperty("type", type);
        push.addProperty("version", "1.0");
        push.addProperty("stamp", UUID.randomUUID().toString());
        push.addProperty("disconnect", disconnect);
        push.addProperty("stopHeartbeat", stopHeartbeat);
        push.addProperty("popup", popup);
        push.addProperty("logout", logout);
        JsonObject header = header(true, 0, "SUCCESS");
        header.add("serverPush", push);
        JsonObject frame = new JsonObject();
        frame.add("header", header);
        if (data != null) {
            frame.addProperty("result", data);
        }
        if (popupTexts != null) {
            frame.add("popup", popupTexts);
        }
        int sent = 0;
        for (WebSocket socket : sockets) {
            if (socket.send(frame.toString())) {
                sent++;
            }
        }
        return sent;
    }

    synchronized void setLaunchingStatus(int code, String message) {
        status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
    }

    /** The notice launching tells from now on; null tells none. */
    synchronized void setNotice(String title, String message, String url) {
        notice = null;
        if (title != null) {
            notice = new JsonObject();
            notice.addProperty("title", title);
            notice.addProperty("message", message);
            notice.addProperty("url", url);
        }
    }

    void banUser(String userId) {
        bannedUsers.add(userId);
    }

    void withdrawUser(String userId) {
        withdrawnUsers.add(userId);
    }

    /** While holding, replies are kept back; releasing sends them in order. */
    void holdReplies(boolean hold) {
        List<Runnable> release = new ArrayList<>();
        synchronized (heldReplies) {
            holding = hold;
            if (!hold) {
                release.addAll(heldReplies);
                heldReplies.clear();
            }
        }
        release.forEach(Runnable::run);
    }

    GatewayAuth auth() {
        return auth;
    }

    List<JsonObject> receivedRequests() {
        List<JsonObject> copies = new ArrayList<>();
        synchronized (received) {
            for (JsonObject request : received) {
                copies.add(request.deepCopy());
            }
        }
        return copies;
    }

    static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.add("header", header(false, code, message));
        return reply;
    }

    private static JsonObject header(boolean successful, int code, String message) {
        JsonObject header = new JsonObject();
        header.addProperty("isSuccessful", successful);
        header.addProperty("resultCode", code);
        header.addProperty("resultMessage", message);
        return header;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
