package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin, not served here): the signed-in account's fields. */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String givenName, String familyName, Uri photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
