// Stand-in for the game's servers: one loopback server that serves each of them by path. Now: the log
// collector (POST /{category}/log), the log settings (GET /{category}/{appKey}/logsconf), the billing
// server (/sdk/v2.1/...), the push token API and the push analytics API (/push/v1/appkeys/{appKey}/...),
// the Gamebase gateway WebSocket (GET /lh, with its iap-backend APIs) with the pages it opens (GET /terms, /cs,
// /imagenotice/...) and the member web login page (GET /gamebase).
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Binds 127.0.0.1 on a free port. State is kept in memory; the answers it cannot compute come from
 * the classpath file standin/server.json, a top-level object with one key per service.
 */
public final class StandInServer {
    private static final String CONFIG = "/standin/server.json";

    private final MockWebServer server = new MockWebServer();
    private final LogCollector logCollector = new LogCollector();
    private final PushTokens pushTokens = new PushTokens();
    private final PushAnalytics pushAnalytics = new PushAnalytics();
    private final Gateway gateway;

    public StandInServer() {
        JsonObject config = loadConfig();
        PathDispatcher dispatcher = new PathDispatcher();
        logCollector.register(dispatcher);
        new LogSettings(config.getAsJsonObject("logSettings")).register(dispatcher);
        new BillingServer(config.getAsJsonObject("iap")).register(dispatcher);
        pushTokens.register(dispatcher);
        pushAnalytics.register(dispatcher);
        JsonObject launching = config.getAsJsonObject("launching");
        gateway = new Gateway(launching, new IapBackend(config.getAsJsonObject("iap"),
                launching.getAsJsonObject("launching").getAsJsonObject("appKeys").get("iap").getAsString()),
                config.getAsJsonObject("tos"), config.getAsJsonObject("imageNotices"));
        gateway.register(dispatcher);
        new MemberWebLogin().register(dispatcher);
        server.setDispatcher(dispatcher);
    }

    public void start() throws IOException {
        start(0);
    }

    /** Binds the given port, or a free one for 0. */
    public void start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    /** The base URL, e.g. http://127.0.0.1:41234, with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Copies of the log objects the log collector has received so far, in arrival order. */
    public List<JsonObject> receivedLogs() {
        return logCollector.receivedLogs();
    }

    /** Copies of the push token records that the app key holds, in registration order. */
    public List<JsonObject> pushTokens(String appKey) {
        return pushTokens.tokens(appKey);
    }

    /** Copies of the push analytics events received so far, in arrival order, each with its "appKey". */
    public List<JsonObject> pushAnalyticsEvents() {
        return pushAnalytics.events();
    }

    /** The gateway's WebSocket URL, e.g. ws://127.0.0.1:41234/lh. */
    public String gatewayUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/lh";
    }

    /**
     * Sends a server-push frame (e.g. type "appKickout") on every open gateway socket, with the push
     * flags and the popup texts ({"defaultLanguage","messages":{lang:{"title","message"}}}, or null).
     * Returns how many sockets it went to.
     */
    public int sendServerPush(String type, String data, boolean disconnect, boolean stopHeartbeat, boolean popup,
                              boolean logout, JsonObject popupTexts) {
        return gateway.sendServerPush(type, data, disconnect, stopHeartbeat, popup, logout, popupTexts);
    }

    /** The status launching answers from now on (e.g. 200 NORMAL, 303 maintenance). */
    public void setLaunchingStatus(int code, String message) {
        gateway.setLaunchingStatus(code, message);
    }

    /** The notice launching tells from now on (title, message, detail page url); a null title tells none. */
    public void setLaunchingNotice(String title, String message, String url) {
        gateway.setNotice(title, message, url);
    }

    /** The heartbeat and the logins answer this user as banned (-4010205, with the ban's info). */
    public void banUser(String userId) {
        gateway.banUser(userId);
    }

    /** The heartbeat answers this user as no longer a member (-4010204). */
    public void withdrawUser(String userId) {
        gateway.withdrawUser(userId);
    }

    /**
     * The gateway drops the user's access tokens, as when the server ends the user's sessions: the
     * heartbeat answers them -4010003 and a token login with them fails.
     */
    public void expireTokens(String userId) {
        gateway.auth().expireTokens(userId);
    }

    /** The user a short-term ticket was issued for, or null for a ticket the gateway never issued. */
    public String shortTermTicketUser(String ticket) {
        return gateway.auth().shortTermTicketUser(ticket);
    }

    /** The console stops showing the image notice (true), or shows it again (false). */
    public void hideImageNotice(long imageNoticeId, boolean hide) {
        gateway.imageNotices().hide(imageNoticeId, hide);
    }

    /** Copies of the analytics the gateway has received, in arrival order: {"apiId","userId","payload"}. */
    public List<JsonObject> receivedAnalytics() {
        return gateway.analytics().received();
    }

    /** While true, the gateway keeps its replies back; false sends the kept ones, in order. */
    public void holdGatewayReplies(boolean hold) {
        gateway.holdReplies(hold);
    }

    /** Copies of the request frames the gateway has received so far, in arrival order. */
    public List<JsonObject> gatewayRequests() {
        return gateway.receivedRequests();
    }

    private static JsonObject loadConfig() {
        try (InputStream in = StandInServer.class.getResourceAsStream(CONFIG)) {
            if (in == null) {
                throw new IllegalStateException("Missing " + CONFIG + " on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + CONFIG, e);
        }
    }
}
