/*
 * Lists the user's owned brands with their payment-alarm settings, plus two fixed rows for the
 * global alarm display modes that open AlimTypeActivity. onCreate loads strings and views, then
 * loadAlarmList reads brand rows from the database and keeps those in the owned-brand map. It
 * inflates one row per brand into the alarm layout and stacks rows vertically with
 * chainItemsBelow. The fixed rows are labelled from AppPreferences by addBrandItem and relabelled
 * in onActivityResult when AlimTypeActivity returns RESULT_OK. Rows are told apart by the view ids
 * set when they are inflated, which is also what itemClickListener switches on.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.CommonUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.data.db.DatabaseHelper;
import com.wellevel.mpost.data.db.OwnedBrandDao;
import com.wellevel.mpost.data.db.SqlQueryBuilder;
import com.wellevel.mpost.data.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetAlarm extends Activity {
	
	// Request code for AlimTypeActivity
	static final int ALIMTYPE             = 3;
	
	/** 
	 * Variables
	 */
    TextView mTxtNote6;

	Button mBtnBack;

	/**
	 * Value of the STATUS extra, set to an empty string when missing; only "MAIN" keeps the
	 * layout's own back-button text.
	 */
	String mStatus;

	// Language strings
	String str_payday;
	String str_notice;
	String str_dday;
	String str_no;
	String str_won;
	String str_nolimit;
	String str_card_empty;
	String str_no_card3;
	
	/**
	 * Kept as fields so onActivityResult can find and relabel the fixed row in each area.
	 */
	private RelativeLayout area31, area32;
	
	/**
	 * Owned brands built by loadAlarmList; each entry's BRAND_NUM doubles as the view id of its
	 * row.
	 */
	List<ContentValues> brandList;
	
	/**
	 * Next view id for a brand row; reset to 100 on every loadAlarmList call, so ids run 100, 101,
	 * 102 and on in query order.
	 */
	int sedNum = 100;
	
	/** 
	 * Constant Variables
	 */
	private final String TAG = SetAlarm.class.getSimpleName();

	protected LayoutInflater mInflater = null;

	// Brand item click listener
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			// Dispatches on the view id, which for brand rows is the BRAND_NUM assigned in
			// loadAlarmList; ids without a case do nothing.
			switch (v.getId()) {
			case 100:
				openAlimType(0);
				break;

			case 420:
				openAlimType(1);
				break;

			}

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_08_alarm);
		mInflater = LayoutInflater.from(this);

		mStatus = getIntent().getStringExtra("STATUS");
		
		str_payday = getResources().getString(R.string.str_alarm_payday);
		str_notice = getResources().getString(R.string.alime_popup_notice);
		str_dday = getResources().getString(R.string.str_alarm_alarm_dday);
		str_no = getResources().getString(R.string.str_alarm_alarm_no);
		str_won = getResources().getString(R.string.str_title_exp_lim_won);
		str_nolimit = getResources().getString(R.string.str_title_exp_lim_noAlarm);
		str_card_empty = getResources().getString(R.string.str_alarm_card_empty);
		str_no_card3 = getResources().getString(R.string.str_alarm_card3_note);
		
		mTxtNote6 = (TextView)findViewById(R.id.txtAlarmNote6);
		
		mBtnBack = (Button) findViewById(R.id.btnAlarmBack);
		
        if (CommonUtil.isEmpty(mStatus)) {
            mStatus = "";
        }

		// Any status other than MAIN, including a missing one, relabels the back button with the
		// common back text.
		if (!mStatus.equals( "MAIN")) {
			mBtnBack.setText(R.string.common_back);
		}	

		findViewById(R.id.btnAlarmBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must run after setContentView and after mInflater is set, since it inflates rows into
		// views of this layout.
		loadAlarmList();
	}

	private void openAlimType(int i) { 
		Context ctx = getApplicationContext();
		Intent intent = new Intent(ctx, AlimTypeActivity.class);
		
		// The type is 0 or 1 from itemClickListener, or 10001 or 10002 from the fixed rows;
		// onActivityResult reads a type from the result to pick which row to refresh.
		intent.putExtra("type", i);
		startActivityForResult(intent, ALIMTYPE);
	}

    protected void loadAlarmList() {

		// Brand array loading
        DatabaseHelper aH = DatabaseHelper.getInstance(this);
        SQLiteDatabase db = aH.getReadableDatabase();
        // Reads every client company row. The cursor and database are closed in finally even if a
        // column lookup throws, and an exception only logs, leaving clientCom with the rows read
        // so far.
        Cursor cur = db.rawQuery(SqlQueryBuilder.selectClientComList(), null);
        
        List<ContentValues> clientCom = new ArrayList<ContentValues>();
        ContentValues brandCom;

        try {
            cur.moveToFirst();

            while( !cur.isAfterLast() ) {

                // mainCategoryCodes 카테고리 검색
                String mainCateCds = cur.getString(cur.getColumnIndex("mainCategoryCodes"));
                // Rows with a null or empty mainCategoryCodes are skipped entirely.
                if( mainCateCds != null && !mainCateCds.equals("") ) {
                    brandCom = new ContentValues();
                    // Cursor position is stored here but is replaced by a sequential number when
                    // owned brands are copied below.
                    brandCom.put("BRAND_NUM", cur.getPosition() );
                    brandCom.put("BRAND_SEQ", cur.getString(cur.getColumnIndex("clientComSeqno")));
                    brandCom.put("BRAND_NAME",cur.getString(cur.getColumnIndex("clientComName")));
                    brandCom.put("BRAND_LIMIT_CASH", cur.getString(cur.getColumnIndex("cashLimit")));
                    brandCom.put("BRAND_ALARM_PERIOD", cur.getString(cur.getColumnIndex("alramPeriod")));
                    brandCom.put("BRAND_ALARM_SET", cur.getString(cur.getColumnIndex("alarmSet")));

                    clientCom.add(brandCom);
                }

                cur.moveToNext();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        } finally {
            cur.close();
            db.close();
        }

		// Keys are compared against BRAND_SEQ strings, so only companies present in this map
		// survive the next loop.
		Map<?, ?> myBrandMap = new OwnedBrandDao(this).getOwnedBrandMap();
		
		brandList = new ArrayList<ContentValues>(); // 브랜드
		sedNum =100;
		// 내가 갖고 있는 브랜드를 brandList 에 모음
		for(int j = 0; j < clientCom.size() ; j++){
			// Only my brands
            if (myBrandMap.containsKey(clientCom.get(j).getAsString("BRAND_SEQ"))) {
				ContentValues valuesApply = new ContentValues();
				// 100 ~ 
				valuesApply.put("BRAND_NUM", sedNum ++);
				valuesApply.put("BRAND_SEQ", clientCom.get(j).getAsString("BRAND_SEQ"));
				valuesApply.put("BRAND_NAME", clientCom.get(j).getAsString("BRAND_NAME"));
				valuesApply.put("BRAND_LIMIT_CASH", clientCom.get(j).getAsString("BRAND_LIMIT_CASH"));
				valuesApply.put("BRAND_ALARM_PERIOD", clientCom.get(j).getAsString("BRAND_ALARM_PERIOD"));
				valuesApply.put("BRAND_ALARM_SET", clientCom.get(j).getAsString("BRAND_ALARM_SET"));
				brandList.add(valuesApply);
			}
		}

        area31 = (RelativeLayout) findViewById(R.id.areaAlarm3_1);
        // Fixed row for the primary alarm mode; its id 1 only has to be unique within area31, and
        // a click opens the type picker with 10001.
        addBrandItem( area31, -1, 1, "", "", null, 10001 ).setOnClickListener(
        		new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openAlimType(10001);
		}
	});
        // Called after adding the row so it and the layout's existing children are stacked.
        chainItemsBelow(area31);
        
        area32 = (RelativeLayout) findViewById(R.id.areaAlarm3_2);
        // Same as area31 but for the secondary alarm mode, tagged 10002.
        addBrandItem( area32, -1, 1, "", "", null, 10002 ).setOnClickListener(
                		new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openAlimType(10002);
		}
	});
        chainItemsBelow(area32);

        RelativeLayout alarmLayout = (RelativeLayout) findViewById(R.id.areaAlarm3);

        if( brandList.size() != 0 ) {
            for (ContentValues item : brandList) {
                final int brandPosition = item.getAsInteger("BRAND_NUM");

                // A null alramPeriod is treated as 0
                String period = item.getAsString("BRAND_ALARM_PERIOD");
                if( period == null ) {
                    period = "0";
                }

                if( period.equals("0") ) {
                    // 알림 없음
                    period = getString(R.string.str_alarm_alarm_no);
                } else {
                    // 결제알림
                    period += str_dday;
                }

                // Re-checks the raw value so a null period always ends up as str_no, whatever the
                // branch above produced.
                period = item.getAsString("BRAND_ALARM_PERIOD") == null ? str_no:period;
                addDetailItem( alarmLayout, -1, brandPosition,  item.getAsString("BRAND_NAME"),
                        str_payday + " " + str_notice + " : " + period,
                        item.getAsString( "BRAND_ALARM_PERIOD" ) ).setOnClickListener(itemClickListener);
            }
            // Runs once after all rows are in, giving every child a BELOW rule on the one before
            // it.
            chainItemsBelow(alarmLayout);
        } else {
            // With no owned brands, no rows are added and the note text explains why instead.
            mTxtNote6.setText( str_no_card3 );
        }
	}
	
	/**
	 * Stacks children in index order by giving each one a BELOW rule on the previous child's id.
	 * For children with ids 5, 1 and 7, the second sits below 5 and the third below 1. Relies on
	 * children having distinct ids within the parent.
	 */
	protected void chainItemsBelow(RelativeLayout parent) {
		final int childCount = parent.getChildCount();

		int priorId = 0;

		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			final int id = child.getId();

			RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) child
					.getLayoutParams();

			// priorId starts at 0, so the first child keeps the position its own layout params
			// give it.
			if (priorId != 0) {
				lps.addRule(RelativeLayout.BELOW, priorId);
				child.setLayoutParams(lps);
			}

			priorId = id;
		}
	}
	
	/**
	 * Inflates a two-line row, sets its texts and id, inserts it into the given group and returns
	 * it so the caller can attach a click listener.
	 */
	protected View addDetailItem(ViewGroup view, int insertAt, int viewId, String primaryTxt, String secondaryTxt, String nd) {
		View parent = mInflater.inflate(R.layout.layout_alarm_item_detail, view, false);
		TextView descPrimary = (TextView) parent.findViewById(R.id.txtAlarmItemDetailPrimary);
		TextView descSecondary = (TextView) parent.findViewById(R.id.txtAlarmItemDetailSecondary);
		descPrimary.setText(primaryTxt);
		descSecondary.setText(secondaryTxt);

		// -1 means insert before the group's last two children, so those stay at the bottom; the
		// group should already hold at least two children for this index to be valid.
		if (-1 == insertAt) {
			insertAt = view.getChildCount() - 2;
		}
		
		// The id is set before adding so chainItemsBelow and click dispatch can use it.
		parent.setId(viewId);
		
		view.addView(parent, insertAt);
		
		parent.setClickable(true);

		return parent;
	}
	
	/**
	 * Inflates a single-label row whose text shows a stored alarm display mode: 10001 reads the
	 * primary mode and any other value the secondary one. Insertion and id handling match
	 * addDetailItem.
	 */
	protected View addBrandItem(ViewGroup view, int insertAt, int viewId, String primaryTxt, String secondaryTxt, String nd, int settingAlim) {
		View parent = mInflater.inflate(R.layout.layout_alarm_item_detail2, view, false);
		TextView descPrimary = (TextView) parent.findViewById(R.id.txtAlarmItemDetailPrimary);
		int alarmMode = settingAlim == 10001 ? AppPreferences.getInstance(this).getPrimaryAlarmMode() : AppPreferences.getInstance(this).getSecondaryAlarmMode();
		setAlarmLabelText(descPrimary, alarmMode);
		
		if (-1 == insertAt) {
			insertAt = view.getChildCount() - 2;
		}
		
		parent.setId(viewId);
		
		view.addView(parent, insertAt);
		
		parent.setClickable(true);

		return parent;
	}
	

	// onActivityResult
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// A cancelled or failed pick changes nothing on screen.
			if (resultCode != RESULT_OK) {
				return;
			}

			switch (requestCode) {			

			case ALIMTYPE: // alarm type selecting request
				// A missing type extra defaults to 0, which matches neither fixed row, so no label
				// changes.
				int f_type = data.getIntExtra("type", 0);
				Log.d("asdf" , Integer.toString(f_type));
				Log.d("selectedIndex", Integer.toString(0));

				// The label is refreshed from the mode stored in AppPreferences, not from a value
				// in the result intent.
				switch(f_type){
				   case 10001:
					   setAlarmLabelInGroup(area31, AppPreferences.getInstance(this).getPrimaryAlarmMode());
					   break;
				   case 10002:
					   setAlarmLabelInGroup(area32, AppPreferences.getInstance(this).getSecondaryAlarmMode());
					   break;
				}
				
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	/**
	 * Finds the label to update by taking the first TextView of each RelativeLayout child. The
	 * outer loop keeps going, so the last matching child wins. Expects at least one such TextView
	 * in the group.
	 */
	private void setAlarmLabelInGroup(ViewGroup parentView, int labelNum) {

		// Find the label TextView inside the RelativeLayout children
		TextView label = null;
		int count = parentView.getChildCount();

		for(int i = 0; i < count; i++) {
			View cv = parentView.getChildAt(i);
			if( cv instanceof RelativeLayout ) {
				RelativeLayout r = (RelativeLayout) cv;
				int cc = r.getChildCount();
				for(int j = 0; j < cc; j++) {
					View _v = r.getChildAt(j);
					if( _v instanceof TextView ) {
						label = (TextView) _v;
						break;
					}
				}
			}
		}
		
		SetAlarm.this.setAlarmLabelText(label, labelNum);
		
	}
	
	// Sets the label text for the alarm display mode
	private void setAlarmLabelText(TextView label, int labelNum) {
		// Modes 0, 1 and 2 map to popup-and-status, popup only and status only; other values leave
		// the text as it is.
		switch(labelNum) {
		case 0:
			label.setText(getString(R.string.str_alarm_popup_and_status));
			break;
		case 1:
			label.setText(getString(R.string.str_alarm_popup));
			break;
		case 2:
			label.setText(getString(R.string.str_alarm_status));
			break;
		}
	}


	/**
	 * Called when the activity has become visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are reported only above API level FROYO, in both lifecycle
		// methods.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	/**
	 * Called when the activity is no longer visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
}
