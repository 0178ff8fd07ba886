package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login, not served here). Logging out of the app
 * leaves the Facebook account on the device (AccessToken.setSignedInAccount) as it is, so logOut does nothing.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
