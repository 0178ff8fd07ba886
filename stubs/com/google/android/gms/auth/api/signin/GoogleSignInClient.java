package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin, not served here):
 * gives the sign-in intent; its result is read with GoogleSignIn.getSignedInAccountFromIntent.
 */
public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /**
     * The intent here carries no sign-in options; the real client's does.
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
