/*
 * Shows the password-lock settings screen. onCreate reads the stored lock flag and password from
 * AppPreferences, then picks the toggle image, enables or disables the register button, chooses
 * which of the register and change buttons is visible, and hands each button to its own listener
 * object. The register button's enabled state, set here, later decides in onBackPressed whether
 * the screen closes directly or first shows a prompt because no password is stored. Analytics
 * start and stop reports are tied to onStart and onStop.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellevel.mpost.R;
import com.wellevel.mpost.data.prefs.AppPreferences;

/**
 * 암호잠금 설정 화면
 *
 */
public class LockMain extends Activity {

	String tag = "MPost : LockMain";

	Button lockButton;
	Button changeLockButton;
	Button lockToggle;
	/**
	 * Copy of the stored lock password taken once in onCreate; onBackPressed reads preferences
	 * again instead of this field.
	 */
	String lockPassword;
	/**
	 * Mirror of the lock flag as read in onCreate, true exactly when lockButton was enabled there.
	 */
	boolean lockEnabled;

	/**
	 * 뒤로 가기 버튼
	 */
	@Override
	public void onBackPressed() {

		/*
		 * 버튼 활성일 경우
		 */
		if (lockButton.isEnabled()) {

			/*
			 * 등록된 암호가 없을 경우 -> 메시지 출력
			 */
			if (AppPreferences.getInstance(this).getLockPassword() == null || AppPreferences.getInstance(this).getLockPassword().equals("")) {
				// The register button is enabled but the stored password is null or empty, so the
				// activity does not finish here and a prompt is shown instead; what confirming
				// does is left to LockPasswordDialogListener.
				AlertDialog.Builder dialog = new AlertDialog.Builder(LockMain.this);
				dialog.setMessage(getString(R.string.str_txt_lock_password));
				dialog.setPositiveButton(getString(R.string.confirm), new LockPasswordDialogListener(this));
				dialog.show();

				/*
				 * 있을 경우 -> 종료
				 */
			} else {
				finish();
			}

			/*
			 * 버튼 비활성일 경우 -> 종료
			 */
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_11_lock);

		/*
		 * 버튼 선언
		 */
		lockButton = (Button) findViewById(R.id.btnLockSetting);
		changeLockButton = (Button) findViewById(R.id.btnLockSetting2);
		lockToggle = (Button) findViewById(R.id.chkLockSetting);

		AppPreferences prefs = AppPreferences.getInstance(this);

		/*
		 * 잠금 설정 비활성 시
		 */
		if (!prefs.isLockEnabled()) {
			lockEnabled = false;
			lockToggle.setBackgroundResource(R.drawable.btn_alarm_off);
			lockButton.setEnabled(false);
			lockButton.setBackgroundResource(R.drawable.btn_c_pass_inact);
			changeLockButton.setBackgroundResource(R.drawable.btn_c_pass_inact);

			/*
			 * 잠금 설정 활성 시
			 */
		} else if (prefs.isLockEnabled()) {
			lockEnabled = true;
			lockToggle.setBackgroundResource(R.drawable.btn_alarm_on);
			lockButton.setEnabled(true);
			lockButton.setBackgroundResource(R.drawable.btn_c_pass_on);
			changeLockButton.setBackgroundResource(R.drawable.btn_c_pass_on);
		}

		/*
		 * 설정된 비밀번호 가져옴
		 */
		lockPassword = prefs.getLockPassword();

		/*
		 * 비밀번호가 설정된 경우
		 */
		if (!lockPassword.equals("")) {
			// A stored password swaps the register button for the change button; with an empty one
			// both keep their layout visibility.
			changeLockButton.setVisibility(View.VISIBLE);
			lockButton.setVisibility(View.INVISIBLE);
		}

		/*
		 * 뒤로 버튼 선언
		 */
		findViewById(R.id.btnLockBack).setOnClickListener(new LockBackClickListener(this));

		/*
		 * 암호등록, 암호변경 버튼 선언
		 */
		findViewById(R.id.btnLockSetting).setOnClickListener(new LockSettingClickListener(this));
		findViewById(R.id.btnLockSetting2).setOnClickListener(new LockChangeClickListener(this));

		/*
		 * 잠금 설정 토글 버튼 리스너
		 */
		lockToggle.setOnClickListener(new LockToggleClickListener(this));
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
}
