/*
 * Shows a web page in a WebView beneath a header whose message button can carry a count badge.
 * onCreate publishes the instance in the static currentActivity, reads the badge count passed in
 * the Intent, then wires the views and loads a URL built from stored preferences. onResume adds
 * that count to the stored one and shows either the badge layout or the plain button. The back
 * button returns to Main only when Main reports state 0.
 */
package com.wellevel.mpost.view.gas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.store.AlimeBadgeCounter;
import com.wellevel.mpost.common.AppInfo;
import com.wellevel.mpost.common.net.DeviceInfo;
import com.wellevel.mpost.control.contents.ContentsChromeClient;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.CommonWebViewClient;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.data.prefs.ServerConfig;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.Main;

public class GasMain extends Activity {
	private WebView webView;
	/**
	 * Set in onCreate and cleared in onDestroy; being public static, it can be read without
	 * holding a reference to this activity.
	 */
	public static Activity currentActivity = null;
	private TextView badgeCountView;
	private LinearLayout badgeMessageLayout;
	private Button messageButton;
	private TextView messageTextView;
	/**
	 * Count passed in the Intent extra, 0 when absent; onResume adds it to the stored count, and
	 * any value above 0 makes hasMessages true even with an empty stored list.
	 */
	int badgeCount = 0;

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.gas_title);
		title.setText(R.string.gas_title);

		final Button toppreButton = (Button) findViewById(R.id.gas_toppre);
		toppreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		messageButton = (Button) findViewById(R.id.gas_message_btn);
		// Only one of this button and the badge layout is visible at a time; onResume picks which
		// one.
		messageButton.setOnClickListener(new MessageButtonClickListener(this));

		messageButton.setText(getText(R.string.bill_alime));

		badgeMessageLayout = (LinearLayout) findViewById(R.id.gas_message_with_badge_btn);
		badgeMessageLayout.setOnClickListener(new BadgeMessageClickListener(this));

		messageTextView = (TextView) findViewById(R.id.gas_message_with_badge_text_btn);
		messageTextView.setText(getText(R.string.bill_alime));
		badgeCountView = (TextView) findViewById(R.id.gas_message_with_badge_count_btn);

		webView = (WebView) findViewById(R.id.common_webview);

		// Registered before loadUrl so scripts on the first page can reach the interface as the
		// global name "android".
		webView.addJavascriptInterface(new CommonJavascriptInterface(this, webView), "android");
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		webView.setVerticalScrollbarOverlay(true);
		// Clearing the cache and setting LOAD_NO_CACHE makes each load fetch the page from the
		// network.
		webView.clearCache(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new CommonWebViewClient());
		webView.setWebChromeClient(new ContentsChromeClient());
		webView.loadUrl(buildUrl());
	}

	private String buildUrl() {
		AppPreferences prefs = AppPreferences.getInstance(this);
		String appVersion = "";
		try {
			// Dots are stripped, so version name "1.2.3" is sent as "123"; if the lookup throws,
			// appVersion stays "" and the parameter goes out empty.
			appVersion = AppInfo.getVersionName(this).replace(".", "");
		} catch (Exception e) {

		}
		String memberInfo = "";

		// Member parameters are appended only for a logged-in user; the name is URL-encoded and
		// the birthday goes through DeviceInfo.encrypt.
		if (prefs.isLoggedIn()) {
			memberInfo = "&memberName=" + Uri.encode(prefs.getMemberName()) + "&encMemberBirthday=" + DeviceInfo.encrypt(prefs.getBirthday());
		}

		String url = String.format("https://%s%s", prefs.getString(ServerConfig.HOST), prefs.getPath()) + "?languageCode="
				+ IntroActivity.languageCode.toString() + "&locationCode=" + AppPreferences.getInstance(this).getLocationCode() +
				"&encPhoneNo=" + DeviceInfo.encrypt(DeviceInfo.getPhoneNo(this)) + "&appVersion=" + appVersion
				+ memberInfo;

		return url;
	}

	final boolean hasMessages() {
		// True when the stored list for these codes is non-empty or the Intent count is above 0.
		return AlimeBadgeCounter.getMessageList(this, "P05", "S52").size() > 0 || badgeCount > 0;
	}

	final void showNoMessageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the confirm button closes the dialog.
		builder.setMessage(R.string.title_nomessage).setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		// The default handling finishes this activity first; Main is then started only when its
		// state is 0, with CLEAR_TOP and the REFRESH extra.
		super.onBackPressed();

		if (Main.getMainState() == 0) {
			Intent intent = new Intent(GasMain.this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("REFRESH", true);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas);
		currentActivity = this;
		badgeCount = getIntent().getIntExtra("GAS_MESSAGE_BADGE_COUNT", 0);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentActivity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		int badge = badgeCount + AlimeBadgeCounter.getBadgeCount(this, "P05", "S52");
		if (badge > 0) {

			// The badge caps at two characters: a total of 3 shows "3", while 12 shows "9+".
			String bageCountTxt = badge >= 10 ? "9+" : "" + badge;
			badgeMessageLayout.setVisibility(View.VISIBLE);
			badgeCountView.setText(bageCountTxt);
			messageButton.setVisibility(View.GONE);
		} else {
			badgeMessageLayout.setVisibility(View.GONE);
			messageButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are reported only above API level 8, here and in onStop.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
}
