package com.google.android.play.core.tasks;

/** Stand-in for Play Core's OnFailureListener (com.google.android.play.core.tasks, not served here). */
public interface OnFailureListener {
    void onFailure(Exception e);
}
