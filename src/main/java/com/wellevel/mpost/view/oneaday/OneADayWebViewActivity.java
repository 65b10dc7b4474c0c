/*
 * Shows one page from the intent in a WebView with JavaScript on, a bridge object for page
 * scripts, a scheme-aware page client and a JS dialog client. The static flag links this screen to
 * other screens: they set it, and onResume consumes it with one reload. Back moves through the
 * page history before it closes the activity.
 */
package com.wellevel.mpost.view.oneaday;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;

/**
 * Web view for oneaday:// links (extras "title" and "url"). The login screens set needsReload
 * after a login, and the page is then reloaded on the next resume.
 */
public class OneADayWebViewActivity extends Activity {
    /**
     * Static, so every instance shares one flag.
     */
    public static boolean needsReload = false;
    private WebView webView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);
        // A fresh page already loads with the current login.
        needsReload = false;
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        this.webView = (WebView) findViewById(R.id.common_webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as "android". This needs JavaScript, which is enabled on
        // the line above.
        this.webView.addJavascriptInterface(new CommonJavascriptInterface(this, this.webView), "android");
        this.webView.setWebViewClient(new SchemeWebViewClient(this));
        this.webView.setWebChromeClient(new JsDialogChromeClient());
        // A null or empty url leaves the view blank, but the title and back button are still set
        // up.
        if (url != null && url.length() > 0) {
            this.webView.loadUrl(SecureUrls.upgradeToHttps(url));
        }
        TextView titleView = (TextView) findViewById(R.id.common_webview_title);
        if (title == null || title.length() <= 0) {
            titleView.setText(R.string.common_webview_title);
        } else {
            titleView.setText(title);
        }
        findViewById(R.id.common_webview_toppre).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void onResume() {
        super.onResume();
        if (needsReload) {
            // Cleared before the reload, so a later resume does not reload again until the flag is
            // set anew.
            needsReload = false;
            this.webView.reload();
        }
    }

    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected void onDestroy() {
        // Releases the WebView's resources; webView must not be used after this call.
        this.webView.destroy();
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
