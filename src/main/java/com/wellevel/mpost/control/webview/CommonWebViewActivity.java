/*
 * Shows the page named by the url extra in a JavaScript-enabled WebView with caching off, titled
 * by the title extra or a default string. The page can call CommonJavascriptInterface as android,
 * and navigation goes through a SchemeWebViewClient subclass. When a page on the start URL's host
 * finishes loading, the activity passes the user numbers and phone number to the page's setuserNo
 * function. A static flag set at each page start lets one JavaScript alert through; a later alert
 * is confirmed silently and detaches the chrome client.
 */
package com.wellevel.mpost.control.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebViewActivity extends Activity {
    /**
     * Static reference to the most recently created instance, set in onCreate and not cleared in
     * onDestroy.
     */
    public static Activity currentActivity = null;
    /**
     * Static, so it is shared by every instance; it is true from onPageStarted until an alert
     * consumes it.
     */
    private static boolean isPageRunning = false;
    private WebView webView;
    private TextView titleView;

    class AlertChromeClient extends JsDialogChromeClient {
        AlertChromeClient() {
        }

        /**
         * The first alert after a page start goes to the superclass dialog handling and clears the
         * flag. Any alert while the flag is false is confirmed without display and removes the
         * chrome client, so later alerts in this WebView no longer reach this class.
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("123123", "isPageRunning ::: " + CommonWebViewActivity.isPageRunning);
            if (CommonWebViewActivity.isPageRunning) {
                CommonWebViewActivity.isPageRunning = false;
                return super.onJsAlert(view, url, message, result);
            }
            CommonWebViewActivity.this.webView.setWebChromeClient(null);
            result.confirm();
            return true;
        }
    }

    class PageWebViewClient extends SchemeWebViewClient {
        PageWebViewClient(Activity activity) {
            super(activity);
        }

        /**
         * Runs super first, then acts only for URLs on the start host. It builds the colon-joined
         * user numbers for the clientComSeqno extra, the same way as
         * CommonJavascriptInterface.getUserNoForM, and passes them with the phone number to
         * setuserNo. A JSONException skips the JavaScript call entirely.
         */
        public void onPageFinished(WebView view, String url) {
            Log.d("123123", "onPageFinished");
            super.onPageFinished(view, url);
            if (!CommonWebViewActivity.this.isStartHost(url)) {
                return;
            }
            String clientSeqno = CommonWebViewActivity.this.getIntent().getStringExtra("clientComSeqno");
            String mUserNoStr = "";
            JSONObject mUserNoJson = new JSONObject();
            int i = 0;
            mUserNoJson = DataUtil.buildUserNoJson(CommonWebViewActivity.this, clientSeqno);
            try {
                String mMobilePhoneNumber = SystemUtil.getPhoneNumber(CommonWebViewActivity.this);
                while (mUserNoJson.length() > i) {
                    String mUserNoStr2 = (mUserNoStr + mUserNoJson.getString("userNo" + String.valueOf(i + 1))) + ":";
                    if (mUserNoJson.length() - 1 == i) {
                        mUserNoStr2 = mUserNoStr2.substring(0, mUserNoStr2.length() - 1);
                    }
                    i++;
                    mUserNoStr = mUserNoStr2;
                }
                CommonWebViewActivity.this.webView.loadUrl("javascript:setuserNo('" + mUserNoStr + "', '" + mMobilePhoneNumber + "');");
            } catch (JSONException e) {
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset on every page start, so each navigation allows one shown alert again.
            CommonWebViewActivity.isPageRunning = true;
            Log.d("123123", "onPageStarted");
            Log.d("123123", "isPageRunning ::: " + CommonWebViewActivity.isPageRunning);
            super.onPageStarted(view, url, favicon);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    class TopPreClickListener implements View.OnClickListener {
        TopPreClickListener() {
        }

        public void onClick(View v) {
            CommonWebViewActivity.this.finish();
        }
    }

    /**
     * Compares only hosts, ignoring letter case, so scheme, port and path do not matter. A missing
     * start url, a null url or a start URL without a host all give false.
     */
    private boolean isStartHost(String url) {
        String startUrl = getIntent().getStringExtra("url");
        if (startUrl == null || url == null) {
            return false;
        }
        String startHost = Uri.parse(startUrl).getHost();
        return startHost != null && startHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * With no WebView, back does nothing, not even finishing the activity; otherwise it walks the
     * WebView history before leaving.
     */
    public void onBackPressed() {
        if (this.webView == null) {
            return;
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);
        Log.d("123123", "onCreate");
        currentActivity = this;
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        this.webView = (WebView) findViewById(R.id.common_webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.clearCache(true);
        // Cache mode 2 is WebSettings.LOAD_NO_CACHE; together with clearCache(true), pages are not
        // served from cache.
        this.webView.getSettings().setCacheMode(2);
        // Registered before the first loadUrl, so the android object exists on the initial page.
        this.webView.addJavascriptInterface(new CommonJavascriptInterface(this, this.webView), "android");
        this.webView.setWebViewClient(new PageWebViewClient(this));
        this.webView.setWebChromeClient(new AlertChromeClient());
        // With no url extra nothing is loaded, but the title and back button are still set up.
        if (url != null && url.length() > 0) {
            Map<String, String> headers = new HashMap();
            // The mobileNo header goes only with this first request, not with later navigations.
            headers.put("mobileNo", SystemUtil.getPhoneNumber(this));
            this.webView.loadUrl(SecureUrls.upgradeToHttps(url), headers);
        }
        this.titleView = (TextView) findViewById(R.id.common_webview_title);
        if (title == null || title.length() <= 0) {
            this.titleView.setText(R.string.common_webview_title);
        } else {
            this.titleView.setText(title);
        }
        findViewById(R.id.common_webview_toppre).setOnClickListener(new TopPreClickListener());
    }

    protected void onDestroy() {
        Log.d("123123", "onDestroy");
        // The chrome client is detached before destroy so AlertChromeClient is no longer called
        // while the WebView is torn down.
        this.webView.setWebChromeClient(null);
        this.webView.destroy();
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
        // Start and stop are reported to Google Analytics in matching pairs from onStart and
        // onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
