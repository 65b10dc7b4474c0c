/*
 * Shows the stored notification messages for one sub-category as a list, with search, a banner web
 * page for category S50, and notice and update dialogs. onCreate and onNewIntent read the category
 * from the intent extras (falling back to S51) and build the views in initViews. They then either
 * ask the server for new content through startLoading, when BADGE_COUNT is above zero, or reload
 * the local list through refreshMessagesTask. loadMessages and searchMessages call
 * loadMessageDetail once per message; it refills the shared summaryValues and detailValues maps,
 * and the caller reads those maps straight after each call, so the two steps must stay paired. The
 * broadcast receiver is registered in onResume and unregistered in onPause, and requestRefresh
 * defers a server load until the next onResume.
 */
package com.wellevel.mpost.alime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.core.prefs.AppPreferences;
import com.wellevel.mpost.core.prefs.ServerConfig;
import com.wellevel.mpost.alime.config.AlimeConfig;
import com.wellevel.mpost.alime.data.AlimeBadgeCounter;
import com.wellevel.mpost.alime.data.MessageItem;
import com.wellevel.mpost.alime.service.alime.AlimeAction;
import com.wellevel.mpost.alime.service.alime.AlimeAnalytics;
import com.wellevel.mpost.common.AppInfo;
import com.wellevel.mpost.common.net.CommonUtil;
import com.wellevel.mpost.common.net.DeviceInfo;
import com.wellevel.mpost.common.notification.NotificationIds;
import com.wellevel.mpost.control.contents.ContentsChromeClient;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.Main;
import com.wellevel.mpost.view.bill.BillExpandableListActivity;
import com.wellevel.mpost.view.common.LoadingDialog;
import com.wellevel.mpost.view.gas.GasMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/* 알리미 메인 */

public class AlimeMain extends Activity implements SoundPool.OnLoadCompleteListener 
{
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists
	 * and lets other classes reach it.
	 */
	public static Activity activeInstance = null;
	
	/**
	 * Search widgets are bound in initViews; setSearchMode swaps the top bar for searchLayout and
	 * back again.
	 */
	RelativeLayout searchLayout;
	EditText searchEdit;
	TextView searchPreview;
	RelativeLayout searchIntoLayout;
	
	private LinearLayout contentLayout;
	private LinearLayout noDataLayout;
	private LinearLayout noSearchLayout;
	ListView listView;
	private MessageListAdapter adapter;
	/**
	 * Sub-category code taken from the PHONE_SUB_CATEGORY extra, or S51 when missing. It picks the
	 * title, the back target, the sample screen and whether the banner loads, and it is passed
	 * into every AlimeBadgeCounter query.
	 */
	String category;
	
	/**
	 * Recreated on each normal-ringer alert and released in onDestroy, so at most one pool is held
	 * at a time.
	 */
	private SoundPool soundPool;
	
	/* 배너 */
	LinearLayout bannerLayout;
	private WebView bannerWebView;
	private Button bannerCloseButton;
	/**
	 * Banner size in pixels, set by setupBannerWebView and converted to dp by buildBannerUrl on
	 * each onResume.
	 */
	private int bannerWidth;
	private int bannerHeight;
	
	/**
	 * Builds the banner page URL on the configured host, with the banner size in dp, OS type code
	 * 001, the OS release and the user id as query parameters. Pixels are divided by density and
	 * truncated: 1080 px at density 3.0 gives width=360, and 1081 px also gives 360.
	 */
	private String buildBannerUrl(int width, int height) {
		// 디바이스 비율 계산
		float density = this.getResources().getDisplayMetrics().density;
		
		// 가로, 세로는 dp단위로 계산한다.
		int dpWidth = (int)(width / density);
		int dpHeight = (int)(height / density);
		String osType = "001";
		String osVersion = Build.VERSION.RELEASE;
		String userid = DeviceInfo.getUserId(this);
		
		// URL 생성
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("width").append("=").append(dpWidth);
		urlBuilder.append("&height").append("=").append(dpHeight);
		urlBuilder.append("&osType").append("=").append(osType);
		urlBuilder.append("&osVersion").append("=").append(osVersion);
		urlBuilder.append("&userid").append("=").append(userid);
		
		// The host is read from preferences on every call, so a changed server setting takes
		// effect on the next onResume.
		String host = AppPreferences.getInstance(this).getValue(ServerConfig.HOST);
		String path = "/MPost/mweb/mpostBanner8.mp";
		return String.format("https://%s%s?%s", host, path, urlBuilder.toString());
	}
	
