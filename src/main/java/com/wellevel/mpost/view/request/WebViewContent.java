/*
 * Shows one web page in a full-screen activity, taking the page title and address from the
 * launching intent's "WebTitle" and "WebUrl" extras. onCreate configures the WebView with
 * scrollbars off, JavaScript on, a script bridge and dialog and URL-handling clients, then loads
 * the address. The top button closes the activity.
 */
package com.wellevel.mpost.view.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;

@Deprecated
public class WebViewContent extends Activity {

    private String url;
    private String title;
    private WebView webView;
    TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webviewcontent);

        webView = (WebView) findViewById(R.id.webview);

        Intent intent = getIntent();
        title = intent.getStringExtra("WebTitle");
        url = intent.getStringExtra("WebUrl");
        titleView = (TextView) findViewById(R.id.webtitle);

        titleView.setText(title);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach CommonJavascriptInterface through the global name "android", and the
        // bridge is also given this WebView.
        webView.addJavascriptInterface(new CommonJavascriptInterface(this, webView),"android");
        webView.setWebChromeClient(new JsDialogChromeClient());
        // The override only delegates to SchemeWebViewClient, so URL routing is entirely that
        // class's behaviour.
        webView.setWebViewClient(new SchemeWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view,url);
            }
        });

        // Loading comes last so the bridge and both clients are already attached when the first
        // page request starts.
        webView.loadUrl(url);

        findViewById(R.id.toppre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
