package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ConsumeParams (com.android.billingclient.api, not served here): the purchase token to consume. */
public class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // build accepts a missing token in this stub, unlike Play Billing, which throws
            // IllegalArgumentException.
            return new ConsumeParams(purchaseToken);
        }
    }
}
