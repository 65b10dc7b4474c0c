/*
 * Hosts the bill-service web pages in a WebView and bridges them to the app. onCreate loads either
 * a caller-supplied direct URL or a service-list URL built from stored preferences and device
 * data. A custom WebViewClient intercepts link schemes to open the browser, other apps or the
 * store. A JavaScript interface named "android" lets pages set the header, store user data,
 * request login and receive encrypted member data. Back presses go to the page first, with this
 * activity's run() posted as a 500 ms fallback that finishes the screen unless the page calls
 * response().
 */
package com.wellevel.mpost.view.bill;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.login.MainLoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable only so the activity itself can be posted as the delayed back-key timeout;
 * run() finishes it, and every removeCallbacks(this) cancels that pending finish.
 */
public class RequestBillServiceActivity extends Activity implements Runnable {


    private WebView webView;
    private TextView titleView;
    /**
     * Taken from the "isFromMain" extra and used only to pick the label of the top-left button.
     */
    private boolean fromMain;

    /**
     * Marker that, when present in an http(s) link, sends the link to an external viewer with the
     * marker removed; the lower-case form is also matched.
     */
    private final String openTypePrefix = "OPENTYPE=WEBBROWSER&";
    private final String urlReturnKey = "urlReturn";

    /**
     * Never null after onCreate, because a missing extra becomes an empty string.
     */
    private String directUrl;
    /**
     * Request code for the login screen, matched in onActivityResult to resume a pending load.
     */
    private int requestCode = 4953;
    /**
     * Holds the server path handed in by isMPOSTLogged; loadAfterLogin replaces it with the full
     * https URL just before loading.
     */
    private String pendingUrl = "";
    /**
     * Raw extra query text appended by buildServiceUrl(true); empty when the intent has no "param"
     * extra.
     */
    private String param;


    /**
     * Builds the service-list URL on the stored server domain. The app version loses its dots, so
     * "1.2.3" becomes "123", or is empty if reading it throws. Member name and Base64-encoded
     * birthday are added only while logged in. With including_params the intent's param text is
     * appended verbatim, with no '&' inserted before it.
     */
    private String buildServiceUrl(boolean including_params) {
        PreferenceStore sto = PreferenceStore.getInstance(this);

        String appVersion = "";
        try {
            appVersion = CommonGlobal.getAppVersionName(this).replace(".", "");
        } catch (Exception e) {
            appVersion = "";
        }

        String loginedInfo = "";
        if (sto.isLoginStatus()) {
            loginedInfo = "&memberName=" + Uri.encode(sto.getUserName()) + "&encMemberBirthday=" + Uri.encode(SystemUtil.encodeBase64(sto.getUserBday()));
        }

        String url = "https://" + sto.getServerDomain(ResourcePaths.productionMode) + sto.getServiceListUri();

        if (including_params) {
            return url + "?languageCode=" + IntroActivity.defaultLocale.toString() + "&locationCode=" + PreferenceStore.getInstance(this).getCountryCode() + "&encPhoneNo=" + SystemUtil.encodeBase64(SystemUtil.getPhoneNumber(this)) + "&appVersion=" + appVersion + loginedInfo + param;
        } else {
            return url + "?languageCode=" + IntroActivity.defaultLocale.toString() + "&locationCode=" + PreferenceStore.getInstance(this).getCountryCode() + "&encPhoneNo=" + SystemUtil.encodeBase64(SystemUtil.getPhoneNumber(this)) + "&appVersion=" + appVersion + loginedInfo;
        }
    }

