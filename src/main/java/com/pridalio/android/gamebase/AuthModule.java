/*
 * Holds one shared authentication state and runs the account flows against it: IdP login, token
 * login with a stored access token, plain and forced account mapping, mapping removal, logout,
 * withdrawal, temporary withdrawal and account transfer. initialize must run first, because it
 * builds the provider manager, the progress indicator and the server requesters that the flows
 * use. Each public method that takes a callback wraps it, so any result clears the in-progress
 * flag and records the last error before the caller hears of it. A successful login saves the last
 * provider, replaces and persists the token, then notifies registered TokenCallback listeners.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.AuthProviderManagerKt;
import com.pridalio.android.gamebase.auth.ban.BanPopup;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.login.LoginApi;
import com.pridalio.android.gamebase.auth.login.LoginRequester;
import com.pridalio.android.gamebase.auth.logout.LogoutRequester;
import com.pridalio.android.gamebase.auth.logout.Logoutable;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.mapping.MappingApi;
import com.pridalio.android.gamebase.auth.mapping.MappingManager;
import com.pridalio.android.gamebase.auth.token.TokenCallback;
import com.pridalio.android.gamebase.auth.token.TokenCallbackBase;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.transfer.AuthTransferApi;
import com.pridalio.android.gamebase.auth.transfer.AuthTransferImpl;
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawal;
import com.pridalio.android.gamebase.auth.withdrawal.TemporaryWithdrawable;
import com.pridalio.android.gamebase.auth.withdrawal.Withdrawable;
import com.pridalio.android.gamebase.base.ExceptionCheckKt;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listener.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.ui.ProgressIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * Extends BaseLaunchingInfoListener so that launching info updates reach the provider manager
 * through onLaunchingInfoUpdate once initialize has created it.
 */
final class AuthModule extends BaseLaunchingInfoListener {
    private static final String TAG = "GamebaseAuth";
    /**
     * Domain passed to the GamebaseError factories for the errors this class raises itself; errors
     * handed up by the requesters are forwarded as they come.
     */
    private static final String ERROR_DOMAIN = "com.pridalio.android.gamebase.GamebaseAuth";

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily, and JVM class initialization runs only once, without explicit locking.
     */
    private static class InstanceHolder {
        private static final AuthModule instance = new AuthModule();
    }

    private AuthModule() {}

    public static AuthModule getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A copy-on-write set, so dispatchAuthChanged iterates a snapshot and a listener may add or
     * remove listeners during a dispatch without a ConcurrentModificationException. Adding an
     * equal listener twice keeps one entry.
     */
    private Set<TokenCallbackBase> listeners = new CopyOnWriteArraySet<>();

    /**
     * In-memory copies of the values persisted under auth_last_logged_in_provider and the
     * encrypted auth_last_logged_in_third_idp_code. They are loaded in initialize and changed only
     * through setLastLoggedInProvider and clearLastLoggedInThirdIdPCode.
     */
    @Nullable private String lastLoggedInProvider;
    @Nullable private String lastLoggedInThirdIdPCode;
    /**
     * Set by beginAuthProcess when a flow starts and cleared by finishLogin or finishWithCallback
     * when a wrapped callback fires. It is accessed through the synchronized accessors, except for
     * the direct reset in initialize.
     */
    private boolean onAuthProcess;
    /**
     * Set when a plain add-mapping request fails because the IdP account is already mapped to
     * another member. The next addMappingWithLogin or addMappingForciblyWithLogin consumes it and
     * may log that provider out before running its own provider login.
     */
    private boolean logoutRequired = false;
    /**
     * The error passed to the last wrapped callback. A successful result stores null, and
     * getBanInfo derives its BanInfo from this value.
     */
    private GamebaseException lastAuthException;

    /**
     * Current token. updateAuthToken and ensureAuthToken substitute a new AuthToken for null, so
     * readers never see null here after either has run. isLoggedIn derives login state from this
     * token's user ID.
     */
    private AuthToken authToken;
    private AuthProviderManager providerManager;

    /**
     * Server requesters built in initialize over the shared WebSocketManager. withdrawalService
     * and temporaryWithdrawalService refer to the same AuthWithdrawal object.
     */
    private LoginApi loginService;
    private MappingApi accountService;
    private Logoutable logoutService;
    private Withdrawable withdrawalService;
    private TemporaryWithdrawable temporaryWithdrawalService;
    private AuthTransferApi transferService;

    private BanPopup banHandler = new BanPopup();
    /**
     * Copied from initialize. When it is false, handleBan skips banHandler's popup and returns the
     * ban error at once.
     */
    private boolean banPopupEnabled;

    /**
     * Created in initialize. Flows show it before a server request and dismiss it first thing in
     * each result branch.
     */
    private ProgressIndicator progressUi;

    // Keeps secret values out of the log output.
    private static String mask(@Nullable String secret) {
        // Any non-null value, even an empty string, becomes the same four asterisks, so the logs
        // show only whether a token is present, never its content or length.
        return secret != null ? "****" : "null";
    }

