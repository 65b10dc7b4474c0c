/*
 * Shows the FAQ page stored under the app's files directory in a WebView with JavaScript and a
 * bridge object named android. Before loading, setupWebView compares two FAQ version numbers kept
 * in PreferenceStore. When the common version is newer, it starts an async DownloadFaq request
 * whose result comes back through onResult, which records the version on success and then loads
 * the page either way. The top button is labelled from common_home or common_back depending on the
 * isFromMain extra, but both labels lead to onBackPressed.
 */
package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;

import java.io.File;

public class FaqActivity extends Activity implements ResultListener {
	
	private WebView webView;
	private boolean fromMain;


	/**
	 * WebView setup
	 */
	private void setupWebView() {
		((TextView) findViewById(R.id.common_webview_title)).setText(R.string.faq_title);
		if (fromMain) {
			((Button) findViewById(R.id.common_webview_toppre)).setText(R.string.common_home);
		} else {
			((Button) findViewById(R.id.common_webview_toppre)).setText(R.string.common_back);
		}

		findViewById(R.id.common_webview_toppre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webView = (WebView) findViewById(R.id.common_webview);
		// Clears and disables the WebView cache so every load fetches the content again.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Exposes CommonJavascriptInterface to page scripts as the window.android object.
		webView.addJavascriptInterface(new CommonJavascriptInterface(this, webView), "android");
		webView.setWebViewClient(new SchemeWebViewClient(this) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The scheme client passes every in-page navigation through
				// SecureUrls.upgradeToHttps and loads the upgraded URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.setWebChromeClient(new JsDialogChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// download the FAQ first when the server has a newer version
		if (this.hasNewerFaq()) {
			this.downloadFaq();
		} else {
			this.loadFaqPage();
		}
	}

	/**
	 * Both versions are parsed as longs; a missing or non-numeric value on either side makes the
	 * parse throw and the answer false, so the stored page is shown without a download. E.g.
	 * common "12" and current "10" give true.
	 */
	private boolean hasNewerFaq() {
		String commonVersion = PreferenceStore.getInstance(this).getCommonFaqVersion();
		String currentVersion = PreferenceStore.getInstance(this).getCurrentFaqVersion();

		boolean hasNewerFaq = false;
		try {
			long commVer = Long.parseLong(commonVersion);
			long currVer = Long.parseLong(currentVersion);

			hasNewerFaq = commVer > currVer;
		} catch (Exception e) {
			hasNewerFaq = false;
		}

		return hasNewerFaq;
	}

	private void downloadFaq() {
		// The activity is its own listener, so completion arrives in onResult with RequestType
		// DownloadFaq.
		ServerRequest request = ServerRequest.createDownloadFaq(getApplicationContext());
		request.setListener(FaqActivity.this);

		request.sendAsync(true);
	}

	private void loadFaqPage() {
		// Posted with runOnUiThread so the load runs on the UI thread whichever thread calls it,
		// including the request callback.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (webView != null) {
					webView.loadUrl("file:///data/data/com.wellevel.mpost/files/faq" + File.separator + "index.html");
				}
			}
		});
	}

	@Override
	/**
	 * 서버 요청 결과에 따라 처리
	 */
	public void onResult(ServerRequest.RequestType requestType, int resultCode, ServerRequest serverRequest) {
		switch(requestType) {
		case DownloadFaq:
			// The stored current version is advanced only when resultCode is 0 and the result
			// param reads SUCCESS; otherwise it stays behind, so the next visit tries the download
			// again.
			if (resultCode == 0) {
				String result = (String) serverRequest.getParams().get(ServerRequest.RequestType.DownloadFaq.toString());
				if (result != null && result.equals("SUCCESS")) {
					PreferenceStore.getInstance(FaqActivity.this).setCurrentFaqVersion(PreferenceStore.getInstance(FaqActivity.this).getCommonFaqVersion());
				}
			}
			// Reached on success and failure alike, so whatever page is on disk is shown even when
			// the download fails.
			this.loadFaqPage();
			break;
		default:
			break;
		}
	}

	@Override
	/**
	 * 백버튼 클릭 처리
	 */
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    @Override
	/**
	 * 액티비티 생성
	 */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);
		fromMain = getIntent().getBooleanExtra("isFromMain", false);
		this.setupWebView();
    }

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so Google Analytics sees the screen's visible
		// span.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
