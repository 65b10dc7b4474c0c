/*
 * Shows a web service screen in a WebView and lets the page take part in closing it. On start it
 * loads either the caller's "directUrl" extra or a service URL built from the stored server host,
 * servlet path, language, location, phone number, app version and, when logged in, member data. A
 * JavaScript bridge named "android" lets the page close the activity or answer a back press. On
 * back, a page on the configured host gets 500 ms to call response(); otherwise the activity
 * itself, posted as a Runnable on the WebView, runs and finishes. Any page off that host is sent
 * back to the service URL instead.
 */
package com.wellevel.mpost.view.service;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.AppInfo;
import com.wellevel.mpost.common.net.DeviceInfo;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.data.prefs.ServerConfig;
import com.wellevel.mpost.view.IntroActivity;

public class Service_Main extends Activity implements Runnable {

	private final String returnUrlKey = "urlReturn";
	private final String openTypePrefix = "OPENTYPE=WEBBROWSER&";

	/**
	 * Shared with the inner bridge class, which cancels the pending delayed finish on this same
	 * view.
	 */
	WebView webView;
	/**
	 * Extra query text appended as is to the end of the first service URL only; an empty string
	 * when the extra is missing, so it adds nothing.
	 */
	private String param;
	private String directUrl;
	private boolean isFromMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_main);

		param = getIntent().getStringExtra("param");
		if (param == null)
			param = "";

		directUrl = getIntent().getStringExtra("directUrl");
		if (directUrl == null)
			directUrl = "";

		// Only chooses the label of the top back button.
		isFromMain = getIntent().getBooleanExtra("isFromMain", false);

		webView = (WebView) findViewById(R.id.webview);

		// Registered before any page loads, so page script can call android.finish() and
		// android.response() from the first page on.
		webView.addJavascriptInterface(new JavascriptInterface(this, webView), "android");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ServiceWebViewClient(this));
		webView.setWebChromeClient(new ServiceWebChromeClient(this));

		// A non-empty direct URL wins; otherwise the full service URL, including param, is built.
		if (directUrl != null && directUrl.length() > 0)
			webView.loadUrl(directUrl);
		else
			webView.loadUrl(buildServiceUrl(true));

		if (isFromMain)
			((Button) findViewById(R.id.toppre)).setText(R.string.str_title_set_back);
		else
			((Button) findViewById(R.id.toppre)).setText(R.string.str_title_note_back);

		((Button) findViewById(R.id.toppre)).setOnClickListener(new ServiceCloseListener(this));

	}

	@Override
	public void onBackPressed() {
		AppPreferences prefs = AppPreferences.getInstance(this);
		String baseUrl = String.format("https://%s", prefs.getServer(ServerConfig.HOST));
		if (webView.getUrl() != null && webView.getUrl().contains(baseUrl)) {
			// The page has 500 ms to answer through response(); otherwise run() closes the activity.
			webView.removeCallbacks(this);
			webView.postDelayed(this, 500);
			webView.loadUrl("javascript:androidBackKeyPressed();");
		} else {
			// Returns to the service home page, built without the caller's param.
			webView.loadUrl(buildServiceUrl(false));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a still-pending delayed finish so run() cannot fire after the activity is
		// destroyed.
		webView.removeCallbacks(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Analytics start and stop are reported only on API levels above FROYO.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}

	/**
	 * Posted by onBackPressed; reached only when the page did not call response() or finish()
	 * within the delay.
	 */
	@Override
	public void run() {
		finish();
	}

	final String buildServiceUrl(boolean addPrmValue) {
		AppPreferences prefs = AppPreferences.getInstance(this);
		String baseUrl;
		String version;
		String params;
		String memberInfo;
		try {
			// Dots are stripped, so "1.2.3" becomes "123"; any failure leaves the version empty
			// instead of aborting the URL.
			version = AppInfo.getVersionName(this).replace(".", "");
		} catch (Exception e) {
			version = "";
		}
		if(prefs.isLoggedIn() == true){
			// The member name is URI-encoded; the birthday is appended exactly as
			// DeviceInfo.encrypt returns it.
			memberInfo = "&memberName=" + Uri.encode(prefs.getMemberName()) + "&encMemberBirthday=" + DeviceInfo.encrypt(prefs.getMemberBirthday());
		}else{
			memberInfo = "";
		}
		baseUrl = String.format("https://%s%s", prefs.getServer(ServerConfig.HOST), prefs.getServletPath());
		// The two branches differ only in the trailing param.
		if (addPrmValue)
			params = "?languageCode=" + IntroActivity.languageCode.toString() + "&locationCode=" + AppPreferences.getInstance(this).getLocationCode()
					+ "&encPhoneNo="
					+ DeviceInfo.encrypt(DeviceInfo.getPhoneNumber(this)) + "&appVersion=" + version
					+ memberInfo + param;
		else
			params = "?languageCode=" + IntroActivity.languageCode.toString() + "&locationCode=" + AppPreferences.getInstance(this).getLocationCode()
					+ "&encPhoneNo="
					+ DeviceInfo.encrypt(DeviceInfo.getPhoneNumber(this)) + "&appVersion=" + version
					+ memberInfo;

		return baseUrl + params;
	}

	/**
	 * Inner (non-static) class so its methods reach the enclosing activity and its WebView; only
	 * the annotated methods are callable from page script.
	 */
	public class JavascriptInterface extends CommonJavascriptInterface {

		public JavascriptInterface(Activity context, WebView webView) {
			super(context, webView);
		}

		@android.webkit.JavascriptInterface
		public void finish() {
			// Cancels the pending timed finish before closing, so finish() is not run twice.
			Service_Main.this.webView.removeCallbacks(Service_Main.this);
			Service_Main.this.finish();
		}

		@android.webkit.JavascriptInterface
		public void response() {
			Service_Main.this.webView.removeCallbacks(Service_Main.this);
		}
	}
}
