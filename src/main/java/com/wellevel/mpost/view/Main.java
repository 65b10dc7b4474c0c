/*
 * Runs the main screen. onCreate binds the views, sizes the sections from the display metrics, and
 * sets up the banner, exit and notice webviews, then checks for app and vendor updates and a
 * service outage. A refresh chains server requests through onResponse: pending alime receipts,
 * then pending contents, then common info, then brand info when the server's brand version is
 * newer. The chain ends by storing the notice popup settings and deciding whether the notice popup
 * appears. Badge counts sit in a static array shared with other screens through static getters and
 * clearers. A static mainState lets other code flag the screen for a refresh on its next resume.
 */
package com.wellevel.mpost.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.badge.AlimeBadgeCounter;
import com.wellevel.mpost.alime.service.action.AlimeAction;
import com.wellevel.mpost.alime.service.action.AlimeAnalytics;
import com.wellevel.mpost.common.AppInfo;
import com.wellevel.mpost.common.net.CommonUtil;
import com.wellevel.mpost.control.contents.ContentsChromeClient;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.data.prefs.ServerConfig;
import com.wellevel.mpost.push.client.handler.PushCommand;
import com.wellevel.mpost.push.registration.GcmRegistrationSetter;
import com.wellevel.mpost.request.RequestManager;
import com.wellevel.mpost.request.RequestType;
import com.wellevel.mpost.request.ResponseListener;
import com.wellevel.mpost.view.common.LoadingDialog;
import com.wellevel.mpost.view.drawer.DrawerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements ResponseListener so every RequestManager started by the run*UpdateCheck methods
 * reports its result to onResponse on this activity.
 */
public class Main extends Activity implements ResponseListener {
    /** 공통 정보 요청 결과값 */
    private ContentValues commonValues;

    /**
     * Filled from the MPOST_VERSION intent extra in bindViews and overwritten by MPOSTCM_VERSION_A
     * after a successful common request.
     */
    private String mpostVersion;
    private String mpostUpdateVersion;
    /**
     * Holds the server's brand version between the Common and Brand responses. It is written to
     * preferences only when the Brand request succeeds.
     */
    private String brandVersion = "";

    boolean checkedFlag = false;
    boolean startupFlag = false;
    boolean resumeFlag = false;

    /** 배지를 표시할 값 */
    static int[] badgeCounts;
    public static int launchCounter = 0;
    /** 메인 단계. 2:갱신 대기, 1:실행 중, 0:실행전 or 종료후. */
    private static int mainState = 0;

    // 각 버튼의 뷰
    private FrameLayout applyServiceLayout;

    private FrameLayout billLayout;
    private FrameLayout alimeLayout;
    private FrameLayout discountLayout;
    LinearLayout exitPopupLayout;

    private TextView termsServiceText;
    private TextView termsPersonalText;

    /** 2~3단 배지를 표시할 뷰 */
    private TextView billBadgeText;
    private TextView alimeBadgeText;
    private TextView discountBadgeText;

    // 각 서브메뉴의 넓이/높이
    float contentWidth = 0;
    /**
     * Pixel width of each of the two side-by-side banners in the fourth section; halfHeight
     * follows from it through HALF_BANNER_RATIO in layoutViews.
     */
    private float halfWidth = 0;
    private float halfHeight = 0;
    /**
     * Pixel height of the full-width banner in the third section, derived from contentWidth in
     * layoutViews with the tablet or phone ratio.
     */
    float bannerHeight = 0;

    /** 각 서브메뉴의 웹뷰 */
    private WebView exitPopupWebView;

    WebView banner1WebView;

    WebView banner9WebView;

    WebView banner10WebView;

    private TextView exitCancelButton;
    private TextView exitConfirmButton;

    /** 공통 설정 정보. */
    AppPreferences preferenceStore;

    Context appContext;

    LoadingDialog viewHelper;

    /** 레이아웃 담당 객체 */
    private LinearLayout firstSectionLayout;

    private LinearLayout secondSectionLayout;

    LinearLayout thirdSectionLayout;
    LinearLayout fourthSectionLayout;

    /** 슬라이드 메뉴 */
    DrawerLayout drawerLayout;
    private ListView drawerListView;
    private DrawerAdapter drawerAdapter;

    /**
     * Registered in registerRefreshReceivers for the popup result broadcasts that
     * updatePopupVisibility and onBackPressed send, plus the mainfinish and logout actions;
     * released in onDestroy.
     */
    private final BroadcastReceiver refreshReceiver = new MainRefreshReceiver(this);

    /**
     * 배지 정보 갱신과 푸시 초기화 결과를 수신한다.
     */
    private final BroadcastReceiver badgeReceiver = new MainBadgeReceiver(this);

    // 각 버튼별 기능을 위한 리스너
    private View.OnClickListener clickListener = new MainClickListener(this);

    // 서비스 중단 안내
    private String serviceDownMessage = "";

    /**
     * Private and set to true only on the force path of onCreate. While it is true, loadBanner1,
     * loadBanner9 and loadBanner10 hide their sections, and onResume skips badge and refresh work.
     */
    private boolean forceUpdate = false;
    /**
     * Set to true by openBanner from the exit popup page. While it holds and the network is up,
     * the back key shows the exit popup instead of the confirmation dialog.
     */
    boolean bannerOpened = false; // 백키동작 처리를 위해 배너 펼침 상태 설정

    /**
     * 이전 화면으로 돌아가거나 종료한다.
     *
     * @category Back Key 기능.
     */
    @Override
    public void onBackPressed() {
        // Drawer가 펼쳐져 있다면 닫아준다.
        if (drawerLayout != null && drawerLayout
                .f(Gravity.START)) {
            drawerLayout.e(Gravity.START);
            return;
        }

        // 팝업이 보여져 있을때도 닫아준다.
        if (popupLayout != null && popupLayout.getVisibility() == View.VISIBLE) {
            // The check state decides what is stored. Checked stores today as a yyyyMMdd integer,
            // which updatePopupVisibility reads to keep the popup hidden for the rest of that day.
            if (popupChecked) { // 체크박스가 되어있을 경우 오늘 보지않기 입력
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
                        Locale.KOREA);
                Date date = new Date(System.currentTimeMillis());
                // Formatting as yyyyMMdd and parsing to int gives an eight-digit number that
                // orders the same way as the dates it encodes.
                int now = Integer.parseInt(sdf.format(date));
                preferenceStore.setPopupHiddenDate(now); // 오늘 날짜 설정
            } else {
                // updatePopupVisibility splits 10000000 into year 1000, month 00 and day 00. The
                // lenient calendar rolls this back into year 999, so that date plus one day is
                // still before today and the popup shows again.
                preferenceStore.setPopupHiddenDate(10000000); // 오늘 보지않기 해제
            }
            // Cleared after every close so the next showPopup starts with the unchecked icon.
            popupChecked = false;
            // The popup view is not changed here. The close is signalled with the same action
            // updatePopupVisibility sends when the popup should not appear, and the refresh
            // receiver is registered for it.
            sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"));
            return;
        }

        // 배너가 펼쳐진 상태면 종료 팝업을 보여준다.
        if (bannerOpened && com.wellevel.mpost.common.net.DeviceInfo.isNetworkAvailable(this)) {
            exitPopupLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Fallback when no drawer, notice popup or opened exit banner applies: a non-cancelable
        // confirmation handled by ExitConfirmListener and ExitCancelListener.
        new AlertDialog.Builder(this)
                .setMessage(R.string.main_exit).setCancelable(false)
                .setPositiveButton(R.string.confirm, new ExitConfirmListener(this))
                .setNegativeButton(R.string.cancel, new ExitCancelListener(this)).show();
    }

