/*
 * Hosts a payment page in a WebView and hands the page's custom-scheme and app links to outside
 * apps. Each launch or new intent runs loadIntentData, which reads an optional response code from
 * the RES_DATA query parameter plus the title, URL and type extras. It then calls initViews, which
 * falls back to the URL, title and type saved in PreferenceStore, configures the WebView and loads
 * the page. The pay type picks the link handler: types starting with "01" get
 * ExternalSchemeWebViewClient, which handles card and security app links before deferring to
 * PaymentSchemeWebViewClient.
 */
package com.wellevel.mpost.view.bill;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.MainActivity;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 지로결제, 카드결제 등을 위한 웹뷰
 * 
 */
public class BillPayActivity extends Activity
{
	private final String logTag = BillPayActivity.class.getSimpleName();

	/**
	 * Set from the PayFinished extra on each intent; when true the activity finishes after
	 * loading.
	 */
	private boolean payFinished = false;
	/**
	 * Title, URL and type persist across onNewIntent calls, because loadIntentData only overwrites
	 * them with non-empty extras.
	 */
	private String pageTitle;
	private String payUrl;
	private String payType;

	private WebView webView;
	private Button prevButton;
	private TextView titleView;

	/**
	 * Value of the REPONSE_CODE key from the RES_DATA JSON in the intent's data URI; reset to null
	 * on every intent and appended to the URL as rc when set.
	 */
	private String responseCode = null;

