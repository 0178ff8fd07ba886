package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads, not served here); the stand-in ads load unless a test sets no fill. */
public class LoadAdError extends AdError {
}
