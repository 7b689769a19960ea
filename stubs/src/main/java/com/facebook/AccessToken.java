// Stand-in for the Facebook SDK's AccessToken (facebook-core 16): the signed-in user's token, kept as the
// current one until logout; a refresh asks the stand-in account server (standin.idp.IdPAccounts) whether
// the token is still good.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import standin.idp.IdPAccounts;

public final class AccessToken {
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = new TreeSet<>(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Held only in memory; the SDK also caches the current token across app restarts.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** Answers on the main thread; a token the account server no longer knows fails and is dropped. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken token = getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null || IdPAccounts.byToken("facebook", token.token) == null) {
                setCurrentAccessToken(null);
                callback.OnTokenRefreshFailed(new FacebookException("Failed to refresh the access token."));
                return;
            }
            AccessToken refreshed = new AccessToken(token.token, token.applicationId, token.userId, token.permissions);
            setCurrentAccessToken(refreshed);
            callback.OnTokenRefreshed(refreshed);
        });
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
    }
}
