package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms.ads.rewarded, not served here): the reward earned; the app reads nothing from it. */
public interface RewardItem {
}
