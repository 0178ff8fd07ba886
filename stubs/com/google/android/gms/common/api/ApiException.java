package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ApiException (com.google.android.gms.common.api, not served here):
 * a failed call with its status code (the real one takes a Status; this one takes the code).
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
