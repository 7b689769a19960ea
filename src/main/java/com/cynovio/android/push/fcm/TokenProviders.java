/*
 * Lazily creates one shared TokenProvider through the holder class on the first getInstance call,
 * choosing FirebaseInstanceIdProvider and falling back to FirebaseMessagingProvider when its class
 * cannot be loaded.
 */
package com.cynovio.android.push.fcm;

class TokenProviders {
    static synchronized TokenProvider getInstance() {
        return ProviderHolder.instance;
    }

    private static class ProviderHolder {
        static final TokenProvider instance = createProvider();
    }

    private static TokenProvider createProvider() {
        try {
            return new FirebaseInstanceIdProvider();
        } catch (NoClassDefFoundError e) {
            return new FirebaseMessagingProvider();
        }
    }
}
