package com.pridalio.android.gamebase.auth.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ParameterVerifier;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.annotation.PendingCallback;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AuthProvider implementation for FaceBook.
 */
public class FacebookAuthProvider implements AuthProvider {
    /** A FaceBook callback manager. */
    private CallbackManager callbackManager;
    /** A provider name. */
    private String providerName;
    /** A list of permissions. */
    private List<String> permissions;
    /** A login callback. */
    @PendingCallback
    private AuthProvider.LoginCallback loginCallback;
    /** A latest provider error. */
    private GamebaseException lastError;
    /** A FaceBook auth provider credential. */
    private AuthProviderCredential authCredential;
    /** The user profile data. */
    private FacebookAuthProviderProfile profile;

    /**
     * Registers a login callback.
     * @param callbackManager A FaceBook callback manager.
     */
    private void registerLoginCallback(final CallbackManager callbackManager) {
        // Sets a callback object to handle login results and event.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            /**
             * When a login is canceled, the method is invoked.
             */
            @Override
            public void onCancel() {
                handleLoginCancel();
            }

            /**
             * When an error occur while logging in, the method is invoked.
             * @param error An error that occurred while logging in.
             */
            @Override
            public void onError(final FacebookException error) {
                handleLoginError(error);
            }

            /**
             * When logging in successful, the method is invoked.
             * @param loginResult A result of logging in.
             */
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Retrieve return values from login results.
                AccessToken accessToken = loginResult.getAccessToken();
                // Processes login success.
                onLoginSuccess(accessToken);
            }
        });
    }

    /**
     * Handles errors while logging in.
     * @param error An error that occurred while logging in.
     */
    private void handleLoginError(final FacebookException error) {
        Logger.e("AuthFacebook", "Facebook login error.", error);
        // Handles the pending login callback object.
        if (loginCallback != null) {
            // The callback is cleared after use so a later Facebook event cannot report the same
            // login twice.
            loginCallback.onFail(GamebaseError.newError(
                    "com.pridalio.android.gamebase.auth.facebook.AuthFacebook", GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, error));
            loginCallback = null;
        }
    }

    /**
     * Defines the profile request request callback.
     */
    private interface ProfileCallback {
        void onResult(GraphResponse response, FacebookException error);
    }

    /**
     * Handles the response to a profile request.
     * @param callback A callback object to be called when the result of the profile request is known.
     * @param outputJson A JSON response.
     * @param response Response data.
     */
    private static void handleProfileResponse(
            final ProfileCallback callback,
            final JSONObject outputJson,
            final GraphResponse response
    ) {
        Logger.v("AuthFacebook", "Request profile completed(" + response + ")");
        // If profile returns an error, the error will be transferred and processed.
        FacebookException error = null;
        // Graph errors arrive in the response rather than as an exception, so they are unwrapped
        // here before the result is passed on.
        FacebookRequestError responseError = response.getError();
        if (responseError != null) {
            error = responseError.getException();
        }
        if (callback != null) {
            // Transfers the result of the profile request to the callback object.
            callback.onResult(response, error);
        }
    }

    /**
     * Handles the results of a profile request.
     * @param accessToken A FaceBook authentication token.
     * @param response A FaceBook response.
     * @param error An error that occurred while requesting a profile.
     */
    private void handleProfileResult(
            final String accessToken,
            final GraphResponse response,
            final FacebookException error) {
        // The credential is built from the token even when the profile JSON is missing or fails to
        // parse, so success may carry a null or stale profile.
        if (error == null) {
            Logger.d("AuthFacebook", "Request profile successful");
            // get response json from request
            JSONObject graphObject = response.getJSONObject();
            // save provider credential
            this.authCredential
                    = new AuthProviderCredential(providerName, accessToken, null);
            // try to parse profile json
            /** Checks if the json data is not null. */
            if (graphObject != null) {
                try {
                    profile = new FacebookAuthProviderProfile(graphObject);
                } catch (JSONException e) {
                    // handle parse error
                    e.printStackTrace();
                }
            }
            // proceed to login callback
            /** Processes the pending login callback object. */
            if (loginCallback != null) {
                loginCallback.onSuccess(this.authCredential, this.profile);
                loginCallback = null;
            }
        } else {
            Logger.d("AuthFacebook", "Request profile error: " + error);
            // Processes the profile request error.
            handleLoginError(error);
        }
    }

    /**
     * Loads permissions from an extra mapping.
     * @param extraInfo An extra mapping.
     */
    private void loadPermissions(@Nullable final Map<String, Object> extraInfo) {
        // set default permissions
        List<String> defaultPermissions = new ArrayList<>();
        // Default scopes used when no "facebook_permission" list is supplied.
        defaultPermissions.add("public_profile");
        defaultPermissions.add("email");

        // check whether extraInfo is null or not
        if (extraInfo == null) {
            this.permissions = defaultPermissions;
            return;
        }

        // try to parse permissions in extraInfo
        Object permissionsObject = extraInfo.get("facebook_permission");

        // A value that is not a List is ignored; list elements are not checked to be strings.
        if (permissionsObject instanceof List) {
            this.permissions = (List<String>)permissionsObject;
        }

        // if permission is null, Gamebase uses "public_profile, email" as default value.
        if (this.permissions == null) {
            this.permissions = defaultPermissions;
        }
    }

    /**
     * Handles login cancel.
     */
    private void handleLoginCancel() {
        Logger.d("AuthFacebook", "Facebook login canceled.");
        // Handles the pending login callback object.
        if (loginCallback != null) {
            // Cancel passes a null Intent; listeners must accept it.
            loginCallback.onCancel((Intent)null);
            loginCallback = null;
        }
    }

    //===========================================================================================
    // Implementation IAuthProvider Interface.
    //===========================================================================================

    @Override
    public void initialize(
            final Context applicationContext,
            final AuthProviderConfiguration configuration
    ) {
        // On any validation failure the method returns early, leaving the SDK uninitialised and
        // the error in lastError.
        this.lastError
                = ParameterVerifier.validateNotNull(applicationContext, "applicationContext");
        if (this.lastError != null) {
            return;
        }
        this.lastError
                = ParameterVerifier.validateNotNull(configuration, "configuration");
        if (this.lastError != null) {
            return;
        }

        // output log
        String sdkVersion = FacebookSdk.getSdkVersion();
        Logger.d("AuthFacebook", "Auth Facebook Adapter Version: " + getAdapterVersion());
        Logger.d("AuthFacebook", "Facebook SDK Version: " + sdkVersion);

        // retrieve provider name from configuration.
        this.providerName = configuration.getProviderName();
        // Cleared so loadPermissions falls back to defaults when configuration gives no list.
        this.permissions = null;

        FacebookSdk.setClientToken(configuration.getSdkSetting());

        //Get clientId from json.
        String clientId = configuration.getClientId();
        Map<String, Object> extraInfo = configuration.getExtraInfo();
        loadPermissions(extraInfo);

        // output some essential parameters on the console (for debugging purpose).
        Logger.i("AuthFacebook", "providerName: " + providerName);
        Logger.i("AuthFacebook", "clientId: " + clientId);
        Logger.i("AuthFacebook", "permission: " + permissions);

        // Verify the required parameter provided.
        this.lastError = ParameterVerifier.validateNotEmpty(clientId, "clientId");
        if (this.lastError != null) {
            return;
        }

        // set facebook client id and initialize the FaceBook SDK
        FacebookSdk.setApplicationId(clientId);
        FacebookSdk.sdkInitialize(applicationContext);

        // extraInfo is assumed non-null here, though loadPermissions tolerates null; a null map
        // throws at this point.
        if (extraInfo.containsKey("enforce_app2web")) {
            try {
                // Accepts a Boolean first, then falls back to a string equal to "true"; any other
                // value leaves the login behaviour unchanged.
                boolean value = (Boolean) extraInfo.get("enforce_app2web");
                Logger.d("AuthFacebook", "enforce_app2web : " + value);
                if (value)
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
            }
            catch (Exception e) {
                try {
                    String value = (String) extraInfo.get("enforce_app2web");
                    Logger.d("AuthFacebook", "enforce_app2web : " + value);
                    if (value.equalsIgnoreCase("true"))
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                }
                catch (Exception e2) {
                }
            }
        }

        // register FaceBook login callback
        this.callbackManager = CallbackManager.Factory.create();
        registerLoginCallback(this.callbackManager);
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public String getAccessToken() {
        // retrieve access token
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            return null;
        }

        return accessToken.getToken();
    }

    @Override
    public String getUserId() {
        // retrieve userId
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            return null;
        }

        return accessToken.getUserId();
    }

    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }

    @Override
    public GamebaseException getInitializationError() {
        return lastError;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // onActivityResult ignores results when no login is pending, so stray activity results
        // cannot fire old callbacks.
        Logger.d("AuthFacebook", "onActivityResult("
                + requestCode + ", "
                + resultCode + ", "
                + ((data == null) ? "null" : data.toString()) + ")");

        // check whether loginCallback is null or not.
        // the loginCallback is not set, it mean that the sign-in process not invoked yet.
        if (loginCallback == null) {
            // if the loginCallback is not set, it is not need to proceed further sign-in process.
            Logger.v("AuthFacebook",
                    "login callback is null. do not proceed further sign-in process.");
            return;
        }
        // Handles Log-in through FaceBook app.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getAdapterVersion() {
        return FacebookBuildConfig.VERSION_NAME;
    }

    @Override
    public void login(
            final Activity activity,
            @NonNull final AuthProviderConfiguration configuration,
            @Nullable final AuthProvider.LoginCallback callback
    ) {
        // output log
        Logger.d("AuthFacebook", "Facebook login.");
        Logger.d("AuthFacebook", "additionalInfo:" + configuration.toString());

        // check activity parameter
        GamebaseException validateError = ParameterVerifier.validateNotNull(activity, "activity");
        if (validateError != null) {
            // callback is marked nullable but is called here without a check; a null activity with
            // a null callback throws.
            callback.onFail(GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.facebook.AuthFacebook",
                    GamebaseError.AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR,
                    "Required parameter invalid", validateError));
            return;
        }

        // retrieve permission from additional info
        loadPermissions(configuration.getAdditionalInfo());

        //Store login callback object into AuthFacebook
        this.loginCallback = callback;

        // now login with permissions acquired above.
        loginWithPermissions(activity, this.permissions);
    }

    /**
     * Retrieves valid token or performs sign-in when there is no so.
     * @param activity An activity to use.
     * @param permissions Provides a list of permissions for FaceBook.
     */
    private void loginWithPermissions(final Activity activity, final List<String> permissions) {
        // An existing token is refreshed first; only if refresh fails does the interactive login
        // start.
        if (AccessToken.getCurrentAccessToken() != null) {
            // try to refresh the current access token; if it fails, log in again.
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(final AccessToken accessToken) {
                    Logger.d("AuthFacebook", "OnTokenRefreshed(" + accessToken + ")");
                    onLoginSuccess(accessToken);
                }

                @Override
                public void OnTokenRefreshFailed(final FacebookException error) {
                    Logger.d("AuthFacebook", "OnTokenRefreshFailed: " + error.getMessage());
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
                }
            });
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    /**
     * Processes the execution of a login success.
     * @param accessToken A FaceBook authentication token.
     */
    private void onLoginSuccess(final AccessToken accessToken) {
        // To determine that accessToken argument is not null.
        Validate.checkNotNull(accessToken, "accessToken");

        Logger.d("AuthFacebook", "Facebook login success.");
        // OK login successful. need to fetch profile from facebook api.
        String token = accessToken.getToken();
        String userId = accessToken.getUserId();
        Logger.i("AuthFacebook", "Facebook token received.");
        Logger.i("AuthFacebook", "Facebook userId: " + userId);

        // First, we need to fetch user profile, this process is need for composite of AuthCredential.
        requestProfile(accessToken, (response, error) ->
                handleProfileResult(token, response, error));
    }

    /**
     * Requests an profile from FaceBook.
     * @param accessToken An access token for request profile.
     * @param callback    A callback object to be called when the result of the execution is known.
     */
    private void requestProfile(
            final AccessToken accessToken,
            @Nullable final ProfileCallback callback
    ) {
        // for now, we has access token that can fetch facebook user profile.
        Logger.d("AuthFacebook", "Request profile.");

        GraphRequest request = GraphRequest.newMeRequest(accessToken, (outputJson, response) -> {
            handleProfileResponse(callback, outputJson, response);
        });

        // we can specify the parameters to fetch in the graph request.
        Bundle parameters = new Bundle();
        // Fields requested from the Graph "me" endpoint; the profile exposes id, name and email
        // from them.
        parameters.putString("fields", "id, name, email, gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void logout(
            @Nullable final Activity activity,
            final AuthProvider.LogoutCallback callback
    ) {
        // Clears profile and credential but keeps providerName and permissions, so a later login
        // reuses them.
        LoginManager.getInstance().logOut();
        // discard profile and credential, leave provider name unchanged.
        this.profile = null;
        this.authCredential = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void withdraw(
            @NonNull final Activity activity,
            AuthProvider.WithdrawCallback callback
    ) {
        // Withdraw performs the same local cleanup as logout; no server-side unlinking is done here.
        LoginManager.getInstance().logOut();
        // discard profile and credential, leave provider name unchanged.
        this.profile = null;
        this.authCredential = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
