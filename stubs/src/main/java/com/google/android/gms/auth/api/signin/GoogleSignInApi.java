// Stand-in for Google Play services' GoogleSignInApi (play-services-auth), only the members the SDK's
// Google adapter calls: the sign-in screen's intent (SignInHubActivity), its result, sign-out and revoke.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public final class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(client.getContext(), SignInHubActivity.class)
                .putExtra(SignInHubActivity.ID_TOKEN_CLIENT_ID, options.idTokenClientId)
                .putExtra(SignInHubActivity.SERVER_CLIENT_ID, options.serverClientId)
                .putStringArrayListExtra(SignInHubActivity.SCOPES, scopes);
    }

    /** The result the sign-in screen gave, or null for none. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        Status status = new Status(data.getIntExtra(SignInHubActivity.STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED));
        if (!status.isSuccess()) {
            return new GoogleSignInResult(null, status);
        }
        String photoUrl = data.getStringExtra(SignInHubActivity.PHOTO_URL);
        return new GoogleSignInResult(new GoogleSignInAccount(
                data.getStringExtra(SignInHubActivity.ID),
                data.getStringExtra(SignInHubActivity.EMAIL),
                data.getStringExtra(SignInHubActivity.DISPLAY_NAME),
                data.getStringExtra(SignInHubActivity.GIVEN_NAME),
                data.getStringExtra(SignInHubActivity.FAMILY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl),
                data.getStringExtra(SignInHubActivity.ID_TOKEN),
                data.getStringExtra(SignInHubActivity.SERVER_AUTH_CODE)), status);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(connected(client));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(connected(client));
    }

    private static Status connected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return Status.RESULT_SUCCESS;
    }
}
