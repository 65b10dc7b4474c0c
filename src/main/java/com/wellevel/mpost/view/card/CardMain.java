/*
 * Runs the card management screen: a WebView loads one of four server pages, a banner WebView
 * sized to the screen width starts hidden, a flicking pager shows up to sixteen page dots, and a
 * delete popup sits over the page. onCreate calls initViews, which binds every view field, wires
 * listeners and ends with loadCardManagerPage, which sends encrypted credentials as request
 * headers. Page scripts reach back through CardMainJavascriptInterface, which reads managerWebView
 * and calls refreshCardInfo. That request answers in onTaskResult, which dismisses loadingDialog,
 * may clear refreshRequired and posts ResultRunnable to the UI thread. Flicking broadcasts arrive
 * only between onResume and onPause.
 */
package com.wellevel.mpost.view.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.AppInfo;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.CommonUtil;
import com.wellevel.mpost.common.util.DeviceInfo;
import com.wellevel.mpost.control.contents.ContentsChromeClient;
import com.wellevel.mpost.control.security.RootChecker;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.data.prefs.ServerConfig;
import com.wellevel.mpost.request.RequestManager;
import com.wellevel.mpost.request.RequestType;
import com.wellevel.mpost.request.ResponseListener;
import com.wellevel.mpost.view.common.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * RequestManager delivers replies to onTaskResult through ResponseListener. Fields without a
 * modifier, such as managerWebView, are package-private so that CardMainJavascriptInterface can
 * read them.
 */
public class CardMain extends Activity implements ResponseListener {
	LinearLayout bannerLayout;

	WebView bannerWebView;
	private Button bannerCloseButton;

	TextView headerTitle;

	ArrayList cardItems = new ArrayList();

	WebView managerWebView;
	LinearLayout flickingLayout;
	private LinearLayout flickingLayoutTitle;
	TextView flickingLayoutName;
	TextView flickingLayoutCount;
	CardPagerContainer flickingPagerContainer;
	private ImageView page1Indicator;
	private ImageView page2Indicator;
	private ImageView page3Indicator;
	private ImageView page4Indicator;
	private ImageView page5Indicator;
	private ImageView page6Indicator;
	private ImageView page7Indicator;
	private ImageView page8Indicator;

	private ImageView page9Indicator;
	private ImageView page10Indicator;
	private ImageView page11Indicator;
	private ImageView page12Indicator;
	private ImageView page13Indicator;
	private ImageView page14Indicator;
	private ImageView page15Indicator;
	private ImageView page16Indicator;
	FrameLayout deletePopup;
	TextView deletePopupSelectCount;
	private TextView deletePopupDeleteButton;

	/**
	 * Banner size in pixels, assigned by initBannerWebView. Both values stay 0 until that call.
	 */
	float pageWidth = 0;
	float pageHeight = 0;

	/**
	 * Created once per activity instance and registered and unregistered in onResume and onPause,
	 * so it receives flicking events only while the screen is in the foreground.
	 */
	private final BroadcastReceiver flickingReceiver = new FlickingReceiver(
			this);

	/**
	 * onTaskResult dismisses this dialog when it is non-null and showing, then resets it to null
	 * so a later result does not act on it again.
	 */
	LoadingDialog loadingDialog = null;

	/**
	 * 처음 표시할 페이지 (1: 카드등록, 2: 카드목록, 3: 최적카드검색, 그 외: 카드메인)
	 */
	private int directMode;

	/**
	 * UI명령에 의해서 새로운 Data를 표시해야할때
	 */
	boolean refreshRequired = true;

	// *****************************************************************//
	// * Public Method
	// *****************************************************************//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_manager);

		// A missing extra yields 0, which makes loadCardManagerPage open the card main page.
		directMode = getIntent().getIntExtra("directUrl", 0);

		refreshRequired = true;

