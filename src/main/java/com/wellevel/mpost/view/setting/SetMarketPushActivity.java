/*
 * Lets the user switch marketing push consent on or off and save it. The stored choice from
 * RegisterPrefs is copied into savedPushEnabled, and the toggle flips pushEnabled. The confirm
 * button is enabled only while those two values differ. Confirming shows a dialog with today's
 * date. Accepting the dialog records the choice, the agreement time and a "push" entry in the
 * update list, then calls DeviceRegistrar.create.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.device.DeviceRegistrar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetMarketPushActivity extends Activity{

	String TAG = "MPost : SetMarketPushActivity";
	Button pushToggleButton;
	Button confirmButton;
	Button cancelButton;
	TextView pushSwitchText;

	/**
	 * Static, so both values are shared by every instance of this screen and outlive it;
	 * refreshPushState resets them from preferences on each onCreate.
	 */
	static boolean savedPushEnabled;
	static boolean pushEnabled;
	
	/**
	 * Greys out confirm and syncs the toggle image, the label and pushEnabled with the stored
	 * consent; it must run after the views are looked up in onCreate.
	 */
	private void refreshPushState() {
        this.confirmButton.setBackgroundResource(R.drawable.btn_c_pass_inact);
		savedPushEnabled = RegisterPrefs.getInstance(this).isMarketPushAgreed();
		if (savedPushEnabled) {
			pushToggleButton.setBackgroundResource(R.drawable.btn_alarm_on);
			pushSwitchText.setText(R.string.market_push_switch_on);
			pushEnabled = true;
		}else {
			pushToggleButton.setBackgroundResource(R.drawable.btn_alarm_off);
			pushSwitchText.setText(R.string.market_push_switch_off);
			pushEnabled = false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_marketpush);
		pushToggleButton = (Button) findViewById(R.id.chk_marketpush);
		this.pushSwitchText = (TextView) findViewById(R.id.market_push_switch_txt);
		this.confirmButton = (Button) findViewById(R.id.confirmpushbtn);
		this.cancelButton = (Button) findViewById(R.id.marketpush_cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});

		refreshPushState();

		// Nothing has changed yet, so saving starts disabled.
		this.confirmButton.setEnabled(false);
		pushToggleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// After the flip, confirm is enabled only when the new value differs from the
				// saved one, so toggling twice returns it to disabled.
				pushEnabled = pushEnabled ? false : true;
				if (pushEnabled) {
					pushToggleButton.setBackgroundResource(R.drawable.btn_alarm_on);
					pushSwitchText.setText(R.string.market_push_switch_on);
					if(savedPushEnabled == false) {
						confirmButton.setBackgroundResource(R.drawable.button_lock_pass);
						confirmButton.setEnabled(true);
					}
					else {
						confirmButton.setBackgroundResource(R.drawable.btn_c_pass_inact);
						confirmButton.setEnabled(false);
					}
				}else {
					pushToggleButton.setBackgroundResource(R.drawable.btn_alarm_off);
					pushSwitchText.setText(R.string.market_push_switch_off);
					if(savedPushEnabled == true) {
						confirmButton.setBackgroundResource(R.drawable.button_lock_pass);
						confirmButton.setEnabled(true);
					}
					else {
						confirmButton.setBackgroundResource(R.drawable.btn_c_pass_inact);
						confirmButton.setEnabled(false);
					}
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				String nowDate = "" +cal.get(Calendar.YEAR)+"년"+" "+(cal.get(Calendar.MONTH)+1)+"월 "+cal.get(Calendar.DAY_OF_MONTH)+"일"; //현재 년, 월, 일
				DialogHelper dialog = new DialogHelper(SetMarketPushActivity.this);
				String dialogText;
				// The tail string gives the on or off wording for the pending state.
				if(pushEnabled)
					dialogText = getString(R.string.market_push_confirm_header) + "\n" + nowDate + getString(R.string.market_push_confirm_on_tail);
				else
					dialogText = getString(R.string.market_push_confirm_header) + "\n" + nowDate + getString(R.string.market_push_confirm_off_tail);
				dialog.setContentText(dialogText);
				dialog.setConfirmButton("",  new ResultCallback() {
					@Override
					public void onResult(String result) {
						RegisterPrefs preference = RegisterPrefs.getInstance(SetMarketPushActivity.this);
						// Appends "push" to the comma-separated update list once: "" becomes
						// "push", "alarm" becomes "alarm,push", and a list that already contains
						// the text is left alone.
						String updateList = preference.getUpdateList();
						if(!updateList.contains("push"))
							preference.setUpdateList("".equals(updateList) ? "push" : updateList + ",push");

						RegisterPrefs.getInstance(SetMarketPushActivity.this).setMarketPushAgreed(pushEnabled);

						long now = System.currentTimeMillis();
						// 현재시간을 date 변수에 저장한다.
						Date date = new Date(now);
						// 시간을 나타냇 포맷을 정한다 ( yyyy/MM/dd 같은 형태로 변형 가능 )
						SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");
						// Year, month, day, hour, minute and second as 14 digits with no
						// separators.
						String agreedTime = sdfNow.format(date);

						RegisterPrefs.getInstance(SetMarketPushActivity.this).setTermsAgreeTime(agreedTime);
						// Making the saved value match the current one keeps the toggle handler's
						// comparison correct for further changes on this screen.
						savedPushEnabled = pushEnabled;
						confirmButton.setBackgroundResource(R.drawable.btn_c_pass_inact);
						confirmButton.setEnabled(false);
						// Called last, after every preference above has been written.
						DeviceRegistrar.create(getApplicationContext(), true);
					}
				});
				dialog.show();
			}
		});
		
	}
}
