/*
 * Shows the bundled legal notice HTML from the app's assets in a WebView, with JavaScript enabled,
 * scroll bars hidden and a white background. The toppre view closes the screen, and visibility
 * events go to analytics above API level FROYO.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.control.contents.ContentsChromeClient;
import com.wellevel.mpost.control.webview.BaseWebViewClient;

public class SetLicense extends Activity {

	String TAG = "MPost : SetLicense";

	/**
	 * widget
	 */

	// 웹뷰
	private WebView webView;

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_license);

		webView = (WebView) findViewById(R.id.webview);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setBackgroundColor(Color.WHITE);
		// Custom chrome and web view clients receive the page callbacks instead of the WebView
		// defaults.
		webView.setWebChromeClient(new ContentsChromeClient());
		webView.setWebViewClient(new BaseWebViewClient());

		StringBuffer sb = new StringBuffer();
		sb.append("file:///android_asset/");
		sb.append("license");
		sb.append("/");
		sb.append("legal_notice.html");

		webView.loadUrl(sb.toString());

		findViewById(R.id.toppre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are reported only above API level FROYO.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }
}
