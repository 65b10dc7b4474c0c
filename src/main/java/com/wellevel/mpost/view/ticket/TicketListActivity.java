/*
 * Shows the user's stored ticket messages under three tabs (before, current, after) and keeps
 * their badges and the app badge count in step. LoadTicketsTask reads the tickets from
 * MessageStore on a background thread, marks some as opened or unread, and then fills the adapter
 * on the UI thread, showing a sample layout when nothing was found. showLoadingDialog starts a
 * download sync whose result arrives through resultReceiver, which either reloads the list or
 * chains a syncAppDate request and possibly another download round. Static flags and button fields
 * let other classes request a refresh on the next resume or read which tab is selected.
 */
package com.wellevel.mpost.view.ticket;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

@Deprecated
public class TicketListActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy, so it holds the live instance of this screen or
     * null.
     */
    public static Activity currentActivity;

	/**
	 * Static so the static isXSelected methods can report the selected tab; every initViews call
	 * rebinds these to the newest instance's buttons.
	 */
	private static Button beforeButton;
	private static Button currentButton;
	private static Button afterButton;

	private TextView beforeBadge;
	private TextView currentBadge;
	private TextView afterBadge;

	private LinearLayout sampleLayout;
	private ImageView sampleImg;
	private ListView listView;
	private TicketListAdapter adapter;

	private String subCategory;
	private boolean receiverRegistered = false;

	/**
	 * Consumed once by onResume: each flag is reset to false after its action runs, so a request
	 * made while the screen is away fires on the next resume only.
	 */
	private static boolean onResumeRefresh;
	private static boolean onResumeBadgeCount;

	/**
	 * Last RESULT_VALUE from a downloadContents broadcast, kept as text; the syncAppDate branch
	 * reads it to decide whether to start another download round.
	 */
	private String resultValo = "0";

	/**
	 * Shared by showLoadingDialog, onPreExecute and onPostExecute: a non-null value means a dialog
	 * is already up, so no second one is created.
	 */
	private LoadingDialog loadingDialog = null;

	public static void setRefreshPageOnResume(boolean on) {
		onResumeRefresh = on;
	}

	public static void setQueryBadgeOnResume(boolean on) {
		onResumeBadgeCount = on;
	}

	/**
	 * Returns false until initViews has bound the button.
	 */
	public static boolean isBeforeSelected() {
		if (beforeButton != null)
			return beforeButton.isSelected();
		else
			return false;
	}

	public static boolean isCurrentSelected() {
		if (currentButton != null)
			return currentButton.isSelected();
		else
			return false;
	}

	public static boolean isAfterSelected() {
		if (afterButton != null)
			return afterButton.isSelected();
		else
			return false;
	}

	/**
	 * Compares versions by deleting the dots and parsing the rest as an integer, e.g. "1.2.3"
	 * gives 123 and "1.3.0" gives 130, so 130 > 123 shows a dialog. The main app check runs first;
	 * the vendor check runs only if that one shows nothing. A parse failure is swallowed and skips
	 * that check, and IntroActivity.initialized being true suppresses both dialogs.
	 */
	private void setAppUpdate() {
		PreferenceStore preferenceStore = PreferenceStore
				.getInstance(TicketListActivity.this);
		int newesetVersion = 0;
		int appVersion = 0;
		// Both version strings must be non-empty; otherwise the main check is skipped and the
		// vendor check below still runs.
		if (!preferenceStore.getNewestAppVersion().equals("") && !CommonGlobal.getAppVersionName(TicketListActivity.this).equals("")){
			try {
				newesetVersion = Integer.parseInt(preferenceStore
							.getNewestAppVersion().replace(".", ""));
				appVersion = Integer.parseInt(CommonGlobal.getAppVersionName(
						TicketListActivity.this).replace(".", ""));

				if (!IntroActivity.initialized && newesetVersion > appVersion){
					// "N" selects the dismissible dialog; any other value selects the forced one,
					// which finishes this screen on confirm.
					if (preferenceStore.getMpostcmVersionAUpdate().equals("N")){
						// 강제 업데이트 아닌 경우
						showUpdateDialog();
					} else {
						// 강제 업데이트 인 경우
						showForceUpdateDialog();
					}
					// Returning here keeps the vendor check from stacking a second dialog on the
					// first.
					return;
				}
			} catch (Exception e) {
			}
		}

		// Third 앱에 대한 업데이트 체크
		if (preferenceStore.getMpostVendorVersion().equals("")||preferenceStore.getMpostVendorUpdateUrl().equals(""))
			return;
		if(CommonGlobal.getAppVersionName(TicketListActivity.this).equals(""))
			return;
		try {
			newesetVersion = Integer.parseInt(preferenceStore.getMpostVendorVersion().replace(".", ""));
			appVersion = Integer.parseInt(CommonGlobal.getAppVersionName(TicketListActivity.this).replace(".", ""));
			String thirdURL = preferenceStore.getMpostVendorUpdateUrl();

			if(!IntroActivity.initialized && newesetVersion > appVersion){
				if(preferenceStore.getMpostVendorVersionForceUpdate().equals("N")){
					// 강제 업데이트 아닌 경우
					showUpdateDialogWithUrl(thirdURL);
					
				} else {
					// 강제 업데이트 인 경우
					showForceUpdateDialogWithUrl(thirdURL);
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * For downloadContents, success (RESULT_CODE 0) clears badges and notifications, then an empty
	 * or negative RESULT_VALUE reloads the list while any other value starts a syncAppDate request
	 * with the returned sequence and context. For syncAppDate, a "Y" result while the last
	 * download value is 51 or more starts another download, e.g. "60" then "Y" downloads again but
	 * "30" then "Y" reloads; every other outcome reloads.
	 */
	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String resultAction = intent.getAction();
			int resultCode = 0;
			if (resultAction.equals(SyncTask.SyncType.downloadContents.name())) {
				resultCode = intent.getExtras().getInt("RESULT_CODE");
				resultValo = intent.getExtras().getString("RESULT_VALUE");
				if (resultCode == 0) {
					MainActivity.clearBadges();
					// Resets the stored server badge to zero alongside clearing the on-screen
					// badges.
					PreferenceStore.getInstance(TicketListActivity.this).setAlimeServerBadge(0);
					NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					if (notiManager != null){
						notiManager.cancel(PushNotifier.notificationId);
						notiManager.cancel(36868489);
					}
					if (resultValo.equals("") || Integer.parseInt(resultValo) < 0) {
						loadTickets();
					} else {
						String messageSeq = intent.getExtras().getString("RESULT_MESSAGESEQ");
						String serverContext = intent.getExtras().getString("RESULT_SERVERCONTEXT");
						requestMessages(messageSeq, serverContext);
					}
				} else {
					loadTickets();
				}
			}
			// A separate if rather than else-if; the two enum names differ, so at most one branch
			// runs per broadcast.
			if (resultAction.equals(SyncTask.SyncType.syncAppDate.name())) {
				resultCode = intent.getExtras().getInt("RESULT_CODE");
				String syncAppDateNeedToMoreDownload = intent.getExtras().getString("RESULT_VALUE");
				if (resultCode == 0) {
					if (syncAppDateNeedToMoreDownload.equals("Y")) {
						if (!resultValo.equals("") && Integer.parseInt(resultValo) >= 51){
							showLoadingDialog();
							// Reset so a later "Y" does not start another download until a new
							// downloadContents value arrives.
							resultValo = "0";
						} else
							loadTickets();
					} else {
						loadTickets();
					}
				} else
					loadTickets();
			}

		}
	};

	private void requestMessages(String messageSeq, String serverContext) {
		SyncTask.createSyncAppDateTask(TicketListActivity.this.getApplicationContext(), messageSeq, serverContext);
	}

	private View.OnClickListener topLeftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_top_left:
				onBackPressed();
				break;
			}

		}
	};

	/**
	 * onCreate, onNewIntent and onResume all call this, and the flag turns repeated calls into
	 * no-ops.
	 */
	private void registerResultReceiver() {
		if (receiverRegistered) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addCategory(getPackageName());
		intentFilter.addAction(SyncTask.SyncType.downloadContents.name());
		intentFilter.addAction(SyncTask.SyncType.syncAppDate.name());
		registerReceiver(resultReceiver, intentFilter);
		receiverRegistered = true;
	}

	/**
	 * Paired with registerResultReceiver in onResume, so sync results are handled only while the
	 * screen is resumed; clearing the flag lets the next register go through.
	 */
	private void unregisterResultReceiver() {
		unregisterReceiver(resultReceiver);
		receiverRegistered = false;
	}

	/**
	 * Dismissible dialog: either button sets IntroActivity.initialized, which stops setAppUpdate
	 * from offering an update again.
	 */
	public void showUpdateDialog() {

        final DialogHelper helper = new DialogHelper(this);
        helper.setContentText(R.string.mpost_update1);
        helper.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
            @Override
            public void onResult(String result) {
                Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.example.ticketapp"));
				startActivity(intent);
				IntroActivity.initialized = true;
            }
        });
        helper.setCancelButton(R.string.cancel, new ResultCallback() {
            @Override
            public void onResult(String result) {
                IntroActivity.initialized = true;
            }
        });
        helper.show();

	}

	/**
	 * Same as showUpdateDialog but opens the given URL; a malformed URL or an
	 * ActivityNotFoundException is swallowed.
	 */
	public void showUpdateDialogWithUrl(final String url){
		final DialogHelper helper = new DialogHelper(this);
        helper.setContentText(R.string.mpost_update1);
        helper.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
            @Override
            public void onResult(String result) {
                IntroActivity.initialized = true;
				try{
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} catch(Exception e) {}
            }
        });
        helper.setCancelButton(R.string.cancel, new ResultCallback() {
            @Override
            public void onResult(String result) {
                IntroActivity.initialized = true;
            }
        });
        helper.show();
	}

	/**
	 * Forced variant with no cancel button: confirming opens the market link and finishes this
	 * screen.
	 */
	public void showForceUpdateDialog() {

        final DialogHelper helper = new DialogHelper(this);
        helper.setContentText(R.string.mpost_update);
        helper.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
            @Override
            public void onResult(String result) {
                Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.example.ticketapp"));
				startActivity(intent);
				finish();
            }
        });
        helper.show();

	}

	/**
	 * Forced variant for the vendor URL; the screen finishes even when opening the URL fails.
	 */
	public void showForceUpdateDialogWithUrl(final String url){
		final DialogHelper helper = new DialogHelper(this);
        helper.setContentText(R.string.mpost_update);
        helper.setConfirmButton(R.string.str_set_btn_update, new ResultCallback() {
            @Override
            public void onResult(String result) {
                try{
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} catch (Exception e){}
				finish();
            }
        });
        helper.show();
	}

	/**
	 * The dialog is created only when none is up, but a download sync starts on every call; its
	 * completion comes back through resultReceiver.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null){
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
		}
		SyncTask.createDownloadContentsTask(TicketListActivity.this.getApplicationContext(), "P04", "", "");
	}

	/**
	 * A new task each time, since an AsyncTask instance can execute only once.
	 */
	private void loadTickets() {
		new LoadTicketsTask().execute();
	}

	/**
	 * Runs from both onCreate and onNewIntent, so listeners and a new adapter are rebuilt each
	 * time with the current tab selected. The list and the sample layout both stay hidden until
	 * LoadTicketsTask decides which to show.
	 */
	private void initViews() {
		TicketTopBar.setupTopBar(this, R.string.ticket_topbt_ticket,
				R.drawable.btn_top_left_bg, R.string.ticket_topbt_home,
				topLeftClickListener);

		beforeButton = (Button) findViewById(R.id.ticket_list_before);
		currentButton = (Button) findViewById(R.id.ticket_list_current);
		afterButton = (Button) findViewById(R.id.ticket_list_after);

		beforeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				beforeButton.setSelected(true);
				currentButton.setSelected(false);
				afterButton.setSelected(false);

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});

		currentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				beforeButton.setSelected(false);
				currentButton.setSelected(true);
				afterButton.setSelected(false);

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});
		afterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				beforeButton.setSelected(false);
				currentButton.setSelected(false);
				afterButton.setSelected(true);

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});
		beforeButton.setSelected(false);
		currentButton.setSelected(true);
		afterButton.setSelected(false);

		beforeBadge = (TextView) findViewById(R.id.ticket_list_before_badge);
		currentBadge = (TextView) findViewById(R.id.ticket_list_current_badge);
		afterBadge = (TextView) findViewById(R.id.ticket_list_after_badge);
		
		listView = (ListView) findViewById(R.id.ticket_list_listitem);
		this.adapter = new TicketListAdapter(this,
				R.layout.ticket_list_listitem);
		listView.setAdapter(this.adapter);
		listView.setVisibility(View.GONE);
		sampleLayout = (LinearLayout) findViewById(R.id.ticket_list_sample);
		sampleImg = (ImageView) findViewById(R.id.ticket_list_sample_contents);
		sampleImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TicketListActivity.this, TicketSampleWeb.class);
				startActivity(intent);
			}
		});
		listView.setVisibility(View.GONE);
		sampleLayout.setVisibility(View.GONE);
	}

	/**
	 * Counts the three groups against today's date formatted as yyyyMMdd; each badge is hidden
	 * when its count is zero or less and otherwise shows the number.
	 */
	private void updateBadges() {
		String coCode = "";
		String baseDate = "";

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		long currentTime = System.currentTimeMillis();
		baseDate = formatter.format(currentTime);
		coCode = "P04";

		int numBefore = 0;
		int numOn = 0;
		int numAfter = 0;
		numBefore = MessageStore.countMessagesStarted(this, coCode, "S40",
				baseDate);
		numOn = MessageStore.countActiveMessages(this, coCode, "S40",
				baseDate);
		numAfter = MessageStore.countExpiredMessages(this, coCode, "S40",
				baseDate);
		if (numBefore <= 0) {
			beforeBadge.setVisibility(View.GONE);
		} else {
			if (numBefore > 0) {
				beforeBadge.setVisibility(View.VISIBLE);
				beforeBadge.setBackgroundResource(R.drawable.bg_push_badge);
				beforeBadge.setText("" + numBefore);
			}
		}
		if (numOn <= 0) {
			currentBadge.setVisibility(View.GONE);
		} else {
			if (numOn > 0) {
				currentBadge.setVisibility(View.VISIBLE);
				currentBadge.setBackgroundResource(R.drawable.bg_push_badge);
				currentBadge.setText("" + numOn);
			}
		}
		if (numAfter <= 0) {
			afterBadge.setVisibility(View.GONE);
		} else {
			if (numAfter > 0) {
				afterBadge.setVisibility(View.VISIBLE);
				afterBadge.setBackgroundResource(R.drawable.bg_push_badge);
				afterBadge.setText("" + numAfter);
			}
		}

	}
	
	/**
	 * Request 102 cancelled or request 101 returning 99 reloads the list; request 101 returning 98
	 * starts a download sync instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 102 && resultCode == RESULT_CANCELED) {
			loadTickets();
		}
		if(requestCode == 101 && resultCode == 99){
			loadTickets();
		}
		if(requestCode == 101 && resultCode == 98){
			showLoadingDialog();
		}
	}

	/**
	 * super.onBackPressed finishes this screen first; when MainActivity.getState() is 0,
	 * MainActivity is then brought forward with CLEAR_TOP and a REFRESH extra.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (MainActivity.getState() == 0) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("REFRESH", true);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any sync starts, so a result broadcast is not missed.
		registerResultReceiver();

		setContentView(R.layout.ticket_list);

		// Deletes stored message files each time the screen is created, before any loading.
		MessageStore.deleteMessageFiles(this);

		// Opening the screen cancels both notifications.
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notiManager != null) {
			notiManager.cancel(PushNotifier.notificationId);
			notiManager.cancel(36868489);
		}

		currentActivity = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			subCategory = getIntent().getExtras().getString("PHONE_SUB_CATEGORY");

		// Defaults to "S40" when the extra is missing. This value selects what onPostExecute
		// counts off the badges.
		if(subCategory == null)
			subCategory = "S40";

		initViews();

		// A positive BADGE_COUNT starts a download first, whose result later reloads the list;
		// only the direct-load path runs the update check.
		if (extras != null && getIntent().getExtras().getInt("BADGE_COUNT", 0) > 0) {
			showLoadingDialog();
		} else {
			loadTickets();
			// 앱 업데이트 체크
			setAppUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentActivity = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		registerResultReceiver();

		// setIntent makes the getIntent calls below read the new extras.
		setIntent(intent);

		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notiManager != null){
			notiManager.cancel(PushNotifier.notificationId);
			notiManager.cancel(36868489);
		}

		Bundle extras = getIntent().getExtras();
		// When the new intent has no extras, subCategory keeps its value from the previous intent.
		if (extras != null)
			subCategory = getIntent().getExtras().getString("PHONE_SUB_CATEGORY");

		if (subCategory == null)
			subCategory = "S40";

		initViews();

		if (extras != null && getIntent().getExtras().getInt("BADGE_COUNT", 0) > 0) {
			showLoadingDialog();
		} else {
			loadTickets();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterResultReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerResultReceiver();
		if (onResumeRefresh) {
			loadTickets();
			setRefreshPageOnResume(false);
		}
		if (onResumeBadgeCount) {
			showLoadingDialog();
			setQueryBadgeOnResume(false);
		}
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
	 * onPreExecute shows the dialog and empties the adapter, doInBackground reads and marks
	 * tickets, and onPostExecute fills the adapter, refreshes badges and dismisses the dialog.
	 */
	class LoadTicketsTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<PushMessage> tickets = null;
		private boolean dataSet;
		private boolean needBadgeUpadte = false;

		/**
		 * Number of tickets read; zero makes onPostExecute show the sample layout instead of the
		 * list.
		 */
		private int baseNum = 0;
		public LoadTicketsTask() {
			dataSet = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			synchronized (this) {
				tickets = MessageStore.getMessageListByCategory(TicketListActivity.this, "P04", "S40");
				// A null list leaves dataSet false and baseNum 0, so nothing is added and the
				// sample layout shows.
				if (tickets != null) {
					// Tickets whose client id is not in this list get the fixed sort key
					// "999999999".
					ArrayList<String> clientIds = MessageStore.getClientIdsForCategory(TicketListActivity.this, "P04", "S40");
					for (int i = 0; i < tickets.size(); i++) {
						boolean exist = false;
						for (int j = 0; j < clientIds.size(); j++) {
							if (tickets.get(i).getClientId().equals(clientIds.get(j))) {
								exist = true;
							}
						}
						if (!exist) {
							tickets.get(i).setSortKey("999999999");
						}
						// Only message types "002" and "004" are marked opened and tracked as
						// unread.
						if (tickets.get(i).getMessageType().equals("002") || tickets.get(i).getMessageType().equals("004")) {
							if (tickets.get(i).getOpenFlag().equals("N")) {
								MessageStore.markOpenedAndRemove(TicketListActivity.this, tickets.get(i).getMessageId(), tickets.get(i).getMessageKey());
							}

							if (tickets.get(i).getReadDate().equals("")) {
								// needBadgeUpadte becomes true only when addUnreadEntry returns
								// true for at least one ticket.
								if (MessageStore.addUnreadEntry(TicketListActivity.this, tickets.get(i).getMessageId(), tickets.get(i).getMessageKey())) {
									needBadgeUpadte = true;
								}
							}
						}
						baseNum++;
					}
					dataSet = true;
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void voids) {
			if(baseNum <= 0){		// 보유 티켓이 없을경우
				listView.setVisibility(View.GONE);
				sampleLayout.setVisibility(View.VISIBLE);
			}else {
				listView.setVisibility(View.VISIBLE);
				sampleLayout.setVisibility(View.GONE);
				// Badges are refreshed only when tickets exist.
				updateBadges();
			}

			// On the UI thread: the badge count reads and closes the shared mpost.db handle, which
			// the UI thread uses too.
			if (needBadgeUpadte) {
				BadgeCounter counter = new BadgeCounter(TicketListActivity.this);
				counter.sendBadgeCount();
				// Follows the badge count with a syncAppDate request carrying empty sequence and
				// context.
				SyncTask.createSyncAppDateTask(TicketListActivity.this, "", "");
			}

			if (dataSet) {
				// Added here on the UI thread: a ListView's adapter may change only there.
				for (PushMessage ticket : tickets) {
					adapter.addTicket(ticket);
				}
			 adapter.notifyDataSetChanged();
			}

			// Runs after every load, whether or not tickets were found, and is followed by a fresh
			// badge count.
			MessageStore.deleteMessage(TicketListActivity.this, subCategory);
			BadgeCounter counter = new BadgeCounter(TicketListActivity.this);
			counter.sendBadgeCount();

			try {
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// Nulled so the next showLoadingDialog or onPreExecute creates a new dialog.
					loadingDialog = null;
				}
			} catch (IllegalArgumentException e) {
				// Ignore failures while dismissing the dialog
			}
		}

		@Override
		protected void onPreExecute() {
			// Reuses a dialog already shown by showLoadingDialog, so a download followed by a
			// reload keeps one dialog until onPostExecute.
			if (loadingDialog == null){
				loadingDialog = new LoadingDialog(TicketListActivity.this);
				loadingDialog.show();
			}
			listView.clearChoices();
			listView.clearFocus();
			adapter.clearTickets();
			adapter.notifyDataSetChanged();

			TicketTopBar.setupTopBar(TicketListActivity.this,
					R.string.ticket_topbt_ticket, R.drawable.btn_top_left_bg,
					R.string.ticket_topbt_home, topLeftClickListener);

		}

	}

}
