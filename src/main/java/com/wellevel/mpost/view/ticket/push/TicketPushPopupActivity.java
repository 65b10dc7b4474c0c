package com.wellevel.mpost.view.ticket.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.ticket.TicketDetailActivity;
import com.wellevel.mpost.view.ticket.TicketListActivity;

/**
 * 티켓 알림 팝업 클래스입니다
 */
@Deprecated
public class TicketPushPopupActivity extends Activity implements OnLoadCompleteListener {
	/** 메시지 시퀀스 번호 */
	private String iMessageSendSeqno = "";
	/** server context */
	private String serverContext = "";

	/** view를 담을 변수 */
	private TextView titleView, messageView, confirmView, cancelView;

	/** soundPool class */
	@SuppressWarnings("deprecation")
	private SoundPool soundPool;

	/** notification manager class */
	private NotificationManager notificationManager;

	/** true이면 확인 및 알림 선택 시 메인 화면을 염 */
	private boolean shouldOpenMain = false;

	/** ticket message */
	private PushMessage ticket = null;

	/** 푸시가 가져온 문구 */
	private String smartPhoneMessage = "";

	/** true이면 downloadReceiver가 등록되어 있음 */
	private boolean downloadReceiverRegistered = false;

	/**
	 * finish
	 */
	@Override
	public void finish() {
		// finish uses the same no-animation exit transition as onCreate.
		super.finish();
		// 액티비티가 보여질때와 가려질때 애니메이션 없이 처리 함
		overridePendingTransition(0, R.anim.no_animation_activity);
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		if (downloadReceiverRegistered) {
			unregisterReceiver(downloadReceiver);
			downloadReceiverRegistered = false;
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
	}

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the enter and exit transitions are suppressed so the popup appears without
		// animation.
		overridePendingTransition(R.anim.no_animation_activity, R.anim.no_animation_activity);
		// 타이틀바 제거
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_popup);

		// 잠금화면 위에 UI 노출
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		Intent intent = getIntent();

		// 메시지 시퀀스 번호
		iMessageSendSeqno = intent.getStringExtra("iMessageSendSeqno");

		// server context
		serverContext = intent.getStringExtra("serverContext");

		// view binding
		bindViews();

		//티켓 내용을 가져옴
		loadTicket(intent);

