/*
 * Guest login provider whose operations need no network or UI. initialize takes the access token
 * from the configuration and uses it both as the credential token and as the guest profile's user
 * id. login, logout and withdraw then report success at once to any non-null callback. Calls made
 * before initialize see a null token and a null profile.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

public class GuestAuthProvider implements AuthProvider {

    private String guestIdPAccessToken;
    private GuestAuthProfile profile;

    @Override
    public String getProviderName() {
        // "guest" is also the provider name that login puts into the credential it builds.
        return "guest";
    }

    public boolean isAvailable() {
        return true;
    }

    public String getExtraInfo() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration configuration) {
        // The token is stored and the profile is built before Validate.checkNotEmpty runs, so both
        // are set even if that check rejects an empty token.
        guestIdPAccessToken = configuration.getAccessToken();
        profile = new GuestAuthProfile(guestIdPAccessToken);

        Validate.checkNotEmpty(guestIdPAccessToken, "mGuestIdPAccessToken");
    }

    @Override
    public void login(final Activity activity,
                      @NonNull final AuthProviderConfiguration authProviderConfiguration,
                      @Nullable final LoginCallback callback) {

        // Login always succeeds at once, with the guest profile. A null callback is allowed and just
        // gets nothing.
        AuthProviderCredential result = new AuthProviderCredential("guest", guestIdPAccessToken, null);

        if (callback != null) {
            callback.onSuccess(result, profile);
        }
    }

    @Override
    public void withdraw(@NonNull final Activity activity, @Nullable final WithdrawCallback callback) {
        // Withdraw only reports success; the activity is not used.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void logout(@Nullable final Activity activity,
                       @Nullable final LogoutCallback callback) {
        // Logout only reports success, and a null activity is accepted.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }

    @Override
    public String getAdapterVersion() {
        // The adapter version is the SDK version.
        return Gamebase.getSDKVersion();
    }

    @Override
    public String getUserId() {
        // Null until initialize has run.
        return profile == null ? null : profile.getUserId();
    }

    @Override
    public GamebaseException getInitializationError() {
        // do nothing
        return null;
    }
}
