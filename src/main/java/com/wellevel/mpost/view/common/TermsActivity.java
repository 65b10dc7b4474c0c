/*
 * Shows one of three terms documents in a WebView, chosen by the "termsType" intent extra, under a
 * matching title and a top button labelled home or back by "isFromMain". Before anything is
 * loaded, the two terms versions held in PreferenceStore are compared as numbers. If the common
 * version is newer, an async download request is sent and onResult loads the local file once it
 * answers. Otherwise the local file for the current version is loaded straight away. The page
 * lives under a folder named by the current version, so that stored value decides which copy is
 * shown.
 */
package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;

import java.io.File;

public class TermsActivity extends Activity implements ResultListener {
	private WebView webView;
	/**
	 * Changes only the top button's label; a click calls onBackPressed either way.
	 */
	private boolean isFromMain;
	/**
	 * 0 selects the service terms, 1 the personal-information agreement, and any other value (2 by
	 * default in onCreate) the personal-information policy.
	 */
	private int termsType;

	/**
	 * 제목, 상단 버튼 및 WebView 설정
	 */
	private void setupWebView() {
		if (termsType == 0) {
			((TextView) findViewById(R.id.common_webview_title))
					.setText(R.string.terms_title_service);
		} else if (termsType == 1) {
			((TextView) findViewById(R.id.common_webview_title))
					.setText(R.string.terms_title_personal_agreement);
		} else {
			((TextView) findViewById(R.id.common_webview_title))
					.setText(R.string.terms_title_personal_policy);
		}

		if (isFromMain)
			((Button) findViewById(R.id.common_webview_toppre))
					.setText(R.string.common_home);
		else
			((Button) findViewById(R.id.common_webview_toppre))
					.setText(R.string.common_back);

		findViewById(R.id.common_webview_toppre).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						TermsActivity.this.onBackPressed();
					}
				});

		webView = (WebView) findViewById(R.id.common_webview);

		// JavaScript is needed for the page to reach the interface registered below under the name
		// "android".
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Clearing the cache and using LOAD_NO_CACHE keep the WebView from showing a cached page
		// in place of the file currently on disk.
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// JS 인터페이스 설정
		webView.addJavascriptInterface(new CommonJavascriptInterface(this,
				webView), "android");

		// 이동할 URL 을 변환한 뒤 처리
		webView.setWebViewClient(new SchemeWebViewClient(this) {
			// Adds nothing of its own and only delegates to the scheme client.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The scheme client passes every navigation URL through SecureUrls.upgradeToHttps
				// and loads the upgraded URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// JS Alert 관리
		webView.setWebChromeClient(new JsDialogChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// Must run after the WebView is configured, because both paths end in loadLocalTerms,
		// which loads into webView.
		if (hasNewerTerms())
			requestTermsDownload();
		else
			loadLocalTerms();
	}

	/**
	 * Parses both stored strings as longs and reports true only when the common version is
	 * strictly greater, e.g. "3" against "2" gives true and "2" against "2" gives false; any parse
	 * failure, including a null or non-numeric value, is swallowed and reads as false.
	 */
	private boolean hasNewerTerms() {
		String commonTermsVersion = PreferenceStore.getInstance(this)
				.getCommonTermsVersion();
		String currentTermsVersion = PreferenceStore.getInstance(this)
				.getCurrentTermsVersion();

		boolean hasNewerTerms = false;
		try {
			if (Long.parseLong(commonTermsVersion) > Long
					.parseLong(currentTermsVersion))
				hasNewerTerms = true;
		} catch (Exception e) {
		}
		return hasNewerTerms;
	}

	/**
	 * The answer arrives in onResult as a DownloadTerms result, and the page is loaded there.
	 */
	private void requestTermsDownload() {
		ServerRequest request = ServerRequest
				.createDownloadTerms(getApplicationContext());
		request.setListener(this);
		request.sendAsync(true);
	}

	private void loadLocalTerms() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					if (termsType == 0)
						webView.loadUrl("file://" + "/data/data/com.wellevel.mpost/files/terms"
								+ File.separator
								+ PreferenceStore.getInstance(
										TermsActivity.this).getCurrentTermsVersion()
								+ File.separator
								+ "terms1_service.html");
					else if (termsType == 1)
						webView.loadUrl("file://" + "/data/data/com.wellevel.mpost/files/terms"
								+ File.separator
								+ PreferenceStore.getInstance(
										TermsActivity.this).getCurrentTermsVersion()
								+ File.separator
								+ "terms2_personal_agreement.html");
					else
						webView.loadUrl("file://" + "/data/data/com.wellevel.mpost/files/terms"
								+ File.separator
								+ PreferenceStore.getInstance(
										TermsActivity.this).getCurrentTermsVersion()
								+ File.separator
								+ "terms_personal_policy.html");
				}
			}
		});
	}

	/**
	 * The current version is moved up to the common version only when resultCode is 0 and the
	 * params hold "SUCCESS" under the DownloadTerms key. The local page is loaded in every
	 * DownloadTerms case, so a failed download still shows the copy for the version already
	 * stored.
	 */
	@Override
	public void onResult(ServerRequest.RequestType type, int resultCode,
			ServerRequest request) {
		switch (type) {
		case DownloadTerms:
			if (resultCode == 0) {
				String value = (String) request.getParams().get(
						ServerRequest.RequestType.DownloadTerms.toString());

				if (value != null && value.equals("SUCCESS"))
					PreferenceStore.getInstance(this).setCurrentTermsVersion(
							PreferenceStore.getInstance(this)
									.getCommonTermsVersion());
			}

			loadLocalTerms();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_webview);

		Intent intent = getIntent();
		// With no extras the screen shows the back label and the policy document (type 2).
		isFromMain = intent.getBooleanExtra("isFromMain", false);
		termsType = intent.getIntExtra("termsType", 2);

		setupWebView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
