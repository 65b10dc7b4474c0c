// Stand-in for the Facebook SDK's com.facebook.login.LoginResult: holds the access token. Never produced by
// the LoginManager stand-in, since login never succeeds.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