    private boolean isServiceServerUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri serverUri = Uri.parse("https://" + PreferenceStore.getInstance(this).getServerDomain(ResourcePaths.productionMode));
        String host = uri.getHost();
        return "https".equalsIgnoreCase(uri.getScheme())
                && host != null
                && host.equalsIgnoreCase(serverUri.getHost())
                && uri.getPort() == serverUri.getPort();
    }

    //서울
    public void launchOrInstallApp(String params, final String packageName, int resMsgID) {
        // If the package is found, a params string containing the package name is opened as a VIEW
        // URI in a new task; otherwise the package's launch intent is started. If it is missing, a
        // yes/no dialog with resMsgID offers the store page for that package.
        final PackageManager pm = this.getPackageManager();
        boolean isInstall = isPackageInstalled(this, packageName);
        if (isInstall) {
            try {
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (final Exception e) {
                // ignore
            }
            if (params.contains(packageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(params));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
            }

        } else {
            DialogHelper dialog = new DialogHelper(RequestBillServiceActivity.this);
            dialog.setContentText(resMsgID);
            dialog.setConfirmButton(R.string.common_yes, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                }
            });
            dialog.setCancelButton(R.string.common_no, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    //ignore
                }
            });
            dialog.show();
        }
    }

    /**
     * Scans the full installed-package list and stops at the first exact package-name match.
     */
    public boolean isPackageInstalled(Context ctx, String pkgName) {
        PackageManager pm = this.getPackageManager();
        boolean installed = false;
        List<PackageInfo> packList = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo packInfo = packList.get(i);
            if (packInfo.packageName.equals(pkgName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login screen retries the pending load; passing false
        // stops a second login prompt if the user is still not logged in.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                loadAfterLogin(false);
            }
        }
    }

    /**
     * Does nothing without a pending path. With no stored member index and show_login_activity
     * true, it opens the login screen and the retry comes through onActivityResult. Otherwise a
     * fresh temporary key is generated, encrypted with the public key into the DEVICE_KEY header,
     * and used to encrypt the member index into M_MEM_IDX.
     */
    private void loadAfterLogin(boolean show_login_activity) {
        if ("".equals(pendingUrl)) {
            return;
        }
        final String userIdx = PreferenceStore.getInstance(this).getUserIdx();
        if ("".equals(userIdx) && show_login_activity == true) {
            Intent intent = new Intent(this, MainLoginActivity.class);
            intent.putExtra("isFromMain", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, this.requestCode);
        } else if (!"".equals(userIdx)) {
            // The load is posted because this is reached from a JavaScript bridge call, which
            // WebView runs off the UI thread, and WebView methods must run on the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    byte tempKey[] = Crypto.getInstance(getApplicationContext()).generateTmpKey();
                    String encryptedKey = Crypto.getInstance(getApplicationContext()).encrytByPublicKey(tempKey);
                    String encryptedUserIdx = Crypto.getInstance(getApplicationContext()).encryptByKey(userIdx, tempKey);
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("DEVICE_KEY", encryptedKey);
                    extraHeaders.put("M_MEM_IDX", encryptedUserIdx);
                    try {
                        PreferenceStore sto = PreferenceStore.getInstance(RequestBillServiceActivity.this);
                        pendingUrl = "https://" + sto.getServerDomain(ResourcePaths.productionMode) + pendingUrl;
                        // The header-bearing request is made only when the built URL passes the
                        // host check; exceptions are swallowed, so a failure just leaves the page
                        // as it is.
                        if (isServiceServerUrl(SecureUrls.upgradeToHttps(pendingUrl))) {
                            webView.loadUrl(SecureUrls.upgradeToHttps(pendingUrl), extraHeaders);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        String url = String.format("https://%s", PreferenceStore.getInstance(this).getServerDomain(ResourcePaths.productionMode));

        String currentUrl = webView.getUrl();
        // On a service-server page, the page gets androidBackKeyPressed(). The page then has 500
        // ms to call response(), which cancels the posted run(), or finish(). If neither happens,
        // run() closes the activity. Removing first keeps only one timeout pending when back is
        // pressed repeatedly.
        if (currentUrl != null && currentUrl.contains(url)) {
            webView.removeCallbacks(RequestBillServiceActivity.this);
            webView.postDelayed(RequestBillServiceActivity.this, 500);
            webView.loadUrl("javascript:androidBackKeyPressed();");
        } else {
            // Off the service server, back returns to the service list without the extra param
            // text instead of closing.
            webView.loadUrl(SecureUrls.upgradeToHttps(buildServiceUrl(false)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_main);

        // Missing extras become empty strings so later string checks need no null test.
        param = getIntent().getStringExtra("param");
        if (param == null) {
            param = "";
        }
        directUrl = getIntent().getStringExtra("directUrl");
        if (directUrl == null) {
            directUrl = "";
        }
        fromMain = getIntent().getBooleanExtra("isFromMain", false);  // 메인에서 왔으면 true
        titleView = (TextView) findViewById(R.id.txt_top_title);
        webView = (WebView) findViewById(R.id.webview);
        // Registered before the first load so pages can call window.android at once.
        webView.addJavascriptInterface(new JavascriptInterface(this, webView), "android");
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new SchemeWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is upgraded to https and then URL-decoded, so the prefix checks below
                // see the decoded text; if decoding throws, the undecoded upgraded string is used.
                String decoded_url = SecureUrls.upgradeToHttps(url);
                Log.d("BillService", "url : " + decoded_url);
                try {
                    decoded_url = URLDecoder.decode(decoded_url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // ignore
                } catch (IllegalArgumentException e) {
                    // ignore
                }
                if (decoded_url.startsWith("www.")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + decoded_url));
                    view.getContext().startActivity(intent);
                    return true;
                } else if (decoded_url.startsWith("http://") || decoded_url.startsWith("https://")) {
                    if (decoded_url.contains(openTypePrefix)) {
                        String result = decoded_url.replace(openTypePrefix, "");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                        view.getContext().startActivity(intent);
                        return true;
                    } else if (decoded_url.contains(openTypePrefix.toLowerCase())) {
                        String result = decoded_url.replace(openTypePrefix.toLowerCase(), "");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                        view.getContext().startActivity(intent);
                        return true;
                    }
                } else if (decoded_url.startsWith("mpost://")) {
                    if (decoded_url.contains(urlReturnKey)) { // servicePage로 돌아가는 경우 서비스 목록을 다시 로드
                        if (decoded_url.substring(decoded_url.indexOf(urlReturnKey) + urlReturnKey.length() + 1, decoded_url.length()).contains("servicePage")) {
                            webView.loadUrl(SecureUrls.upgradeToHttps(buildServiceUrl(false)));
                        }
                    } else if (decoded_url.contains("startBankApp")) {
                        // The remainder is JSON whose "ANDROID" value is itself a JSON string
                        // carrying "STORE_ADDR", a package name. That package is launched if
                        // installed, otherwise its store page opens. The URL counts as handled
                        // even when parsing fails.
                        String param = decoded_url.replace("mpost://billManager/addservice/startBankApp=", "");

                        try {
                            JSONObject json = new JSONObject(param);
                            String android = "";
                            if (!json.getString("ANDROID").equals("") && json.getString("ANDROID") != null) {
                                android = json.getString("ANDROID");
                            }

                            JSONObject android_json = new JSONObject(android);
                            String android_addr = "";
                            if (!android_json.getString("STORE_ADDR").equals("") && android_json.getString("STORE_ADDR") != null) {
                                android_addr = android_json.getString("STORE_ADDR");
                            }

                            if (!android_addr.equals("") && android_addr != null) {
                                List<PackageInfo> packages = view.getContext().getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
                                boolean isExist = false;
                                for (int i = 0; i < packages.size(); i++) {
                                    PackageInfo packageInfo = packages.get(i);
                                    if (packageInfo.packageName.equals(android_addr)) {
                                        isExist = true;
                                    }
                                    Log.d("BillService", packageInfo.packageName);
                                }
                                Intent intent;
                                if (isExist) {
                                    intent = view.getContext().getPackageManager().getLaunchIntentForPackage(android_addr);
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + android_addr));
                                }
                                if (intent != null) {
                                    try {
                                        view.getContext().startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // ignore
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            //ignore
                        }
                        return true;
                    }
                } else if (decoded_url.startsWith("seoultaxpay:")) {
                    //서울 - 서울시납세자 종합서비스
                    String params = decoded_url.replace("seoultaxpay:", "");
                    // The scheme prefix is stripped and the rest is passed on, with the message
                    // shown when the app is missing.
                    launchOrInstallApp(params, "com.woorifis.stax", R.string.bill_seoul_not_exist);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new JsDialogChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // A direct URL is loaded only if it passes the host check after the https upgrade;
        // otherwise the full service list with param is loaded.
        if (directUrl != null && directUrl.length() > 0 && isServiceServerUrl(SecureUrls.upgradeToHttps(directUrl))) {
            webView.loadUrl(SecureUrls.upgradeToHttps(directUrl));
        } else {
            webView.loadUrl(SecureUrls.upgradeToHttps(buildServiceUrl(true)));
        }


        if (fromMain) {
            ((Button) findViewById(R.id.toppre)).setText(R.string.str_title_set_back);

        } else {
            ((Button) findViewById(R.id.toppre)).setText(R.string.str_title_note_back);
        }

        ((Button) findViewById(R.id.toppre)).setOnClickListener(new View.OnClickListener() {
            // Unlike the back key, this button closes the screen at once without asking the page.
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Bridge exposed to pages as "android". Its methods run on a WebView background thread, so any
     * UI work is posted to the WebView.
     */
    public class JavascriptInterface extends CommonJavascriptInterface {

        public JavascriptInterface(Activity activity, WebView webView) {
            super(activity, webView);
        }

        @android.webkit.JavascriptInterface
        public void finish() {
            // The pending back-key timeout is cancelled before finishing, so finish is not
            // requested twice.
            RequestBillServiceActivity.this.webView.removeCallbacks(RequestBillServiceActivity.this);
            RequestBillServiceActivity.this.finish();
        }

        @android.webkit.JavascriptInterface
        public void response() {
            // The page's acknowledgement of androidBackKeyPressed(); cancelling the timeout keeps
            // the activity open.
            RequestBillServiceActivity.this.webView.removeCallbacks(RequestBillServiceActivity.this);
        }

        @android.webkit.JavascriptInterface
        public void setTitle(final String title, final String show_back_button) {
            try {
                RequestBillServiceActivity.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        final TextView titleView = RequestBillServiceActivity.this.titleView;
                        if (titleView != null) {
                            titleView.setText(title);
                        }
                        // "Y" switches the header to the coloured style and shows an exit button
                        // that routes through onBackPressed; any other value restores the default
                        // style and hides and unhooks that button.
                        if ("Y".equals(show_back_button)) {
                            Button button = ((Button) RequestBillServiceActivity.this.findViewById(R.id.toppre));
                            button.setBackgroundResource(R.drawable.btn_header_back_wh);

                            titleView.setTextColor(ContextCompat.getColor(RequestBillServiceActivity.this.getApplicationContext(), R.color.white));
                            RequestBillServiceActivity.this.findViewById(R.id.Ll_header_bg).setBackgroundColor(ContextCompat.getColor(RequestBillServiceActivity.this.getApplicationContext(), R.color.bill_top_bg));
                            ((Button) RequestBillServiceActivity.this.findViewById(R.id.topexit)).setVisibility(View.VISIBLE);
                            ((Button) RequestBillServiceActivity.this.findViewById(R.id.topexit)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RequestBillServiceActivity.this.onBackPressed();
                                }
                            });
                        } else {
                            Button button = ((Button) RequestBillServiceActivity.this.findViewById(R.id.toppre));
                            button.setBackgroundResource(R.drawable.btn_top_left_bg);
                            titleView.setTextColor(ContextCompat.getColor(RequestBillServiceActivity.this.getApplicationContext(), R.color.header_text_title));
                            RequestBillServiceActivity.this.findViewById(R.id.Ll_header_bg).setBackgroundColor(ContextCompat.getColor(RequestBillServiceActivity.this.getApplicationContext(), R.color.header_bg));
                            ((Button) RequestBillServiceActivity.this.findViewById(R.id.topexit)).setVisibility(View.GONE);
                            ((Button) RequestBillServiceActivity.this.findViewById(R.id.topexit)).setOnClickListener(null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void isMPOSTLogged(String params) {
            //외부연동에서 로그인 상태 확인
            RequestBillServiceActivity.this.pendingUrl = params;
            // Passing true allows the login screen to open when no member index is stored.
            RequestBillServiceActivity.this.loadAfterLogin(true);
        }

        @android.webkit.JavascriptInterface
        public void updateUserInfo(String userName, String userBday, String userSex) {
            PreferenceStore sto = PreferenceStore.getInstance(RequestBillServiceActivity.this.webView.getContext());
            // Values are saved only when the birthday has 8 characters and the sex value is a
            // substring of "MF", e.g. "M" or "F" passes and "X" does not; otherwise nothing is
            // stored.
            if (userBday.length() == 8 && "MF".contains(userSex)) {
                sto.setUserName(userName);
                sto.setUserSex(userSex);
                sto.setUserBday(userBday);
            }
        }

        @android.webkit.JavascriptInterface
        public void setCI(String ci) {
            //CI 값 저장
            try {
                // Storage failures are swallowed, so the page gets no signal either way.
                PreferenceStore sto = PreferenceStore.getInstance(RequestBillServiceActivity.this.getApplicationContext());
                sto.setCi(ci);
            } catch (Exception e) {
                // ignore
            }
        }

        @android.webkit.JavascriptInterface
        public void getIDX() {
            //암호화된 회원 IDX와 임시키를 웹에 전달
            try {
                // Uses the same fresh-temporary-key scheme as loadAfterLogin, but hands the
                // encrypted index and key to the page's openCIServiceCancelPage as two quoted
                // string arguments rather than as headers.
                RequestBillServiceActivity.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String userIdx = PreferenceStore.getInstance(RequestBillServiceActivity.this.getApplicationContext()).getUserIdx();
                        byte tempKey[] = Crypto.getInstance(RequestBillServiceActivity.this.getApplicationContext()).generateTmpKey();
                        String encryptedKey = Crypto.getInstance(RequestBillServiceActivity.this.getApplicationContext()).encrytByPublicKey(tempKey);
                        String encryptedUserIdx = Crypto.getInstance(RequestBillServiceActivity.this.getApplicationContext()).encryptByKey(userIdx, tempKey);

                        RequestBillServiceActivity.this.webView.loadUrl("javascript:openCIServiceCancelPage('" + encryptedUserIdx + "','" + encryptedKey + "')");
                    }
                });
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending back-key timeout so run() cannot call finish on a destroyed
        // activity.
        webView.removeCallbacks(RequestBillServiceActivity.this);
    }

    @Override
    public void run() {
        // Runs when the page has not answered androidBackKeyPressed() within 500 ms.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen start and stop are reported to Google Analytics in the matching onStart and
        // onStop callbacks.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
