/*
 * Replaces the WebView's JavaScript alert and confirm boxes with DialogHelper dialogs; the page's
 * JsResult is settled from the button callbacks.
 */
package com.wellevel.mpost.control.webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;

public class JsDialogChromeClient
		extends
		WebChromeClient {

	@Override
	public boolean onJsAlert(
			WebView view,
			String url,
			String message,
			final JsResult result) {
		DialogHelper dialogHandler = new DialogHelper(view.getContext());
		dialogHandler.setContentText(message);

		dialogHandler.setConfirmButton(R.string.confirm, new ResultCallback() {
			@Override
			public void onResult(String id) {
				result.confirm();
			}
		});

		dialogHandler.show();

		// Returning true tells WebView the dialog is handled here, so the script waits until
		// result.confirm runs.
		return true;
	}

	@Override
	public boolean onJsConfirm(
			WebView view,
			String url,
			String message,
			final JsResult result) {
		DialogHelper dialogHandler = new DialogHelper(view.getContext());
		dialogHandler.setContentText(message);

		dialogHandler.setConfirmButton(R.string.confirm, new ResultCallback() {
			@Override
			public void onResult(String id) {
				result.confirm();
			}
		});

		// The cancel button makes the page's confirm() return false; the confirm button makes it
		// return true.
		dialogHandler.setCancelButton(R.string.cancel, new ResultCallback() {
			@Override
			public void onResult(String id) {
				result.cancel();
			}
		});

		dialogHandler.show();

		return true;
	}
}
