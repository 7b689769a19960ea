// Stand-in for the customer service web page that launching's customerService.url opens (GET /cs), with
// the query the SDK's contact module builds (GamebaseContact, RequestContactUrlInternalWork).
package standin.server;

import java.util.regex.Matcher;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The page knows the user by the short-term ticket in its query, as the gateway issued it. */
final class CustomerService {
    private final GatewayAuth auth;

    CustomerService(GatewayAuth auth) {
        this.auth = auth;
    }

    void register(PathDispatcher dispatcher) {
        dispatcher.route("GET", "/cs(/.*)?", this::page);
    }

    private MockResponse page(RecordedRequest request, Matcher path) {
        HttpUrl url = request.getRequestUrl();
        String ticket = url == null ? null : url.queryParameter("ticket");
        String user = ticket == null ? null : auth.shortTermTicketUser(ticket);
        String body = "<html><body><h1>Customer service</h1><p>"
                + (user != null ? "Signed in as " + user : ticket != null ? "Unknown ticket" : "Not signed in")
                + "</p></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }
}
