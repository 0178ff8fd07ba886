package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdError (com.google.android.gms.ads, not served here); the stand-in ads never fail. */
public class AdError {
}
