// Stand-in for Google Play services' sign-in screen (play-services-auth's SignInHubActivity): it signs in
// the account the host named for "google" (standin.idp.IdPAccounts), with the ID token and server auth
// code when the sign-in asks for them, or is closed by the user (SIGN_IN_CANCELLED) when none is named.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;

import standin.idp.IdPAccounts;

public class SignInHubActivity extends Activity {
    public static final String ID_TOKEN_CLIENT_ID = "idTokenClientId";
    public static final String SERVER_CLIENT_ID = "serverClientId";
    public static final String SCOPES = "scopes";
    public static final String STATUS_CODE = "statusCode";
    public static final String ID = "id";
    public static final String EMAIL = "email";
    public static final String DISPLAY_NAME = "displayName";
    public static final String GIVEN_NAME = "givenName";
    public static final String FAMILY_NAME = "familyName";
    public static final String PHOTO_URL = "photoUrl";
    public static final String ID_TOKEN = "idToken";
    public static final String SERVER_AUTH_CODE = "serverAuthCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IdPAccounts.Account account = IdPAccounts.signingIn("google");
        if (account == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra(STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        } else {
            Intent data = new Intent()
                    .putExtra(STATUS_CODE, CommonStatusCodes.SUCCESS)
                    .putExtra(ID, account.id)
                    .putExtra(EMAIL, account.email())
                    .putExtra(DISPLAY_NAME, account.name)
                    .putExtra(GIVEN_NAME, account.name);
            if (getIntent().getStringExtra(ID_TOKEN_CLIENT_ID) != null) {
                data.putExtra(ID_TOKEN, account.token);
            }
            if (getIntent().getStringExtra(SERVER_CLIENT_ID) != null) {
                data.putExtra(SERVER_AUTH_CODE, account.code);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
