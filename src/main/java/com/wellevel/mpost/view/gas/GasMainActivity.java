package com.wellevel.mpost.view.gas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.AlimeMainActivity;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.MainActivity;

/**
 * Gas service screen: a WebView page plus a bottom message button that swaps to a badge variant
 * when unread messages exist.
 */
public class GasMainActivity extends Activity {
	private WebView webView;
	private Button messageButton;
	private LinearLayout messageWithBadgeButton;
	private TextView messageWithBadgeText;
	private TextView badgeCountText;

	/**
	 * Count passed in by the launching intent. It is added to the stored not-badged count and
	 * reset to 0 once the message screen is opened.
	 */
	private int badgeCount = 0;

	// 현재 실행 중인 인스턴스
	public static Activity instance;

	/**
	 * 상단 및 하단 버튼, 웹뷰 를 설정한다.
	 */
	private void setupViews() {
		((TextView) findViewById(R.id.gas_title)).setText(R.string.gas_title);
		findViewById(R.id.gas_toppre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// 하단 메세지 버튼
		messageButton = (Button) findViewById(R.id.gas_message_btn);
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both message buttons behave the same; onResume makes only one of them visible.
				if (hasAlimeMessages()) {
					Intent intent = new Intent(GasMainActivity.this,
							AlimeMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("BADGE_COUNT", badgeCount);
					intent.putExtra("PHONE_SUB_CATEGORY", "S52");
					startActivity(intent);
					// Cleared after being handed to AlimeMainActivity, so the next onResume badge
					// counts only the stored not-badged messages.
					badgeCount = 0;
				} else {
					showNoMessageDialog();
				}
			}
		});
		messageButton.setText(getText(R.string.bill_alime));

		messageWithBadgeButton = (LinearLayout) findViewById(R.id.gas_message_with_badge_btn);
		messageWithBadgeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasAlimeMessages()) {
					Intent intent = new Intent(GasMainActivity.this,
							AlimeMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("BADGE_COUNT", badgeCount);
					intent.putExtra("PHONE_SUB_CATEGORY", "S52");
					startActivity(intent);
					badgeCount = 0;
				} else {
					showNoMessageDialog();
				}
			}
		});
		messageWithBadgeText = (TextView) findViewById(R.id.gas_message_with_badge_text_btn);
		messageWithBadgeText.setText(getText(R.string.bill_alime));
		badgeCountText = (TextView) findViewById(R.id.gas_message_with_badge_count_btn);

		// WebView 설정
		webView = (WebView) findViewById(R.id.common_webview);
		// JS 인터페이스 설정
		webView.addJavascriptInterface(new CommonJavascriptInterface(this,
				webView), "android");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebViewClient(new SchemeWebViewClient(this));

		// JS Alert 관리
		webView.setWebChromeClient(new JsDialogChromeClient());

		// buildUrl already uses https; the result still passes through upgradeToHttps.
		webView.loadUrl(SecureUrls.upgradeToHttps(buildUrl()));
	}

	/**
	 * appVersion is the version name with dots removed, e.g. "1.2.3" gives "123". If the version
	 * lookup throws, it is left empty.
	 */
	private String buildUrl() {

		PreferenceStore store = PreferenceStore.getInstance(this);

		String ver = "";
		try {
			ver = CommonGlobal.getAppVersionName(this).replace(".", "");
		} catch (Exception e) {
		}

		// 회원 URI 설정
		String memberInfo = "";
		// Member name and Base64-encoded birthday are appended only while logged in.
		if (store.isLoginStatus()) {
			memberInfo += "&memberName=" + Uri.encode(store.getUserName())
					+ "&encMemberBirthday="
					+ Uri.encode(SystemUtil.encodeBase64(store.getUserBday()));
		}

		// URI 생성
		String url = String.format(
				"https://%s%s",
				store.getServerDomain(ResourcePaths.productionMode),
				store.getGasAddServicelistUri())
				+ "?languageCode="
				+ IntroActivity.defaultLocale.toString()
				+ "&locationCode="
				+ PreferenceStore.getInstance(this).getCountryCode()
				+ "&encPhoneNo="
				+ SystemUtil.encodeBase64(SystemUtil.getPhoneNumber(this))
				+ "&appVersion=" + ver + memberInfo;
		return url;
	}

	/**
	 * True when the store holds messages for "P05"/"S52" or a count was passed in by the intent.
	 */
	private boolean hasAlimeMessages() {
		return MessageStore.getMessageListByCategory(this, "P05", "S52")
				.size() > 0 || badgeCount > 0;
	}

	private void showNoMessageDialog() {
		DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(R.string.title_nomessage);
		dialog.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String value) {

			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After this activity finishes, MainActivity is brought up with REFRESH only when its
		// state is 0.
		if (MainActivity.getState() == 0) {
			Intent intent = new Intent(GasMainActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("REFRESH", true);

			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gas);

		// Set here and cleared in onDestroy, so it is null whenever no instance has been created
		// or the last one was destroyed.
		instance = GasMainActivity.this;

		Intent intent = getIntent();
		badgeCount = intent.getIntExtra("GAS_MESSAGE_BADGE_COUNT", 0);

		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Badge value is the stored not-badged count plus the intent count. For example, 7 + 3 =
		// 10 shows "9+", and a total of 0 shows the plain button instead.
		int notBadged = MessageStore.countNotBadged(this, "P05", "S52");
		notBadged += badgeCount;

		if (notBadged > 0) {
			String strNot = "";

			if (notBadged >= 10)
				strNot = "9+";
			else
				strNot = "" + notBadged;

			messageWithBadgeButton.setVisibility(View.VISIBLE);
			badgeCountText.setText(strNot);

			messageButton.setVisibility(View.GONE);
		} else {
			messageWithBadgeButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.VISIBLE);
		}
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
