// Stand-in for the Facebook SDK's LoginManager (facebook-common 16), only the members the SDK's Facebook
// adapter calls: a login opens Facebook's login screen (com.facebook.FacebookActivity) for a result, which
// the app hands to the CallbackManager; a good one becomes the current access token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    /**
     * Any other CallbackManager fails with ClassCastException here; the SDK throws
     * FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.PERMISSIONS, new ArrayList<>(permissions))
                .putExtra(FacebookActivity.LOGIN_BEHAVIOR, loginBehavior.name());
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Clears only the access token; the SDK's logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra(FacebookActivity.ACCESS_TOKEN) == null) {
            callback.onError(new FacebookException(data == null ? "Unexpected login result."
                    : data.getStringExtra(FacebookActivity.ERROR)));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.ACCESS_TOKEN),
                    data.getStringExtra(FacebookActivity.APPLICATION_ID), data.getStringExtra(FacebookActivity.USER_ID),
                    data.getStringArrayListExtra(FacebookActivity.PERMISSIONS));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
