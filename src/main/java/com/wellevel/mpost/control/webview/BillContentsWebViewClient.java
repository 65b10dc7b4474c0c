/*
 * Routes links tapped in a WebView: after SecureUrls.upgradeToHttps, mpost URLs are sent to bridge
 * objects by reflection, and tel, sms and mailto links go to SystemUtil helpers. One app-specific
 * scheme opens through a VIEW intent. Any other link is left to SchemeWebViewClient. For mpost
 * URLs the path segments give the method name and its string arguments, and the query string is
 * parsed into a ContentValues by fillContentValues. JSBridgeMPostCmd is the command target built
 * for each call; its methods start barcode activities or post UI work. Any page load error is
 * replaced by the shared no-internet page.
 */
package com.wellevel.mpost.control.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.util.UiUtils;
import com.wellevel.mpost.view.common.Barcode2DActivity;
import com.wellevel.mpost.view.common.BarcodeActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;

public class BillContentsWebViewClient extends SchemeWebViewClient {

    /**
     * Built for each call by handleMpostUrl from URLs containing JSBridgeMPostCmd. The first path
     * segment picks the method by name, so each public method's name and parameter list (none, or
     * one ContentValues) is the contract with the page.
     */
    public class JSBridgeMPostCmd {
        private static final String TAG = "MPost:JavascriptInterface";
        /**
         * Created with the no-argument Handler constructor, so it binds to the looper of the
         * thread that builds this object. handleMpostUrl builds it inside
         * shouldOverrideUrlLoading, which WebView calls on the UI thread, so close() posts back to
         * that thread.
         */
        private Handler handler = new Handler();
        private WebView webview;

        public JSBridgeMPostCmd(WebView view) {
            this.webview = view;
        }

        /**
         * Reads the code, type, title and name keys filled by fillContentValues. Each is passed
         * through CommonGlobal.nullToEmpty and forwarded as an upper-case extra to
         * Barcode2DActivity, started from the WebView's context.
         */
        public void qrcode(ContentValues values) {
            String nullToEmpty = CommonGlobal.nullToEmpty(values.getAsString("code"));
            String nullToEmpty2 = CommonGlobal.nullToEmpty(values.getAsString("type"));
            String nullToEmpty3 = CommonGlobal.nullToEmpty(values.getAsString("title"));
            String nullToEmpty4 = CommonGlobal.nullToEmpty(values.getAsString("name"));
            Logger.logErrorIfDebug(TAG, "[code/type] =======> " + nullToEmpty + "/" + nullToEmpty2);
            Intent intent = new Intent(this.webview.getContext(), Barcode2DActivity.class);
            intent.putExtra("CODE", nullToEmpty);
            intent.putExtra("TYPE", nullToEmpty2);
            intent.putExtra("TITLE", nullToEmpty3);
            intent.putExtra("NAME", nullToEmpty4);
            this.webview.getContext().startActivity(intent);
        }