    /**
     * 앱 최초 실행시 각 화면 레이아웃을 구성한다.
     *
     * @param savedInstanceState
     * @category 초기화.
     * @category 액티비티 시작 부분.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        // Preferences are loaded first because the force path, the update checks and the popup
        // logic below all read them.
        preferenceStore = AppPreferences.getInstance(this);

        // 수신 객체
        registerRefreshReceivers();

        // The application context is kept for network checks, request headers and pending-count
        // queries made outside onCreate.
        appContext = getApplicationContext();
        // 상태 초기화
        mainState = 1;
        // Reset on every create, so only the force extra below can switch the screen into
        // forced-update mode.
        forceUpdate = false;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Forced update path. It shows the update dialog with the stored URL, or the market
            // URL when none is stored. It then builds only the views, handler, loading dialog and
            // popup before returning. GCM registration, the update checks, popup visibility,
            // refresh and the service-down check are all skipped.
            if (getIntent().getExtras().getBoolean("force", false)) {
                String url = preferenceStore.getUpdateUrl();
                if (url == null || url.length() == 0) {
                    url = "market://details?id=com.wellevel.mpost";
                }
                showOptionalUpdateDialog(url);
                // Set before the views are built; the banner loaders and onResume read it
                // afterwards.
                forceUpdate = true;

                // 뷰설정 & 핸들러 설정
                bindViews();
                // The handler is created after bindViews. setBadgeCounts, refreshMain and
                // onResponse post to it, so they depend on onCreate having reached this point.
                initHandler();

                // 로딩 준비
                viewHelper = new LoadingDialog(this);

                initPopup();

                return;
            }
        }

        // GCM registration runs only on the normal start path, never when the force extra is
        // present.
        GcmRegistrationSetter.register(getApplicationContext(), false);

        String version = AppInfo.getVersionName(this);
        // Records the installed version name in preferences on each normal start.
        AppPreferences.getInstance(this).setAppVersion(version);

        // Clearing this flag here means the a > b comparisons in checkUpdateRequired are not
        // blocked by an earlier check.
        IntroActivity.updateChecked = false;
        // 다국어 설정
        IntroActivity.locale = getApplication().getResources().getConfiguration().locale;
        // The language preference is always set to kr, whatever device locale was captured just
        // above.
        AppPreferences.getInstance(appContext).setLanguage("kr");

        // Runs before the views exist. It only reads version values stored by an earlier common
        // response and shows dialogs.
        checkUpdateRequired();

        // 뷰설정 & 핸들러 설정
        bindViews();
        initHandler();

        // 로딩 준비
        viewHelper = new LoadingDialog(this);

        initPopup();

        // 팝업 가시화 설정
        updatePopupVisibility();

        // A REFRESH extra asks for an immediate refresh. It runs after the popup decision above,
        // with the handler already created.
        if (extras != null) {
            if (getIntent().getExtras().getBoolean("REFRESH", false)) {
                this.refreshMain();
            }
        }
        // 서비스 중단 메시지 확인
        checkServiceDown();
    }

    /**
     * Two receivers: one for the plain refresh, popup-hidden, finish and logout actions, and one
     * for the badge-count and push-key actions. The second filter also lists this package name as
     * a category.
     */
    private void registerRefreshReceivers() {
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("REFRESH_COMPLETED");
        refreshFilter.addAction("REFRESH_COMPLETED_POPUP_INVISIBLE");
        refreshFilter.addAction("mainfinish");
        refreshFilter.addAction("logout");
        registerReceiver(refreshReceiver, refreshFilter);

        IntentFilter badgeFilter = new IntentFilter();
        badgeFilter.addCategory(getPackageName());
        badgeFilter.addAction(AlimeAction.retrieveNewBadgeCount.name());
        badgeFilter.addAction(PushCommand.registerInitialKeyToMPost.name());
        registerReceiver(badgeReceiver, badgeFilter);
    }

