/*
 * Alarm settings screen that lists brands with their payment-day alarm period and shows two
 * selectors for how alarms are delivered. onCreate caches string resources, the inflater and the
 * note view, then calls loadBrands. loadBrands reads brands from the local database, keeps those
 * that also have qualifying TB_CONTENTS rows, and inflates one row per brand plus one status row
 * in each selector area. Tapping a brand opens SetBillAlarmPeriodActivity with its sequence and
 * period. Tapping a selector opens SetAlarmTypeActivity for a result, after which onActivityResult
 * refreshes the selector label from PreferenceStore.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetAlarmMainActivity extends Activity {
	private RelativeLayout popupArea;
	private RelativeLayout statusArea;

	protected LayoutInflater layoutInflater = null;
    Button backButton;

	TextView noteText;

	List<ContentValues> brandList;

	String entryStatus;
    String paydayLabel;
    String alarmNotice;
    String ddaySuffix;
    String noAlarmText;
    String limitWonText;
    String limitNoAlarmText;
    String cardEmptyText;
    String card3NoteText;
    /**
     * First view id given to a brand row. loadBrands resets it and hands out 100, 101 and onward
     * in brandList order, and brandClickListener reverses this by subtracting 100.
     */
    int nextBrandId = 100;

    private final String logTag = SetAlarmMainActivity.class.getSimpleName();
    
    /**
     * Chains each child BELOW the one before it in child order, so rows inserted with addView
     * display in insertion order; the first child keeps its own rules. For example, children with
     * ids 5, 100 and 101 get 100 below 5 and 101 below 100. A child with id 0 leaves the next
     * child unchained, because 0 means there is no previous view.
     */
    protected void relayoutChildrenBelow(RelativeLayout area) {
        int childCount = area.getChildCount();
        int lastId = 0;

        for (int i = 0; i < childCount; i++) {
            View child = area.getChildAt(i);
            int id = child.getId();
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) child.getLayoutParams();
            if (0 != lastId) {
                p.addRule(RelativeLayout.BELOW, lastId);
                child.setLayoutParams(p);
            }
            lastId = id;
        }
    }
    
    protected View addDetailItem(ViewGroup area, int index, int id, String main, String sub, String value) {
		final LayoutInflater inflater = layoutInflater;
		final View itemView = inflater.inflate(R.layout.layout_alarm_item_detail, area, false);
		
		TextView titleView = (TextView) itemView.findViewById(R.id.txtAlarmItemDetailPrimary);
		TextView contentsView = (TextView) itemView.findViewById(R.id.txtAlarmItemDetailSecondary);
        
        titleView.setText(main);
        contentsView.setText(sub);

        // An index of -1 inserts the row two places before the end, so the area's last two
        // children stay after it. With 5 children the row goes to position 3. The area needs at
        // least two children for this.
        int toPosition = (-1 == index) ? area.getChildCount() - 2 : index;

		itemView.setId(id);
		area.addView(itemView, toPosition);
		itemView.setClickable(true);
		
		return itemView;
	}

	
	/**
	 * Inflates a delivery-type row and labels it from the preference its type selects: 10001 reads
	 * the receive type, and any other value reads the payment type.
	 */
	protected View addStatusItem(ViewGroup area, int index, int id, String main, String sub, String value, int type) {
		
		final LayoutInflater inflater = layoutInflater;
		final View itemView = inflater.inflate(R.layout.layout_alarm_item_detail2, area, false);
		
		TextView statusView = (TextView) itemView.findViewById(R.id.txtAlarmItemDetailPrimary);
        
        setStatusLabel(statusView, type == 10001 ? PreferenceStore.getInstance(this).getReceiveAlimType() : PreferenceStore.getInstance(this).getPaymentAlimType());

        int toPosition = (-1 == index) ? area.getChildCount() - 2 : index;

		itemView.setId(id);
		area.addView(itemView, toPosition);
		itemView.setClickable(true);
		
		return itemView;
	}

	
	/**
	 * Finds the label to refresh by taking the first TextView inside each RelativeLayout child;
	 * across children the last match wins. It then applies the text for selectedIndex.
	 */
	private void setAreaStatusText(ViewGroup area, int selectedIndex) {
		
		int childCount = area.getChildCount();
		TextView statusView = null;
		
		for (int i = 0; i < childCount; i++) {
			
			View child = area.getChildAt(i);
			
			if (child instanceof RelativeLayout) {
				
				int childCount1 = ((RelativeLayout)child).getChildCount();
				for(int j = 0; j < childCount1; j++) {
					if(((RelativeLayout)child).getChildAt(j) instanceof TextView) {
						statusView = (TextView)((RelativeLayout)child).getChildAt(j);
						break;
					}
				}
			}
		}
		            
        setStatusLabel(statusView, selectedIndex);
	}
	
	
	/**
	 * Maps 0, 1 and 2 to the popup-and-status, popup-only and status-only texts. Any other index
	 * returns early and leaves the current text.
	 */
	private void setStatusLabel(TextView area, int selectedIndex) {
		
		String statusStr = null;
		
            switch (selectedIndex) {
			case 0:
				statusStr = getString(R.string.str_alarm_popup_and_status);
				break;
			case 1:
				statusStr = getString(R.string.str_alarm_popup);
				break;
			case 2:
				statusStr = getString(R.string.str_alarm_status);
				break;
			default:
				return;
			}

		area.setText(statusStr);
	}
	
	/**
	 * Turns a row id back into a brandList index, so id 102 reads brandList.get(2), the third kept
	 * brand. Only brand rows from loadBrands carry this listener, so ids below 100 never reach it.
	 */
	private View.OnClickListener brandClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int id = v.getId();

			Context context = getApplicationContext();
			Intent intent = new Intent(context, SetBillAlarmPeriodActivity.class);
			
			intent.putExtra("BRAND_SEQ", brandList.get(id-100).getAsString("BRAND_SEQ"));
			intent.putExtra("BRAND_ALARM_PERIOD", brandList.get(id-100).getAsString("BRAND_ALARM_PERIOD"));

			startActivity(intent);
		}
	};
	
    protected void loadBrands() {
        SQLiteDatabase reader = DatabaseOpenHelper.getInstance(this).getReadableDatabase();
        Cursor cursor = reader.rawQuery(SQLQueryManager.getBrandSelect(), null);

        List<ContentValues> tmpList = new ArrayList<ContentValues>();
        try {
            final String affiliate = "mainCategoryCodes";
        	
            // Rows with a null or empty mainCategoryCodes are skipped. An exception while reading
            // stops the scan but keeps the rows already collected, and the finally block closes
            // the cursor and database either way.
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {

            	String affiliateValue = cursor.getString(cursor.getColumnIndex(affiliate));
            	
            	// Keep only brands that have main category codes
            	if(affiliateValue != null && !affiliateValue.equals(""))
            	{            	
					ContentValues row = new ContentValues();
					row.put("BRAND_NUM", cursor.getPosition());
					row.put("BRAND_SEQ", cursor.getString(cursor.getColumnIndex("clientComSeqno")));
					row.put("BRAND_NAME", cursor.getString(cursor.getColumnIndex("clientComName")));
					row.put("BRAND_LIMIT_CASH", cursor.getString(cursor.getColumnIndex("cashLimit")));
					row.put("BRAND_ALARM_PERIOD", cursor.getString(cursor.getColumnIndex("alramPeriod")));
					row.put("BRAND_ALARM_SET", cursor.getString(cursor.getColumnIndex("alarmSet")));
	
					tmpList.add(row);
            	}
				
				cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.logErrorIfDebug(logTag, e.toString());
        } finally {
            cursor.close();
            reader.close();
        }
        
        // Keep only brands that appear in the contents table
        Map<String, String> affiliateList = queryBrandAffiliates();

        // The second pass keeps a brand only if its clientComSeqno is a key in the TB_CONTENTS
        // map. It renumbers BRAND_NUM from 100 so the ids stay contiguous after filtering: brands
        // kept from scan positions 0 and 4 become 100 and 101.
        brandList = new ArrayList<ContentValues>();
        nextBrandId = 100;
        for(int i=0; i < tmpList.size(); i++) {
        	if(affiliateList.containsKey(tmpList.get(i).getAsString("BRAND_SEQ"))) {
        		ContentValues row = new ContentValues();
        		row.put("BRAND_NUM", nextBrandId++);
        		row.put("BRAND_SEQ", tmpList.get(i).getAsString("BRAND_SEQ"));
        		row.put("BRAND_NAME", tmpList.get(i).getAsString("BRAND_NAME"));
        		row.put("BRAND_LIMIT_CASH", tmpList.get(i).getAsString("BRAND_LIMIT_CASH"));
        		row.put("BRAND_ALARM_PERIOD", tmpList.get(i).getAsString("BRAND_ALARM_PERIOD"));
        		row.put("BRAND_ALARM_SET", tmpList.get(i).getAsString("BRAND_ALARM_SET"));
        		brandList.add(row);
        	}
        }
        
        // Alarm type selectors
        popupArea = (RelativeLayout)findViewById(R.id.areaAlarm3_1);
        // Both selector rows use id 1 within their own area. The type code, 10001 or 10002,
        // decides which preference labels the row and which selector it opens.
        addStatusItem(popupArea, -1, 1, "", "", null, 10001)
			.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	openAlarmTypeSelector(10001);
	        }
	    });
      
        // Update layout
    	this.relayoutChildrenBelow(popupArea);
        
        statusArea = (RelativeLayout)findViewById(R.id.areaAlarm3_2);
        addStatusItem(statusArea, -1, 1, "", "", null, 10002)
			.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	openAlarmTypeSelector(10002);
	        }
	    });
        
        // Update layout
        this.relayoutChildrenBelow(statusArea);
       

		// Add
		RelativeLayout brandArea = (RelativeLayout) findViewById(R.id.areaAlarm3);
		
		// If not present, show note text
		if (brandList.size() == 0)
		{
			noteText.setText(card3NoteText);
		}
		
		// Add if present
		else
		{
			for (ContentValues brand : brandList) {

				// A null period is treated as "0", which selects the no-alarm text. Any other
				// value is shown followed by ddaySuffix, so "3" becomes "3" plus that suffix.
				String alramPeriod = brand.getAsString("BRAND_ALARM_PERIOD");
				if (alramPeriod == null) { alramPeriod = "0"; }
				
				String mentLabel = (alramPeriod.equals("0")) ? getString(R.string.str_alarm_alarm_no) : alramPeriod + ddaySuffix;
				
				if (brand.getAsString("BRAND_ALARM_PERIOD") == null) { mentLabel = noAlarmText; }

				// The second line reads paydayLabel, alarmNotice, " : " and then the period label.
				// The row id is BRAND_NUM, which lets the click listener find the brand.
				addDetailItem(brandArea, -1, brand.getAsInteger("BRAND_NUM"), brand.getAsString("BRAND_NAME"), paydayLabel + " " + alarmNotice + " : " + mentLabel, brand.getAsString("BRAND_ALARM_PERIOD")).setOnClickListener(brandClickListener);
			}

			// Update layout
			this.relayoutChildrenBelow(brandArea);
		}
    }
    
    /**
     * Returns a map from CLIENT_COM_SEQNO to AFFILIATE for TB_CONTENTS rows that have main
     * category P01, an eight-character BILL_RECEIPT_DATE and a MY_FOLDER_FLAG of N or L. Rows
     * whose sequence DataUtil.isEmpty reports as empty are skipped, and when a sequence repeats
     * the later row's affiliate is kept. An empty map makes loadBrands keep no brands.
     */
    public synchronized Map<String, String> queryBrandAffiliates() {
    	
    	Map<String, String> result = new HashMap<String, String>(); 
            	
		 StringBuilder combinationQuery = new StringBuilder();
		 combinationQuery.append("\n SELECT CLIENT_COM_SEQNO , " + "AFFILIATE" + " " +
				    			 "\n   FROM TB_CONTENTS" +
				    			 "\n  WHERE PHONE_MAIN_CATEGORY_CODE = 'P01'" +
				    			 "\n" + "  AND LENGTH(" + "BILL_RECEIPT_DATE" + ") = 8" +
				    			 "\n" + "    AND " + "MY_FOLDER_FLAG" + " in ('" + "N" + "', '" + "L" + "');");
		 
		 Logger.log(logTag, combinationQuery.toString());
		 
		 SQLiteDatabase reader = DatabaseOpenHelper.getInstance(this).getReadableDatabase();
		 Cursor cursor = reader.rawQuery(combinationQuery.toString(), null);
		 
		 // Make sure there's at least one row
		 if(cursor.getCount() > 0)
		 {
			 cursor.moveToFirst();

		     while (cursor.isAfterLast() == false)
		     {
		            // Skip rows without a client company seqno
		            if ( !DataUtil.isEmpty(cursor.getString(cursor.getColumnIndex("CLIENT_COM_SEQNO"))) )
		            { result.put(cursor.getString(cursor.getColumnIndex("CLIENT_COM_SEQNO")), cursor.getString(cursor.getColumnIndex("AFFILIATE"))); }
		            
		            cursor.moveToNext();
		     }
		     
		 }
		 
		 cursor.close();
		 reader.close();

    	
    	return result;
    }
    
    
    /**
     * Request code 3 is the code onActivityResult checks, and the type code is passed in the
     * "type" extra.
     */
    private void openAlarmTypeSelector(int type) {
    	Context context = getApplicationContext();
    	Intent intent = new Intent(context, SetAlarmTypeActivity.class);
    	intent.putExtra("type", type);
		startActivityForResult(intent, 3);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The returned "type" extra picks which area to refresh, and
        // the label text comes from the stored preference, not from the result intent. Any other
        // type leaves both areas unchanged.
        if (resultCode != RESULT_OK) return;

    	if(requestCode == 3) {
    		
    		int selectedIndex = 0;
            int type = data.getIntExtra("type", 0);
			Log.d("asdf", type+"");
			Log.d("selectedIndex", selectedIndex+"");
    		switch (type) {
    		case 10001:
    			selectedIndex = PreferenceStore.getInstance(this).getReceiveAlimType();
    			setAreaStatusText(popupArea, selectedIndex);
    			break;
    		case 10002:
    			selectedIndex = PreferenceStore.getInstance(this).getPaymentAlimType();
    			setAreaStatusText(statusArea, selectedIndex);
    			break;
    		}
    	} 

    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_08_alarm);

        layoutInflater = LayoutInflater.from(this);
        
        Intent prevIntent = getIntent();
        entryStatus = prevIntent.getStringExtra("STATUS");

        paydayLabel = getResources().getString(R.string.str_alarm_payday);
        alarmNotice = getResources().getString(R.string.alime_popup_notice);
        ddaySuffix = getResources().getString(R.string.str_alarm_alarm_dday);
        noAlarmText = getResources().getString(R.string.str_alarm_alarm_no);
        limitWonText = getResources().getString(R.string.str_title_exp_lim_won);
        limitNoAlarmText = getResources().getString(R.string.str_title_exp_lim_noAlarm);
        cardEmptyText = getResources().getString(R.string.str_alarm_card_empty);
        card3NoteText = getResources().getString(R.string.str_alarm_card3_note);
        
        noteText = (TextView)findViewById(R.id.txtAlarmNote6);

        backButton = (Button) findViewById(R.id.btnAlarmBack);
        // A missing STATUS extra is treated as empty. Unless the value is "MAIN", the back button
        // shows the common back text.
        if(DataUtil.isEmpty(entryStatus)) entryStatus = "";
        if(!entryStatus.equals("MAIN"))
        	backButton.setText(R.string.common_back);
        
        findViewById(R.id.btnAlarmBack).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Called last because it uses noteText, the cached strings and layoutInflater set above.
        loadBrands();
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
