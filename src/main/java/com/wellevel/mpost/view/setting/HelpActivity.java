/*
 * Shows help content in a WebView, first downloading newer help data when the server version in
 * preferences is numerically higher than the local one. initViews wires the buttons and WebView
 * clients, then either registers this activity with RequestManager or shows the content at once.
 * On a download result, onTransactionResult records the new version and shows the content. Back
 * moves through the WebView history before leaving.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.service.RequestManager;
import com.wellevel.mpost.service.RequestType;
import com.wellevel.mpost.service.ResponseListener;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;

public class HelpActivity extends Activity implements ResponseListener {

	WebView webView;
	LinearLayout bottomButtons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		initViews();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT >  Build.VERSION_CODES.FROYO) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.reportActivityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT >  Build.VERSION_CODES.FROYO) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.reportActivityStop(this);
		}
	}	

	private void initViews() {
		((TextView)findViewById(R.id.help_title)).setText(R.string.help_title);
		((Button)findViewById(R.id.help_toppre)).setOnClickListener(new HelpPrevClickListener(this));
		
		webView = (WebView)findViewById(R.id.help_webview);
		// JavaScript is enabled and CommonJavascriptInterface is exposed to pages under the name
		// android. The cache is cleared and disabled, so content is loaded fresh each time.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.clearCache(true);
		webView.getSettings().setCacheMode(webView.getSettings().LOAD_NO_CACHE); 
		webView.addJavascriptInterface(new CommonJavascriptInterface(this, webView), "android");
		webView.setWebViewClient(new HelpWebViewClient(this));
		webView.setWebChromeClient(new HelpChromeClient(this));

		bottomButtons = (LinearLayout)findViewById(R.id.help_bottombtns);
		
		findViewById(R.id.help_btn).setOnClickListener(new HelpButtonListener(this));
		findViewById(R.id.help_cancel).setOnClickListener(new HelpCancelListener(this));
		findViewById(R.id.help_mailtohelp).setOnClickListener(new HelpMailListener(this));
		findViewById(R.id.help_calltohelp).setOnClickListener(new HelpCallListener(this));

		if (isUpdateNeeded()) {
			fetchHelpData();
		} else {
			showContent();
		}
	}

	/**
	 * For example, local 3 and server 5 return true. Equal values return false, and so do null or
	 * non-numeric strings, through the caught parse exception.
	 */
	private boolean isUpdateNeeded() {
		String localVersion = AppPreferences.getInstance(this).getLocalVersion();
		String serverVersion = AppPreferences.getInstance(this).getServerVersion();

		boolean needUpdate = false;
		try {
			if (Long.parseLong(localVersion) < Long.parseLong(serverVersion)) {
				needUpdate = true;
			}
		} catch (Exception e) {
			// do nothing
		}

		return needUpdate;
	}

	private void fetchHelpData() {
		RequestManager requestManager = RequestManager.getInstance(this.getApplicationContext());
		// This activity receives the response in onTransactionResult.
		requestManager.addResponseListener(this);

		requestManager.execute(true);
	}

	private void showContent() {
		// Runs ShowContentRunnable on the UI thread, so this can be called from any thread.
		runOnUiThread(new ShowContentRunnable(this));
	}

	@Override
	public void onTransactionResult(RequestType requestType, int resultCode, RequestManager responseManager) {
		switch (requestType) {
		case DownloadHelp:
			// The local version advances only on result code 0 with the text SUCCESS. Content is
			// shown either way, so after a failed download the next launch tries again.
			if (resultCode == 0) {
				String resultMsg = (String)(responseManager.getResponseData().get(RequestType.DownloadHelp.toString()));
				if (resultMsg != null && resultMsg.equals("SUCCESS")) {
					AppPreferences.getInstance(this).setLocalVersion(AppPreferences.getInstance(this).getServerVersion());
				}
			}

			showContent();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// When webView is null, the back press is swallowed.
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}

}
