/*
 * Intercepts WebView navigation and page-lifecycle events and turns custom URL schemes sent by web
 * pages into native actions. These actions include dial, mail and SMS intents, the external
 * browser, in-app activities, stored messages and the billing screen. shouldOverrideUrlLoading
 * first upgrades each URL to HTTPS, strips the bridge prefix and URL-decodes it. It then rewrites
 * login-gated schemes to their plain forms and tests prefixes in a fixed order, so the first match
 * wins. A loading dialog is shown when a page starts and dismissed when it finishes, but only when
 * no ResultCallback was supplied; with a callback, completion is reported through it instead.
 * Login prompts go through showLoginDialog, which opens the login screen, for a result when a
 * result activity was given.
 */
package com.wellevel.mpost.control.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.AlimeListActivity;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.bugfix.UserInfoChecker;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.view.bill.RequestBillServiceActivity;
import com.wellevel.mpost.view.card.CardMainActivity;
import com.wellevel.mpost.view.login.MainLoginActivity;
import com.wellevel.mpost.view.oneaday.OneADayWebViewActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemeWebViewClient extends WebViewClient {

    private Activity activity = null;
    /**
     * Created in onPageStarted only while null and without a callback, and reset to null in
     * onPageFinished, so at most one dialog exists per load.
     */
    private LoadingDialog loadingDialog;

    /**
     * When non-null, suppresses the loading dialog and receives an empty-string result each time a
     * page finishes.
     */
    ResultCallback listener = null;

    /**
     * Without a result activity or callback: the loading dialog is used and the login screen is
     * started with plain startActivity.
     */
    public SchemeWebViewClient(Activity context) {
        this.activity = context;
        this.resultActivity = null;
    }

    /**
     * The result activity launches the login screen for a result and runs the user-info check
     * before browserLogin links open.
     */
    public SchemeWebViewClient(Activity context, Activity resultActivity) {
        this.activity = context;
        this.resultActivity = resultActivity;
    }

    /**
     * With a callback, no loading dialog is ever created and page completion is reported through
     * the callback.
     */
    public SchemeWebViewClient(Activity context, ResultCallback listener) {
        this.activity = context;
        this.resultActivity = null;
        this.listener = listener;
    }

    /**
     * Null unless the two-activity constructor was used; startLoginActivity and the browserLogin
     * branch both branch on it.
     */
    private Activity resultActivity;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Exceptions from dismissing or from the callback are swallowed so they do not escape the
        // WebView callback.
        try {

            if(loadingDialog != null) {

                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Clearing the field lets the next onPageStarted pass its null check and show a
                // fresh dialog; left set, no dialog would appear for later loads.
                loadingDialog = null;
            }

            if(listener != null) {
                listener.onResult("");
            }

        } catch(Exception e) {

        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        try {

            // The null check keeps repeated onPageStarted calls, such as redirects, from stacking
            // several dialogs.
            if(loadingDialog == null && listener == null) {
                loadingDialog = new LoadingDialog(view.getContext(), true);
                loadingDialog.show();
            }
        } catch(Exception e) {

        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images, scripts or frames are ignored; only a
        // main-frame failure replaces the page with the offline message.
        if(!request.isForMainFrame()) return;
        // The field is not cleared here, so onPageStarted creates no new dialog until
        // onPageFinished resets it.
        if(loadingDialog!= null && loadingDialog.isShowing()) loadingDialog.dismiss();
        showNoInternetPage(view);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Defers to the base WebViewClient handling of certificate errors.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The untouched URL is kept so that, if only the HTTPS upgrade changed it and no scheme
        // matches, the upgraded URL can be reloaded at the end.
        String originalUrl = url;
        String safeUrl = SecureUrls.upgradeToHttps(url);
        url = safeUrl;

        if(url.startsWith("mpost://JSBridgeMPostCmd?mpost=")) {
            url = url.replace("mpost://JSBridgeMPostCmd?mpost=","");
        }

        // A malformed percent escape or unsupported encoding leaves the URL undecoded and
        // processing continues.
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        } catch (IllegalArgumentException e) {
        }

        if(url.startsWith("browserLogin://") || url.startsWith("browserlogin://")) {

            PreferenceStore store = PreferenceStore.getInstance(view.getContext());

            // Without a login the navigation is consumed and only the prompt appears; nothing is
            // opened.
            if(!store.isLoginStatus()) {
                showLoginDialog(view.getContext());
                return true;
            }

            // The result activity may take over when the user's info is missing
            if (resultActivity != null) {
                // If the checker redirects because user info is missing, the link is consumed
                // without opening the browser.
                UserInfoChecker userCheck = new UserInfoChecker();
                if (userCheck.redirectIfUserInfoMissing(resultActivity)) {
                    return true;
                }
            }

            url = url.replaceAll("(?i)browserLogin://", "browser://");

        } else if(url.startsWith("webviewLogin://") || url.startsWith("webviewlogin://")) {

            PreferenceStore store = PreferenceStore.getInstance(view.getContext());

            if(!store.isLoginStatus()) {
                showLoginDialog(view.getContext());
                return true;
            }

            url = url.replaceAll("(?i)webviewLogin://", "webview://");
        }

        if (url.startsWith("tel:")) {

            Intent i;
            i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            // startExternalActivity ignores the case where no app can handle the dial intent.
            startExternalActivity(view.getContext(), i);
            return true;

        } else if (url.startsWith("mailto:") || url.startsWith("market:")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startExternalActivity(view.getContext(), i);
            return true;

        } else if (url.startsWith("sms:")) {
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startExternalActivity(view.getContext(), i);
            return true;

        } else if ( url.startsWith("browser://") ) {

            String realUrl = url.replace("browser://", "");
            if(realUrl.startsWith("url=")) {
                realUrl = realUrl.replace("url=", "");
            }

            if(!realUrl.startsWith("http")) {
                realUrl = "https://" + realUrl;
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
            view.getContext().startActivity(i);
            return true;
        } else if (url.startsWith("app://") ) {
            String className = url.replace("app://", "").replace("?", "");

            // The card screen alone is login-gated; any other class is launched directly.
            if(className.equals(CardMainActivity.class.getName())) {
                PreferenceStore store = PreferenceStore.getInstance(view.getContext());

                if (store.isLoginStatus()) {
                    Intent i = new Intent(view.getContext(), CardMainActivity.class);
                    view.getContext().startActivity(i);
                } else {
                    showLoginDialog(view.getContext());
                }
            } else {
                try {
                    // The activity class is loaded by name; an unknown class or an activity the
                    // system cannot start is silently ignored.
                    Intent i = new Intent(view.getContext(), Class.forName(className));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    view.getContext().startActivity(i);
                } catch (ClassNotFoundException | ActivityNotFoundException e) {
                }
            }

            // The link is consumed whether or not an activity was started.
            return true;
        }  else if (url.startsWith("webview://url=") ) {

            PreferenceStore store = PreferenceStore.getInstance(view.getContext());
            String realUrl = url.replace("webview://url=", "");

            // Any payload containing "cancel" finishes the current CommonWebViewActivity held in
            // its static field, if any, instead of opening a page.
            if(realUrl.contains("cancel")) {
                CommonWebViewActivity currentActivity = (CommonWebViewActivity)CommonWebViewActivity.currentActivity;

                if(currentActivity != null) {
                    currentActivity.finish();
                }

                return true;
            } else {

                try {
                    // The payload is converted by Crypto.fromHexString and read as UTF-8 text; on
                    // an encoding exception the raw payload is kept.
                    realUrl = new String(Crypto.fromHexString(realUrl), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                String separator = "&";

                // A pipe anywhere switches the separator from '&' to '|', escaped because split
                // takes a regex, e.g. "webUrl=/a|title=T" splits into "webUrl=/a" and "title=T".
                if(realUrl.contains("|")) {
                    separator = "\\|";
                }

                String[] args = realUrl.split(separator);
                HashMap<String, String> map = new HashMap<String, String>();

                for(int i = 0; i < args.length; i++) {
                    // The key is the text before the first '=' and the value everything after it;
                    // each entry must contain '=', since otherwise substring throws, and a
                    // repeated key keeps its last value.
                    map.put(args[i].substring(0, args[i].indexOf("=")), args[i].substring(args[i].indexOf("=") + 1));
                }

                // With no webUrl or an empty one nothing is opened, but the link is still
                // consumed.
                if(map.get("webUrl") != null && map.get("webUrl").length() > 0) {
                    String webUrl = map.get("webUrl");

                    if(!map.get("webUrl").startsWith("http") && !map.get("webUrl").startsWith("https")) {
                        webUrl = store.getServerDomain(ResourcePaths.productionMode) + map.get("webUrl");
                        webUrl = "https://" + webUrl;
                    }

                    Intent i = new Intent(view.getContext(), CommonWebViewActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("title", map.get("title"));
                    i.putExtra("url", webUrl);
                    // The sequence number is forwarded only in this branch; the oneaday branch
                    // omits it.
                    i.putExtra("clientComSeqno", map.get("clientComSeqno"));
                    view.getContext().startActivity(i);
                }

                return true;
            }
        } else if (url.startsWith("oneaday://url=") ) {

            PreferenceStore store = PreferenceStore.getInstance(view.getContext());
            String realUrl = url.replace("oneaday://url=", "");

            if(realUrl.contains("cancel")) {
                // A cancel here also finishes the current CommonWebViewActivity, not a OneADay
                // screen.
                CommonWebViewActivity currentActivity = (CommonWebViewActivity)CommonWebViewActivity.currentActivity;

                if(currentActivity != null) {
                    currentActivity.finish();
                }

                return true;
            } else {
                try {
                    realUrl = new String(Crypto.fromHexString(realUrl), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                String separator = "&";

                if(realUrl.contains("|")) {
                    separator = "\\|";
                }

                String[] args = realUrl.split(separator);

                HashMap<String, String> map = new HashMap<String, String>();

                for(int i = 0; i < args.length; i++) {
                    map.put(args[i].substring(0, args[i].indexOf("=")), args[i].substring(args[i].indexOf("=") + 1));
                }

                if(map.get("webUrl") != null && map.get("webUrl").length() > 0) {
                    String webUrl = map.get("webUrl");

                    if(!map.get("webUrl").startsWith("http") && !map.get("webUrl").startsWith("https")) {
                        webUrl = store.getServerDomain(ResourcePaths.productionMode) + map.get("webUrl");
                        webUrl = "https://" + webUrl;
                    }

                    Intent i = new Intent(view.getContext(), OneADayWebViewActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("title", map.get("title"));
                    i.putExtra("url", webUrl);
                    view.getContext().startActivity(i);
                }

                return true;
            }
        } else if (url.startsWith("webview://") ) {

            String title = "";
            String realUrl = url.replace("webview://", "");

            if(realUrl.contains("://")) {
                title = realUrl.substring(0, realUrl.indexOf("://"));
                realUrl = realUrl.substring(realUrl.indexOf("://") + "://".length());
            }

            realUrl = "https://" + realUrl;

            Intent i = new Intent(view.getContext(), CommonWebViewActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("title", title);
            i.putExtra("url", realUrl);
            view.getContext().startActivity(i);
            return true;
        } else if(url.startsWith("message://")) {
            // The remainder must be a JSON object; a parse error skips storing anything but still
            // consumes the link.
            String messageJson = url.replace("message://", "");

            JSONArray jsonArray = new JSONArray();

            try {
                JSONObject jsonObject = new JSONObject(messageJson);

                String clientComSeqno = "";
                String message = "";
                String time = "";

                if(jsonObject.has("clientComSeqno") && jsonObject.getString("clientComSeqno") != null && jsonObject.getString("clientComSeqno").length() > 0) {
                    clientComSeqno = jsonObject.getString("clientComSeqno");
                }

                if(jsonObject.has("resultMsg")) {
                    if(jsonObject.getString("resultMsg") != null && jsonObject.getString("resultMsg").length() > 0) {
                        message = jsonObject.getString("resultMsg");
                    } else {
                        // A missing or empty resultMsg falls back to the default message string
                        // resource.
                        message = view.getContext().getString(R.string.gas_default_message);
                    }
                } else {
                    message = view.getContext().getString(R.string.gas_default_message);
                }

                if(jsonObject.has("time")) {
                    if(jsonObject.getString("time") != null && jsonObject.getString("time").length() > 0) {
                        time = jsonObject.getString("time");
                    } else {
                        // A missing or empty time becomes the current time in "yyyy/MM/dd HH:mm"
                        // form, with minute precision and no seconds.
                        Calendar calendar = Calendar.getInstance();
                        Date nowDate = new Date(calendar.getTimeInMillis());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.KOREA);
                        time = simpleDateFormat.format(nowDate);
                    }
                } else {
                    Calendar calendar = Calendar.getInstance();
                    Date nowDate = new Date(calendar.getTimeInMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.KOREA);
                    time = simpleDateFormat.format(nowDate);
                }

                String callBackNo = "";

                if(jsonObject.has("callBackNo") && jsonObject.getString("callBackNo") != null && jsonObject.getString("callBackNo").length() > 0) {
                    // Hyphens are stripped from the callback number, e.g. "1-2-3" becomes "123";
                    // when absent a fixed default is used.
                    callBackNo = jsonObject.getString("callBackNo").replace("-", "");
                } else {
                    callBackNo = "15000000";
                }
                
                String phoneMainCategory = "";
                
                if(jsonObject.has("phoneMainCategory") && jsonObject.getString("phoneMainCategory") != null && jsonObject.getString("phoneMainCategory").length() > 0) {
                	phoneMainCategory = jsonObject.getString("phoneMainCategory");
                } else {
                	// Fixed category codes are used when the fields are missing or empty.
                	phoneMainCategory = "P05";
                }

                String phoneSubCategory = "";
                
                if(jsonObject.has("phoneSubCategory") && jsonObject.getString("phoneSubCategory") != null && jsonObject.getString("phoneSubCategory").length() > 0) {
                	phoneSubCategory = jsonObject.getString("phoneSubCategory");
                } else {
                	phoneSubCategory = "S52";
                }

                // The built messages are stored, and the static refresh flag on AlimeListActivity
                // is then set.
                jsonArray = DataUtil.buildSendMessages(view.getContext(), clientComSeqno, message, time, callBackNo, phoneMainCategory, phoneSubCategory);

                MessageStore.insertMessages(view.getContext(), jsonArray);
                AlimeListActivity.needsRefresh = true;
                
            } catch (JSONException e) {

            }

            return true;
        } else if(url.contains("completeCertifiedUser")) {

            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
            } catch (IllegalArgumentException e1) {
            }

            // Every '?' is removed and the prefix stripped; what remains must parse as a JSON
            // object.
            String messageJson = url.replace("?", "").replace("mpost://billManager/addservice/completeCertifiedUser=", "");

            JSONArray jsonArray = new JSONArray();

            try {

                String clientComSeqno = "";
                String message = "";
                String time = "";

                JSONObject jsonObject = new JSONObject(messageJson);

                if(jsonObject.has("clientComSeqno") && jsonObject.getString("clientComSeqno") != null && jsonObject.getString("clientComSeqno").length() > 0) {
                    clientComSeqno = jsonObject.getString("clientComSeqno");
                } else {
                    clientComSeqno = "";
                }

                String userNo = "";

                if(jsonObject.has("userNo") && jsonObject.getString("userNo") != null && jsonObject.getString("userNo").length() > 0) {
                    userNo = jsonObject.getString("userNo");
                } else {
                    userNo = "";
                }

                String gubun = "";

                if(jsonObject.has("gubun") && jsonObject.getString("gubun") != null && jsonObject.getString("gubun").length() > 0) {
                    gubun = jsonObject.getString("gubun");
                } else {
                    gubun = "";
                }

                if(jsonObject.has("resultMsg")) {
                    if(jsonObject.getString("resultMsg") != null && jsonObject.getString("resultMsg").length() > 0) {
                        message = jsonObject.getString("resultMsg");
                    } else {
                        message = view.getContext().getString(R.string.gas_default_message);
                    }
                } else {
                    message = view.getContext().getString(R.string.gas_default_message);
                }

                if(jsonObject.has("time")) {
                    if(jsonObject.getString("time") != null && jsonObject.getString("time").length() > 0) {
                        time = jsonObject.getString("time");
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        Date nowDate = new Date(calendar.getTimeInMillis());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.KOREA);
                        time = simpleDateFormat.format(nowDate);
                    }
                } else {
                    Calendar calendar = Calendar.getInstance();
                    Date nowDate = new Date(calendar.getTimeInMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.KOREA);
                    time = simpleDateFormat.format(nowDate);
                }

                String callBackNo = "";

                if(jsonObject.has("callBackNo") && jsonObject.getString("callBackNo") != null && jsonObject.getString("callBackNo").length() > 0) {
                    callBackNo = jsonObject.getString("callBackNo").replace("-", "");
                } else {
                    callBackNo = "15000000";
                }

                String phoneMainCategory = "";

                if(jsonObject.has("phoneMainCategory") && jsonObject.getString("phoneMainCategory") != null && jsonObject.getString("phoneMainCategory").length() > 0) {
                    phoneMainCategory = jsonObject.getString("phoneMainCategory");
                } else {
                    phoneMainCategory = "P05";
                }

                String phoneSubCategory = "";

                if(jsonObject.has("phoneSubCategory") && jsonObject.getString("phoneSubCategory") != null && jsonObject.getString("phoneSubCategory").length() > 0) {
                    phoneSubCategory = jsonObject.getString("phoneSubCategory");
                } else {
                    phoneSubCategory = "S52";
                }

                // The message array is built before gubun is checked, so it exists even in the
                // branches that return without storing it.
                jsonArray = DataUtil.buildSendMessages(view.getContext(), clientComSeqno, message, time, callBackNo, phoneMainCategory, phoneSubCategory);

                // gubun decides the effect: "1" updates the receipt flag, calls executeInsert and
                // stores messages; "2" updates the flag and stores messages; "3" updates the flag
                // and calls executeInsert but returns before storing; "4" only stores messages;
                // any other value does nothing.
                if ("1".equals(gubun)) {
                    // These fields start as "" and are only replaced by non-empty values, so the
                    // empty-string tests decide; without both identifiers nothing is written.
                    if(clientComSeqno.equals("") || clientComSeqno == null || userNo.equals("") || userNo == null) {
                        return true;
                    }

                    if(DataUtil.hasContents(view.getContext(), clientComSeqno, userNo)) {
                        DataUtil.updateReceiptFlag(view.getContext(), clientComSeqno, userNo);
                    }
                    DataUtil.executeInsert(view.getContext(), clientComSeqno, userNo);
                } else if ("2".equals(gubun)) {
                    if(clientComSeqno.equals("") || clientComSeqno == null || userNo.equals("") || userNo == null) {
                        return true;
                    }

                    if(DataUtil.hasContents(view.getContext(), clientComSeqno, userNo)) {
                        DataUtil.updateReceiptFlag(view.getContext(), clientComSeqno, userNo);
                    }
                } else if ("3".equals(gubun)) {
                    if(clientComSeqno.equals("") || clientComSeqno == null || userNo.equals("") || userNo == null) {
                        return true;
                    }

                    if(DataUtil.hasContents(view.getContext(), clientComSeqno, userNo)) {
                        DataUtil.updateReceiptFlag(view.getContext(), clientComSeqno, userNo);
                    }

                    DataUtil.executeInsert(view.getContext(), clientComSeqno, userNo);

                    return true;
                } else if ("4".equals(gubun)) {
                    if(clientComSeqno.equals("") || clientComSeqno == null || userNo.equals("") || userNo == null) {
                        return true;
                    }
                } else {
                    return true;
                }

                MessageStore.insertMessages(view.getContext(), jsonArray);

            } catch (JSONException e) {

            }

            return true;
        } else if(url.contains(PreferenceStore.getInstance(view.getContext()).getServiceListUri())) {
            Intent intent = new Intent();
            intent.setClass(view.getContext(), RequestBillServiceActivity.class);
            intent.putExtra("directUrl", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            view.getContext().startActivity(intent);

            return true;
        }

        // No branch matched: if the HTTPS upgrade changed the URL, the upgraded URL is loaded in
        // this WebView and the original navigation is cancelled.
        if (!safeUrl.equals(originalUrl)) {
            view.loadUrl(safeUrl);
            return true;
        }

        // Otherwise the decoded URL goes to the default handling, which lets the WebView load it.
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Shared by the tel, mailto/market and sms branches; if no installed app can handle the
     * intent, the exception is swallowed and nothing happens.
     */
    private static void startExternalActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Confirming opens the login screen through startLoginActivity; cancelling does nothing. The
     * button labels are passed as empty strings to DialogHelper.
     */
    private void showLoginDialog(Context context) {

        DialogHelper confirm = new DialogHelper(context);
        confirm.setContentText(R.string.main_free_login);

        ResultCallback listener1 = new ResultCallback() {
            @Override
            public void onResult(String result) {
                startLoginActivity(context);
            }
        };

        ResultCallback listener2 = new ResultCallback() {
            @Override
            public void onResult(String result) {

            }
        };

        confirm.setConfirmButton("", listener1);
        confirm.setCancelButton("",listener2);
        confirm.show();
    }

    private void startLoginActivity(Context context) {
        // CLEAR_TOP brings an existing login screen forward instead of stacking another.
        Intent intent = new Intent(context, MainLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(resultActivity != null) {
            // Launched for a result with request code 0x1234, so the result activity's
            // onActivityResult receives the login outcome.
            resultActivity.startActivityForResult(intent, 0x1234);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Static so it can be called without a client; it clears cache and history, so back navigation
     * cannot return to earlier pages, then shows a centred offline message from a string resource.
     */
    public static void showNoInternetPage (WebView responseView) {
        responseView.clearCache(true);
        responseView.clearHistory();

        StringBuilder sb = new StringBuilder();
        sb.append("<div style=\"text-align:center;\">")
                .append(responseView.getContext().getString(R.string.membership_noInternet_txt4))
                .append("</div>");

        // The page is passed with an explicit UTF-8 charset so the localised text displays
        // correctly; a null encoding means the data is not base64.
        responseView.loadData(sb.toString(), "text/html; charset=UTF-8", null);
    }

}
