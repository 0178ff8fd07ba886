package com.google.android.play.core.tasks;

/** Stand-in for Play Core's Task (com.google.android.play.core.tasks, not served here): an operation's outcome, told to listeners on the main looper. */
public abstract class Task<ResultT> {
    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);

    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);

    public abstract Task<ResultT> addOnFailureListener(OnFailureListener listener);

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();
}
