/*
 * Connects Google Sign-In, through a GoogleApiClient, to the Gamebase AuthProvider contract for
 * login, logout and withdrawal. initialize must succeed first. It builds sign-in options that
 * request an ID token, a server auth code and any console scopes, and it creates the client
 * without connecting it. Every operation goes through signInByState, which records the request in
 * operatingState; if the client is not yet connected, it connects and onConnected replays the
 * request. Login starts Google's sign-in activity on the caller's activity, and onActivityResult
 * turns the returned intent into a credential and profile. The pending callback is reported at
 * most once.
 */
package com.pridalio.android.gamebase.auth.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ParameterVerifier;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.Strings;

import java.util.List;
import java.util.Map;

/**
 * The class registers itself as both connection listeners of its own GoogleApiClient, so
 * connection outcomes arrive in onConnected and onConnectionFailed.
 */
public class AuthGoogle implements AuthProvider,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds the client id from the configuration and is later passed into the credential built on
     * sign-in. It is distinct from the server client id used for the token requests.
     */
    private String clientId;
    /**
     * Set only by a successful sign-in that carries a server auth code; logout and withdraw reset
     * it to null.
     */
    private AuthProviderCredential credential;
    /**
     * Null after a fully successful initialize. Otherwise it holds the first failed parameter
     * check, and apiClient is then left unbuilt.
     */
    private GamebaseException initError;
    private GoogleApiClient apiClient;
    /**
     * Names the operation waiting for the client to connect. It is written before connecting so
     * that onConnected can replay it, and it is reset to NONE once the operation's result or a
     * connection failure arrives.
     */
    private OperatingState operatingState;

    /**
     * The login callback of the sign-in in progress. The notify methods consume it and set it to
     * null, so a later result for the same attempt reports nothing.
     */
    @com.pridalio.android.gamebase.base.annotation.PendingCallback
    private LoginCallback callback;
    /**
     * Login stores this activity. startSignIn, connection resolution and the error dialog use it,
     * and each notify method clears it.
     */
    private Activity activity;
    /**
     * Rebuilt from the signed-in account on each success and cleared by logout and withdraw;
     * getUserId reads from it.
     */
    private GoogleAuthProfile profile;

    /**
     * NONE means no operation is pending, so a reconnection that reaches onConnected does nothing.
     */
    private enum OperatingState {
        NONE,
        LOGIN,
        LOGOUT,
        WITHDRAW
    }

    private void signInByState(OperatingState stateParam) {
        Logger.d("AuthGoogle", "invokeSignInApiByState(" + stateParam + ")");

        // The state must be stored before connecting, because the asynchronous onConnected
        // callback reads it to resume this same operation.
        operatingState = stateParam;

        // When the client is not connected, this call only starts the connection. The actual
        // sign-in, sign-out or revoke runs later from onConnected, or is replaced by
        // onConnectionFailed.
        if (!isConnected()) {
            connectClient();
            return;
        }

        switch (stateParam) {
            case LOGIN: {
                startSignIn();
                break;
            }
            case LOGOUT: {
                signOut();
                break;
            }
            case WITHDRAW: {
                revokeAccess();
                break;
            }
            // NONE, which onConnected passes on when nothing is pending, does nothing.
            default:
                break;
        }
    }

    private void notifyCancelled() {
        if (callback != null) {
            // Passes a null Intent, so listeners cannot tell which step was cancelled.
            callback.onCancel((Intent) null);
            callback = null;
        }
        activity = null;
    }

    private void notifyFailure(GamebaseException error) {
        if (callback != null) {
            callback.onFail(error);
            callback = null;
        }
        activity = null;
    }

    private void notifySuccess(AuthProviderCredential credential,
                               AuthProviderProfile authProviderProfile) {
        if (callback != null) {
            callback.onSuccess(credential, authProviderProfile);
            callback = null;
        }
        activity = null;
    }

    //////////////////////////////////////////////////////////
    // AuthProvider implementation
    //////////////////////////////////////////////////////////

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration authProviderInfo) {
        Logger.d("AuthGoogle", "initialize()");
        // Each check stops at the first failure and leaves apiClient unbuilt; callers are expected
        // to read getInitializationError before using the adapter.
        initError = ParameterVerifier.validateNotNull(applicationContext, "applicationContext");
        if (initError != null) {
            return;
        }

        initError = ParameterVerifier.validateNotNull(authProviderInfo, "authProviderInfo");
        if (initError != null) {
            return;
        }

        // The Play services version read here is only logged.
        int gpsVersion = applicationContext.getResources().getInteger(R.integer.google_play_services_version);
        Logger.d("AuthGoogle", "Auth Google Adapter Version: " + getAdapterVersion());
        Logger.d("AuthGoogle", "Google Play Service Version: " + gpsVersion);

        clientId = authProviderInfo.getClientId();

        final String serverClientId = authProviderInfo.getServerClientId();
        // The server client id is checked under the label "clientId". A null or empty value stops
        // initialization before any options are built.
        initError = ParameterVerifier.validateNotEmpty(serverClientId, "clientId");
        if (initError != null) {
            return;
        }

        Logger.i("AuthGoogle", "clientId: " + serverClientId);

        // The ID token and the server auth code are both requested for the server client id.
        // handleSignInResult rejects a sign-in whose account lacks the server auth code.
        @SuppressWarnings("deprecation")
        GoogleSignInOptions.Builder googleSignInOptionsBuilder = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestServerAuthCode(serverClientId);

        try {
            final Map<String, Object> additionalParam = authProviderInfo.getAdditionalParams();
            // The optional "scope" entry is read as a list of strings, and each item is added as
            // an extra Scope on top of the default sign-in. For example, the two items "a" and "b"
            // log " a b" and request two scopes.
            if (additionalParam != null && additionalParam.containsKey("scope")) {
                List<String> scope = (List) additionalParam.get("scope");
                StringBuilder buffer = new StringBuilder("Google Sign-in Scopes(from Gamebase Console) :");
                for (String item : scope) {
                    buffer.append(" ").append(item);
                    googleSignInOptionsBuilder.requestScopes(new Scope(item));
                }
                Logger.v("AuthGoogle", buffer.toString());
            }
        }catch (Exception e) {
        }

        GoogleSignInOptions googleSignInOptions = googleSignInOptionsBuilder.build();

        // The client is built but not connected here. The connection starts on the first
        // signInByState call.
        apiClient = new GoogleApiClient.Builder(applicationContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        // This is reached only when every check passed, and it marks that no operation is pending.
        operatingState = OperatingState.NONE;
    }

    @Override
    public GamebaseException getInitializationError() {
        return initError;
    }

    public boolean isSupported() {
        return true;
    }

    public String getClientId() {
        return clientId;
    }

    @Override
    public String getAccessToken() {
        // Null before the first successful sign-in and again after logout or withdraw.
        return credential == null ? null : credential.getAccessToken();
    }

    @Override
    public String getProviderName() {
        return "google";
    }

    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }

    @Override
    public String getUserId() {
        // Returns the account id stored under the profile's id key during sign-in.
        return profile == null ? null : profile.getUserId();
    }

    @Override
    public void login(Activity activity, @NonNull AuthProviderConfiguration authProviderInfo,
            @Nullable final LoginCallback loginCallback) {
        Logger.d("AuthGoogle", "login()");
        // Activity and callback are stored before the sign-in starts, because connection and
        // sign-in finish asynchronously in other callbacks that read these fields. A second login
        // before completion replaces the first callback.
        this.activity = activity;
        this.callback = loginCallback;

        signInByState(OperatingState.LOGIN);
    }

    @Override
    public void logout(@Nullable final Activity activity, @Nullable final LogoutCallback logoutCallback) {
        Logger.d("AuthGoogle", "logout()");
        // Only starts the sign-out, or a connection that later performs it. The local user data is
        // cleared and onSuccess is reported right away, without waiting for onSignOutResult.
        signInByState(OperatingState.LOGOUT);

        // clear all user info
        credential = null;
        profile = null;

        if (logoutCallback != null) {
            logoutCallback.onSuccess();
        }
    }

    @Override
    public void withdraw(
            @NonNull final Activity activity,
            @Nullable final WithdrawCallback withdrawCallback) {
        Logger.d("AuthGoogle", "withdraw()");
        // As with logout, the revoke runs asynchronously, while the local data is cleared and
        // success is reported immediately.
        signInByState(OperatingState.WITHDRAW);

        // clear all user info
        credential = null;
        profile = null;

        if (withdrawCallback != null) {
            withdrawCallback.onSuccess();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("AuthGoogle", "onActivityResult(" +
                requestCode + ", " +
                resultCode + ", " +
                (data == null ? "null" : data.toString()) + ")");

        // Without a pending login callback, both sign-in and resolution results are ignored.
        if (callback == null) {
            Logger.v("AuthGoogle", "login callback is null. do not proceed further sign-in process.");
            return;
        }


        // A RC_FIX_SERVICES_CONNECTION result resumes the pending login when the connection
        // problem was resolved, and cancels it otherwise.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == RC_FIX_SERVICES_CONNECTION) {
            if (resultCode == Activity.RESULT_OK) {
                // LOGIN is passed explicitly because onConnectionFailed already reset
                // operatingState to NONE, so onConnected alone would not resume the login.
                signInByState(OperatingState.LOGIN);
            } else {
                notifyCancelled();
            }
        }
    }

    @Override
    public String getAdapterVersion() {
        return AdapterInfo.VERSION;
    }

    //////////////////////////////////////////////////////////
    // GoogleApiClient.ConnectionCallbacks
    //////////////////////////////////////////////////////////

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.d("AuthGoogle", "onConnected()");
        // 미처리된 요청이 있는 경우 다시 로그인 버튼 눌렀을때처럼 동작하여 작업을 다시 진행함
        signInByState(operatingState);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs. operatingState is left unchanged.
        Logger.d("AuthGoogle", "onConnectionSuspended()");
    }

    //////////////////////////////////////////////////////////
    // GoogleApiClient.OnConnectionFailedListener
    //////////////////////////////////////////////////////////

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.d("AuthGoogle", "onConnectionFailed()");

        // A resolvable failure starts Google's resolution UI on the stored activity, when one is
        // set by a login in progress.
        if (connectionResult.hasResolution() && activity != null) {
            try {
                Logger.v("AuthGoogle", "Start resolution for result.");
                connectionResult.startResolutionForResult(activity, RC_FIX_SERVICES_CONNECTION);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                Logger.v("AuthGoogle", "There was an error with the resolution intent. Try again.");

                apiClient.connect();
            }
        } else {
            // The error dialog is shown only for a pending login. A logout or withdraw that cannot
            // connect is dropped silently, since those calls have already reported success.
            if(operatingState == OperatingState.LOGIN) {
                Logger.v("AuthGoogle", "Show dialog using GoogleApiAvailability.getErrorDialog().");
                showErrorDialog(connectionResult.getErrorCode());
            }
            if(callback != null) {
                // Wraps Google's connection error code and message in a Gamebase external-library
                // error for the pending login callback.
                notifyFailure(GamebaseError.newError("com.pridalio.android.gamebase.auth.google.AuthGoogle", GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                        new GamebaseException(
                                "com.pridalio.android.gamebase.auth.google.AuthGoogle",
                                connectionResult.getErrorCode(), connectionResult.getErrorMessage())));
            }
        }

        // This runs on both branches, so the pending operation is discarded even when a resolution
        // was started. Its outcome is resumed through onActivityResult instead.
        operatingState = OperatingState.NONE;
    }

    /**
     * The dialog uses the same request code as connection resolution, so its result also goes to
     * onActivityResult. Without a stored activity, nothing is shown.
     */
    private void showErrorDialog(int connectionResultCode) {
        if(activity != null) {
            GoogleApiAvailability.getInstance()
                    .getErrorDialog(activity, connectionResultCode, RC_FIX_SERVICES_CONNECTION).show();
        }
    }

    /**
     * Request codes that tell onActivityResult whether a result came from the sign-in activity or
     * from fixing the Play services connection.
     */
    private static final int RC_SIGN_IN = 1000;
    private static final int RC_FIX_SERVICES_CONNECTION = 1001;

    /* GoogleApiClient API wrappers */

    private void connectClient() {
        Logger.d("AuthGoogle", "connect()");
        apiClient.connect();
    }

    private boolean isConnected() {
        return apiClient.isConnected();
    }

    private void startSignIn() {
        Logger.d("AuthGoogle", "signIn()");

        // Reads the stored activity, so login must have set it. The sign-in result arrives through
        // onActivityResult under RC_SIGN_IN.
        if (isConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void revokeAccess() {
        Logger.d("AuthGoogle", "revokeAccess()");
        if (isConnected()) {
            // The revoke result arrives asynchronously and is only logged before the state is
            // cleared. The caller was already told of success.
            Auth.GoogleSignInApi.revokeAccess(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    onRevokeAccessResult(status);
                }
            });
        }
    }

    private void signOut() {
        Logger.d("AuthGoogle", "signOut()");
        if (isConnected()) {
            // The sign-out result arrives asynchronously and is handled the same way: it is
            // logged, then the state is reset.
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    onSignOutResult(status);
                }
            });
        }
    }

    /* ResultCallback implements */

    private void onRevokeAccessResult(Status status) {
        Logger.d("AuthGoogle",
                "revokeAccess result(" + status.getStatusCode() + "): " + status.getStatusMessage());
        // Clears the pending operation regardless of the status code.
        operatingState = OperatingState.NONE;
    }

    private void onSignOutResult(Status status) {
        Logger.d("AuthGoogle",
                "signOut result(" + status.getStatusCode() + "): " + status.getStatusMessage());
        operatingState = OperatingState.NONE;
    }

    private void handleSignInResult(@Nullable GoogleSignInResult result) {
        Logger.d("AuthGoogle", "handleSignInResult: " + (
                result == null ? "null" : result.isSuccess()));

        // A null result, for example when the returned intent cannot be parsed, is treated as a
        // cancellation and not as an error.
        if (result == null) {
            notifyCancelled();
        } else if (result.isSuccess()) {
            Logger.v("AuthGoogle", "Signed in successfully.");
            GoogleSignInAccount acct = result.getSignInAccount();
            Validate.checkNotNull(acct, "acct");

            // prepare profile
            String personName = acct.getDisplayName();
            String personGivenName = acct.getGivenName();
            String personFamilyName = acct.getFamilyName();
            String personEmail = acct.getEmail();
            String personId = acct.getId();
            Uri personPhoto = acct.getPhotoUrl();
            String idToken = acct.getIdToken();
            String serverAuthCode = acct.getServerAuthCode();

            Logger.i("AuthGoogle", "personName: " + personName);
            Logger.i("AuthGoogle", "personGivenName: " + personGivenName);
            Logger.i("AuthGoogle", "personFamilyName: " + personFamilyName);
            Logger.i("AuthGoogle", "personEmail: " + personEmail);
            Logger.i("AuthGoogle", "personId: " + personId);
            Logger.i("AuthGoogle", "personPhoto: " + personPhoto);
            // token values are not written to the log, only whether they are present
            Logger.i("AuthGoogle", "idToken: " + (idToken == null ? "null" : "(hidden)"));
            Logger.i("AuthGoogle", "serverAuthCode: " + (serverAuthCode == null ? "null" : "(hidden)"));

            // The credential cannot be built without the server auth code, so a successful Google
            // sign-in that lacks one is reported as a failure. In that case credential and profile
            // stay as they were.
            if (serverAuthCode == null) {
                Logger.w("AuthGoogle", "Google serverAuthCode is null");
                notifyFailure(GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.google.AuthGoogle",
                        GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                        "Google serverAuthCode is null"));
            } else {
                // The credential pairs the configured client id with the server auth code. The ID
                // token is logged but not stored.
                credential = new AuthProviderCredential(clientId, serverAuthCode);

                profile = new GoogleAuthProfile();
                profile.setDisplayName(personName);
                profile.setGivenName(personGivenName);
                profile.setFamilyName(personFamilyName);
                profile.setEmail(personEmail);
                profile.setUserId(personId);
                // The photo is optional; when present, it is stored as the URI's string form.
                if (personPhoto != null) {
                    profile.setPhotoUrl(personPhoto.toString());
                }
                notifySuccess(credential, profile);
            }
        } else {
            Logger.v("AuthGoogle", "Signed out.");
            // This is the failure branch of the Google result. Its status code decides between a
            // cancellation and an error.
            int resultStatusCode = result.getStatus().getStatusCode();
            String resultStatusMessage = result.getStatus().getStatusMessage();
            String statusCodeString = GoogleSignInStatusCodes.getStatusCodeString(resultStatusCode);

            // Combines the message with the symbolic name of the code. A message M with code name
            // N becomes "M (N)", and an empty or null message becomes just N.
            if (!Strings.isNullOrEmpty(resultStatusMessage)) {
                resultStatusMessage = resultStatusMessage + " (" + statusCodeString + ")";
            } else {
                resultStatusMessage = statusCodeString;
            }

            Logger.v("AuthGoogle", "resultStatusCode: " + resultStatusCode);
            Logger.v("AuthGoogle", "resultStatusMessage: " + resultStatusMessage);

            // A user cancel in Google's UI becomes onCancel. Every other status becomes an
            // external-library error that carries the Google status code and the combined message.
            if (resultStatusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                notifyCancelled();
            } else {
                // NOTE : ConnectionResult.class 가 아닌 GoogleSignInResult.class의 코드를 사용하도록
                notifyFailure(GamebaseError.newError(
                        "com.pridalio.android.gamebase.auth.google.AuthGoogle",
                        GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                        new GamebaseException(
                                GoogleSignInResult.class.getCanonicalName(),
                                resultStatusCode, resultStatusMessage)));
            }
        }

        // Every branch ends here, so a finished sign-in attempt always leaves no pending
        // operation.
        operatingState = OperatingState.NONE;
    }
}
