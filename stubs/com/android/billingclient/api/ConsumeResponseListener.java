package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient.api, not served here). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
