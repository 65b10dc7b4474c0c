/*
 * Shows one web page whose URL and title come from the "WebUrl" and "WebTitle" intent extras, in a
 * WebView with both scrollbars hidden, JavaScript on and the shared JavaScript bridge registered
 * as "android". The top button gets a listener built with this activity.
 */
package com.wellevel.mpost.view.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.control.contents.ContentsChromeClient;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;

public class WebViewContent extends Activity {
	private WebView webView;
	TextView titleView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewcontent);

		webView = (WebView) findViewById(R.id.webview);
		Intent intent = getIntent();
		// Stored in the fields declared at the end of the class.
		webTitle = intent.getStringExtra("WebTitle");
		webUrl = intent.getStringExtra("WebUrl");

		titleView = (TextView) findViewById(R.id.webtitle);

		titleView.setText(webTitle);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		webView.getSettings().setJavaScriptEnabled(true);
		// Added before loadUrl so the page can use the bridge on its first load.
		webView.addJavascriptInterface(new CommonJavascriptInterface(this, webView), "android");
		webView.setWebChromeClient(new ContentsChromeClient());
		webView.setWebViewClient(new ContentWebViewClient(this));

		webView.loadUrl(webUrl);

		findViewById(R.id.toppre).setOnClickListener(new ContentCloseListener(this));
	}

	private String webTitle;
	private String webUrl;

}
