package com.android.billingclient.api;

/** Stand-in for Google Play Billing's AccountIdentifiers (com.android.billingclient.api, not served here): the obfuscated account id given to the purchase flow. */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
