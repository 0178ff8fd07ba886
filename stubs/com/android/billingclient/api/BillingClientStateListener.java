package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient.api, not served here). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
