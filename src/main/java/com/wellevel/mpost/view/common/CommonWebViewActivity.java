/*
 * Shows a web page in a WebView, taking the address and screen title from the url and title intent
 * extras. It links the page to native code through a JavaScript object named android. The back key
 * walks the page history before closing the screen. A static instance field exposes the live
 * activity to other code, and start and stop are reported to Google Analytics.
 */
package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.common.net.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class CommonWebViewActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy only when it still refers to this activity, so an
     * older activity's teardown does not clear a newer one.
     */
    public  static Activity instance = null;
    WebView webView = null;

    private TextView titleView = null;

    @Override
    public void onBackPressed() {
        // When webView is null neither branch runs, so the back press is ignored.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_webview);
        instance = this;

        String requrl = getIntent().getStringExtra("url");
        String reqTitle   = getIntent().getStringExtra("title");
        webView = (WebView) findViewById(R.id.common_webview);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        // Clearing the cache and then setting LOAD_NO_CACHE makes every load come from the
        // network.
        webView.clearCache(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // JavaScript 인터페이스 클래스 맵핑
        webView.addJavascriptInterface(new CommonJavascriptInterface(this, webView), "android");

        // WebViewClient 클래스로 커스터마이징 한다.
        webView.setWebViewClient(new CommonWebViewClient(this));

        webView.setWebChromeClient(new CommonWebChromeClient(this));



        // A null or empty url leaves the WebView blank. Otherwise the request carries a mobileNo
        // header taken from DeviceInfo.
        if (null != requrl && requrl.length() > 0 ) {
            Map<String, String> extHeaders = new HashMap<String, String>();
            extHeaders.put("mobileNo", DeviceInfo.getMobileNo(this));
            webView.loadUrl(requrl, extHeaders);
        }

        titleView = (TextView) findViewById(R.id.common_webview_title);
        // Falls back to the string resource when the title extra is null or empty.
        if (null != reqTitle && reqTitle.length() > 0 ) {
            titleView.setText(reqTitle);
        } else {
            titleView.setText(R.string.common_webview_title);
        }

        findViewById(R.id.common_webview_toppre).setOnClickListener(new BackButtonListener(this));
    }

    // GA 적용
    @Override
    public void onStart() {
        super.onStart();

        // Reporting runs only above API level 8, and onStop applies the same check so starts and
        // stops stay paired.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
