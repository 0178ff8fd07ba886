package com.facebook;

import java.util.Date;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's AccessToken (com.facebook, not served here): the token of the Facebook
 * account signed in on the device. There is none unless a test sets one with setSignedInAccount.
 */
public final class AccessToken {
    private static AccessToken signedIn;

    private final String token;
    private final Date expires;
    final JSONObject profile;

    private AccessToken(String token, Date expires, JSONObject profile) {
        this.token = token;
        this.expires = expires;
        this.profile = profile;
    }

    /**
     * Test hook: signs a Facebook account in on the device. profile holds the account's Graph fields
     * (id, name, first_name, last_name, email, picture: {data: {url}}); the token expires in 60 days.
     * A null token signs it out again.
     */
    public static void setSignedInAccount(String token, JSONObject profile) {
        signedIn = token == null ? null
                : new AccessToken(token, new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000),
                        profile != null ? profile : new JSONObject());
    }

    /** The account set by a test, or null: what the stand-in LoginButton's login ends with. */
    public static AccessToken getSignedInAccount() {
        return signedIn;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
