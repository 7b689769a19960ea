/*
 * Creates a new Google sign-in AuthProvider instance on each create call.
 */
package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

public final class AuthProviderFactory {
    public static AuthProvider create() {
        return new AuthGoogle();
    }
}
