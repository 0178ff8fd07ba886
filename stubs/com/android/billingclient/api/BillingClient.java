/*
 * newBuilder ignores its context, startConnection reports OK at once, and launchBillingFlow
 * ignores its activity and opens no screen, whereas the real client connects to Google Play and
 * shows its purchase screen.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play Billing's BillingClient, the older SkuDetails API (com.android.billingclient.api,
 * not served here). Nothing is paid: the purchase flow ends USER_CANCELED with no purchase, unless a test set
 * the next purchase with setNextPurchase; then the flow delivers that purchase (of the flow's product) with OK
 * and consuming it works. The store holds no earlier purchases, and every sku asked about exists.
 * Answers come on the main looper, and none after endConnection.
 */
public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static String nextPurchaseToken;
    private static String nextOrderId;

    /** Test hook: the next purchase flow is paid, giving a purchase with this token and order id (null token: unpaid). */
    public static void setNextPurchase(String purchaseToken, String orderId) {
        nextPurchaseToken = purchaseToken;
        nextOrderId = orderId;
    }

    private final PurchasesUpdatedListener listener;
    private final Set<String> owned = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas the real builder turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ended = true;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<Purchase>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            // Every sku gets the same fixed price, where the real client reports each product's
            // own price.
            details.add(new SkuDetails(sku, "$0.99"));
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = nextPurchaseToken == null ? null
                : new Purchase(nextPurchaseToken, nextOrderId,
                        params.obfuscatedAccountId != null ? new AccountIdentifiers(params.obfuscatedAccountId) : null);
        nextPurchaseToken = null;
        nextOrderId = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (purchase != null) {
                    owned.add(purchase.getPurchaseToken());
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (owned.remove(params.purchaseToken)) {
                    responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
                } else {
                    responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
                }
            }
        });
    }

    private void post(final Runnable answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ended) {
                    answer.run();
                }
            }
        });
    }
}
