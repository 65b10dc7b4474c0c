// Stand-in for the Naver login SDK's com.nhn.android.naverlogin.OAuthLogin. Login never succeeds:
// startOauthLoginActivity calls handler.run(false) at once; getAccessToken and requestApi return null;
// init and logout do nothing.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

public class OAuthLogin {
    private static OAuthLogin instance;

    private OAuthLogin() {
    }

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    public static String getVersion() {
        return "stub";
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void logout(Context context) {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        handler.run(false);
    }

    public String getAccessToken(Context context) {
        return null;
    }

    public String requestApi(Context context, String accessToken, String url) {
        return null;
    }
}