    /**
     * Called from layoutViews, so it runs once per bindViews call. The receiver is released
     * together with the other two in unregisterReceivers.
     */
    private void registerConnectivityReceiver() {
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * Expects all three receivers to be registered. Both onCreate paths call
     * registerRefreshReceivers and bindViews, and bindViews registers the connectivity one.
     */
    private void unregisterReceivers() {
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(badgeReceiver);
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Static, so the value reflects whichever Main instance last changed it rather than a
     * particular one.
     */
    public static int getMainState() {
        return mainState;
    }

    /**
     * 종료 팝업을 초기화한다.
     *
     * @category 웹뷰 초기화
     * @category 레이아웃 초기화
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initExitPopup(int width, int height) {
        exitPopupLayout = (LinearLayout) findViewById(R.id.main_activity_exit_popup);

        exitPopupWebView = (WebView) findViewById(R.id.main_activity_exit_popup_webview);
        // JavaScript is enabled so the exit page can call openBanner through the android bridge
        // added below.
        exitPopupWebView.getSettings().setJavaScriptEnabled(true);
        exitPopupWebView.setHorizontalScrollBarEnabled(false);
        exitPopupWebView.setVerticalScrollBarEnabled(false);
        exitPopupWebView.setBackgroundColor(Color.TRANSPARENT);

        // Software rendering is applied only on Honeycomb or later, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            exitPopupWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The cache is cleared and then disabled so each load fetches the current exit banner
        // page.
        exitPopupWebView.clearCache(true);
        exitPopupWebView.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);
        // The inner JavascriptInterface extends the common bridge with openBanner and is exposed
        // to the page under the name android.
        exitPopupWebView.addJavascriptInterface(new JavascriptInterface(
                this, exitPopupWebView), "android");
        exitPopupWebView.setWebChromeClient(new ContentsChromeClient());
        exitPopupWebView.setWebViewClient(new ExitPopupWebViewClient(this));

        // 웹뷰에 보여질 URL설정.
        String url = buildExitBannerUrl(width, height);
        // Loaded with the common request headers. Width and height arrive in pixels, and
        // buildExitBannerUrl converts them to dp for the query.
        exitPopupWebView.loadUrl(url, CommonUtil
                .getRequestHeaders(appContext));
        exitCancelButton = (TextView) findViewById(
                R.id.main_activity_exit_popup_cancel);
        exitCancelButton.setOnClickListener(new ExitPopupCancelListener(this));
        exitConfirmButton = (TextView) findViewById(
                R.id.main_activity_exit_popup_confirm);
        exitConfirmButton.setOnClickListener(new ExitPopupConfirmListener(this));
    }

    /**
     * 각 메뉴에 대한 배지 값을 저장하고 뷰에 적용한다.
     */
    final void setBadgeCounts(int num1, int num2, int num3, int num4, int num5) {
        // The notice count is read from the last common response rather than the arguments, so it
        // is 0 until a common request has succeeded.
        final int numNotice = getBadgeValue("MPOSTCM_NC_P01");
        // Index layout: 0 is the notice count and 1 to 5 are the five arguments in order.
        // updateBadgeViews reads 0, 2 and 3, and the static getters read 4 and 5.
        badgeCounts = new int[]{numNotice, num1, num2, num3, num4, num5};

        if (badgeCounts != null) {
            updateBadgeViews(badgeCounts);
            if (drawerAdapter != null) {
                drawerAdapter.notifyDataSetChanged();
            }
            // Posting needs handler, which initHandler creates in onCreate right after bindViews.
            handler.post(new BadgeUpdatedRunnable(this));
        } else {
            handler.post(new BadgeMissingRunnable(this));
        }
    }

    /**
     * 메인 정보 팝업 설정을 저장한다.
     */
    private void saveMainInfoPopup(final ContentValues values) {
        // All four keys must be present. If any is missing, the stored popup settings are left as
        // they were.
        String visible = values.getAsString("MAIN_INFO_POPUP_ON");
        String startDate = values
                .getAsString("MAIN_INFO_POPUP_START_DATE");
        String endDate = values
                .getAsString("MAIN_INFO_POPUP_END_DATE");
        String seqno = values.getAsString("MAIN_INFO_POPUP_SEQNO");

        if (visible != null && startDate != null && endDate != null
                && seqno != null) {
            // Values are written one at a time, so a parse failure partway keeps the earlier
            // writes and skips the rest. The exception itself is ignored.
            try {
                preferenceStore.setMainInfoPopupOn(visible);
                // Dashes are removed so a yyyy-MM-dd value becomes the same eight-digit integer
                // form that updatePopupVisibility compares with today.
                int start = Integer.parseInt(startDate.replace("-", ""));
                preferenceStore.setMainInfoPopupStartDate(start);
                int end = Integer.parseInt(endDate.replace("-", ""));
                preferenceStore.setMainInfoPopupEndDate(end);
                preferenceStore.setMainInfoPopupSeqno(Integer.parseInt(seqno));
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * 메인 화면이 다시 보일 때 갱신되도록 설정한다.
     */
    public static void setResumePending(boolean valid) {
        // Only a running screen (state 1) can be marked pending. A false argument or any other
        // state leaves mainState unchanged, and onResume turns state 2 into a refresh.
        if (mainState == 1 && valid == true) {
            mainState = 2;
        }
    }

    /**
     * 배지 갯수를 각 뷰에 적용한다.
     */
    private void updateBadgeViews(int[] badgeCounts) {
        // 청구서 배지에 적용.
        com.wellevel.mpost.data.badge.BadgeCounter badgeCounter = new com.wellevel.mpost.data.badge.BadgeCounter(
                this);
        int noticeBadge = badgeCounts[0];
        // The bill badge adds the notice count at index 0 to the count from BadgeCounter.
        int messageBadge = badgeCounter.getCount();
        int sum = noticeBadge + messageBadge;
        if (sum > 0) {
            billBadgeText.setVisibility(View.VISIBLE);

            // Sums of ten or more collapse to 9+. For example, 4 notices and 7 messages give 11
            // and show 9+, while a sum of 0 or less hides the badge.
            if (sum >= 10) {
                billBadgeText.setText("9+");
            } else {
                billBadgeText.setText("" + sum);
            }
        } else {
            billBadgeText.setVisibility(View.GONE);
        }

        // 알림받기 배지에 적용.
        int alimeBadge = AlimeBadgeCounter.getBadgeCount(Main.this,
                "P05", "S51");
        // The alime badge adds index 3 of the array to the P05/S51 count from AlimeBadgeCounter,
        // with the same 9+ cap.
        sum = badgeCounts[3] + alimeBadge;
        if (sum > 0) {
            alimeBadgeText.setVisibility(View.VISIBLE);

            if (sum >= 10) {
                alimeBadgeText.setText("9+");
            } else {
                alimeBadgeText.setText("" + sum);
            }
        } else {
            alimeBadgeText.setVisibility(View.GONE);
        }

        // 혜택 배지에 적용.
        alimeBadge = AlimeBadgeCounter.getBadgeCount(Main.this,
                "P05", "S50");
        // The discount badge adds index 2 of the array to the P05/S50 count, with the same 9+ cap
        // and hiding at zero.
        sum = badgeCounts[2] + alimeBadge;
        if (sum > 0) {
            discountBadgeText.setVisibility(View.VISIBLE);

            if (sum >= 10) {
                discountBadgeText.setText("9+");
            } else {
                discountBadgeText.setText("" + sum);
            }
        } else {
            discountBadgeText.setVisibility(View.GONE);
        }
    }

    /**
     * 1단 배너 웹뷰를 초기화한다.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupBanner1WebView(int width, int height) {
        // JavaScript is enabled so the page can use the common bridge registered below.
        banner1WebView.getSettings().setJavaScriptEnabled(true);
        banner1WebView.setHorizontalScrollBarEnabled(false);
        banner1WebView.setVerticalScrollBarEnabled(false);
        banner1WebView.setBackgroundColor(Color.TRANSPARENT);

        // Software rendering is applied only on Honeycomb or later, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            banner1WebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The cache is cleared and disabled so every load fetches the current banner page.
        banner1WebView.clearCache(true);
        banner1WebView.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);
        // The common bridge is exposed under the name android, the same name the exit and notice
        // popups use.
        banner1WebView.addJavascriptInterface(
                new CommonJavascriptInterface(this, banner1WebView), "android");

        banner1WebView.setWebChromeClient(new ContentsChromeClient());
        // The client and touch listener each receive the activity; banner 1 gets its own classes,
        // separate from banners 9 and 10.
        banner1WebView.setWebViewClient(new Banner1WebViewClient(this));
        banner1WebView.setOnTouchListener(new Banner1TouchListener(this));
    }

    /**
     * 공통 정보에서 배지 값을 반환한다.
     */
    private int getBadgeValue(String item) {
        // Missing common info or a missing key yields 0. getAsInteger returns null for values it
        // cannot convert, and that case is also mapped to 0.
        if (commonValues == null || !commonValues.containsKey(item)) {
            return 0;
        } else {
            // 숫자가 아닌 값은 0으로 처리
            Integer value = commonValues.getAsInteger(item);
            return value != null ? value : 0;
        }
    }

    /**
     * 9단 배너 웹뷰를 초기화한다.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupBanner9WebView(int width, int height) {
        // Same configuration as banner 1, but with its own client and touch listener so this
        // banner's page is handled separately.
        banner9WebView.getSettings().setJavaScriptEnabled(true);
        banner9WebView.setHorizontalScrollBarEnabled(false);
        banner9WebView.setVerticalScrollBarEnabled(false);
        banner9WebView.setBackgroundColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            banner9WebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        banner9WebView.clearCache(true);
        banner9WebView.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);
        banner9WebView.addJavascriptInterface(
                new CommonJavascriptInterface(this, banner9WebView), "android");
        banner9WebView.setWebChromeClient(new ContentsChromeClient());
        banner9WebView.setWebViewClient(new Banner9WebViewClient(this));
        banner9WebView.setOnTouchListener(new Banner9TouchListener(this));
    }

    /**
     * 10단 배너 웹뷰를 초기화한다.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupBanner10WebView(int width, int height) {
        // Same configuration as banners 1 and 9, with the banner 10 client and touch listener.
        banner10WebView.getSettings().setJavaScriptEnabled(true);
        banner10WebView.setHorizontalScrollBarEnabled(false);
        banner10WebView.setVerticalScrollBarEnabled(false);
        banner10WebView.setBackgroundColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            banner10WebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        banner10WebView.clearCache(true);
        banner10WebView.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);
        banner10WebView.addJavascriptInterface(
                new CommonJavascriptInterface(this, banner10WebView),
                "android");
        banner10WebView.setWebChromeClient(new ContentsChromeClient());
        banner10WebView.setWebViewClient(new Banner10WebViewClient(this));
        banner10WebView.setOnTouchListener(new Banner10TouchListener(this));
    }

    /**
     * 1단 공지 배너 URL 로드.
     */
    final void loadBanner1() {
        // The URL is kept in bannerUrl. Without network, or in forced-update mode, the third
        // section is hidden instead of loading.
        bannerUrl = buildBanner1Url((int) contentWidth, (int) bannerHeight);
        if (com.wellevel.mpost.common.net.DeviceInfo.isNetworkAvailable(this) && !forceUpdate) {
            // The banner number and URL are handed to LoadBannerTask, which runs through execute.
            new LoadBannerTask(this, 1, bannerUrl).execute();
        } else {
            thirdSectionLayout.setVisibility(android.view.View.GONE);
        }
    }

    String bannerUrl;

    /**
     * 9단 공지 배너 URL 로드.
     */
    final void loadBanner9() {
        // Banners 9 and 10 share the fourth section, so if either loader finds no network or
        // forced-update mode, the whole row is hidden.
        banner9Url = buildBanner9Url((int) halfWidth, (int) halfHeight);
        if (com.wellevel.mpost.common.net.DeviceInfo.isNetworkAvailable(this) && !forceUpdate) {
            new LoadBannerTask(this, 9, banner9Url).execute();
        } else {
            fourthSectionLayout.setVisibility(android.view.View.GONE);
        }
    }

    private String banner9Url;

    /**
     * 10단 공지 배너 URL 로드.
     */
    final void loadBanner10() {
        // Uses the same half-banner sizes as banner 9 and hides the same fourth section on
        // failure.
        banner10Url = buildBanner10Url((int) halfWidth, (int) halfHeight);
        if (com.wellevel.mpost.common.net.DeviceInfo.isNetworkAvailable(this) && !forceUpdate) {
            new LoadBannerTask(this, 10, banner10Url).execute();
        } else {
            fourthSectionLayout.setVisibility(android.view.View.GONE);
        }
    }

    private String banner10Url;

    /**
     * 웹뷰가 읽을 URL을 설정한다.
     */
    private String buildBanner1Url(int width, int height) {
        // density is the dp-to-px factor, so dividing converts pixels to dp. For example, 1060 px
        // at density 2.0 is sent as width=530.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float densityDpi = displayMetrics.density;

        String userId = com.wellevel.mpost.common.net.DeviceInfo.getUserId(this);
        // osType is fixed at 001, osVersion is the platform release string, and userid comes from
        // DeviceInfo.
        String param = "width=" + (int) (width / densityDpi) + "&height=" + (int) (height / densityDpi) + "&osType=001"
                + "&osVersion=" + Build.VERSION.RELEASE + "&userid=" + userId;
        // The host comes from the MPOST_SERVER entry in preferences, and no port is inserted,
        // unlike buildInfoPopupUrl.
        return String.format("https://%s%s?%s",
                preferenceStore.getServerHost(ServerConfig.MPOST_SERVER), "/MPost/mweb/mpostBanner1.mp",
                param);
    }

    /**
     * Zeroes only the notice entry and does nothing before any badge array exists.
     */
    public static void clearFirstBadge() {
        if (badgeCounts != null) badgeCounts[0] = 0;
    }

    /**
     * Same parameters as buildBanner1Url but pointing at the banner 9 page, called with halfWidth
     * and halfHeight.
     */
    private String buildBanner9Url(int width, int height) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float densityDpi = displayMetrics.density;

        String userId = com.wellevel.mpost.common.net.DeviceInfo.getUserId(this);
        String param = "width=" + (int) (width / densityDpi) + "&height="
                + (int) (height / densityDpi) + "&osType=001" + "&osVersion="
                + Build.VERSION.RELEASE + "&userid=" + userId;
        return String.format("https://%s%s?%s",
                preferenceStore.getServerHost(ServerConfig.MPOST_SERVER),
                "/MPost/mweb/mpostBanner9.mp", param);
    }

    /**
     * Clears indices 1 to 5 and keeps the notice count at index 0.
     */
    public static void clearAllBadges() {
        if (badgeCounts != null) {
            badgeCounts[1] = 0;
            badgeCounts[2] = 0;
            badgeCounts[3] = 0;
            badgeCounts[4] = 0;
            badgeCounts[5] = 0;
        }
    }

    /**
     * Reads index 4, which setBadgeCounts fills from its fourth argument; returns 0 when no array
     * exists.
     */
    public static int getDiscountBadge() {
        return badgeCounts != null ? badgeCounts[4] : 0;
    }

    /**
     * Same parameters as the other banner URLs, pointing at the banner 10 page.
     */
    private String buildBanner10Url(int width, int height) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float densityDpi = displayMetrics.density;

        String userId = com.wellevel.mpost.common.net.DeviceInfo.getUserId(this);
        String param = "width=" + (int) (width / densityDpi) + "&height="
                + (int) (height / densityDpi) + "&osType=001" + "&osVersion="
                + Build.VERSION.RELEASE + "&userid=" + userId;
        return String.format("https://%s%s?%s",
                preferenceStore.getServerHost(ServerConfig.MPOST_SERVER),
                "/MPost/mweb/mpostBanner10.mp", param);
    }

    /**
     * 종료배너 URL.
     */
    private String buildExitBannerUrl(int width, int height) {
        // Receives the fixed 272 dp popup size in pixels from layoutViews. At density 2.0 it
        // arrives as 544 and is sent back as 272.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float densityDpi = displayMetrics.density;

        String userId = com.wellevel.mpost.common.net.DeviceInfo.getUserId(this);
        String param = "width=" + (int) (width / densityDpi) + "&height="
                + (int) (height / densityDpi) + "&osType=001" + "&osVersion="
                + Build.VERSION.RELEASE + "&userid=" + userId;
        return String.format("https://%s%s?%s",
                preferenceStore.getServerHost(ServerConfig.MPOST_SERVER), "/MPost/mweb/mpostBanner7.mp",
                param);
    }

    /**
     * Zeroes index 4, the entry getDiscountBadge reads.
     */
    public static void clearDiscountBadge() {
        if (badgeCounts != null) badgeCounts[4] = 0;
    }

    /**
     * Reads index 5, filled from the fifth argument of setBadgeCounts; returns 0 when no array
     * exists.
     */
    public static int getAlimeBadge() {
        return badgeCounts != null ? badgeCounts[5] : 0;
    }

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler handler;

    /**
     * 핸들러를 초기화한다.
     *
     * @category 핸들러 초기화
     */
    private void initHandler() {
        handler = new Handler();
    }

    /**
     * 버튼의 뷰를 초기화한다.
     *
     * @category 레이아웃 초기화
     */
    private void bindViews() {
        // 레이아웃 view들 bind
        firstSectionLayout = (LinearLayout) findViewById(R.id.main_activity_layout1);
        secondSectionLayout = (LinearLayout) findViewById(R.id.main_activity_layout2);
        thirdSectionLayout = (LinearLayout) findViewById(R.id.main_activity_layout3);
        fourthSectionLayout = (LinearLayout) findViewById(R.id.main_activity_layout4);

        // 상단 타이틀
        titleImage = (ImageView) findViewById(R.id.main_activity_title_mpost);
        // The title image shares clickListener with the service, bill, alime, discount and terms
        // views bound below.
        titleImage.setOnClickListener(clickListener);

        // 배너 웹뷰
        banner1WebView = (WebView) findViewById(R.id.main_activity_banner1);
        banner9WebView = (WebView) findViewById(R.id.main_activity_banner9);
        // The sections and the three banner webviews must be bound before layoutViews, which
        // resizes those sections and configures these webviews.
        banner10WebView = (WebView) findViewById(R.id.main_activity_banner10);

        // 레이아웃 조정
        layoutViews();

        // 추가서비스 버튼
        applyServiceLayout = (FrameLayout) findViewById(R.id.main_activity_applyservice);
        applyServiceLayout.setOnClickListener(clickListener);

        // 청구서 버튼
        billLayout = (FrameLayout) findViewById(R.id.main_activity_bill);
        billLayout.setOnClickListener(clickListener);

        // 알림 버튼
        alimeLayout = (FrameLayout) findViewById(R.id.main_activity_alime);
        alimeLayout.setOnClickListener(clickListener);

        // 혜택 버튼
        discountLayout = (FrameLayout) findViewById(R.id.main_activity_discount);
        discountLayout.setOnClickListener(clickListener);

        // 이용약관
        termsServiceText = (TextView) findViewById(R.id.main_activity_terms_service);
        termsServiceText.setOnClickListener(clickListener);

        // 개인정보
        termsPersonalText = (TextView) findViewById(R.id.main_activity_terms_personal);
        termsPersonalText.setOnClickListener(clickListener);

        // 청구서/알림/혜택 배지의 뷰
        billBadgeText = (TextView) findViewById(R.id.main_activity_bill_count);
        alimeBadgeText = (TextView) findViewById(R.id.main_activity_alime_count);
        discountBadgeText = (TextView) findViewById(R.id.main_activity_discount_count);

        // 인텐트로 전달된 배지 값과 버전
        Intent intent = getIntent();
        if (intent != null) {
            // Replaces the static badge array with the one from the launching intent, which is
            // null when the extra is absent; onResume skips the badge views while it is null.
            badgeCounts = intent.getIntArrayExtra("BADGE_COUNT");
            mpostVersion = intent.getStringExtra("MPOST_VERSION");
        }

        // 메뉴
        menuButton = (ImageView) findViewById(R.id.btn_menu);
        // The menu and setting controls each have an icon and a second area view, with separate
        // listeners for each.
        menuButton.setOnClickListener(new MenuClickListener(this));
        menuButton2 = findViewById(R.id.btn_menu2);
        menuButton2.setOnClickListener(new MenuAreaClickListener(this));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerListView = (ListView) findViewById(R.id.drawer);
        drawerAdapter = new DrawerAdapter(this, R.layout.drawer_list_listitem);
        drawerListView.setAdapter(drawerAdapter);
        // Fills the drawer once. Calling refreshDrawerItems again would append another seven
        // items, because it only adds.
        refreshDrawerItems();

        // 설정버튼
        settingButton = (ImageView) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(new SettingClickListener(this));
        settingButton2 = findViewById(R.id.btn_setting2);
        settingButton2.setOnClickListener(new SettingAreaClickListener(this));
    }

    /**
     * 레이아웃을 조정한다.
     *
     * @category 레이아웃 초기화
     */
    private void layoutViews() {
        // 기기 화면 해상도의 너비/높이 (픽셀 단위)
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        // density is the dp-to-px factor for every fixed margin below. Only exact pixel sizes of
        // 768×1024 or 960×1280 count as a tablet; any other screen uses the phone values.
        float densityDpi = getResources().getDisplayMetrics().density;
        // 기기가 Tablet인지 아닌지 구분
        boolean isTablet = displayWidth == 768 && displayHeight == 1024
                || displayWidth == 960 && displayHeight == 1280;

        // Tablet인 경우 상단 타이틀바용 레이아웃 높이 조정
        if (isTablet) {
            FrameLayout titleLayout = (FrameLayout) findViewById(R.id.main_activity_title_layout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout
                    .getLayoutParams();
            // On tablets the title bar becomes 50 dp tall in pixels, for example 100 px at density
            // 2.0.
            params.height = (int) (50 * densityDpi);
            titleLayout.setLayoutParams(params);
        }

        // 각 서브메뉴의 넓이/높이
        contentWidth = displayWidth - 5 * densityDpi
                - 5 * densityDpi;
        // contentWidth is the screen width less 5 dp on each side, so 1080 px at density 2.0 gives
        // 1060 px. The banner height then divides this by the tablet or phone ratio from AppInfo.
        if (isTablet) {
            bannerHeight = contentWidth / AppInfo.TABLET_BANNER_RATIO;
        } else {
            bannerHeight = contentWidth / AppInfo.BANNER_RATIO;
        }

        // Each half banner takes half the content width less half of a 5 dp gap. With 1060 px at
        // density 2.0, that is 530 - 5 = 525 px.
        halfWidth = contentWidth / 2 - 5 * densityDpi / 2;
        halfHeight = halfWidth / AppInfo.HALF_BANNER_RATIO;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thirdSectionLayout
                .getLayoutParams();
        // The third section is exactly one full-width banner tall and the fourth is one half
        // banner tall.
        params.height = (int) (bannerHeight);
        thirdSectionLayout.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) fourthSectionLayout
                .getLayoutParams();
        params.height = (int) (halfHeight);
        fourthSectionLayout.setLayoutParams(params);

        // 1,2단 조정
        float layoutHeight;
        // The height left for the first two sections subtracts both banner rows and fixed dp
        // amounts. The branches differ only in subtracting 50 dp on tablets versus 60 dp on
        // phones.
        if (isTablet) {
            layoutHeight = displayHeight - bannerHeight - halfHeight
                    - 25 * densityDpi
                    - 50 * densityDpi * 1
                    - 25 * densityDpi
                    - 5 * densityDpi - 5 * densityDpi
                    - 5 * densityDpi * 1
                    - 5 * densityDpi * 1;
        } else {
            layoutHeight = displayHeight - bannerHeight - halfHeight
                    - 25 * densityDpi
                    - 60 * densityDpi * 1
                    - 25 * densityDpi
                    - 5 * densityDpi - 5 * densityDpi
                    - 5 * densityDpi * 1
                    - 5 * densityDpi * 1;
        }

        params = (LinearLayout.LayoutParams) firstSectionLayout
                .getLayoutParams();
        // The leftover height is split 25:23 between the first and second sections, so 480 px
        // becomes 250 and 230.
        params.height = (int) (layoutHeight * 25 / 48); // 25/48
        firstSectionLayout.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) secondSectionLayout
                .getLayoutParams();
        params.height = (int) (layoutHeight * 23 / 48); // 23/48
        secondSectionLayout.setLayoutParams(params);

        // The banner webviews are configured with the sizes just computed, truncated to whole
        // pixels.
        setupBanner1WebView((int) contentWidth, (int) bannerHeight);
        setupBanner9WebView((int) halfWidth, (int) halfHeight);
        setupBanner10WebView((int) halfWidth, (int) halfHeight);

        // The connectivity receiver is registered here, after the banner webviews are configured.
        registerConnectivityReceiver();

        // The exit popup is a fixed 272 dp square converted to pixels.
        final int exitPopupWidth = (int) (272 * densityDpi);
        final int exitPopupHeight = (int) (272 * densityDpi);

        initExitPopup(exitPopupWidth, exitPopupHeight);
    }

    private void refreshDrawerItems() {
        for (int i = 0; i < 7; i++) {
            drawerAdapter.addItem(i);
        }
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * 웹뷰가 읽을 URL을 설정한다.
     */
    private String buildInfoPopupUrl() {
        // Unlike the banner URLs, the size is fixed at 310 by 385 rather than measured, and the
        // stored port is inserted after the host.
        String userId = com.wellevel.mpost.common.net.DeviceInfo.getUserId(this);
        String param = "width=310&height=385" + "&osType=001" + "&osVersion="
                + Build.VERSION.RELEASE + "&userid=" + userId;

        return String.format("https://%s:%s%s?%s",
                preferenceStore.getServerHost(ServerConfig.MPOST_SERVER),
                preferenceStore.getPort(),
                "/MPost/mweb/infopopup.mp", param);
    }

    /**
     * Null until initPopup runs; showPopup, hidePopup, updatePopupVisibility and onBackPressed all
     * check for that.
     */
    FrameLayout popupLayout;
    private WebView popupWebView;
    ImageView popupCheckIcon;
    private TextView popupCloseButton;
    private LinearLayout popupBottomLayout;
    private TextView popupCommentText;

    /**
     * 공지 정보창을 초기화한다.
     *
     * @category 팝업 뷰 설정
     * @category 레이아웃 초기화
     */
    private void initPopup() {
        popupLayout = (FrameLayout) findViewById(R.id.main_activity_popup);
        popupWebView = (WebView) findViewById(R.id.main_activity_popup_webview);
        popupCheckIcon = (ImageView) findViewById(R.id.main_activity_popup_check);
        popupCloseButton = (TextView) findViewById(R.id.main_activity_popup_close);
        popupBottomLayout = (LinearLayout) findViewById(R.id.main_activity_popup_bottom);
        // The bottom area and the close button get separate listeners, each holding the activity.
        popupBottomLayout.setOnClickListener(new PopupBottomClickListener(this));
        popupCloseButton.setOnClickListener(new PopupCloseClickListener(this));

        popupCommentText = (TextView) findViewById(R.id.main_activity_popup_textcomment);
        // The comment text is taken from resources each time initPopup runs.
        popupCommentText.setText(getResources().getText(R.string.main_popup));

        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;

    }

    /**
     * 공지 정보창을 보여주고 웹뷰에 내용을 읽어온다.
     */
    final void showPopup() {
        // Does nothing before initPopup. Each time the popup opens, the check icon is set to match
        // popupChecked.
        if (popupLayout != null) {
            popupLayout.setVisibility(View.VISIBLE);
            if (popupChecked) {
                popupCheckIcon.setImageResource(R.drawable.terms_check_select);
            } else {
                popupCheckIcon.setImageResource(R.drawable.terms_check_default);
            }
            // The webview is reconfigured on every show. Its cache is cleared and disabled so the
            // notice page is fetched fresh, and the bridge is added again under the name android.
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.clearCache(true);
            popupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            popupWebView.addJavascriptInterface(new CommonJavascriptInterface(this, popupWebView), "android");
            popupWebView.setWebChromeClient(new ContentsChromeClient());
            popupWebView.setWebViewClient(new PopupWebViewClient(this));
            // Loaded with the common request headers, using the URL that carries the server port.
            popupWebView.loadUrl(buildInfoPopupUrl(), CommonUtil.getRequestHeaders(appContext));
        }
    }

    /**
     * 공지 정보창을 감춘다.
     */
    final void hidePopup() {
        // Safe to call before initPopup because of the null check; it only changes visibility.
        if (popupLayout != null) {
            popupLayout.setVisibility(View.GONE);
        }
    }

    // 체크한 상태인지 여부
    boolean popupChecked = false;

    /**
     * 팝업의 보임/감춤 여부를 업데이트 한다.
     *
     * @category 팝업 띄우기 사양에 대한 대응.
     */
    private void updatePopupVisibility() {
        // Every path past this null check ends in exactly one broadcast, either REFRESH_COMPLETED
        // or REFRESH_COMPLETED_POPUP_INVISIBLE.
        if (popupLayout == null) {
            return;
        }

        // Offline, the popup is reported as not to be shown, without reading the stored settings.
        if (com.wellevel.mpost.common.net.DeviceInfo.isNetworkAvailable(appContext) == false) {
            sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"));
            return;
        }

        String visible = preferenceStore.getMainInfoPopupOn();
        int startDate = preferenceStore.getMainInfoPopupStartDate();
        int endDate = preferenceStore.getMainInfoPopupEndDate();
        int oldSeqno = preferenceStore.getSavedMainInfoPopupSeqno();
        int seqno = preferenceStore.getMainInfoPopupSeqno();

        // A -1 in either date or in the sequence number stops here with the not-shown broadcast.
        if (startDate == -1 || endDate == -1 || seqno == -1) {
            sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"));
            return;
        }

        // Only the exact value Y turns the popup on.
        if (!visible.equals("Y")) {
            sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"));
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        Date date = new Date(System.currentTimeMillis());

        int today = Integer.parseInt(sdf.format(date));

        // Both bounds are inclusive, since only dates strictly outside the range stop here; a
        // today equal to endDate still continues.
        if (today < startDate || today > endDate) {
            sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"));
            return;
        }

        // Save seqno
        preferenceStore.setSavedMainInfoPopupSeqno(seqno);

        // The sequence number was saved just above, so a new notice takes this branch only on its
        // first check. Later checks fall through to the hidden-date rule.
        if (seqno != oldSeqno) {
            sendBroadcast(new Intent("REFRESH_COMPLETED"));
        } else {
            // The stored hidden date is split back into year, month and day. The popup stays
            // hidden on that day and returns from the next, because gregToday must reach the
            // hidden date plus one.
            int changeday = preferenceStore.getPopupHiddenDate();

            try {
                // Get now year, month, day
                String year = sdf.format(date).substring(0, 4);
                String month = sdf.format(date).substring(4, 6);
                String day = sdf.format(date).substring(6, 8);

                GregorianCalendar gregToday = new GregorianCalendar(
                        Integer.parseInt(year), Integer.parseInt(month) - 1,
                        Integer.parseInt(day));

                // Get changeDay year, month, day
                String cyear = "" + changeday;
                cyear = cyear.substring(0, 4);
                String cmonth = "" + changeday;
                cmonth = cmonth.substring(4, 6);
                String cday = "" + changeday;
                cday = cday.substring(6, 8);
                GregorianCalendar gregChange = new GregorianCalendar(
                        Integer.parseInt(cyear),
                        Integer.parseInt(cmonth) - 1, Integer.parseInt(cday));

                // Adding one day makes the comparison below negative on the hidden day itself and
                // zero or positive from the following day on.
                gregChange.add(GregorianCalendar.DAY_OF_MONTH, 1);

                int result = gregToday.compareTo(gregChange);

                if (result >= 0) {
                    sendBroadcast(new Intent("REFRESH_COMPLETED"));
                } else {
                    sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"));

                }
            } catch (Exception e) {
                // A hidden date shorter than eight digits makes substring throw, which lands here
                // and keeps the popup hidden.
                sendBroadcast(new Intent("REFRESH_COMPLETED_POPUP_INVISIBLE"));
            }
        }
    }

    private ImageView menuButton;
    private View menuButton2;
    private ImageView settingButton;
    private View settingButton2;
    private ImageView titleImage;

    /**
     * 화면 복귀 시 배지와 메인 화면을 갱신한다.
     *
     * @category 진입시 동작
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }

        // In forced-update mode, resuming redraws nothing and starts no refresh.
        if (!forceUpdate) {
            // 배지 재신호
            if (badgeCounts != null) {
                // Redraws from the static array, which the static clear methods can change while
                // this screen is not visible.
                updateBadgeViews(badgeCounts);
            }

            // 메인화면 갱신
            if (mainState == 2) {
                refreshMain();
            }
        }
    }

    /**
     * 구글 애널리틱스 활동 보고를 시작한다.
     *
     * @category 진입시 동작
     */
    @Override
    public void onStart() {
        super.onStart();
        // Analytics reporting is skipped on FROYO and older.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    /**
     * 구글 애널리틱스 활동 보고를 중지한다.
     *
     * @category 백그라운드 활동.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Stopping the report uses the same version test as onStart, so starts and stops stay
        // paired.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause and needs drawerLayout to be bound; both onCreate paths call
        // bindViews.
        drawerLayout.e(Gravity.START);

        // The exit popup is hidden on pause, so it is not still showing when the screen returns.
        if (exitPopupLayout != null)
            exitPopupLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 상태 초기화
        mainState = 0;

        // mainState is set to 0 before this, so getMainState reports the screen as gone. All three
        // receivers are then unregistered.
        unregisterReceivers();

        CommonUtil.release();
    }

    /**
     * 메인 화면을 갱신한다.
     *
     * @category 중앙 요청 처리
     */
    final void refreshMain() {
        // Marking the state as running first means a later setResumePending(true) can request
        // another refresh.
        mainState = 1;

        handler.post(new MainRefreshRunnable(this));

        // An analytics request with empty arguments is sent on each refresh.
        AlimeAnalytics.request(getApplicationContext(), "", "");

        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        final List<?> needAlimes = CommonUtil.getPendingAlimes(appContext);
        // Picks the first request of the chain: pending alime receipts first, else pending
        // contents, else common info directly. Each earlier step's response in onResponse moves on
        // to the next one.
        if (needAlimes.size() > 0) {
            runPrimaryUpdateCheck();
        } else {
            final int needBadges = CommonUtil.getPendingContentsCount(appContext);
            if (needBadges > 0) {
                runSecondaryUpdateCheck();
            } else {
                runDefaultUpdateCheck();
            }
        }
    }

    private void runPrimaryUpdateCheck() {
        Context context = getApplicationContext();
        RequestManager manager = RequestManager.forReceiptAlimeRefresh(context);
        manager.setListener(this);
        // The result arrives in onResponse as ReceiptAlimeRefresh, with this activity as the
        // listener.
        manager.start(true);
    }

    private void runSecondaryUpdateCheck() {
        Context context = getApplicationContext();
        RequestManager manager = RequestManager.forContentsRefresh(context);
        manager.setListener(this);
        // The result arrives in onResponse as ContentsRefresh, which always continues with the
        // common request.
        manager.start(true);
    }

    private void runDefaultUpdateCheck() {
        // 공통 정보.
        RequestManager manager = RequestManager.forCommon(getApplicationContext());
        manager.setListener(this);
        // The result arrives in onResponse as Common, where settings are stored and the brand step
        // may start.
        manager.start(true);
    }

    private void runBrandUpdateCheck() {
        // 브랜드 정보.
        RequestManager manager = RequestManager.forBrand(getApplicationContext());
        manager.setListener(this);
        // The result arrives in onResponse as Brand, which finishes the alime registration and
        // popup steps.
        manager.start(true);
    }

    @Override
    public void onResponse(RequestType type, final int result,
                        RequestManager manager) {
        // Routes each finished request. Common stores settings and may start Brand, Brand finishes
        // the popup work, and the two refresh types continue the chain toward Common.
        switch (type) {
            case Common :
                if (result == 0) {
                    // The common response is kept in commonValues, which getBadgeValue and
                    // saveMainInfoPopup read later.
                    commonValues = (ContentValues) manager.getResults().get(RequestType.Common.toString());
                    // 공지 배지 값 저장.
                    String noticeCount = commonValues.getAsString("MPOSTCM_NC_P01");
                    int billBadge;
                    // Empty, missing or non-numeric notice counts are stored as 0; for example, 3
                    // is stored as 3 and abc as 0.
                    if (noticeCount != null && noticeCount.length() > 0) {
                        billBadge = 0;
                        try {
                            billBadge = Integer.parseInt(noticeCount);
                        } catch (Exception ex) {
                            // 숫자가 아니면 0
                        }
                    } else {
                        billBadge = 0;
                    }
                    AppPreferences.getInstance(this)
                            .setNoticeCount(billBadge);

                    // The market-install settings, versions and vendor values are overwritten only
                    // when the response has a non-empty value.
                    String marketInstall = commonValues.getAsString("BCP_MARKET_INSTALL");
                    if (marketInstall != null && !marketInstall.equals("")) {
                        AppPreferences.getInstance(this).setBcpMarketInstall(marketInstall);
                    }
                    String marketInstallMsg = commonValues.getAsString("BCP_MARKET_INSTALL_MSG");
                    if (marketInstallMsg != null && !marketInstallMsg.equals("")) {
                        AppPreferences.getInstance(this).setBcpMarketInstallMsg(marketInstallMsg);
                    }

                    mpostVersion = commonValues.getAsString("MPOSTCM_VERSION_A");
                    mpostUpdateVersion = commonValues.getAsString("MPOSTCM_VERSION_A_UPDATE");

                    if (mpostVersion != null && !mpostVersion.equals("")) {
                        AppPreferences.getInstance(this).setMpostVersion(mpostVersion);
                    }
                    // The update flag is stored unconditionally, even when the response lacks it;
                    // checkUpdateRequired compares it with N on a later start.
                    AppPreferences.getInstance(this).setMpostUpdate(mpostUpdateVersion);

                    // The vendor values feed the second check in checkUpdateRequired on a later
                    // start.
                    String vendorVersion = commonValues.getAsString("VENDOR_VERSION_A");
                    String vendorForceUpdate = commonValues.getAsString("VENDOR_VERSION_A_FORCEUPDATE");
                    String vendorUpdateUrl = commonValues.getAsString("VENDOR_UPDATE_URL");
                    if (vendorVersion != null && !vendorVersion.equals("")) {
                        AppPreferences.getInstance(this).setVendorVersion(vendorVersion);
                    }
                    if (vendorForceUpdate != null && !vendorForceUpdate.equals("")) {
                        AppPreferences.getInstance(this).setVendorForceUpdate(vendorForceUpdate);
                    }
                    if (vendorUpdateUrl != null && !vendorUpdateUrl.equals("")) {
                        AppPreferences.getInstance(this).setVendorUpdateUrl(vendorUpdateUrl);
                    }

                    if (commonValues.getAsString("HELP_VERSION") != null
                            && commonValues.getAsString("HELP_VERSION").length() > 0) {
                        AppPreferences.getInstance(this).setHelpVersion(commonValues.getAsString("HELP_VERSION"));
                    }
                    if (commonValues.getAsString("FAQ_VERSION") != null
                            && commonValues.getAsString("FAQ_VERSION").length() > 0) {
                        AppPreferences.getInstance(this).setFaqVersion(commonValues.getAsString("FAQ_VERSION"));
                    }
                    if (commonValues.getAsString("TERMS_VERSION") != null
                            && commonValues.getAsString("TERMS_VERSION").length() > 0) {
                        AppPreferences.getInstance(this).setTermsVersion(commonValues.getAsString("TERMS_VERSION"));
                    }
                    // MAIN_TITLE_BG is stored even when empty; only a null value skips it.
                    if (commonValues.getAsString("MAIN_TITLE_BG") != null) {
                        AppPreferences.getInstance(this).setMainTitleBg(commonValues.getAsString("MAIN_TITLE_BG"));
                    }

                    // 브랜드 버전을 비교한다.
                    brandVersion = commonValues.getAsString("MPOSTCM_BRAND_VERSION");
                    String appBrandVersion = AppPreferences.getInstance(this)
                            .getBrandVersion();

                    // Versions compare as doubles, so 1.5 counts as newer than 1.25. A newer
                    // server value starts the Brand request and leaves alime registration and the
                    // popup steps to its response.
                    if (Double.parseDouble(brandVersion) > Double.parseDouble(appBrandVersion)) {
                        runBrandUpdateCheck();
                    } else {
                        registerAlime();
                        // 메인 정보 팝업 정보 보관
                        saveMainInfoPopup(commonValues);

                        // 팝업 가시화 설정
                        updatePopupVisibility();
                    }

                    // Posted once the common response is handled, whichever brand branch was
                    // taken.
                    handler.post(new CommonLoadedRunnable(this));

                } else {
                    // On failure the notice count is reset to 0 and no brand or popup step runs.
                    AppPreferences.getInstance(this).setNoticeCount(0);
                    handler.post(new CommonFailedRunnable(this));
                }
                break;
            case Brand:
                // The server brand version is recorded only on success; alime registration and the
                // popup steps run either way, using commonValues from the common response.
                if (result == 0) {
                    AppPreferences.getInstance(this)
                            .setBrandVersion(brandVersion);
                }
                registerAlime();

                // 메인 정보 팝업 정보 보관
                saveMainInfoPopup(commonValues);

                // 팝업 가시화 설정
                updatePopupVisibility();

                break;
            case ContentsRefresh:
                // After a contents refresh, the chain always continues with common info.
                runDefaultUpdateCheck();
                break;
            case ReceiptAlimeRefresh:
                // After the alime receipts, pending contents are counted again to choose the next
                // request.
                final int badgeCount = CommonUtil.getPendingContentsCount(appContext);
                if (badgeCount > 0) {
                    runSecondaryUpdateCheck();
                } else {
                    runDefaultUpdateCheck();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 업데이트가 필요한지 확인하고, 업데이트 안내창을 띄운다.
     */
    private void checkUpdateRequired() {
        // isFetched stays true unless an app update dialog is shown. That case skips the vendor
        // check, so at most one update dialog appears.
        boolean isFetched = true;
        AppPreferences preferences = AppPreferences.getInstance(this);

        // 1) 앱버전 업데이트사항 체크
        if (!preferences.getMpostVersion().equals("")
                && !com.wellevel.mpost.common.AppInfo.getVersionName(this).equals("")) {
            try {
                // Dots are stripped and the rest parsed as integers, so 2.1.0 becomes 210 and
                // counts as newer than 2.0.5, which becomes 205.
                String mpostVersion = preferences.getMpostVersion().replace(".", "");
                String version = com.wellevel.mpost.common.AppInfo.getVersionName(this).replace(".", "");

                // Non-numeric versions make parseInt throw, and the app check is then skipped
                // silently.
                int a = Integer.parseInt(mpostVersion);
                int b = Integer.parseInt(version);
                if (!IntroActivity.updateChecked && a > b) {
                    // An update flag of N shows the dialog with a cancel button; any other value
                    // shows the prompt with only a confirm button.
                    if (preferences.getMpostUpdate().equals("N")) {
                        showForcedUpdateDialog();
                        isFetched = false;
                    } else {
                        showOptionalUpdatePrompt();
                        isFetched = false;
                    }
                }
            } catch (Exception ex) {
                // To just prevent exception.
            }
        }

        // 2) 벤더 업데이트 사항 체크
        if (isFetched) {
            // The vendor check needs a stored version and URL. A vendor force flag of N uses
            // showUpdateDialog, which offers cancel; any other value uses
            // showOptionalUpdateDialog, which does not.
            if (!preferences.getVendorVersion().equals("")
                    && !preferences.getVendorUpdateUrl().equals("")
                    && !com.wellevel.mpost.common.AppInfo.getVersionName(this).equals("")) {
                try {
                    String updateVersion = preferences.getVendorVersion().replace(".", "");
                    String version = com.wellevel.mpost.common.AppInfo.getVersionName(this).replace(".", "");

                    int a = Integer.parseInt(updateVersion);
                    int b = Integer.parseInt(version);

                    String installLink = preferences.getVendorUpdateUrl();

                    if (!IntroActivity.updateChecked && a > b) {
                        if (preferences.getVendorForceUpdate().equals("N")) {
                            showUpdateDialog(installLink);
                        } else {
                            showOptionalUpdateDialog(installLink);
                        }
                    }
                } catch (Exception ex) {
                    // To just prevent exception.
                }
            }
        }
    }

    /**
     * 서버의 점검 메시지를 표시한다.
     */
    private void checkServiceDown() {
        // Nothing is shown while the service is available, and serviceDownMessage then stays
        // empty.
        if (com.wellevel.mpost.common.net.DeviceInfo.isServiceAvailable(this)) {
            return;
        }

        String month = getString(R.string.service_down_alert_date_month);
        String day = getString(R.string.service_down_alert_date_day);
        String hour = getString(R.string.service_down_alert_date_hour);
        String minute = getString(R.string.service_down_alert_date_minute);

        // serviceDownStart and serviceDownEnd must hold at least twelve characters. Characters 4
        // to 12 are read as four two-digit parts, each followed by its localized month, day, hour
        // or minute unit; the first four are not shown.
        String startDate = CommonUtil.serviceDownStart.substring(4, 6)
                + month + " " + CommonUtil.serviceDownStart.substring(6, 8)
                + day + " " + CommonUtil.serviceDownStart.substring(8, 10)
                + hour + " " + CommonUtil.serviceDownStart.substring(10, 12)
                + minute;
        String endDate = CommonUtil.serviceDownEnd.substring(4, 6)
                + month + " " + CommonUtil.serviceDownEnd.substring(6, 8)
                + day + " " + CommonUtil.serviceDownEnd.substring(8, 10)
                + hour + " " + CommonUtil.serviceDownEnd.substring(10, 12)
                + minute;

        String message = getString(R.string.service_down_alert_date_prefix);
        // Kept in a field so showServiceMoveAlert can reuse the same text.
        serviceDownMessage = message + "\n" + startDate + " ~\n" + endDate;

        // 다이얼로그 표시
        showServiceDownAlert();
    }

    private void registerAlime() {
        AlimeAnalytics.register(this);
    }

    /**
     * 서비스 공지 메시지 알람창을 띄워준다.
     */
    private void showServiceDownAlert() {
        // Non-cancelable, so the user must press confirm, which ServiceDownConfirmListener
        // handles.
        new AlertDialog.Builder(this)
                .setMessage(
                        getString(R.string.service_down_alert_main) + "\n" + serviceDownMessage)
                .setCancelable(false).setPositiveButton(R.string.confirm,
                        new ServiceDownConfirmListener(this)).show();
    }

    /**
     * 서비스 이동 안내 메시지 알람창을 띄워준다.
     */
    final void showServiceMoveAlert() {
        // Reuses serviceDownMessage from checkServiceDown; confirming is handled by
        // ServiceMoveConfirmListener.
        new AlertDialog.Builder(this).setMessage(
                getString(R.string.service_down_alert_move)
                        + "\n" + serviceDownMessage).setCancelable(
                false).setPositiveButton(R.string.confirm,
                new ServiceMoveConfirmListener(this)).show();
    }

    /**
     * Created with the instance like the other receivers, and registered only when layoutViews
     * runs.
     */
    private final BroadcastReceiver connectivityReceiver = new MainConnectivityReceiver(this);

    /**
     * Non-cancelable dialog offering update and cancel; the update listener receives the install
     * URL.
     */
    public void showUpdateDialog(final String url) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.mpost_update1).setCancelable(false)
                .setPositiveButton(
                        com.wellevel.mpost.R.string.str_set_btn_update,
                        new UpdateConfirmListener(this, url))
                .setNegativeButton(
                        com.wellevel.mpost.R.string.cancel, new UpdateCancelListener(this)).show();
    }

    /**
     * Same message and buttons as showUpdateDialog, but no URL is passed;
     * ForcedUpdateConfirmListener decides where to go.
     */
    public void showForcedUpdateDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.mpost_update1).setCancelable(false)
                .setPositiveButton(
                        com.wellevel.mpost.R.string.str_set_btn_update,
                        new ForcedUpdateConfirmListener(this))
                .setNegativeButton(
                        com.wellevel.mpost.R.string.cancel, new ForcedUpdateCancelListener(this)).show();
    }

    /**
     * Offers only an update button with the given URL. It is used by the force path in onCreate
     * and by the vendor check.
     */
    public void showOptionalUpdateDialog(final String url) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.mpost_update).setCancelable(false)
                .setPositiveButton(getString(com.wellevel.mpost.R.string.str_set_btn_update),
                        new OptionalUpdateConfirmListener(this, url)).show();
    }

    /**
     * Offers only an update button, with no URL passed to its listener.
     */
    public void showOptionalUpdatePrompt() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.mpost_update).setCancelable(false)
                .setPositiveButton(getString(com.wellevel.mpost.R.string.str_set_btn_update),
                        new UpdatePromptConfirmListener(this)).show();
    }

    /**
     * Non-cancelable error dialog with a single confirm button handled by
     * NetworkErrorConfirmListener.
     */
    public void showNetworkErrorDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.network_error).setCancelable(false)
                .setPositiveButton(getString(R.string.confirm),
                        new NetworkErrorConfirmListener(this)).show();
    }

    @Override
    public void finish() {
        // The task is sent to the back before this activity finishes.
        moveTaskToBack(true);
        super.finish();

    }

    /**
     * 종료 배너 웹뷰에서 배너가 펼쳐졌음을 알려준다.
     */
    public class JavascriptInterface extends CommonJavascriptInterface {

        /**
         * Passes the activity and webview through to the common bridge.
         */
        public JavascriptInterface(Activity activity, WebView view) {
            super(activity, view);
        }

        /**
         * The annotation exposes the method to page scripts, so the exit page can call
         * android.openBanner(). It only sets bannerOpened, which onBackPressed reads.
         */
        @android.webkit.JavascriptInterface
        public void openBanner() {
            bannerOpened = true;
        }
    }
}
