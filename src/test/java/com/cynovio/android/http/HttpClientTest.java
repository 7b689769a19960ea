package com.cynovio.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh server with an empty queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void aSuccessfulGetIsRead() throws Exception {
        // A MockResponse without a code answers 200.
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));

        HttpRequest request = HttpRequest.newBuilder().setUrl(server.url("/ok").toString()).setMethod("GET").build();
        HttpResponse response = HttpClient.execute(request, HttpResponse.class);

        assertEquals(200, response.getCode());
        assertEquals("{\"ok\":true}", response.getBody());
        assertTrue(response.isSuccessful());
        // The request line shows that only the path was sent, using HTTP/1.1.
        assertEquals("GET /ok HTTP/1.1", server.takeRequest().getRequestLine());
    }

    @Test
    public void aPostSendsItsBodyAndHeadersAndAnErrorStatusIsAnAnswer() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        final URL url = server.url("/log").url();

        // An anonymous HttpRequest shows that execute() needs only the interface, not the builder.
        HttpResponse response = HttpClient.execute(new HttpRequest() {
            public URL getUrl() { return url; }
            public String getMethod() { return "POST"; }
            public String getBody() { return "[{\"a\":1}]"; }
            public Map<String, String> getHeaders() { return Map.of("Content-Type", "application/json", "X-Key", "k"); }
            public int getConnectTimeout() { return 5000; }
            public int getReadTimeout() { return 5000; }
        }, HttpResponse.class);

        // A 503 comes back as a response with a readable body, not as an exception.
        assertEquals(503, response.getCode());
        assertEquals("busy", response.getBody());
        assertFalse(response.isSuccessful());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("[{\"a\":1}]", recorded.getBody().readUtf8());
        assertEquals("k", recorded.getHeader("X-Key"));
        // startsWith allows a charset parameter to be appended to the content type.
        assertTrue(recorded.getHeader("Content-Type").startsWith("application/json"));
    }
}