	/**
	 * Reads the current intent into the fields and then builds the views; must run after
	 * setContentView, because initViews looks up views by id.
	 */
	private void loadIntentData()
	{
		responseCode = null;
		if (getIntent().getData() != null) {
			// RES_DATA must hold a JSON object with the key; a parse error or a missing key is
			// only logged and leaves responseCode null.
			final String dataStr = getIntent().getData().getQueryParameter("RES_DATA");
			if (null != dataStr && dataStr.length() > 0) {
				try {
					JSONObject jsonObj = new JSONObject(dataStr);
					responseCode = jsonObj.getString("REPONSE_CODE");

					Log.e(logTag, "REPONSE_CODE: " + responseCode);
				} catch (JSONException e) {
					Log.w(logTag, e.getMessage());
				}
			}
		}

		String titleExtra = getIntent().getStringExtra("title");
		if (titleExtra != null && !titleExtra.equals("")) {
			pageTitle = titleExtra;
		}

		String urlExtra = getIntent().getStringExtra("payUrl");
		if (urlExtra != null && !urlExtra.equals("")) {
			payUrl = urlExtra;
		}

		String typeExtra = getIntent().getStringExtra("payType");
		if (typeExtra != null && !typeExtra.equals("")) {
			payType = typeExtra;
		}

		// A finished payment with no URL from extras or earlier intents sends a PendingIntent that
		// brings MainActivity to the front with REFRESH, clearing activities above it; the
		// activity then finishes either way.
		payFinished = getIntent().getBooleanExtra("PayFinished", false);
		if (payFinished) {
			if (payUrl == null || payUrl.equals("")) {
				Intent mainIntent = new Intent(BillPayActivity.this, MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mainIntent.putExtra("REFRESH", true);
				PendingIntent pendingIntent = PendingIntent.getActivity(BillPayActivity.this, 1, mainIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				try {
					pendingIntent.send();
				} catch (CanceledException ce) {
					// nothing to do
				}
			}
			// finish only schedules the teardown, so initViews below still runs for this intent.
			finish();
		}

		initViews();
	}

	/**
	 * Turns on WebView content debugging on KitKat and later, only when the installed app is
	 * flagged debuggable; a missing package is just logged.
	 */
	private void enableRemoteDebugging(WebView ywebView)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int appFlags = 0;
			PackageManager packageManager = getPackageManager();
			try {
				ApplicationInfo appInfo;
				appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				appFlags = appInfo.flags;
				// The compound &= masks appFlags down to the debuggable bit, so the test is
				// nonzero only for debuggable builds.
				if ((appFlags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					WebView.setWebContentsDebuggingEnabled(true);
				}
			} catch (NameNotFoundException e) {
				Log.d("MPost", "No package found to remote debug");
			}
		}
	}

	private void initViews()
	{
		prevButton = (Button) findViewById(R.id.bill_pay_pre);
		titleView = (TextView) findViewById(R.id.bill_pay_title);
		webView = (WebView) findViewById(R.id.bill_pay_webview);

		// Back button: clears the saved pay URL, title and type so a later open without extras has
		// nothing to reload, relaunches MainActivity with REFRESH only when its getState returns
		// 0, then closes with a slide-down animation.
		prevButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				clearPayState();

				if (MainActivity.getState() == 0) {
					Intent bgintent = new Intent(BillPayActivity.this, MainActivity.class);
					bgintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					bgintent.putExtra("REFRESH", true);
					startActivity(bgintent);
				}

				BillPayActivity.this.overridePendingTransition(0, R.anim.translate_down_activity);
				BillPayActivity.this.finish();
			}
		});

		// With no URL from the intent, all three values come from PreferenceStore, replacing any
		// title or type taken from extras.
		if (payUrl == null || payUrl.equals("")) {
			PreferenceStore prefs = PreferenceStore.getInstance(BillPayActivity.this);
			payUrl = prefs.getPayUrl();
			pageTitle = prefs.getPayTitle();
			payType = prefs.getPayType();
		}

		if (pageTitle != null && !pageTitle.equals("")) {
			titleView.setText(pageTitle);
		}

		if (payUrl != null && !payUrl.equals("")) {
			String loadUrl = payUrl;
			// The code is joined with &, so it extends an existing query: pay?id=7 with code 00
			// becomes pay?id=7&rc=00.
			if (responseCode != null) {
				loadUrl = payUrl + "&rc=" + responseCode;
				Log.w(logTag, "mURL: " + loadUrl);
			}
			// Remote debugging is tried only when CommonGlobal.useSsl is false.
			if (!CommonGlobal.useSsl) {
				enableRemoteDebugging(webView);
			}
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			// The cache is cleared and disabled so each visit fetches the payment page fresh.
			webView.clearCache(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			JavascriptInterface jsInterface = new JavascriptInterface(BillPayActivity.this, webView);
			// Registered under the name android, so page scripts reach these methods as
			// window.android.
			webView.addJavascriptInterface(jsInterface, "android");
			webView.loadUrl(SecureUrls.upgradeToHttps(loadUrl));
			webView.setWebChromeClient(new JsDialogChromeClient());
			// Types starting with 01 get the external-app client, which still falls back to the
			// payment client's scheme handling through super.
			if (payType != null && payType.startsWith("01")) {
				webView.setWebViewClient(new ExternalSchemeWebViewClient());
			} else {
				webView.setWebViewClient(new PaymentSchemeWebViewClient());
			}
		} else {
			// Without any URL there is nothing to show: the activity finishes and, when
			// MainActivity.getState returns 0, MainActivity is restarted with REFRESH.
			finish();
			if (MainActivity.getState() == 0) {
				Intent bgintent = new Intent(BillPayActivity.this, MainActivity.class);
				bgintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				bgintent.putExtra("REFRESH", true);
				startActivity(bgintent);
			}
		}
	}

	/**
	 * Extends the shared JS bridge with finish, letting the page close this activity.
	 */
	public class JavascriptInterface extends CommonJavascriptInterface
	{
		public JavascriptInterface(Activity activity, WebView webView)
		{
			super(activity, webView);
		}

		/**
		 * The annotation is what makes the method callable from page scripts on API 17 and later.
		 */
		@android.webkit.JavascriptInterface
		public void finish()
		{
			BillPayActivity.this.finish();
		}
	}

	/**
	 * Intercepts navigations to tel, mailto, market, mpost bridge commands and several payment app
	 * schemes; returning true stops the WebView from loading the link, and unmatched URLs go to
	 * SchemeWebViewClient.
	 */
	public class PaymentSchemeWebViewClient extends SchemeWebViewClient
	{
		public PaymentSchemeWebViewClient()
		{
			super(BillPayActivity.this);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			String originalUrl = url;
			// Matching runs on the https-upgraded URL, while the fallback at the end receives
			// originalUrl.
			url = SecureUrls.upgradeToHttps(url);
			// A missing dialer or mail app is ignored; the link is still consumed.
			if (url.startsWith("tel:") || url.startsWith("mailto:")) {
				Intent temintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(temintent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			} else if (url.startsWith("market:")) {
				Intent temintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(temintent);
				} catch (ActivityNotFoundException e) {
				}
				// After handing the link to the store, the payment screen closes with the
				// slide-down animation.
				BillPayActivity.this.finish();
				BillPayActivity.this.overridePendingTransition(0, R.anim.translate_down_activity);
				return true;
			} else if (url.startsWith("mpost://JSBridgeMPostCmd/mpayClose")) {
				finish();
				BillPayActivity.this.overridePendingTransition(0, R.anim.translate_down_activity);
				return true;
			} else if (url.startsWith("mpost://JSBridgeMPostCmd/mpayComplete")) {
				// Payment completion only relabels the back button as close; the page stays.
				prevButton.setText(BillPayActivity.this.getString(R.string.bill_close));
				return true;
			} else if (url.startsWith("mpost://JSBridgeMPostCmd/MPayTXNID=")) {
				// Takes everything after the prefix and drops every ?, so MPayTXNID=AB12? yields
				// AB12.
				String mpayId = url.substring("mpost://JSBridgeMPostCmd/MPayTXNID=".length());
				mpayId = mpayId.replace("?", "");
				// Without the app, a dialog offers its store page; declining leaves the page as it
				// is.
				if (isMpayInstalled()) {
					launchMpayApp(mpayId);
					BillPayActivity.this.overridePendingTransition(0, R.anim.translate_down_activity);
				} else {
					DialogHelper dialog = new DialogHelper(BillPayActivity.this);
					dialog.setContentText(R.string.bill_mpay_not_exist);
					dialog.setConfirmButton(R.string.common_yes, new ResultCallback() {
						@Override
						public void onResult(String result)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse("market://details?id=" + "com.cns.bmb");
							intent.setData(uri);
							startActivity(intent);
						}
					});
					dialog.setCancelButton(R.string.common_no, new ResultCallback() {
						@Override
						public void onResult(String result)
						{
							// do nothing
						}
					});
					dialog.show();
				}
				return true;
			} else if (url.startsWith("lguthepay:")) {
				try {
					// If openOrInstallApp finds the app but the launch throws, a dialog offers to
					// start the app from its launch intent instead.
					openOrInstallApp(url, "com.lguplus.paynow", R.string.bill_paynow_not_exist);
				} catch (ActivityNotFoundException e) {
					DialogHelper dialog = new DialogHelper(BillPayActivity.this);
					dialog.setContentText(R.string.need_paynow_update);
					dialog.setConfirmButton(R.string.common_yes, new ResultCallback() {
						@Override
						public void onResult(String result)
						{
							// Open LG U+ payment app
							Intent intent = getPackageManager().getLaunchIntentForPackage("com.lguplus.paynow");
							startActivity(intent);
						}
					});
					dialog.setCancelButton(R.string.common_no, new ResultCallback() {
						@Override
						public void onResult(String result)
						{
							// do nothing
						}
					});
					dialog.show();
				}
				return true;
			} else if (url.startsWith("seoultaxpay:")) {
				// Strips the seoultaxpay: prefix and opens the remainder as the app URL; this
				// screen closes afterward.
				url = url.replace("seoultaxpay:", "");
				openOrInstallAppAndFinish(url, "com.woorifis.stax", R.string.bill_seoul_not_exist);
				return true;
			} else if (url.startsWith("kakaotalk://")) {
				openOrInstallApp(url, "com.kakao.talk", R.string.bill_kakao_not_exist);
				return true;
			} else if (url.startsWith("intent://kakaopay")) {
				Intent intent = null;
				try {
					// A malformed intent URI returns false so the WebView loads the link itself.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					return false;
				}

				if (intent != null) {
					// Only let the page start browsable activities, never a chosen component
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// If no activity handles the parsed intent, the raw URL is retried through
						// openOrInstallApp, and a second failure is only logged.
						try {
							openOrInstallApp(url, "com.kakao.talk", R.string.bill_kakao_not_exist);
						} catch (ActivityNotFoundException ex) {
							Log.w(logTag, "No activity for kakaopay link");
						}
					}
					return true;
				}
			}

			return super.shouldOverrideUrlLoading(view, originalUrl);
		}
	}

	/**
	 * Probes for the payment app by asking which default activities would handle a sample mclipapp
	 * link with a dummy transaction id; any match counts as installed.
	 */
	private boolean isMpayInstalled()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = "mclipapp://CallApp?TXN_ID=test&SCHEME=mpost";
		intent.setData(Uri.parse(url));
		List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return resolveInfo.size() > 0;
	}

	/**
	 * Opens the payment app with the transaction id as TXN_ID and mpost as the return scheme, e.g.
	 * txid AB12 gives TXN_ID=AB12&SCHEME=mpost&BUTTON=MPost.
	 */
	private void launchMpayApp(String txid)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = String.format("mclipapp://CallApp?TXN_ID=%s&SCHEME=mpost&BUTTON=MPost", txid);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Hands ISP, card security and app store links to the matching external apps.
	 */
	public class ExternalSchemeWebViewClient extends PaymentSchemeWebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			String originalUrl = url;
			url = SecureUrls.upgradeToHttps(url);
			// about:blank navigations are swallowed rather than loaded.
			if (url.startsWith("about:blank")) {

				return true;
			}
			else if (url.startsWith("ispmobile")) {

				// ISP links go to the ISP app through startActivityForResult with request code 0;
				// if none is installed, a toast asks for installation and its download page opens.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivityForResult(intent, 0);

				} catch (ActivityNotFoundException e) {

					Toast.makeText(BillPayActivity.this, "ISP인증 모듈을 설치하시기 바랍니다.", Toast.LENGTH_SHORT).show();
					Uri marketuUri = Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
					intent = new Intent(Intent.ACTION_VIEW, marketuUri);
					startActivity(intent);

				}

				return true;
			}
			else if (url.contains("market://") || url.endsWith(".apk") || url.contains("http://market.android.com")
					|| url.contains("vguard") || url.contains("v3mobile") || url.contains("ansimclick")
					|| url.contains("smhyundaiansimclick://") || url.contains("smshinhanansimclick://")
					|| url.contains("smshinhancardusim://") || url.contains("hanaansim://")
					|| url.contains("citiansimmobilevaccine://") || url.contains("droidxantivirus")
					|| url.contains("market://details?id=com.shcard.smartpay")
					|| url.contains("shinhan-sr-ansimclick://") || url.contains("lottesmartpay://")
					|| url.contains("com.ahnlab.v3mobileplus") || url.contains("mvaccine") || url.contains("cpy")
					|| url.contains("http://m.ahnlab.com/kr/site/download"))

			{

				// Card security, antivirus and store links arrive either as intent: URIs or as
				// plain links; both are parsed as intent URIs, and a parse failure falls back to
				// the parent client.
				Intent intent = null;

				try {
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException ex) {
					return super.shouldOverrideUrlLoading(view, originalUrl);
				}

				if (url.startsWith("intent")) {
					// AhnLab links are reparsed and launched from the WebView's context as a
					// browsable intent; if that fails, the code falls through to the plain VIEW
					// attempt below.
					if (url.contains("com.ahnlab.v3mobileplus")) {
						try {
							Intent ahnlabIntent = Intent.parseUri(url, 0);
							// Only let the page start browsable activities, never a chosen component
							ahnlabIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							ahnlabIntent.setComponent(null);
							ahnlabIntent.setSelector(null);
							view.getContext().startActivity(ahnlabIntent);
							return true;
						} catch (URISyntaxException e) {
						} catch (ActivityNotFoundException e) {
						}
					} else if (getPackageManager().resolveActivity(intent, 0) == null) {

						String packageName = intent.getPackage();
						if (packageName != null) {
							Uri uri = Uri.parse("market://search?q=pname:" + packageName);
							intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							return true;
						}
					}
				}

				try {
					// Otherwise the intent's data string is reopened as a plain VIEW intent; with
					// no handler, the URL goes to the parent client.
					Uri uri = Uri.parse(intent.getDataString());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}

				catch (ActivityNotFoundException ex) {

				}

			}

			return super.shouldOverrideUrlLoading(view, originalUrl);

		}

	}

	/**
	 * Launches mUrl in a new task when packageName is among installed packages; otherwise shows
	 * resId in a yes/no dialog whose yes opens the store details page for the package. Launch
	 * failures are not caught here, so callers handle ActivityNotFoundException.
	 */
	public void openOrInstallApp(final String mUrl, final String packageName, int resId)
	{
		PackageManager pm = BillPayActivity.this.getPackageManager();
		if (isPackageInstalled(BillPayActivity.this, packageName)) {
			try {
				pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			} catch (Exception e) {
			}

			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.setData(Uri.parse(mUrl));
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BillPayActivity.this.startActivity(mIntent);
		} else {
			DialogHelper dialog = new DialogHelper(BillPayActivity.this);
			dialog.setContentText(resId);
			dialog.setConfirmButton(R.string.common_yes, new ResultCallback() {
				@Override
				public void onResult(String result)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("market://details?id=" + packageName);
					intent.setData(uri);
					BillPayActivity.this.startActivity(intent);
				}
			});
			dialog.setCancelButton(R.string.common_no, new ResultCallback() {
				@Override
				public void onResult(String result)
				{
					// do nothing
				}
			});
			dialog.show();
		}
	}

	/**
	 * Scans every installed package for an exact name match; returns false when none matches.
	 */
	public boolean isPackageInstalled(Context ctx, String pckgName)
	{
		final PackageManager pm = BillPayActivity.this.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(pckgName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same flow as openOrInstallApp, but the activity finishes after the launch and after either
	 * dialog answer.
	 */
	public void openOrInstallAppAndFinish(final String mUrl, final String packageName, int resId)
	{
		PackageManager pm = BillPayActivity.this.getPackageManager();
		if (isPackageInstalled(BillPayActivity.this, packageName)) {
			try {
				pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			} catch (Exception e) {
			}

			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.setData(Uri.parse(mUrl));
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BillPayActivity.this.startActivity(mIntent);
			BillPayActivity.this.finish();
		} else {
			DialogHelper dialog = new DialogHelper(BillPayActivity.this);
			dialog.setContentText(resId);
			dialog.setConfirmButton(R.string.common_yes, new ResultCallback() {
				@Override
				public void onResult(String result)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("market://details?id=" + packageName);
					intent.setData(uri);
					BillPayActivity.this.startActivity(intent);
					BillPayActivity.this.finish();
				}
			});
			dialog.setCancelButton(R.string.common_no, new ResultCallback() {
				@Override
				public void onResult(String result)
				{
					BillPayActivity.this.finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Clears the pay URL, title and type saved in PreferenceStore, the values initViews falls back
	 * to.
	 */
	private void clearPayState()
	{
		PreferenceStore prefs = PreferenceStore.getInstance(BillPayActivity.this);
		prefs.setPayUrl(null);
		prefs.setPayTitle(null);
		prefs.setPayType(null);
	}

	@Override
	public void onBackPressed()
	{
		// The activity is left, with the slide-down animation, only when the WebView has no page
		// to go back to.
		if (webView.canGoBack()) {

		} else {
			super.onBackPressed();
			overridePendingTransition(0, R.anim.translate_down_activity);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must exist before loadIntentData, which finds the views through initViews.
		setContentView(R.layout.bill_pay_webview);
		loadIntentData();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so loadIntentData rereads the extras
		// and reloads the page for it.
		setIntent(intent);
		loadIntentData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Analytics start and stop calls are paired in onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
