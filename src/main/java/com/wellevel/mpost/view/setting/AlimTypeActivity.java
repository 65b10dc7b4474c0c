/*
 * Lets the user pick one of three options, 0 to 2, for the alarm setting chosen by the "type" int
 * extra: 10001 reads and writes AppPreferences alarm type 1, and 10002 reads and writes alarm type
 * 2. On start the stored option is shown by giving its image the list_select background. On back
 * press saveResult stores currentOption in the matching preference, returns RESULT_OK with the
 * same "type", and finishes. For any other type the title is not set, the option stays 0 and
 * nothing is stored, but the result is still sent.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.data.prefs.AppPreferences;

public class AlimTypeActivity extends Activity {

	String tag = "MPost : AlimTypeActivity";
	ImageView option0Image;
	ImageView option1Image;
	ImageView option2Image;
	/**
	 * Stays 0 when the type matches neither known value.
	 */
	int currentOption = 0;
	private int type;

	/**
	 * Writes currentOption to the preference that matches type; this is the only place the choice
	 * is saved.
	 */
	final void saveResult() {
		
		switch (type) {
		case 10001:
			AppPreferences.getInstance(this).setAlarmType1(currentOption);
			break;
		case 10002:
			AppPreferences.getInstance(this).setAlarmType2(currentOption);
			break;
		// Unknown types store nothing but still fall through to the result below.
		default:
		}
		
		Intent intent = new Intent();
		// Echoes the type back so the caller can tell which of the two settings changed.
		intent.putExtra("type", type);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		saveResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alim_type_layout);

		// A missing extra yields 0, which takes the default branches below.
		type = getIntent().getIntExtra("type", 0);

		option0Image = (ImageView) findViewById(R.id.imgalpN0);
		option1Image = (ImageView) findViewById(R.id.imgalpN1);
		option2Image = (ImageView) findViewById(R.id.imgalpN2);
		
		TextView titleTextView = (TextView) findViewById(R.id.title_tv);
		
		switch (type) {
		case 10001:
			titleTextView.setText(getString(R.string.str_alarm_note5_1));
			currentOption = AppPreferences.getInstance(this).getAlarmType1();
			break;
		case 10002:
			titleTextView.setText(getString(R.string.str_alarm_note5_2));
			currentOption = AppPreferences.getInstance(this).getAlarmType2();
			break;
		default:
		}

		// A stored value outside 0 to 2 leaves all three images with their layout backgrounds;
		// that value is kept and saved back unchanged on exit.
		if(currentOption==0) {
			option0Image.setBackgroundResource(R.drawable.list_select);
			option1Image.setBackgroundResource(R.drawable.list_default);
			option2Image.setBackgroundResource(R.drawable.list_default);
		} else if(currentOption==1) {
			option0Image.setBackgroundResource(R.drawable.list_default);
			option1Image.setBackgroundResource(R.drawable.list_select);
			option2Image.setBackgroundResource(R.drawable.list_default);
		} else if(currentOption==2) {
			option0Image.setBackgroundResource(R.drawable.list_default);
			option1Image.setBackgroundResource(R.drawable.list_default);
			option2Image.setBackgroundResource(R.drawable.list_select);
		}

		// Each option listener is built with this activity.
		option0Image.setOnClickListener(new AlimOption0Listener(this));
		option1Image.setOnClickListener(new AlimOption1Listener(this));
		option2Image.setOnClickListener(new AlimOption2Listener(this));

		findViewById(R.id.btnAlpBack).setOnClickListener(new AlimBackListener(this));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Analytics start and stop are reported only on API levels above FROYO.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
}
