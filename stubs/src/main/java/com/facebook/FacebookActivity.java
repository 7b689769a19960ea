// Stand-in for the Facebook SDK's FacebookActivity (facebook-common 16), the login screen: it signs in
// the account the host named for "facebook" (standin.idp.IdPAccounts) and grants the permissions asked
// for, or is closed by the user when none is named. The app must have initialized the SDK.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.idp.IdPAccounts;

public class FacebookActivity extends Activity {
    public static final String PERMISSIONS = "permissions";
    public static final String LOGIN_BEHAVIOR = "login_behavior";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String APPLICATION_ID = "application_id";
    public static final String USER_ID = "user_id";
    public static final String ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IdPAccounts.Account account = IdPAccounts.signingIn("facebook");
        if (!FacebookSdk.isInitialized()) {
            setResult(RESULT_FIRST_USER, new Intent().putExtra(ERROR, "The SDK has not been initialized."));
        } else if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(ACCESS_TOKEN, account.token)
                    .putExtra(APPLICATION_ID, FacebookSdk.getApplicationId())
                    .putExtra(USER_ID, account.id)
                    .putStringArrayListExtra(PERMISSIONS, getIntent().getStringArrayListExtra(PERMISSIONS)));
        }
        finish();
    }
}
