package com.wellevel.mpost.view.bill;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.AlimeMainActivity;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.bill.model.UserAccount;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.control.bill.BillDownTask;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.view.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bill list: the stored bills (P01) by month in an expandable list, drawn by BillListAdapter from
 * DataUtil.groupContents, with DataUtil.readCountSummary's row (total and unread count) as the last
 * group. Tapping a bill opens BillContentsActivity. The bottom message button opens the bill
 * messages (S10) and swaps to a badge variant when unread messages exist, like GasMainActivity's.
 *
 * Extras: BADGE_COUNT (new bills waiting on the server; a positive count downloads them first),
 * ViewType (handed on to BillContentsActivity) and BILL_MESSAGE_BADGE_COUNT (added to the message
 * badge).
 */
public class BillExpandableListActivity extends Activity {

	// 현재 실행 중인 인스턴스
	public static Activity instance;

	/**
	 * Number of checked bills. BillListAdapter raises or lowers it when a row's toggle changes.
	 */
	public int selectedCount = 0;

	private int badgeCount = 0;
	private int viewType = 0;

	/**
	 * Count passed in by the launching intent. It is added to the stored not-badged count and
	 * reset to 0 once the message screen is opened.
	 */
	private int billMessageBadgeCount = 0;

	/**
	 * 0 hides the rows' check toggles (BillListAdapter.updateToggleVisibility).
	 */
	private int lockMode = 0;

	private ExpandableListView listView;
	private ToggleButton allToggle;
	private BillListAdapter adapter;

	private List<UserAccount> groups;
	private List children;
	private int totalCount = 0;
	private int newCount = 0;

	private Button messageButton;
	private LinearLayout messageWithBadgeButton;
	private TextView messageWithBadgeText;
	private TextView badgeCountText;

	private void readExtras(Intent intent) {
		badgeCount = intent.getIntExtra("BADGE_COUNT", 0);
		viewType = intent.getIntExtra("ViewType", 0);
		billMessageBadgeCount = intent.getIntExtra("BILL_MESSAGE_BADGE_COUNT", 0);
	}

