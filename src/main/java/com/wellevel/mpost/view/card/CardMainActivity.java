/*
 * Hosts a card-management screen whose content is a server web page in a WebView, wrapped in
 * native parts: a header, a swipeable strip of the user's saved cards with dot indicators, a
 * delete-selection popup and a promotion banner. The intent's "directUrl" extra picks which page
 * loads. The request carries the user id and password, encrypted under a temporary key, plus that
 * key encrypted with the public key, all as HTTP headers. The page calls back through the
 * "android" script bridge to request card info, toggle the delete popup, set the title, open
 * banners or leave for other screens. Each card-info server response starts a background task that
 * reads cards from the local store, downloads their images and rebuilds the pager, while pager
 * taps and page changes come back as broadcasts that become script calls or indicator updates.
 */
package com.wellevel.mpost.view.card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.db.MyCardDao;
import com.wellevel.mpost.bill.model.DbConfig;
import com.wellevel.mpost.request.ResultListener;
import com.wellevel.mpost.request.ServerRequest;
import com.wellevel.mpost.request.ServerRequest.RequestType;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.bill.RequestBillServiceActivity;
import com.wellevel.mpost.view.common.FaqActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the screen's state in fields shared by the script bridge, the page clients, the
 * card-loading task and the broadcast receiver. Bridge calls arrive off the UI thread, so those
 * that touch views post their work with runOnUiThread. Implements ResultListener so that requests
 * sent by requestCardInfo report back through onResult.
 */
@Deprecated
public class CardMainActivity extends Activity implements ResultListener {

    /**
     * WebView for Card Manager.
     */
    private WebView cardWebView;
    /**
     * Page
     */
    private int directMode;
    /**
     * Header Title
     */
    private TextView headerTitle;
    /**
     * Flicking Layout
     */
    private LinearLayout flickingLayout;
    /**
     * Flicking Title Layout
     */
    private LinearLayout flickingTitleLayout;
    /**
     * Name Text
     */
    private TextView flickingNameText;
    /**
     * Card Count Text
     */
    private TextView flickingCountText;
    /**
     * Card Pager Container.
     */
    private CardPagerContainer pagerContainer;

    /**
     * Page Image 1
     */
    private ImageView page1Image;
    /**
     * Page Image 2
     */
    private ImageView page2Image;
    /**
     * Page Image 3
     */
    private ImageView page3Image;
    /**
     * Page Image 4
     */
    private ImageView page4Image;
    /**
     * Page Image 5
     */
    private ImageView page5Image;
    /**
     * Page Image 6
     */
    private ImageView page6Image;
    /**
     * Page Image 7
     */
    private ImageView page7Image;
    /**
     * Page Image 8
     */
    private ImageView page8Image;
    /**
     * Page Image 9
     */
    private ImageView page9Image;
    /**
     * Page Image 10
     */
    private ImageView page10Image;
    /**
     * Page Image 11
     */
    private ImageView page11Image;
    /**
     * Page Image 12
     */
    private ImageView page12Image;
    /**
     * Page Image 13
     */
    private ImageView page13Image;
    /**
     * Page Image 14
     */
    private ImageView page14Image;
    /**
     * Page Image 15
     */
    private ImageView page15Image;
    /**
     * Page Image 16
     */
    private ImageView page16Image;

    /**
     * 카드 삭제 팝업
     */
    private FrameLayout deletePopup;
    /**
     * 카드 삭제 팝업 선택 카드 수
     */
    private TextView deleteCountText;
    /**
     * 카드 삭제 버튼
     */
    private TextView deleteButton;

    /**
     * Created by CardLoadTask only while the card strip is visible and set back to null on
     * dismissal, so at most one dialog exists; both CardLoadTask.onPostExecute and onResult
     * dismiss it.
     */
    private LoadingDialog loadingDialog = null;

    // 프로모션 배너
    private LinearLayout bannerLayout;
    /**
     * Separate WebView for banner pages; its layout stays hidden until a banner page finishes
     * loading.
     */
    private WebView bannerWebView;
    private Button bannerCloseButton;

    /**
     * True until a card-info response carries the message "SSS"; while it is true, every start of
     * the main card page sends a new card-info request.
     */
    private boolean firstLoad = true;

    /**
     * Cards shown in the pager; its size gives both the card count and the pager's item cycle,
     * which is the cards plus one add entry.
     */
    private ArrayList<DbConfig> cardList = new ArrayList<DbConfig>();