		// initViews looks up views in the layout set above and starts the first page load, so it
		// must follow setContentView.
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// call must stay paired with the registration in onResume.
		unregisterFlickingReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerFlickingReceiver();
	}

	@Override
	public void onBackPressed() {
		if (managerWebView != null) {
			// While the delete popup is showing, the back key goes to the page's backkey() script
			// instead of navigating.
			if (deletePopup.getVisibility() == View.VISIBLE) {
				managerWebView.loadUrl("javascript:backkey();");
				return;
			}

			if (managerWebView.canGoBack()) {
				// 현재와 같은 Path의 이전 페이지가 있으면 그 앞 페이지로 이동
				WebBackForwardList backForwardList = managerWebView
						.copyBackForwardList();
				if (backForwardList.getSize() > 0) {
					int currIndex = backForwardList.getCurrentIndex();
					int backIndex = 0;
					// 현재 URL Path
					String currUrlPath = Uri.parse(
							backForwardList.getItemAtIndex(currIndex).getUrl())
							.getPath();
					// Scans history from the oldest entry for the first one whose URL path equals
					// the current path and jumps by i - currIndex - 1. With currIndex 3 and a
					// match at i = 1 the step is -3, landing on index 0. With a match at i = 0 the
					// step is -4, which canGoBackOrForward rejects, so the activity's default back
					// handling runs instead.
					for (int i = 0; i < currIndex; i++) {
						String backUrlPath = Uri.parse(
								backForwardList.getItemAtIndex(i).getUrl())
								.getPath();
						if (currUrlPath.equals(backUrlPath)) {
							backIndex = i - currIndex - 1;

							if (managerWebView.canGoBackOrForward(backIndex)) {
								managerWebView.goBackOrForward(backIndex);
								return;
							} else {
								super.onBackPressed();
								return;
							}
						}
					}
				}

				// No earlier entry shares the current path, so a plain one-step back is used.
				managerWebView.goBack();
			} else
				super.onBackPressed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop reporting runs only on API levels above FROYO. onStop applies
		// the same check, so the two calls stay paired.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			com.google.android.gms.analytics.GoogleAnalytics.getInstance(
					this).reportActivityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			com.google.android.gms.analytics.GoogleAnalytics.getInstance(
					this).reportActivityStop(this);
		}
	}

	// *****************************************************************//
	// * Common Method
	// *****************************************************************//

	private String buildBanner5Url(int windowWidth, int windowHeight) {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		float density = metrics.density;

		// Converts pixel sizes to density-independent units with truncation. For example, 1080 px
		// at density 3.0 becomes 360.
		windowWidth = (int) (windowWidth / density);
		windowHeight = (int) (windowHeight / density);

		StringBuffer postBody = new StringBuffer();
		postBody.append("width=");
		postBody.append(String.valueOf(windowWidth));

		postBody.append("&height=");
		postBody.append(String.valueOf(windowHeight));

		postBody.append("&osType=");
		postBody.append("001");

		postBody.append("&osVersion=");
		postBody.append(android.os.Build.VERSION.RELEASE);

		postBody.append("&userid=" + DeviceInfo.getUserId(this));

		String format = "https://%s%s?%s";
		return String.format(format, AppPreferences.getInstance(this)
				.getServerHost(ServerConfig.MAIN), "/MPost/mweb/mpostBanner5.mp",
				postBody.toString());
	}

	private String encryptUserValue(byte[] deviceTmpKey, String value) {
		// Null or empty input returns an empty string, so the header map never receives null.
		// Other values are encrypted with the same temporary key that loadCardManagerPage sends,
		// itself encrypted, as DEVICE_KEY.
		if (value != null && value.length() > 0) {
			return Crypto.getInstance(this).encryptByKey(value,
					deviceTmpKey);
		}

		return "";
	}

	/**
	 * Index Count에 따른 페이지 Index를 Visible / Gone 처리
	 *
	 * @param pageCount
	 *            전체 페이지 Count
	 */
	private void showPageIndicators(int pageCount) {
		// Hides all sixteen dots first, then shows the first pageCount of them. A count of 0 or
		// less shows none, and a count above 16 still shows only 16.
		page1Indicator.setVisibility(View.GONE);
		page2Indicator.setVisibility(View.GONE);
		page3Indicator.setVisibility(View.GONE);
		page4Indicator.setVisibility(View.GONE);
		page5Indicator.setVisibility(View.GONE);
		page6Indicator.setVisibility(View.GONE);
		page7Indicator.setVisibility(View.GONE);
		page8Indicator.setVisibility(View.GONE);
		page9Indicator.setVisibility(View.GONE);
		page10Indicator.setVisibility(View.GONE);
		page11Indicator.setVisibility(View.GONE);
		page12Indicator.setVisibility(View.GONE);
		page13Indicator.setVisibility(View.GONE);
		page14Indicator.setVisibility(View.GONE);
		page15Indicator.setVisibility(View.GONE);
		page16Indicator.setVisibility(View.GONE);

		if (pageCount > 0)
			page1Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 1)
			page2Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 2)
			page3Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 3)
			page4Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 4)
			page5Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 5)
			page6Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 6)
			page7Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 7)
			page8Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 8)
			page9Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 9)
			page10Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 10)
			page11Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 11)
			page12Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 12)
			page13Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 13)
			page14Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 14)
			page15Indicator.setVisibility(View.VISIBLE);
		if (pageCount > 15)
			page16Indicator.setVisibility(View.VISIBLE);
	}

	/**
	 *
	 * @param showPagerLayout
	 *            Flicking상태에서만 Pager영역을 표시한다.
	 */
	private void updateHeaderButton(boolean showPagerLayout) {
		// The pager area is visible only in the flicking state. The header's up-level button reads
		// home there and back otherwise.
		if (showPagerLayout) {
			flickingLayout.setVisibility(View.VISIBLE);

			((Button) findViewById(R.id.btn_header_uplvl)).setText(R.string.common_home);
		} else {
			flickingLayout.setVisibility(View.GONE);

			((Button) findViewById(R.id.btn_header_uplvl)).setText(R.string.common_back);
		}
	}

	/**
	 * 배너6 URL 생성
	 *
	 * @param windowWidth
	 *            Banner 영역의 Width
	 * @param windowHeight
	 *            Banner 영역의 Height
	 */
	final String buildBanner6Url(int windowWidth, int windowHeight) {
		// Built the same way as buildBanner5Url, including the pixel-to-dp truncation, except that
		// the path is mpostBanner6.mp.
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		float density = metrics.density;

		windowWidth = (int) (windowWidth / density);
		windowHeight = (int) (windowHeight / density);

		StringBuffer postBody = new StringBuffer();
		postBody.append("width=");
		postBody.append(String.valueOf(windowWidth));

		postBody.append("&height=");
		postBody.append(String.valueOf(windowHeight));

		postBody.append("&osType=");
		postBody.append("001");

		postBody.append("&osVersion=");
		postBody.append(android.os.Build.VERSION.RELEASE);

		postBody.append("&userid=" + DeviceInfo.getUserId(this));

		String format = "https://%s%s?%s";
		return String.format(format, AppPreferences.getInstance(this)
				.getServerHost(ServerConfig.MAIN), "/MPost/mweb/mpostBanner6.mp",
				postBody.toString());
	}

	/**
	 * Every view field is assigned here before the final page load, so scripts from the loaded
	 * page find the popup, pager, indicators and banner already bound.
	 */
	private void initViews() {
		((Button) findViewById(R.id.btn_header_uplvl)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_header_uplvl)).setOnClickListener(new UpLevelClickListener(this));

		headerTitle = (TextView) findViewById(R.id.common_header_title);

		managerWebView = (WebView) findViewById(R.id.card_manager_webview);

		// Page scripts see this object as window.android. WebView calls its methods on a
		// background thread, which is why the interface posts view changes through runOnUiThread.
		managerWebView.addJavascriptInterface(
				new CardMainJavascriptInterface(this, this, managerWebView),
				"android");

		managerWebView.getSettings().setJavaScriptEnabled(true);
		managerWebView.getSettings().setLoadWithOverviewMode(true);
		managerWebView.setVerticalScrollbarOverlay(true);
		// Cache를 사용하지 않음
		managerWebView.clearCache(true);
		managerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Navigation in the manager WebView goes through BannerWebViewClient. Progress and dialogs
		// go through CardWebChromeClient.
		managerWebView.setWebViewClient(new BannerWebViewClient(this));
		managerWebView.setWebChromeClient(new CardWebChromeClient(this));

		flickingLayout = (LinearLayout) findViewById(R.id.card_manager_main_flicking_layout);

		flickingLayoutTitle = (LinearLayout) findViewById(R.id.card_manager_main_flicking_layout_title);
		// A tap on the flicking title goes to TitleClickListener, which receives this activity.
		flickingLayoutTitle.setOnClickListener(new TitleClickListener(this));

		flickingLayoutName = (TextView) findViewById(R.id.card_manager_main_flicking_layout_name);
		flickingLayoutCount = (TextView) findViewById(R.id.card_manager_main_flicking_layout_count);
		flickingPagerContainer = (CardPagerContainer) findViewById(R.id.card_manager_main_flicking_layout_pager_container);

		page1Indicator = (ImageView) findViewById(R.id.card_manager_page1);
		page2Indicator = (ImageView) findViewById(R.id.card_manager_page2);
		page3Indicator = (ImageView) findViewById(R.id.card_manager_page3);
		page4Indicator = (ImageView) findViewById(R.id.card_manager_page4);
		page5Indicator = (ImageView) findViewById(R.id.card_manager_page5);
		page6Indicator = (ImageView) findViewById(R.id.card_manager_page6);
		page7Indicator = (ImageView) findViewById(R.id.card_manager_page7);
		page8Indicator = (ImageView) findViewById(R.id.card_manager_page8);

		page9Indicator = (ImageView) findViewById(R.id.card_manager_page9);
		page10Indicator = (ImageView) findViewById(R.id.card_manager_page10);
		page11Indicator = (ImageView) findViewById(R.id.card_manager_page11);
		page12Indicator = (ImageView) findViewById(R.id.card_manager_page12);
		page13Indicator = (ImageView) findViewById(R.id.card_manager_page13);
		page14Indicator = (ImageView) findViewById(R.id.card_manager_page14);
		page15Indicator = (ImageView) findViewById(R.id.card_manager_page15);
		page16Indicator = (ImageView) findViewById(R.id.card_manager_page16);

		deletePopup = (FrameLayout) findViewById(R.id.card_manager_deletepopup);
		deletePopupSelectCount = (TextView) findViewById(R.id.card_manager_deletepopup_selectcount);
		deletePopupDeleteButton = (TextView) findViewById(R.id.card_manager_deletepopup_deletebtn);
		// The delete button's handler receives this activity, so it can reach the package-private
		// fields that the popup state depends on.
		deletePopupDeleteButton.setOnClickListener(new DeletePopupClickListener(this));

		bannerLayout = (LinearLayout) findViewById(R.id.card_manager_banner_layout);
		bannerWebView = (WebView) findViewById(R.id.card_manager_banner_webview);
		initBannerWebView();

		bannerCloseButton = (Button) findViewById(R.id.card_manager_banner_close);
		bannerCloseButton.setOnClickListener(new BannerCloseClickListener(this));

		// Loading runs last, after all views and listeners are set.
		loadCardManagerPage();
	}

	/**
	 * Clears the selection on all sixteen dots and then selects the one at the zero-based index.
	 * An index outside 0..15 leaves every dot unselected.
	 */
	final void selectPageIndicator(int index) {
		page1Indicator.setSelected(false);
		page2Indicator.setSelected(false);
		page3Indicator.setSelected(false);
		page4Indicator.setSelected(false);
		page5Indicator.setSelected(false);
		page6Indicator.setSelected(false);
		page7Indicator.setSelected(false);
		page8Indicator.setSelected(false);

		page9Indicator.setSelected(false);
		page10Indicator.setSelected(false);
		page11Indicator.setSelected(false);
		page12Indicator.setSelected(false);
		page13Indicator.setSelected(false);
		page14Indicator.setSelected(false);
		page15Indicator.setSelected(false);
		page16Indicator.setSelected(false);

		if (0 == index)
			page1Indicator.setSelected(true);
		else if (1 == index)
			page2Indicator.setSelected(true);
		else if (2 == index)
			page3Indicator.setSelected(true);
		else if (3 == index)
			page4Indicator.setSelected(true);
		else if (4 == index)
			page5Indicator.setSelected(true);
		else if (5 == index)
			page6Indicator.setSelected(true);
		else if (6 == index)
			page7Indicator.setSelected(true);
		else if (7 == index)
			page8Indicator.setSelected(true);

		else if (8 == index)
			page9Indicator.setSelected(true);
		else if (9 == index)
			page10Indicator.setSelected(true);
		else if (10 == index)
			page11Indicator.setSelected(true);
		else if (11 == index)
			page12Indicator.setSelected(true);
		else if (12 == index)
			page13Indicator.setSelected(true);
		else if (13 == index)
			page14Indicator.setSelected(true);
		else if (14 == index)
			page15Indicator.setSelected(true);
		else if (15 == index)
			page16Indicator.setSelected(true);
	}

	private void initBannerWebView() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		float density = getResources().getDisplayMetrics().density;

		// The banner spans the full screen width, and its height follows from
		// AppInfo.BANNER_RATIO. For example, 1080 px wide at a ratio of 4.0 would give 270 px
		// high.
		pageWidth = screenWidth;
		pageHeight = pageWidth / AppInfo.BANNER_RATIO;

		bannerWebView.getSettings().setJavaScriptEnabled(true);
		bannerWebView.setHorizontalScrollBarEnabled(false);
		bannerWebView.setVerticalScrollBarEnabled(false);
		bannerWebView.setBackgroundColor(Color.TRANSPARENT);

		// setLayerType exists only from HONEYCOMB on, so older devices skip the software layer.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		bannerWebView.clearCache(true);
		bannerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		bannerWebView.setWebChromeClient(new ContentsChromeClient());
		BannerPageClient bannerPageClient = new BannerPageClient(this);
		bannerWebView.setWebViewClient(bannerPageClient);

		LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) bannerWebView
				.getLayoutParams();
		// Casting truncates the float sizes to whole pixels before they are applied to the layout
		// params.
		vlp.width = (int) pageWidth;
		vlp.height = (int) pageHeight;
		bannerWebView.setLayoutParams(vlp);

		// The banner starts hidden. Its WebView already carries its final size for when
		// bannerLayout is made visible.
		bannerLayout.setVisibility(View.GONE);
	}

	final void refreshCardInfo() {

		RequestManager m = RequestManager.getInstance(getApplicationContext());
		// The listener is set right before the request so that the reply reaches this activity's
		// onTaskResult.
		m.setResponseListener(this);

		m.requestCardInfo(true);
	}

	private void loadCardManagerPage() {
		Crypto crypto = Crypto.getInstance(this);
		// A fresh temporary key is generated on each load. It encrypts the user ID and password,
		// and is itself sent encrypted with the public key.
		byte[] tmpKey = crypto.generateTmpKey();

		// The error dialog appears only when the public key is empty and checkSecurityState
		// returns false. In every other case the page is requested.
		if (CommonUtil.isEmpty(crypto.getPublicKey()) && !checkSecurityState()) {
			showNetworkErrorDialog();
		} else {
			String encKey = Crypto.getInstance(this).encrytByPublicKey(
					tmpKey);

			// These entries go out as extra HTTP request headers through loadUrl(String, Map), not
			// as a request body.
			Map<String, String> userInfo = new HashMap<String, String>();
			userInfo.put("DEVICE_KEY", encKey);
			userInfo.put("USER_ID",
					encryptUserValue(tmpKey, AppPreferences.getInstance(this)
							.getUserId()));
			userInfo.put("USER_PASSWORD", encryptUserValue(tmpKey,
					AppPreferences.getInstance(this).getUserPassword()));

			String format;
			String urlString = "";
			AppPreferences preferences = AppPreferences.getInstance(this);
			// Only the path differs between modes. Any value other than 1, 2 or 3, including the
			// default 0, opens cardMain.mp.
			if (directMode == 1) {
				format = "https://%s%s";
				urlString = String.format(format,
						preferences.getServerHost(ServerConfig.MAIN),
						"/MPost/cardManager/registerUserCard.mp");
			} else if (directMode == 2) {
				format = "https://%s%s";
				urlString = String.format(format,
						preferences.getServerHost(ServerConfig.MAIN),
						"/MPost/cardManager/retrieveUserCardList.mp");
			} else if (directMode == 3) {
				format = "https://%s%s";
				urlString = String.format(format,
						preferences.getServerHost(ServerConfig.MAIN),
						"/MPost/cardManager/searchBestCard.mp");
			} else {
				format = "https://%s%s";
				urlString = String.format(format,
						preferences.getServerHost(ServerConfig.MAIN),
						"/MPost/cardManager/cardMain.mp");
			}

			managerWebView.loadUrl(urlString, userInfo);
		}
	}

	private void showNetworkErrorDialog() {
		// The dialog is not cancelable, so it closes only through the confirm button handled by
		// DialogOkListener.
		new AlertDialog.Builder(this).setMessage(R.string.network_error)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogOkListener(this))
				.show();
	}

	private boolean checkSecurityState() {
		// Returns the result of RootChecker.check, and false if that call throws.
		try {
			if (RootChecker.check(this)) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	private void registerFlickingReceiver() {
		// 카드 Flicking Pager영역의 Index처리
		IntentFilter filter = new IntentFilter();
		// A broadcast matches only if it carries this package name as a category and one of the
		// two actions below.
		filter.addCategory(this.getPackageName());
		filter.addAction("com.wellevel.mpost.card.ACTION_FLICKING_LAYOUT_CLICK");
		filter.addAction("com.wellevel.mpost.card.ACTION_FLICKING_LAYOUT_PAGE_SELECTED");
		registerReceiver(flickingReceiver, filter);
	}

	private void unregisterFlickingReceiver() {
		unregisterReceiver(flickingReceiver);
	}

	@Override
	public void onTaskResult(RequestType type, int statusCode,
			RequestManager result) {
		// An IllegalArgumentException while dismissing, such as when the dialog's window is
		// already gone, is caught so that result handling still runs.
		try {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();

				loadingDialog = null;
			}
		} catch (IllegalArgumentException e) {
			// Dialog 종료 중 발생하는 예외는 무시
		}

		switch (type) {
		case RetrieveUserCardInfo:
			Map<String, String> data = result.getResults();
			String cardInfoResult = (String) data
					.get(RequestType.RetrieveUserCardInfo.toString());
			// refreshRequired is cleared only when the result string equals "SSS". A missing or
			// different value leaves it unchanged, and ResultRunnable is posted in either case.
			if (cardInfoResult != null && cardInfoResult.equals("SSS")) {
				refreshRequired = false;
			}

			runOnUiThread(new ResultRunnable(this));
			break;
		// Other request types get only the dialog dismissal above.
		default:
			break;
		}

	}
}