	String queryText = "";
	boolean searchMode = false;
	/**
	 * Reset to zero in loadMessages and raised in loadMessageDetail; updateEmptyState reads it
	 * right after a reload to choose between the list and the sample screen.
	 */
	private int messageCount = 0;
	private ArrayList messageList = new ArrayList();
	
	String countText = "0";
	
	/* hashmap으로 구현하기 위한 hashmap */
	HashMap summaryValues = new HashMap();
	/**
	 * summaryValues and detailValues are scratch maps that each loadMessageDetail call clears and
	 * refills, so they only ever hold the most recently loaded message.
	 */
	HashMap detailValues = new HashMap();
	
	LoadingDialog loadingDialog = null;
	/**
	 * Set by requestRefresh, cleared by startLoading and checked in onResume, so a refresh asked
	 * for while paused runs once the screen is visible again.
	 */
	private boolean refreshPending = false;
	
	/**
	 * Static, so it reflects whichever instance last passed onResume or onPause: true between the
	 * two.
	 */
	private static boolean resumed = false;
	
	/* 리스너 */
	private TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);

	
	private View.OnClickListener leftButtonListener = new LeftButtonListener(this);
	
	private View.OnClickListener searchClickListener = new SearchClickListener(this);
	
	public static boolean isResumed() {
		return resumed;
	}
	
	/**
	 * Clears any deferred refresh and creates a loading dialog only when none is held yet, so
	 * repeated calls do not stack dialogs. It then asks AlimeAnalytics to request contents for
	 * code P05.
	 */
	final void startLoading() {
		this.refreshPending = false;
		if (this.loadingDialog ==  null) {
			this.loadingDialog = new LoadingDialog(this);
			this.loadingDialog.show();
		}
		
		AlimeAnalytics.requestContents(this.getApplicationContext(), "P05", "", "");
	}
	
	/**
	 * Empties the adapter, fetches the message seqnos that match the query in this category and
	 * turns each into a MessageItem. It returns true only when at least one seqno matched; with no
	 * match it shows the no-search-result panel and leaves the list empty.
	 */
	final boolean searchMessages(String query) {
		boolean hasData = false;
		
		ArrayList searchedList = new ArrayList();
		adapter.clearItems();
		// 메시지를 가지고 와서 메시지 리스트를 가지고 온다
		searchedList = AlimeBadgeCounter.searchMessageSeqnos(this, query, "P05", this.category);
		if (searchedList.size()!=0)
			{
				listView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				noSearchLayout.setVisibility(View.GONE);
				//메시지리스트에서 해당하는 상세정보를 가져온다
				for(int i=0; i < searchedList.size(); i++)
				{
					// Must run before the lines below, because it refills the detailValues and
					// summaryValues that they read.
					loadMessageDetail((String) searchedList.get(i));
					
					MessageItem item = new MessageItem();
					item.setMessageSendSeqno((String)this.detailValues.get("iMessageSendSeqno"));
					item.setBrandName((String)this.detailValues.get("brandName"));
					// Unlike loadMessages, the client seqno here is the searched seqno itself, not
					// the value from detailValues.
					item.setClientComSeqno((String)searchedList.get(i));


					// When the detail row has no clientComSeqno, the fixed Korean text is shown in
					// place of the message.
					if(	detailValues.get("clientComSeqno")!= null)
					{
						item.setMessage( (String)this.detailValues.get("smartPhoneMessage") );
					}
					else
					{
						item.setMessage("받으신 메시지가 없습니다.");
					}
					
					item.setTransactionDate( (String)this.detailValues.get("appTransactionDate") );
				
					// Integer.parseInt throws NumberFormatException when BadgeCnt is null or not
					// numeric, and nothing in this method catches it.
					item.setBadgeCount(Integer.parseInt( (String)this.summaryValues.get("BadgeCnt") ));
					
					/*badge count 에 따라서, 신규 메세지 조건 설정하여 이미지 뿌려줌. 기본아이콘은 0일때*/
					if (Integer.parseInt((String)this.summaryValues.get("BadgeCnt"))== 0)
					{
						item.setIconResource(R.drawable.icon_list_bull_android);
					}
					else
					{
						item.setIconResource(R.drawable.ng_icon_leaf);
					}
					
					adapter.addItem(item);
				
				}
				
				// Notifies once after the loop, so the list redraws a single time for all matches.
				adapter.notifyDataSetChanged();
				
				hasData = true;
			}
			else
			{
				// Only this branch makes contentLayout visible explicitly, so the no-result panel
				// inside it can be seen.
				this.contentLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				noSearchLayout.setVisibility(View.VISIBLE);  // 검색결과가 없음을 표시
			}
		return hasData;
	}
	
	/**
	 * Asks AlimeAnalytics for a sync with empty arguments.
	 */
	final void sendEvent() {
	    AlimeAnalytics.requestSync(this.getApplicationContext(), "", "");
	}
	
	/**
	 * Created once per activity and handed to registerReceiver on each register call.
	 */
	private final BroadcastReceiver notificationReceiver = new AlimeNotificationReceiver(this);
	
	/**
	 * Matches only broadcasts that carry this package name as a category and one of four actions:
	 * the two AlimeAction names and the two push action strings.
	 */
	private void registerNotificationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addCategory(this.getPackageName());
		filter.addAction(AlimeAction.downloadContents.name());
		filter.addAction(AlimeAction.syncAppDate.name());
		filter.addAction("com.wellevel.mpost.alime.action.alimemain.push.bcp");
		filter.addAction("com.wellevel.mpost.alime.action.alimemain.push.gcm");
		registerReceiver(notificationReceiver, filter);
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException if the receiver is not currently
	 * registered, so calls must pair with registerNotificationReceiver.
	 */
	private void unregisterNotificationReceiver() {
		unregisterReceiver(notificationReceiver);
	}
	
	/**
	 * Requires category to be set, because every branch calls category.equals. It binds the views,
	 * wires the search and banner listeners, and installs a fresh adapter, so a second call from
	 * onNewIntent discards the previous list items.
	 */
	private void initViews() {
		
		String title = null;
		
		/* 서브카테고리에 따라 title 설정 */
		if (this.category.equals("S10")) {
			title = getResources().getString(R.string.alime_topbt_alime_bill);
		}
		else if (this.category.equals("S50")) {
			title = getResources().getString(R.string.alime_topbt_alime_discount);
		}
		else if (this.category.equals("S52")) {
			title = getResources().getString(R.string.alime_topbt_alime_gas);
		} else {
			title = getResources().getString(R.string.alime_topbt_alime);
		}
		
		// S10 and S52 get a back label on the left button; every other category gets a home label.
		if (this.category.equals("S10") || this.category.equals("S52")) {
			TopBarHelper.setTopBar(this, title, R.drawable.btn_top_left_bg, R.string.alime_pre, -1, -1, leftButtonListener);
		} else {
			TopBarHelper.setTopBar(this, title, R.drawable.btn_top_left_bg, R.string.alime_topbt_home, -1, -1, leftButtonListener);
		}
		
		this.searchLayout = (RelativeLayout) findViewById(R.id.alime_main_search);
		this.searchEdit = (EditText) findViewById(R.id.alime_main_edit_search);
		this.searchPreview = (TextView) findViewById(R.id.alime_main_search_preview);
		this.searchIntoLayout = (RelativeLayout) findViewById(R.id.alime_main_search_into);
		this.searchIntoLayout.setOnClickListener(searchClickListener);
		
		findViewById(R.id.alime_main_btn_search_cancel).setOnClickListener(searchClickListener);
		
		this.searchEdit.setOnEditorActionListener(editorActionListener);
		
		contentLayout = (LinearLayout) findViewById(R.id.alime_main_content_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.alime_main_nodata);
		noSearchLayout = (LinearLayout) findViewById(R.id.alime_main_no_search);

		listView = (ListView) findViewById(R.id.alime_main_listitem);
		// The adapter receives the category so that its item rows can depend on it.
		adapter = new MessageListAdapter(this, R.layout.alime_main_listitem, category);
		listView.setAdapter(adapter);
		
		/* 배너 */
		this.bannerLayout = (LinearLayout) findViewById(R.id.alime_banner_layout);
		this.bannerWebView = (WebView) findViewById(R.id.alime_banner_webview);
		this.setupBannerWebView();
		this.bannerCloseButton = (Button) findViewById(R.id.alime_banner_close);
		this.bannerCloseButton.setOnClickListener(new BannerCloseListener(this));
	}
	
	/**
	 * Sizes the banner to the full screen width, with a height of width divided by
	 * AppInfo.BANNER_RATIO, truncated. For example, 1080 px with a ratio of 4 gives 270 px. It
	 * enables JavaScript and installs the bridge and clients before the first load in onResume.
	 */
	private void setupBannerWebView() {
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		float density = displayMetrics.density;
		
		// 가로사이즈 width를 기준으로 가로세로 비율을 계산한다.
		int minWidth = width;
		int minHeight = (int) ((float)minWidth / com.wellevel.mpost.common.AppInfo.BANNER_RATIO);
		
		// 웹 설정
		WebSettings settings = this.bannerWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		this.bannerWebView.setHorizontalScrollBarEnabled(false);
		this.bannerWebView.setVerticalScrollBarEnabled(false);
		this.bannerWebView.setBackgroundColor(0);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A software layer is only available from Honeycomb on, hence the version check.
			this.bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// 웹 캐시
		this.bannerWebView.clearCache(true);
		// The cache is cleared and disabled, so every onResume load fetches the banner page again.
		this.bannerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// 브릿지
		Object bridge = new AlimeMain.JavascriptInterface(this, this, this.bannerWebView);
		// Page scripts reach this bridge under the name android; openBanner is the only method
		// declared here.
		this.bannerWebView.addJavascriptInterface(bridge, "android");
		
		final ContentsChromeClient chromeClient = new ContentsChromeClient();
		this.bannerWebView.setWebChromeClient(chromeClient);
		
		final BannerWebViewClient webClient = new BannerWebViewClient(this);
		this.bannerWebView.setWebViewClient(webClient);
		
		// 배너 크기 설정
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.bannerWebView.getLayoutParams();
		layoutParams.width = minWidth;
		layoutParams.height = minHeight;
		this.bannerWebView.setLayoutParams(layoutParams);
		
		this.bannerWidth = minWidth;
		this.bannerHeight = minHeight;
	}
	
	/**
	 * Bridge between the banner page and this screen. WebView calls annotated methods on a
	 * background thread, so openBanner posts its work to the UI thread, and it only does so for
	 * category S50.
	 */
	public static class JavascriptInterface extends CommonJavascriptInterface {
		final AlimeMain outer;

		public JavascriptInterface(AlimeMain context, Activity activity, WebView webView) {
			super(activity, webView);
			this.outer = context;
		}
		
		@android.webkit.JavascriptInterface
		public void openBanner() {
			if (!this.outer.category.equals("S50")) {
				return;
			} else {
				this.outer.runOnUiThread(new BannerOpenRunnable(this));
			}
		}
	}
	
	/**
	 * For request 100, result 99 clears the notification and reloads from the local store, while
	 * result 98 starts a server load. Every other combination is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		if(requestCode == 100 && resultCode == 99)
		{
			NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			if ( nm != null )
				nm.cancel( NotificationIds.ALIME_ID );
			
			refreshMessagesTask();
					
		}
		if(requestCode == 100 && resultCode == 98)
		{
			startLoading();		
		}
		
	}
	
	/**
	 * The dialog cannot be cancelled and has only a positive button, so the user must confirm to
	 * dismiss it.
	 */
	final void showAskDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(R.string.alime_noasktext)
		.setCancelable(false)
		.setPositiveButton(R.string.alime_popup_yes, new AskPositiveListener(this))
		.show();
	}
	
	/**
	 * In search mode, back leaves search and reloads the full list instead of closing. Otherwise
	 * it starts the parent screen only when that screen is not already alive, using CLEAR_TOP, and
	 * then finishes. Main also receives REFRESH=true.
	 */
	@Override
	public void onBackPressed() {
		if (this.searchMode) {
			this.setSearchMode(false);
			this.refreshMessagesTask();
		} else {
			if (this.category.equals("S10")) {
				if (!(BillExpandableListActivity.currentActivity != null)) {
					Intent i = new Intent(this, BillExpandableListActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			} else if (this.category.equals("S52")) {
				if (!(GasMain.currentActivity != null)) {
					Intent i = new Intent(this, GasMain.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			} else {
				if (Main.getMainState() == 0) {
					Intent i = new Intent(this, Main.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("REFRESH", true);
					startActivity(i);
				}
			}
			
			finish();
		}
	}

	/**
	 * The receiver is registered before the views exist, and AlimeBadgeCounter is prepared and
	 * initialised before any query runs. The pending notification is cancelled because this screen
	 * is now showing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerNotificationReceiver();
		activeInstance = this;
		
		setContentView(R.layout.alime_main);	
		AlimeBadgeCounter.prepare(this);
		AlimeBadgeCounter.initialize(this);
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		if ( nm != null )
			nm.cancel( NotificationIds.ALIME_ID );
		
		Bundle bundle =  this.getIntent().getExtras(); // intent 에서 카테고리를 받아옴
		if (bundle != null)
		{
			this.category = this.getIntent().getExtras().getString("PHONE_SUB_CATEGORY");
		}
		if (this.category == null) // 카테고리가 없으면 S51로 잡음
		{
			this.category = "S51";
		}
		
		// Must follow the category default above, since initViews calls equals on category and a
		// null value would throw NullPointerException.
		initViews();
		
		// A notice dialog appears only when notices are not skipped, the notice flag is "Y", the
		// notice has not been shown yet and the message is non-empty. checkAppVersion is reached
		// on every branch.
		if (!AlimeConfig.isNoticeSkipped(this)) {
			if(AppPreferences.getInstance(this).getNoticeFlag().equals("Y")) {
				if(!AppPreferences.getInstance(this).isNoticeShown()){
					String msg = AppPreferences.getInstance(this).getNoticeMessage();
					
					if(msg != null && !msg.equals(""))
						showConfirmDialog(msg);
				}
				this.checkAppVersion();
			}
			
			this.checkAppVersion();
		} else {
			this.checkAppVersion();
		}
		
		// A positive BADGE_COUNT means new content is waiting, so it loads from the server;
		// otherwise the local list is reloaded.
		if (bundle != null && this.getIntent().getExtras().getInt("BADGE_COUNT", 0) > 0) {
			Log.d("AlimeMain", "BADGE_COUNT" + this.getIntent().getExtras().getInt("BADGE_COUNT", 0));
			startLoading(); 
		} else {
			refreshMessagesTask();
		}		
	}
	
	/**
	 * Compares versions by removing the dots and parsing the digits: a stored version "1.2.3"
	 * becomes 123 and an installed "1.2.0" becomes 120, so 123 > 120 shows a dialog. Update type
	 * "N" gives the optional dialog and any other value gives the mandatory one. The first check
	 * returns early; the second uses the download version and URL. Both are skipped when
	 * IntroActivity already showed an update dialog, and parse errors are silently ignored.
	 */
	private void checkAppVersion()
	{
		AppPreferences pref = AppPreferences.getInstance(this);
		
		if(!pref.getAppVersion().equals("") && !AppInfo.getVersionName(this).equals(""))
		{
			try
			{
				// 업데이트...
				int appVer1 = Integer.parseInt(pref.getAppVersion().replace(".", ""));
				int appVer2 = Integer.parseInt(AppInfo.getVersionName(this).replace(".", ""));
				
				if(! IntroActivity.updateDialogShown)
				{
					if(appVer1 > appVer2)
					{
						if(pref.getAppUpdateType().equals("N"))
							showOptionalUpdateDialog();
						else
							showMandatoryUpdateNoUrlDialog();
						
						return; // 설치된 버전보다 서버에서 내려온 버전이 높을 경우 하위 로직 안탐
					}
				}
			}
			catch(Exception e)
			{}
		}

		/* 저장된 버전 정보를 비교해서 update dialog를 보여줌 */
		if(!pref.getDownloadVersion().equals("") && !pref.getDownloadUrl().equals("") && !AppInfo.getVersionName(this).equals(""))
		{
			try
			{
				// 업데이트...
				int appVer1 = Integer.parseInt(pref.getDownloadVersion().replace(".", ""));
				int appVer2 = Integer.parseInt(AppInfo.getVersionName(this).replace(".", ""));				
				String app_down_url =pref.getDownloadUrl();
					
				if(! IntroActivity.updateDialogShown)
				{
					if(appVer1 > appVer2)
					{
						/* update가 필요함 */
						if(pref.getDownloadUpdateType().equals("N"))
							showUpdateDialog(app_down_url);
						else
							showMandatoryUpdateDialog(app_down_url);
					}
				}
			}
			catch(Exception e)
			{}
		}
	}
	
	/**
	 * A new MessageLoadTask is created on every call, because an AsyncTask instance can only be
	 * executed once.
	 */
	final void refreshMessagesTask()
	{
		new MessageLoadTask(this).execute();
	}
	
	/**
	 * Only sets the flag; the actual load happens in the next onResume through startLoading.
	 */
	public void requestRefresh() {
		refreshPending = true;
	}
	
	/**
	 * Silent mode does nothing and vibrate mode vibrates for 500 ms. Normal mode releases any
	 * previous pool and loads the sound into a new single-stream pool, and the sound only plays
	 * once onLoadComplete fires.
	 */
	final void alertByRingerMode() {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
			break;
		
		case AudioManager.RINGER_MODE_NORMAL:
			if (soundPool != null) {
				soundPool.release();
			}
			soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
			soundPool.setOnLoadCompleteListener(this);
			soundPool.load(this, R.raw.sample3, 1);
			break;
		}
	}
	
	
	/**
	 * Plays at full left and right volume with priority 0, no loop and normal rate.
	 */
	@Override
	public void onLoadComplete(SoundPool pool, int sampleId, int status) {
		pool.play(sampleId, 1, 1, 0, 0, 1);
	}
	
	public String getCategory() {
		return category;
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must pick update, which passes the URL on, or
	 * cancel.
	 */
	public void showUpdateDialog(final String url)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(R.string.mpost_update1)
		.setCancelable(false)
		.setPositiveButton(R.string.str_set_btn_update, new UpdateWithUrlPositiveListener(this, url))
    	.setNegativeButton(R.string.cancel, new UpdateWithUrlNegativeListener(this)).show();
	}
	
	/* 공지사항 등록 popup */
	private void showConfirmDialog(String msg)
	{
		new AlertDialog.Builder(this).setMessage(msg)
    	.setCancelable(true)
    	.setPositiveButton(R.string.common_yes, new ConfirmPositiveListener(this))
    	.setNegativeButton(R.string.common_no, new ConfirmNegativeListener(this))
    	.show();	
	}
	
	/**
	 * Same message as showUpdateDialog, but the listeners receive no URL.
	 */
	public void showOptionalUpdateDialog()
	 {
	  new AlertDialog.Builder(this).setMessage(R.string.mpost_update1)
	    .setCancelable(false)
	    .setPositiveButton(R.string.str_set_btn_update, new OptionalUpdatePositiveListener(this))
	    .setNegativeButton(R.string.cancel, new OptionalUpdateNegativeListener(this)).show();
	 }
	
	/**
	 * Only a positive button is set and the dialog cannot be cancelled, so the user cannot dismiss
	 * it without updating.
	 */
	public void showMandatoryUpdateDialog(final String url)
 {
  new AlertDialog.Builder(this).setMessage(R.string.mpost_update).setCancelable(false)
    .setPositiveButton(getString(R.string.str_set_btn_update), new MandatoryUpdateWithUrlListener(this, url))
    // 강제 업데이트는 취소가 없다.
    .show();
 }
	
	public void showMandatoryUpdateNoUrlDialog()
 {
  new AlertDialog.Builder(this).setMessage(R.string.mpost_update).setCancelable(false)
    .setPositiveButton(getString(R.string.str_set_btn_update), new MandatoryUpdateListener(this))
    // 강제 업데이트는 취소가 없다.
    .show();
 }
	
	

	/* 등록된 메시지가 없으면 sample 화면을 보여준다 */
	public void updateEmptyState() {
		// Reloads first, so messageCount is current. With no messages it disables the search entry
		// and shows sample content for S50 and S51; any other category calls onBackPressed, which
		// closes the screen unless search mode is on.
		this.reloadMessages();
		
		if(this.messageCount <= 0) {
			this.searchIntoLayout.setOnClickListener(null);
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			
			if(this.category.equals("S50")) {
				ImageView iv = (ImageView) findViewById(R.id.alime_main_sample_imageView);
				iv.setImageResource(R.drawable.discount_sample);
				
				TextView tv1 = (TextView) findViewById(R.id.alime_main_sample_textView1);
				tv1.setText(R.string.alime_sample_msg4);
				
				TextView tv2 = (TextView) findViewById(R.id.alime_main_sample_textView2);
				tv2.setText(R.string.alime_sample_msg5);
				
				TextView tv3 = (TextView) findViewById(R.id.alime_main_sample_textView3);
				tv3.setText(R.string.alime_sample_msg6);
			}
			else if(this.category.equals("S51")) {
				ImageView iv = (ImageView) findViewById(R.id.alime_main_sample_imageView);
				iv.setImageResource(R.drawable.alime_sample);
				
				TextView tv1 = (TextView) findViewById(R.id.alime_main_sample_textView1);
				tv1.setText(R.string.alime_sample_msg1);
				
				TextView tv2 = (TextView) findViewById(R.id.alime_main_sample_textView2);
				tv2.setText(R.string.alime_sample_msg2);
				
				TextView tv3 = (TextView) findViewById(R.id.alime_main_sample_textView3);
				tv3.setText(R.string.alime_sample_msg3);
			}
			else {
				this.onBackPressed();
			}
		} else {
			listView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			noSearchLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The flag changes at once, but the view changes are delayed by 200 ms: entering search posts
	 * SearchFocusRunnable after hiding the top bar and showing the field, and leaving posts
	 * SearchHideRunnable.
	 */
	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
		
		if (this.searchMode) {
			TopBarHelper.setTopBarVisibility(this, View.GONE);
			this.searchIntoLayout.setVisibility(View.GONE);
			this.searchLayout.setVisibility(View.VISIBLE);
			this.searchEdit.requestFocus();
			new Handler().postDelayed(new SearchFocusRunnable(this), 200);
		} else {
			this.searchEdit.postDelayed(new SearchHideRunnable(this), 200);
		}
	}
	
	/**
	 * Clears both maps, then reads the summary and the detail values for one seqno. The loop runs
	 * once per key in the detail values, putting the same five entries each pass, so messageCount
	 * grows by that key count; an empty detail result leaves detailValues empty and the count
	 * unchanged.
	 */
	public void loadMessageDetail(String iMessageSendSeqno) {
		// 리스트 클리어
		this.summaryValues.clear();
		this.detailValues.clear();
		
		ContentValues summaryValues = AlimeBadgeCounter.getBadgeSummary(this, iMessageSendSeqno, "P05", category);
		ContentValues iMessageSendValues = AlimeBadgeCounter.getMessageDetail(this, iMessageSendSeqno, "P05", category);
		
		// summaryValue 값 가져오기
		this.summaryValues.put("cnt", summaryValues.getAsString("cnt"));
		this.summaryValues.put("BadgeCnt", summaryValues.getAsString("BadgeCnt"));

		
		for (int i = 0; i < iMessageSendValues.size(); i++) {
			
			// detailValue 값 가져오기
			this.detailValues.put("appTransactionDate", iMessageSendValues.getAsString("appTransactionDate"));
			this.detailValues.put("clientComSeqno", iMessageSendValues.getAsString("clientComSeqno"));
			this.detailValues.put("smartPhoneMessage", iMessageSendValues.getAsString("smartPhoneMessage"));
			this.detailValues.put("iMessageSendSeqno", iMessageSendValues.getAsString("iMessageSendSeqno"));
			this.detailValues.put("brandName", iMessageSendValues.getAsString("brandName"));
			
			this.messageCount++;
		}
	}
	
	/**
	 * Empties the list and notifies at once, so stale rows disappear before loadMessages refills
	 * the adapter. The null check covers calls made before initViews.
	 */
	public void reloadMessages() {
		// 리스트 클리어
		if(this.adapter != null) {
			this.adapter.clearItems();
			this.adapter.notifyDataSetChanged();
		}
		loadMessages();
	}
	
	/**
	 * Rebuilds the count and the item list from the local store for the current category,
	 * including the total from cnt, which must also parse as an integer.
	 */
	public void loadMessages() {
		
		/* 현재 카테고리의 메시지 목록을 읽어옴 */
		this.messageCount = 0;
		this.messageList = AlimeBadgeCounter.getMessageSeqnos(this, "P05", this.category);
		
		for (int i = 0; i < this.messageList.size(); i++) {
			
			loadMessageDetail((String) this.messageList.get(i));

			MessageItem item = new MessageItem();
			item.setMessageSendSeqno((String)detailValues.get("iMessageSendSeqno"));
			item.setBrandName((String)detailValues.get("brandName"));
			item.setClientComSeqno((String)detailValues.get("clientComSeqno"));
			item.setMessage( (String)this.detailValues.get("smartPhoneMessage") );
			item.setTransactionDate( (String)this.detailValues.get("appTransactionDate") );
		
			item.setBadgeCount(Integer.parseInt( (String)this.summaryValues.get("BadgeCnt") ));
			item.setCount(Integer.parseInt( (String)this.summaryValues.get("cnt") ));	
			
			/*badge count 에 따라서, 신규 메세지 조건 설정하여 이미지 뿌려줌. 기본아이콘은 0일때*/
			if (Integer.parseInt((String)this.summaryValues.get("BadgeCnt"))== 0) {
				item.setIconResource(R.drawable.icon_list_bull_android);
			} else {
				item.setIconResource(R.drawable.ng_icon_leaf);
			}
			
			adapter.addItem(item);
		}
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears the static reference and releases the sound pool so that no loaded sound outlives the
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activeInstance = null;
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * setIntent makes getIntent return the new extras. With no extras the previous category is
	 * kept; with extras lacking PHONE_SUB_CATEGORY the category resets to S51. The views are then
	 * rebuilt and reloaded as in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		this.registerNotificationReceiver();
		
		setIntent(intent);

		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		if ( nm != null )
			nm.cancel( NotificationIds.ALIME_ID );
	
		Bundle bundle =  this.getIntent().getExtras(); 
		if (bundle != null)
		{
			this.category = this.getIntent().getExtras().getString("PHONE_SUB_CATEGORY");
		}
		if (this.category == null)
		{
			this.category = "S51";
		}

		initViews();
		
		if (bundle != null && this.getIntent().getExtras().getInt("BADGE_COUNT", 0) > 0) {
			
			startLoading();
			
		} else {
			refreshMessagesTask();
		}
	}

	/**
	 * The receiver is unregistered here, so broadcasts sent while the screen is in the background
	 * are not received.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterNotificationReceiver();
		
		resumed = false;
	}

	/**
	 * Re-registers the receiver, marks the screen as resumed, loads or hides the banner for S50,
	 * and runs any refresh deferred by requestRefresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.registerNotificationReceiver();
		
		resumed = true;

		/* S50 카테고리일때만 배너 보여줌 */
		if(this.bannerLayout != null && this.bannerWebView != null && this.category.equals("S50")) {
			if(AlimeConfig.isBannerEnabled(this)) {
				String url = this.buildBannerUrl(this.bannerWidth, this.bannerHeight);
				// 헤더 만들어서 던지기
				Map<String, String> header = CommonUtil.getHeaders(this);
				// The page is requested with the common request headers from CommonUtil.
				this.bannerWebView.loadUrl(url, header);
			}
			else {
				this.bannerLayout.setVisibility(View.GONE);
			}
		}
		
		if (this.refreshPending) {
			this.startLoading();
		}
	}
	
	/**
	 * Google Analytics
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Activity start and stop are reported to Google Analytics only on versions newer than
		// Froyo.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
}
