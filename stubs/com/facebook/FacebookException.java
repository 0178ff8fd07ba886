package com.facebook;

/** Stand-in for the Facebook SDK's FacebookException (com.facebook, not served here); never raised here. */
public class FacebookException extends RuntimeException {
}
