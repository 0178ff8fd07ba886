package com.google.android.play.core.review;

/** Stand-in for Play Core's ReviewInfo (com.google.android.play.core.review, not served here): a granted review flow; carries nothing. */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
