/*
 * Drives the app's home screen. It shows a three-month bill summary read from the local database,
 * badge counts on the bill, notifier, discount and gas tiles, server-driven web banners, a notice
 * popup, an exit popup, the navigation drawer and the login controls. A sync started by startSync
 * runs a chain of ServerRequests whose results all arrive in onResult, where the Common response
 * is saved to PreferenceStore and leads to an optional Brand request, a badge sync and the popup
 * decision. That decision travels as a broadcast back to refreshReceiver, which shows or hides the
 * popup. Badge counts live in a static six-slot array shared with other screens through static
 * accessors, and BadgeCountTask, pushReceiver and launch extras refill it. onCreate must register
 * the receivers and bind the views before anything broadcasts or posts to the handler, and
 * onDestroy unregisters all three receivers and resets the static state.
 */
package com.wellevel.mpost.view;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.AlimeMainActivity;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.prefs.AlimePrefs;
import com.wellevel.mpost.alime.e.network.HttpClientHelper;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.bugfix.AccountChecker;
import com.wellevel.mpost.bugfix.AppIntegrity;
import com.wellevel.mpost.bugfix.LoginIdMigrator;
import com.wellevel.mpost.bugfix.UserInfoChecker;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.util.UiUtils;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.bill.model.UserAccount;
import com.wellevel.mpost.device.DeviceRegistrar;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.register.RegistrationManager;
import com.wellevel.mpost.request.NetUtil;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.request.UserActionRequest;
import com.wellevel.mpost.view.bill.BillContentsActivity;
import com.wellevel.mpost.net.request.ApiRequest;
import com.wellevel.mpost.view.bill.BillExpandableListActivity;
import com.wellevel.mpost.view.bill.RequestBillServiceActivity;
import com.wellevel.mpost.view.common.TermsActivity;
import com.wellevel.mpost.view.drawer.DrawerMenuAdapter;
import com.wellevel.mpost.view.gas.GasMainActivity;
import com.wellevel.mpost.view.login.MainLoginActivity;
import com.wellevel.mpost.view.setting.SetAccountActivity;
import com.wellevel.mpost.view.setting.SetMainActivity;
import com.wellevel.mpost.view.setting.SetNoticeActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultListener so that every ServerRequest started here with setListener(this)
 * reports back through onResult; the request's type, not its caller, decides the next step of the
 * sync chain.
 */
public class MainActivity extends Activity implements ResultListener {

	/***** 화면 상태 *****/

	// 메인 화면 상태
	private final int modeMain = 1;
	// 재동기화가 필요한 상태
	private final int modeRefresh = 2;
	// 현재 화면 모드 State를 나타내는 변수
	private static int entryState = 0;
	/**
	 * Static flag that lets the market-agreement dialog in onResume show only the first time it is
	 * reached while returnedFromLogin is false; onDestroy clears it, so the next instance of this
	 * screen may show the dialog again.
	 */
	public static boolean currentActivity = false;
	// 로그인에서 반환되었는지 여부
	public static boolean returnedFromLogin = false;

	/***** UI 객체 *****/

	private FrameLayout popupLayout;
	/**
	 * Popup views stay null until initPopup binds them, which is why showPopup, hidePopup,
	 * sendRefreshBroadcast and the click and touch guards test popupLayout for null before using
	 * it.
	 */
	private WebView popupWebView;
	private ImageView popupCheck;
	private TextView popupClose;
	private TextView popupComment;
	private LinearLayout popupBottom;

	/**
	 * Each badge tile has two views: the plain view shows the exact count from one to nine, and
	 * the plus view replaces it for ten or more, as chosen in applyBadgeCounts.
	 */
	private TextView billBadge;
	private TextView billBadgePlus;
	private TextView alimeBadge;
	private TextView alimeBadgePlus;
	private TextView discountBadge;
	private TextView discountBadgePlus;
	private TextView gasBadge;
	private TextView gasBadgePlus;

	/**
	 * Exit popup views are bound in showExitPopup, which layoutForScreen calls from initViews; the
	 * click and touch guards read exitPopup without a null test, so they rely on initViews having
	 * run first.
	 */
	private LinearLayout exitPopup;
	private WebView exitPopupWebView;
	private TextView exitCancel;
	private TextView exitConfirm;

	private ImageView menuButton;
	private View menuButton2;
	/**
	 * Closed by onPause, by the logout broadcast and by the back key before any other back
	 * handling; onPause uses it without a null test, so initViews must have bound it.
	 */
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private DrawerMenuAdapter drawerAdapter;
	private Button loginButton;
	private ImageView settingButton;
	private View settingButton2;
	private TextView notiCount;

	/**
	 * banner1Layout wraps the full-width banner; banner9Layout is the container that
	 * BannerLoadTask shows or hides for the half-width banner kinds 9 and 10.
	 */
	private LinearLayout banner1Layout;
	private FrameLayout banner9Layout;

	private ImageView titleImage;
	private WebView banner1Web;
	private WebView banner9Web;
	private WebView banner10Web;

	/**
	 * Tile containers whose clicks all go to clickListener, which branches on the view id.
	 */
	private FrameLayout applyServiceLayout;
	private FrameLayout billLayout;
	private FrameLayout alimeLayout;
	private FrameLayout discountLayout;
	private FrameLayout gasLayout;

	private TextView termsServiceView;
	private TextView termsPersonalView;

	// 환경 설정
	private PreferenceStore preferences;

	// 업데이트 관련 변수
	private String mpostVersion;
	/**
	 * Raw server flag for the app update; checkVersionUpdate treats the stored value "N" as an
	 * optional update and any other value as a forced one.
	 */
	private String versionUpdate;

	// Common 요청 결과 값
	private ContentValues noticeValues;

	/**
	 * Shown by startSync and dismissed once badge counts are applied or the Common request fails;
	 * each dismissal is wrapped in a catch for IllegalArgumentException, which Android throws when
	 * the dialog's window is no longer attached.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Created in initHandler on the main thread; startSync, storeBadgeCounts, updateBadgeCounts
	 * and onResult all post to it, so none of them may run before initHandler.
	 */
	private Handler handler;

	// webView 로딩 중 빈클릭 방지
	private boolean banner1Loading = false;
	private boolean banner9Loading = false;
	private boolean banner10Loading = false;

	/**
	 * Last URLs built for each banner; initBanner1 compares banner1Url's path with the page that
	 * actually finished loading, and BannerLoadTask probes and loads these values.
	 */
	private String banner1Url;
	private String banner9Url;
	private String banner10Url;

	/**
	 * Brand version taken from the latest Common response; it is written to preferences only when
	 * the Brand request it triggers succeeds.
	 */
	private String brandVersion = "";

	// 배너 크기를 계산하기 위한 변수
	private float contentWidth = 0f;
	/**
	 * Pixel sizes computed once in layoutForScreen: bannerHeight belongs to the full-width banner,
	 * while banner9Width and bannerScale are the width and height passed for the half-width
	 * banners. connReceiver reloads banners only after contentWidth and bannerHeight have become
	 * positive.
	 */
	private float bannerHeight = 0f;
	private float banner9Width = 0f;
	private float bannerScale = 0f;

	/**
	 * Application context captured in onCreate before initViews; listeners, tasks and intents use
	 * it instead of the activity.
	 */
	private Context appContext;
	/**
	 * State of the popup's "do not show" checkbox; the bottom bar toggles it, and it is reset to
	 * false whenever the popup is closed by its button or the back key.
	 */
	private boolean popupChecked = false;

	/**
	 * Text of the service window built by checkServiceDown; it stays empty when no window applies,
	 * so both service dialogs then show only their base string.
	 */
	private String serviceDownMessage = "";

	// 배지 목록
	private static int[] badgeCounts;

	public static int lastBadgeSource;

	// 배지 클릭으로 이동한 화면 (1: 청구서, 2: 알리미, 3: 할인)
	public static int badgeTarget;

	// UI 스레드
	Handler m_uiHandler = new Handler();

	// 강제 업데이트
	private boolean forceUpdate = false;

	// Exit 팝업이 사용 가능한지 여부
	private boolean exitPopupEnabled = false;