    /**
     * Exposed to page scripts as "android"; script calls run on a WebView thread, which is why the
     * methods that change views post to the UI thread.
     */
    public class JavascriptInterface extends CommonJavascriptInterface {

        /**
         * @param _activity Activity
         * @param webView   WebView
         */
        public JavascriptInterface(Activity _activity, WebView webView) {
            super(_activity, webView);

        }

        /**
         * 변경된 정보 업데이트.
         */
        @android.webkit.JavascriptInterface
        public void changeCardInfo() {
            // Only asks the server; the pager is rebuilt later, when onResult starts a
            // CardLoadTask.
            requestCardInfo();
        }

        /**
         * 삭제된 정보 업데이트.
         */
        @android.webkit.JavascriptInterface
        public void deleteCardInfo() {
            // Refreshes the cards and also steps the card page back one history entry, posted to
            // the UI thread because WebView navigation must happen there.
            requestCardInfo();
            CardMainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // On the first page of history there is nothing to go back to, so only the
                    // refresh takes effect.
                    if (cardWebView.canGoBack())
                        cardWebView.goBack();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void goToMainGate() {

            // 카드 관리 -> APP Login(Main)
            Intent intent = new Intent(CardMainActivity.this,
                    MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front and closes the screens above
            // it; the REFRESH extra is passed along, and this screen finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("REFRESH", true);
            CardMainActivity.this.startActivity(intent);
            CardMainActivity.this.finish();
        }

        @android.webkit.JavascriptInterface
        public void goToBillAddService() {

            // 청구서 등록 서비스 신청
            Intent intent = new Intent(CardMainActivity.this,
                    RequestBillServiceActivity.class);
            // Unlike goToMainGate, this screen is not finished and stays beneath the started
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CardMainActivity.this.startActivity(intent);
        }

        /**
         * for script, 나의 카드 관리 -> FAQ 진입.
         */
        @android.webkit.JavascriptInterface
        public void goToFaq() {

            Intent intent = new Intent(CardMainActivity.this,
                    FaqActivity.class);
            // Same pattern as goToBillAddService: the FAQ opens on top and this screen stays.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CardMainActivity.this.startActivity(intent);
        }

        @android.webkit.JavascriptInterface
        public void openBanner5() {
            CardMainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Uses the banner size that setupBannerView computed; initViews runs that
                    // before the card page loads, so the fields are set before any script can call
                    // this. Device parameters go as extra HTTP headers.
                    bannerWebView.loadUrl(buildBanner5Url((int) screenWidth,
                            (int) bannerHeight), DataUtil.buildDeviceParams(CardMainActivity.this));
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void openBanner6() {
            CardMainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Same as openBanner5 except that it loads the second banner page.
                    bannerWebView.loadUrl(buildBanner6Url((int) screenWidth,
                            (int) bannerHeight), DataUtil.buildDeviceParams(CardMainActivity.this));
                }
            });
        }

