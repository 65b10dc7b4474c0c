/*
 * Shows the password-change screen with the stored user id and three password fields, and hands
 * back and save clicks to separate listener objects. As a ResponseListener it receives network
 * results in onRequestResult, where only a MemberModify result is handled. Each outcome there
 * builds an AlertDialog and posts it through the activity's Handler. isValidPassword holds the
 * password format rule.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.net.CommonUtil;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.network.RequestManager;
import com.wellevel.mpost.network.RequestType;
import com.wellevel.mpost.network.ResponseListener;

/**
 * 비밀번호 변경 화면
 *
 */
public class ModifyPassword extends Activity implements ResponseListener {

	String tag = "MPost : ModifyPassword";

	TextView idText;
	TextView loginIdText;
	EditText currentPasswordInput;
	EditText newPasswordInput;
	EditText newPasswordConfirmInput;

	String newPasswordBackup;

	String savedId;
	String savedPassword;

	String newPassword;

	String tempId;
	String tempPassword;
	
	String userIdText;
	String passwordText;
	String checkText;
	String confirmText;
    
	AlertDialog.Builder dialogBuilder;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper;
	 * posting dialogs through it keeps them on the UI thread whichever thread delivers the
	 * response.
	 */
	Handler handler = new Handler();

	/**
	 * 응답 핸들링 처리
	 */
	@Override
	public void onRequestResult(RequestType requestType, int resultCode, RequestManager requestManager) {

		// Result codes 0, -1 and -2 map to success, rejection and network error; any other code,
		// and any other request type, does nothing.
		switch (requestType) {
		
		/*
		 * MemberModify 응답 시
		 */
		case MemberModify:

			/*
			 * 비밀번호 변경 결과 => 성공
			 */
			if (resultCode == 0) {
				CommonUtil.dismissLoading(this);

				AppPreferences prefs = AppPreferences.getInstance(this);
				// On success the lock is switched on and the lock password is set to newPassword,
				// so that field must hold the new password by the time this response arrives.
				prefs.setLockEnabled(true);
				prefs.setLockPassword(newPassword);

				AlertDialog.Builder dialog = new AlertDialog.Builder(ModifyPassword.this);
				dialog.setMessage(getString(R.string.str_modify_pw_ok_change));
				dialog.setPositiveButton(getString(R.string.confirm), new PasswordChangedConfirmListener(this));
				handler.post(new PasswordChangedDialogRunnable(this, dialog));
				
			/*
			 * 비밀번호 변경 실패
			 */
			} else if (resultCode == -1) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						ModifyPassword.this);
				dialog.setMessage(getString(R.string.str_modify_pw_not_change));
				dialog.setPositiveButton(getString(R.string.confirm),
						new PasswordNotChangedConfirmListener(this));
				handler.post(new PasswordNotChangedDialogRunnable(this, dialog));

			/*
			 * 네트워크 오류
			 */
			} else if (resultCode == -2) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						ModifyPassword.this);
				dialog.setTitle(getString(R.string.str_join_not_network));
				dialog.setMessage(getString(R.string.str_join_check_network));
				dialog.setPositiveButton(getString(R.string.confirm),
						new NetworkErrorConfirmListener(this));
				handler.post(new NetworkErrorDialogRunnable(this, dialog));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 암호 유효성 체크
	 * 
	 * @param password
	 *            : 입력된 비밀번호
	 * @return 유효한 비밀번호 여부
	 */
	public boolean isValidPassword(String password) {
		// All four tests must pass: no space or tab anywhere, at least one letter, at least one
		// digit, and 6 to 16 characters in total drawn only from ASCII letters, digits and
		// punctuation. For example "abc123" passes, "abcdef" fails for lack of a digit, "ab12!"
		// fails at 5 characters, and "abcé12" fails because é is outside the ASCII-only classes.
		return (password != null
				&& !password.matches(".*(\\p{Blank}){1,}.*")
				&& password.matches(".*(\\p{Alpha}){1,}.*")
				&& password.matches(".*(\\p{Digit}){1,}.*") && password
					.matches("[\\p{Alpha}\\p{Digit}\\p{Punct}]{6,16}"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_03_modify_password);

		dialogBuilder = new AlertDialog.Builder(ModifyPassword.this);
        
		/*
		 * 현재 비밀번호
		 */
		currentPasswordInput = (EditText) findViewById(R.id.editMPassCurrentPassword);

		/*
		 * 입력된 비밀번호
		 */
		newPasswordInput = (EditText) findViewById(R.id.editMPassNewPassword);
		
		/*
		 * 입력된 비밀번호 확인
		 */
		newPasswordConfirmInput = (EditText) findViewById(R.id.editMPassNewPasswordConfirm);

		idText = (TextView) findViewById(R.id.txtMPassID);
		loginIdText = (TextView) findViewById(R.id.loginId);

		AppPreferences prefs = AppPreferences.getInstance(this);
		idText.setText(prefs.getUserId());
		loginIdText.setText(prefs.getUserId());

		/*
		 * 백버튼 리스너
		 */
		findViewById(R.id.btnMPassBack).setOnClickListener(new ModifyPasswordBackClickListener(this));

		/*
		 * 저장버튼 리스너
		 */
		findViewById(R.id.btnMPassSave).setOnClickListener(new ModifyPasswordSaveClickListener(this));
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
