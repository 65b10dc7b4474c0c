/*
 * Shows the list of brands that have sent messages for one sub-category, which it reads from the
 * intent extra PHONE_SUB_CATEGORY and defaults to S51, and lets the user search that list. The
 * list is built on the UI thread from MessageStore queries; AlimeLoadTask only wraps those queries
 * with a loading dialog and a badge update afterwards. Server refreshes are driven by broadcasts:
 * showLoading starts a downloadContents sync, a successful result chains into a syncAppDate sync,
 * and that result either starts another download or reloads the local list. The receiver is
 * registered in onCreate, onResume and onNewIntent and unregistered in onPause, with a flag so it
 * is never registered twice. For sub-category S50 a WebView banner is reloaded on every resume and
 * made visible only when the page calls android.openBanner().
 */
package com.wellevel.mpost.alime;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushInfo;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.alime.storage.DeviceUtil;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.control.webview.CommonJavascriptInterface;
import com.wellevel.mpost.control.webview.JsDialogChromeClient;
import com.wellevel.mpost.control.webview.SchemeWebViewClient;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.bill.BillExpandableListActivity;
import com.wellevel.mpost.view.gas.GasMainActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements SoundPool.OnLoadCompleteListener so the push sound plays as soon as its asynchronous
 * load finishes.
 */
public class AlimeMainActivity extends Activity implements SoundPool.OnLoadCompleteListener{

	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the live instance or see
	 * null when none exists.
	 */
	public static Activity currentActivity = null;
	/**
	 * Static so isActivityResumed can report it without an instance; true only between onResume
	 * and onPause.
	 */
	private static boolean resumed = false;

	/**
	 * Reset to 0 by loadMessages and raised inside loadMessage; showEmptyView reads it to choose
	 * between the list and the empty-state layout.
	 */
	private int messageCount = 0;
	private ArrayList<String> messageList = new ArrayList<String>();
	/**
	 * Last RESULT_VALUE from a downloadContents broadcast; the syncAppDate branch reads it later,
	 * so its initial "0" applies until the first download result arrives.
	 */
	private String resultValue = "0";

	/**
	 * Scratch maps that loadMessage clears and refills for one client id at a time; callers must
	 * read them before the next loadMessage call overwrites them.
	 */
	HashMap<String, String> summaryValues = new HashMap<String, String>();
	HashMap<String, String> messageValues = new HashMap<String, String>();

	/**
	 * Shared by showLoading, AlimeLoadTask and the receiver; null means no dialog is up, which is
	 * why every path that dismisses it also sets it back to null.
	 */
	private LoadingDialog loadingDialog = null;
	/**
	 * Set by requestRefresh and consumed by onResume, which calls showLoading; showLoading clears
	 * it again.
	 */
	private boolean refreshPending = false;

	private RelativeLayout searchOpenLayout;

	// 상단 검색 부분
	private RelativeLayout searchLayout;
	private EditText searchEdit;
	private TextView searchPreview;
	// 검색 부분
	private LinearLayout contentLayout;
	private LinearLayout noDataLayout;
	private LinearLayout noSearchLayout;

	private ListView listView;
	private AlimeBrandListAdapter listAdapter;

	private String subCategory;
	private String searchKeyword = "";
	/**
	 * True while the search bar replaces the top bar; onBackPressed uses it to leave search
	 * instead of leaving the screen.
	 */
	boolean searchMode = false;

	private SoundPool soundPool;
	/**
	 * Guards registerReceivers against double registration, since onCreate, onResume and
	 * onNewIntent all call it.
	 */
	private boolean receiversRegistered = false;

	// 배너 팝업
	private LinearLayout bannerLayout;
	private WebView bannerWebView;
	private Button bannerCloseButton;

	/**
	 * Banner size in pixels, set by setupBannerWebView; bannerUrl converts it to dp when building
	 * the request.
	 */
	private int bannerWidth;
	private int bannerHeight;

