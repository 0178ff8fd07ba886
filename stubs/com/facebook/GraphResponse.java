package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse (com.facebook, not served here): handed to the callback, carries nothing. */
public class GraphResponse {
    GraphResponse() {
    }
}