	/**
	 * Shared click handler for the title, the terms links and the service tiles. Clicks are
	 * dropped while the notice popup or the exit popup is visible, so a tap on an overlay never
	 * reaches the tiles beneath it.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (popupLayout != null && popupLayout.getVisibility() == View.VISIBLE) {
				return;
			}
			if (exitPopup.getVisibility() == View.VISIBLE) {
				return;
			}
			switch (view.getId()) {
				// Tapping the title restarts the whole sync chain and shows the loading dialog.
				case R.id.main_activity_title_mpost:
					startSync();
					break;
				case R.id.main_activity_terms_service:
					// The two terms links open the same screen and differ only in the termsType
					// extra; FLAG_ACTIVITY_CLEAR_TOP reuses an instance already on the back stack
					// instead of stacking a new one.
					Intent serviceAgreeIntent = new Intent();
					serviceAgreeIntent.setClass(appContext, TermsActivity.class);
					serviceAgreeIntent.putExtra("isFromMain", true);
					serviceAgreeIntent.putExtra("termsType", 0);
					serviceAgreeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.this.startActivity(serviceAgreeIntent);

					break;
				case R.id.main_activity_terms_personal:
					Intent infoAgreeIntent = new Intent();
					infoAgreeIntent.setClass(appContext, TermsActivity.class);
					infoAgreeIntent.putExtra("isFromMain", true);
					infoAgreeIntent.putExtra("termsType", 2);
					infoAgreeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.this.startActivity(infoAgreeIntent);

					break;
				// Opening the service request screen needs a network connection and a passing
				// SystemUtil.checkSystemTime; when the time check fails, the service-move dialog
				// shows the window text prepared by checkServiceDown.
				case R.id.main_activity_applyservice:
					if (SystemUtil.isNetworkAvailable(appContext)) {
						if (!SystemUtil.checkSystemTime(MainActivity.this)) {
							showServiceMoveDialog();
							break;
						}

						Intent applyIntent = new Intent();
						applyIntent.setClass(appContext, RequestBillServiceActivity.class);
						applyIntent.putExtra("isFromMain", true);
						applyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MainActivity.this.startActivity(applyIntent);
					}
					else {
						showNetworkError();
					}

					break;
				// The bill screen receives slot 0 as its badge and slot 1 as the bill message
				// badge. badgeTarget 1 lets BadgeCountTask's delayed check reopen the bill list
				// with fresh counts, and slot 0 is zeroed after launch so the tile is clear when
				// the user returns.
				case R.id.main_activity_bill:
					Intent billIntent = new Intent(appContext, BillExpandableListActivity.class);
					billIntent.putExtra("BADGE_COUNT", MainActivity.badgeCounts != null ? MainActivity.badgeCounts[0] : 0);
					billIntent.putExtra("ViewType", 0);
					billIntent.putExtra("BILL_MESSAGE_BADGE_COUNT", MainActivity.badgeCounts != null ? MainActivity.badgeCounts[1] : 0);
					billIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					badgeTarget = 1;

					MainActivity.this.startActivity(billIntent);

					if (MainActivity.badgeCounts != null) {
						MainActivity.badgeCounts[0] = 0;
					}

					break;
				// Notifier and discount open the same activity with sub-category S51 or S50; each
				// passes and then zeroes its own slot, 3 or 2, and records badgeTarget 2 or 3 for
				// the delayed refresh in BadgeCountTask.
				case R.id.main_activity_alime:
					Intent intent1 = new Intent(appContext, AlimeMainActivity.class);
					intent1.putExtra("PHONE_SUB_CATEGORY", "S51");
					intent1.putExtra("BADGE_COUNT", MainActivity.badgeCounts != null ? MainActivity.badgeCounts[3] : 0);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					badgeTarget = 2;

					MainActivity.this.startActivity(intent1);

					if (MainActivity.badgeCounts != null) {
						MainActivity.badgeCounts[3] = 0;
					}

					break;
				case R.id.main_activity_discount:

					Intent intent2 = new Intent(appContext, AlimeMainActivity.class);
					intent2.putExtra("PHONE_SUB_CATEGORY", "S50");
					intent2.putExtra("BADGE_COUNT", MainActivity.badgeCounts != null ? MainActivity.badgeCounts[2] : 0);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					badgeTarget = 3;

					MainActivity.this.startActivity(intent2);

					if (MainActivity.badgeCounts != null) {
						MainActivity.badgeCounts[2] = 0;
					}

					break;
				// Gas passes slot 5 through getGasBadge but, unlike the other tiles, neither
				// zeroes it nor sets badgeTarget; it also needs a network connection and a passing
				// time check.
				case R.id.main_activity_gas:
					if (SystemUtil.isNetworkAvailable(appContext)) {
						if (!SystemUtil.checkSystemTime(appContext)) {
							showServiceMoveDialog();
							break;
						}

						Intent gasIntent = new Intent(appContext, GasMainActivity.class);
						gasIntent.putExtra("GAS_MESSAGE_BADGE_COUNT", MainActivity.getGasBadge());
						gasIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						MainActivity.this.startActivity(gasIntent);
					}
					else {
						showNetworkError();
					}

					break;
			}
		}
	};

	/**
	 * Receives the actions broadcast with the app permission by this screen and others: the popup
	 * decision from sendRefreshBroadcast, the popup close, a request to finish, and a logout.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("REFRESH_COMPLETED")) {
				// 서버 팝업 정보를 가져왔고 팝업이 보여지는 경우
				showPopup();
			}
			else if (action.equals("REFRESH_COMPLETED_POPUP_INVISIBLE")) {
				// 서버 팝업 정보를 가져왔지만 팝업이 보여지지 않는 경우
				hidePopup();
			}
			else if (action.equals("mainfinish")) {
				// Goes through the overridden finish, which first moves the task to the back.
				finish();
			}
			else if (action.equals("logout")) {
				// 로그아웃에 의한 알림
				drawerLayout.closeDrawer(GravityCompat.START);
				// After logout the drawer closes and a full sync runs, so badges, banners and
				// popup reflect the logged-out state.
				startSync();
			}
		}
	};

	/**
	 * Handles two results that arrive by broadcast: new badge counts from a SyncTask and the
	 * initial key registration from an ApiRequest. onReceive runs on the main thread, so it can
	 * update views directly.
	 */
	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SyncTask.SyncType.retrieveNewBadgeCount.name())) {
				// A RESULT_CODE other than 0 skips parsing, yet the zero counts below are still
				// stored and shown, which clears every server badge.
				int result_code = intent.getExtras().getInt("RESULT_CODE");
				String result_value = intent.getExtras().getString("RESULT_VALUE");

				// Counts start at zero and unknown sub-categories are ignored. If one element
				// fails to parse, the catch keeps the counts read before it, and a later element
				// with the same sub-category overwrites an earlier one.
				int bill_badge_count = 0, discount_badge_count = 0, alime_badge_count = 0, gas_badge_count = 0, notice_badge_count = 0;

				if (result_code == 0) {
					try {
						JSONArray temp = new JSONArray(result_value);

						for (int i = 0; i < temp.length(); i++) {
							JSONObject temp_badge = new JSONObject(temp.getString(i).toString());

							// Sub-category to slot mapping, shared with
							// BadgeCountTask.applyBadgeResult: S10 bill message, S50 discount, S51
							// notifier, S40 notice, S52 gas. For example, elements S51 with newCnt
							// 2 and S50 with newCnt 3 store 5 as the notifier server badge and set
							// slots 3 and 2 to 2 and 3.
							String phoneSubCategory = temp_badge.getString("phoneSubCategory");

							if (phoneSubCategory.equals("S10")) {
								bill_badge_count = Integer.parseInt(temp_badge.getString("newCnt"));
							}

							if (phoneSubCategory.equals("S50")) {
								discount_badge_count = Integer.parseInt(temp_badge.getString("newCnt"));
							}

							if (phoneSubCategory.equals("S51")) {
								alime_badge_count = Integer.parseInt(temp_badge.getString("newCnt"));
							}

							if (phoneSubCategory.equals("S40")) {
								notice_badge_count = Integer.parseInt(temp_badge.getString("newCnt"));
							}

							if (phoneSubCategory.equals("S52")) {
								gas_badge_count = Integer.parseInt(temp_badge.getString("newCnt"));
							}
						}
					}
					catch (Exception e) {
					}
				}

				// 받은 알리미 할인 알림 개수를 업데이트함
				PreferenceStore.getInstance(MainActivity.this).setAlimeServerBadge(alime_badge_count + discount_badge_count);

				// 업데이트된 배지를 화면에 표시
				storeBadgeCounts(bill_badge_count, discount_badge_count, alime_badge_count, notice_badge_count, gas_badge_count);
			}

			// IMEI_CHANGED is compared without case, so "y" and "Y" both mean the device id
			// changed; RegistrationManager.create then re-registers with that flag.
			if (action.equals(ApiRequest.RequestType.registerInitialKeyToMPost.name())) {
				boolean isImeiChanged = intent.getStringExtra("IMEI_CHANGED").equalsIgnoreCase("Y");
				Logger.log("SK", "MainActivity: RegisterInitialKeyToIMP.createRegisterInitialKey !!! imei changed ? " + isImeiChanged);
				Logger.log("SK", "past device id : gcm - "
						+ RegisterPrefs.getInstance(MainActivity.this).getGcmRegistrationId()
						+ ", bcp - "
						+ RegisterPrefs.getInstance(MainActivity.this).getBcpRegistrationId());
				RegistrationManager.create(getApplicationContext(), "com.wellevel.mpost", isImeiChanged);
				// The registration id may arrive after onResume, whose daily check then skipped the RUN for lack of it.
				requestDailyRun();
			}
		}
	};

	/**
	 * Retries banner loading whenever connectivity changes, but only once layoutForScreen has
	 * computed positive sizes; earlier events are ignored because the URLs would carry zero
	 * dimensions.
	 */
	private BroadcastReceiver connReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (contentWidth > 0 && bannerHeight > 0) {
					loadBanner1();
					loadBanner9();
					loadBanner10();
				}
			}
		}
	};

	/**
	 * Returns 1 (modeMain) after onCreate or startSync, 2 (modeRefresh) after markRefreshNeeded
	 * with a push, and 0 once onDestroy has run.
	 */
	public static int getState() {
		return entryState;
	}

	/**
	 * Slot layout of badgeCounts: 0 bill server badge, 1 bill message, 2 discount, 3 notifier, 4
	 * notice, 5 gas. This clears slots 1 to 5 and keeps slot 0; before any counts arrive the array
	 * is null and is left as is.
	 */
	public static void clearBadges() {
		if (MainActivity.badgeCounts != null) {
			MainActivity.badgeCounts[1] = 0;
			MainActivity.badgeCounts[2] = 0;
			MainActivity.badgeCounts[3] = 0;
			MainActivity.badgeCounts[4] = 0;
			MainActivity.badgeCounts[5] = 0;
		}
	}

	/**
	 * Clears only slot 0, and does nothing while no counts have been stored.
	 */
	public static void resetBillBadge() {
		if (badgeCounts != null) {
			badgeCounts[0] = 0;
		}
	}

	/**
	 * These getters return 0 before any counts have arrived instead of failing on the null array.
	 */
	public static int getNoticeBadge() {
		if (badgeCounts != null)
			return badgeCounts[4];
		else
			return 0;
	}

	public static int getGasBadge() {
		if (badgeCounts != null)
			return badgeCounts[5];
		else
			return 0;
	}

	public static void clearNoticeBadge() {
		if (badgeCounts != null) {
			badgeCounts[4] = 0;
		}
	}

	/**
	 * Must run on the main thread before anything posts to handler; onCreate calls it right after
	 * initViews on both of its paths.
	 */
	private void initHandler() {
		handler = new Handler();
	}

	/**
	 * Binds the popup views and attaches the checkbox toggle and the close handler;
	 * sendRefreshBroadcast and showPopup do nothing until this has run, because they test
	 * popupLayout.
	 */
	private void initPopup() {
		popupLayout = (FrameLayout) findViewById(R.id.main_activity_popup);
		popupWebView = (WebView) findViewById(R.id.main_activity_popup_webview);
		popupCheck = (ImageView) findViewById(R.id.main_activity_popup_check);
		popupClose = (TextView) findViewById(R.id.main_activity_popup_close);
		popupBottom = (LinearLayout) findViewById(R.id.main_activity_popup_bottom);

		// The whole bottom bar toggles the checkbox and keeps its image in step with popupChecked.
		popupBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupChecked == false) {
					popupCheck.setImageResource(R.drawable.terms_check_select);
					popupChecked = true;
				}
				else {
					popupCheck.setImageResource(R.drawable.terms_check_default);
					popupChecked = false;
				}
			}
		});

		// Closing records the "do not show" choice and then hides the popup through the same
		// broadcast that sendRefreshBroadcast uses, so refreshReceiver is the one place that
		// changes the popup's visibility.
		popupClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupChecked == true) {
					// Today's date as a yyyyMMdd integer; sendRefreshBroadcast later splits it
					// back into year, month and day and keeps the popup hidden until the next day.
					int currentDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date(System
							.currentTimeMillis())));
					preferences.setPopupCheckTime(currentDate);
				}
				else {
					// An unchecked close stores this eight-digit value, which sendRefreshBroadcast
					// splits into year 1000, month 00 and day 00. The lenient calendar resolves
					// that to a day long past, so the popup shows again on the next check.
					preferences.setPopupCheckTime(10000000);
				}
				popupChecked = false;
				sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"), "my.wellevel.mpost.PERMISSION");
			}
		});

		popupComment = (TextView) findViewById(R.id.main_activity_popup_textcomment);
		popupComment.setText(getResources().getText(R.string.main_popup));

		int displayHeight = getResources().getDisplayMetrics().heightPixels;
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		float displayDensity = getResources().getDisplayMetrics().density;
	}

	// 팝업이 보여져야 하는지 판별하고 여부에 따라 이벤트를 발생시킴
	private void sendRefreshBroadcast() {
		// Decides whether the server popup should show and answers with a broadcast on every path
		// except when initPopup has not run. It hides the popup when offline, when any stored
		// field is still -1, when the on flag is not "Y", or when today lies outside the inclusive
		// start-to-end range. Inside the range it shows the popup for a new sequence number, and
		// otherwise only if today is at least one day after the stored check date.
		if (popupLayout == null) {
			return;
		}
		Intent intent = null;

		if (SystemUtil.isNetworkAvailable(appContext)) {
			String on = preferences.getPopupOn();
			int start = preferences.getPopupStartDate();
			int end = preferences.getPopupEndDate();
			int registered_seqno = preferences.getPopupSeqNo();
			int received_seqno = preferences.getPopupSeqNoNew();

			// 팝업 정보가 없는 경우
			if (start == -1 || end == -1 || received_seqno == -1) {
				// -1 in any of these values means savePopupInfo has not yet stored complete popup
				// data.
				sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"), "my.wellevel.mpost.PERMISSION");
				return;
			}

			// 팝업을 사용하지 않는 경우
			else if (on.equals("Y") == false) {
				sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"), "my.wellevel.mpost.PERMISSION");
				return;
			}

			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			Date now = new Date(System.currentTimeMillis());
			// The stored start and end dates have the same yyyyMMdd digit form, so the range test
			// is a plain integer comparison that is inclusive at both ends.
			int today = Integer.parseInt(fmt.format(now));
			// 팝업 기간이 아닌 경우
			if (today < start || today > end) {
				intent = new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE");
			}
			else {
				// registered_seqno was read before this write, so the comparison below still sees
				// the old value. Storing the new one now means a given popup counts as new only
				// once; later checks fall through to the check-date rule.
				preferences.setPopupSeqNo(received_seqno);

				// seqNo 가 다른 경우 팝업을 보여줌
				if (received_seqno != registered_seqno) {
					intent = new Intent("REFRESH_COMPLETED");
				}
				else {
					int check_date = preferences.getPopupCheckTime();
					try {
						// Both dates are rebuilt from their yyyyMMdd digits as calendars at
						// midnight, with the month reduced by one because Calendar months start at
						// zero, so the comparison is by whole days.
						String check_year = fmt.format(now).substring(0, 4);
						String check_month = fmt.format(now).substring(4, 6);
						String check_day = fmt.format(now).substring(6, 8);
						GregorianCalendar check_today = new GregorianCalendar(Integer.parseInt(check_year),
								Integer.parseInt(check_month) - 1, Integer.parseInt(check_day));

						// A stored check value with fewer than eight digits makes substring throw,
						// and the catch below then hides the popup.
						String checked_year = ("" + check_date).substring(0, 4);
						String checked_month = ("" + check_date).substring(4, 6);
						String checked_day = ("" + check_date).substring(6, 8);
						GregorianCalendar checked_today = new GregorianCalendar(Integer.parseInt(checked_year),
								Integer.parseInt(checked_month) - 1, Integer.parseInt(checked_day));

						// The popup returns only when today is at least the day after the check. A
						// check stored today gives check+1 later than today and hides it; a check
						// stored yesterday gives check+1 equal to today, compareTo returns 0, and
						// the popup shows.
						checked_today.add(Calendar.DATE, 1);
						if (check_today.compareTo(checked_today) >= 0) {
							intent = new Intent("REFRESH_COMPLETED");
						}
						else {
							sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"), "my.wellevel.mpost.PERMISSION");
							return;
						}
					}
					catch (Exception e) {
						sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"), "my.wellevel.mpost.PERMISSION");
						return;
					}
				}
			}
		}
		else {
			// Offline, the popup is always hidden.
			intent = new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE");
		}
		sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
	}

	private void hidePopup() {
		if (popupLayout == null) {
			return;
		}
		popupLayout.setVisibility(View.GONE);
	}

	/**
	 * Starts a full refresh. It resets the state to modeMain, which also clears a pending
	 * modeRefresh, posts the loading dialog, starts the app date sync task and launches the first
	 * request of the chain. Pending local work decides which request goes first, and onResult
	 * picks each later step.
	 */
	private void startSync() {
		entryState = modeMain;

		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingDialog.show();
			}
		});

		SyncTask.createSyncAppDateTask(this.getApplicationContext(), "", "");

		List<ContentValues> pendingReceipts = new ArrayList<ContentValues>();
		pendingReceipts = DataUtil.getPendingReceipts(appContext);

		// Pending receipts come first, then pending contents, then Common. onResult goes from
		// ReceiptAlimeRefresh to ContentsRefresh only when contents are still pending, and from
		// ContentsRefresh straight to Common, so Common always ends the chain.
		if (pendingReceipts.size() > 0) {
			startReceiptAlimeRefresh();
		}
		else if (DataUtil.countPendingContents(appContext) > 0) {
			startContentsRefresh();
		}
		else {
			startCommonRequest();
		}
	}

	/**
	 * Each of these starters builds one ServerRequest from the application context, routes its
	 * completion to onResult and sends it asynchronously; the request type alone selects the case
	 * that handles it.
	 */
	private void startReceiptAlimeRefresh() {
		ServerRequest serverReq = ServerRequest.createReceiptAlimeRefresh(this.getApplicationContext());
		serverReq.setListener(this);
		serverReq.sendAsync(true);
	}

	private void startContentsRefresh() {
		ServerRequest serverReq = ServerRequest.createContentsRefresh(this.getApplicationContext());
		serverReq.setListener(this);
		serverReq.sendAsync(true);
	}

	private void startCommonRequest() {
		ServerRequest serverReq = ServerRequest.createCommon(this.getApplicationContext());
		serverReq.setListener(this);
		serverReq.sendAsync(true);
	}

	private void startBrandRequest() {
		ServerRequest serverReq = ServerRequest.createBrand(this.getApplicationContext());
		serverReq.setListener(this);
		serverReq.sendAsync(true);
	}

	/**
	 * Makes the popup visible and reloads its page each time. The checkbox image is restored from
	 * popupChecked, the cache is cleared and disabled so the server's current popup is fetched,
	 * and a fresh client and JavaScript bridge are attached.
	 */
	private void showPopup() {
		if (popupLayout == null) {
			return;
		}
		popupLayout.setVisibility(View.VISIBLE);

		if (popupChecked == true) {
			popupCheck.setImageResource(R.drawable.terms_check_select);
		}
		else {
			popupCheck.setImageResource(R.drawable.terms_check_default);
		}

		popupWebView.getSettings().setJavaScriptEnabled(true);
		popupWebView.clearCache(true);
		popupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Exposes CommonJavascriptInterface to the page as the JavaScript object named android.
		popupWebView.addJavascriptInterface(new CommonJavascriptInterface(this, popupWebView), "android");

		popupWebView.setWebChromeClient(new JsDialogChromeClient());
		popupWebView.setWebViewClient(new SchemeWebViewClient(this) {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// The scheme client passes every link followed from the popup through
				// SecureUrls.upgradeToHttps and loads the upgraded URL itself.
				return super.shouldOverrideUrlLoading(webView, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only a failed main-frame load swaps in the offline page; failed images or
				// scripts leave the page as it is. Every web view on this screen uses the same
				// rule.
				if(!request.isForMainFrame()) return;
				SchemeWebViewClient.showNoInternetPage(view);
			}
		});

		// The map from DataUtil.buildDeviceParams is sent as extra HTTP request headers with the
		// page request.
		popupWebView.loadUrl(buildPopupUrl(), DataUtil.buildDeviceParams(appContext));
	}

	/**
	 * Registers the two app receivers with the app permission, so only senders holding it can
	 * reach them; the screen's own sendBroadcast calls name the same permission for receivers.
	 * onCreate calls this before sendRefreshBroadcast so the first popup decision is not lost.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("REFRESH_COMPLETED");
		filter.addAction("REFRESH_COMPLETED_POPUP_INVISIBLE");
		filter.addAction("mainfinish");
		filter.addAction("logout");
		registerReceiver(refreshReceiver, filter, "my.wellevel.mpost.PERMISSION", null);

		filter = new IntentFilter();
		// An intent with no category, or one that carries the package name as its category,
		// matches this filter.
		filter.addCategory(getPackageName());
		filter.addAction(SyncTask.SyncType.retrieveNewBadgeCount.name());
		filter.addAction(ApiRequest.RequestType.registerInitialKeyToMPost.name());
		registerReceiver(pushReceiver, filter, "my.wellevel.mpost.PERMISSION", null);
	}

	/**
	 * The system connectivity broadcast is registered without a permission. layoutForScreen calls
	 * this, so it runs once per initViews.
	 */
	private void registerConnectivityReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connReceiver, filter);
	}

	/**
	 * Both onCreate paths run registerReceivers and initViews, and initViews registers
	 * connReceiver, so all three receivers are registered when onDestroy calls this.
	 */
	private void unregisterReceivers() {
		unregisterReceiver(refreshReceiver);
		unregisterReceiver(pushReceiver);
		unregisterReceiver(connReceiver);
	}

	/**
	 * On yes, the user is logged out, a logout broadcast makes refreshReceiver close the drawer
	 * and resync, and the drawer button switches to its login form; on no, nothing happens.
	 */
	private void showLogoutDialog() {
		final DialogHelper confirmDialog = new DialogHelper(MainActivity.this);
		confirmDialog.setContentText(R.string.main_logout);
		confirmDialog.setConfirmButton(R.string.common_yes, new ResultCallback() {
			@Override
			public void onResult(String result) {
				DataUtil.logout(appContext);
				appContext.sendBroadcast(new Intent("logout"), "my.wellevel.mpost.PERMISSION");
				updateLoginButton();
			}
		});
		confirmDialog.setCancelButton(R.string.common_no, new ResultCallback() {
			@Override
			public void onResult(String result) {
			}
		});
		confirmDialog.show();
	}

	/**
	 * Re-reads the login state and rebinds the drawer button's text, background and click action.
	 * The two named login types each get their own background, and any other logged-in type gets
	 * the default one. onStart and the logout dialog call this, and onResume calls it only for
	 * special users.
	 */
	private void updateLoginButton() {
		loginButton = (Button) findViewById(R.id.drawer_member_loginout);

		boolean loginStatus = preferences.isLoginStatus();
		String loginType = preferences.getLoginType();

		if (loginStatus) {
			loginButton.setText(R.string.main_activity_logout);
			if (loginType.equals("facebook")) {
				loginButton.setBackgroundResource(R.drawable.btn_logout_facebook);
			}
			else if (loginType.equals("naver")) {
				loginButton.setBackgroundResource(R.drawable.btn_logout_naver);
			}
			else {
				loginButton.setBackgroundResource(R.drawable.btn_logout_mpost);
			}

			loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showLogoutDialog();
				}
			});
		}
		else {
			loginButton.setText(R.string.main_activity_login);
			loginButton.setBackgroundResource(R.drawable.btn_login);

			loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainActivity.this, MainLoginActivity.class);
					intent.putExtra("isFromMain", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.this.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Sets up a one-page pager; the page change listener flips the two position indicators, and
	 * position 0 shows the first one.
	 */
	private void setupPager() {
		MainPagerAdapter adapter = new MainPagerAdapter();

		ViewPager viewPager = (ViewPager) findViewById(R.id.vp1);
		viewPager.setAdapter(adapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					findViewById(R.id.position0).setVisibility(View.VISIBLE);
					findViewById(R.id.position1).setVisibility(View.GONE);
				}
				else {
					findViewById(R.id.position0).setVisibility(View.GONE);
					findViewById(R.id.position1).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Returns a view that already sits in the layout instead of inflating one, so the pager shows
	 * the existing view1 content; isViewFromObject matches by identity.
	 */
	private class MainPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View pager, Object view) {
			return pager == (View) view;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int resId = 0;

			switch (position) {
				case 0:
					resId = R.id.view1;
					break;
			}

			return findViewById(resId);
		}
	}

	/**
	 * Only prepares the exit popup and its buttons. The popup becomes visible later in
	 * onBackPressed, and only after the page has called openBanner on the bridge, which sets
	 * exitPopupEnabled.
	 */
	private void showExitPopup(int requestWidth, int requestHeight) {
		exitPopup = (LinearLayout) findViewById(R.id.main_activity_exit_popup);
		exitPopupWebView = (WebView) findViewById(R.id.main_activity_exit_popup_webview);

		exitPopupWebView.getSettings().setJavaScriptEnabled(true);
		exitPopupWebView.setHorizontalScrollBarEnabled(false);
		exitPopupWebView.setVerticalScrollBarEnabled(false);
		// Color 0 makes the web view background transparent; the banner web views repeat these
		// settings.
		exitPopupWebView.setBackgroundColor(0);
		exitPopupWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		exitPopupWebView.clearCache(true);
		exitPopupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The subclass adds openBanner to the common bridge, which lets the exit page enable the
		// exit popup.
		exitPopupWebView.addJavascriptInterface(new JavascriptInterface(this, exitPopupWebView), "android");

		exitPopupWebView.setWebChromeClient(new JsDialogChromeClient());
		exitPopupWebView.setWebViewClient(new SchemeWebViewClient(this) {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if(!request.isForMainFrame()) return;
				SchemeWebViewClient.showNoInternetPage(view);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		// buildBanner7Url converts the requested size to dp.
		exitPopupWebView.loadUrl(buildBanner7Url(requestWidth, requestHeight), DataUtil.buildDeviceParams(appContext));

		exitCancel = (TextView) findViewById(R.id.main_activity_exit_popup_cancel);
		exitCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only hides the popup; confirm finishes the screen through the overridden
				// finish.
				exitPopup.setVisibility(View.GONE);
			}
		});

		exitConfirm = (TextView) findViewById(R.id.main_activity_exit_popup_confirm);
		exitConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
			}
		});
	}

	/**
	 * Rebuilds the whole badge array from a broadcast result. Slot 0 comes from the Common
	 * response key through getBadgeValue, so it stays 0 until a Common response exists, and the
	 * other slots come from the arguments. The array is then drawn, the drawer list refreshed and
	 * the loading dialog dismissed.
	 */
	private void storeBadgeCounts(final int billMessageBadge, final int discountBadge, final int alimeBadge,
								  final int noticeBadge, final int gasBadge) {
		int billBadgeValue = getBadgeValue("MPOSTCM_NC_P01");

		// 전체 배지를 초기화함
		MainActivity.badgeCounts = new int[] { billBadgeValue, billMessageBadge, discountBadge, alimeBadge, noticeBadge, gasBadge };

		// 배지가 있다면 새로운 값으로 대체
		if (MainActivity.badgeCounts != null) {
			// Draws the tiles directly, since the caller, pushReceiver, runs on the main thread.
			applyBadgeCounts(MainActivity.badgeCounts);
			if (drawerAdapter != null) {
				drawerAdapter.notifyDataSetChanged();
			}

			// Dismissal goes through the handler, so it runs after any show that startSync posted
			// earlier.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
					catch (IllegalArgumentException e) {
					}
				}
			});
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, "Badge Failure", Toast.LENGTH_SHORT).show();
					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
					catch (IllegalArgumentException e) {
					}
				}
			});
		}
	}

	/**
	 * Copies the popup settings from a Common response into preferences. All four keys must be
	 * present or nothing is stored, and dates lose their dashes, so YYYY-MM-DD becomes the integer
	 * YYYYMMDD. A parse failure stops the copy partway: earlier fields are updated and later ones
	 * unchanged.
	 */
	private void savePopupInfo(ContentValues values) {
		String pon = values.getAsString("MAIN_INFO_POPUP_ON");
		String pstart = values.getAsString("MAIN_INFO_POPUP_START_DATE");
		String pend = values.getAsString("MAIN_INFO_POPUP_END_DATE");
		String pNseqno = values.getAsString("MAIN_INFO_POPUP_SEQNO");

		if (pon == null || pstart == null || pend == null || pNseqno == null) {
			return;
		}

		try {
			preferences.setPopupOn(pon);

			pstart = pstart.replace("-", "");
			int start_date = Integer.parseInt(pstart);
			preferences.setPopupStartDate(start_date);

			pend = pend.replace("-", "");
			int end_date = Integer.parseInt(pend);
			preferences.setPopupEndDate(end_date);

			int new_seqno = Integer.parseInt(pNseqno);
			preferences.setPopupSeqNoNew(new_seqno);
		}
		catch (Exception e) {
		}
	}

	// 맨 위로 이동 버튼 설정
	private void setupScrollToTop(final ScrollView scroll) {
		// Hides the to-top button until the scroll view moves more than 10 pixels down. Visibility
		// changes only when scrolling crosses that mark, so repeated scroll events do not keep
		// resetting it.
		final ImageView toTopImageView = (ImageView) findViewById(R.id.IV_toTop);

		toTopImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scroll.smoothScrollTo(0, 0);
			}
		});

		scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				int scrollY = scroll.getScrollY();

				if (scrollY > 10) {
					if (toTopImageView.getVisibility() == View.GONE) {
						toTopImageView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (toTopImageView.getVisibility() == View.VISIBLE) {
						toTopImageView.setVisibility(View.GONE);
					}
				}
			}
		});

		toTopImageView.setVisibility(View.GONE);
	}

	// 메인화면 로그인 부분 UI 바인딩
	private void bindLoginSection(BillSummary summary) {
		// Looks up the login views on the first call only and reuses them afterwards; the user
		// counts as logged out when either the stored id or the stored name is empty.
		if (loginSectionViews == null) {
			loginSectionViews = new LoginSectionViews();

			loginSectionViews.loginInfoLayout = (RelativeLayout) findViewById(R.id.RL_Login_info);
			loginSectionViews.loginInfoLayout2 = (RelativeLayout) findViewById(R.id.RL_Login_info2);
			loginSectionViews.loginIcon = (ImageView) findViewById(R.id.IV_setLogin);
			loginSectionViews.loginIcon2 = (ImageView) findViewById(R.id.IV_setLogin2);
			loginSectionViews.userNameText = (TextView) findViewById(R.id.txt_name);
		}

		if (preferences.getUserId().equals("") || preferences.getUserName().equals("")) {
			// 비로그인 상태
			loginSectionViews.loginInfoLayout.setVisibility(View.GONE);
			loginSectionViews.loginInfoLayout2.setVisibility(View.VISIBLE);
			loginSectionViews.loginIcon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), MainLoginActivity.class);
					MainActivity.this.startActivity(intent);
				}
			});
		}
		else {
			loginSectionViews.loginInfoLayout.setVisibility(View.VISIBLE);
			loginSectionViews.loginInfoLayout2.setVisibility(View.GONE);
			loginSectionViews.userNameText.setText(preferences.getUserName());
			loginSectionViews.loginIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), SetAccountActivity.class);
					MainActivity.this.startActivity(intent);
				}
			});
		}

		// 청구서가 있는 경우 왼쪽 정렬, 없는 경우 가운데 정렬
		if (summary.hasBills) {
			// With bills listed, the login rows align left; with none, they are centred.
			loginSectionViews.loginInfoLayout.setGravity(Gravity.LEFT);
			loginSectionViews.loginInfoLayout2.setGravity(Gravity.LEFT);
		}
		else {
			loginSectionViews.loginInfoLayout.setGravity(Gravity.CENTER);
			loginSectionViews.loginInfoLayout2.setGravity(Gravity.CENTER);
		}
	}

	// 메인화면 청구서 부분 UI 바인딩
	private void bindBillSection(final BillSummary summary, int summaryMonth) {
		// Finds the bill views and attaches their click handlers on the first call only, so
		// repeated onResume calls do not stack listeners; later calls only refresh visibility, the
		// amount and the list.
		if (billSectionViews == null) {
			billSectionViews = new BillSectionViews();

			billSectionViews.afterBillLayout = (RelativeLayout) findViewById(R.id.Rl_after_bill);
			billSectionViews.beforeBillLayout = (RelativeLayout) findViewById(R.id.Rl_before_bill);
			billSectionViews.billListLayout = (LinearLayout) findViewById(R.id.LL_main_billList);
			billSectionViews.billAmount1 = (TextView) findViewById(R.id.txt_main_bill_amount1);
			billSectionViews.billAmount = (TextView) findViewById(R.id.txt_main_bill_amount);
			billSectionViews.billAmount2 = (TextView) findViewById(R.id.txt_main_bill_amount2);
			// The amount link behaves like the bill tile: it passes slots 0 and 1, sets
			// badgeTarget 1 and zeroes slot 0.
			billSectionViews.billAmount2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent billIntent = new Intent(appContext, BillExpandableListActivity.class);
					billIntent.putExtra("BADGE_COUNT", MainActivity.badgeCounts != null ? MainActivity.badgeCounts[0] : 0);
					billIntent.putExtra("ViewType", 0);
					billIntent.putExtra("BILL_MESSAGE_BADGE_COUNT", MainActivity.badgeCounts != null ? MainActivity.badgeCounts[1] : 0);
					billIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					MainActivity.badgeTarget = 1;

					MainActivity.this.startActivity(billIntent);

					if (MainActivity.badgeCounts != null) {
						MainActivity.badgeCounts[0] = 0;
					}
				}
			});

			// The request row applies the same network and time checks as the apply-service tile.
			billSectionViews.billRequestLayout = (LinearLayout) findViewById(R.id.LL_main_bill_request);
			billSectionViews.billRequestLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (SystemUtil.isNetworkAvailable(appContext)) {
						if (!SystemUtil.checkSystemTime(MainActivity.this)) {
							showServiceMoveDialog();
							return;
						}

						Intent applyIntent = new Intent();
						applyIntent.setClass(appContext, RequestBillServiceActivity.class);
						applyIntent.putExtra("isFromMain", true);
						applyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MainActivity.this.startActivity(applyIntent);
					}
					else {
						showNetworkError();
					}
				}
			});
		}

		// 청구서가 있는 경우 청구서 목록 레이아웃 표시
		if (summary.hasBills) {
			billSectionViews.beforeBillLayout.setVisibility(View.GONE);
			billSectionViews.afterBillLayout.setVisibility(View.VISIBLE);
		}
		else {
			billSectionViews.beforeBillLayout.setVisibility(View.VISIBLE);
			billSectionViews.afterBillLayout.setVisibility(View.GONE);
		}

		// The month label is the bare month number followed by a resource suffix, so month 3 shows
		// as "3" and that suffix.
		billSectionViews.billAmount1.setText(summaryMonth + getResources().getString(R.string.main_bill_amount1));
		billSectionViews.billAmount.setText(summary.totalAmount);

		// Old rows are removed first because this runs on every onResume.
		billSectionViews.billListLayout.removeAllViews();

		// Each row shows the display name that loadBillSummary stored with setCouponCode and opens
		// the contents sequence stored with setCardType. position is copied into a final local so
		// each listener keeps its own index.
		for (int i = 0; i < summary.bills.size(); i++) {
			final int position = i;
			View billOne = getLayoutInflater().inflate(R.layout.main_bill_list_child, null);
			TextView billName = (TextView) billOne.findViewById(R.id.txt_name);

			billName.setText(summary.bills.get(i).getCouponCode());

			billOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openBillContents(summary.bills.get(position).getCardType());
				}
			});

			billSectionViews.billListLayout.addView(billOne);
		}
	}

	/**
	 * The literals 1 and 2 equal modeMain and modeRefresh. A push while the main screen is in its
	 * normal state marks it for refresh, and onResume then runs startSync; in any other state, or
	 * without a push, nothing changes.
	 */
	public static void markRefreshNeeded(boolean fromPush) {
		if (MainActivity.getState() == 1) {
			if (fromPush) {
				entryState = 2;
			}
		}
	}

	/**
	 * Draws the four tile badges, each adding a server slot to a local count. Bill adds slot 0 to
	 * BadgeCounter's unread contents, notifier adds slot 3 to not-badged S51 messages, discount
	 * adds slot 2 to S50 and gas adds slot 5 to S52. For example, slot 0 = 3 with 8 unread gives
	 * 11, so the plus view shows; 4 would show "4"; 0 hides both views.
	 */
	private void applyBadgeCounts(int[] badgeCounts) {
		BadgeCounter badgeCounter = new BadgeCounter(this);
		int counts = badgeCounts[0] + badgeCounter.countUnreadContents();

		if (counts > 0) {
			if (counts >= 10) {
				// 두 자리 이상인 경우 + 표시
				billBadge.setVisibility(View.GONE);
				billBadgePlus.setVisibility(View.VISIBLE);
			}
			else {
				billBadge.setVisibility(View.VISIBLE);
				billBadgePlus.setVisibility(View.GONE);
				billBadge.setText("" + counts);
			}
		}
		else {
			billBadge.setVisibility(View.GONE);
			billBadgePlus.setVisibility(View.GONE);
		}

		counts = badgeCounts[3];
		counts += MessageStore.countNotBadged(this, "P05", "S51");
		if (counts > 0) {
			if (counts >= 10) {
				// 두 자리 이상인 경우 + 표시
				alimeBadge.setVisibility(View.GONE);
				alimeBadgePlus.setVisibility(View.VISIBLE);
			}
			else {
				alimeBadge.setVisibility(View.VISIBLE);
				alimeBadgePlus.setVisibility(View.GONE);
				alimeBadge.setText("" + counts);
			}
		}
		else {
			alimeBadge.setVisibility(View.GONE);
			alimeBadgePlus.setVisibility(View.GONE);
		}

		counts = badgeCounts[2];
		counts += MessageStore.countNotBadged(this, "P05", "S50");
		if (counts > 0) {
			if (counts >= 10) {
				// 두 자리 이상인 경우 + 표시
				discountBadge.setVisibility(View.GONE);
				discountBadgePlus.setVisibility(View.VISIBLE);
			}
			else {
				discountBadge.setVisibility(View.VISIBLE);
				discountBadgePlus.setVisibility(View.GONE);
				discountBadge.setText("" + counts);
			}
		}
		else {
			discountBadge.setVisibility(View.GONE);
			discountBadgePlus.setVisibility(View.GONE);
		}

		counts = badgeCounts[5];
		counts += MessageStore.countNotBadged(this, "P05", "S52");
		if (counts > 0) {
			if (counts >= 10) {
				// 두 자리 이상인 경우 + 표시
				gasBadge.setVisibility(View.GONE);
				gasBadgePlus.setVisibility(View.VISIBLE);
			}
			else {
				gasBadge.setVisibility(View.VISIBLE);
				gasBadgePlus.setVisibility(View.GONE);
				gasBadge.setText("" + counts);
			}
		}
		else {
			gasBadge.setVisibility(View.GONE);
			gasBadgePlus.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads an integer from the last Common response. It falls back to 0 when no response has
	 * arrived, when the key is missing, or when ContentValues cannot convert the value and returns
	 * null.
	 */
	private int getBadgeValue(String parameter_name) {
		if (noticeValues != null) {
			if (noticeValues.containsKey(parameter_name)) {
				Integer value = noticeValues.getAsInteger(parameter_name);
				return value == null ? 0 : value;
			}
			else {
				return 0;
			}

		}
		else {
			return 0;
		}
	}

	/**
	 * Configures the full-width banner web view with JavaScript on, no scroll bars, a transparent
	 * background, a cleared and disabled cache, the common bridge, and loading flags that gate
	 * touches.
	 */
	private void initBanner1(final int requestWidth, final int requestHeight) {
		banner1Web.setPadding(0, 0, 0, 0);
		banner1Web.setInitialScale(requestWidth);
		banner1Web.getSettings().setJavaScriptEnabled(true);
		banner1Web.setHorizontalScrollBarEnabled(false);
		banner1Web.setVerticalScrollBarEnabled(false);
		banner1Web.setBackgroundColor(0);
		banner1Web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		banner1Web.clearCache(true);
		banner1Web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		banner1Web.addJavascriptInterface(new CommonJavascriptInterface(this, banner1Web), "android");

		banner1Web.setWebChromeClient(new JsDialogChromeClient());
		banner1Web.setWebViewClient(new SchemeWebViewClient(this, this) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				banner1Loading = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				banner1Loading = false;

				// If the page that finished has a different path from the requested banner URL,
				// for example after a redirect, the banner row is hidden. Host and query are not
				// compared, and a parse failure leaves the row as it is.
				if (banner1Url != null && banner1Url.length() > 0) {
					try {
						Uri requestedUrl = Uri.parse(banner1Url);
						Uri response = Uri.parse(url);

						if (requestedUrl.getPath().equals(response.getPath()) == false) {
							banner1Layout.setVisibility(View.GONE);
						}
					}
					catch (Exception e) {
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if(!request.isForMainFrame()) return;
				SchemeWebViewClient.showNoInternetPage(view);
			}
		});

		// Returning true consumes the touch, so the WebView never sees it. Touches are blocked
		// while the page loads, while either popup is visible, and when offline, where a toast
		// shows and a resync starts; otherwise false lets the page handle the tap.
		banner1Web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (banner1Loading == true) {
					return true;
				}
				if (popupLayout != null && popupLayout.getVisibility() == View.VISIBLE) {
					return true;
				}
				if (exitPopup.getVisibility() == View.VISIBLE) {
					return true;
				}

				if (UiUtils.isNetworkConnected(MainActivity.this) == false) {
					Toast.makeText(MainActivity.this, getString(R.string.toast_internet_not_available), Toast.LENGTH_SHORT).show();
					startSync();
					return true;
				}

				return false;
			}
		});
	}

	/**
	 * Works like storeBadgeCounts, but keeps the current slot 0, or 0 when no array exists yet,
	 * and replaces only slots 1 to 5. BadgeCountTask calls it from onPostExecute on the main
	 * thread.
	 */
	private void updateBadgeCounts(int billMessageBadge, int discountBadge, int alimeBadge, int noticeBadge, int gasBadge) {
		int billBadgeValue = MainActivity.badgeCounts == null ? 0 : MainActivity.badgeCounts[0];

		// 전체 배지를 초기화함
		MainActivity.badgeCounts = new int[] { billBadgeValue, billMessageBadge, discountBadge, alimeBadge, noticeBadge, gasBadge };

		applyBadgeCounts(MainActivity.badgeCounts);
		if (drawerAdapter != null) {
			drawerAdapter.notifyDataSetChanged();
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				catch (IllegalArgumentException e) {
				}
			}
		});
	}

	/**
	 * Sets up the first half-width banner the same way as banner1. It also continues a login flow
	 * when the page finishes after a return from login.
	 */
	private void initBanner9(int requestWidth, int requestHeight) {
		banner9Web.getSettings().setJavaScriptEnabled(true);
		banner9Web.setHorizontalScrollBarEnabled(false);
		banner9Web.setVerticalScrollBarEnabled(false);
		banner9Web.setBackgroundColor(0);
		banner9Web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		banner9Web.clearCache(true);
		banner9Web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		banner9Web.addJavascriptInterface(new CommonJavascriptInterface(this, banner9Web), "android");

		banner9Web.setWebChromeClient(new JsDialogChromeClient());
		banner9Web.setWebViewClient(new SchemeWebViewClient(this, this) {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if(!request.isForMainFrame()) return;
				SchemeWebViewClient.showNoInternetPage(view);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				banner9Loading = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				banner9Loading = false;

				try {
					// onActivityResult sets returnedFromLogin, and the first finished page clears
					// it here, so the follow-up runs once. Without a stored user index, a dialog
					// offers login, whose result comes back with the same request code; with one,
					// the page's goPage script is called with a login URL for the current server
					// mode.
					if (returnedFromLogin) {
						returnedFromLogin = false;

						if ("".equals(preferences.getUserIdx())) {
							final DialogHelper freeLoginDialog = new DialogHelper(MainActivity.this);
							freeLoginDialog.setContentText(R.string.main_free_login);
							freeLoginDialog.setConfirmButton("", new ResultCallback() {
								@Override
								public void onResult(String result) {
									Intent intent = new Intent(MainActivity.this, MainLoginActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivityForResult(intent, 0x1234);
								}
							});
							freeLoginDialog.setCancelButton("", new ResultCallback() {
								@Override
								public void onResult(String result) {
									onResume();
								}
							});
							freeLoginDialog.show();
						}
						else {
							// 배너 로그인 페이지로 이동
							String gns_no = "1000000703";
							String server_domain = "";

							// ResourcePaths.productionMode selects the production or the demo host
							// of the login URL.
							if (ResourcePaths.productionMode)
								server_domain = "browserlogin://url=https://m.welfare-mall.example/User/MPostLogin";
							else
								server_domain = "browserlogin://url=https://mdemo.welfare-mall.example/User/MPostLogin";

							banner9Web.loadUrl("javascript:goPage('" + server_domain + "','" + gns_no + "')");
						}
					}
				}
				catch (Exception e) {
				}
			}
		});

		// The offline dialog is built once and shown only when it is not already showing, so
		// repeated offline taps do not stack dialogs.
		final DialogHelper dialog = new DialogHelper(MainActivity.this);
		dialog.setContentText(R.string.not_ready_service);
		dialog.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String result) {
			}
		});

		banner9Web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (banner9Loading == true) {
					return true;
				}
				if (popupLayout != null && popupLayout.getVisibility() == View.VISIBLE) {
					return true;
				}
				if (exitPopup.getVisibility() == View.VISIBLE) {
					return true;
				}

				if (UiUtils.isNetworkConnected(MainActivity.this) == false) {

					if (!dialog.getDialog().isShowing())
						dialog.show();

					startSync();

					return true;
				}

				return false;
			}
		});
	}

	/**
	 * Sets up the second half-width banner; unlike the others, it does not clear its cache first
	 * and has no page-path check.
	 */
	private void initBanner10(final int requestWidth, final int requestHeight) {
		banner10Web.getSettings().setJavaScriptEnabled(true);
		banner10Web.setHorizontalScrollBarEnabled(false);
		banner10Web.setVerticalScrollBarEnabled(false);
		banner10Web.setBackgroundColor(0);
		banner10Web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		banner10Web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		banner10Web.addJavascriptInterface(new CommonJavascriptInterface(this, banner10Web), "android");

		banner10Web.setWebChromeClient(new JsDialogChromeClient());
		banner10Web.setWebViewClient(new SchemeWebViewClient(this) {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if(!request.isForMainFrame()) return;
				SchemeWebViewClient.showNoInternetPage(view);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				banner10Loading = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				banner10Loading = false;
			}
		});

		banner10Web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (banner10Loading == true) {
					return true;
				}
				if (popupLayout != null && popupLayout.getVisibility() == View.VISIBLE) {
					return true;
				}
				if (exitPopup.getVisibility() == View.VISIBLE) {
					return true;
				}

				if (UiUtils.isNetworkConnected(MainActivity.this) == false) {
					Toast.makeText(MainActivity.this, getString(R.string.toast_internet_not_available), Toast.LENGTH_SHORT).show();
					startSync();
					return true;
				}

				return false;
			}
		});
	}

	/******************************** BUILD WEB URLs *********************************************/

	private String buildPopupUrl() {
		// The popup size is fixed at 310 by 385 and, unlike the banner URLs, the configured port
		// goes between host and path.
		String svcUrl = "/MPost/mweb/infopopup.mp";
		String params = "width=" + 310 + "&height=" + 385 + "&osType=001" + "&osVersion=" + android.os.Build.VERSION.RELEASE
				+ "&userid=" + SystemUtil.getAndroidId(this);

		String defaultAddress = preferences.getServerDomain(ResourcePaths.productionMode);
		String mPostUrl = "https://%s:%s%s?%s";

		return String.format(mPostUrl, defaultAddress, preferences.getDefaultPort(), svcUrl, params);
	}

	/**
	 * Sizes are sent in dp: pixels are divided by density and truncated. On a 1080-pixel screen at
	 * density 2, contentWidth is 1060 and the URL carries width=530.
	 */
	private String buildBanner1Url(int requestWidth, int requestHeight) {
		float density = getResources().getDisplayMetrics().density;

		requestWidth = (int) (requestWidth / density);
		requestHeight = (int) (requestHeight / density);
		String osVersion = android.os.Build.VERSION.RELEASE;

		String svcUrl = "/MPost/mweb/mpostBanner1.mp";
		String params = "width=" + requestWidth + "&height=" + requestHeight + "&osType=001" + "&osVersion=" + osVersion
				+ "&userid=" + SystemUtil.getAndroidId(this);

		String defaultAddress = preferences.getServerDomain(ResourcePaths.productionMode);
		String mPostUrl = "https://%s%s?%s";

		return String.format(mPostUrl, defaultAddress, svcUrl, params);
	}

	/**
	 * After the dp conversion the height is halved and then reduced by 2, so a 300-pixel height at
	 * density 2 becomes 150, then 75, then 73.
	 */
	private String buildBanner13Url(int requestWidth, int requestHeight) {
		float density = getResources().getDisplayMetrics().density;

		requestWidth = (int) (requestWidth / density);
		requestHeight = (int) (requestHeight / density);

		requestHeight /= 2;
		requestHeight -= 2;

		String osVersion = android.os.Build.VERSION.RELEASE;

		String svcUrl = "/MPost/mweb/mpostBanner13.mp";
		String params = "width=" + requestWidth + "&height=" + requestHeight + "&osType=001" + "&osVersion=" + osVersion
				+ "&userid=" + SystemUtil.getAndroidId(this);

		String defaultAddress = preferences.getServerDomain(ResourcePaths.productionMode);
		String mPostUrl = "https://%s%s?%s";

		return String.format(mPostUrl, defaultAddress, svcUrl, params);
	}

	/**
	 * Same size rule as buildBanner13Url, with the banner 10 path.
	 */
	private String buildBanner10Url(int requestWidth, int requestHeight) {
		float density = getResources().getDisplayMetrics().density;

		requestWidth = (int) (requestWidth / density);
		requestHeight = (int) (requestHeight / density);

		requestHeight /= 2;
		requestHeight -= 2;

		String osVersion = android.os.Build.VERSION.RELEASE;

		String svcUrl = "/MPost/mweb/mpostBanner10.mp";
		String params = "width=" + requestWidth + "&height=" + requestHeight + "&osType=001" + "&osVersion=" + osVersion
				+ "&userid=" + SystemUtil.getAndroidId(this);

		String defaultAddress = preferences.getServerDomain(ResourcePaths.productionMode);
		String mPostUrl = "https://%s%s?%s";

		return String.format(mPostUrl, defaultAddress, svcUrl, params);
	}

	/**
	 * Used for the exit popup, whose square side of 272 dp times density converts back to about
	 * 272.
	 */
	private String buildBanner7Url(int requestWidth, int requestHeight) {
		float density = getResources().getDisplayMetrics().density;

		requestWidth = (int) (requestWidth / density);
		requestHeight = (int) (requestHeight / density);
		String osVersion = android.os.Build.VERSION.RELEASE;

		String svcUrl = "/MPost/mweb/mpostBanner7.mp";
		String params = "width=" + requestWidth + "&height=" + requestHeight + "&osType=001" + "&osVersion=" + osVersion
				+ "&userid=" + SystemUtil.getAndroidId(this);

		String defaultAddress = preferences.getServerDomain(ResourcePaths.productionMode);
		String mPostUrl = "https://%s%s?%s";

		return String.format(mPostUrl, defaultAddress, svcUrl, params);
	}

	/**
	 * Handles every request started with this as listener and moves the sync chain forward.
	 * Receipt and contents refreshes continue whatever their result code; Common saves server
	 * settings and picks the next step; Brand ends the chain; MemberOAuth stores the issued user
	 * index.
	 */
	@Override
	public void onResult(ServerRequest.RequestType requestType, int resultCode, ServerRequest serverRequest) {

		Handler errHandler, sucHandler;
		Runnable errRunnable, sucRunnable;
		// Both names refer to the same main-thread handler, so posted UI work runs after anything
		// already queued, such as the loading dialog's show.
		errHandler = sucHandler = handler;

		switch (requestType) {
			case ReceiptAlimeRefresh:
				if (DataUtil.countPendingContents(appContext) > 0) {
					startContentsRefresh();
				}
				else {
					startCommonRequest();
				}
				break;
			case ContentsRefresh:
				startCommonRequest();
				break;
			case Common:
				if (resultCode == 0) {
					// The Common response values sit in the request's params under the name of the
					// request type.
					noticeValues = (ContentValues) serverRequest.getParams().get(ServerRequest.RequestType.Common.toString());

					try {
						// These fallbacks apply only when an exception is thrown; a missing key
						// makes getAsString return null, which is passed on as is.
						preferences.setExpiredPushAccept(noticeValues.getAsString("EXPIRED_PUSH_ACCEPT"));
					}
					catch (Exception e) {
						preferences.setExpiredPushAccept("N");
					}
					try {
						preferences.saveNotiInfo(noticeValues.getAsString("NOTI_DATE"), noticeValues.getAsString("NOTI_NUM"));
					}
					catch (Exception e) {
						preferences.saveNotiInfo("", "");
					}

					// 공지사항 뱃지 갱신
					refreshNotiCount();

					// The bill server badge defaults to 0 when the value is missing, empty or not
					// an integer.
					int billServerBadge = 0;
					String billBadgeString = noticeValues.getAsString("MPOSTCM_NC_P01");
					if (billBadgeString != null && billBadgeString.length() > 0) {
						try {
							billServerBadge = Integer.parseInt(billBadgeString);
						}
						catch (Exception e) {
						}
					}
					PreferenceStore.getInstance(MainActivity.this).setBillServerBadge(billServerBadge);

					// These optional values are stored only when non-empty, so a blank response
					// keeps the previous setting; versionUpdate below is stored even when null.
					String bcpMarketInstall = noticeValues.getAsString("BCP_MARKET_INSTALL");
					if (bcpMarketInstall != null && !bcpMarketInstall.equals("")) {
						PreferenceStore.getInstance(MainActivity.this).setBcpMarketInstall(bcpMarketInstall);
					}

					String bcpMarketInstallMsg = noticeValues.getAsString("BCP_MARKET_INSTALL_MSG");
					if (bcpMarketInstallMsg != null && !bcpMarketInstallMsg.equals("")) {
						PreferenceStore.getInstance(MainActivity.this).setBcpMarketInstallMsg(bcpMarketInstallMsg);
					}

					mpostVersion = noticeValues.getAsString("MPOSTCM_VERSION_A");
					versionUpdate = noticeValues.getAsString("MPOSTCM_VERSION_A_UPDATE");
					if (mpostVersion != null && !mpostVersion.equals("")) {
						PreferenceStore.getInstance(MainActivity.this).setNewestAppVersion(mpostVersion);
					}
					PreferenceStore.getInstance(MainActivity.this).setMpostcmVersionAUpdate(versionUpdate);

					String vmpostVersion = noticeValues.getAsString("VENDOR_VERSION_A");
					String vmpostVersionForceUpdate = noticeValues.getAsString("VENDOR_VERSION_A_FORCEUPDATE");
					String vmpostUpdateUrl = noticeValues.getAsString("VENDOR_UPDATE_URL");

					if (vmpostVersion != null && !vmpostVersion.equals("")) {
						PreferenceStore.getInstance(MainActivity.this).setMpostVendorVersion(vmpostVersion);
					}
					if (vmpostVersionForceUpdate != null && !vmpostVersionForceUpdate.equals("")) {
						PreferenceStore.getInstance(MainActivity.this).setMpostVendorVersionForceUpdate(vmpostVersionForceUpdate);
					}
					if (vmpostUpdateUrl != null && !vmpostUpdateUrl.equals("")) {
						PreferenceStore.getInstance(MainActivity.this).setMpostVendorUpdateUrl(vmpostUpdateUrl);
					}

					if (noticeValues.getAsString("HELP_VERSION") != null && noticeValues.getAsString("HELP_VERSION").length() > 0) {
						PreferenceStore.getInstance(MainActivity.this).setCommonHelpVersion(
								noticeValues.getAsString("HELP_VERSION"));
					}

					if (noticeValues.getAsString("FAQ_VERSION") != null && noticeValues.getAsString("FAQ_VERSION").length() > 0) {
						PreferenceStore.getInstance(MainActivity.this).setCommonFaqVersion(
								noticeValues.getAsString("FAQ_VERSION"));
					}

					if (noticeValues.getAsString("TERMS_VERSION") != null && noticeValues.getAsString("TERMS_VERSION").length() > 0) {
						PreferenceStore.getInstance(MainActivity.this).setCommonTermsVersion(
								noticeValues.getAsString("TERMS_VERSION"));
					}

					// 메인 타이틀 배경 저장
					if (noticeValues.getAsString("MAIN_TITLE_BG") != null) {
						PreferenceStore.getInstance(MainActivity.this).setMainTitleBg(
								noticeValues.getAsString("MAIN_TITLE_BG"));
					}

					// Brand versions compare as decimal numbers, so "1.2" against a stored "1.1"
					// starts the Brand request, whose onResult then runs the badge sync and the
					// popup decision. Otherwise both run here at once.
					brandVersion = noticeValues.getAsString("MPOSTCM_BRAND_VERSION");
					String storedBrand = PreferenceStore.getInstance(MainActivity.this).getBrandVersionDate();

					if (Double.parseDouble(brandVersion) > Double.parseDouble(storedBrand)) {
						startBrandRequest();
					}
					else {
						// 배지 카운트 동기화
						initAlimeSync();

						savePopupInfo(noticeValues);
						sendRefreshBroadcast();
					}

					// Banners reload after every successful Common response, whichever branch ran
					// above.
					sucRunnable = new Runnable() {
						@Override
						public void run() {
							loadBanner1();
							loadBanner9();
							loadBanner10();
						}
					};
					sucHandler.post(sucRunnable);
				}
				else {
					// On failure, the bill server badge is zeroed, the popup is switched off in
					// preferences, and the loading dialog is dismissed after a toast.
					PreferenceStore.getInstance(MainActivity.this).setBillServerBadge(0);
					errRunnable = new Runnable() {
						@Override
						public void run() {
							preferences.setPopupOn("N");
							Toast.makeText(MainActivity.this, R.string.main_connection_failure, Toast.LENGTH_LONG).show();
							try {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
							catch (IllegalArgumentException e) {
							}
						}
					};
					errHandler.post(errRunnable);
				}
				break;
			case Brand:
				if (resultCode == 0) {
					// The brand version is saved only on success, so a failed Brand request is
					// retried after the next Common response; the chain continues either way.
					PreferenceStore.getInstance(MainActivity.this).setBrandVersionDate(brandVersion);
				}

				// 뱃지 카운트를 위한 알리미 sync 작업
				initAlimeSync();

				savePopupInfo(noticeValues);
				sendRefreshBroadcast();

				break;
			case MemberOAuth:
				if (resultCode == 0) {
					DataUtil.clearCookies(MainActivity.this);
					// On success, cookies are cleared and the server's M_IDX becomes the stored
					// user index; the session is then refreshed on the UI thread.
					preferences.setUserIdx(serverRequest.getParams().get("M_IDX").toString());

					m_uiHandler.post(new Runnable() {
						@Override
						public void run() {
							refreshMemberSession();
							String string = preferences.getUserIdx() + "/later";
							Toast.makeText(MainActivity.this, string, Toast.LENGTH_LONG).show();
						}
					});
				}
				break;
			default:
				break;
		}
	}

	// 현재 앱 버전과 서버 앱 버전 비교
	private void checkVersionUpdate() {
		// Compares version names as integers after dropping the dots, so "2.1.0" becomes 210 and
		// beats "2.0.9" at 209. When the app check finds a newer version, it shows its dialog and
		// returns before the vendor check. Both checks run only while IntroActivity.initialized is
		// false, and a name that fails to parse skips that check.
		PreferenceStore preference = PreferenceStore.getInstance(MainActivity.this);

		if (!preference.getNewestAppVersion().equals("")
				&& !CommonGlobal.getAppVersionName(MainActivity.this).equals("")) {
			try {
				int serverMpostVersion = Integer.parseInt(preference.getNewestAppVersion().replace(".", ""));
				int currentAppVersion = Integer.parseInt(CommonGlobal.getAppVersionName(MainActivity.this).replace(".", ""));
				if (!IntroActivity.initialized) {
					if (serverMpostVersion > currentAppVersion) {
						if (preference.getMpostcmVersionAUpdate().equals("N")) {
							// 선택 업데이트 팝업
							showStoreUpdate();
						}
						else {
							// 강제 업데이트 팝업
							showForcedUpdate();
						}
						return;
					}
				}
			}
			catch (Exception e) {
				// Version Name이 잘못 표기 되어 있으면..
			}
		}

		// The vendor check needs both a version and an update URL. Its flag value "N" leads to
		// showMandatoryUpdate, and any other value leads to showStoreUpdateUrl, which finishes the
		// screen after opening the URL.
		if (!preference.getMpostVendorVersion().equals("") && !preference.getMpostVendorUpdateUrl().equals("")
				&& !CommonGlobal.getAppVersionName(MainActivity.this).equals("")) {
			try {
				int vendorVersion = Integer.parseInt(preference.getMpostVendorVersion().replace(".", ""));
				int currentAppVersion = Integer.parseInt(CommonGlobal.getAppVersionName(MainActivity.this).replace(".", ""));
				String vendorUrl = preference.getMpostVendorUpdateUrl();

				if (!IntroActivity.initialized) {
					if (vendorVersion > currentAppVersion) {
						if (preference.getMpostVendorVersionForceUpdate().equals("N")) {
							// 선택 업데이트 팝업
							showMandatoryUpdate(vendorUrl);
						}
						else {
							// 강제 업데이트 팝업
							showStoreUpdateUrl(vendorUrl);
						}
					}
				}
			} catch (Exception e) {
				// Version Name이 잘못 표기 되어 있으면..
			}
		}
	}

	/**
	 * Shows the base text plus the service window collected in checkServiceDown; its button
	 * callback does nothing.
	 */
	private void showServiceDownDialog() {
		final DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(getString(R.string.service_down_alert_main) + "\n" + serviceDownMessage);
		dialog.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
			@Override
			public void onResult(String result) {
			}
		});
		dialog.show();
	}

	private void showServiceMoveDialog() {
		final DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(getString(R.string.service_down_alert_move) + "\n" + serviceDownMessage);
		dialog.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
			@Override
			public void onResult(String result) {
			}
		});
		dialog.show();
	}

	// 선택 업데이트 팝업
	public void showMandatoryUpdate(final String vendorUrl) {
		// Both buttons set IntroActivity.initialized, so checkVersionUpdate asks no more while
		// that flag stays true; a failure to open the URL is ignored.
		final DialogHelper confirmDialog = new DialogHelper(this);
		confirmDialog.setContentText(R.string.mpost_update1);
		confirmDialog.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
			@Override
			public void onResult(String result) {
				IntroActivity.initialized = true;

				try {
					Intent myLink = new Intent(Intent.ACTION_VIEW, Uri.parse(vendorUrl));
					startActivity(myLink);
				}
				catch (Exception e) {
					// 브라우저가 없다거나, 예외 상황
				}
			}
		});
		confirmDialog.setCancelButton(R.string.cancel, new ResultCallback() {
			@Override
			public void onResult(String result) {
				IntroActivity.initialized = true;
			}
		});
		confirmDialog.show();
	}

	// 선택 업데이트 팝업
	public void showStoreUpdate() {
		// Opens the store page for this package; either button sets IntroActivity.initialized, so
		// the prompt is not repeated.
		final DialogHelper confirmDialog = new DialogHelper(this);
		confirmDialog.setContentText(R.string.mpost_update1);
		confirmDialog.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
			@Override
			public void onResult(String result) {
				Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wellevel.mpost"));
				MainActivity.this.startActivity(goMarket);
				IntroActivity.initialized = true;
			}
		});
		confirmDialog.setCancelButton(R.string.cancel, new ResultCallback() {
			@Override
			public void onResult(String result) {
				IntroActivity.initialized = true;
			}
		});
		confirmDialog.show();
	}

	// 강제 업데이트 (지정된 URL로 이동)
	public void showStoreUpdateUrl(final String updateUrl) {
		// The only button opens the given URL in a new task and then finishes this screen, even if
		// opening failed; onCreate's "force" path also ends up here.
		final DialogHelper confirmDialog = new DialogHelper(this);
		confirmDialog.setContentText(R.string.mpost_update);
		confirmDialog.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
			@Override
			public void onResult(String result) {
				try {
					Intent goUpdate = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
					goUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MainActivity.this.startActivity(goUpdate);
				}
				catch (Exception e) {
				}
				finish();
			}
		});
		confirmDialog.show();
	}

	// 강제 업데이트
	public void showForcedUpdate() {
		// The only button opens the store page in a new task and finishes this screen.
		final DialogHelper confirmDialog = new DialogHelper(this);
		confirmDialog.setContentText(R.string.mpost_update);
		confirmDialog.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
			@Override
			public void onResult(String result) {
				Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wellevel.mpost"));
				goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainActivity.this.startActivity(goMarket);
				finish();
			}
		});
		confirmDialog.show();
	}

	// 청구서 자세히 보기 Activity
	public void openBillContents(String cardType) {
		// Reads one contents record by sequence from the database and passes its fields to the
		// contents screen. Each extra is filled from the UserAccount getter beside it, as
		// DataUtil.readContentsDetail filled them. The database is closed after the activity has
		// been started.
		DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		UserAccount aBill = new UserAccount();

		String sql = SQLQueryManager.getContentsBySeqnoQuery(cardType);
		Cursor cursor = db.rawQuery(sql, null);
		aBill = DataUtil.readContentsDetail(cursor);

		Intent intent = new Intent(this, BillContentsActivity.class);
		intent.putExtra("_id", aBill.getCardNumber());
		intent.putExtra("PHONE_MAIN_CATEGORY_CODE", aBill.getBankAccount());
		intent.putExtra("PHONE_SUB_CATEGORY_CODE", aBill.getBranchCode());
		intent.putExtra("SERVICE_SEQNO", aBill.getPointBalance());
		intent.putExtra("DISPLAY_CLIENT_NAME", aBill.getCouponCode());
		intent.putExtra("CONTENTS_FILE_PATH", aBill.getCardExpiry());
		intent.putExtra("CONTENTS_SEQNO", aBill.getCardType());
		intent.putExtra("CONTENTS_TITLE", aBill.getBankName());
		intent.putExtra("READ_FLAG", aBill.getTermsUrl());
		intent.putExtra("MY_FOLDER_FLAG", aBill.getStartUrl());
		intent.putExtra("ENCRYPTION_KEY", aBill.getModelName());
		intent.putExtra("ENCRYPTION_SENTENCE", aBill.getOsVersion());
		intent.putExtra("ENCRYPTION_TYPE_CODE", aBill.getAppVersion());
		intent.putExtra("AFFILIATE", aBill.getPushToken());
		intent.putExtra("MEMBERSHIP_SERVICE_CODE", aBill.getServiceCode());
		intent.putExtra("SEND_DATE", aBill.getCarrier());
		intent.putExtra("CLIENT_COM_SEQNO", aBill.getMemo());
		intent.putExtra("SAMPLE_FLAG", false);
		intent.putExtra("MYFOLDER_FLAG", false);
		intent.putExtra("NEWMSG_FLAG", false);
		intent.putExtra("SEARCH_FLAG", false);
		intent.putExtra("SERVER_CLIENT_SEQNO", aBill.getCardType());
		intent.putExtra("TOTAL_CNT", 1);
		intent.putExtra("NEW_CNT", 1);
		intent.putExtra("ViewType", 1);
		intent.putExtra("POSITION", 0);
		// Forwarded from this screen's own launch intent, so it is null when that extra was
		// absent.
		intent.putExtra("CONTENTS_CONTROL_CODE", this.getIntent().getStringExtra("CONTENTS_CONTROL_CODE"));

		startActivityForResult(intent, 0);

		db.close();
	}

	public void showNetworkError() {
		final DialogHelper confirmDialog = new DialogHelper(MainActivity.this);
		confirmDialog.setContentText(R.string.network_error);
		confirmDialog.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String result) {

			}
		});
		confirmDialog.show();
	}

	/**
	 * The task moves to the back before the activity finishes; every finish call on this screen,
	 * including the exit popup and the update dialogs, goes through here.
	 */
	@Override
	public void finish() {
		moveTaskToBack(true);
		super.finish();
	}

	// SNS 사용자 정보 승인 회원 API
	public void registerSnsAccount() {
		// Registers the signed-in SNS user with the server. Logged-out users are skipped, and a
		// stored user index of exactly 10 characters only refreshes the session. On the first run,
		// the SNS id moves into the email field and the index into the id field before validation,
		// and an invalid set of fields sends nothing.
		if (preferences.isLoginStatus() == false) {
			return;
		}

		String strType = preferences.getLoginType();
		String m_idx = preferences.getUserIdx();
		String id = preferences.getUserId();

		// 길이를 확인하여 유저인덱스 발급 요청했는지 체크
		if (preferences.getUserIdx().length() == 10) {

			refreshMemberSession();
			return;

		}

		String string = m_idx + "/preview";
		Toast.makeText(MainActivity.this, string, Toast.LENGTH_LONG).show();

		// 최초 로그인시에 아이디 설정
		if (preferences.getUserEmail().equals("")) {
			preferences.setUserEmail(id);
			preferences.setUserId(m_idx);
		}

		if (strType.equals("facebook")) {
			ServerRequest req = ServerRequest.createMemberOAuth(this.getApplicationContext());
			req.setListener(this);

			// 회원 가입시 체크 부분
			boolean valid = AccountChecker.validateSignupFields(MainActivity.this,
					preferences.getUserEmail(),
					preferences.getUserId(),
					preferences.getUserSex(),
					preferences.getUserBday(),
					preferences.getUserName(),
					strType);
			if (!valid)
				return;

			ContentValues values = new ContentValues();

			values.put("M_EMAIL", preferences.getUserEmail());
			values.put("M_ID", preferences.getUserId());
			values.put("M_SEX", preferences.getUserSex());

			// A birthday with at most two slash-separated parts is sent as its first part. Three
			// parts p0/p1/p2 are sent as p2 p0 p1, so MM/DD/YYYY would become YYYYMMDD.
			String[] str_birth = preferences.getUserBday().split("/");

			if (str_birth.length <= 2) {
				String birth = str_birth[0];
				values.put("M_BIRTHDAY", birth);
			}
			else {
				String birth = str_birth[2] + str_birth[0] + str_birth[1];
				values.put("M_BIRTHDAY", birth);
			}

			values.put("M_NAME", preferences.getUserName());
			values.put("SNS_TYPE", strType);
			req.getRows().add(values);

			req.sendAsync(true);
		}
		else if (strType.equals("naver")) {
			ServerRequest req = ServerRequest.createMemberOAuth(this.getApplicationContext());
			req.setListener(this);

			// 회원 가입시 정보 체크 부분
			boolean valid = AccountChecker.validateSignupFields(MainActivity.this,
					preferences.getUserEmail(),
					preferences.getUserId(),
					preferences.getUserSex(),
					preferences.getUserBday(),
					preferences.getUserName(),
					strType);
			if (!valid)
				return;

			ContentValues values = new ContentValues();

			values.put("M_EMAIL", preferences.getUserEmail());
			values.put("M_ID", preferences.getUserId());
			values.put("M_SEX", preferences.getUserSex());

			// Here three parts are sent as p2 p1 p0, so DD/MM/YYYY would become YYYYMMDD; shorter
			// values again send the first part.
			String[] str_birth = preferences.getUserBday().split("/");

			if (str_birth.length <= 2) {
				String birth = str_birth[0];
				values.put("M_BIRTHDAY", birth);
			}
			else {
				String birth = str_birth[2] + str_birth[1] + str_birth[0];
				values.put("M_BIRTHDAY", birth);
			}

			values.put("M_NAME", preferences.getUserName());
			values.put("SNS_TYPE", strType);
			req.getRows().add(values);

			req.sendAsync(true);
		}
	}

	/**
	 * Does nothing when logged out. A point service state of "I" becomes "Y" when both preference
	 * checks below return true and "N" otherwise; any other state is left unchanged.
	 */
	public void refreshMemberSession() {

		if (preferences.isLoginStatus() == false) {
			return;
		}

		String sex = preferences.getUserSex();
		String birth = preferences.getUserBday();
		String m_idx = preferences.getUserIdx();
		String regionCode = preferences.getRegionInfo();

		try {
			String convertedBirth = "";
			String[] split = birth.split("/");

			if (split.length < 2) {
				if (birth.length() > 4) {
					convertedBirth = birth.substring(0, 4);
					int age = Integer.parseInt(convertedBirth);
				}
			}
			else {
				if (birth.length() > 4) {
					convertedBirth = birth.substring(0, 4);
					int age = Integer.parseInt(convertedBirth);
				}
			}

		}
		catch (Exception e) {

		}

		String registered = preferences.getRegisteredPointService();
		preferences.isAdvOnScreenLock();

		// 포인트 서비스 가입 상태('I')인 경우
		if ("I".equals(registered)) {
			if (preferences.isAgreedBuzzvilTermOnce() && preferences.isAdvOnScreenLock()) {
				PreferenceStore.getInstance(MainActivity.this).setRegisteredPointService("Y");
			}
			else {
				preferences.setRegisteredPointService("N");

			}
		}
	}

	/**
	 * Result of loadBillSummary: totalAmount is already a grouped number string, bills holds one
	 * entry per display name, and hasBills records whether any bill fell in the three-month
	 * window.
	 */
	private class BillSummary {
		private boolean hasBills = false;
		private String totalAmount = "0";
		private ArrayList<UserAccount> bills = new ArrayList<UserAccount>();
	}

	private class BillSectionViews {
		private RelativeLayout afterBillLayout = null;
		private RelativeLayout beforeBillLayout = null;

		private TextView billAmount1 = null;
		private TextView billAmount = null;
		private TextView billAmount2 = null;

		private LinearLayout billListLayout = null;
		private LinearLayout billRequestLayout = null;
	}

	private class LoginSectionViews {
		private ImageView loginIcon = null;
		private ImageView loginIcon2 = null;
		private TextView userNameText = null;

		private RelativeLayout loginInfoLayout = null;
		private RelativeLayout loginInfoLayout2 = null;
	}

	/**
	 * Both view caches stay null until their bind method first runs, which is how those methods
	 * know they must look the views up.
	 */
	private BillSectionViews billSectionViews = null;
	LoginSectionViews loginSectionViews = null;

	/**
	 * The request code matches the one used by the free-login dialog in banner9's onPageFinished.
	 * A successful login that left a user index sets returnedFromLogin and starts this screen's
	 * own launch intent again, and banner9's onPageFinished reads the flag on its next finished
	 * page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0x1234) {
			if (resultCode == Activity.RESULT_OK) {
				if ("".equals(preferences.getUserIdx()))
					return;

				returnedFromLogin = true;
				Intent intent = this.getIntent();
				this.startActivity(intent);
			}
		}
	}

	/**
	 * Back is handled in priority order: close an open drawer; close a visible popup exactly as
	 * its close button does; show the exit popup if the page enabled it and the device is online;
	 * and otherwise ask for confirmation before finishing.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		}
		else {
			if (popupLayout != null && popupLayout.getVisibility() == View.VISIBLE) {
				if (popupChecked) {
					int currentDate = Integer
							.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date(System.currentTimeMillis())));
					preferences.setPopupCheckTime(currentDate);
				}
				else {
					preferences.setPopupCheckTime(10000000);
				}
				popupChecked = false;
				sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"), "my.wellevel.mpost.PERMISSION");
			}
			else {
				if (exitPopupEnabled == true && SystemUtil.isNetworkAvailable(this) == true) {
					exitPopup.setVisibility(View.VISIBLE);
				}
				else {
					final DialogHelper confirmDialog = new DialogHelper(MainActivity.this);
					confirmDialog.setContentText(R.string.main_exit);
					confirmDialog.setConfirmButton("", new ResultCallback() {
						@Override
						public void onResult(String result) {
							finish();
						}
					});
					confirmDialog.setCancelButton("", new ResultCallback() {
						@Override
						public void onResult(String result) {
						}
					});
					confirmDialog.show();
				}
			}
		}
	}

	/**
	 * Sets up the screen. With the "force" extra, it shows the forced update dialog, binds only
	 * views, handler, loading dialog and popup, and returns, so no sync, badge request or
	 * registration runs, and forceUpdate later blocks banners and onResume's badge work. The
	 * normal path also handles the phone-state permission, the version checks, the first popup
	 * decision, an optional sync and several account checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		preferences = PreferenceStore.getInstance(this);

		// Registered before the sendRefreshBroadcast call below, so refreshReceiver gets the first
		// popup decision.
		registerReceivers();
		// 변수 초기화
		appContext = getApplicationContext();
		entryState = modeMain;
		forceUpdate = false;

		// 강제 업데이트
		Bundle extras = this.getIntent().getExtras();
		// A missing or empty stored update URL falls back to the store page for this package.
		if (extras != null && this.getIntent().getExtras().getBoolean("force", false)) {
			String url = preferences.getForceUpdateUrl();
			if (url == null || url.length() == 0) {
				url = "market://details?id=com.wellevel.mpost";
			}
			showStoreUpdateUrl(url);

			forceUpdate = true;
			initViews();
			initHandler();
			loadingDialog = new LoadingDialog(this);
			initPopup();
			return;
		}

		// Device registration needs READ_PHONE_STATE; without it, a request with code 2 is made,
		// and onRequestPermissionsResult registers the device once it is granted.
		int phoneStateCheck = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
		if (phoneStateCheck == PackageManager.PERMISSION_GRANTED) { // 이미 권한이 있습니다.
			DeviceRegistrar.create(getApplicationContext(), false);
		}
		else { // 권한이 없습니다.
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.READ_PHONE_STATE },
					2);
		}

		PreferenceStore.getInstance(MainActivity.this).setAppVersion(CommonGlobal.getAppVersionName(MainActivity.this));

		// Resetting this flag lets checkVersionUpdate show its prompt again for this launch.
		IntroActivity.initialized = false;

		IntroActivity.defaultLocale = getApplication().getResources().getConfiguration().locale;
		PreferenceStore.getInstance(appContext).setCountryCode("kr");

		// 업데이트 확인
		checkVersionUpdate();

		// initViews comes first because it binds every view the later steps use, and initPopup
		// must precede sendRefreshBroadcast, which does nothing while popupLayout is null.
		initViews();
		initHandler();
		loadingDialog = new LoadingDialog(this);
		initPopup();
		sendRefreshBroadcast();

		// A "REFRESH" extra starts a full sync right away.
		if (extras != null && this.getIntent().getExtras().getBoolean("REFRESH", false)) {
			// 동기화 요청 플래그가 있으면 동기화 시작
			startSync();
		}

		// 서비스 중단 체크
		checkServiceDown();

		// SNS 사용자 정보를 가져온 경우(==로그인이 된 경우), mpost에 가입 요청한다.
		registerSnsAccount();

		// 뱃지 정보 요청
		requestBadgeCounts();

		// 로그인 마이그레이션 체크후 진행
		new LoginIdMigrator().migrateLoginId(this);

		final AppIntegrity appIntegrity = new AppIntegrity();
		appIntegrity.resetUserData(this);

		setupScrollToTop((ScrollView) findViewById(R.id.SV_scrollView));
		setupPager(); // 메인화면 페이지 기능
	}

	/**
	 * Resets the static state, so getState returns 0 and the market dialog may appear for the next
	 * instance, and then unregisters the receivers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		entryState = 0;
		currentActivity = false;
		unregisterReceivers();

		DataUtil.reset();
	}

	/**
	 * Closes the drawer and hides the exit popup, so neither is still open when the screen comes
	 * back.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		drawerLayout.closeDrawer(GravityCompat.START);
		if (exitPopup != null) {
			exitPopup.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the phone-state request made in onCreate with code 2. On denial the screen finishes:
	 * right after a toast if the system would show a rationale, otherwise after a dialog's confirm
	 * button. On grant the device is registered.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 2) {
			int phoneStateCheck = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
			if (phoneStateCheck != PackageManager.PERMISSION_GRANTED) {
				Logger.log("SK", ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE)
						+ ", denied!");
				if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
					// 권한 설정 안내 후 종료
					Toast.makeText(this, getString(R.string.permission_warning_android_setting), Toast.LENGTH_LONG).show();
					finish();
				}
				else {
					final DialogHelper dialog = new DialogHelper(this);
					dialog.setContentText(getString(R.string.permission_guide_android_setting));
					dialog.setConfirmButton("", new ResultCallback() {
						@Override
						public void onResult(String result) {
							finish();
						}
					});
					dialog.show();
				}
			}
			else {
				DeviceRegistrar.create(getApplicationContext(), false);
			}
		}
	}

	/**
	 * Runs on every return to the screen. It rebuilds the bill summary from the database for the
	 * current year and month, binds the login and bill sections and the notice dot, and checks
	 * stored user info. It then redraws cached badges, resyncs when a push marked a refresh, and
	 * runs the daily request and the account checks.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (drawerAdapter != null)
			drawerAdapter.notifyDataSetChanged();

		// The yyyy-MM-dd string is split on dashes, so its first two parts give the year and the
		// month as integers.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = new Date(System.currentTimeMillis());
		String[] dateParams = format.format(dt).split("-");
		int summaryYear = Integer.parseInt(dateParams[0]);
		int summaryMonth = Integer.parseInt(dateParams[1]);

		// 요금 데이터 요청 부분
		BillSummary billSummary = loadBillSummary(summaryYear, summaryMonth);
		bindLoginSection(billSummary);
		bindBillSection(billSummary, summaryMonth);
		refreshNotiCount();

		// 사용자 정보를 확인 하고 없으면 빠짐
		new UserInfoChecker().redirectIfUserInfoMissing(this);

		// In forced-update mode, badges are not redrawn and no refresh runs.
		if (forceUpdate == false) {

			if (MainActivity.badgeCounts != null) {
				applyBadgeCounts(MainActivity.badgeCounts);
			}

			if (entryState == modeRefresh) {
				startSync();
			}
		}

		requestDailyRun();

		AppIntegrity.checkSignature(this);

		if (AccountChecker.isSpecialUser(MainActivity.this))
			updateLoginButton();

		// 마켓 수신 동의 안내 팝업
		if (returnedFromLogin == false) {
			// The market-agreement dialog appears at most once per instance and not after a return
			// from login, because currentActivity stays true until onDestroy.
			if (currentActivity == false) {
				currentActivity = true;
				new MarketAgreementDialog().showMarketAgreement(this);
			}
		}
	}

	/**
	 * Sends the RUN user action at most once a day, as decided by checkOneDayOneTime; no listener
	 * is attached, so its result is not handled here.
	 */
	private void requestDailyRun() {
		// 하루에 한 번 중복 사용자 제거 요청
		if (preferences.checkOneDayOneTime(MainActivity.this)) {
			ServerRequest removeReq = ServerRequest.createUserAction(MainActivity.this, UserActionRequest.ActionType.RUN, null);
			removeReq.setListener((ResultListener) null);
			removeReq.sendAsync(false);
		}
	}

	/**
	 * Refreshes the drawer login button on each start; analytics start and stop are paired across
	 * onStart and onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		updateLoginButton();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Builds the main bill summary: the current month's total from the monthly summary query, then
	 * the bills received in the current month or the two before it, one per display name. The
	 * contents cursor and the database are closed before returning.
	 */
	private BillSummary loadBillSummary(int year, int month) {
		// 요금 리스트 변수
		BillSummary bills = new BillSummary();

		DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql;
		Cursor cursor;
		// 금액 갱신

		sql = SQLQueryManager.getMonthlyCategorySingleSummaryQuery("P01", "", year, month);
		// The language is the first two characters of the locale string, so ko_KR gives ko.
		String lang = this.getResources().getConfiguration().locale.toString().substring(0, 2);

		List<UserAccount> summaries = DataUtil.readSummaryDetails(db.rawQuery(sql, null), lang);
		// The first summary row's getSessionKey value is parsed as a long and grouped, so 1234567
		// shows as 1,234,567.
		DecimalFormat df = new DecimalFormat("#,##0");
		bills.totalAmount = summaries.get(0).getSessionKey();
		bills.totalAmount = df.format(Long.parseLong(bills.totalAmount));

		// The database is reopened when reading the summary left it closed.
		if (!db.isOpen()) {
			// db가 닫힌 경우 다시 연다.
			db = DatabaseOpenHelper.getInstance(getApplicationContext()).getWritableDatabase();
		}

		// 최근 3개월 청구서만 표시되도록 함.
		sql = SQLQueryManager.getGroupedContentsQuery("P01", "", "", 0, 0);
		cursor = db.rawQuery(sql, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			// The receipt date's first six characters are read as yyyyMM; a non-numeric value ends
			// with year 0, which never matches.
			String strDate = cursor.getString(cursor.getColumnIndex("BILL_RECEIPT_DATE")).substring(0, 6);
			int getYear = 0;
			int getMonth = 0;

			try {
				getYear = Integer.parseInt(strDate.substring(0, 4));
				getMonth = Integer.parseInt(strDate.substring(4, 6));
			}
			catch (Exception e) {
				getYear = 0;
			}

			// Checks the current month and the two before it, wrapping into the previous year: in
			// January it checks month 1, then months 12 and 11 of the year before.
			for (int i = 0; i < 3; i++) {
				int targetMonth = month - i;
				int targetYear = year;

				if (targetMonth < 1) {
					targetMonth += 12;
					targetYear -= 1;
				}
				if (getYear == targetYear && getMonth == targetMonth) {
					// Setting i past the bound ends the loop after the first matching month.
					i = 99;

					UserAccount aBill = new UserAccount();

					aBill.setCouponCode(cursor.getString(cursor.getColumnIndex("DISPLAY_CLIENT_NAME")));
					aBill.setCardType(cursor.getString(cursor.getColumnIndex("CONTENTS_SEQNO")));

					boolean hasBill = true;

					// A bill whose display name is already listed is skipped, so the first row for
					// each name is kept; hasBills is still set for the duplicate.
					for (UserAccount summaryItem : bills.bills) {
						if (summaryItem.getCouponCode().equals(aBill.getCouponCode())) {
							hasBill = false;
						}
					}

					if (hasBill) {
						bills.bills.add(aBill);
					}

					bills.hasBills = true;
				}
			}

			cursor.moveToNext();
		}

		cursor.close();
		db.close();

		return bills;
	}

	/**
	 * Shows the notice dot while preferences hold valid notice info, as saved from the Common
	 * response.
	 */
	private void refreshNotiCount() {
		notiCount = (TextView) findViewById(R.id.main_noti_count);

		boolean hasCount = preferences.hasValidNotiInfo();

		if (hasCount)
			notiCount.setVisibility(View.VISIBLE);
		else
			notiCount.setVisibility(View.GONE);
	}

	/**
	 * When SystemUtil.checkSystemTime fails, builds the service window text from DataUtil.lastUrl
	 * and lastResponse, reading characters 4 to 11 of each as month, day, hour and minute with
	 * localized labels, and then shows the service-down dialog.
	 */
	private void checkServiceDown() {
		if (!SystemUtil.checkSystemTime(MainActivity.this)) {

			String moveFrom = DataUtil.lastUrl.substring(4, 6)
					+ getString(R.string.service_down_alert_date_month) + " "
					+ DataUtil.lastUrl.substring(6, 8)
					+ getString(R.string.service_down_alert_date_day) + " "
					+ DataUtil.lastUrl.substring(8, 10)
					+ getString(R.string.service_down_alert_date_hour) + " "
					+ DataUtil.lastUrl.substring(10, 12)
					+ getString(R.string.service_down_alert_date_minute);

			String moveTo = DataUtil.lastResponse.substring(4, 6)
					+ getString(R.string.service_down_alert_date_month) + " "
					+ DataUtil.lastResponse.substring(6, 8)
					+ getString(R.string.service_down_alert_date_day) + " "
					+ DataUtil.lastResponse.substring(8, 10)
					+ getString(R.string.service_down_alert_date_hour) + " "
					+ DataUtil.lastResponse.substring(10, 12)
					+ getString(R.string.service_down_alert_date_minute);

			serviceDownMessage = getString(R.string.service_down_alert_date_prefix) + "\n" + moveFrom + " ~\n" + moveTo;

			showServiceDownDialog();
		}
	}

	/**
	 * Thread.run executes the runnable on the calling thread and starts no thread, so the post
	 * happens at once and BadgeCountTask is executed from the main looper.
	 */
	private void requestBadgeCounts() {

		Thread uiThread = new Thread(new Runnable() {
			@Override
			public void run() {
				m_uiHandler.post(new Runnable() {
					@Override
					public void run() {
						new BadgeCountTask().execute(new Void[0]);
					}
				});
			}
		});

		uiThread.run();
	}

	/**
	 * Fetches badge counts directly from the server. onPreExecute prepares a temporary key and the
	 * server public key. doInBackground sends a signed GET, reads the result code and, on HTTP
	 * 200, decrypts the body with the temporary key and keeps the resultMessage array.
	 * onPostExecute applies the counts and, ten seconds later, reopens the screen reached through
	 * a badge if it has fresh counts.
	 */
	public class BadgeCountTask extends AsyncTask<Void, String, Void> {
		String path;
		/**
		 * Temporary key: sent to the server in DEVICE_KEY encrypted with its public key, used to
		 * encrypt the header values, and used again to decrypt the response.
		 */
		byte[] key;
		DefaultHttpClient _client;
		/**
		 * 0 means success, -1 a non-200 status and -4 a failed public key fetch; a RESULT_CODE
		 * header other than "0" replaces it with the server's code.
		 */
		int resultCode = 0;

		String rawResult = "";
		String resultMsg = "";
		String retExtra = "";
		String nextStatus = "";

		List<ContentValues> rows = new ArrayList<ContentValues>();
		Map<String, Object> parameters = new HashMap<String, Object>();

		String getRequestPath() {
			return "/imp/device/retrieveNewBadgeCount3.sp";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The placeholder "0" is not a JSON array. If nothing replaces it, applyBadgeResult's
			// parse fails and, when resultCode is 0, every count is applied as 0.
			setRawResult("0");
			prepareKeys();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			logTiming("First Calculation");

			_client = HttpClientHelper.getInstance(appContext).createClient(HttpClientHelper.ConnManagerType.Single);

			try {
				// Request Http
				HttpResponse response = executeRequest();

				// Parse the resultCode
				parseResultCode(response);

				logTiming("Sec Calculation");

				if (response.getStatusLine().getStatusCode() == 200) {
					String encrypted = NetUtil.readStream(response.getEntity().getContent());
					// decryptByKey is given the temporary key in its hex string form.
					String hexKey = Crypto.toHexString(key);

					encrypted = Crypto.getInstance(appContext).decryptByKey(encrypted, hexKey);

					JSONObject json = new JSONObject(encrypted);
					// resultMessage holds the badge list as a JSON array encoded inside a string.
					JSONArray result = new JSONArray(json.getString("resultMessage"));

					logTiming("3rd Calculation");

					setRawResult(result.toString());

					logTiming("last Calculation");
				}
				else {
					Log.d("CalculIntro4",
							String.format("Common data request fail statusCode=%d resultCode=%d",
									response.getStatusLine().getStatusCode(), resultCode));
				}
			}
			catch (JSONException e) {
				// Malformed JSON leaves an empty array, which applyBadgeResult turns into all-zero
				// counts.
				setRawResult(new JSONArray().toString());
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// The connection manager is shut down whatever the outcome.
				if (_client != null) {
					_client.getConnectionManager().shutdown();
				}
			}
			return null;
		}

		/**
		 * Sets the UTF-8 content charset parameter and the DEVICE_KEY header, which holds the
		 * temporary key encrypted with the server public key.
		 */
		public HttpRequestBase signRequest(HttpRequestBase request, byte[] key) {
			request.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			request.setHeader("DEVICE_KEY", Crypto.getInstance(appContext).encrytByPublicKey(key));
			return request;
		}

		void setRawResult(String result) {
			rawResult = result;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			if (_client != null) {
				_client.getConnectionManager().shutdown();
			}

			// Runs on the main thread, so applyBadgeResult may redraw the tiles directly.
			applyBadgeResult();

			// 10초 뒤 현재 화면이 배지를 클릭해 이동한 화면이면 새 배지 값으로 다시 띄움
			m_uiHandler.postDelayed(new Runnable() {
				// Ten seconds after the counts arrive, reads the top activity of the running task.
				// If it is the screen reached through a badge and that badge's slot is now
				// non-zero, the screen is restarted without animation to show the new count, and
				// the slot is zeroed. Any lookup failure leaves the name empty, and nothing is
				// relaunched.
				@Override
				public void run() {
					String activityName = "";

					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							ActivityManager mActivityManager = (ActivityManager) appContext
									.getSystemService(ACTIVITY_SERVICE);
							List<ActivityManager.RunningTaskInfo> runningTaskInfo = mActivityManager.getRunningTasks(1);
							activityName = runningTaskInfo.get(0).topActivity.getClassName();
						}
						else {
							ActivityManager mActivityManager = (ActivityManager) appContext
									.getSystemService(ACTIVITY_SERVICE);
							List<ActivityManager.RunningTaskInfo> runningTaskInfo = mActivityManager.getRunningTasks(1);
							ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
							activityName = componentInfo.getClassName();
						}
					}
					catch (Exception e) {

					}

					// The notifier and discount cases reset badgeTarget to 0, so each relaunch
					// happens once; the bill case below leaves it at 1.
					if (activityName.equals("com.wellevel.mpost.alime.AlimeMainActivity")) {
						if (MainActivity.badgeTarget == 2) {
							if (MainActivity.badgeCounts != null && MainActivity.badgeCounts[3] != 0) {
								Intent intent = new Intent(appContext, AlimeMainActivity.class);
								intent.putExtra("PHONE_SUB_CATEGORY", "S51");
								intent.putExtra("BADGE_COUNT", MainActivity.badgeCounts != null ? MainActivity.badgeCounts[3] : 0);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

								MainActivity.badgeTarget = 0;

								MainActivity.this.startActivity(intent);
								MainActivity.this.overridePendingTransition(0, 0);

								if (MainActivity.badgeCounts != null) {
									MainActivity.badgeCounts[3] = 0;
								}
							}
						}

						if (MainActivity.badgeTarget == 3) {
							if (MainActivity.badgeCounts != null && MainActivity.badgeCounts[2] != 0) {
								Intent intent = new Intent(appContext, AlimeMainActivity.class);
								intent.putExtra("PHONE_SUB_CATEGORY", "S50");
								intent.putExtra("BADGE_COUNT", MainActivity.badgeCounts != null ? MainActivity.badgeCounts[2] : 0);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

								MainActivity.badgeTarget = 0;

								MainActivity.this.startActivity(intent);
								MainActivity.this.overridePendingTransition(0, 0);

								if (MainActivity.badgeCounts != null) {
									MainActivity.badgeCounts[2] = 0;
								}
							}
						}
					}

					if (activityName.equals("com.wellevel.mpost.view.bill.BillExpandableListActivity")) {
						if (MainActivity.badgeTarget == 1) {
							if (MainActivity.badgeCounts != null && MainActivity.badgeCounts[0] != 0) {
								Intent intent = new Intent(appContext, BillExpandableListActivity.class);
								intent.putExtra("BADGE_COUNT", MainActivity.badgeCounts != null ? MainActivity.badgeCounts[0] : 0);
								intent.putExtra("ViewType", 0);
								intent.putExtra("BILL_MESSAGE_BADGE_COUNT", MainActivity.badgeCounts != null ? MainActivity.badgeCounts[1] : 0);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								MainActivity.this.startActivity(intent);

								if (MainActivity.badgeCounts != null) {
									MainActivity.badgeCounts[0] = 0;
								}

								MainActivity.this.overridePendingTransition(0, 0);
							}
						}
					}
				}
			}, 10000);
		}

		/**
		 * Status 200 gives 0 and any other status -1; a RESULT_CODE header that is present and not
		 * "0" then overrides both. For example, status 200 with header 3 leaves resultCode 3, and
		 * applyBadgeResult ignores the counts.
		 */
		void parseResultCode(HttpResponse response) {
			resultCode = response.getStatusLine().getStatusCode() != 200 ? -1 : 0;
			if (!isSuccessResponse(response) && !DataUtil.isEmpty(DataUtil.getHeaderValue(response, "RESULT_CODE"))) {
				resultCode = Integer.parseInt(DataUtil.getHeaderValue(response, "RESULT_CODE"));
				resultMsg = DataUtil.getHeaderValue(response, "RESULT_MSG");
			}
		}

		/**
		 * Adds encrypted identity headers: the phone number encrypted with the hex form of the
		 * temporary key, and the two registration ids and the app id encrypted with the raw key
		 * bytes. A missing registration id is sent as an empty header value.
		 */
		void setAuthHeaders(HttpGet request) {
			RegisterPrefs info = RegisterPrefs.getInstance(appContext);

			String encryptedPhoneNumber = Crypto.getInstance(appContext).encryptByKey(
					SystemUtil.getPhoneNumber(
							appContext), Crypto.toHexString(key));
			request.setHeader("mobileNo", encryptedPhoneNumber);

			String mobileDeviceId = "";
			String mobileDeviceBCPId = "";

			if (info.getGcmRegistrationId() != null && !info.getGcmRegistrationId().equals("")) {
				mobileDeviceId = Crypto.getInstance(appContext).encryptByKey(info.getGcmRegistrationId(), key);
			}

			if (info.getBcpRegistrationId() != null && !info.getBcpRegistrationId().equals("")) {
				mobileDeviceBCPId = Crypto.getInstance(appContext).encryptByKey(info.getBcpRegistrationId(), key);
			}

			request.setHeader("mobileDeviceId", mobileDeviceId);
			request.setHeader("mobileDeviceBCPId", mobileDeviceBCPId);
			request.setHeader("appId",
					Crypto.getInstance(appContext).encryptByKey(info.getAppIdImp(), key));
		}

		void prepareKeys() {
			Crypto crypto = Crypto.getInstance(appContext);
			// path holds the server public key, not a request path. When it is missing it is
			// fetched once. -4 marks a failure, but a response that arrives later overwrites
			// resultCode.
			key = crypto.generateTmpKey();
			path = crypto.getPublicKey();

			if (DataUtil.isEmpty(path)) {
				try {
					// Get a public key from a server
					if (ServerRequests.fetchPublicKey(MainActivity.this.appContext)) {
						path = crypto.getPublicKey();
					}
				}
				catch (Exception e) {
					resultCode = -4;
				}
			}
		}

		/**
		 * True only when the RESULT_CODE header is present and exactly "0".
		 */
		boolean isSuccessResponse(HttpResponse response) {
			String code = DataUtil.getHeaderValue(response, "RESULT_CODE");
			return !DataUtil.isEmpty(code) && "0".equals(code);
		}

		/**
		 * Host and port come from AlimePrefs for the server selected by isRealServer, always over
		 * https. The GET is signed and given the auth headers before it is sent, and response
		 * cookies are synced back into the client.
		 */
		public HttpResponse executeRequest() throws IOException {
			AlimePrefs pref = AlimePrefs.getInstance(appContext);
			HttpHost host = new HttpHost(pref.getHost(pref.isRealServer()), pref.getPort(pref.isRealServer()), "https");
			HttpGet httpget = (HttpGet) HttpClientHelper.createRequest(HttpClientHelper.HttpMethod.Get, getRequestPath());
			httpget = (HttpGet) signRequest(httpget, key);

			// Set headers for authentication
			setAuthHeaders(httpget);

			HttpResponse response = _client.execute(host, httpget);
			DataUtil.syncCookies(response, _client);

			Logger.log("SK", "get badge count! url - " + host);

			return response;
		}

		/**
		 * Applies the counts only when resultCode is 0, using the same sub-category mapping as
		 * pushReceiver. The notifier plus discount total, for example 2 + 3 = 5, is stored as the
		 * server badge before updateBadgeCounts redraws and keeps slot 0.
		 */
		public void applyBadgeResult() {
			if (resultCode == 0) {
				int bill_badge_count = 0, discount_badge_count = 0, alime_badge_count = 0, gas_badge_count = 0, notice_badge_count = 0;

				try {
					JSONArray result = new JSONArray(rawResult);

					if (result.length() >= 1) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject temp_badge = new JSONObject(result.getString(i).toString());

							String phoneSubCategory = temp_badge.getString("phoneSubCategory");

							if (phoneSubCategory.equals("S10")) {

								bill_badge_count = Integer.parseInt(temp_badge.getString("newCnt"));
							}

							if (phoneSubCategory.equals("S50")) {
								discount_badge_count = Integer.parseInt(temp_badge.getString("newCnt"));
							}

							if (phoneSubCategory.equals("S51")) {
								alime_badge_count = Integer.parseInt(temp_badge.getString("newCnt"));
							}

							if (phoneSubCategory.equals("S40")) {

								notice_badge_count = Integer.parseInt(temp_badge.getString("newCnt"));
							}

							if (phoneSubCategory.equals("S52")) {
								gas_badge_count = Integer.parseInt(temp_badge.getString("newCnt"));
							}
						}
					}

				}
				catch (Exception e) {
					// 예외에 대한 부분
				}

				// 받은 알리미 할인 알림 개수를 업데이트함
				PreferenceStore.getInstance(MainActivity.this).setAlimeServerBadge(alime_badge_count + discount_badge_count);

				// 업데이트된 배지를 화면에 표시
				updateBadgeCounts(bill_badge_count, discount_badge_count, alime_badge_count, notice_badge_count, gas_badge_count);
			}
		}

		/**
		 * Logs the wall-clock time under the given tag to mark each stage of the task.
		 */
		public void logTiming(String tag) {
			long nowTime = System.currentTimeMillis();
			Date date = new Date(nowTime);
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String time = sdfNow.format(date);

			Log.d(tag, "ABC EFFICIENCY FINAL ::: " + time);
		}
	}

	/**
	 * Starts the SyncTask badge job; pushReceiver handles broadcasts named after
	 * SyncType.retrieveNewBadgeCount.
	 */
	private void initAlimeSync() {
		SyncTask.createBadgeCountTask(MainActivity.this);
	}

	public class JavascriptInterface extends CommonJavascriptInterface {
		public JavascriptInterface(Activity activity, WebView webView) {
			super(activity, webView);
		}

		/**
		 * The annotation exposes openBanner to page script as android.openBanner(), which enables
		 * the exit popup for the back key.
		 */
		@android.webkit.JavascriptInterface
		public void openBanner() {
			exitPopupEnabled = true;
		}
	}

	/**
	 * Builds the banner URL from the full-width sizes. Offline or in forced-update mode the banner
	 * row is hidden; otherwise BannerLoadTask probes the URL before loading it.
	 */
	private void loadBanner1() {
		banner1Url = buildBanner1Url((int) contentWidth, (int) bannerHeight);

		// 강제업데이트인 경우 사용하지 않음
		if (!SystemUtil.isNetworkAvailable(this) == true || forceUpdate == true) {
			banner1Layout.setVisibility(View.GONE);
		}
		else {
			new BannerLoadTask(1, banner1Url).execute();
		}
	}

	/**
	 * Uses the banner 13 URL with the half-width sizes; offline or in forced-update mode nothing
	 * changes.
	 */
	private void loadBanner9() {
		banner9Url = buildBanner13Url((int) banner9Width, (int) bannerScale);

		// 강제업데이트인 경우 사용하지 않음
		if (SystemUtil.isNetworkAvailable(this) && forceUpdate == false) {
			new BannerLoadTask(9, banner9Url).execute();
		}
	}

	private void loadBanner10() {
		banner10Url = buildBanner10Url((int) banner9Width, (int) bannerScale);
	}

	// 배너 URL 접근 가능 여부를 확인한 뒤 배너를 로드한다.
	class BannerLoadTask extends AsyncTask<Void, Integer, Boolean> {
		private int bannerKind = 0;
		private String bannerUrl = null;

		public BannerLoadTask(int kind, String bannerUrl) {
			this.bannerKind = kind;
			this.bannerUrl = bannerUrl;
		}

		/**
		 * Probes the banner URL off the main thread with ServerRequests.sendGet. onPostExecute
		 * then either shows the matching container and loads the URL with device headers, or hides
		 * the container when the probe failed.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return ServerRequests.sendGet(MainActivity.this, bannerUrl);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (bannerKind == 1) {
				if (banner1Layout != null && banner1Web != null) {
					if (result == false) {
						banner1Layout.setVisibility(View.GONE);
					}
					else {
						banner1Layout.setVisibility(View.VISIBLE);
						banner1Web.loadUrl(bannerUrl, DataUtil.buildDeviceParams(appContext));
					}
				}
			}
			else if (bannerKind == 9) {
				if (banner9Layout != null && banner9Web != null) {
					if (result == false) {
						banner9Layout.setVisibility(View.GONE);
					}
					else {
						banner9Layout.setVisibility(View.VISIBLE);
						banner9Web.loadUrl(bannerUrl, DataUtil.buildDeviceParams(appContext));
					}
				}
			}
			else if (bannerKind == 10) {
				if (banner9Layout != null && banner10Web != null) {
					if (result == false) {
						banner9Layout.setVisibility(View.GONE);
					}
					else {
						banner9Layout.setVisibility(View.VISIBLE);
						banner10Web.loadUrl(bannerUrl, DataUtil.buildDeviceParams(appContext));
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	// 메인 화면 banner 설정 부분
	private void initViews() {
		// Binds the banners first, because layoutForScreen sizes and configures them and also
		// builds the exit popup. The tiles, badge views, drawer, login button and settings buttons
		// come after.
		banner1Layout = (LinearLayout) findViewById(R.id.main_activity_layout3);
		banner9Layout = (FrameLayout) findViewById(R.id.main_activity_layout4);
		titleImage = (ImageView) findViewById(R.id.main_activity_title_mpost);
		titleImage.setOnClickListener(clickListener);
		banner1Web = (WebView) findViewById(R.id.main_activity_banner1);
		banner9Web = (WebView) findViewById(R.id.main_activity_banner9);
		banner10Web = (WebView) findViewById(R.id.main_activity_banner10);

		layoutForScreen();

		applyServiceLayout = (FrameLayout) findViewById(R.id.main_activity_applyservice);
		applyServiceLayout.setOnClickListener(clickListener);

		billLayout = (FrameLayout) findViewById(R.id.main_activity_bill);
		billLayout.setOnClickListener(clickListener);

		alimeLayout = (FrameLayout) findViewById(R.id.main_activity_alime);
		alimeLayout.setOnClickListener(clickListener);

		discountLayout = (FrameLayout) findViewById(R.id.main_activity_discount);
		discountLayout.setOnClickListener(clickListener);

		gasLayout = (FrameLayout) findViewById(R.id.main_activity_gas);
		gasLayout.setOnClickListener(clickListener);

		termsServiceView = (TextView) findViewById(R.id.main_activity_terms_service);
		termsServiceView.setOnClickListener(clickListener);

		termsPersonalView = (TextView) findViewById(R.id.main_activity_terms_personal);
		termsPersonalView.setOnClickListener(clickListener);

		billBadge = (TextView) findViewById(R.id.main_activity_bill_count);
		alimeBadge = (TextView) findViewById(R.id.main_activity_alime_count);
		discountBadge = (TextView) findViewById(R.id.main_activity_discount_count);
		gasBadge = (TextView) findViewById(R.id.main_activity_gas_count);

		billBadgePlus = (TextView) findViewById(R.id.main_activity_bill_count_plus);
		alimeBadgePlus = (TextView) findViewById(R.id.main_activity_alime_count_plus);
		discountBadgePlus = (TextView) findViewById(R.id.main_activity_discount_count_plus);
		gasBadgePlus = (TextView) findViewById(R.id.main_activity_gas_count_plus);

		Intent i = getIntent();
		if (i != null) {
			// A launch without the BADGE_COUNT extra sets the shared array to null, so nothing is
			// drawn from it until fresh counts arrive.
			MainActivity.badgeCounts = i.getIntArrayExtra("BADGE_COUNT");
			mpostVersion = i.getStringExtra("MPOST_VERSION");
		}

		menuButton = (ImageView) findViewById(R.id.btn_menu);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// The second menu button opens the notice settings screen, with the same network and time
		// checks as the tiles.
		menuButton2 = findViewById(R.id.btn_menu2);
		menuButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (SystemUtil.isNetworkAvailable(getApplicationContext())) {
					if (!SystemUtil.checkSystemTime(getApplicationContext())) {
						showServiceMoveDialog();
						return;
					}
					Intent intent = new Intent(getApplicationContext(), SetNoticeActivity.class);
					MainActivity.this.startActivity(intent);
				}
				else {
					showNetworkError();
				}

			}
		});

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer);
		// The adapter is filled once, by refreshDrawerItems at the end of this method.
		drawerAdapter = new DrawerMenuAdapter(this, R.layout.drawer_list_listitem);
		drawerList.setAdapter(drawerAdapter);

		// Same binding as updateLoginButton, which onStart repeats.
		loginButton = (Button) findViewById(R.id.drawer_member_loginout);

		boolean loginStatus = preferences.isLoginStatus();
		String loginType = preferences.getLoginType();
		if (loginStatus) {
			loginButton.setText(R.string.main_activity_logout);
			if (loginType.equals("facebook")) {
				loginButton.setBackgroundResource(R.drawable.btn_logout_facebook);
			}
			else if (loginType.equals("naver")) {
				loginButton.setBackgroundResource(R.drawable.btn_logout_naver);
			}
			else {
				loginButton.setBackgroundResource(R.drawable.btn_logout_mpost);
			}

			loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLogoutDialog();
				}
			});
		}
		else {
			loginButton.setText(R.string.main_activity_login);
			loginButton.setBackgroundResource(R.drawable.btn_login);

			loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, MainLoginActivity.class);
					intent.putExtra("isFromMain", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity.this.startActivity(intent);
				}
			});
		}

		refreshDrawerItems();

		settingButton = (ImageView) findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(appContext, SetMainActivity.class).putExtra("STATUS", "MAIN");
				MainActivity.this.startActivity(intent);
			}
		});

		settingButton2 = findViewById(R.id.btn_setting2);
		settingButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(appContext, SetMainActivity.class).putExtra("STATUS", "MAIN");
				MainActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Fits the layout to the screen and computes banner sizes in pixels. Two exact screen sizes
	 * get a 50 dp title bar and the mid ratio. contentWidth is the screen width minus two 5 dp
	 * margins, and each half banner gets half of that minus half a 5 dp gap. At 1080 pixels and
	 * density 3 this gives contentWidth 1050 and banner9Width 517.5.
	 */
	private void layoutForScreen() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		float scale = getResources().getDisplayMetrics().density;

		boolean is_S3 = (screenWidth == 768 && screenHeight == 1024);
		boolean is_Note2 = (screenWidth == 960 && screenHeight == 1280);

		if ((is_S3) || (is_Note2)) {
			// 상단 바 높이 변경
			FrameLayout titleLayout = (FrameLayout) findViewById(R.id.main_activity_title_layout);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
			params.height = (int) (50 * scale);
			titleLayout.setLayoutParams(params);
		}

		// 배너 크기를 계산함
		contentWidth = screenWidth - 5 * scale - 5 * scale;
		// Heights follow from widths through the ratios in CommonGlobal, and bannerScale likewise
		// holds the half banner's height.
		bannerHeight = (is_S3 || is_Note2) ? contentWidth / CommonGlobal.ratioMid : contentWidth / CommonGlobal.ratioHigh;

		banner9Width = contentWidth / 2 - 5 * scale / 2;
		bannerScale = banner9Width / CommonGlobal.ratioLow;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner1Layout.getLayoutParams();
		params.height = (int) bannerHeight;
		banner1Layout.setLayoutParams(params);

		initBanner1((int) contentWidth, (int) bannerHeight);

		initBanner9((int) banner9Width, (int) bannerScale);

		initBanner10((int) banner9Width, (int) bannerScale);

		// 네트워크 상태 변경에 따라 배너 로딩을 재시도함
		registerConnectivityReceiver();

		// Exit 팝업을 위한 웹뷰 초기화
		int popupSize = (int) (272 * scale);
		// The exit popup web view is prepared for a square of 272 dp.
		showExitPopup(popupSize, popupSize);
	}

	/**
	 * Adds seven drawer items and redraws the list; initViews runs it once, so a second call would
	 * duplicate the items.
	 */
	private void refreshDrawerItems() {
		for (int i = 0; i < 7; i++) {
			drawerAdapter.addItem(i);
		}

		drawerAdapter.notifyDataSetChanged();
	}
}