	/**
	 * 검색 버튼 enter 클릭시
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			
			// Only the keyboard's search action is handled; returning false below leaves the event
			// unconsumed so the editor keeps its default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH){  // enter를 입력했을 경우에
				// Appending "" turns the CharSequence into a String, so an empty field gives ""
				// and triggers the no-input dialog.
				searchKeyword = view.getText() + "";

				if (searchKeyword.equals("")) {
					showNoInputDialog();
				} else {
					showSearchResults(searchKeyword);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only after a non-empty search, so the user can keep
					// typing after the warning dialog.
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken() , 0 );
				}
			}

			return false;
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_top_left:
				onBackPressed();
				break;
			}
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the search opener enters search mode; the cancel button leaves it, reloads
			// the full list and clears both the field and the stored keyword.
			if(v.getId() == R.id.alime_main_search_into) {
				setSearchMode(true);
			} else if (v.getId() == R.id.alime_main_btn_search_cancel) {
				setSearchMode(false);
				loadData();
				searchEdit.setText("");
				searchKeyword = "";
			}
		}
	};

	/**
	 * 검색 버튼 클릭 액션
	 * @param enabled
	 */
	public void setSearchMode(boolean enabled) {

		searchMode = enabled;

		if(enabled) {

			TopBarHelper.setTopBarVisibility(this, View.GONE);
			searchOpenLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			searchEdit.requestFocus();
			
			// The keyboard is requested 200 ms later, after requestFocus above has taken effect on
			// the edit field.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchEdit, 0);
				}
			}, 200);
			
		} else {
			
			// Leaving search mode sets searchMode to false at once but swaps the layouts and hides
			// the keyboard 200 ms later on the edit field's message queue.
			searchEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					searchPreview.setText("");
					TopBarHelper.setTopBarVisibility(AlimeMainActivity.this, View.VISIBLE);
					searchOpenLayout.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);
				}
			}, 200);
		}
	}

	/**
	 * 알림서버로 부터 다운로드 완료 후 뷰를 갱신해주는 리시버
	 */
	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Result of the download sync started by showLoading.
			if (action.equals(SyncTask.SyncType.downloadContents.name())) {
				int resultCode = intent.getExtras().getInt("RESULT_CODE");
				resultValue = intent.getExtras().getString("RESULT_VALUE");

				// A RESULT_CODE of 0 counts as success: badges, the stored server badge count and
				// both notifications are cleared.
				if (resultCode == 0) {
					MainActivity.clearBadges();
					PreferenceStore.getInstance(AlimeMainActivity.this)
						.setAlimeServerBadge(0);

					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					if(notificationManager != null) {
						notificationManager.cancel(PushNotifier.notificationId);
						notificationManager.cancel(36868489);
					}

					// 성공시에 서버 카운트 취득
					if (!resultValue.equals("") && Integer.parseInt(resultValue) >= 0) {
						loadAlime();
						return;
					}
				}

				// 실패 or 결과 값이 없으면 로딩창 제거함.
				if(loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					loadingDialog = null;
				}

			}

			// Result of the app-date sync started by loadAlime.
			if (action.equals(SyncTask.SyncType.syncAppDate.name())) {
				int resultCode = intent.getExtras().getInt("RESULT_CODE");
				String updateAlime = intent.getExtras().getString("RESULT_VALUE");

				// 실패 or "N" 일때 갱신 없음.
				if (resultCode == 0 && "Y".equals(updateAlime)
						&& !("").equals(resultValue)
						&& Integer.parseInt(resultValue) >= 51) {
					// 성공 & Y 일때만 alime 목록 호출
					showLoading();
					return;
				} else {
					loadData();
				}
			}

			// A push on the bcp action only reloads from the local store; the gcm action below
			// also downloads from the server through showLoading.
			if (action.equals("com.wellevel.mpost.alime.action.alimemain.push.bcp")) {
				playNotificationSound();
				loadData();
			}

			if (action.equals("com.wellevel.mpost.alime.action.alimemain.push.gcm")) {
				playNotificationSound();
				showLoading();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before anything else so broadcasts from syncs started later in onCreate are
		// received.
		registerReceivers();

		currentActivity = this;
		setContentView(R.layout.alime_main);

		// initialize and then prepare run before any MessageStore query made by the load paths
		// below.
		MessageStore.initialize(this);
		MessageStore.prepare(this);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if(notificationManager != null) {
			notificationManager.cancel(PushNotifier.notificationId);
			notificationManager.cancel(36868489);
		}

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			subCategory = getIntent().getExtras().getString("PHONE_SUB_CATEGORY");
		}
		// A missing extra or missing key leaves subCategory null, so S51 is used.
		if(subCategory == null) {
			subCategory = "S51";
		}

		// Must come after subCategory is set, since the title, back label and adapter all depend
		// on it.
		setupViews();

		// 메시지클라우드 미설치시 설치 안내
		if (!DeviceUtil.hasMessageCloud(this)
				&& PreferenceStore.getInstance(this).getBcpMarketInstall().equals("Y")) {
			if (!PreferenceStore.getInstance(this).isBcpMarketNoConfirm()) {
				String message = PreferenceStore.getInstance(this).getBcpMarketInstallMsg();
				if (message != null && !message.equals("")) {
					showMessageCloudDialog(message);
				}
			}
		}
		checkUpdate();

		// A positive BADGE_COUNT starts a server download instead of a local load; the return
		// skips loadData.
		if ((extras != null) && (getIntent().getExtras().getInt("BADGE_COUNT", 0) > 0)) {
			Log.d("alime", "BADGE_COUNT" + getIntent().getExtras().getInt("BADGE_COUNT", 0));
			showLoading();
			return;
		}
		loadData();
	}

	/**
	 * View 구성
	 */
	private void setupViews() {

		String title;
		// S10, S50 and S52 each pick their own title string; every other value, including the
		// default S51, uses the generic one.
		if(subCategory.equals("S10")) {
			title = getResources().getString(R.string.alime_topbt_alime_bill);
		} else if(subCategory.equals("S50")) {
			title = getResources().getString(R.string.alime_topbt_alime_discount);
		} else if(subCategory.equals("S52")) {
			title = getResources().getString(R.string.alime_topbt_alime_gas);
		} else {
			title = getResources().getString(R.string.alime_topbt_alime);
		}

		// S10 and S52 get the alime_pre label on the left button, all others alime_topbt_home.
		int leftResId = subCategory.equals("S10") || subCategory.equals("S52")
								? R.string.alime_pre : R.string.alime_topbt_home;

		//top 바 만들기
		TopBarHelper.setupTopBar(this, title, R.drawable.btn_top_left_bg, leftResId, -1, -1, backClickListener);

		searchLayout = (RelativeLayout) findViewById(R.id.alime_main_search);
		searchEdit = (EditText) findViewById(R.id.alime_main_edit_search);
		searchPreview = (TextView) findViewById(R.id.alime_main_search_preview);

		searchOpenLayout = (RelativeLayout) findViewById(R.id.alime_main_search_into);
		searchOpenLayout.setOnClickListener(searchClickListener);

		findViewById(R.id.alime_main_btn_search_cancel).setOnClickListener(searchClickListener);
		searchEdit.setOnEditorActionListener(editorActionListener);

		contentLayout = (LinearLayout) findViewById(R.id.alime_main_content_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.alime_main_nodata);
		noSearchLayout = (LinearLayout) findViewById(R.id.alime_main_no_search);

		listView = (ListView) findViewById(R.id.alime_main_listitem);
		// The adapter receives subCategory at construction, which is one reason setupViews is
		// re-run when onNewIntent changes it.
		listAdapter = new AlimeBrandListAdapter(this, R.layout.alime_main_listitem, subCategory);
		listView.setAdapter(listAdapter);

		//배너 팝업 설정
		bannerLayout = (LinearLayout) findViewById(R.id.alime_banner_layout);

		bannerWebView = (WebView) findViewById(R.id.alime_banner_webview);
		// Also fills bannerWidth and bannerHeight, which onResume needs to build the banner URL.
		setupBannerWebView();

		bannerCloseButton = (Button)findViewById(R.id.alime_banner_close);
		bannerCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bannerLayout != null) {
					bannerLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 리소스 정리 필요한 부분
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentActivity = null;
		// The pool is released and nulled so playNotificationSound cannot reuse a released pool.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Broadcasts sent while paused are not received; requestRefresh lets other code ask for a
		// download that onResume then starts.
		unregisterReceivers();
		resumed = false;
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceivers();
		resumed = true;

		if (bannerLayout != null && bannerWebView != null) {
			// Only S50 shows the banner; it reloads on each resume with extra headers from
			// DataUtil.buildDeviceParams, and is hidden when the network is unavailable.
			if (subCategory.equals("S50")) {
				if (DeviceUtil.isNetworkAvailable(this)) {
					bannerWebView.loadUrl(bannerUrl(bannerWidth, bannerHeight),
							DataUtil.buildDeviceParams(this));
				} else {
					bannerLayout.setVisibility(View.GONE);
				}
			}
		}

		if(refreshPending) {
			showLoading();
		}
	}

	/**
	 * 생성시에 데이터 전달 받음.
	 * AlimeMainActivity.class 자기 자신으로 오기 때문에 데이터 영역은 초기화 필요함.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// The guard in registerReceivers makes this call harmless if onResume already registered.
		registerReceivers();

		// Replaces the stored intent so the getIntent calls below read the new extras.
		setIntent(intent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if(notificationManager != null) {
			notificationManager.cancel(PushNotifier.notificationId);
			notificationManager.cancel(36868489);
		}

		Bundle extras = getIntent().getExtras();
		// With extras present, a missing key makes subCategory null and then S51; with no extras
		// at all, the previous subCategory is kept.
		if(extras != null) {
			subCategory = (String)getIntent().getExtras().getString("PHONE_SUB_CATEGORY");
		}
		if(subCategory == null) {
			subCategory = "S51";
		}

		// Rebuilds the top bar, listeners, adapter and banner settings for the possibly changed
		// sub-category.
		setupViews();

		if ((extras != null) && (getIntent().getExtras().getInt("BADGE_COUNT", 0) > 0)) {
			showLoading();
		} else {
			loadData();
		}
	}

	/**
	 * 종료시에 필요한 부분 처리.
	 */
	@Override
	public void onBackPressed() {
		// In search mode, back only leaves search and reloads the full list.
		if (searchMode) {
			setSearchMode(false);
			loadData();
		} else {

			Intent intent = null;

			if(subCategory.equals("S10")) {
				// The parent screen is started only when its static instance is null; in every
				// branch this activity then finishes.
				if (BillExpandableListActivity.instance == null) {
					intent = new Intent(this, BillExpandableListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} else if(subCategory.equals("S52")) {
				if (GasMainActivity.instance == null) {
					intent = new Intent(this, GasMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} else {
				// MainActivity is started with REFRESH set only when MainActivity.getState()
				// returns 0.
				if (MainActivity.getState() == 0) {
					intent = new Intent(this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("REFRESH", true);
					startActivity(intent);
				}
			}
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// For request 100, result 99 clears both notifications and reloads locally, while result
		// 98 starts a server download.
		if (requestCode == 100 && resultCode == 99) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if(notificationManager != null) {
				notificationManager.cancel(PushNotifier.notificationId);
				notificationManager.cancel(36868489);
			}

			loadData();
		}

		if (requestCode == 100 && resultCode == 98) {
			showLoading();
		}


	}

	/**
	 * 최초 데이터가 없을때 처리.
	 */
	public void showEmptyView() {

		// refreshList reloads the messages first, so messageCount is current for the check below.
		refreshList();
		
		// With no messages the search opener is disabled and sample content is shown; S50 and S51
		// have their own samples, and any other sub-category leaves through onBackPressed.
		if (messageCount <= 0) {
			searchOpenLayout.setOnClickListener(null);
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);

			if(subCategory.equals("S50")) {
				ImageView sampleImageView = (ImageView) findViewById(R.id.alime_main_sample_imageView);
				sampleImageView.setImageResource(R.drawable.discount_sample);

				TextView sample1 = (TextView) findViewById(R.id.alime_main_sample_textView1);
				sample1.setText(R.string.alime_sample_msg4);

				TextView sample2 = (TextView) findViewById(R.id.alime_main_sample_textView2);
				sample2.setText(R.string.alime_sample_msg5);

				TextView sample3 = (TextView) findViewById(R.id.alime_main_sample_textView3);
				sample3.setText(R.string.alime_sample_msg6);
			} else if(subCategory.equals("S51")) {
				ImageView sampleImageView = (ImageView) findViewById(R.id.alime_main_sample_imageView);
				sampleImageView.setImageResource(R.drawable.alime_sample);

				TextView sample1 = (TextView) findViewById(R.id.alime_main_sample_textView1);
				sample1.setText(R.string.alime_sample_msg1);

				TextView sample2 = (TextView) findViewById(R.id.alime_main_sample_textView2);
				sample2.setText(R.string.alime_sample_msg2);

				TextView sample3 = (TextView) findViewById(R.id.alime_main_sample_textView3);
				sample3.setText(R.string.alime_sample_msg3);

			} else {
				onBackPressed();
			}

		} else {
			// Re-attaches the search listener that the empty state removed.
			searchOpenLayout.setOnClickListener(searchClickListener);
			listView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			noSearchLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 리스트 새로 고침.
	 */
	private void refreshList() {

		// Clearing the adapter before loadMessages keeps items from being added twice.
		if (listAdapter != null) {
			listAdapter.clear();
			listAdapter.notifyDataSetChanged();
		}

		loadMessages();
	}

	/**
	 * 메시지 로드 시작.
	 */
	private void loadData() {
		// Each call starts a new task; loading itself happens in the task's onPreExecute on the UI
		// thread.
		new AlimeLoadTask().execute();
	}

	/**
	 * 앱 날짜 동기화 요청.
	 */
	private void loadAlime() {

		// Starts the syncAppDate sync whose broadcast the receiver handles.
		SyncTask.createSyncAppDateTask(getApplicationContext(), "", "");
	}

	/**
	 * 전달 받은 메시지 목록 로드
	 */
	public void loadMessages() {

		messageCount = 0;
		// Client ids of senders in category P05 and the current sub-category; loadMessage fills
		// the scratch maps for each.
		messageList = MessageStore.getClientIdsForCategory(AlimeMainActivity.this, "P05", subCategory);

		for (int i = 0; i < messageList.size(); i++) {

			loadMessage(messageList.get(i));

			PushInfo pushInfo = new PushInfo();

			pushInfo.setId(messageValues.get("iMessageSendSeqno"));
			pushInfo.setContent(messageValues.get("brandName"));
			pushInfo.setTitle(messageValues.get("clientComSeqno"));
			pushInfo.setLink(messageValues.get("smartPhoneMessage"));
			pushInfo.setImageUrl(messageValues.get("appTransactionDate"));

			// Both counts are parsed from strings, so a missing cnt or BadgeCnt would throw here.
			pushInfo.setCount(Integer.parseInt(summaryValues.get("BadgeCnt")));
			pushInfo.setViewCount(Integer.parseInt(summaryValues.get("cnt")));

			//최근에 보낸 것은 잎 표시를 해주어야 함. 밀린 것은 벨표시
			int imageId = Integer.parseInt(summaryValues.get("BadgeCnt")) == 0 ? R.drawable.icon_list_bull_android : R.drawable.ng_icon_leaf;
			pushInfo.setStatus(imageId);

			listAdapter.addItem(pushInfo);
		}

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 검색 후 결과 값
	 * @param keyword
	 * @return 노출 여부 Y/N
	 */
	private boolean showSearchResults(String keyword) {

		// The adapter is cleared before the query, so an empty result leaves an empty list behind
		// the no-search layout.
		ArrayList<String> searcMessageList = new ArrayList<String>();

		listAdapter.clear();

		searcMessageList = MessageStore.searchClientIds(AlimeMainActivity.this, keyword
				, "P05"
				, subCategory);

		// No match shows only the no-search layout and returns false; the return value is not used
		// by onEditorAction.
		if(searcMessageList.size() == 0) {
			contentLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			noSearchLayout.setVisibility(View.VISIBLE);
			return false;
		}  else {
			listView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			noSearchLayout.setVisibility(View.GONE);
		}

		for (int i = 0; i < searcMessageList.size(); i++) {
			loadMessage(searcMessageList.get(i));

			PushInfo pushInfo = new PushInfo();
			pushInfo.setId(messageValues.get("iMessageSendSeqno"));
			pushInfo.setContent(messageValues.get("brandName"));
			// Unlike loadMessages, the title is the matched client id, and the link falls back to
			// a fixed notice when no clientComSeqno was stored.
			pushInfo.setTitle(searcMessageList.get(i));
			pushInfo.setLink(messageValues.get("clientComSeqno") != null
						? messageValues.get("smartPhoneMessage") : "받으신 메시지가 없습니다.");
			pushInfo.setImageUrl(messageValues.get("appTransactionDate"));
			pushInfo.setCount(Integer.parseInt(summaryValues.get("BadgeCnt")));
			pushInfo.setViewCount(Integer.parseInt(summaryValues.get("cnt")));

			//최근에 보낸 것은 잎 표시를 해주어야 함. 밀린 것은 벨표시
			int imageId = Integer.parseInt(summaryValues.get("BadgeCnt")) == 0 ? R.drawable.icon_list_bull_android : R.drawable.ng_icon_leaf;
			pushInfo.setStatus(imageId);
			
			listAdapter.addItem(pushInfo);
		}

		listAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * 메시지 하나 가져오기
	 * @param msgSeq
	 */
	public void loadMessage(String msgSeq) {

		// Both maps are cleared so values from the previous client id cannot leak into this one.
		summaryValues.clear();
		messageValues.clear();

		ContentValues values = MessageStore.getBadgeSummary(this, msgSeq
				, "P05"
				, subCategory);

		ContentValues values2 = MessageStore.getLatestMessageSummary(this, msgSeq
				, "P05"
				, subCategory);

		summaryValues.put("cnt", values.getAsString("cnt"));
		summaryValues.put("BadgeCnt", values.getAsString("BadgeCnt"));

		// The loop runs once per entry in values2, writing the same five keys each pass, so
		// messageCount rises by the number of entries in values2.
		for (int j = 0; j < values2.size(); j++) {
			messageValues.put("appTransactionDate", values2.getAsString("appTransactionDate"));
			messageValues.put("clientComSeqno", values2.getAsString("clientComSeqno"));
			messageValues.put("smartPhoneMessage", values2.getAsString("smartPhoneMessage"));
			messageValues.put("iMessageSendSeqno", values2.getAsString("iMessageSendSeqno"));
			messageValues.put("brandName", values2.getAsString("brandName"));
			messageCount++;
		}
	}

	/**
	 * 푸시 사운드 플레이.
	 */
	private void playNotificationSound() {

		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		// Vibrate mode gives a 500 ms vibration, normal mode plays the sound, and silent mode does
		// nothing.
		switch (audioManager.getRingerMode()) {

			case AudioManager.RINGER_MODE_VIBRATE:
				Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				break;

			case AudioManager.RINGER_MODE_NORMAL:
				// Each sound gets a fresh pool; the previous one is released first.
				if (soundPool != null) {
					soundPool.release();
				}
				// API 21+ uses the builder with notification audio attributes; older versions use
				// the legacy constructor on the notification stream.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
					soundPool = new SoundPool.Builder().setMaxStreams(10)
						.setAudioAttributes(audioAttributes).build();
				} else {
					soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
				}
				soundPool.setOnLoadCompleteListener(this);
				// load returns before the sample is ready; onLoadComplete plays it.
				soundPool.load(this, R.raw.sample3, 1);
				break;

			default:
				break;
		}
	}

	@Override
	public void onLoadComplete(SoundPool pool, int sampleId, int status) {
		// Plays at full volume on both channels, priority 0, no loop, normal rate.
		pool.play(sampleId, 1, 1, 0, 0, 1);
	}

	/**
	 * 서버 관련 통신 Sync 요청.
	 */
	public void showLoading() {
		// Clears refreshPending and reuses a dialog that is already showing instead of stacking a
		// second one.
		refreshPending = false;

		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(AlimeMainActivity.this);
			loadingDialog.show();
		}

		// Starts the P05 download whose downloadContents broadcast the receiver handles.
		SyncTask.createDownloadContentsTask(getApplicationContext(), "P05", "", "");
	}

	public String getSubCategory() {
		return subCategory;
	}

	/**
	 * 메시지클라우드 설치 안내 팝업
	 * @param message
	 */
	private void showMessageCloudDialog(String message) {

		DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(message);

		ResultCallback yesCallback = new ResultCallback() {
			@Override
			public void onResult(String value) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wellevel.messagecloud"));
				startActivity(intent);
			}
		};

		ResultCallback noCallback = new ResultCallback() {
			@Override
			public void onResult(String value) {
				// Declining stores a flag that onCreate checks, so the prompt does not return.
				PreferenceStore.getInstance(AlimeMainActivity.this).setBcpMarketNoConfirm(true);
			}
		};

		dialog.setConfirmButton(R.string.common_yes, yesCallback);
		dialog.setCancelButton(R.string.common_no, noCallback);
		dialog.show();
	}

	//검색어가 없으면 경고창를 띄워준다.
	private void showNoInputDialog() {

		DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(R.string.alime_noasktext);
		dialog.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String value) {
			}
		});

		dialog.show();
	}

	private void checkUpdate() {

		PreferenceStore preference = PreferenceStore.getInstance(this);

		// Versions are compared as integers with the dots removed; for example "2.10.3" gives 2103
		// and "2.9.9" gives 299, so an update is offered.
		if (!preference.getNewestAppVersion().equals("")
				&& !CommonGlobal.getAppVersionName(this).equals("")) {

			try {
				int newVer = Integer.parseInt(preference.getNewestAppVersion().replace(".", ""));
				int oldVer = Integer.parseInt(CommonGlobal.getAppVersionName(this).replace(".", ""));

				// No prompt appears once IntroActivity.initialized is true; the optional dialogs
				// set it on either button.
				if (!IntroActivity.initialized && newVer > oldVer) {
					if (preference.getMpostcmVersionAUpdate().equals("N")) {
						showOptionalMarketUpdate();
					} else {
						showForcedMarketUpdate();
					}
					// An app-store update prompt skips the vendor check below.
					return;
				}
			} catch (Exception e) {
			}
		}

		// The vendor update needs a version, an update URL and the installed version name all
		// non-empty.
		if (!preference.getMpostVendorVersion().equals("")
				&& !preference.getMpostVendorUpdateUrl().equals("")
				&& !CommonGlobal.getAppVersionName(this).equals("")) {

			try {
				int newVer = Integer.parseInt(preference.getMpostVendorVersion().replace(".", ""));
				int oldVer = Integer.parseInt(CommonGlobal.getAppVersionName(this).replace(".", ""));
				String url = preference.getMpostVendorUpdateUrl();

				if (!IntroActivity.initialized && newVer > oldVer) {
					if (preference.getMpostVendorVersionForceUpdate().equals("N")) {
						showOptionalUpdateUrl(url);
					} else {
						showForcedUpdateUrl(url);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void showOptionalUpdateUrl(final String url) {

		DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(R.string.mpost_update1);

		dialog.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
			@Override
			public void onResult(String value) {
				IntroActivity.initialized = true;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		dialog.setCancelButton(R.string.cancel, new ResultCallback() {
			@Override
			public void onResult(String value) {
				IntroActivity.initialized = true;
			}
		});

		dialog.show();
	}

	public void showForcedUpdateUrl(final String url) {

		DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(R.string.mpost_update);

		dialog.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
			@Override
			public void onResult(String value) {
				try {
					Intent conf = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(conf);
				} catch (Exception e) {
				}

				// The forced dialog has only a confirm button, and the activity finishes whether
				// or not the URL could be opened.
				finish();
			}
		});

		dialog.show();
	}

	public void showOptionalMarketUpdate() {

		DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(R.string.mpost_update1);
		dialog.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
			@Override
			public void onResult(String value) {
				Intent conf = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wellevel.mpost"));
				startActivity(conf);
				IntroActivity.initialized = true;
			}
		});

		dialog.setCancelButton(R.string.cancel, new ResultCallback() {
			@Override
			public void onResult(String value) {
				IntroActivity.initialized = true;
			}
		});

		dialog.show();
	}

	public void showForcedMarketUpdate() {

		DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(R.string.mpost_update);
		dialog.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
			@Override
			public void onResult(String value) {
				Intent conf = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wellevel.mpost"));
				startActivity(conf);
				finish();
			}
		});

		dialog.show();
	}

	public void requestRefresh() {
		refreshPending = true;
	}

	/**
	 * 메시지 목록 로드 Task
	 */
	class AlimeLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			// Shows a dialog only if none is up; one opened by showLoading is reused and closed in
			// onLoaded.
			if(loadingDialog == null) {
				loadingDialog = new LoadingDialog(AlimeMainActivity.this);
				loadingDialog.show();
			}

			listView.clearChoices();
			listView.clearFocus();
			// Runs the whole local load on the UI thread before doInBackground starts.
			showEmptyView();
		}

		@Override
		protected Void doInBackground(Void... param) {
			return loadInBackground(param);
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoaded(result);
		}

		/**
		 * The background step does no work and returns null.
		 */
		protected Void loadInBackground(Void... param) {
			return null;
		}

		/**
		 * Runs after the list has been shown. It counts the current subCategory's messages off
		 * the badges, reports the badge count, and then closes the loading dialog.
		 */
		protected void onLoaded(Void result) {
			//messageStore를 호출.
			MessageStore.deleteMessage(AlimeMainActivity.this, subCategory);
			new BadgeCounter(AlimeMainActivity.this).sendBadgeCount();

			// An IllegalArgumentException from dismiss is swallowed, and in that case
			// loadingDialog is not reset.
			try {
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					loadingDialog = null;
				}
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * 배너 팝업 URL 조합
	 * @param width W
	 * @param height H
	 * @return 배너 URL 스트링
	 */
	private String bannerUrl(int width, int height) {

		// Converts pixels to dp; for example a 1080 px width at density 3.0 becomes 360.
		float density = getResources().getDisplayMetrics().density;
		//웹뷰를 불러올때는 픽셀이 아니라 dp로 불러와야하기 때문에 dp로 변환합니다.
		width = (int) (width / density);
		height = (int) (height / density);

		// The query carries the dp size, a fixed osType, the OS release and the Android ID.
		String urlParams = "width=" + width + "&height=" + height
				+ "&osType=001&osVersion=" + android.os.Build.VERSION.RELEASE
				+ "&userid=" + SystemUtil.getAndroidId(this);

		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);

		return String.format("https://%s%s?%s",
				preferenceStore.getServerDomain(ResourcePaths.productionMode),
				"/MPost/mweb/mpostBanner8.mp", urlParams);
	}

	/**
	 * 배너 팝업 매번 새로 불러옴
	 */
	private void setupBannerWebView() {

		// The banner fills the screen width, and its height is that width divided by
		// CommonGlobal.ratioMax.
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		float dp = getResources().getDisplayMetrics().density;
		float scaledWidth = width;
		float scaledHeight = scaledWidth / CommonGlobal.ratioMax;

		bannerWebView.getSettings().setJavaScriptEnabled(true);
		bannerWebView.setHorizontalScrollBarEnabled(false);
		bannerWebView.setVerticalScrollBarEnabled(false);
		bannerWebView.setBackgroundColor(Color.TRANSPARENT);

		bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// The cache is cleared and disabled so each load fetches the banner again.
		bannerWebView.clearCache(true);
		bannerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Exposes openBanner to the page's scripts under the name android.
		bannerWebView.addJavascriptInterface(new JavascriptInterface(this, bannerWebView), "android");
		bannerWebView.setWebChromeClient(new JsDialogChromeClient());

		// The empty overrides replace the client's page-start and page-finish handling with no
		// action.
		SchemeWebViewClient client = new SchemeWebViewClient(this) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		};
		bannerWebView.setWebViewClient(client);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerWebView.getLayoutParams();
		params.width = (int) scaledWidth;
		params.height = (int) scaledHeight;
		bannerWebView.setLayoutParams(params);

		// Stored in pixels; bannerUrl divides by density when building the request.
		bannerWidth = (int) scaledWidth;
		bannerHeight = (int) scaledHeight;
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * 리시버 등록
	 */
	private void registerReceivers() {
		// Returns early so a second call cannot register the same receiver twice.
		if (receiversRegistered) {
			return;
		}
		receiversRegistered = true;
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addCategory(this.getPackageName());
		actionFilter.addAction(SyncTask.SyncType.downloadContents.name());
		actionFilter.addAction(SyncTask.SyncType.syncAppDate.name());
		actionFilter.addAction("com.wellevel.mpost.alime.action.alimemain.push.bcp");
		actionFilter.addAction("com.wellevel.mpost.alime.action.alimemain.push.gcm");

		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, actionFilter);
		}
	}

	/**
	 * 리시버 해제
	 */
	private void unregisterReceivers() {
		// Safe to call unconditionally only because onPause always follows a registration in
		// onResume.
		unregisterReceiver(actionReceiver);
		receiversRegistered = false;
	}

	/**
	 * 현재 알림 Activity 상태.
	 * @return true / false
	 */
	public static boolean isActivityResumed() {
		return resumed;
	}

	/**
	 * 배너 팝업 JS 사용" android.openBanner()
	 */
	public class JavascriptInterface extends CommonJavascriptInterface {

		public JavascriptInterface(Activity activity, WebView webView) {
			super(activity, webView);
		}

		/**
		 * 프로모션 전용 배너창 열기
		 */
		@android.webkit.JavascriptInterface
		public void openBanner() {
			// Bridge methods are called on a WebView thread, so the visibility change is posted to
			// the UI thread; other sub-categories ignore the call.
			if (subCategory.equals("S50")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bannerLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}
}
