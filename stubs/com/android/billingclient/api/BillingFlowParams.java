package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient.api, not served here): the product to buy and the buyer's obfuscated account id. */
public class BillingFlowParams {
    final SkuDetails skuDetails;
    final String obfuscatedAccountId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId) {
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            // build accepts a missing SkuDetails in this stub, unlike Play Billing, which throws
            // IllegalArgumentException.
            return new BillingFlowParams(skuDetails, obfuscatedAccountId);
        }
    }
}
