package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's Purchase (com.android.billingclient.api, not served here): a bought product's token and order. */
public class Purchase {
    private final String purchaseToken;
    private final String orderId;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String purchaseToken, String orderId, AccountIdentifiers accountIdentifiers) {
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        // Always empty in this stub, while Play Billing returns the payload stored with the
        // purchase.
        return "";
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
