// Stand-in for the Naver login SDK's com.nhn.android.naverlogin.OAuthLoginHandler: a Handler whose run(boolean)
// the OAuthLogin stand-in calls with the login outcome (always false).
package com.nhn.android.naverlogin;

import android.os.Handler;

@SuppressWarnings("deprecation") // Handler(): bound to the creating thread's looper, like the real one
public abstract class OAuthLoginHandler extends Handler {
    public abstract void run(boolean success);
}