	private void setupViews() {
		findViewById(R.id.bill_list_toppre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		allToggle = (ToggleButton) findViewById(R.id.bill_list_all_toggle);
		if (lockMode == 0) {
			allToggle.setVisibility(View.GONE);
		}

		listView = (ExpandableListView) findViewById(R.id.bill_expandablelist);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				openBillContents(groupPosition, childPosition);
				return true;
			}
		});

		// 하단 메세지 버튼
		View.OnClickListener messageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasAlimeMessages()) {
					Intent intent = new Intent(BillExpandableListActivity.this, AlimeMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("BADGE_COUNT", billMessageBadgeCount);
					intent.putExtra("PHONE_SUB_CATEGORY", "S10");
					startActivity(intent);
					billMessageBadgeCount = 0;
				} else {
					showNoMessageDialog();
				}
			}
		};
		messageButton = (Button) findViewById(R.id.bill_message_btn);
		messageButton.setOnClickListener(messageClickListener);
		messageButton.setText(getText(R.string.bill_alime));

		messageWithBadgeButton = (LinearLayout) findViewById(R.id.bill_message_with_badge_btn);
		messageWithBadgeButton.setOnClickListener(messageClickListener);
		messageWithBadgeText = (TextView) findViewById(R.id.bill_message_with_badge_text_btn);
		messageWithBadgeText.setText(getText(R.string.bill_alime));
		badgeCountText = (TextView) findViewById(R.id.bill_message_with_badge_count_btn);
	}

	/**
	 * Reads the bills from the database and rebuilds the list with every group expanded.
	 */
	private void loadBills() {
		String lang = getResources().getConfiguration().locale.toString().substring(0, 2);
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(this).getReadableDatabase();

		Cursor cursor = db.rawQuery(SQLQueryManager.getGroupedContentsQuery("P01", "", "", 0, 0), null);
		Map allData = DataUtil.groupContents(cursor, lang);
		groups = (List<UserAccount>) allData.get("GROUP");
		children = (List) allData.get("CHILD");
		int visibleCount = ((Integer) allData.get("CHILD_CNT")).intValue();

		// The count row (empty card type) closes the list as a group without children.
		UserAccount countRow = DataUtil.readCountSummary(
				db.rawQuery(SQLQueryManager.getNewContentsCountQuery("P01", "", "", ""), null));
		totalCount = countRow.getRetryCount();
		newCount = countRow.getTimeoutSec();
		groups.add(countRow);
		while (children.size() < groups.size()) {
			children.add(new ArrayList<UserAccount>());
		}
		db.close();

		selectedCount = 0;
		adapter = new BillListAdapter(this, lockMode, allToggle, groups, children, totalCount, visibleCount);
		listView.setAdapter(adapter);
		for (int i = 0; i < groups.size(); i++) {
			listView.expandGroup(i);
		}
		adapter.expandedAll = true;
	}

	/**
	 * Opens the tapped bill like MainActivity.openBillContents. POSITION is the bill's place in the
	 * whole list, in the order BillContentsActivity pages through.
	 */
	private void openBillContents(int groupPosition, int childPosition) {
		UserAccount row = (UserAccount) adapter.getChild(groupPosition, childPosition);
		int position = childPosition;
		for (int i = 0; i < groupPosition; i++) {
			position += ((List) children.get(i)).size();
		}

		SQLiteDatabase db = DatabaseOpenHelper.getInstance(this).getWritableDatabase();
		Cursor cursor = db.rawQuery(SQLQueryManager.getContentsBySeqnoQuery(row.getCardType()), null);
		UserAccount aBill = DataUtil.readContentsDetail(cursor);

		Intent intent = new Intent(this, BillContentsActivity.class);
		intent.putExtra("_id", aBill.getCardNumber());
		intent.putExtra("PHONE_MAIN_CATEGORY_CODE", aBill.getBankAccount());
		intent.putExtra("PHONE_SUB_CATEGORY_CODE", aBill.getBranchCode());
		intent.putExtra("SERVICE_SEQNO", aBill.getPointBalance());
		intent.putExtra("DISPLAY_CLIENT_NAME", aBill.getCouponCode());
		intent.putExtra("CONTENTS_FILE_PATH", aBill.getCardExpiry());
		intent.putExtra("CONTENTS_SEQNO", aBill.getCardType());
		intent.putExtra("CONTENTS_TITLE", aBill.getBankName());
		intent.putExtra("READ_FLAG", aBill.getTermsUrl());
		intent.putExtra("MY_FOLDER_FLAG", aBill.getStartUrl());
		intent.putExtra("ENCRYPTION_KEY", aBill.getModelName());
		intent.putExtra("ENCRYPTION_SENTENCE", aBill.getOsVersion());
		intent.putExtra("ENCRYPTION_TYPE_CODE", aBill.getAppVersion());
		intent.putExtra("AFFILIATE", aBill.getPushToken());
		intent.putExtra("MEMBERSHIP_SERVICE_CODE", aBill.getServiceCode());
		intent.putExtra("SEND_DATE", aBill.getCarrier());
		intent.putExtra("CLIENT_COM_SEQNO", aBill.getMemo());
		intent.putExtra("SAMPLE_FLAG", false);
		intent.putExtra("MYFOLDER_FLAG", false);
		intent.putExtra("NEWMSG_FLAG", false);
		intent.putExtra("SEARCH_FLAG", false);
		intent.putExtra("SERVER_CLIENT_SEQNO", aBill.getCardType());
		intent.putExtra("TOTAL_CNT", totalCount);
		intent.putExtra("NEW_CNT", newCount);
		intent.putExtra("ViewType", viewType);
		intent.putExtra("POSITION", position);

		startActivityForResult(intent, 0);

		db.close();
	}

	/**
	 * Downloads the new bills the server announced, then shows the list again.
	 */
	private void downloadBills() {
		badgeCount = 0;
		new BillDownTask(this) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (instance != null) {
					loadBills();
				}
			}
		}.execute(new Void[0]);
	}

	/**
	 * True when the store holds messages for "P05"/"S10" or a count was passed in by the intent.
	 */
	private boolean hasAlimeMessages() {
		return MessageStore.getMessageListByCategory(this, "P05", "S10").size() > 0
				|| billMessageBadgeCount > 0;
	}

	private void showNoMessageDialog() {
		DialogHelper dialog = new DialogHelper(this);
		dialog.setContentText(R.string.title_nomessage);
		dialog.setConfirmButton("", new ResultCallback() {
			@Override
			public void onResult(String value) {

			}
		});
		dialog.show();
	}

	private void updateMessageBadge() {
		// Stored not-badged count plus the intent count; ten or more shows "9+".
		int notBadged = MessageStore.countNotBadged(this, "P05", "S10");
		notBadged += billMessageBadgeCount;

		if (notBadged > 0) {
			badgeCountText.setText(notBadged >= 10 ? "9+" : "" + notBadged);
			messageWithBadgeButton.setVisibility(View.VISIBLE);
			messageButton.setVisibility(View.GONE);
		} else {
			messageWithBadgeButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bill_expandablelist);

		instance = BillExpandableListActivity.this;

		readExtras(getIntent());
		setupViews();
		loadBills();

		if (badgeCount > 0) {
			downloadBills();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		readExtras(intent);
		if (badgeCount > 0) {
			downloadBills();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The bill screen may have read, locked or deleted bills.
		if (requestCode == 0) {
			loadBills();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateMessageBadge();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After this activity finishes, MainActivity is brought up with REFRESH only when its
		// state is 0.
		if (MainActivity.getState() == 0) {
			Intent intent = new Intent(BillExpandableListActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("REFRESH", true);

			startActivity(intent);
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
}