    /**
     * Reads the JSON written by saveGamebaseToken. A missing or empty preference yields a new
     * AuthGamebaseToken rather than null, which lets loginForLastLoggedInProvider call
     * getAccessToken on the result directly.
     */
    @NonNull
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d(TAG, "loadGamebaseToken()");
        String gamebaseTokenJsonString = PreferencesUtil.getString("auth_gamebase_token", null);
        Logger.i(TAG, "Gamebase token from preference: " + mask(gamebaseTokenJsonString));
        return !Strings.isNullOrEmpty(gamebaseTokenJsonString) ? ValueObject.fromJson(gamebaseTokenJsonString, AuthGamebaseToken.class) : new AuthGamebaseToken();
    }

    /**
     * Overwrites the single auth_gamebase_token entry with the JSON of the gamebase part of the
     * token. updateAuthToken calls it after each token change, including the reset to an empty
     * token on logout, so preferences follow memory.
     */
    private static void saveGamebaseToken(AuthGamebaseToken token) {
        Logger.d(TAG, "saveGamebaseToken()");
        PreferencesUtil.putString("auth_gamebase_token", token.toJsonString());
    }

    @Nullable
    private static String loadLastLoggedInProviderName() {
        Logger.d(TAG, "loadLastLoggedInProviderName()");
        return PreferencesUtil.getString("auth_last_logged_in_provider", null);
    }

    /**
     * The provider name is passed to putString on every call, including the null used to reset it.
     * The third IdP code is written only when it is non-empty, so a null or empty code leaves the
     * stored code and the field untouched. For example, setLastLoggedInProvider(null, null) resets
     * the provider but keeps an older code, which only clearLastLoggedInThirdIdPCode removes.
     */
    private void setLastLoggedInProvider(final String lastLoggedInProviderName, final String lastLoggedInThirdIdpCode) {
        Logger.d(TAG, "setLastLoggedInProvider(" + lastLoggedInProviderName + ", " + (lastLoggedInThirdIdpCode == null ? "null" : lastLoggedInThirdIdpCode) + ")");
        PreferencesUtil.putString("auth_last_logged_in_provider", lastLoggedInProviderName);
        if (!Strings.isNullOrEmpty(lastLoggedInThirdIdpCode)) {
            PreferencesUtil.putEncryptedString("auth_last_logged_in_third_idp_code", lastLoggedInThirdIdpCode);
            AuthModule.this.lastLoggedInThirdIdPCode = lastLoggedInThirdIdpCode;
        }
        AuthModule.this.lastLoggedInProvider = lastLoggedInProviderName;
    }

    @Nullable
    private static String loadLastLoggedInThirdIdPCode() {
        Logger.d(TAG, "loadLastLoggedInThirdIdPCode()");
        return PreferencesUtil.getEncryptedString("auth_last_logged_in_third_idp_code", null);
    }

    /**
     * Removes both the persisted code and the in-memory copy. loginWithProviderConfig uses it for
     * providers without a third IdP code, and clearAuthToken uses it on every logout path.
     */
    private void clearLastLoggedInThirdIdPCode() {
        PreferencesUtil.remove("auth_last_logged_in_third_idp_code");
        lastLoggedInThirdIdPCode = null;
    }

    /**
     * Drops the third IdP code, then replaces the token with an empty one and persists it. The
     * last logged-in provider name is left as it is.
     */
    private void clearAuthToken() {
        Logger.d(TAG, "clearAuthToken()");
        clearLastLoggedInThirdIdPCode();
        updateAuthToken(null);
    }

    /**
     * Called on every wrapped completion, so a success stores null and erases the previous error,
     * after which getBanInfo returns null.
     */
    private void setLastAuthException(final GamebaseException gamebaseException) {
        Logger.d(TAG, "setLastAuthException(" + (gamebaseException == null ? "null" : gamebaseException.toString()) + ")");
        this.lastAuthException = gamebaseException;
    }

    /**
     * The getter and setter are synchronized on the instance, so a flag written on a
     * server-callback thread is seen by the thread that starts the next flow.
     */
    private synchronized boolean isOnAuthProcess() {
        return onAuthProcess;
    }

    private synchronized void setOnAuthProcess(boolean value) {
        onAuthProcess = value;
    }

    /**
     * Once this runs, each path of the flow must end in a wrapped callback, because only
     * finishLogin and finishWithCallback call endAuthProcess; a path that returns without one
     * leaves later flows rejected as already in progress.
     */
    private void beginAuthProcess() {
        setOnAuthProcess(true);
    }

    private void endAuthProcess() {
        setOnAuthProcess(false);
    }

    /**
     * null means logout: an empty AuthToken takes its place, so later reads never get null. In
     * both cases the gamebase token is persisted, so preferences match memory after every update.
     */
    private void updateAuthToken(@Nullable AuthToken newAuthToken) {
        if (null != newAuthToken) {
            authToken = newAuthToken;
        } else {
            authToken = new AuthToken();
        }

        saveGamebaseToken(authToken.getGamebaseToken());
    }

    /**
     * Lazily creates an empty token for calls made before initialize or after a failed initialize,
     * so the getters and isLoggedIn do not dereference null.
     */
    @NonNull
    private AuthToken ensureAuthToken() {
        if (null == authToken) {
            authToken = new AuthToken();
        }

        return authToken;
    }

    private GamebaseException getLastAuthException() {
        return lastAuthException;
    }

    /**
     * The returned callback is the one the flows invoke. It ends the auth process and records the
     * error, then forwards to the caller's callback, which may be null.
     */
    private GamebaseCallback wrapPlainCallback(final @Nullable GamebaseCallback callback) {
        return error -> finishWithCallback(callback, error);
    }

    /**
     * Also used for results other than AuthToken, such as TemporaryWithdrawalInfo and
     * TransferAccountInfo, so those flows clear the in-progress flag and overwrite the last auth
     * error in the same way.
     */
    private <T> GamebaseDataCallback<T> wrapDataCallback(@Nullable final GamebaseDataCallback<T> callback) {
        return (data, error) -> finishLogin(callback, data, error);
    }

    /**
     * True only when the key is present and maps to Boolean true. A key mapped to null fails on
     * unboxing with a NullPointerException, and a value of another type fails the cast with a
     * ClassCastException.
     */
    private boolean isCredentialIgnoringLogin(@Nullable AuthProviderCredential credential) {
        return credential != null
                && credential.containsKey("ignore_already_logged_in")
                && (Boolean) credential.get("ignore_already_logged_in");
    }

    /**
     * Same rule as isCredentialIgnoringLogin, applied to the additional-info map that
     * loginWithProviderName receives.
     */
    private boolean isAdditionalInfoIgnoringLogin(@Nullable Map<String, Object> additionalProviderInfo) {
        return additionalProviderInfo != null
                && additionalProviderInfo.containsKey("ignore_already_logged_in")
                && (Boolean) additionalProviderInfo.get("ignore_already_logged_in");
    }

    /**
     * Credential login. The checks run in this order: null credential, empty provider name,
     * already logged in unless ignore_already_logged_in is true, then a credential holding
     * gamebase_access_token is routed to the token login path, which does its own in-progress
     * check. Only the IdP credential path checks and sets the flag in this method.
     */
    public void login(final @NonNull Activity activity, final @NonNull AuthProviderCredential providerCredential, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = wrapDataCallback(callback);

        // Checked after wrapping, so even this early error passes through finishLogin, which
        // clears the in-progress flag and stores the error.
        if (providerCredential == null) {
            Logger.w(TAG, "login() failed : 'providerCredential' is null'");
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.INVALID_PARAMETER, "'providerCredential' is null"));
            return;
        }

        final String providerName = providerCredential.getProviderName();

        if (Strings.isNullOrEmpty(providerName)) {
            Logger.w(TAG, "login() failed : 'providerName' is not exist'");
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.INVALID_PARAMETER, "'providerName' is empty'"));
            return;
        }

        Logger.d(TAG, "login(" + providerName + ")");

        if (isLoggedIn() && !isCredentialIgnoringLogin(providerCredential)) {
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
            return;
        }

        // A credential carrying a Gamebase access token is treated as a token login. Passing false
        // marks it as coming from login, so handleLastLoggedInFailure can keep the current session
        // when the ignore flag is set and a user is logged in.
        final boolean loginForLastLoggedInProvider = providerCredential.containsKey("gamebase_access_token");

        if (loginForLastLoggedInProvider) {
            // The caller's callback is passed unwrapped, because loginForLastLoggedIn wraps it
            // itself.
            loginForLastLoggedIn(activity, providerCredential, false, callback);
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        // The flag is set before the configuration lookup, so the missing-configuration error
        // below still ends in the wrapper, which clears it.
        beginAuthProcess();
        // An unknown provider yields null here, and the caller gets
        // AUTH_IDP_LOGIN_INVALID_IDP_INFO with the provider name appended.
        final AuthProviderConfiguration authProviderConfiguration = providerManager.getProviderSettings(providerName);
        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            return;
        }
        loginWithProviderConfig(activity, authProviderConfiguration, providerCredential, wrappedDataCallback);
    }

    /**
     * Provider-UI login. providerManager.login obtains a credential from the provider, then
     * onLoginWithAdditionalInfoResult sends it to the server through loginWithProviderConfig. The
     * already-logged-in check reads ignore_already_logged_in from additionalProviderInfo, and that
     * flag is later copied into the credential so the failure path can see it.
     */
    public void loginWithProviderName(@NonNull final Activity activity,
                                      final String providerName,
                                      @Nullable final Map<String, Object> additionalProviderInfo,
                                      @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "login(" + providerName + ")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = wrapDataCallback(callback);

        if (isLoggedIn() && !isAdditionalInfoIgnoringLogin(additionalProviderInfo)) {
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginAuthProcess();
        // The in-progress flag stays set while the provider login runs; it is cleared only when
        // the wrapped callback fires from onLoginWithAdditionalInfoResult or the later server
        // result.
        providerManager.login(activity, providerName, additionalProviderInfo,
                (providerCredential, gbException) -> onLoginWithAdditionalInfoResult(providerName, wrappedDataCallback, additionalProviderInfo, activity, providerCredential, gbException));
    }

    /**
     * Server login with an IdP credential. On success completeLogin saves the provider, the token
     * and the third IdP code and notifies listeners; the credential's extra params and sub code
     * are then saved or removed, so a later loginForLastLoggedIn resends exactly what this login
     * used.
     */
    private void loginWithProviderConfig(final Activity activity, final AuthProviderConfiguration authProviderConfiguration, final AuthProviderCredential providerCredential, final GamebaseDataCallback<AuthToken> wrappedDataCallback) {
        final String providerName = authProviderConfiguration.getProviderName();
        final String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

        // A provider without a third IdP code must not keep one from an earlier login.
        // completeLogin writes only non-empty codes, so the stored code is cleared here before the
        // request.
        if (Strings.isNullOrEmpty(thirdIdPCode)) {
            clearLastLoggedInThirdIdPCode();
        }

        // Shown before the request and dismissed first in both result branches below.
        progressUi.show(activity);
        loginService.requestLoginWithIdPCredential(authProviderConfiguration, providerCredential, new LoginApi.IdpLoginCallback() {
            @Override
            public void onSuccess(final AuthToken authToken) {
                progressUi.dismiss();
                // completeLogin runs before the preferences below and before the caller's
                // callback, so TokenCallback listeners see the new token before the caller does.
                completeLogin(providerName, authToken, thirdIdPCode);
                // A JSONException while saving the extra params is only logged, and the login is
                // still reported as successful.
                try {
                    if (providerCredential.getExtraParams() != null) {
                        PreferencesUtil.putMap("authExtraParams", providerCredential.getExtraParams());
                    } else {
                        PreferencesUtil.remove("authExtraParams");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                }

                // A null sub code removes the stored one, so a later token login does not send a
                // stale value.
                if (providerCredential.getSubCode() != null) {
                    PreferencesUtil.putString("gamebase_sub_code", providerCredential.getSubCode());
                } else {
                    PreferencesUtil.remove("gamebase_sub_code");
                }

                wrappedDataCallback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(final AuthToken authToken, final GamebaseException exception) {
                progressUi.dismiss();

                final int exceptionCode = exception.getCode();

                Logger.d(TAG, "loginWithIdPCredential.onFail, exception.code=" + exceptionCode);

                // These two codes go straight to the caller with the returned token, skipping the
                // token reset, the IdP logout and the ban handling below;
                // handleLastLoggedInFailure makes the same exception.
                if (exceptionCode == 110 || exceptionCode == 101) {
                    wrappedDataCallback.onCallback(authToken, exception);
                    return;
                }

                // With a user logged in and the ignore flag set, the current session is kept: the
                // token is not cleared, and the IdP is logged out only when it differs,
                // case-insensitively, from the provider of that session. Without the flag the
                // token is cleared and the IdP is logged out.
                if (isAlreadyLoggedInIgnored(providerCredential)) {
                    if (!Gamebase.getLastLoggedInProvider().equalsIgnoreCase(providerName)) {
                        providerManager.logout(activity, providerName, null);
                    }
                } else {
                    clearAuthToken();
                    providerManager.logout(activity, providerName, null);
                }

                // A banned-member error goes through handleBan, which may show a popup before
                // calling back; any other error goes to the caller with whatever token the
                // requester returned.
                if (exception.getCode() == GamebaseError.BANNED_MEMBER) {
                    handleBan(activity, exception, wrappedDataCallback);
                } else {
                    wrappedDataCallback.onCallback(authToken, exception);
                }
            }
        });
    }

    /**
     * Token login without provider UI. The provider comes from memory and the access token from
     * the in-memory token, falling back to the persisted gamebase token when memory has none, as
     * right after initialize, which sets a new AuthToken.
     */
    public void loginForLastLoggedInProvider(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final String providerName = getLastLoggedInProvider();
        String accessToken = getAccessToken();
        if (Strings.isNullOrEmpty(accessToken)) {
            accessToken = loadGamebaseToken().getAccessToken();
        }

        Logger.i(TAG, "providerName: " + providerName);
        Logger.i(TAG, "accessToken: " + mask(accessToken));

        // The provider is checked before the token, so when both are missing the caller gets the
        // invalid last-logged-in-IdP error.
        if (Strings.isNullOrEmpty(providerName)) {
            final GamebaseException gamebaseException = GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP);
            wrapDataCallback(callback).onCallback(null, gamebaseException);
            return;
        }

        if (Strings.isNullOrEmpty(accessToken)) {
            final GamebaseException gamebaseException = GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO);
            wrapDataCallback(callback).onCallback(null, gamebaseException);
            return;
        }

        // Builds the credential shape that login() recognises by its gamebase_access_token key,
        // and passes true so that failures reset state and log out the IdP as the requester's
        // flags direct, whatever the ignore flag says.
        final Map<String, Object> credentialParams = new HashMap<>();
        credentialParams.put("provider_name", providerName);
        credentialParams.put("gamebase_access_token", accessToken);
        loginForLastLoggedIn(activity, new AuthProviderCredential(credentialParams), true, callback);
    }

    /**
     * Shared token-login path for login() and loginForLastLoggedInProvider. The credential must
     * carry provider_name and gamebase_access_token; this path does not check isLoggedIn.
     */
    private void loginForLastLoggedIn(@NonNull final Activity activity, @Nullable final AuthProviderCredential providerCredential, final boolean isLoginForLastLoggedIn, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "loginForLastLoggedIn()");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = wrapDataCallback(callback);

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous authentication process is not finished. Try to login after that previous one is finished.");
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginAuthProcess();

        final String providerName = (String) providerCredential.get("provider_name");
        final String accessToken = (String) providerCredential.get("gamebase_access_token");

        if (Strings.isNullOrEmpty(providerName)) {
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.INVALID_PARAMETER, "'providerName' is empty'"));
            return;
        }

        if (Strings.isNullOrEmpty(accessToken)) {
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.INVALID_PARAMETER, "'accessToken' is empty"));
            return;
        }

        Logger.v(TAG, "providerName: " + providerName);
        Logger.v(TAG, "accessToken: " + mask(accessToken));

        // Token login is refused when providerManager.isProviderLoggedIn returns false for this
        // provider, and the error text tells the caller to use a normal login with that provider
        // instead.
        if (!providerManager.isProviderLoggedIn(providerName)) {
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, "This provider(" + providerName + ") does not support the loginForLastLoggedIn.\nPlease call Gamebase.login" + "(\"" + providerName + "\")."));
            return;
        }

        // The extra params and sub code saved by the last successful IdP login are resent. A
        // JSONException leaves extraParams null and the request still goes out.
        Map<String, Object> extraParams = null;

        try {
            extraParams = PreferencesUtil.getMap("authExtraParams");
        } catch (JSONException e) {
            Logger.d(TAG, e.toString());
        }

        final String subCode = PreferencesUtil.getString("gamebase_sub_code", null);

        progressUi.show(activity);
        // Two tokens are sent: getAccessToken() from the in-memory token, which may be empty here,
        // and the access token taken from the credential.
        loginService.requestTokenLogin(providerName, getAccessToken(), accessToken, subCode, extraParams, new LoginApi.TokenLoginCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                progressUi.dismiss();
                // The credential has no third IdP code, so the stored one from the earlier IdP
                // login is reused and written back.
                completeLogin(providerName, authToken, getLastLoggedInThirdIdPCode());
                wrappedDataCallback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception, boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider) {
                progressUi.dismiss();
                // The two booleans come from the requester's callback; handleLastLoggedInFailure
                // applies them, and the provider name from the credential is the one logged out.
                handleLastLoggedInFailure(activity, providerName, authToken, exception, providerCredential, isLoginForLastLoggedIn, shouldClearAuthToken, shouldResetLastLoggedInProvider, wrappedDataCallback);
            }
        });
    }

    /**
     * Order matters: the provider and code are saved first, then the token is replaced and
     * persisted, and only then are listeners told, so a listener reading getLastLoggedInProvider
     * or getAccessToken sees the new values.
     */
    private void completeLogin(@NonNull final String providerName, @NonNull final AuthToken authToken, @Nullable final String thirdIdPCode) {
        setLastLoggedInProvider(providerName, thirdIdPCode);

        updateAuthToken(authToken);

        dispatchAuthChanged(authToken, providerName, thirdIdPCode);
    }

    /**
     * Failure handling for token login. The token and the last provider are reset only when their
     * flags are true, and the IdP logout follows inside the same branch. Outside that branch
     * nothing is reset, which happens only for a plain login retry that carries the ignore flag
     * while a user is logged in.
     */
    private void handleLastLoggedInFailure(final Activity activity,
                                          final String providerName,
                                          final AuthToken authToken,
                                          final GamebaseException exception,
                                          @Nullable final AuthProviderCredential providerCredential,
                                          final boolean isLoginForLastLoggedIn,
                                          final boolean shouldClearAuthToken,
                                          final boolean shouldResetLastLoggedInProvider,
                                          @NonNull final GamebaseDataCallback<AuthToken> wrappedDataCallback) {
        final int exceptionCode = exception.getCode();
        Logger.d(TAG, "onLastLoggedInLoginFailed, exception.code=" + exceptionCode);

        if (exceptionCode == 110 || exceptionCode == 101) {
            wrappedDataCallback.onCallback(authToken, exception);
            return;
        }

        // The IdP logout is skipped only when a logged-in user retried a normal login that ignores the already-logged-in state.
        if (isLoginForLastLoggedIn || !isAlreadyLoggedInIgnored(providerCredential)) {
            // Reset auth token
            Logger.d(TAG, "shouldClearAuthToken: " + shouldClearAuthToken);
            // shouldClearAuthToken false keeps the current token even though the login failed.
            if (shouldClearAuthToken) {
                Logger.d(TAG, "Reset AuthToken to null.");
                clearAuthToken();
            }

            // Reset last logged in provider
            Logger.d(TAG, "shouldResetLastLoggedInProvider: " + shouldResetLastLoggedInProvider);
            // Writes a null provider name but keeps any stored third IdP code, because
            // setLastLoggedInProvider skips empty codes.
            if (shouldResetLastLoggedInProvider) {
                Logger.d(TAG, "Reset last logged in provider to null.");
                setLastLoggedInProvider(null, null);
            }

            Logger.d(TAG, "Try to logout (" + providerName + ")");
            providerManager.logout(activity, providerName, null);
        }

        // 계정제재를 받은 경우, 계정제재 처리가 성공함에 따라 authToken이 null로 반영되도록 해야함.
        if (exceptionCode == 7) {
            handleBan(activity, exception, wrappedDataCallback);
        } else {
            wrappedDataCallback.onCallback(authToken, exception);
        }
    }

    /**
     * Both conditions are required: the ignore flag counts only while Gamebase.getUserID() reports
     * a user, so a credential carrying the flag when nobody is logged in fails like a normal
     * login.
     */
    private boolean isAlreadyLoggedInIgnored(@Nullable AuthProviderCredential providerCredential) {
        final String userId = Gamebase.getUserID();
        return !Strings.isNullOrEmpty(userId) && isCredentialIgnoringLogin(providerCredential);
    }

    public void clearAuthListeners() {
        listeners.clear();
    }

    /**
     * Drops the listeners of the previous initialize; the next initialize rebuilds the rest.
     */
    void release() {
        clearAuthListeners();
    }

    /**
     * The set ignores an equal listener that is already registered; removeAuthListener matches by
     * equals.
     */
    public void addAuthListener(TokenCallbackBase listener) {
        listeners.add(listener);
    }

    public void removeAuthListener(TokenCallbackBase listener) {
        listeners.remove(listener);
    }

    /**
     * Only listeners implementing TokenCallback are notified; other TokenCallbackBase types in the
     * set are skipped. Logout and withdrawal pass the emptied token with a null provider.
     */
    private void dispatchAuthChanged(@NonNull final AuthToken authToken, @Nullable final String providerName, @Nullable final String thirdIdPCode) {
        for (TokenCallbackBase listener: listeners) {
            if (listener instanceof TokenCallback) {
                ((TokenCallback)listener).onTokenReceived(authToken, providerName, thirdIdPCode);
            }
        }
    }

    private void dispatchAuthChangedSimple(@NonNull final AuthToken authToken, @Nullable final String providerName) {
        dispatchAuthChanged(authToken, providerName, null);
    }

    /**
     * Transfers an account onto the guest provider. It is allowed when logged out or when the
     * current session is guest, compared case-insensitively; a session with another provider is
     * rejected with that provider's name appended to NOT_GUEST_OR_HAS_OTHERS.
     */
    public void transferAccountWithIdPLogin(final @NonNull String accountId, final @NonNull String accountPassword, @NonNull final GamebaseDataCallback<AuthToken> callback) {

        Logger.d(TAG, "transferAccountWithIdPLogin()");

        final String providerName = "guest";
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = wrapDataCallback(callback);
        if (isLoggedIn() && !(getLastLoggedInProvider().equalsIgnoreCase(providerName))) {

            final GamebaseException gamebaseException = GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.NOT_GUEST_OR_HAS_OTHERS,
                    getLastLoggedInProvider());
            Logger.w(TAG, gamebaseException.getMessage());
            wrappedDataCallback.onCallback(null, gamebaseException);
            return;
        }

        final AuthProviderConfiguration initSettings = providerManager.getProviderSettings(providerName);

        // The current access token is only logged; the request sends the guest IdP access token
        // inside the credential built below.
        final String accessToken = isLoggedIn() ? getAccessToken() : null;
        Logger.i(TAG, "access token: " + mask(accessToken));

        final String guestAccessToken = AuthProviderManager.getGuestAccessToken();
        Logger.i(TAG, "Guest IdP access token: " + mask(guestAccessToken));

        final AuthProviderCredential guestProviderCredential = new AuthProviderCredential(providerName, guestAccessToken, null);
        if (initSettings == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            return;
        }
        transferService.requestTransferAccountWithIdpLogin(accountId, accountPassword, initSettings, guestProviderCredential, new AuthTransferApi.IdpLoginCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                completeGuestTransfer(providerName, authToken);
                wrappedDataCallback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception) {
                // Error 101 drops the current socket connection.
                if (exception.getCode() == GamebaseError.SOCKET_RESPONSE_TIMEOUT) {
                    // Other errors leave the connection open, and no failure resets the token or
                    // the last provider here.
                    WebSocketManager.getInstance().disconnect();
                }

                Logger.d(TAG, exception.toString());
                wrappedDataCallback.onCallback(authToken, exception);
            }
        });
    }

    /**
     * Like completeLogin but without a third IdP code: listeners get null for it, and
     * setLastLoggedInProvider with null keeps any stored code.
     */
    private void completeGuestTransfer(@NonNull final String providerName, @NonNull final AuthToken authToken) {
        setLastLoggedInProvider(providerName, null);
        updateAuthToken(authToken);
        dispatchAuthChangedSimple(authToken, providerName);
    }

    /**
     * Maps a second IdP to the logged-in member with a credential the caller already holds. Order:
     * login check, Validate checks on user ID and access token, in-progress check, then a missing
     * provider configuration is reported after the flag is set, so the wrapper clears it.
     */
    public void addMappingWithCredential(@NonNull final Activity activity, @NonNull final AuthProviderCredential authProviderCredential, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final String providerName = authProviderCredential.getProviderName();

        Logger.d(TAG, "addMapping with IdP Credential(" + providerName + ")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = wrapDataCallback(callback);
        if (!isLoggedIn()) {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        // Final locals: the user ID and access token captured here are the ones sent, even if the
        // session changes before the server answers.
        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        Logger.v(TAG, "userId: " + ((userId != null) ? userId : "null"));
        Logger.v(TAG, "accessToken: " + mask(accessToken));

        final AuthProviderConfiguration authProviderConfiguration =
                providerManager.getProviderSettings(providerName);

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginAuthProcess();
        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
            return;
        }
        // Despite its name, loginWithProviderCredential sends the add-mapping request; its failure
        // routing can set logoutRequired.
        loginWithProviderCredential(activity, providerName, userId, accessToken, authProviderConfiguration, authProviderCredential, wrappedDataCallback);
    }

    /**
     * Same as addMappingWithCredential, except that the provider's own login first produces the
     * credential through startAddMappingFlow, and the result goes to onAddMappingLoginResult.
     */
    public void addMappingWithLogin(@NonNull final Activity activity,
                                   @NonNull final String providerName,
                                   @Nullable final Map<String, Object> additionalProviderInfo,
                                   @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "addMapping(" + providerName + ")");

        final GamebaseDataCallback<AuthToken> wrappedDataCallback = wrapDataCallback(callback);

        if (!isLoggedIn()) {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        Logger.v(TAG, "userId: " + ((userId != null) ? userId : "null"));
        Logger.v(TAG, "accessToken: " + mask(accessToken));

        if (isOnAuthProcess()) {
            Logger.w(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginAuthProcess();
        // Wrapped in a Runnable so the same flow can start either at once or from the logout
        // callback below.
        final Runnable startAddMappingFlow = new Runnable() {
            @Override
            public void run() {
                startAddMappingFlow(activity, providerName, additionalProviderInfo, wrappedDataCallback, userId, accessToken);
            }
        };

        // The flag is cleared first, so only one later attempt runs the deferred logout. When the
        // provider differs from the last logged-in one, the mapping flow runs from the logout
        // callback, whatever error that callback reports; otherwise it runs at once.
        if (isLogoutRequired()) {
            setLogoutRequired(false);
            // Case-insensitive, so "Google" and "google" count as the same provider and skip the
            // logout.
            if (!providerName.equalsIgnoreCase(Gamebase.getLastLoggedInProvider())) {
                providerManager.logout(activity, providerName, new GamebaseCallback() {
                    @Override
                    public void onCallback(GamebaseException e) {
                        runMappingJobAfterLogout(startAddMappingFlow, e);
                    }
                });
            } else {
                startAddMappingFlow.run();
            }
        } else {
            //IdP logout is unnecessary.
            startAddMappingFlow.run();
        }
    }

    /**
     * Raw Map and GamebaseDataCallback types let the captured typed values pass through to the
     * lambda unchanged.
     */
    private void startAddMappingFlow(final Activity activity, final String providerName, final Map additionalProviderInfo, final GamebaseDataCallback wrappedDataCallback, final String userId, final String accessToken) {
        providerManager.login(activity, providerName, additionalProviderInfo,
                (authProviderCredential, gbException) -> onAddMappingLoginResult(providerName, wrappedDataCallback, activity, userId, accessToken, authProviderCredential, gbException));
    }

    /**
     * Forced mapping with a caller-supplied credential and forcingMappingKey. The user ID and
     * access token are read and logged before the login check, and when logged out the
     * NOT_LOGGED_IN error returns before any request.
     */
    public void addMappingForciblyWithCredential(
            @NonNull final Activity activity, @NonNull final AuthProviderCredential authProviderCredential, @NonNull final String forcingMappingKey, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = wrapDataCallback(callback);
        final String providerName = authProviderCredential.getProviderName();
        Logger.d(TAG, "addMappingForcibly with IdP Credential(" + providerName + ")");
        Logger.i(TAG, "forcingMappingKey: " + forcingMappingKey);

        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + mask(accessToken));

        if (!isLoggedIn()) {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginAuthProcess();

        final AuthProviderConfiguration authProviderConfiguration =
                providerManager.getProviderSettings(providerName);
        Logger.v(TAG, "authProviderConfiguration: " + authProviderConfiguration);

        forceMappingWithCredential(activity, providerName, userId, accessToken, forcingMappingKey, authProviderConfiguration, authProviderCredential, wrappedDataCallback);
    }

    /**
     * Forced counterpart of addMappingWithLogin, with the same deferred handling of
     * logoutRequired; after the provider login, onForcedMappingLoginResult sends the forced
     * mapping with forcingMappingKey.
     */
    public void addMappingForciblyWithLogin(@NonNull final Activity activity,
                                          @NonNull final String providerName,
                                          @NonNull final String forcingMappingKey,
                                          @Nullable final Map<String, Object> additionalProviderInfo,
                                          @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = wrapDataCallback(callback);

        Logger.d(TAG, "addMappingForcibly with IdP Login(" + providerName + ")");
        Logger.i(TAG, "forcingMappingKey: " + forcingMappingKey);
        Logger.i(TAG, "additionalProviderInfo: " + additionalProviderInfo);

        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + mask(accessToken));

        if (!isLoggedIn()) {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginAuthProcess();
        final Runnable startForcedMappingFlow = new Runnable() {
            @Override
            public void run() {
                startForcedMappingFlow(activity, providerName, additionalProviderInfo, wrappedDataCallback, userId, accessToken, forcingMappingKey);
            }
        };
        // Consumes the flag left by a failed plain mapping; runLoginJobAfterLogout starts the flow
        // whatever the logout result.
        if (isLogoutRequired()) {
            setLogoutRequired(false);
            if (!providerName.equalsIgnoreCase(Gamebase.getLastLoggedInProvider())) {
                providerManager.logout(activity, providerName, new GamebaseCallback() {
                    @Override
                    public void onCallback(GamebaseException e) {
                        runLoginJobAfterLogout(startForcedMappingFlow, e);
                    }
                });
            } else {
                startForcedMappingFlow.run();
            }
        } else {
            //IdP logout is unnecessary.
            startForcedMappingFlow.run();
        }
    }

    /**
     * Raw types, as in startAddMappingFlow; the provider credential is then handed to
     * onForcedMappingLoginResult.
     */
    private void startForcedMappingFlow(final Activity activity, final String providerName, final Map additionalProviderInfo, final GamebaseDataCallback wrappedDataCallback, final String userId, final String accessToken, final String forcingMappingKey) {
        providerManager.login(activity, providerName, additionalProviderInfo,
                (authProviderCredential, gbException) -> onForcedMappingLoginResult(providerName, wrappedDataCallback, activity, userId, accessToken, forcingMappingKey, authProviderCredential, gbException));
    }

    /**
     * Forced mapping from a ForcingMappingTicket. The ticket's idPCode selects the provider
     * configuration, whose third IdP code is used if the success makes a guest session a login.
     */
    public void addMappingForciblyWithTicket(@NonNull final Activity activity, @NonNull final ForcingMappingTicket forcingMappingTicket, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> wrappedDataCallback = wrapDataCallback(callback);
        Logger.d(TAG, "addMappingForcibly with ForcingMappingTicket");

        if (!isLoggedIn()) {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String currentUserId = ensureAuthToken().getUserId();
        final String currentUserAccessToken = getAccessToken();

        Logger.v(TAG, "currentUserId: " + currentUserId);
        Logger.v(TAG, "currentUserAccessToken: " + mask(currentUserAccessToken));

        if (forcingMappingTicket == null) {
            wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(ERROR_DOMAIN, GamebaseError.INVALID_PARAMETER, "forcingMappingTicket is null!"));
            return;
        }

        final String providerName = forcingMappingTicket.idPCode;

        Logger.v(TAG, "providerName: " + providerName);
        Logger.v(TAG, "forcingMappingTicket: " + forcingMappingTicket);

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous process is not finished. Try after that previous one is finished.");
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginAuthProcess();

        final AuthProviderConfiguration authProviderConfiguration =
                providerManager.getProviderSettings(providerName);
        Logger.v(TAG, "authProviderConfiguration: " + authProviderConfiguration);

        final String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

        progressUi.show(activity);
        // Built once and wrapped below, so the progress indicator is dismissed before the shared
        // success or failure handling runs; this path neither logs out an IdP nor sets
        // logoutRequired.
        final MappingApi.AddMappingCallback addMappingCallback = createAddMappingCallback(providerName, thirdIdPCode, wrappedDataCallback);

        accountService.addMappingForcibly(currentUserId, currentUserAccessToken, forcingMappingTicket, new MappingApi.AddMappingCallback() {
            @Override
            public void onSuccess(final AuthToken authToken) {
                progressUi.dismiss();
                addMappingCallback.onSuccess(authToken);
            }

            @Override
            public void onFailure(final AuthToken authToken, final GamebaseException exception) {
                progressUi.dismiss();
                addMappingCallback.onFailure(authToken, exception);
            }
        });
    }

    /**
     * Shared result handling for the add-mapping paths. Success updates state through
     * onAddMappingSuccess before the caller is told. Failure is only logged and forwarded; IdP
     * logout and logoutRequired are handled, where they apply, by the callbacks in
     * loginWithProviderCredential and forceMappingWithCredential.
     */
    private MappingApi.AddMappingCallback createAddMappingCallback(@NonNull final String providerName,
                                                                   @Nullable final String thirdIdPCode,
                                                                   @NonNull final GamebaseDataCallback<AuthToken> dataCallback) {
        return new MappingApi.AddMappingCallback() {
            @Override
            public void onSuccess(final AuthToken authToken) {
                onAddMappingSuccess(providerName, authToken, thirdIdPCode);
                dataCallback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(final AuthToken authToken, final GamebaseException exception) {
                final int exceptionCode = exception.getCode();

                Logger.d(TAG, "on AddMappingWithIdPCredential, exception.code=" + exceptionCode);

                dataCallback.onCallback(authToken, exception);
            }
        };
    }

    /**
     * When the current session is guest, a successful mapping turns into a login with the newly
     * mapped provider through completeLogin; otherwise only the mapping list changes. Example: a
     * guest session mapping "google" makes getLastLoggedInProvider return "google", while a
     * "facebook" session mapping "google" stays "facebook".
     */
    private void onAddMappingSuccess(@NonNull final String providerName,
                                     @NonNull final AuthToken authToken,
                                     @Nullable final String thirdIdPCode) {
        final String lastLoggedInProviderName = lastLoggedInProvider;
        if (!Strings.isNullOrEmpty(lastLoggedInProviderName)) {
            if (lastLoggedInProviderName.equalsIgnoreCase("guest")) {
                completeLogin(providerName, authToken, thirdIdPCode);
            }
        }
        ensureAuthToken().setAuthMappingList(authToken.getAuthMappingList());
    }

    /**
     * Removes a provider mapping from the logged-in member. On success the returned mapping list
     * replaces the current one and that provider's IdP session is logged out before the caller
     * gets null; lastLoggedInProvider is logged but not changed.
     */
    public void removeMapping(@NonNull final Activity activity, final String providerName, @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "removeMapping(" + providerName + ")");

        final GamebaseCallback wrappedCallback = wrapPlainCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String lastLoggedInProvider = getLastLoggedInProvider();
        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i(TAG, "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + mask(accessToken));

        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        if (isOnAuthProcess()) {
            Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
            wrappedCallback.onCallback(GamebaseError.newError(ERROR_DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
            return;
        }

        beginAuthProcess();

        progressUi.show(activity);
        accountService.removeMapping(providerName, userId, accessToken, new MappingApi.RemoveMappingCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                progressUi.dismiss();
                logoutWithMappings(activity, providerName, authToken);
                wrappedCallback.onCallback(null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception) {
                progressUi.dismiss();
                wrappedCallback.onCallback(exception);
            }
        });
    }

    /**
     * Only the mapping list is taken from the returned token; the user ID and access tokens in
     * memory stay as they are.
     */
    private void logoutWithMappings(@NonNull Activity activity, @NonNull final String providerName, @NonNull final AuthToken changedMappingList) {
        ensureAuthToken().setAuthMappingList(changedMappingList.getAuthMappingList());
        providerManager.logout(activity, providerName, null);
    }

    /**
     * No progress indicator and no beginAuthProcess here; onTemporaryWithdrawalResult turns the
     * result into a callback.
     */
    public void requestTemporaryWithdrawal(@NonNull final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        final GamebaseDataCallback<TemporaryWithdrawalInfo> wrappedDataCallback = wrapDataCallback(callback);
        Logger.d(TAG, "requestTemporaryWithdrawal()");

        if (!isLoggedIn()) {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        // isLoggedIn guarantees only a non-empty user ID; the access token is whatever the
        // in-memory token holds.
        temporaryWithdrawalService.requestTemporaryWithdrawal(userId, accessToken, (info, error) -> onTemporaryWithdrawalResult(wrappedDataCallback, info, error));
    }

    public void cancelTemporaryWithdrawal(@NonNull final GamebaseCallback callback) {
        final GamebaseCallback wrappedCallback = wrapPlainCallback(callback);
        Logger.d(TAG, "cancelTemporaryWithdrawal()");

        // Check login information.
        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        temporaryWithdrawalService.cancelTemporaryWithdrawal(userId, accessToken, error -> onCancelTemporaryWithdrawalResult(wrappedCallback, error));
    }

    /**
     * Permanent withdrawal. After a server success, local state is cleared and listeners are told
     * before the IdPs named by providerManager.getProviderNames() are withdrawn, and the caller
     * then gets success whatever the IdP step reports. A server error goes to the caller and to
     * GamebaseLogoutManager.onLogoutError.
     */
    public void withdraw(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "withdraw()");

        final GamebaseCallback wrappedCallback = wrapPlainCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + mask(accessToken));

        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        progressUi.show(activity);
        withdrawalService.withdraw(userId, accessToken, gbException -> onWithdrawResult(activity, wrappedCallback, gbException));
    }

    private void onWithdrawResult(final Activity activity, final GamebaseCallback wrappedCallback, GamebaseException gbException) {
        progressUi.dismiss();
        if (Gamebase.isSuccess(gbException)) {
            // State is reset before unlinkIdp, so the local logout does not depend on the outcome
            // of the IdP step.
            resetAuthState();
            unlinkIdp(activity, e -> notifyCallbackSuccess(wrappedCallback, e));
        } else {
            wrappedCallback.onCallback(gbException);
            GamebaseLogoutManager.onLogoutError(gbException);
        }
    }

    /**
     * The IdP result e is not passed on; the caller always receives null.
     */
    private static void notifyCallbackSuccess(final GamebaseCallback callback, GamebaseException e) {
        callback.onCallback(null);
    }

    /**
     * Clears the token and the third IdP code, then tells listeners with the emptied token and a
     * null provider; the last provider name in preferences is kept.
     */
    private void resetAuthState() {
        clearAuthToken();
        dispatchAuthChangedSimple(authToken, null);
    }

    /**
     * Three modes come from additionalInfo. skip_expire_gamebase_token true clears local state
     * with no IdP or server request; skip_idp_logout true skips the IdP logout but still calls the
     * server; otherwise the IdPs are logged out, then the server. Local state is cleared and
     * success returned whether or not the server logout succeeds.
     */
    public void logout(@Nullable final Activity activity, @Nullable final Map<String, Object> additionalInfo, @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "logout()");

        final GamebaseCallback wrappedCallback = wrapPlainCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + mask(accessToken));

        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        // Same Boolean rule as isAdditionalInfoIgnoringLogin: a present key mapped to null throws
        // on unboxing.
        if (additionalInfo != null
                && additionalInfo.containsKey("skip_expire_gamebase_token")
                && (Boolean) additionalInfo.get("skip_expire_gamebase_token")) {
            // Local state only: no IdP or server logout request is made on this path.
            clearSession(activity);
            wrappedCallback.onCallback(null);
            return;
        }

        // A null activity is accepted; the indicator is then neither shown here nor dismissed in
        // clearSession.
        if (activity != null) {
            progressUi.show(activity);
        }

        // The server logout runs from the IdP callback, so it starts only after the IdP step
        // reports back.
        logoutProviderIdp(activity, additionalInfo, e -> logoutAndNotify(userId, accessToken, activity, wrappedCallback, e));
    }

    /**
     * On the skip path idPCallback gets null at once; otherwise logoutAllIdPs receives it along
     * with the provider names.
     */
    private void logoutProviderIdp(@Nullable Activity activity,
                                   @Nullable Map<String, Object> additionalInfo,
                                   @Nullable GamebaseCallback idPCallback) {
        final boolean skipIdPLogout = additionalInfo != null && additionalInfo.containsKey("skip_idp_logout") && (Boolean) additionalInfo.get("skip_idp_logout");
        if (!skipIdPLogout) {
            AuthProviderManagerKt.logoutAllIdPs(providerManager, activity, providerManager.getProviderNames(), idPCallback);
        } else if (idPCallback != null) {
            idPCallback.onCallback(null);
        }
    }

    /**
     * The user ID and access token are the ones captured in logout before the IdP step, so the
     * server request names the session that was active when logout began.
     */
    private void logoutAndNotify(String userId,
                                 String accessToken,
                                 Activity activity,
                                 GamebaseCallback wrappedCallback,
                                 GamebaseException e) {
        // Proceed server logout regardless of provider.logout success
        logoutService.logoutWithCallback(userId, accessToken, gbException -> onLogoutResult(activity, wrappedCallback, gbException));
    }

    /**
     * A failed server logout is only logged: the local session is cleared and the caller gets null
     * either way.
     */
    private void onLogoutResult(final Activity activity, final GamebaseCallback wrappedCallback, GamebaseException gbException) {
        if (!Gamebase.isSuccess(gbException)) {
            Logger.w(TAG, gbException.toString());
        }
        clearSession(activity);
        wrappedCallback.onCallback(null);
    }

    /**
     * Dismisses the indicator only when an activity exists, matching the conditional show in
     * logout, then tells listeners with the emptied token and a null provider.
     */
    private void clearSession(@Nullable Activity activity) {
        clearAuthToken();

        if (activity != null) {
            progressUi.dismiss();
        }

        dispatchAuthChangedSimple(authToken, null);
    }

    /**
     * Withdraws every provider name that providerManager returns; the callback comes from the
     * Kotlin helper's result.
     */
    private void unlinkIdp(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        AuthProviderManagerKt.withdrawAllIdPs(providerManager, activity, providerManager.getProviderNames(), callback);
    }

    /**
     * The info object from the requester is passed to the caller on failure as well, together with
     * the error.
     */
    public void askTransferAccount(final @NonNull GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback<TransferAccountInfo> wrappedDataCallback = wrapDataCallback(callback);
        Logger.d(TAG, "askTransferAccount()");

        if (!isLoggedIn()) {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        transferService.askTransferAccount(userId, accessToken, new AuthTransferApi.AskTransferAccountCallback() {
            @Override
            public void onSuccess(TransferAccountInfo info) {
                wrappedDataCallback.onCallback(info, null);
            }

            @Override
            public void onFailure(TransferAccountInfo info, GamebaseException exception) {
                Logger.d(TAG, exception.toString());
                wrappedDataCallback.onCallback(info, exception);
            }
        });

    }

    /**
     * Same as askTransferAccount but calls issueTransferAccount; results and errors are forwarded
     * in the same way.
     */
    public void askTransferAccountWithToken(final @NonNull GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback<TransferAccountInfo> wrappedDataCallback = wrapDataCallback(callback);
        Logger.d(TAG, "askTransferAccount()");

        if (!isLoggedIn()) {
            wrappedDataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        transferService.issueTransferAccount(userId, accessToken, new AuthTransferApi.IssueTransferAccountCallback() {
            @Override
            public void onSuccess(TransferAccountInfo info) {
                wrappedDataCallback.onCallback(info, null);
            }

            @Override
            public void onFailure(TransferAccountInfo info, GamebaseException exception) {
                Logger.d(TAG, exception.toString());
                wrappedDataCallback.onCallback(info, exception);
            }
        });

    }

    /**
     * No isLoggedIn check here: the user ID and access token are read from the in-memory token,
     * possibly empty, and sent as they are.
     */
    public void renewTransferAccount(@NonNull final TransferAccountRenewConfiguration configuration, @NonNull final GamebaseDataCallback<TransferAccountInfo> callback) {
        final String userId = ensureAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.d(TAG, "renewTransferAccount()");
        final GamebaseDataCallback<TransferAccountInfo> wrappedDataCallback = wrapDataCallback(callback);

        transferService.renewTransferAccount(userId, accessToken, configuration, new AuthTransferApi.RenewTransferAccountCallback() {
            @Override
            public void onSuccess(TransferAccountInfo info) {
                wrappedDataCallback.onCallback(info, null);
            }

            @Override
            public void onFailure(TransferAccountInfo info, GamebaseException exception) {
                Logger.d(TAG, exception.toString());
                wrappedDataCallback.onCallback(info, exception);
            }
        });

    }

    /**
     * Reads through ensureAuthToken, so before initialize it returns the empty token's value
     * rather than failing.
     */
    @Nullable
    public String getAccessToken() {
        return ensureAuthToken().getAccessToken();
    }

    public String getUserId() {
        return ensureAuthToken().getUserId();
    }

    public List<String> getAuthMappingInfoKeyList() {
        return ensureAuthToken().getAuthMappingInfoKeyList();
    }

    /**
     * The in-memory value loaded at initialize; null before initialize, or after a failed token
     * login resets it.
     */
    @Nullable
    public String getLastLoggedInProvider() {
        return lastLoggedInProvider;
    }

    @Nullable
    public String getLastLoggedInThirdIdPCode() {
        return lastLoggedInThirdIdPCode;
    }

    /**
     * What the internal report logs with a login for the last provider: its third IdP code.
     */
    @Nullable
    public String getLastLoginInfo() {
        return getLastLoggedInThirdIdPCode();
    }

    /**
     * Read and cleared by the login-based mapping methods without synchronization.
     */
    public void setLogoutRequired(final boolean enabled) {
        this.logoutRequired = enabled;
    }

    public boolean isLogoutRequired() {
        return this.logoutRequired;
    }

    /**
     * Returns ban info only while the last wrapped result was an error that BanInfo.from can
     * convert; a later success stores null in lastAuthException and makes this return null.
     */
    public BanInfo getBanInfo() {
        GamebaseException gamebaseException = getLastAuthException();
        if (gamebaseException == null) {
            Logger.w(TAG, "getBanInfo() : null");
            return null;
        }

        final BanInfo ban = BanInfo.from(gamebaseException);
        if (ban == null) {
            Logger.w(TAG, "getBanInfo() : null");
        }
        return ban;
    }

    /**
     * Returns null before initialize has created the provider manager.
     */
    public AuthProviderProfile getProviderProfile(@NonNull String providerName) {
        if (providerManager == null) {
            return null;
        }
        return providerManager.getProviderProfile(providerName);
    }

    public String getProviderIdentifier(@NonNull String providerName) {
        if (providerManager == null) {
            return null;
        }
        return providerManager.getUserId(providerName);
    }

    /**
     * Builds the provider manager from the launching info's IdP settings and forced remote
     * settings, and returns its failure unchanged, in which case nothing after it is set up. On
     * success it resets the in-memory token (not preferences), reloads the last provider and third
     * IdP code, clears the in-progress flag, creates the requesters and returns null.
     */
    @Nullable
    public GamebaseException initialize(@NonNull final Context applicationContext, final boolean isSandbox, final boolean enableBanPopup) {
        final LaunchingInfo launchingInfo = LaunchingModule.getInstance().getLaunchingInfo();
        Map<String, Object> idpInfo = launchingInfo.getIdpInfo();
        final ValueObject forceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();
        Map<String, Object> forceResetAuthSettings = null;
        // Missing or unconvertible forced remote settings are logged and passed on as null; any
        // exception is caught, including a null forceRemoteSettings.
        try {
            forceResetAuthSettings = JsonUtil.toMap(forceRemoteSettings.toJsonString());
        } catch (JSONException e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        } catch (Exception e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        }

        providerManager = new AuthProviderManager();
        final GamebaseException exception = providerManager.initialize(applicationContext, idpInfo, forceResetAuthSettings, isSandbox);
        if (ExceptionCheckKt.isFailure(exception)) {
            return exception;
        }

        // Memory starts with an empty token even when preferences hold one;
        // loginForLastLoggedInProvider reads the persisted token to resume.
        authToken = new AuthToken();

        lastLoggedInProvider = loadLastLoggedInProviderName();
        lastLoggedInThirdIdPCode = loadLastLoggedInThirdIdPCode();
        banPopupEnabled = enableBanPopup;

        // Direct write without the synchronized setter, so a flow left running from an earlier
        // initialize no longer blocks new ones.
        onAuthProcess = false;

        progressUi = new ProgressIndicator();

        final WebSocketManager wsClient = WebSocketManager.getInstance();
        final String apiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        final String appId = GamebaseSystemInfo.getInstance().getAppId();

        loginService = new LoginRequester(wsClient, apiVersion, appId);
        accountService = new MappingManager(wsClient, apiVersion, appId);
        logoutService = new LogoutRequester(wsClient, apiVersion, appId);
        // One AuthWithdrawal object serves both the withdrawal and temporary withdrawal
        // interfaces.
        AuthWithdrawal authService = new AuthWithdrawal(wsClient, apiVersion, appId);
        withdrawalService = authService;
        temporaryWithdrawalService = authService;
        transferService = new AuthTransferImpl(wsClient, apiVersion, appId);
        return null;
    }

    /**
     * Ignored until initialize has created the provider manager.
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        if (providerManager == null) {
            return;
        }
        providerManager.onLaunchingInfoUpdate(launchingInfo);
    }

    /**
     * Logged in means the in-memory token has a non-empty user ID; no server or IdP state is
     * consulted.
     */
    public boolean isLoggedIn() {
        return !Strings.isNullOrEmpty(ensureAuthToken().getUserId());
    }

    public String getProviderIDP(@NonNull String providerName) {
        if (providerManager == null) {
            return null;
        }
        return providerManager.getProviderIDP(providerName);
    }

    /**
     * Every result goes to the provider manager, when it exists, and then to the ban popup
     * handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (providerManager != null) {
            providerManager.onActivityResult(requestCode, resultCode, data);
        }

        if (null != banHandler) {
            banHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On failure the data is dropped and null is sent with the error; the raw callback type lets
     * it serve the TemporaryWithdrawalInfo wrapper.
     */
    private static void onTemporaryWithdrawalResult(final GamebaseDataCallback wrappedDataCallback, TemporaryWithdrawalInfo data, GamebaseException gbException) {
        if (Gamebase.isSuccess(gbException)) {
            Logger.v(TAG, "requestTemporaryWithdrawal succeeded");
            wrappedDataCallback.onCallback(data, null);
        } else {
            Logger.w(TAG, "requestTemporaryWithdrawal failed : " + gbException.toString());
            wrappedDataCallback.onCallback(null, gbException);
        }
    }

    private static void onCancelTemporaryWithdrawalResult(final GamebaseCallback wrappedCallback, GamebaseException gbException) {
        if (Gamebase.isSuccess(gbException)) {
            Logger.v(TAG, "cancelTemporaryWithdrawal succeeded");
            wrappedCallback.onCallback(null);
        } else {
            Logger.w(TAG, "cancelTemporaryWithdrawal failed : " + gbException.toString());
            wrappedCallback.onCallback(gbException);
        }
    }

    /**
     * Shows the popup only when enabled at initialize and the error yields a BanInfo. The caller
     * gets a null token and the original error from the popup's callback, or at once otherwise.
     */
    private void handleBan(@NonNull final Activity activity,
                           @NonNull final GamebaseException originalException,
                           @NonNull final GamebaseDataCallback<AuthToken> wrappedDataCallback) {
        final BanInfo ban = BanInfo.from(originalException);
        if (banPopupEnabled && null != banHandler && null != ban) {
            banHandler.showBanPopup(activity, ban, () -> notifyCallbackFailure(wrappedDataCallback, originalException));
        } else {
            wrappedDataCallback.onCallback(null, originalException);
        }
    }

    private static void notifyCallbackFailure(final GamebaseDataCallback callback, final GamebaseException exception) {
        callback.onCallback(null, exception);
    }

    /**
     * After the provider login succeeds, sends the add-mapping request with the new credential;
     * the provider configuration is looked up here, after the login.
     */
    private void onAddMappingLoginResult(final String providerName, final GamebaseDataCallback wrappedDataCallback, final Activity activity, final String userId, final String accessToken, AuthProviderCredential authProviderCredential, GamebaseException gbException) {
        if (gbException != null) {
            Logger.d(TAG, "Login to provider " + providerName + " failed.");
            wrappedDataCallback.onCallback(null, gbException);
            return;
        }
        loginWithProviderCredential(activity, providerName, userId, accessToken, providerManager.getProviderSettings(providerName), authProviderCredential, wrappedDataCallback);
    }

    /**
     * The logout error is ignored; the queued flow runs whatever the logout result.
     */
    private static void runLoginJobAfterLogout(final Runnable loginAndMappingJob, GamebaseException gbException) {
        loginAndMappingJob.run();
    }

    /**
     * Sends the forced mapping. Socket errors and response timeouts go to the caller untouched;
     * any other error logs out the named provider's IdP session and is reported to
     * GamebaseLogoutManager first. Unlike plain mapping, no error here sets logoutRequired.
     */
    private void forceMappingWithCredential(@NonNull final Activity activity, @NonNull final String primaryProviderName, @NonNull final String userId, @NonNull final String accessToken, @NonNull final String forcingMappingKey, @NonNull final AuthProviderConfiguration authProviderConfiguration, @NonNull final AuthProviderCredential secondaryProviderCredential, @NonNull final GamebaseDataCallback<AuthToken> callback) {
        final String secondaryThirdIdpCode = authProviderConfiguration.getThirdIdPCode();
        progressUi.show(activity);

        final MappingApi.AddMappingCallback addMappingCallback = createAddMappingCallback(primaryProviderName, secondaryThirdIdpCode, callback);
        final MappingApi.AddMappingCallback forceMappingCallback = new MappingApi.AddMappingCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                progressUi.dismiss();
                addMappingCallback.onSuccess(authToken);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException e) {
                progressUi.dismiss();
                // A null error skips the logout and reporting, and only the shared failure
                // handling runs.
                if (e != null) {
                    int errorCode = e.getCode();
                    if (errorCode == GamebaseError.SOCKET_ERROR || errorCode == GamebaseError.SOCKET_RESPONSE_TIMEOUT) {
                        addMappingCallback.onFailure(authToken, e);
                        return;
                    }

                    if (AuthModule.this.providerManager != null) {
                        AuthModule.this.providerManager.logout(activity, primaryProviderName, null);
                    }
                    GamebaseLogoutManager.onLogoutError(e);
                }
                addMappingCallback.onFailure(authToken, e);
            }
        };
        accountService.addMappingForciblyWithCredential(userId, accessToken, forcingMappingKey, authProviderConfiguration, secondaryProviderCredential, forceMappingCallback);
    }

    /**
     * Plain add-mapping request with the same error routing as forceMappingWithCredential, except
     * that an already-mapped-to-other-member error keeps the IdP session and sets logoutRequired,
     * deferring the logout to the next login-based mapping call.
     */
    private void loginWithProviderCredential(@NonNull final Activity activity, @NonNull final String primaryProviderName, @NonNull final String userId, @NonNull final String accessToken, @NonNull final AuthProviderConfiguration authProviderConfiguration, @NonNull final AuthProviderCredential secondaryProviderCredential, @NonNull final GamebaseDataCallback<AuthToken> callback) {
        final String secondaryThirdIdpCode = authProviderConfiguration.getThirdIdPCode();
        progressUi.show(activity);

        final MappingApi.AddMappingCallback addMappingCallback = createAddMappingCallback(primaryProviderName, secondaryThirdIdpCode, callback);
        MappingApi.AddMappingCallback loginCallback = new MappingApi.AddMappingCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                progressUi.dismiss();
                addMappingCallback.onSuccess(authToken);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException e) {
                progressUi.dismiss();
                if (e != null) {
                    int errorCode = e.getCode();
                    if (errorCode == GamebaseError.SOCKET_ERROR || errorCode == GamebaseError.SOCKET_RESPONSE_TIMEOUT) {
                        addMappingCallback.onFailure(authToken, e);
                        return;
                    }

                    if (errorCode == GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER) {
                        AuthModule.this.setLogoutRequired(true);
                    } else if (AuthModule.this.providerManager != null) {
                        AuthModule.this.providerManager.logout(activity, primaryProviderName, null);
                    }
                    GamebaseLogoutManager.onLogoutError(e);
                }
                addMappingCallback.onFailure(authToken, e);
            }
        };
        accountService.addMapping(userId, accessToken, authProviderConfiguration, secondaryProviderCredential, loginCallback);
    }

    /**
     * Same as onAddMappingLoginResult, but the credential goes to the forced mapping request along
     * with forcingMappingKey.
     */
    private void onForcedMappingLoginResult(final String providerName, final GamebaseDataCallback wrappedDataCallback, final Activity activity, final String userId, final String accessToken, final String forcingMappingKey, AuthProviderCredential authProviderCredential, GamebaseException gbException) {
        if (gbException != null) {
            Logger.d(TAG, "Login to provider " + providerName + " failed.");
            wrappedDataCallback.onCallback(null, gbException);
            return;
        }
        final AuthProviderConfiguration authProviderConfiguration =
                providerManager.getProviderSettings(providerName);
        Logger.v(TAG, "authProviderConfiguration: " + authProviderConfiguration);
        forceMappingWithCredential(activity, providerName, userId, accessToken, forcingMappingKey, authProviderConfiguration, authProviderCredential, wrappedDataCallback);
    }

    /**
     * The logout error is ignored; the mapping flow runs whatever the logout result.
     */
    private static void runMappingJobAfterLogout(final Runnable loginAndMappingJob, GamebaseException gbException) {
        loginAndMappingJob.run();
    }

    /**
     * A provider login error ends the flow through the wrapper; otherwise the credential is sent
     * to the server through loginWithProviderConfig.
     */
    private void onLoginWithAdditionalInfoResult(final String providerName, final GamebaseDataCallback wrappedDataCallback, final Map additionalProviderInfo, final Activity activity, AuthProviderCredential providerCredential, GamebaseException gbException) {
        if (gbException != null) {
            Logger.d(TAG, "Login to provider " + providerName + " failed.");
            wrappedDataCallback.onCallback(null, gbException);
            return;
        }
        AuthProviderConfiguration providerConfig = providerManager.getProviderSettings(providerName);
        Map<String, Object> credentialParams = providerCredential.toMap();
        // The flag is copied because the failure path in loginWithProviderConfig reads it from the
        // credential through isAlreadyLoggedInIgnored, not from the additional info.
        if (isAdditionalInfoIgnoringLogin(additionalProviderInfo)) {
            credentialParams.put("ignore_already_logged_in", Boolean.TRUE);
        }
        loginWithProviderConfig(activity, providerConfig, new AuthProviderCredential(credentialParams), wrappedDataCallback);
    }

    /**
     * Common end of every wrapped data callback. The flag is cleared and the error stored before
     * the caller's callback, so the caller may start a new flow from inside it.
     */
    private void finishLogin(final GamebaseDataCallback callback, Object data, GamebaseException gbException) {
        endAuthProcess();
        setLastAuthException(gbException);
        if (gbException != null) {
            Logger.w(TAG, gbException.toString());
        }
        if (callback != null) {
            callback.onCallback(data, gbException);
        }
    }

    /**
     * Same steps as finishLogin for callbacks that carry only an error.
     */
    private void finishWithCallback(final GamebaseCallback callback, GamebaseException gbException) {
        endAuthProcess();
        setLastAuthException(gbException);
        if (gbException != null) {
            Logger.w(TAG, gbException.toString());
        }
        if (callback != null) {
            callback.onCallback(gbException);
        }
    }
}
