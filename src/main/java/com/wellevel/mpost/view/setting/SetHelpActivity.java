/*
 * Shows a help page in a WebView, first refreshing the local help files when the common help
 * version in PreferenceStore is numerically newer than the current one. initViews wires the title,
 * back and contact buttons and sets up the WebView with JavaScript, no caching and a script
 * bridge. It then either starts an asynchronous help download or loads the page at once. A
 * DownloadHelp result arrives in onResult, which records the new version only on a "SUCCESS" reply
 * and loads the page whatever the outcome. Back presses step through WebView history before the
 * screen closes.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.request.ServerRequest.RequestType;

import java.io.File;

public class SetHelpActivity extends Activity implements
		ResultListener {

	private WebView webView;

	LinearLayout bottomButtons;

	private void initViews() {
		TextView tv = ((TextView) findViewById(R.id.help_title));
		tv.setText(R.string.help_title);
		findViewById(R.id.help_toppre).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// webView must be assigned here before the page is loaded, because loadHelpPage does
		// nothing while the field is null.
		webView = (WebView) findViewById(R.id.help_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Clearing the cache and using LOAD_NO_CACHE makes the WebView read the help files from
		// disk each time, so files replaced by a download are shown on the next load.
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Page scripts reach CommonJavascriptInterface under the global name "android".
		webView.addJavascriptInterface(new CommonJavascriptInterface(this, webView), "android");

		webView.setWebViewClient(new SchemeWebViewClient(this)
		{
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The superclass's scheme handling passes every navigated URL through
				// SecureUrls.upgradeToHttps and loads the upgraded URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		webView.setWebChromeClient(new JsDialogChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// bottomButtons holds the contact options: help_btn shows them and help_cancel hides them
		// with INVISIBLE, which keeps their layout space.
		bottomButtons = (LinearLayout) findViewById(R.id.help_bottombtns);
		findViewById(R.id.help_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomButtons.setVisibility(View.VISIBLE);
					}
				});
		findViewById(R.id.help_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomButtons.setVisibility(View.INVISIBLE);
					}
				});
		findViewById(R.id.help_mailtohelp).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri
								.parse("mailto:support@helpdesk.example");
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						startActivity(intent);
					}
				});
		findViewById(R.id.help_calltohelp).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + "15550123"));
						startActivity(intent);

					}
				});

		// The download path does not load the page here; onResult loads it once the request
		// reports back.
		if (isUpdateAvailable()) {
			downloadHelp();
		} else {
			loadHelpPage();
		}
	}

	// True when the advertised help version is newer than the installed one.
	private boolean isUpdateAvailable() {
		String common_version = PreferenceStore.getInstance(this)
				.getCommonHelpVersion();
		String current_version = PreferenceStore.getInstance(this)
				.getCurrentHelpVersion();

		// Any parse failure, such as a null or non-numeric version, is caught and leaves ret
		// false, so no download starts. Example: common "12" and current "9" parse to 12 > 9 and
		// give true, where a string comparison would have put "12" before "9".
		boolean ret = false;
		try {
			long lver = Long.parseLong(common_version);
			long lcur = Long.parseLong(current_version);
			if (lver > lcur) {
				ret = true;
			}
		} catch (Exception e) {
		}

		return ret;
	}

	private void downloadHelp() {
		// The request uses the application context and reports to this activity as its listener,
		// so its result comes back through onResult.
		ServerRequest req = ServerRequest.createDownloadHelp(this
				.getApplicationContext());
		req.setListener(this);
		req.sendAsync(true);
	}

	private void loadHelpPage() {

		// runOnUiThread lets onResult call this from whatever thread the request reports on, since
		// WebView calls must run on the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					// The page is read from a fixed path: index.html in the help folder under the
					// app's private files directory.
					String path = "file:///data/data/com.wellevel.mpost/files/help"
							+ File.separator + "index.html";
					webView.loadUrl(path);
				}
			}
		});

	}

	@Override
	public void onResult(RequestType type, int result, ServerRequest obj) {
		switch (type) {
		case DownloadHelp:
			// Only result 0 with "SUCCESS" stored under the DownloadHelp key moves the current
			// version up to the common one. After a failed download isUpdateAvailable stays true,
			// so the download is tried again on the next visit.
			if (result == 0) {
				String ret = (String) obj.getParams().get(
						RequestType.DownloadHelp.toString());
				if (ret != null && ret.equals("SUCCESS")) {
					String common_version = PreferenceStore.getInstance(this)
							.getCommonHelpVersion();
					PreferenceStore.getInstance(this).setCurrentHelpVersion(
							common_version);
				}
			}
			loadHelpPage();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null) {
			// The activity closes only when the WebView has no earlier page to go back to.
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

		setContentView(R.layout.help);
		// initViews looks up every view by id, so the layout must be set first.
		initViews();
	}

	@Override
	public void onStart() {

		super.onStart();
		// Paired with reportActivityStop in onStop so Google Analytics sees each visible session
		// of this screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {

		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
