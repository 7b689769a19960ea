package com.pridalio.android.gamebase.auth.facebook;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

/**
 * A factory class to create an AuthProvider instance.
 */
public final class AuthProviderFactory {
    /**
     * Create an AuthProvider instance.
     * @return An AuthProvider instance.
     */
    public static AuthProvider create() {
        // Returns a new provider each call; no instance is shared.
        return new FacebookAuthProvider();
    }
}
