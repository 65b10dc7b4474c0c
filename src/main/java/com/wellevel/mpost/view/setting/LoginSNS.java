/*
 * Shows the account screen for a social-network login. onCreate binds the views, picks one of two
 * back buttons from the "BEFORE" intent extra and registers listeners, while onResume fills in the
 * user id and reveals the account controls whenever preferences report an SNS login. Clicks on the
 * six account buttons all go to onClick, which either opens another screen with
 * FLAG_ACTIVITY_CLEAR_TOP or asks for logout confirmation through a dialog. Because the account
 * display is refreshed in onResume rather than onCreate, coming back from the connection screen
 * after logging in shows the account controls without recreating the activity.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellevel.mpost.R;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.view.common.TermsActivity;
import com.wellevel.mpost.view.join.Join_Main;

/**
 * SNS로그인 시 회원정보수정 화면
 *
 */
public class LoginSNS extends Activity implements View.OnClickListener {

	static String tag = "MPOST : SNS LOGIN";

	LinearLayout accountLayout1;
	LinearLayout accountLayout2;
	Button connectionButton;
	Button disconnectionButton;

	Button modifyPasswordButton;
	Button modifyProfileButton;

	Button emailButton;

	ImageView lineImage1;
	ImageView lineImage2;

	RelativeLayout accountArea;

	Button backButton;
	Button backButton2;

	String successMessage;
	
	/**
	 * The "BEFORE" string extra from the launching intent; it is null when the caller set none,
	 * and it selects which back button is shown.
	 */
	String beforeScreen;
	

	/**
	 * 로그아웃 확인창
	 */
	private void showLogoutDialog() {
		// Yes and No each go to their own listener object; being cancelable, the dialog can be
		// dismissed with Back without calling either listener.
		new AlertDialog.Builder(LoginSNS.this)
				.setTitle(R.string.main_activity_logout_title)
				.setMessage(R.string.main_logout)
				.setCancelable(true)
				.setPositiveButton(R.string.common_yes, new LogoutConfirmListener(this))
				.setNegativeButton(R.string.common_no, new LogoutCancelListener(this))
				.show();
	}

	/**
	 * 버튼 리스너 추가
	 */
	protected void setButtonListeners() {
		// Only these six ids are routed to onClick, since the two back buttons get their own
		// listeners in onCreate. This must run after setContentView, otherwise findViewById finds
		// no views for these ids.
		int[] buttonIds = new int[] { R.id.btnAccConnection,
				R.id.btnAccModifyPassword, R.id.btnAccModifyProfile,
				R.id.btnAccTerm1, R.id.btnAccTerm2, R.id.btnAccdisConnection };
		for (int i = 0; i < buttonIds.length; i++) {
			findViewById(buttonIds[i]).setOnClickListener(this);
		}
	}

	/**
	 * 버튼 클릭 처리
	 */
	@Override
	public void onClick(View v) {
		int position = v.getId();
		Context appContext = getApplicationContext();

		switch (position) {
		/*
		 * 연결설정
		 */
		case R.id.btnAccConnection:
			// With CLEAR_TOP, if the target screen is already in the task, the activities above it
			// are finished before it is shown, rather than another copy being stacked on top.
			startActivity(new Intent(appContext, Join_Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
			
		/*
		 * 연결해제
		 */
		case R.id.btnAccdisConnection:
			showLogoutDialog();
			break;
			
		/*
		 * 비밀번호 변경
		 */
		case R.id.btnAccModifyPassword:
			startActivity(new Intent(appContext, ModifyPassword.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
			
		/*
		 * 회원정보 수정
		 */
		case R.id.btnAccModifyProfile:
			startActivity(new Intent(appContext, ModifyUserInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
			
		/*
		 * 약관 조회 (termsType 0)
		 */
		case R.id.btnAccTerm1:
			
			Intent it = new Intent();
			it.setClass(appContext, TermsActivity.class);
			// The int extra "termsType" is the only difference between the two terms buttons: 0
			// here and 2 for btnAccTerm2.
			it.putExtra("termsType", 0);
			
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;

		/*
		 * 약관 조회 (termsType 2)
		 */	
		case R.id.btnAccTerm2:
			
			Intent it2 = new Intent();
			it2.setClass(appContext, TermsActivity.class);
			it2.putExtra("termsType", 2);

			it2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it2);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_01_acc_info);

		/*
		 * 로그인 성공 시 문구
		 */
		successMessage = getString(R.string.str_login_success);
		
		backButton = (Button) findViewById(R.id.btnAccBack);
		backButton2 = (Button) findViewById(R.id.btnAccBack2);

		/*
		 * 전 화면 정보를 인텐트로 전달받음
		 */
		beforeScreen = getIntent().getStringExtra("BEFORE");

		accountArea = (RelativeLayout) findViewById(R.id.areaAccAccount);
		
		/*
		 * 전달된 전 화면 정보가 없는 경우 : 뒤로가기 버튼(backButton) 노출
		 */
		if (beforeScreen == null) {
			backButton.setVisibility(View.VISIBLE);
			backButton2.setVisibility(View.INVISIBLE);
			
		/*
		 * 전 화면 정보가 "BEFORE"일 경우 : backButton2 노출
		 */
		} else if (beforeScreen.equals("BEFORE")) {
			backButton.setVisibility(View.INVISIBLE);
			backButton2.setVisibility(View.VISIBLE);
		}

		emailButton = (Button) findViewById(R.id.btnAccEmail);

		connectionButton = (Button) findViewById(R.id.btnAccConnection);

		lineImage1 = (ImageView) findViewById(R.id.lineAcc11);

		modifyPasswordButton = (Button) findViewById(R.id.btnAccModifyPassword);
		lineImage2 = (ImageView) findViewById(R.id.lineAcc12);

		modifyProfileButton = (Button) findViewById(R.id.btnAccModifyProfile);

		disconnectionButton = (Button) findViewById(R.id.btnAccdisConnection);

		accountLayout1 = (LinearLayout) findViewById(R.id.LinearLayout03);
		accountLayout2 = (LinearLayout) findViewById(R.id.LinearLayout04);

		/*
		 * backButton2 리스너
		 */		
		findViewById(R.id.btnAccBack2).setOnClickListener(new AccountBack2ClickListener(this));

		/*
		 * 백버튼 리스너
		 */
		findViewById(R.id.btnAccBack).setOnClickListener(new AccountBackClickListener(this));
		
		/*
		 * 위 각각 6개의 버튼 클릭 처리
		 */
		setButtonListeners();
	}

	/**
	 * SNS로그인이 되어있을 시 -> 계정정보 표시
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppPreferences prefs = AppPreferences.getInstance(this);

		// Only the logged-in case changes views; without an SNS login every view keeps what the
		// layout or an earlier resume set.
		if (prefs.isSnsLogin()) {
			// Concatenating with an empty string turns the stored id into text for the button
			// label.
			emailButton.setText("" + prefs.getUserId());
			connectionButton.setVisibility(View.INVISIBLE);
			
			lineImage1.setVisibility(View.VISIBLE);
			
			modifyPasswordButton.setVisibility(View.VISIBLE);
			
			lineImage2.setVisibility(View.VISIBLE);
			
			modifyProfileButton.setVisibility(View.VISIBLE);
			
			disconnectionButton.setVisibility(View.VISIBLE);
			
			accountLayout1.setVisibility(View.VISIBLE);
			accountLayout2.setVisibility(View.VISIBLE);
		}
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
