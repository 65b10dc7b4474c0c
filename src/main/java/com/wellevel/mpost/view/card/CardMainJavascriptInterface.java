/*
 * Exposes a set of methods to the card manager page's JavaScript and forwards them to CardMain.
 * Calls either refresh card data through refreshCardInfo, start another activity, log out, or post
 * a Runnable to the UI thread for view and WebView changes. The activity is held as a plain
 * Activity for the superclass and as CardMain for its package-level fields and methods.
 */
package com.wellevel.mpost.view.card;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellevel.mpost.common.util.CommonUtil;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.view.Main;
import com.wellevel.mpost.view.common.FaqActivity;
import com.wellevel.mpost.view.service.Service_Main;

public class CardMainJavascriptInterface extends CommonJavascriptInterface {
	final CardMain cardMain;
	
	public CardMainJavascriptInterface(CardMain cardMain, Activity activity, WebView webView) {
		super(activity, webView);
		
		this.cardMain = cardMain;
	}
	
	@JavascriptInterface
	public void changeCardInfo() {
		cardMain.refreshCardInfo();
	}

	@JavascriptInterface
	public void deleteCardInfo() {
		// Requests fresh card data, then steps the manager WebView back one page on the UI thread.
		// Nothing happens if there is no history.
		cardMain.refreshCardInfo();
		
		cardMain.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (cardMain.managerWebView.canGoBack())
					cardMain.managerWebView.goBack();
			}
		});
	}

	@JavascriptInterface
	public void goToBillAddService() {
		Intent intent = new Intent(cardMain, Service_Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		cardMain.startActivity(intent);
	}

	@JavascriptInterface
	public void goToFaq() {
		Intent intent = new Intent(cardMain, FaqActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		cardMain.startActivity(intent);
	}

	@JavascriptInterface
	public void goToMainGate() {
		// Returns to Main with REFRESH set. CLEAR_TOP together with finish() removes this screen
		// from the stack.
		Intent intent = new Intent(cardMain, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("REFRESH", true);
		cardMain.startActivity(intent);
		cardMain.finish();
	}

	@JavascriptInterface
	public void openBanner5() {
		cardMain.runOnUiThread(new OpenBanner5Runnable(this));
	}

	@JavascriptInterface
	public void openBanner6() {
		cardMain.runOnUiThread(new OpenBanner6Runnable(this));
	}

	@JavascriptInterface
	public void selectItems(String itemCount) {
		// itemCount arrives from the page as a string and is passed to SelectItemsRunnable
		// unparsed.
		cardMain.runOnUiThread(new SelectItemsRunnable(this, itemCount));
	}

	@JavascriptInterface
	public void setLogOut() {
		CommonUtil.logOut(cardMain);
	}

	@JavascriptInterface
	public void title(String title) {
		cardMain.runOnUiThread(new TitleRunnable(this, title));
	}
}