		// 플래그를 백그라운드에서 읽은 뒤 팝업 내용을 설정함
		LoadFlagTask task = new LoadFlagTask();
		// The update check runs off the main thread, and the popup text, notification and sound
		// are set up only in onPostExecute. This guarantees shouldOpenMain is set before the click
		// listeners or the notification intent read it.
		task.execute();

	}

	/**
	 * 메시지 타입과 버전에 맞는 화면으로 이동할 Intent 생성
	 * 
	 * @param iMessageSendSeqno 메시지 시퀀스 번호
	 * @param serverContext 서버 컨텍스트
	 * @param message_type 메세지 타입
	 * @param clientComSeqno clientComSeqno
	 * @param pushVersion 버전
	 * @param mpostUriSchemeValue V03 메시지에서 열 URI
	 * @return Intent
	 */
	private Intent buildTicketIntent(String iMessageSendSeqno, String serverContext, String message_type, String clientComSeqno, String pushVersion, String mpostUriSchemeValue) {
		Intent intent = new Intent();
		// 메시지 타입별 메시지 화면 분리
		// 아직 내려받지 않은 티켓은 목록 화면에서 내려받음
		if (message_type == null || message_type.equals("002") || message_type.equals("004")) {
			intent.setClass(this, TicketListActivity.class);

		// 메세지 버전 및 메세지 타입별 푸시 화면 분기
		} else if (message_type.equals("003") && pushVersion.equals("V01")) {
			intent.setClass(this, TicketDetailActivity.class);
			intent.putExtra("iMessageSendSeqno", iMessageSendSeqno);
			intent.putExtra("serverContext", serverContext);
			intent.putExtra("setMode", "102");
		} else if (message_type.equals("003") && pushVersion.equals("V02")) {
			intent.setClass(this, TicketDetailActivity.class);
			intent.putExtra("iMessageSendSeqno", iMessageSendSeqno);
			intent.putExtra("serverContext", serverContext);
			intent.putExtra("setMode", "103");
		} else {
			// Intents returned from this branch carry no class, extras or flags. For V03 they get
			// only ACTION_VIEW and the URI, and only when the URI is non-empty.
			if (message_type.equals("003") && pushVersion.equals("V03")) {
				if (mpostUriSchemeValue != null && !mpostUriSchemeValue.equals("")) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mpostUriSchemeValue));
				}
			}
			// 그 외의 경우 추가 정보와 플래그 없이 반환함
			return intent;
		}

		intent.putExtra("clientComSeqno", clientComSeqno);

		// Together with CLEAR_TOP, an existing instance of the target in the task is brought
		// forward and receives onNewIntent, and the activities above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;

	}

	/**
	 * bindViews
	 */
	private void bindViews() {
		//제목, 메세지, 확인, 취소 버튼을 화면에 맞게 연결함
		titleView = (TextView) findViewById(R.id.push_popup_title);
		messageView = (TextView) findViewById(R.id.push_popup_message);
		confirmView = (TextView) findViewById(R.id.push_popup_confirm);
		cancelView = (TextView) findViewById(R.id.push_popup_cancel);
	}

	/**
	 * show notification
	 * 
	 * @param message 알람 메세지
	 */
	private void showNotification(String message) {

		Intent resultIntent = new Intent();
		// When an update is available, both the notification and the confirm button lead to
		// MainActivity with "force" set instead of the ticket list.
		if (shouldOpenMain) {
			resultIntent.setClass(TicketPushPopupActivity.this, MainActivity.class);
			resultIntent.putExtra("force", true);
		} else {
			resultIntent.setClass(TicketPushPopupActivity.this, TicketListActivity.class);
			// The ticket list is opened with a badge count of 0.
			resultIntent.putExtra("BADGE_COUNT", 0);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		}
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 is shared, so FLAG_UPDATE_CURRENT replaces the extras of any earlier
		// matching PendingIntent with the ones for the latest alarm.
		PendingIntent cancelPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Android OS 버전이 8.0 인 경우와 아닌 경우로 나눠어 노티피케이션을 수행함, 버전 확인
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// A notification channel's importance cannot be changed once created, and
			// IMPORTANCE_LOW posts without sound. The audible alert comes only from
			// playAlarmSound.
			NotificationChannel notificationChannel = new NotificationChannel("mpost_noti_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(notificationChannel);

			Notification noti = new Notification.Builder(this, "mpost_noti_channel")
					.setContentTitle(getText(R.string.ticket_alarm_popup1))
					.setContentText(message)
					.setSmallIcon(R.drawable.ic_push_notification)
					.setContentIntent(cancelPendingIntent)
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis())
					.build();

			// The O and later path posts with this id, while the older path uses
			// PushNotifier.notificationId. This is why the confirm handler cancels both ids.
			notificationManager.notify(36868489, noti);
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_push_notification)
					.setColor(ContextCompat.getColor(this, R.color.app_color))
					.setWhen(System.currentTimeMillis())
					.setTicker(getText(R.string.ticket_alarm_popup1))
					.setContentTitle(getText(R.string.ticket_alarm_popup1))
					.setContentText(message)
					.setContentIntent(cancelPendingIntent);
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(PushNotifier.notificationId, builder.build());
		}

	}

	/**
	 * 벨소리 모드에 따라 알림음을 재생하거나 진동함
	 */
	@SuppressWarnings("deprecation")
	private void playAlarmSound() {

		// 폰의 사운드 모드에 따른 알람 처리 동작
		AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// In silent mode there is neither sound nor vibration.
		switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				SoundPool soundPool;
				//OS 버전별 soundPool 객체 생성 나뉨
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					AudioAttributes attributes = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_NOTIFICATION)
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build();
					// The builder path allows up to 10 simultaneous streams, while the older
					// constructor allows 1. Either way, only one sample is loaded here.
					soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(attributes).build();
				} else {
					soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
				}
				if (this.soundPool != null) {
					this.soundPool.release();
				}
				this.soundPool = soundPool;
				this.soundPool.setOnLoadCompleteListener(this);
				// Loading is asynchronous, so playback is started in onLoadComplete. Calling play
				// here would run before the sample is ready.
				this.soundPool.load(this, R.raw.sample3, 1);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				//현재 진동 모드이면, 500ms동안 진동
				vibrator.vibrate(500);
				break;
		}
	}

	/**
	 * setPopupText
	 * 
	 * @param title 제목
	 * @param message 메세지내용
	 */
	private void setPopupText(String title, String message) {

		//텍스트를 ui에 지정함
		if (titleView != null) {
			titleView.setText(title);
		}
		if (messageView != null) {
			messageView.setText(message);
		}

		//확인버튼을 누를 시 처리되는 내용
		if (confirmView != null) {
			confirmView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					//푸시 알림 닫기
					if (notificationManager != null) {
						notificationManager.cancel(PushNotifier.notificationId);
						notificationManager.cancel(36868489);
					}

					if (shouldOpenMain) {
						Intent intent = new Intent(TicketPushPopupActivity.this, MainActivity.class);
						intent.putExtra("force", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						// FLAG_CANCEL_CURRENT drops any existing matching PendingIntent so that
						// this ticket's extras are the ones delivered.
						PendingIntent sender = PendingIntent.getActivity(TicketPushPopupActivity.this, 0, buildTicketIntent(iMessageSendSeqno, serverContext,
								ticket.getMessageType(), ticket.getClientComSeqno(), ticket.getPushVersion(), ticket.getMpostUriSchemeValue()), PendingIntent.FLAG_CANCEL_CURRENT);
						try {
							sender.send();
						} catch (PendingIntent.CanceledException e) {
							// 취소된 경우 무시함
						}
					}
					//해당 onClick 메서드의 작업을 마치면서 팝업을 닫아버림
					finish();
				}
			});
		}

		//취소 버튼을 누를 시 해당 화면을 종료만 함.
		if (cancelView != null) {
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}

	/**
	 * onLoadComplete
	 */
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// push 音設定 音量
		soundPool.play(sampleId, 1f, 1f, 0, 0, 1f);
	}

	/**
	 * onNewIntent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// A repeat alarm reuses this instance. The extras and ticket are reloaded and the popup is
		// refreshed right away, but shouldOpenMain keeps the value from the first LoadFlagTask
		// instead of being checked again.
		super.onNewIntent(intent);
		iMessageSendSeqno = intent.getStringExtra("iMessageSendSeqno");
		serverContext = intent.getStringExtra("serverContext");

		// 내용을 가져옴
		loadTicket(intent);

		// 팝업창 컨텐츠 설정
		setPopupText(getString(R.string.ticket_alarm_popup1), popupMessage());
		showNotification(popupMessage());
		//알림음 울리게 함
		playAlarmSound();
	}

	/**
	 * 티켓 내용을 가져옴. 단말에 없는 티켓은 내려받고, 받을 때까지 푸시의 문구를 보여줌
	 */
	private void loadTicket(Intent intent) {
		smartPhoneMessage = intent.getStringExtra("smartPhoneMessage");
		ticket = MessageStore.getMessageDetail(this, iMessageSendSeqno, serverContext);
		if (ticket.getMessageType() == null) {
			IntentFilter filter = new IntentFilter(SyncTask.SyncType.downloadContents.name());
			filter.addCategory(getPackageName());
			registerReceiver(downloadReceiver, filter);
			downloadReceiverRegistered = true;
			SyncTask.createDownloadContentsTask(getApplicationContext(), "P04", iMessageSendSeqno, serverContext);
		}
	}

	/** 팝업 문구 */
	private String popupMessage() {
		return ticket.getMessageType() == null ? smartPhoneMessage : getString(R.string.ticket_alarm_popup2) + " '" + ticket.getDisplayName() + "'" + getString(R.string.ticket_alarm_popup3);
	}

	// DownloadContents 결과 수신: 내려받은 티켓을 보여줌
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(this);
			downloadReceiverRegistered = false;
			ticket = MessageStore.getMessageDetail(TicketPushPopupActivity.this, iMessageSendSeqno, serverContext);
			setPopupText(getString(R.string.ticket_alarm_popup1), popupMessage());
		}
	};

	// 플래그를 백그라운드에서 읽은 뒤 팝업, 알림, 알림음을 처리함
	class LoadFlagTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args) {
			//갱신이 가능한 경우 UI 출력이 달라지도록 함!
			shouldOpenMain = SystemUtil.isUpdateAvailable(TicketPushPopupActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);

			setPopupText(getString(R.string.ticket_alarm_popup1), popupMessage());
			showNotification(popupMessage());
			//알림음 울리게 함
			playAlarmSound();
		}
	}

}
