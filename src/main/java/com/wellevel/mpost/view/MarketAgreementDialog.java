/*
 * Shows, at most once at a time, a dialog hosting a web page that asks the user to agree again to
 * marketing push messages. It appears only when the stored expired-push-accept value is "Y" and
 * the update list has no "push" entry. The page's JavaScript calls the "android" interface. The
 * three-argument agreeTermsAndPrivacy stores the terms and marketing answers, adds "push" to the
 * update list, re-registers the device and dismisses the dialog. Adding "push" makes later
 * showMarketAgreement calls return early.
 */
package com.wellevel.mpost.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevel.mpost.R;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.device.DeviceRegistrar;

public class MarketAgreementDialog {

    /**
     * Static, so every instance and the JavaScript interface share one dialog; this sharing lets
     * the showing check stop a second dialog from stacking.
     */
    private static Dialog agreementDialog;
    String agreementPath = "/MPost/mweb/marketPushReAgreement.mp";

    public void showMarketAgreement(Activity activity) {

        final PreferenceStore prefStore = PreferenceStore.getInstance(activity);
        String isPushAgree =  prefStore.getExpiredPushAccept();
        if(agreementDialog != null && agreementDialog.isShowing()){
            return;
        }
        RegisterPrefs regPrefs = RegisterPrefs.getInstance(activity);

        String updateList = regPrefs.getUpdateList();

        // contains matches any entry with "push" in its text, not only an exact "push" item.
        if(updateList.contains("push")){

            return;

        }
        // Comparing from the literal also handles a null stored value, which simply means no
        // dialog.
        if("Y".equals(isPushAgree)){
            // For example, the domain for productionMode followed by
            // "/MPost/mweb/marketPushReAgreement.mp" is loaded after SecureUrls.upgradeToHttps.
            String url = "https://" + prefStore.getServerDomain(ResourcePaths.productionMode) + agreementPath;



            agreementDialog = new Dialog(activity);

            agreementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀
            // 제거

            agreementDialog.setContentView(R.layout.marketagreedialog); // 다이얼로그에
            // 사용할
            // xml
            // 파일을
            // 불러옴.


            WebView wv = (WebView) agreementDialog.findViewById(R.id.wv1); // id
            // 불러오기
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setVerticalScrollBarEnabled(false);
            wv.setBackgroundColor(Color.TRANSPARENT);
            wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            // Clearing and disabling the cache makes each showing fetch the agreement page fresh.
            wv.clearCache(true);
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Exposed as window.android, so the page invokes android.agreeTermsAndPrivacy.
            wv.addJavascriptInterface(new AgreementJsInterface(activity, wv), "android");
            wv.setWebChromeClient(new JsDialogChromeClient());
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String loadUrl) {
                    super.onPageFinished(view, loadUrl);

                    // The dialog is shown only after the page finishes loading; if loading never
                    // finishes, nothing appears.
                    if(agreementDialog!=null)
                        agreementDialog.show();
                }
                // This WebResourceRequest overload is called only on API 23 and above.
                @SuppressLint("NewApi")
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    // Errors from images, scripts and other subresources are ignored; only a
                    // main-page failure switches to the no-internet page.
                    if(!req.isForMainFrame()) return;
                    SchemeWebViewClient.showNoInternetPage(view);
                }
            });

            wv.loadUrl(SecureUrls.upgradeToHttps(url));



        }



    }


    public class AgreementJsInterface extends CommonJavascriptInterface {

        Activity activity;

        public AgreementJsInterface(Activity activity, WebView wv) {
            super(activity, wv);
            this.activity = activity;
        }

        @JavascriptInterface
        public void agreeTermsAndPrivacy(final String termsVersion, final String agreeTime) {
        }

        @JavascriptInterface
        public void agreeTermsAndPrivacy(final String termsVersion, final String agreeTime, final boolean agree) {
            // JavaScript interface calls arrive on a WebView background thread. The work is posted
            // to the UI thread, where the dialog can be dismissed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Terms agreement is set true whatever the agree value; agree only decides the
                    // marketing-push choice stored below.
                    RegisterPrefs.getInstance(activity).setTermsAgree(true);
                    RegisterPrefs.getInstance(activity).setTermsResultUpload(false);
                    RegisterPrefs.getInstance(activity).setRegisterDeviceMpost(false);
                    RegisterPrefs.getInstance(activity).setTermsVersion(termsVersion);
                    RegisterPrefs.getInstance(activity).setTermsTelephoneNo(SystemUtil.getPhoneNumber(activity));
                    RegisterPrefs.getInstance(activity).setTermsAgreeTime(agreeTime);
                    RegisterPrefs.getInstance(activity).setMarketPushAgreed(agree);

                    RegisterPrefs regPrefs = RegisterPrefs.getInstance(activity);
                    String updateList = regPrefs.getUpdateList();

                    if (!updateList.contains("push")) {
                        // The entry is appended with a comma, so "" becomes "push" and "terms"
                        // becomes "terms,push".
                        regPrefs.setUpdateList("".equals(updateList) ? "push" : updateList + ",push");
                    }

                    // Device registration runs after all the preference writes above, so it sees
                    // the new agreement values.
                    DeviceRegistrar.create(activity.getApplicationContext(), true);

                    if(agreementDialog != null && agreementDialog.isShowing()){
                        agreementDialog.dismiss();
                    }
                }
            });
        }

    }


}
