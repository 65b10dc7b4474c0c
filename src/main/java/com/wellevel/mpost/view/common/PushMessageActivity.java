/*
 * Shows a push message popup over the lock screen using the MESSAGE, TITLE, CATEGORY and
 * isForceUpdate extras, and sounds an alert based on ringer mode. onCreate reads the extras into
 * fields, binds the four text views and calls showContent. onNewIntent refreshes the same fields
 * and calls showContent again on the views already bound. The confirm handler reads the fields
 * when clicked, so it acts on the newest message: it clears the push notification and opens the
 * screen chosen by forceUpdate or category. Cancel just closes the popup.
 */
package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.bill.BillContentsActivity;
import com.wellevel.mpost.view.bill.BillExpandableListActivity;
import com.wellevel.mpost.view.membership.MembershipMainActivity;

public class PushMessageActivity extends Activity implements SoundPool.OnLoadCompleteListener{

	Context context;
	
	String message;
	String title;
	String category;
	private boolean forceUpdate = false;
	
	/** view binding */
	private void bindViews() {
		titleView = (TextView)findViewById(R.id.push_popup_title);
		messageView =(TextView)findViewById(R.id.push_popup_message);
		confirmView = (TextView)findViewById(R.id.push_popup_confirm);
		cancelView = (TextView)findViewById(R.id.push_popup_cancel);
	}
	
	/** shows title and message and sets the confirm and cancel buttons */
	private void showContent(String title, String message) {
		// Each view is null-checked, so a layout missing one of the ids skips that part instead of
		// failing.
		if (titleView != null)
			titleView.setText(title);
		if (messageView != null)
			messageView.setText(message);
		
		if (confirmView != null) {
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the status-bar notification under the shared PushNotifier id before
					// navigating.
					PushNotifier.cancelNotification(context, PushNotifier.notificationId);
					Intent intent = new Intent(context, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// forceUpdate is checked first, so a forced update opens MainActivity with the
					// force extra whatever the category.
					if(forceUpdate){
						intent.putExtra("force", true);
					} else if (category.equals("P01")) {
						//같은 화면 들일 경우 기존 화면을 먼저 종료한다
						if(BillContentsActivity.currentActivity != null)
							BillContentsActivity.currentActivity.finish();

						if(BillExpandableListActivity.instance != null)
							BillExpandableListActivity.instance.finish();

						//View Type 구분
						intent.setClass(context, BillExpandableListActivity.class);
						intent.putExtra("BADGE_COUNT", 1); 
						intent.putExtra("ViewType", 2);
						// setFlags overwrites the CLEAR_TOP added above, leaving only SINGLE_TOP
						// for the bill list.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		   			} else if (category.equals("P07")) {
						intent.setClass(context, MembershipMainActivity.class);
						// Again replaces the flags with SINGLE_TOP; any other category value falls
						// through to MainActivity with CLEAR_TOP.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
					startActivity(intent);
					finish();
				}
			});
		}
		
		if (cancelView != null) {
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/** plays a sound or vibrates depending on the ringer mode */
	private void alertByRingerMode() {
		AudioManager aManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		
		switch(aManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT: break;
			case AudioManager.RINGER_MODE_NORMAL:
				// Releases and clears the previous pool, since onNewIntent can run this again
				// while an earlier sample is still held.
				if (soundPool != null) {
					soundPool.release();
					soundPool = null;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
					soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(attributes).build();
				} else {
					soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
				}

				soundPool.setOnLoadCompleteListener(PushMessageActivity.this);
				// Loading is asynchronous; onLoadComplete plays the sample once it is ready.
				soundPool.load(PushMessageActivity.this, R.raw.sample3, 1);
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				break;
		}
	}

	private Intent intent; 
	
	//view
	private TextView titleView; 
	private TextView messageView;
	private TextView confirmView;
	private TextView cancelView;
	
	private SoundPool soundPool;
	private int badgeCount;

	@Override
	public void finish() {
		// Every finish, from either button or elsewhere, uses the no-animation resource as the
		// exit transition.
		super.finish();
		overridePendingTransition(0, R.anim.no_animation_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens with the no-animation resource for both sides of the transition instead of the
		// default one.
		overridePendingTransition(R.anim.no_animation_activity,R.anim.no_animation_activity);
		context = this;
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_popup);
		// Lets the popup show above the keyguard and wakes the screen when a push arrives on a
		// locked device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		intent = getIntent();

		
		//발행 정보
		message = CommonGlobal.nullToEmpty(intent.getStringExtra("MESSAGE"));
		title = CommonGlobal.nullToEmpty(intent.getStringExtra("TITLE"));
		category = CommonGlobal.nullToEmpty(intent.getStringExtra("CATEGORY"));
		
		forceUpdate = intent.getBooleanExtra("isForceUpdate", false);
		bindViews();
		showContent(title, message);
		
		alertByRingerMode();
	}	
	

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		message = CommonGlobal.nullToEmpty(newIntent.getStringExtra("MESSAGE"));
		title = CommonGlobal.nullToEmpty(newIntent.getStringExtra("TITLE"));
		category = CommonGlobal.nullToEmpty(newIntent.getStringExtra("CATEGORY"));
		forceUpdate = newIntent.getBooleanExtra("isForceUpdate", false);
		badgeCount = PreferenceStore.getInstance(this).getReceiveAlimType();
		// The views are already bound from onCreate, so only the text and click handlers are
		// refreshed.
		showContent(title, message);

		alertByRingerMode();
	}


	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the SoundPool's native resources when the popup is destroyed.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Full volume on both channels, priority 0, no loop, normal rate.
		soundPool.play(sampleId, 1, 1, 0, 0, 1);
	}
	
	
}
