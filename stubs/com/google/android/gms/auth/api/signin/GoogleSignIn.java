package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin, not served here):
 * the sign-in intent's result is the account a test set with setSignedInAccount, or, with none, fails with
 * ApiException 12501 (sign-in cancelled).
 */
public final class GoogleSignIn {
    private static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    /** Test hook: the Google account the user picks when signing in; a null id means none. */
    public static void setSignedInAccount(String id, String email, String givenName, String familyName, String photoUrl, String idToken) {
        signedIn = id == null ? null
                : new GoogleSignInAccount(id, email, givenName, familyName, photoUrl != null ? Uri.parse(photoUrl) : null, idToken);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        final GoogleSignInAccount account = signedIn;
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (account != null) {
                    return account;
                }
                ApiException failure = new ApiException(12501);
                if (exceptionType.isInstance(failure)) {
                    throw exceptionType.cast(failure);
                }
                throw new IllegalStateException(failure);
            }
        };
    }
}
