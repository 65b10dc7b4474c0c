/*
 * Shows a payment-alarm popup for one brand that can appear over the lock screen and wake the
 * display, then alerts with a sound or vibration chosen by the ringer mode. onCreate reads the
 * CONTENTS_SEQNO, WHAT and BRAND_NAME extras and the message strings, binds the views and starts
 * FetchDataTask. That task's onPostExecute fills the text and plays the alert on the UI thread.
 * onNewIntent repeats the same text-and-alert step for a later intent. Both buttons only close the
 * activity, and each alert's SoundPool is released before the next one and in onDestroy.
 */
package com.wellevel.mpost.view.setting;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellevel.mpost.R;

public class SetAlarmPopup extends Activity implements SoundPool.OnLoadCompleteListener {

	String TAG = "MPost : SetAlarmPopup";

	NotificationManager mNoti;
	Context mContext;

	String mContentsSeqno;
	String mWhat;
	String mBrandName;

    private TextView mTitle; //제목
    private TextView mMessage; //메시지
    private TextView mConfirm; //확인
    private TextView mCancel; //취소

	private int mRingerStatus = 0;

	// Sound Play
	private SoundPool mSound;

	String txtUser;
	String txtPayment3;
	String txtPayment2;
	String txtPayment1;
	String txtCommon;


    boolean isShowing = false;

    @Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.no_animation_activity);
	}

	@Override
		public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.no_animation_activity,
				R.anim.no_animation_activity);
		this.mContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_popup);

		// Show over the lock screen and turn the screen on
		final Window win = getWindow();
		// Lets the popup show and turn the screen on while the device is locked.
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | //
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | //
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


		mContentsSeqno = getIntent().getStringExtra("CONTENTS_SEQNO");
		mWhat = getIntent().getStringExtra("WHAT");
		mBrandName = getIntent().getStringExtra("BRAND_NAME");


		txtUser = this.getResources().getString(R.string.set_alarm_txt4);
		txtPayment3 = this.getResources().getString(R.string.set_alarm_txt5);
		txtCommon = this.getResources().getString(R.string.set_alarm_txt6);


		txtPayment2 = this.getResources().getString(R.string.set_alarm_txt7);
		txtPayment1 = this.getResources().getString(R.string.set_alarm_txt8);

		bindViews();

		new FetchDataTask().execute();
	}

    private void bindViews(){
        mTitle = (TextView)findViewById(R.id.push_popup_title);
        mMessage = (TextView)findViewById(R.id.push_popup_message);
        mConfirm = (TextView)findViewById(R.id.push_popup_confirm);
        mCancel = (TextView)findViewById(R.id.push_popup_cancel);
    }

    /**
     * The null checks let this run even if a view is missing from the layout; each call
     * re-attaches listeners that close the activity.
     */
    final void showContent(String title, String content){
        if( mTitle != null ) mTitle.setText(title);
        if( mMessage != null ) mMessage.setText(content);
        if( mConfirm != null ) mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
        if( mCancel != null ) mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
    }


    private class FetchDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... map) {

            // Runs off the UI thread and only sets the flag; the text and alert work happens in
            // onPostExecute.
            isShowing = true;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // 팝업
            if (mWhat.equals("Payment3")) {
                showContent(mBrandName, getString(R.string.str_alarm_txt_user)+txtUser + " " + mBrandName + txtPayment3 +"\n"+txtCommon);
            } else if (mWhat.equals("Payment2")){
                showContent(mBrandName, getString(R.string.str_alarm_txt_user)+txtUser + " " + mBrandName + txtPayment2 +"\n"+txtCommon);
            }else if (mWhat.equals("Payment1")){
                showContent(mBrandName, getString(R.string.str_alarm_txt_user)+txtUser + " " + mBrandName + txtPayment1 +"\n"+txtCommon);
            }

            playRingerAlert();
        }
    }

	final void playRingerAlert(){
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Normal mode plays a sound, vibrate mode vibrates for 500 ms and silent mode does
		// nothing.
		switch(am.getRingerMode()){
		case AudioManager.RINGER_MODE_NORMAL:
			// Releases any earlier pool so repeated alerts from onNewIntent don't pile up
			// SoundPool instances.
			if (mSound != null) mSound.release();
			mSound = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
			mSound.setOnLoadCompleteListener(this);
			// Loading is asynchronous; playback starts in onLoadComplete once the sample is ready.
			mSound.load(this, R.raw.sample3, 1);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
			break;
		case AudioManager.RINGER_MODE_SILENT:
			break;
		}
	}

    @Override
    protected void onDestroy() {
        if (mSound != null) {
            mSound.release();
            mSound = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int arg2) {
        // Plays the sample once, at full volume on both channels and normal speed, with no
        // looping.
        pool.play(sampleId,       // ID of the loaded sample to play
                1,      // volume of the left channel, expressed as a value between 0.0 and 1.0
                1,      // volume of the right channel, expressed as a value between 0.0 and 1.0
                0,      // priority
                0,      // loop
                1);     // playback rate
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Overwrites the values read in onCreate, so the popup shows the newest alarm.
        mContentsSeqno = intent.getStringExtra("CONTENTS_SEQNO");
        mWhat = intent.getStringExtra("WHAT");
        mBrandName = intent.getStringExtra("BRAND_NAME");

        // 팝업
        if( mWhat.equals( "Payment3" ) ) {
            showContent(mBrandName, getString(R.string.str_alarm_txt_user)+txtUser + " " + mBrandName + txtPayment3 +"\n"+txtCommon);
        }else if( mWhat.equals( "Payment2")){
            showContent(mBrandName, getString(R.string.str_alarm_txt_user)+txtUser + " " + mBrandName + txtPayment2 +"\n"+txtCommon);
        }else if( mWhat.equals( "Payment1")){
            showContent(mBrandName, getString(R.string.str_alarm_txt_user)+txtUser + " " + mBrandName + txtPayment1 +"\n"+txtCommon);
        }

        playRingerAlert();
    }
}
