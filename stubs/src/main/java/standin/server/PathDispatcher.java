// Stand-in for the game's servers: routes each request to the stand-in service that owns its path.
package standin.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves by method and path. A route's pattern is matched against the whole decoded path (no query);
 * its named groups reach the handler through the matcher. A path no route matches answers 404, a path
 * that matches only under another method answers 405.
 */
final class PathDispatcher extends Dispatcher {
    /** Answers one request whose path matched the route's pattern. */
    interface Handler {
        MockResponse handle(RecordedRequest request, Matcher path);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();

    /** Adds a route; the first route added that matches a request serves it. */
    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : "/" + String.join("/", url.pathSegments());
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            if (route.method.equalsIgnoreCase(request.getMethod())) {
                return route.handler.handle(request, matcher);
            }
            pathKnown = true;
        }
        return new MockResponse().setResponseCode(pathKnown ? 405 : 404);
    }

    /** A JSON answer with the given status. */
    static MockResponse json(int status, JsonElement body) {
        return new MockResponse()
                .setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
