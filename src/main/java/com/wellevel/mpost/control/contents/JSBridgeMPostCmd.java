/*
 * Turns commands from web content into screen actions. barcode and qrcode read named fields from
 * ContentValues, pass each one through AppInfo.normalize, and start a barcode activity with those
 * values as extras, using the web view's context. close does not act at once; it posts a
 * CloseRunnable to a handler bound to the thread that built this object.
 */
package com.wellevel.mpost.control.contents;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;

import com.wellevel.mpost.common.AppInfo;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.view.common.ContentsBarcode;
import com.wellevel.mpost.view.common.Expansion2DBarcode;

public class JSBridgeMPostCmd {

	private static final String TAG = "MPost:JavascriptInterface";
	/**
	 * A Handler created with no arguments binds to the looper of the constructing thread, so this
	 * object must be built on a thread that has one.
	 */
	private Handler handler = new Handler();
	WebView webview;

	public JSBridgeMPostCmd(WebView webview)
	{
		this.webview = webview;
	}

	/**
	 * Up to three type/code/name slots plus a title. A key absent from values gives null before
	 * normalize is applied.
	 */
	public void barcode(ContentValues values) {
		String title 	= values.getAsString("title");
		String type_01 	= values.getAsString("type1");
		String type_02 	= values.getAsString("type2");
		String type_03 	= values.getAsString("type3");
		String code_01 	= values.getAsString("code1");
		String name_01  = values.getAsString("name1");
		String code_02 	= values.getAsString("code2");
		String name_02  = values.getAsString("name2");
		String code_03 	= values.getAsString("code3");
		String name_03  = values.getAsString("name3");

		title = AppInfo.normalize(title);
		type_01 = AppInfo.normalize(type_01);
		type_02 = AppInfo.normalize(type_02);
		type_03 = AppInfo.normalize(type_03);
		code_01 = AppInfo.normalize(code_01);
		name_01 = AppInfo.normalize(name_01);
		code_02 = AppInfo.normalize(code_02);
		name_02 = AppInfo.normalize(name_02);
		code_03 = AppInfo.normalize(code_03);
		name_03 = AppInfo.normalize(name_03);

		Intent intent = new Intent(webview.getContext(), ContentsBarcode.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("TYPE_01", type_01);
		intent.putExtra("TYPE_02", type_02);
		intent.putExtra("TYPE_03", type_03);
		intent.putExtra("CODE_01", code_01);
		intent.putExtra("NAME_01", name_01);
		intent.putExtra("CODE_02", code_02);
		intent.putExtra("NAME_02", name_02);
		intent.putExtra("CODE_03", code_03);
		intent.putExtra("NAME_03", name_03);
		webview.getContext().startActivity(intent);
	}

	public void close() {
		Logger.debug(TAG, "command = close");
		// The close is deferred to the handler's thread. The runnable receives this bridge so it
		// can reach the web view.
		handler.post(new CloseRunnable(this));
	}

	public void qrcode(ContentValues values) {
		String code = values.getAsString("code");
		String type = values.getAsString("type");
		String title = values.getAsString("title");
		String name = values.getAsString("name");

		code = AppInfo.normalize(code);
		type = AppInfo.normalize(type);
		title = AppInfo.normalize(title);
		name = AppInfo.normalize(name);

		// Logs the values after normalization, which are the same values passed to the activity.
		Logger.info(TAG, "[code/type] " + "=======> "+code+"/"+type);

		Intent intent = new Intent(webview.getContext(), Expansion2DBarcode.class);
		intent.putExtra("CODE", code);
		intent.putExtra("TYPE", type);
		intent.putExtra("TITLE", title);
		intent.putExtra("NAME", name);

		webview.getContext().startActivity(intent);
	}
}