        /**
         * Same pattern for up to three barcodes: typeN, codeN and nameN map to TYPE_0N, CODE_0N
         * and NAME_0N. All ten extras are put even when the page sends only code1.
         */
        public void barcode(ContentValues values) {
            String nullToEmpty = CommonGlobal.nullToEmpty(values.getAsString("title"));
            String nullToEmpty2 = CommonGlobal.nullToEmpty(values.getAsString("type1"));
            String nullToEmpty3 = CommonGlobal.nullToEmpty(values.getAsString("type2"));
            String nullToEmpty4 = CommonGlobal.nullToEmpty(values.getAsString("type3"));
            String nullToEmpty5 = CommonGlobal.nullToEmpty(values.getAsString("code1"));
            String nullToEmpty6 = CommonGlobal.nullToEmpty(values.getAsString("name1"));
            String nullToEmpty7 = CommonGlobal.nullToEmpty(values.getAsString("code2"));
            String nullToEmpty8 = CommonGlobal.nullToEmpty(values.getAsString("name2"));
            String nullToEmpty9 = CommonGlobal.nullToEmpty(values.getAsString("code3"));
            String nullToEmpty10 = CommonGlobal.nullToEmpty(values.getAsString("name3"));
            Intent intent = new Intent(this.webview.getContext(), BarcodeActivity.class);
            intent.putExtra("TITLE", nullToEmpty);
            intent.putExtra("TYPE_01", nullToEmpty2);
            intent.putExtra("TYPE_02", nullToEmpty3);
            intent.putExtra("TYPE_03", nullToEmpty4);
            intent.putExtra("CODE_01", nullToEmpty5);
            intent.putExtra("NAME_01", nullToEmpty6);
            intent.putExtra("CODE_02", nullToEmpty7);
            intent.putExtra("NAME_02", nullToEmpty8);
            intent.putExtra("CODE_03", nullToEmpty9);
            intent.putExtra("NAME_03", nullToEmpty10);
            this.webview.getContext().startActivity(intent);
        }

        /**
         * Takes no parameters, so it is reached only when the command URL has no query string. The
         * UiUtils.init call is posted to the handler rather than run inline.
         */
        public void close() {
            Logger.log(TAG, "command = close");
            this.handler.post(new Runnable() {
                public void run() {
                    UiUtils.init(JSBridgeMPostCmd.this.webview.getContext());
                }
            });
        }
    }

    public BillContentsWebViewClient(Activity activity) {
        super(activity);
    }

    /**
     * Splits the encoded query on & and each pair on =, keeping only the text between the first
     * and second =, so a=b=c yields value b and title= yields an empty value. contentId and key
     * are dropped, value is stored as RESPONSE_RECEIVE_CONTENT, the listed keys keep their names,
     * and any other key is ignored. Example: code=A%2FB&foo=1&value=x gives code A/B and
     * RESPONSE_RECEIVE_CONTENT x. A repeated key overwrites the earlier one, and a null query
     * throws from split.
     */
    private void fillContentValues(ContentValues contentValues, String query) throws UnsupportedEncodingException {
        Logger.log("MPost : BillContentsWebViewClient", "BillContentsWebViewClient.setContentValue");
        String[] qq = query.split("\\&");
        for (String q : qq) {
            String[] kv = q.split("\\=");
            String key;
            String value;
            if (kv.length > 1) {
                key = kv[0];
                value = kv[1];
            } else {
                key = kv[0];
                value = "";
            }
            if (key.equals("contentId") || key.equals("key")) {
                continue;
            }
            if (key.equals("value")) {
                key = "RESPONSE_RECEIVE_CONTENT";
            } else if (key.equals("title")) {
                key = "title";
            } else if (key.equals("type")) {
                key = "type";
            } else if (key.equals("type1")) {
                key = "type1";
            } else if (key.equals("type2")) {
                key = "type2";
            } else if (key.equals("type3")) {
                key = "type3";
            } else if (key.equals("code")) {
                key = "code";
            } else if (key.equals("code1")) {
                key = "code1";
            } else if (key.equals("code2")) {
                key = "code2";
            } else if (key.equals("code3")) {
                key = "code3";
            } else if (key.equals("name")) {
                key = "name";
            } else if (key.equals("name1")) {
                key = "name1";
            } else if (key.equals("name2")) {
                key = "name2";
            } else if (key.equals("name3")) {
                key = "name3";
            } else if (key.equals("mCidx")) {
                // mCidx is stored as received, without URL decoding
                contentValues.put(key, value);
                continue;
            } else {
                continue;
            }
            // Decoding happens here because the caller passes Uri.getEncodedQuery(). URLDecoder
            // also turns + into a space and throws IllegalArgumentException on a malformed %
            // escape; the caller's catch absorbs that.
            value = URLDecoder.decode(value, "UTF-8");
            contentValues.put(key, value);
        }
        Logger.logErrorIfDebug("MPost : BillContentsWebViewClient", "[contentValues] =======> " + contentValues);
    }

