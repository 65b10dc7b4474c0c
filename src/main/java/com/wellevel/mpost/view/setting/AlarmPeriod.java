/*
 * Lets the user pick one of four alarm periods, "0" to "3", for the brand given by the "BRAND_SEQ"
 * extra. The starting period comes from the "BRAND_ALARM_PERIOD" extra, and the matching image
 * gets the list_select background while the rest get list_default. The image and back button
 * listeners are built with this activity. On back press the value held in alarmPeriod is written
 * to the database and SetAlarm is brought forward.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ImageView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.data.db.DatabaseHelper;
import com.wellevel.mpost.data.db.SqlQueryBuilder;

public class AlarmPeriod extends Activity {

	String tag = "MPost : AlarmPeriod";
	ImageView period0Image;
	ImageView period1Image;
	ImageView period2Image;
	ImageView period3Image;
	/**
	 * String code of the chosen period; it is the value written to the database when the screen is
	 * left.
	 */
	String alarmPeriod;
	String brandSeq;

	@Override
	public void onBackPressed() {
		// Runs the update on a writable database and closes it before moving to SetAlarm.
		SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
		db.execSQL(SqlQueryBuilder.updateAlarmPeriod(brandSeq, alarmPeriod));
		db.close();
		Intent intent = new Intent(this, SetAlarm.class);
		// With CLEAR_TOP, an existing SetAlarm in the task is brought forward and the activities
		// above it are removed, rather than a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_10_alarm_period);
		
		period0Image = (ImageView)findViewById(R.id.imgalpN0);
		period1Image = (ImageView)findViewById(R.id.imgalpN1);
		period2Image = (ImageView)findViewById(R.id.imgalpN2);
		period3Image = (ImageView)findViewById(R.id.imgalpN3);
		
		brandSeq = getIntent().getStringExtra("BRAND_SEQ"); 
		alarmPeriod = getIntent().getStringExtra("BRAND_ALARM_PERIOD");
		
		// A missing extra is normalized to "0", so the later update writes "0" rather than null.
		if(alarmPeriod == null || alarmPeriod.equals("0")) {
			alarmPeriod = "0";
			period0Image.setBackgroundResource(R.drawable.list_select);
			period1Image.setBackgroundResource(R.drawable.list_default);
			period2Image.setBackgroundResource(R.drawable.list_default);
			period3Image.setBackgroundResource(R.drawable.list_default);
			
		} else {
			// A value other than "1" to "3", for example "5", leaves all four images with their
			// layout backgrounds and is saved back unchanged.
			if(alarmPeriod.equals("1")) {
				period0Image.setBackgroundResource(R.drawable.list_default);
				period1Image.setBackgroundResource(R.drawable.list_select);
				period2Image.setBackgroundResource(R.drawable.list_default);
				period3Image.setBackgroundResource(R.drawable.list_default);
				
			} else if(alarmPeriod.equals("2")) {
				period0Image.setBackgroundResource(R.drawable.list_default);
				period1Image.setBackgroundResource(R.drawable.list_default);
				period2Image.setBackgroundResource(R.drawable.list_select);
				period3Image.setBackgroundResource(R.drawable.list_default);
				
			} else if(alarmPeriod.equals("3")) {
				period0Image.setBackgroundResource(R.drawable.list_default);
				period1Image.setBackgroundResource(R.drawable.list_default);
				period2Image.setBackgroundResource(R.drawable.list_default);
				period3Image.setBackgroundResource(R.drawable.list_select);
			}
		}
		
		// The on-screen back button has its own listener, separate from onBackPressed.
		findViewById(R.id.btnAlpBack).setOnClickListener(new AlarmBackListener(this));

		period0Image.setOnClickListener(new AlarmPeriod0Listener(this));
		period1Image.setOnClickListener(new AlarmPeriod1Listener(this));
		period2Image.setOnClickListener(new AlarmPeriod2Listener(this));
		period3Image.setOnClickListener(new AlarmPeriod3Listener(this));
	}
	
	

}
