// Stand-in for the Gamebase member web login page (launching's loginUrls.gamebaseUrl, GET /gamebase), as
// the SDK's MemberWebViewLoginActivity loads it for Apple ID and the other web-login IdPs.
package standin.server;

import java.util.regex.Matcher;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import standin.idp.IdPAccounts;

/**
 * GET /gamebase?socialNetworkingServiceCode=..&clientId=..&svcUrl=..: signs in the account the host named
 * for that IdP (standin.idp.IdPAccounts) and redirects to svcUrl with the account's one-time session
 * ({@code svcUrl?session=..}); with none named it shows a page the user can only close. A query that lacks
 * one of the three answers 400.
 */
final class MemberWebLogin {
    void register(PathDispatcher dispatcher) {
        dispatcher.route("GET", "/gamebase", this::login);
    }

    private MockResponse login(RecordedRequest request, Matcher path) {
        HttpUrl url = request.getRequestUrl();
        String idP = url.queryParameter("socialNetworkingServiceCode");
        String clientId = url.queryParameter("clientId");
        String svcUrl = url.queryParameter("svcUrl");
        if (idP == null || idP.isEmpty() || clientId == null || clientId.isEmpty() || svcUrl == null || svcUrl.isEmpty()) {
            return page(400, "Bad request: socialNetworkingServiceCode, clientId and svcUrl are required.");
        }
        IdPAccounts.Account account = IdPAccounts.signingIn(idP);
        if (account == null) {
            return page(200, "Sign in to " + idP + ".");
        }
        return new MockResponse().setResponseCode(302).setHeader("Location", svcUrl + "?session=" + account.token);
    }

    private static MockResponse page(int status, String text) {
        return new MockResponse()
                .setResponseCode(status)
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><body><p>" + text + "</p></body></html>");
    }
}
