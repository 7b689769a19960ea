// Stand-in for Google Play Billing's client library (com.android.billingclient:billing), in the shapes the SDK
// calls; see BillingClient.
package com.android.billingclient.api;

/** The obfuscated account and profile ids that the purchase flow set on a purchase. */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
