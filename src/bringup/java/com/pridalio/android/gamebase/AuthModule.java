package com.pridalio.android.gamebase;

/**
 * Bring-up scaffold (see README): no user is logged in until auth is in the build. Deleted when the
 * real AuthModule is in the build.
 */
public class AuthModule {
    private static final AuthModule instance = new AuthModule();

    public static AuthModule getInstance() {
        return instance;
    }

    public String getUserId() {
        return null;
    }

    public String getAccessToken() {
        return null;
    }
}
