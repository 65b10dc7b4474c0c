package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.bugfix.SecureUrls;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;

public class SetNoticeActivity extends Activity {
	private PreferenceStore settings;
	String TAG = "MPost : SetNoticeActivity";
	private boolean isFromMain;
	private WebView noticeWebView;
	/**
	 * Holds the page last requested; the substring "retrieveNoticeDetailForMWeb" marks it as a
	 * detail page.
	 */
	private String currentUrl;
	/**
	 * Detail URL prefix; the notice id from a link is appended to it.
	 */
	private String baseUrl;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		settings = PreferenceStore.getInstance(this);
		// Called on every creation of this screen, before any page loads.
		settings.updateNotiConfirmNum();
		isFromMain = getIntent().getBooleanExtra("isFromMain", false);
		// The back button label depends on the isFromMain extra, which is false when absent.
		if(isFromMain)
			((Button)findViewById(R.id.btnNoteBack)).setText(R.string.str_title_set_back);
		else
			((Button)findViewById(R.id.btnNoteBack)).setText(R.string.str_title_note_back);
		
		findViewById(R.id.btnNoteBack).setOnClickListener(new OnClickListener(){ 
				@Override
				public void onClick(View arg0) {
					// Same rule as onKeyDown: leave from the list, or go back to the list from a
					// detail page.
					if(currentUrl.indexOf("retrieveNoticeDetailForMWeb") == -1){
						settings = PreferenceStore.getInstance(SetNoticeActivity.this);
						finish();
					}
					else {
						currentUrl = String.format("https://%s:%s%s",
								settings.getServerDomain(ResourcePaths.productionMode),
								settings.getDefaultPort(),
								settings.getNoticeListUri());
						noticeWebView.loadUrl(SecureUrls.upgradeToHttps(currentUrl));
					}
				}
		});

		noticeWebView = (WebView) findViewById(R.id.noticewebview);
		currentUrl = String.format("https://%s:%s%s",
				settings.getServerDomain(ResourcePaths.productionMode),
				settings.getDefaultPort(),
				settings.getNoticeListUri());
		baseUrl = String.format("https://%s:%s%s",
				settings.getServerDomain(ResourcePaths.productionMode),
				settings.getDefaultPort(),
				settings.getNoticeDetailUri());
		noticeWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes CommonJavascriptInterface to page scripts as the global object named android.
		noticeWebView.addJavascriptInterface(new CommonJavascriptInterface(this, noticeWebView), "android");
		noticeWebView.setWebChromeClient(new JsDialogChromeClient());
		noticeWebView.setWebViewClient(new SchemeWebViewClient(this) {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// currentUrl is upgraded before the clicked link is examined.
				currentUrl = SecureUrls.upgradeToHttps(currentUrl);
				Log.d("Ticket", "[Service_Main] url = " + url);

				if(url.indexOf("mpost://") != -1){
					// The notice id follows the first '=' of the link
					String param = url.substring(url.indexOf("=")+1, url.length());
					currentUrl = baseUrl + param;
					noticeWebView.loadUrl(SecureUrls.upgradeToHttps(currentUrl));
					
				}
				else
				{
					Toast.makeText(SetNoticeActivity.this.getApplicationContext()
							, "공지사항 오류", Toast.LENGTH_SHORT).show();
				}
				
				
				// The superclass decides the return value in both branches.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		noticeWebView.loadUrl(SecureUrls.upgradeToHttps(currentUrl));
		
	}

public boolean onKeyDown(int keyCode,KeyEvent event  )
{
	// Only the back key press is consumed; every other key returns false without reaching
	// Activity's default handling.
	if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
	{
		if(currentUrl.indexOf("retrieveNoticeDetailForMWeb") == -1) { //공지사항 리스트 이지면
			settings = PreferenceStore.getInstance(SetNoticeActivity.this);
			finish();
		}
		else { // 리스트가 아니면
			currentUrl = String.format("https://%s:%s%s",
					settings.getServerDomain(ResourcePaths.productionMode),
					settings.getDefaultPort(),
					settings.getNoticeListUri());
			noticeWebView.loadUrl(SecureUrls.upgradeToHttps(currentUrl));
		}
		return true;
	}
	return false;
}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics covers exactly the visible span
		// of this screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
