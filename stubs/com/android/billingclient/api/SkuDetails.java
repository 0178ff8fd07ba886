package com.android.billingclient.api;

/** Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api, not served here): a product, by its sku id and price. */
public class SkuDetails {
    /**
     * Play Billing exposes these through getSku and getPrice, which this stub lacks.
     */
    final String sku;
    final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }
}
