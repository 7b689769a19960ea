package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.request.ServerRequest;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The gateway socket against the stand-in gateway: requests, replies, timeouts, retries and pushes. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest extends StandInServerTest {
    /**
     * The tests hold replies and release them at their end. Releasing again here keeps a test that
     * failed mid-way from leaving the shared server holding every gateway reply for the test
     * classes after it.
     */
    @AfterClass
    public static void releaseReplies() {
        server.holdGatewayReplies(false);
    }

    private static ServerRequest statusRequest() {
        ServerRequest request = new ServerRequest("launching", "getLaunchingStatus", "v1.3.2", StandInApp.APP_ID, "token", 0);
        request.putParameter("appId", StandInApp.APP_ID);
        return request;
    }

    private static final class Answer {
        /**
         * Both lists may be added to by the request callback while the test thread reads them in
         * await, so they are copy-on-write lists.
         */
        final List<WebSocketResponse> responses = new CopyOnWriteArrayList<>();
        final List<GamebaseException> errors = new CopyOnWriteArrayList<>();

        /**
         * Counts replies and errors together, so a wait ends on whichever comes first.
         */
        int count() {
            return responses.size() + errors.size();
        }
    }

    private static Answer send(ServerRequest request) {
        Answer answer = new Answer();
        WebSocketManager.getInstance().request(request, (socket, response, e) -> {
            if (e != null) answer.errors.add(e);
            else answer.responses.add(response);
        });
        return answer;
    }

    @Test
    public void connectsSendsAndGetsTheReply() throws Exception {
        StandInApp.startApp();
        ServerRequest request = statusRequest();
        Answer answer = send(request);
        StandInApp.await(() -> answer.count() > 0);

        assertEquals(1, answer.responses.size());
        WebSocketResponse response = answer.responses.get(0);
        assertTrue(response.isSuccessful());
        assertEquals(request.getTransactionId(), response.getTransactionId());
        assertTrue(response.getRawResponse().contains("\"code\":200"));
        assertTrue(WebSocketManager.getInstance().isConnected());

        // Frames are appended as they arrive, so the last one is this request's.
        JsonObject frame = server.gatewayRequests().get(server.gatewayRequests().size() - 1);
        assertEquals("getLaunchingStatus", frame.get("apiId").getAsString());
        assertEquals("token", frame.getAsJsonObject("headers").get("X-TCGB-Access-Token").getAsString());
    }

    @Test
    public void repliesReachTheirOwnRequestsAndAPushIsNoReply() throws Exception {
        StandInApp.startApp();
        List<ServerPushEventMessage> pushes = new CopyOnWriteArrayList<>();
        ReportManager.getInstance().addEvent(pushes::add);
        // Held replies keep both requests outstanding while the push arrives. Each reply must then
        // reach the request with its transaction id, and the push must not be taken for either
        // reply.
        server.holdGatewayReplies(true);
        ServerRequest first = statusRequest();
        ServerRequest second = new ServerRequest("presence", "heartbeat", "v1.3.2", StandInApp.APP_ID);
        Answer firstAnswer = send(first);
        Answer secondAnswer = send(second);
        StandInApp.await(() -> server.gatewayRequests().size() >= 2);
        server.sendServerPush("notice", "pushed", false, false, false, false, null);
        server.holdGatewayReplies(false);
        StandInApp.await(() -> firstAnswer.count() > 0 && secondAnswer.count() > 0 && !pushes.isEmpty());

        assertEquals(first.getTransactionId(), firstAnswer.responses.get(0).getTransactionId());
        assertTrue(firstAnswer.responses.get(0).isSuccessful());
        assertEquals(second.getTransactionId(), secondAnswer.responses.get(0).getTransactionId());
        assertEquals(-4010003, secondAnswer.responses.get(0).getResultCode());
        assertEquals("notice", pushes.get(0).type);
        assertEquals("pushed", pushes.get(0).data);
    }

    @Test
    public void aRequestWithoutReplyTimesOutOnceAndTheLateReplyIsDropped() throws Exception {
        StandInApp.startApp();
        // With replies held, the request can only end by timing out, which is error 101.
        server.holdGatewayReplies(true);
        Answer answer = send(statusRequest());
        StandInApp.await(() -> answer.count() > 0);
        server.holdGatewayReplies(false);
        // Gives the released reply time to arrive; a count still at 1 shows the callback ran once
        // and the late reply was dropped.
        Thread.sleep(500);

        assertEquals(1, answer.count());
        assertEquals(101, answer.errors.get(0).getCode());
    }

    @Test
    public void aTransportFailureIsRetriedUntilTheRetriesRunOut() throws Exception {
        StandInApp.startApp();
        // Points the manager at an address where every connect fails, so only retries and the
        // final error remain.
        WebSocketManager.getInstance().initialize("ws://127.0.0.1:1/lh", null);
        // Two retries; after both are spent the count reads 0, and the attempts together take at
        // least 1000 ms.
        ServerRequest request = new ServerRequest("launching", "getLaunchingStatus", "v1.3.2", StandInApp.APP_ID, null, 2);
        long start = System.currentTimeMillis();
        Answer answer = send(request);
        StandInApp.await(() -> answer.count() > 0);

        assertEquals(1, answer.errors.size());
        assertEquals(110, answer.errors.get(0).getCode());
        assertEquals(0, request.getRetryCount());
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }
}
