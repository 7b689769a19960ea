// Stand-in for the Facebook SDK's LoginBehavior (facebook-common 16): the app or the web login.
package com.facebook.login;

/**
 * Only two of the SDK's login behaviors.
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_ONLY
}
