package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks, not served here): a finished
 * operation whose result getResult gives, or throws the failure when it is of the asked type; a success
 * listener hears the result on the main looper.
 */
public abstract class Task<TResult> {
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Also hides an exception thrown by the listener itself, unlike the real Task.
                    listener.onSuccess(getResult(RuntimeException.class));
                } catch (Throwable failure) {
                    /* a failed task tells no success listener */
                }
            }
        });
        return this;
    }
}
