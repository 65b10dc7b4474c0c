/*
 * Exposes methods to page JavaScript through WebView.addJavascriptInterface; only methods marked
 * @JavascriptInterface are callable. Such calls arrive on a WebView background thread, so history
 * navigation and the ad-ID consent write are handed to the activity's UI thread. Queries such as
 * login status, phone number and user numbers return directly. Preference and phone lookups use
 * the application context, and navigation uses the WebView given to the constructor.
 */
package com.wellevel.mpost.control.webview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.control.bill.BillDownTask;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.view.bill.BillCloudActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonJavascriptInterface {
    private Activity mActivity;
    private Context mContext;
    private WebView mWebView;

    /**
     * activity must be non-null, since its application context is read here at once.
     */
    public CommonJavascriptInterface(Activity activity, WebView webview) {
        this.mWebView = webview;
        this.mActivity = activity;
        this.mContext = this.mActivity.getApplicationContext();
    }

    @JavascriptInterface
    public void historyBack() {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The history check runs on the UI thread at navigation time, so an empty history
                // makes the call a no-op.
                if (CommonJavascriptInterface.this.mWebView.canGoBack()) {
                    CommonJavascriptInterface.this.mWebView.goBack();
                }
            }
        });
    }

    @JavascriptInterface
    public void historyForward() {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (CommonJavascriptInterface.this.mWebView.canGoForward()) {
                    CommonJavascriptInterface.this.mWebView.goForward();
                }
            }
        });
    }

    @JavascriptInterface
    public boolean isLogOnUser() {
        return PreferenceStore.getInstance(this.mContext).isLoginStatus();
    }

    @JavascriptInterface
    public void refreshbill() {
        // Runs a BillDownTask for the static BillCloudActivity.currentContext, not for this
        // interface's activity.
        new BillDownTask(BillCloudActivity.currentContext).execute(new Void[0]);
    }

    @JavascriptInterface
    public void agreeTermsGetADID(final boolean checked) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Any exception from storing the flag is swallowed, and the page gets no
                    // result either way.
                    RegisterPrefs.getInstance(CommonJavascriptInterface.this.mContext).setAdidTerm(checked);
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void finishActivity() {
        Log.d("123123", "finish");
        this.mActivity.finish();
    }

    @JavascriptInterface
    public String getPhoneNo() {
        return SystemUtil.getPhoneNumber(this.mContext);
    }

    /**
     * Joins userNo1 through userNoN from DataUtil.buildUserNoJson with colons, where N is the
     * object's key count; keys A and B give A:B, and no keys give an empty string. The trailing
     * colon is cut only on the last pass, so if a userNoK key is missing, the JSONException
     * returns the part built so far, still ending in a colon.
     */
    @JavascriptInterface
    public String getUserNoForM(String xpert) {
        String mUserNoStr = "";
        JSONObject mUserNoJson = new JSONObject();
        int i = 0;
        mUserNoJson = DataUtil.buildUserNoJson(this.mContext, xpert);
        try {
            while (mUserNoJson.length() > i) {
                mUserNoStr = (mUserNoStr + mUserNoJson.getString("userNo" + String.valueOf(i + 1))) + ":";
                if (mUserNoJson.length() - 1 == i) {
                    mUserNoStr = mUserNoStr.substring(0, mUserNoStr.length() - 1);
                }
                i++;
            }
        } catch (JSONException e) {
        }
        return mUserNoStr;
    }
}
