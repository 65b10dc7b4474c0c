/*
 * Settings screen for the app lock. A toggle switches lock mode in PreferenceStore, and two
 * buttons, one shown before a password exists and one after, both open SetLockPWActivity. The
 * in-memory lockEnabled flag drives the toggle and is seeded from the stored lock mode in
 * onCreate. Turning the toggle on with no stored password enables the buttons but leaves the
 * stored lock mode false. Leaving the screen in that state shows a dialog asking for a password
 * instead of closing.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.wellevel.mpost.R;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.config.PreferenceStore;


public class SetLockMainActivity extends Activity {

	String tag = "MPost : SetLockMainActivity";
	/**
	 * Tracks the toggle's on/off look; it can be true while the stored lock mode is false, when
	 * lock was switched on before any password was set.
	 */
	boolean lockEnabled;
	Button lockSettingButton;
	Button lockSettingButton2;
	Button alarmToggleButton;
	String lockPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_11_lock);

		lockSettingButton = (Button) findViewById(R.id.btnLockSetting);
		lockSettingButton2 = (Button) findViewById(R.id.btnLockSetting2);
		alarmToggleButton = (Button) findViewById(R.id.chkLockSetting);

		PreferenceStore prf = PreferenceStore.getInstance(this);

		// Restores the buttons from the stored lock mode: on means active password buttons, off
		// means disabled and greyed ones.
		if (prf.isLockMode()) {
			lockEnabled = true;
			alarmToggleButton.setBackgroundResource(R.drawable.btn_alarm_on);

			lockSettingButton.setEnabled(true);
			lockSettingButton.setBackgroundResource(R.drawable.btn_c_pass_on);
			lockSettingButton2.setBackgroundResource(R.drawable.btn_c_pass_on);
		} else {
			lockEnabled = false;
			alarmToggleButton.setBackgroundResource(R.drawable.btn_alarm_off);

			lockSettingButton.setEnabled(false);
			lockSettingButton2.setEnabled(false);
			lockSettingButton
					.setBackgroundResource(R.drawable.btn_c_pass_inact);
			lockSettingButton2
					.setBackgroundResource(R.drawable.btn_c_pass_inact);
		}
		lockPassword = prf.getLockPassword();
		// A non-empty stored password swaps the buttons: btnLockSetting2 shows and btnLockSetting
		// is hidden with INVISIBLE, keeping its space.
		if (!lockPassword.equals("")) {
			lockSettingButton2.setVisibility(View.VISIBLE);
			lockSettingButton.setVisibility(View.INVISIBLE);
		}

		findViewById(R.id.btnLockBack).setOnClickListener(new OnClickListener()
		{
		@Override
		public void onClick(View v) {
			// Routes the top back button through onBackPressed so it gets the same
			// missing-password check as the system back key.
			onBackPressed();
		}
	});

		findViewById(R.id.btnLockSetting).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SetLockPWActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP clears any screens above an existing SetLockPWActivity
				// in the task; the second button does the same.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		findViewById(R.id.btnLockSetting2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SetLockPWActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		alarmToggleButton.setOnClickListener(new OnClickListener() {
			// prf is fetched once, when the listener is created, and reused on every click.
			PreferenceStore prf = PreferenceStore.getInstance(SetLockMainActivity.this);

			@Override
			public void onClick(View v) {
				if (!lockEnabled) {
					// Stored lock mode becomes true only when a non-empty password exists.
					// Otherwise the buttons still switch on so a password can be set, but lock
					// mode is stored false; lockEnabled becomes true either way.
					if (prf.getLockPassword() != null
							&& !prf.getLockPassword().equals("")) {
						alarmToggleButton
								.setBackgroundResource(R.drawable.btn_alarm_on);
						lockSettingButton.setEnabled(true);
						lockSettingButton2.setEnabled(true);
						lockSettingButton
								.setBackgroundResource(R.drawable.btn_c_pass_on);
						lockSettingButton2
								.setBackgroundResource(R.drawable.btn_c_pass_on);
						prf.setLockMode(true);
					} else
					{
						// No password yet: lock stays off until one is set
						alarmToggleButton
								.setBackgroundResource(R.drawable.btn_alarm_on);
						lockSettingButton.setEnabled(true);
						lockSettingButton2.setEnabled(true);
						lockSettingButton
								.setBackgroundResource(R.drawable.btn_c_pass_on);
						lockSettingButton2
								.setBackgroundResource(R.drawable.btn_c_pass_on);
						prf.setLockMode(false);
					}
					lockEnabled = true;
				}

				else if (lockEnabled) {
					// Switching off stores lock mode false and greys out both password buttons.
					alarmToggleButton
							.setBackgroundResource(R.drawable.btn_alarm_off);
					lockSettingButton.setEnabled(false);
					lockSettingButton2.setEnabled(false);
					lockSettingButton
							.setBackgroundResource(R.drawable.btn_c_pass_inact);
					lockSettingButton2
							.setBackgroundResource(R.drawable.btn_c_pass_inact);
					prf.setLockMode(false);
					lockEnabled = false;
				}

			}
		});

	}

	@Override
	public void onBackPressed() {
		// The dialog appears only when the password button is enabled and no password is stored.
		// Its confirm callback writes lock mode false without calling finish, so the screen stays
		// open.
		if(lockSettingButton.isEnabled()
				&& (PreferenceStore.getInstance(this).getLockPassword()==null ||
				PreferenceStore.getInstance(this).getLockPassword().equals("") )
				)
		{
			DialogHelper dlg = new DialogHelper(this);
			dlg.setContentText(R.string.str_txt_lock_password);
			dlg.setConfirmButton("", new ResultCallback(){
				@Override
				public void onResult(String text) {
					PreferenceStore.getInstance(SetLockMainActivity.this).setLockMode(false);
					return;
				}
			});
			dlg.show();
		}
		else {
			finish();
		}
	}

	@Override
	public void onStart() {

		super.onStart();
		// Start and stop reports bracket the visible time of this screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {

		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
