package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks, not served here): a finished
 * operation whose result getResult gives, or throws the failure when it is of the asked type.
 */
public abstract class Task<TResult> {
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
