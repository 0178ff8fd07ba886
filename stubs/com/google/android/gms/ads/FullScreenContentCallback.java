package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads, not served here): a shown ad's events. */
public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
