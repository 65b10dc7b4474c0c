package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.notification.NotificationIds;
import com.wellevel.mpost.view.IntroActivity;

/**
 * 약관 동의 팝업을 보여 주고, 노티피케이션과 진동/소리 알림을 함께 발생시킴.
 * 새 인텐트가 오면 기존 동의 팝업은 닫고 새로 띄움.
 */
public class NotAgreeTermsActivity extends Activity implements SoundPool.OnLoadCompleteListener{

	/**
	 * Kept so onNewIntent can dismiss the current dialog before showing a new one.
	 */
	private Dialog termsDialog = null;
	private SoundPool soundPool;

	/**
	 * 알림 설정(벨소리 모드)에 따라 진동과 사운드를 분기함
	 */
	private void alertByRingerMode() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (audio.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT: //무음 - adio mute, no vib
			
			break;
		case AudioManager.RINGER_MODE_VIBRATE: // 진동 - audio mute, vib 500 ms 진동

			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibe.vibrate(500L);

			break;

		case AudioManager.RINGER_MODE_NORMAL:  // 소리
			
			// Loading is asynchronous, so the sound plays from onLoadComplete rather than here.
			// Each alert in normal mode creates a new pool and replaces the field.
			if (soundPool != null) {
				soundPool.release();
			}
			soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
			soundPool.setOnLoadCompleteListener(this);
			soundPool.load(this, R.raw.sample3, 1);

			break;

		}
		
		
	}

	/**
	 * 인트로 화면을 여는 노티피케이션을 발생시킴
	 */
	private void showNotification() {

		Intent mIntent = new Intent();
		mIntent.setClass(this, IntroActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. With the fixed
		// notification id, a repeat alert replaces the earlier notification instead of adding
		// another.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_push_notification)
				.setColor(getResources().getColor(R.color.app_color))
				.setWhen(System.currentTimeMillis()).setTicker(getText(R.string.common_notification_title))
				.setContentTitle(getText(R.string.common_notification_title))
				.setContentText(getText(R.string.terms_popup_message))
				.setContentIntent(pendingIntent);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NotificationIds.NOTIFICATION_ID, builder.build());


	}

	/**
	 * 동의약관 팝업을 보여줌
	 */
	public void showTermsDialog() {
		// Not cancelable, so back and outside taps cannot close it; only the agree or disagree
		// button can.
		termsDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.terms_popup_message)
				.setPositiveButton(R.string.terms_popup_positive_btn, new TermsAgreeListener(this))
				.setNegativeButton(R.string.terms_popup_negarive_btn, new TermsDisagreeListener(this)).show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//no title bar, shown over the lock screen and turns the screen on
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, or the framework throws. The empty
		// layout leaves only the dialog visible.
		setContentView(new LinearLayout(getApplicationContext()));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		showTermsDialog(); // 팝업 핸들러 세팅
		showNotification(); // 노띠피케이션 발행
		alertByRingerMode(); // 진동 또는 소리 알림

	}
	
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Full volume on both channels, priority 0, no loop, normal rate.
		soundPool.play(sampleId, 1F, 1F, 0, 0, 1F);
		
	}

	@Override
	protected void onDestroy() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		/* 기존 동의여부 팝업을 닫고 새로 띄움 */

		super.onNewIntent(intent);

		if (termsDialog != null) { // 동의여부 팝업이 켜져 있으면
			termsDialog.dismiss(); // 동의여부 팝업을 닫는다
			termsDialog = null;
		}

		showTermsDialog(); // 팝업 핸들러 세팅
		showNotification(); // 노띠피케이션 발행
		alertByRingerMode(); // 진동 또는 소리 알림

	}

}
