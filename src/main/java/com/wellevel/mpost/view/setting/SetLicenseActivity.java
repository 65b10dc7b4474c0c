/*
 * Displays the legal notice HTML bundled in the app assets, in a WebView with JavaScript on,
 * scroll bars hidden and a white background, using the shared scheme-aware client and JavaScript
 * dialog client. The top back button starts SetMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
 * clears screens above an existing SetMainActivity in the task, and then finishes this one.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;

public class SetLicenseActivity extends Activity {
	private WebView webView;
	String tag = "MPost : SetLicenseActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_license);

		webView = (WebView) findViewById(R.id.webview);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.WHITE);
		webView.setWebChromeClient(new JsDialogChromeClient());
		webView.setWebViewClient(new SchemeWebViewClient(this));


		Uri uri = Uri.parse("file:///android_asset/license/"
				+ "legal_notice.html");
		webView.loadUrl(uri.toString());

		findViewById(R.id.toppre).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_back = new Intent(SetLicenseActivity.this,
						SetMainActivity.class);
				intent_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_back);
				finish();
			}
		});
	}

	@Override
	public void onStart() {

		super.onStart();
		// Start and stop reports bracket the time this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {

		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
