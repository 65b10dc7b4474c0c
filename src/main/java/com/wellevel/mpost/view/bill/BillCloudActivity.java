/*
 * Shows a server web page full screen in a WebView, under a title bar whose back button closes the
 * screen. onCreate sets up the view in order: JavaScript on, cache cleared and disabled, a
 * JavaScript bridge, custom navigation and dialog clients, the title, and finally the URL load
 * with extra headers. Back presses walk the WebView history before leaving the screen, and start
 * and stop are reported to Google Analytics.
 */
package com.wellevel.mpost.view.bill;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.bugfix.SecureUrls;

public class BillCloudActivity extends Activity
{
	private WebView webView;
	private TextView titleText;
	
	
	/**
	 * Static and public, and overwritten by each onCreate, so it holds the most recently created
	 * instance.
	 */
	public static Context currentContext;
	
	@Override
	public void onBackPressed()
	{
		// If webView is null the press is ignored entirely. Otherwise back steps through page
		// history, and only on the first page does the activity close normally.
		if(webView != null)
		{
			if(webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				super.onBackPressed();
			}
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview);
		
		currentContext = this;
		
		/* webview identifier */
		webView = (WebView)findViewById(R.id.common_webview);
		
		
		/* javascript enable */
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		
		/* 웹뷰 캐쉬 삭제 */
		webView.clearCache(true);
		// clearCache(true) drops what is already stored, and LOAD_NO_CACHE keeps later loads from
		// reading the cache, so pages always come from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		
		/* setting javascript extension interface */
		webView.addJavascriptInterface(new CommonJavascriptInterface(this, webView), "android");
		
		
		/* setting webview functional extensions */
		webView.setWebViewClient(new SchemeWebViewClient(this)
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// The scheme client passes navigations through SecureUrls.upgradeToHttps and
				// loads the upgraded URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.setWebChromeClient(new JsDialogChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		
		/* top button click */
		findViewById(R.id.common_webview_toppre).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		
		
		/* title setting */
		titleText = (TextView)findViewById(R.id.common_webview_title);
		titleText.setText(R.string.bill_cloud_title);
		
		
		/* bill cloud webview loading */
		String parms = "osType=001&osVersion=" + Build.VERSION.RELEASE + "&userid=" + SystemUtil.getAndroidId(this);

		boolean isTest = ResourcePaths.productionMode;
		// The host comes from PreferenceStore, chosen by the flag read on the line above.
		String domain = PreferenceStore.getInstance(this).getServerDomain(isTest);

		String url = String.format("https://%s%s?%s", domain, "/MPost/mweb/retrieveAccountWEB.mp", parms);
		String safeUrl = SecureUrls.upgradeToHttps(url);

		// The two-argument loadUrl sends the map from buildDeviceParams as extra HTTP headers on
		// this request.
		webView.loadUrl(safeUrl, DataUtil.buildDeviceParams(this));
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
