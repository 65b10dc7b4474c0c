/*
 * Plays a pushed .mp4 URL full screen in a VideoView and closes itself when playback ends, when
 * the screen is paused, or when an alime.push.STOP_MOVIE_PLAYING broadcast arrives. onCreate reads
 * the popupMediaUrl extra, registers the stop receiver and calls startPlay2. onNewIntent replaces
 * the URL and calls startPlay2 again on the same view. A ProgressDialog shown by startPlay2 stays
 * up until the prepared listener dismisses it, and onDestroy unregisters the receiver and
 * dismisses any dialog still showing.
 */
package com.wellevel.mpost.alime.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.VideoView;

import com.wellevel.mpost.R;

public class StreamingActivity extends Activity
{
	static final String logTag = StreamingActivity.class.getSimpleName();

	private VideoView videoView;	// 비디오 플레이를 위한 객체
	private String mediaUrl = "";	// 재생될 비디오 파일의 URL
	
	private Context activityContext;
	
	private ProgressDialog progressDialog = null;	// 준비중 표시를 위한 ProgressDialog 객체
	
	// 동영상 재생 중지 요청을 받으면 재생을 멈추고 화면을 닫는다.
	private final BroadcastReceiver stopReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if (action.equals("alime.push.STOP_MOVIE_PLAYING"))
			{
				Log.d(logTag, "onReceive() downloadContentsACTION_STOP_PUSH_MOVIE_PLAYING");
				
				if (videoView != null)
				{
					// Media 정지
					videoView.stopPlayback();
					// Nulling the view after stopping means onPause, which runs as the activity
					// finishes, skips its own stop and finish.
					videoView = null;
	
					if (context != null)
						((Activity) context).finish();
				}
			}
		}
	};

	/**
	 * 재생 준비가 끝나면 ProgressDialog를 닫습니다.
	 */
	private OnPreparedListener mPrepareListener = new OnPreparedListener()
	{
		@Override
		public void onPrepared(MediaPlayer player)
		{
			Log.d(logTag, "onPrepared()");
			
			try
			{
				// The dialog is nulled after dismissal so that a later startPlay2 call creates and
				// shows a new one. An IllegalArgumentException thrown while dismissing is
				// swallowed.
				if (progressDialog != null)
				{
					if (progressDialog.isShowing())
						progressDialog.dismiss();
	
					progressDialog = null;
				}
			}
			catch (IllegalArgumentException iae)
			{}
		}
	};

	/**
	 * 재생이 끝나면 재생을 멈추고 화면을 닫습니다.
	 */
	private OnCompletionListener mCompleteListener = new OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer player)
		{
			Log.d(logTag, "onCompletion()");
			
			videoView.stopPlayback();
			finish();
		}
	};

	private void startPlay2()
	{
		Log.d(logTag, "startPlay()");

		// .mp4인 동영상만 재생한다.
		if (mediaUrl.indexOf(".mp4") <= 0)
			return;
		
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(activityContext);
			progressDialog.show();
		}
		
		Uri uri = Uri.parse(mediaUrl);

		videoView.setVideoURI(uri);
		videoView.setOnPreparedListener(mPrepareListener);
		videoView.setOnCompletionListener(mCompleteListener);
		videoView.start();
	}

	/**
	 * 동영상 재생 중지 브로드캐스트를 받을 리시버를 등록합니다.
	 */
	private void registerStopReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		
		// A broadcast matches only if its action matches and every category it carries is in this
		// filter, so a sender may add the package-name category or none.
		intentFilter.addCategory(getPackageName());
		intentFilter.addAction("alime.push.STOP_MOVIE_PLAYING");

		registerReceiver(stopReceiver, intentFilter);
	}

	private void unregisterStopReceiver()
	{
		unregisterReceiver(this.stopReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		activityContext = this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.streaming_main);

		Log.d(logTag, "onCreate()");
	
		Intent intent = getIntent();
		mediaUrl = intent.getStringExtra("popupMediaUrl");	
		
		Log.d(logTag, "onCreate() popupMediaUrl: " + mediaUrl);
		
		videoView = (VideoView) findViewById(R.id.video_view);

		registerStopReceiver();
		startPlay2();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	
		Log.d(logTag, "onDestroy()");
		
		unregisterStopReceiver();

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		mediaUrl = intent.getStringExtra("popupMediaUrl");
		
		startPlay2();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		Log.d(logTag, "onPause()");
		
		// Leaving the screen stops playback and ends the activity. videoView is null here only
		// after the stop broadcast has already done both.
		if (videoView != null)
		{
			videoView.stopPlayback();
	
			finish();
		}
	}
}