    /**
     * Returns true only when a bridge method was found and invoked without throwing. Any failure
     * is logged and yields false, including too few path segments, a missing method, or an
     * exception inside the invoked method (wrapped by Method.invoke).
     */
    private boolean handleMpostUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        Constructor<?> constructor;
        Method method;
        Object instance;
        boolean handled;
        List<String> paths = uri.getPathSegments();
        String queries = uri.getEncodedQuery();
        try {
            if (uri.toString().contains("JSBridgeMPostData")) {
                ContentValues contentValues = new ContentValues();
                // With no query string, getEncodedQuery returns null, split throws, and the call
                // ends in the catch, so Data calls need a query.
                fillContentValues(contentValues, queries);
                // Needs at least three path segments; fewer throws IndexOutOfBoundsException,
                // which the catch turns into false.
                String methodName = paths.get(0);
                String format = paths.get(1);
                String extra = paths.get(2);
                // JSBridgeMPostData takes the Activity (the WebView's context) and the WebView
                constructor = JSBridgeMPostData.class.getConstructor(new Class[]{Activity.class, WebView.class});
                instance = constructor.newInstance(new Object[]{(Activity) view.getContext(), view});
                method = instance.getClass().getMethod(methodName, new Class[]{ContentValues.class, String.class, String.class});
                method.invoke(instance, new Object[]{contentValues, format, extra});
            } else if (uri.toString().contains("JSBridgeMPostCmd")) {
                String cmdName;
                cmdName = (String) paths.get(0);
                // JSBridgeMPostCmd is an inner class, so its constructor also takes the enclosing instance
                constructor = JSBridgeMPostCmd.class.getConstructor(new Class[]{BillContentsWebViewClient.class, WebView.class});
                instance = constructor.newInstance(new Object[]{this, view});
                if (queries != null && queries.length() > 0) {
                    Logger.log("MPost : BillContentsWebViewClient", "[Method] =======> params : " + queries.length());
                    ContentValues contentValues2 = new ContentValues();
                    fillContentValues(contentValues2, queries);
                    Logger.log("MPost : BillContentsWebViewClient", "[values] =======> " + contentValues2);
                    method = instance.getClass().getMethod(cmdName, new Class[]{ContentValues.class});
                    method.invoke(instance, new Object[]{contentValues2});
                } else {
                    Logger.log("MPost : BillContentsWebViewClient", "[Method] =======> NaN");
                    method = instance.getClass().getMethod(cmdName, new Class[0]);
                    method.invoke(instance, new Object[0]);
                }
            } else {
                return false;
            }
            handled = true;
        } catch (Exception e) {
            Logger.log("MPost : BillContentsWebViewClient", "[handleMpostUrl] =======> " + e);
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        String modifiedURL = SecureUrls.upgradeToHttps(url);
        if (modifiedURL.startsWith("mpost://")) {
            handleMpostUrl(view, modifiedURL);
            return true;
        } else if (modifiedURL.startsWith("tel:")) {
            SystemUtil.showOpenLinkDialog(view.getContext(), modifiedURL);
            return true;
        } else if (modifiedURL.startsWith("sms:")) {
            SystemUtil.openMessageApp(view.getContext(), modifiedURL);
            return true;
        } else if (modifiedURL.startsWith("mailto:")) {
            SystemUtil.sendEmail(view.getContext(), modifiedURL);
            return true;
        } else if (modifiedURL.startsWith("smartshinhan://")) {
            Intent intent;
            try {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(modifiedURL));
                intent.addCategory("android.intent.category.BROWSABLE");
                view.getContext().startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=com.shinhancard.smartshinhan"));
                view.getContext().startActivity(intent);
                return true;
            }
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        SchemeWebViewClient.showNoInternetPage(view);
    }
}