        /**
         * Called by the page with the number of selected cards, passed as a string.
         */
        @android.webkit.JavascriptInterface
        public void selectItems(final String count) {
            CardMainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A count that is not a number throws here and is swallowed, leaving the
                        // popup as it was.
                        int c = Integer.parseInt(count);

                        // Any positive count shows the popup with the number followed by the
                        // localized suffix; zero or a negative number hides it.
                        if (c > 0) {
                            deletePopup.setVisibility(View.VISIBLE);
                            deleteCountText.setText(c
                                    + CardMainActivity.this.getString(R.string.deletepopup_selectcount));
                        } else {
                            deletePopup.setVisibility(View.GONE);
                        }

                    } catch (Exception ex) {
                    }
                }
            });
        }

        /**
         * for script, App 로그아웃 Processs 호출.
         */
        @android.webkit.JavascriptInterface
        public void setLogOut() {
            // Logout is handed to DataUtil; this screen does not finish itself here.
            DataUtil.logout(CardMainActivity.this);
        }

        @android.webkit.JavascriptInterface
        public void title(final String intputText) {
            CardMainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Each title change also hides the delete popup, so an open selection popup
                    // does not stay over the page that set the title.
                    headerTitle.setText(intputText);
                    deletePopup.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds the banner page URL. Pixel sizes are divided by display density to get dp: for
     * example 1080 x 540 px at density 3.0 gives width=360&height=180. The Android version and
     * Android id are added as query parameters.
     */
    private String buildBanner5Url(int width, int height) {
        String strParam = "";
        String webUrl = "";
        float scale = getResources().getDisplayMetrics().density;
        int webWidth = (int) (width / scale);
        int webHeight = (int) (height / scale);

        strParam = "width=" + webWidth + "&height=" + webHeight
                + "&osType=001&osVersion=" + Build.VERSION.RELEASE
                + "&userid=" + SystemUtil.getAndroidId(this);
        // The host comes from PreferenceStore for the current production mode; only the page path
        // differs from buildBanner6Url.
        webUrl = String.format("https://%s%s?%s", PreferenceStore
                        .getInstance(CardMainActivity.this).getServerDomain(ResourcePaths.productionMode),
                "/MPost/mweb/mpostBanner5.mp", strParam);
        return webUrl;
    }

    /**
     * Identical to buildBanner5Url except for the page path.
     */
    private String buildBanner6Url(int width, int height) {
        String strParam = "";
        String webUrl = "";
        float scale = getResources().getDisplayMetrics().density;
        int webWidth = (int) (width / scale);
        int webHeight = (int) (height / scale);

        strParam = "width=" + webWidth + "&height=" + webHeight
                + "&osType=001&osVersion=" + Build.VERSION.RELEASE
                + "&userid=" + SystemUtil.getAndroidId(this);
        webUrl = String.format("https://%s%s?%s", PreferenceStore
                        .getInstance(CardMainActivity.this).getServerDomain(ResourcePaths.productionMode),
                "/MPost/mweb/mpostBanner6.mp", strParam);
        return webUrl;
    }

    /**
     * Banner size in pixels, set by setupBannerView and read by the openBanner bridge methods.
     */
    private float screenWidth = 0;
    private float bannerHeight = 0;

    /**
     * Prepares the banner WebView: transparent, uncached, software-rendered, sized to the full
     * screen width and hidden until a page has loaded.
     */
    private void setupBannerView() {
        // This local shadows the field; the field receives it as a float below.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        float scale = getResources().getDisplayMetrics().density;

        this.screenWidth = (float) screenWidth;
        // Height is the width divided by CommonGlobal.ratioMax, so the banner keeps a fixed aspect
        // ratio on any screen width.
        this.bannerHeight = (float) (this.screenWidth / CommonGlobal.ratioMax);
        bannerWebView.getSettings().setJavaScriptEnabled(true);
        bannerWebView.setHorizontalScrollBarEnabled(false);
        bannerWebView.setVerticalScrollBarEnabled(false);

        bannerWebView.setBackgroundColor(0x00000000);// 투명으로 만들어주기.
        bannerWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // Clearing and disabling the cache means each banner load fetches from the server.
        bannerWebView.clearCache(true);
        bannerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        bannerWebView.setWebChromeClient(new JsDialogChromeClient());
        // onPageStarted is overridden without calling super, so SchemeWebViewClient's start
        // handling does not run for banner pages.
        bannerWebView.setWebViewClient(new SchemeWebViewClient(this) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The banner shows only once its page has loaded; the close button or a new card
                // page start hides it again.
                bannerLayout.setVisibility(View.VISIBLE);
            }

        });
        // 로딩전에 배너 높이 설정해주기.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerWebView
                .getLayoutParams();
        // The params are cast to LinearLayout.LayoutParams, so the banner WebView's parent must be
        // a LinearLayout or the cast throws.
        layoutParams.width = (int) this.screenWidth;
        layoutParams.height = (int) this.bannerHeight;
        bannerWebView.setLayoutParams(layoutParams);
        bannerLayout.setVisibility(View.GONE);
    }


    /**
     * 사용자 정보 암호화
     *
     * @param data      임시 키
     * @param secretKey 암호화할 값
     * @return Encryped Data
     */
    private String encryptWithKey(byte[] data, String secretKey) {
        // Callers pass the temporary key bytes as data and the user's id or password as secretKey;
        // a null or empty value skips encryption and yields an empty string.
        if (secretKey != null && secretKey.length() > 0) {
            return Crypto.getInstance(this).encryptByKey(secretKey, data);
        }
        return "";
    }

    /**
     * Binds every view and listener and loads the card page last, so the bridge, page clients and
     * banner size are in place before any page callback can fire.
     */
    private void initViews() {
        findViewById(R.id.btn_header_uplvl).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_header_uplvl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The header button always acts as the back key, whatever label
                        // updateHeaderButton gives it.
                        onBackPressed();
                    }
                });
        headerTitle = (TextView) findViewById(R.id.common_header_title);

        // Card Manager Web View
        cardWebView = (WebView) findViewById(R.id.card_manager_webview);
        // Registered before any page loads so that scripts can reach it as window.android from the
        // first page on.
        cardWebView.addJavascriptInterface(new JavascriptInterface(this,
                cardWebView), "android");
        WebSettings webSettings = cardWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        cardWebView.setVerticalScrollbarOverlay(true);

        // cardWebView cache 무력화
        cardWebView.clearCache(true);
        cardWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        cardWebView.setWebViewClient(new SchemeWebViewClient(this) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // super is called here, unlike in the banner client, so SchemeWebViewClient's own
                // start handling still runs for card pages.
                super.onPageStarted(view, url, favicon);

                // Any banner from the previous page is hidden as soon as navigation starts.
                if (bannerLayout != null)
                    bannerLayout.setVisibility(View.GONE);

                boolean isMainPage = false;

                // Matching is on a substring of the URL, so every load of the main card page
                // counts, including one reached through back navigation.
                if (url.contains("/MPost/cardManager/cardMain.mp")) {
                    if (firstLoad) {
                        requestCardInfo();
                    }
                    isMainPage = true;
                }
                // Any page other than the main one hides the card strip and relabels the header
                // button as back.
                updateHeaderButton(isMainPage);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        cardWebView.setWebChromeClient(new JsDialogChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        flickingLayout = (LinearLayout) findViewById(R.id.card_manager_main_flicking_layout);

        // Card Flicking Layout Title
        flickingTitleLayout = (LinearLayout) findViewById(R.id.card_manager_main_flicking_layout_title);
        flickingTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The app only triggers the page script; the navigation to the card list is done
                // by the page.
                cardWebView.loadUrl("javascript:goCardListFromApp();");
            }
        });

        flickingNameText = (TextView) findViewById(R.id.card_manager_main_flicking_layout_name);
        flickingCountText = (TextView) findViewById(R.id.card_manager_main_flicking_layout_count);
        pagerContainer = (CardPagerContainer) findViewById(R.id.card_manager_main_flicking_layout_pager_container);
        // Sixteen indicator dots, so the strip can mark at most sixteen pager items, that is
        // fifteen cards plus the add entry.
        page1Image = (ImageView) findViewById(R.id.card_manager_page1);
        page2Image = (ImageView) findViewById(R.id.card_manager_page2);
        page3Image = (ImageView) findViewById(R.id.card_manager_page3);
        page4Image = (ImageView) findViewById(R.id.card_manager_page4);
        page5Image = (ImageView) findViewById(R.id.card_manager_page5);
        page6Image = (ImageView) findViewById(R.id.card_manager_page6);
        page7Image = (ImageView) findViewById(R.id.card_manager_page7);
        page8Image = (ImageView) findViewById(R.id.card_manager_page8);
        page9Image = (ImageView) findViewById(R.id.card_manager_page9);
        page10Image = (ImageView) findViewById(R.id.card_manager_page10);
        page11Image = (ImageView) findViewById(R.id.card_manager_page11);
        page12Image = (ImageView) findViewById(R.id.card_manager_page12);
        page13Image = (ImageView) findViewById(R.id.card_manager_page13);
        page14Image = (ImageView) findViewById(R.id.card_manager_page14);
        page15Image = (ImageView) findViewById(R.id.card_manager_page15);
        page16Image = (ImageView) findViewById(R.id.card_manager_page16);

        deletePopup = (FrameLayout) findViewById(R.id.card_manager_deletepopup);
        deleteCountText = (TextView) findViewById(R.id.card_manager_deletepopup_selectcount);
        deleteButton = (TextView) findViewById(R.id.card_manager_deletepopup_deletebtn);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion is left to the page script cudUserCard; this button only triggers it
                // for the cards selected in the page.
                cardWebView.loadUrl("javascript:cudUserCard();");
            }
        });

        // 프로모션 배너
        bannerLayout = (LinearLayout) findViewById(R.id.card_manager_banner_layout);
        bannerWebView = (WebView) findViewById(R.id.card_manager_banner_webview);
        // Must run before loadMainPage so that the banner size fields are set when the page asks
        // for a banner.
        setupBannerView();
        bannerCloseButton = (Button) findViewById(R.id.card_manager_banner_close);
        bannerCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bannerLayout != null)
                    bannerLayout.setVisibility(View.GONE);
            }
        });

        // Called last so that all views used by the page callbacks are already bound.
        loadMainPage();
    }


    /**
     * Card Indicator Setting
     *
     * @param pageCount Card Count
     */
    private void showPageIndicators(int pageCount) {

        // All dots are hidden first so that a shorter list after a reload does not leave old dots
        // visible.
        page1Image.setVisibility(View.GONE);
        page2Image.setVisibility(View.GONE);
        page3Image.setVisibility(View.GONE);
        page4Image.setVisibility(View.GONE);
        page5Image.setVisibility(View.GONE);
        page6Image.setVisibility(View.GONE);
        page7Image.setVisibility(View.GONE);
        page8Image.setVisibility(View.GONE);
        page9Image.setVisibility(View.GONE);
        page10Image.setVisibility(View.GONE);
        page11Image.setVisibility(View.GONE);
        page12Image.setVisibility(View.GONE);
        page13Image.setVisibility(View.GONE);
        page14Image.setVisibility(View.GONE);
        page15Image.setVisibility(View.GONE);
        page16Image.setVisibility(View.GONE);

        // Shows the first pageCount dots: for example 3 cards give pageCount 4 with the add entry
        // and show dots 1 to 4. Counts above 16 still show sixteen, and zero or less shows none.
        if (pageCount > 0) {
            page1Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 1) {
            page2Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 2) {
            page3Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 3) {
            page4Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 4) {
            page5Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 5) {
            page6Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 6) {
            page7Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 7) {
            page8Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 8) {
            page9Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 9) {
            page10Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 10) {
            page11Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 11) {
            page12Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 12) {
            page13Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 13) {
            page14Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 14) {
            page15Image.setVisibility(View.VISIBLE);
        }
        if (pageCount > 15) {
            page16Image.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads the stored cards off the UI thread into three parallel arrays with one slot per card
     * plus a final add slot, then installs them in the pager. It is started only from onResult, on
     * the UI thread.
     */
    class CardLoadTask extends
            AsyncTask<Void, Void, Void> {

        private String cardNames[];
        private Bitmap cardImages[];
        private String cardLabels[];

        /**
         * Runs on the creating thread, so cardList is empty until doInBackground refills it; in
         * that gap the page-selected broadcast does not update the dots.
         */
        public CardLoadTask() {
            cardList = new ArrayList<DbConfig>();
            cardList.clear();
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog appears only while the card strip is visible, that is on the main
            // page, and only if none exists yet; BadTokenException, thrown when the window can no
            // longer host a dialog, is ignored.
            if (flickingLayout != null
                    && flickingLayout.getVisibility() == View.VISIBLE) {

                try {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(CardMainActivity.this);
                        loadingDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                }
            }
        }

        @Override
        protected synchronized Void doInBackground(Void... params) {
            // Replaces cardList with the stored cards; the arrays below hold size + 1 entries so
            // that index size can take the add entry.
            cardList = MyCardDao.getCards(CardMainActivity.this);

            int size = cardList.size();
            cardNames = new String[size + 1];
            cardImages = new Bitmap[size + 1];
            cardLabels = new String[size + 1];

            for (int i = 0; i < size; i++) {
                if (cardList != null && cardList.size() > i) {
                    cardNames[i] = cardList.get(i).getId();
                }
            }
            // The "ADD" id is what flickingReceiver checks to open card registration instead of a
            // card detail.
            cardNames[size] = "ADD";

            for (int j = 0; j < size; j++) {
                if (cardList != null && cardList.size() > j) {
                    // Images are downloaded one after another on this background thread, so the
                    // task lasts as long as all the downloads together.
                    cardImages[j] = SystemUtil.downloadBitmap(cardList.get(j)
                            .getImagePath());
                }
            }
            // The add entry uses a bundled drawable instead of a download.
            cardImages[size] = BitmapFactory
                    .decodeResource(getResources(),
                            R.drawable.btn_add_maincard_off);

            for (int k = 0; k < size; k++) {
                if (cardList != null && cardList.size() > k) {
                    cardLabels[k] = cardList.get(k).getCardName();
                }
            }
            cardLabels[size] = getString(R.string.card_manager_flicking_layout_addcard);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An IllegalArgumentException from dismiss, thrown when the dialog's window is already
            // detached, is ignored so that the pager is still rebuilt.
            try {
                if (loadingDialog != null) {

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = null;
                }
            } catch (IllegalArgumentException e) {
            }

            // Shows the user's stored name, then the localized suffix, then a trailing space.
            flickingNameText.setText(PreferenceStore.getInstance(
                    CardMainActivity.this).getUserName()
                    + getString(R.string.card_manager_flicking_layout_name)
                    + " ");
            // The count shows cards only, while the dots passed below also include the add entry.
            flickingCountText.setText(cardList.size() + "");
            showPageIndicators(cardList.size() + 1);

            float scale = getResources().getDisplayMetrics().density;

            ViewPager viewPager = pagerContainer.getViewPager();
            viewPager.setAdapter(new CardPagerAdapter(CardMainActivity.this,
                    cardNames, cardImages, cardLabels));
            viewPager.setOffscreenPageLimit(5);
            // The pager starts at a large multiple of the item cycle: 3 cards give a cycle of 4
            // and item 40000, and 40000 % 4 = 0 is the index that flickingReceiver maps to the
            // first dot. This matches selectPageIndicator(0) below.
            viewPager.setCurrentItem((cardList.size() + 1) * 10000); // 무한 스크롤

            // A 52 dp gap converted to pixels, for example 104 px at density 2.0; turning clipping
            // off lets neighbouring pages draw beyond the pager's bounds.
            viewPager.setPageMargin((int) (52 * scale));
            viewPager.setClipChildren(false);

            selectPageIndicator(0);
        }
    }

    /**
     * Clears the selection on all dots and selects the one at pageIdx, counted from 0; a negative
     * index or one of 16 or more leaves every dot unselected.
     */
    private void selectPageIndicator(int pageIdx) {

        page1Image.setSelected(false);
        page2Image.setSelected(false);
        page3Image.setSelected(false);
        page4Image.setSelected(false);
        page5Image.setSelected(false);
        page6Image.setSelected(false);
        page7Image.setSelected(false);
        page8Image.setSelected(false);
        page9Image.setSelected(false);
        page10Image.setSelected(false);
        page11Image.setSelected(false);
        page12Image.setSelected(false);
        page13Image.setSelected(false);
        page14Image.setSelected(false);
        page15Image.setSelected(false);
        page16Image.setSelected(false);

        if (pageIdx == 0) {
            page1Image.setSelected(true);
        } else if (pageIdx == 1) {
            page2Image.setSelected(true);
        } else if (pageIdx == 2) {
            page3Image.setSelected(true);
        } else if (pageIdx == 3) {
            page4Image.setSelected(true);
        } else if (pageIdx == 4) {
            page5Image.setSelected(true);
        } else if (pageIdx == 5) {
            page6Image.setSelected(true);
        } else if (pageIdx == 6) {
            page7Image.setSelected(true);
        } else if (pageIdx == 7) {
            page8Image.setSelected(true);
        } else if (pageIdx == 8) {
            page9Image.setSelected(true);
        } else if (pageIdx == 9) {
            page10Image.setSelected(true);
        } else if (pageIdx == 10) {
            page11Image.setSelected(true);
        } else if (pageIdx == 11) {
            page12Image.setSelected(true);
        } else if (pageIdx == 12) {
            page13Image.setSelected(true);
        } else if (pageIdx == 13) {
            page14Image.setSelected(true);
        } else if (pageIdx == 14) {
            page15Image.setSelected(true);
        } else if (pageIdx == 15) {
            page16Image.setSelected(true);
        }
    }

    /**
     * The main page shows the card strip and labels the header button home; any other page hides
     * the strip and labels the button back.
     */
    private void updateHeaderButton(boolean mainPage) {

        if (mainPage) {
            flickingLayout.setVisibility(View.VISIBLE);
            // home button
            ((Button) findViewById(R.id.btn_header_uplvl)).setText(R.string.common_home);
        } else {
            flickingLayout.setVisibility(View.GONE);
            // back button
            ((Button) findViewById(R.id.btn_header_uplvl)).setText(R.string.common_back);
        }
    }

    /**
     * Sends the card-info request asynchronously with this activity as listener; the result
     * arrives in onResult, which rebuilds the pager from local storage and not from the response.
     */
    private void requestCardInfo() {
        ServerRequest request = ServerRequest.createRetrieveUserCardInfo(this
                .getApplicationContext());
        request.setListener(this);
        request.sendAsync(true);
    }

    /**
     * Builds the authentication headers and loads the page chosen by directMode: 1 card
     * registration, 2 card list, 3 best-card search, any other value the main page.
     */
    private void loadMainPage() {

        // A temporary key is made for this load; the id and password are encrypted with it, and
        // the key itself with the public key.
        byte[] tmpKeyByte = Crypto.getInstance(this).generateTmpKey();

        // 보안키 체크
        if (DataUtil.isEmpty(Crypto.getInstance(this).getPublicKey())
                && !isDeviceSecure()) {
            // Reached only when no public key is stored and fetching one did not succeed; because
            // && short-circuits, isDeviceSecure and its server call run only when the key is
            // missing.
            showNetworkError();
            return;
        }

        // param_key
        String tmpKey = Crypto.getInstance(this).encrytByPublicKey(tmpKeyByte);
        Map<String, String> params = new HashMap<String, String>();

        // param_key 암호화
        params.put("DEVICE_KEY", tmpKey);

        // An empty stored id or password becomes an empty header value, since encryptWithKey skips
        // encryption for it.
        params.put("USER_ID",
                encryptWithKey(tmpKeyByte, PreferenceStore.getInstance(this)
                        .getUserId()));
        params.put("USER_PASSWORD",
                encryptWithKey(tmpKeyByte, PreferenceStore.getInstance(this)
                        .getUserPw()));

        PreferenceStore prefs = PreferenceStore.getInstance(this);
        String url = "";

        if (directMode == 1) {
            url = String.format("https://%s%s",
                    prefs.getServerDomain(ResourcePaths.productionMode),
                    "/MPost/cardManager/registerUserCard.mp");
        } else if (directMode == 2) {
            url = String.format("https://%s%s",
                    prefs.getServerDomain(ResourcePaths.productionMode),
                    "/MPost/cardManager/retrieveUserCardList.mp");
        } else if (directMode == 3) {
            url = String.format("https://%s%s",
                    prefs.getServerDomain(ResourcePaths.productionMode),
                    "/MPost/cardManager/searchBestCard.mp");
        } else {
            url = String.format("https://%s%s",
                    prefs.getServerDomain(ResourcePaths.productionMode),
                    "/MPost/cardManager/cardMain.mp");
        }

        // The map is sent as extra HTTP request headers of this load, not as form data.
        cardWebView.loadUrl(url, params);
    }

    /**
     * Confirming the dialog finishes the activity, because loadMainPage has returned without
     * loading any page.
     */
    private void showNetworkError() {
        DialogHelper dialog = new DialogHelper(this);
        dialog.setContentText(R.string.network_error);
        dialog.setConfirmButton(R.string.confirm, new ResultCallback() {
            @Override
            public void onResult(String result) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Besides a failed server call, any exception from fetchPublicKey is turned into false, so
     * loadMainPage shows its error dialog instead of throwing.
     */
    private boolean isDeviceSecure() {
        // 서버 통신에 실패하면 false 를 리턴한다.
        boolean isDeviceSecure = false;

        try {
            isDeviceSecure = ServerRequests.fetchPublicKey(this);
        } catch (Exception e) {
            isDeviceSecure = false;
        }
        return isDeviceSecure;
    }

    /**
     * Every callback first dismisses any loading dialog. For card-info results it then starts a
     * CardLoadTask whatever the message, and it clears firstLoad only on the message "SSS".
     */
    @Override
    public void onResult(RequestType requestType, int taskId,
                         ServerRequest request) {

        String serverMsg;

        try {
            if (loadingDialog != null) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                loadingDialog = null;
            }
        } catch (IllegalArgumentException e) {
        }

        switch (requestType) {
            case RetrieveUserCardInfo:
                // The server message is read from the request's params, stored under the request
                // type's name.
                serverMsg = (String) request.getParams().get(
                        RequestType.RetrieveUserCardInfo.toString());

                if (serverMsg != null && serverMsg.equals("SSS")) {
                    firstLoad = false;
                }
                // The task is posted to the UI thread, where AsyncTask expects execute to be
                // called and where its onPreExecute touches views.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new CardLoadTask().execute();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Turns pager broadcasts into page actions: a click opens registration or a card detail
     * through page scripts, and a page change moves the selected dot.
     */
    private final BroadcastReceiver flickingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches read extras without null checks, so a sender must include the extras
            // bundle with cardId or position, or the handler throws.
            String action = intent.getAction();
            if (action
                    .equals("com.wellevel.mpost.card.ACTION_FLICKING_LAYOUT_CLICK")) {
                Bundle bundle = intent.getExtras();
                String cardId = bundle.getString("cardId");

                if (cardId.equals("ADD")) {
                    cardWebView.loadUrl("javascript:goRegisterCardFromApp();");
                } else {
                    // The id is escaped by toJsStringContent before it is placed inside the
                    // single-quoted script argument.
                    cardWebView.loadUrl("javascript:goCardDetailFromApp('"
                            + toJsStringContent(cardId) + "');");
                }
            }

            if (action
                    .equals("com.wellevel.mpost.card.ACTION_FLICKING_LAYOUT_PAGE_SELECTED")) {
                Bundle bundle = intent.getExtras();
                int pageIdx = bundle.getInt("position");

                if (cardList != null && cardList.size() > 0) {
                    // Endless pager positions are folded back into the item cycle: with 3 cards,
                    // position 40005 gives 40005 % 4 = 1, the second dot. With no cards the dots
                    // are left unchanged.
                    int idx = pageIdx % (cardList.size() + 1);

                    selectPageIndicator(idx);
                }
            }
        }
    };

    private static String toJsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Registered in onResume and removed in onPause, so pager broadcasts are handled only while
     * this screen is in the foreground. The two calls must stay paired, because unregistering a
     * receiver that is not registered throws.
     */
    private void registerFlickingReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(getPackageName());
        intentFilter
                .addAction("com.wellevel.mpost.card.ACTION_FLICKING_LAYOUT_CLICK");
        intentFilter
                .addAction("com.wellevel.mpost.card.ACTION_FLICKING_LAYOUT_PAGE_SELECTED");
        registerReceiver(flickingReceiver, intentFilter);
    }

    private void unregisterFlickingReceiver() {
        unregisterReceiver(flickingReceiver);
    }

    /**
     * With the delete popup open, back goes to the page script. Otherwise it walks the page
     * history, skipping past repeated visits of the current path, and leaves the activity when the
     * history runs out. If cardWebView is null, nothing happens, not even the default back.
     */
    @Override
    public void onBackPressed() {

        if (cardWebView != null) {

            if (deletePopup.getVisibility() == View.VISIBLE) {
                cardWebView.loadUrl("javascript:backkey();");
            } else if (cardWebView.canGoBack()) {
                WebBackForwardList myWebList = cardWebView
                        .copyBackForwardList();

                if (myWebList.getSize() > 0) {
                    int currIndex = myWebList.getCurrentIndex();

                    String url = myWebList.getItemAtIndex(currIndex).getUrl();
                    String currPath = Uri.parse(url).getPath();

                    // Finds the earliest history entry with the current path and steps to the
                    // entry before it: history A, B, C, B at index 3 matches B at 1, and the
                    // offset 1 - 3 - 1 = -3 lands on A. A match at index 0 points before the
                    // start, so the activity's own back runs.
                    for (int i = 0; i < currIndex; i++) {
                        String tmpPath = Uri.parse(
                                myWebList.getItemAtIndex(i).getUrl()).getPath();

                        if (currPath.equals(tmpPath)) {
                            if (cardWebView.canGoBackOrForward(i - currIndex
                                    - 1)) {
                                cardWebView.goBackOrForward(i - currIndex - 1);
                                return;
                            } else {
                                super.onBackPressed();
                                return;
                            }
                        }
                    }
                }

                // No earlier visit of this path was found, so this is a plain one-step back.
                cardWebView.goBack();

            } else {
                super.onBackPressed();
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_manager);

        // Selects the page that loadMainPage opens; a missing extra gives 0, the main page.
        directMode = getIntent().getIntExtra("directUrl", 0);

        // Reset so that the main page's first start sends a card-info request.
        firstLoad = true;
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterFlickingReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerFlickingReceiver();
    }

    @Override
    public void onStart() {
        // Paired with reportActivityStop in onStop, so the analytics session covers the period in
        // which the screen is started.
        super.onStart();

        // Start the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
