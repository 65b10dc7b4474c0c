/*
 * Shows a popup for an incoming push message, either as a text dialog or as an image, GIF or video
 * popup, and posts a matching status-bar notification with a one-time sound or vibration. onCreate
 * and onNewIntent copy the intent extras into fields. PreparePopupTask works out loggedIn off the
 * main thread and then picks the layout: a messageType starting with P1 or P2 runs
 * DownloadMediaTask, and any other type binds the text popup directly. Confirming starts a
 * SyncTask content download. resultReceiver takes the downloadContents and syncAppDate broadcasts,
 * repeats the download while at least 51 items were reported, then opens the message screen and
 * finishes. The media bitmaps are written by the background task, read on the main thread, and
 * recycled in onDestroy.
 */
package com.wellevel.mpost.alime.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.alime.AlimeDetailActivity;
import com.wellevel.mpost.alime.AlimeListActivity;
import com.wellevel.mpost.alime.AlimeMainActivity;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.alime.e.sync.HttpHelper;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.alime.e.network.HttpClientHelper;
import com.wellevel.mpost.common.ResultCallback;
import com.wellevel.mpost.common.exception.HttpStatusException;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.DialogHelper;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.widget.GIFView;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 인입시 보여지는 팝업 화면
 */
public class PushPopupActivity extends Activity implements SoundPool.OnLoadCompleteListener {

	/**
	 * Bound by findViews to the push_popup layout in onCreate; bindPopupContent null-checks each
	 * one before it sets text or listeners.
	 */
	private TextView titleView, messageView, confirmView, cancelView;
	private LinearLayout bodyLayout;
	/**
	 * The activity itself, set in onCreate; used as the Context for LoadingDialog and for the
	 * notification colour.
	 */
	private Context context;
	private SoundPool soundPool;		// 푸시 메일 인입시 보여줄 Popup 화면에 대한 알람 관장
	/**
	 * Set by whichever showNotification branch posted last; resultReceiver reads it to cancel both
	 * notification ids.
	 */
	private NotificationManager notificationManager;

	// 이미지, 동영상 관련 변수
	private ImageView imageView;
	/**
	 * Media views of the image_push_popup layout, bound in showImagePopup; their visibility is set
	 * in DownloadMediaTask.onPostExecute and in the video callbacks.
	 */
	private GIFView gifView;
	private VideoView videoView;
	private View videoPlayButton;
	private View expandButton;
	private View imageLayout;
	/**
	 * Notification picture downloaded from inforMediaUrl; when present, onPostExecute posts the
	 * big-picture notification instead of the plain one.
	 */
	private Bitmap thumbnailBitmap;
	/**
	 * Popup image for the image type, or the fallback when a .gif URL does not return GIF bytes.
	 */
	private Bitmap imageBitmap;
	/**
	 * Preview frame for a video popup; it is shown while the video is not playing and hidden once
	 * playback is prepared.
	 */
	private Bitmap stillBitmap;
	/**
	 * A video popupMediaUrl may pack two URLs behind these tags, e.g. "<movie>M.mp4<still>S.jpg"
	 * or "<still>S.jpg<movie>M.mp4"; DownloadMediaTask and onPlay split them apart.
	 */
	private final String movieTag = "<movie>";
	private final String stillTag = "<still>";

	/**
	 * True from videoView.start in onPlay until completion, error, onPause, onExpand or a new
	 * intent stops playback.
	 */
	private boolean videoPlaying;

	/**
	 * These fields are reassigned from intent extras in onCreate and onNewIntent, so each becomes
	 * null when its extra is missing, whatever the "" initial value.
	 */
	private String messageSeqno = "";
	private String serverContext = "";
	private String callbackNo = "";
	private String smartPhoneMessage = "";
	private String messageType = "";
	private String inforMediaUrl = "";
	private String popupMediaUrl = "";
	private String mediaClickUrl = "";
	static final String TAG = PushPopupActivity.class.getSimpleName();

	private String phoneSubCategory = "";
	private ProgressDialog progressDialog = null;
	private LoadingDialog loadingDialog = null;
	/**
	 * RESULT_VALUE of the most recent downloadContents broadcast, kept as a string so the later
	 * syncAppDate result can compare it.
	 */
	private String downloadCount = "0";
	/**
	 * Filled in by PreparePopupTask; it picks the notification tap target and what happens after a
	 * successful download.
	 */
	private boolean loggedIn = false;
	/**
	 * registerResultReceiver runs from onCreate, onResume and onNewIntent, so this flag turns the
	 * repeat calls into no-ops.
	 */
	private boolean receiverRegistered = false;

	// / Implementation

	/**
	 * 메세지 종류에 따라 실행할 Intent를 만든다.
	 */
	private Intent createPopupIntent(final String messageSeqno, final String serverContext, final String messageFlag,
			final String clientComSeqno, final String linkFlag, final String linkUrl) {
		// Maps the message flags to a target. For example, 003 with V01 opens AlimeDetailActivity
		// with setMode 102 and V02 uses setMode 103. Flags 002 and 004 open AlimeListActivity. Any
		// other combination returns early.
		Intent intent = new Intent();

		// PopupIntent 만들기
		if (messageFlag.equals("002") || messageFlag.equals("004")) {
			intent.setClass(PushPopupActivity.this, AlimeListActivity.class);
		} else if (messageFlag.equals("003") && linkFlag.equals("V01")) {
			intent.setClass(PushPopupActivity.this, AlimeDetailActivity.class);
			intent.putExtra("iMessageSendSeqno", messageSeqno);
			intent.putExtra("serverContext", serverContext);
			intent.putExtra("setMode", "102");
		} else if (messageFlag.equals("003") && linkFlag.equals("V02")) {
			intent.setClass(PushPopupActivity.this, AlimeDetailActivity.class);
			intent.putExtra("iMessageSendSeqno", messageSeqno);
			intent.putExtra("serverContext", serverContext);
			intent.putExtra("setMode", "103");
		} else {
			// open browser
			if (messageFlag.equals("003") && linkFlag.equals("V03") && linkUrl != null && !linkUrl.equals("")) {
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(linkUrl);
				intent.setData(uri);
			}
			return intent;
		}

		// Reached only for the activity targets above, which share the company sequence number,
		// the sub-category and the stack flags.
		intent.putExtra("clientComSeqno", clientComSeqno);
		intent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
		// 현재 Activity Stack에 이미 생성된 같은 Activity가 있으면,
		// 파라미터 변수들을 그대로 유지한다.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	private void findViews() {
		// Must run after setContentView(R.layout.push_popup), otherwise these lookups find
		// nothing.
		titleView = (TextView) findViewById(R.id.push_popup_title);
		messageView = (TextView) findViewById(R.id.push_popup_message);
		confirmView = (TextView) findViewById(R.id.push_popup_confirm);
		cancelView = (TextView) findViewById(R.id.push_popup_cancel);
		bodyLayout = (LinearLayout) findViewById(R.id.pushBodyLayout);
	}

	/**
	 * 팝업을 보여주는 Activity를 따로 띄우지 않고, Popup Activity에서 바로 띄운다.
	 */
	private void showNotification(String message) {

		// Tapping the notification leads to MainActivity with force=true when loggedIn is true;
		// otherwise it leads to AlimeMainActivity with a badge count of 1 and the sub-category.
		Intent intent = new Intent();
		if (loggedIn) {
			intent.setClass(PushPopupActivity.this, MainActivity.class);
			intent.putExtra("force", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.setClass(PushPopupActivity.this, AlimeMainActivity.class);
			intent.putExtra("BADGE_COUNT", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
		}

		// Request code 1 with FLAG_UPDATE_CURRENT means each new notification overwrites the
		// extras of the PendingIntent already held for that code.
		PendingIntent contentIntent = PendingIntent.getActivity(PushPopupActivity.this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// From Android O onward a notification needs a channel; creating one with an existing id
		// leaves it in place. IMPORTANCE_LOW posts silently, so the audible alert comes only from
		// playAlertSound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm =
					(NotificationManager) PushPopupActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel("mpost_noti_channel",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			nm.createNotificationChannel(channel);

			Notification noti = new Notification.Builder(this, "mpost_noti_channel")
					.setContentTitle(getText(R.string.common_notification_title)).setContentText(message)
					.setSmallIcon(R.drawable.ic_push_notification).setContentIntent(contentIntent)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true).build();

			// The O+ branch posts under this fixed id and the older branch under
			// PushNotifier.notificationId, so a new message replaces the previous notification
			// instead of stacking.
			nm.notify(36868489, noti);
			notificationManager = nm;
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(PushPopupActivity.this).setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_push_notification)
					.setColor(ContextCompat.getColor(context, R.color.app_color))
					.setWhen(System.currentTimeMillis())
					.setTicker(getText(R.string.common_notification_title))
					.setContentTitle(getText(R.string.common_notification_title)).setContentText(message)
					.setContentIntent(contentIntent);

			notificationManager = (NotificationManager) PushPopupActivity.this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(PushNotifier.notificationId, builder.build());
		}
	}

	/**
	 * 팝업을 보여주는 Activity를 따로 띄우지 않고, Popup Activity에서 바로 띄운다.
	 */
	private void showNotificationWithImage(String message, Bitmap bitmap) {
		// Builds the same tap target as showNotification; the only difference is the big-picture
		// style carrying the downloaded bitmap.
		Intent intent = new Intent();
		if (loggedIn) {
			intent.setClass(PushPopupActivity.this, MainActivity.class);
			intent.putExtra("force", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.setClass(PushPopupActivity.this, AlimeMainActivity.class);
			intent.putExtra("BADGE_COUNT", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(PushPopupActivity.this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm =
					(NotificationManager) PushPopupActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel("mpost_noti_channel",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			nm.createNotificationChannel(channel);

			Notification noti = new Notification.Builder(this, "mpost_noti_channel")
					.setContentTitle(getText(R.string.common_notification_title)).setContentText(message)
					.setSmallIcon(R.drawable.ic_push_notification).setContentIntent(contentIntent)
					.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(message))
					.setWhen(System.currentTimeMillis()).setAutoCancel(true).build();

			nm.notify(36868489, noti);
			notificationManager = nm;
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(PushPopupActivity.this).setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_push_notification)
					.setColor(ContextCompat.getColor(context, R.color.app_color))
					.setWhen(System.currentTimeMillis())
					.setTicker(getText(R.string.common_notification_title))
					.setContentTitle(getText(R.string.common_notification_title)).setContentText(message)
					.setContentIntent(contentIntent);

			// The support-library path for pre-O devices, with the same bitmap and summary as the
			// O+ branch.
			NotificationCompat.BigPictureStyle inboxStyle = new NotificationCompat.BigPictureStyle();
			inboxStyle.bigPicture(bitmap);
			inboxStyle.setSummaryText(message);
			builder.setStyle(inboxStyle);

			notificationManager = (NotificationManager) PushPopupActivity.this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(PushNotifier.notificationId, builder.build());
		}
	}

	/**
	 * Fills the text popup with the title and message. Confirm starts the content download, and
	 * the result comes back through resultReceiver; cancel only closes the popup.
	 */
	private void bindPopupContent(final String messageSeqno, final String serverContext, final String title,
			final String message) {
		// 푸시 인입받은 Message를 화면에 Set
		if (titleView != null) {
			titleView.setText(title);
		}

		if (messageView != null) {
			messageView.setText(message);
			// Turns web addresses, emails, phone numbers and map addresses in the message into
			// tappable links.
			Linkify.addLinks(messageView, Linkify.ALL);
		}
		messageView.setMaxLines(9);

		if (confirmView != null) {
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only starts a download when no progress dialog is showing, so repeated taps
					// cannot queue several downloads for one message.
					if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
						// The dialog is indeterminate and cancelable; cancelling it finishes the
						// popup, while the started task and its broadcast continue without this
						// screen.
						progressDialog = ProgressDialog.show(PushPopupActivity.this, "",
								getResources().getText(R.string.alime_receive), true, true,
								new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});

						SyncTask.createDownloadContentsTask(getApplicationContext(), "P05", messageSeqno,
								serverContext);
					}
				}
			});
		}

		if (cancelView != null) {
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves the posted notification in place, so the message can still be reached
					// from the status bar.
					finish();
				}
			});
		}
	}

	/**
	 * 단말의 벨소리 모드에 따라 진동 또는 알림음을 1회 발생시킨다.
	 */
	private void playAlertSound() {
		// Vibrate mode gives a 500 ms vibration and normal mode plays R.raw.sample3 once; silent
		// mode, and any other ringer mode, does nothing.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (audioManager.getRingerMode()) {
			// 진동일 경우 짧은 진동
			case AudioManager.RINGER_MODE_VIBRATE:
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				break;

			case AudioManager.RINGER_MODE_NORMAL:
				// Popup창을 출력할때 1회 발생 Sound 출력
				if (soundPool != null) {
					// A previous pool is released first, because onNewIntent or a second media
					// result can call this again on the same activity.
					soundPool.release();
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					AudioAttributes audioAttributes = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_NOTIFICATION)
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build();
					// Lollipop and later need AudioAttributes for notification-style playback;
					// older releases use the stream-type constructor.
					soundPool = new SoundPool.Builder()
							.setAudioAttributes(audioAttributes)
							.setMaxStreams(10)
							.build();
				} else {
					soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
				}
				// load returns before the sample is decoded, so playback happens in onLoadComplete
				// once this activity is notified.
				soundPool.setOnLoadCompleteListener(this);
				soundPool.load(this, R.raw.sample3, 1);
				break;

			default:
				break;
		}
	}

	// / Result Broadcast

	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the two SyncTask result actions: downloadContents first, then syncAppDate,
			// which it starts in turn.
			String action = intent.getAction();
			// DownloadContents 결과 수신
			if (action.equals(SyncTask.SyncType.downloadContents.name())) {
				int resultCode = intent.getExtras().getInt("RESULT_CODE");
				downloadCount = intent.getExtras().getString("RESULT_VALUE");
				String messageSeqno = intent.getExtras().getString("RESULT_MESSAGESEQ");
				String serverContext = intent.getExtras().getString("RESULT_SERVERCONTEXT");

				// Both ids used by showNotification are cancelled: the fixed one from the O+
				// branch and PushNotifier.notificationId from the older branch. The cancel runs
				// only if notificationManager was set, which every branch that posts a notification does.
				if (notificationManager != null) {
					notificationManager.cancel(PushNotifier.notificationId);
					notificationManager.cancel(36868489);
				}

				// On success the badges are cleared. Any count parsed as zero or more (for example
				// "0" or "12") starts syncAppDate; an empty value, or a negative one, only closes
				// the progress dialog.
				if (resultCode == 0) {
					MainActivity.clearBadges();
					PreferenceStore.getInstance(PushPopupActivity.this).setAlimeServerBadge(0);
					if (!downloadCount.equals("") && Integer.parseInt(downloadCount) >= 0) {
						Log.d(TAG, "onReceive() downCnt>0 call syncAppDate()");
						SyncTask.createSyncAppDateTask(getApplicationContext(), messageSeqno, serverContext);
					} else {
						// 다운받을수 있는 Data없음.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				} else {
					// A non-zero result code shows the failure dialog, whose close button finishes
					// the popup.
					showReceiveFailDialog();
				}
			}

			if (action.equals(SyncTask.SyncType.syncAppDate.name())) {
				Log.d(TAG, "onReceive() syncAppDate");
				int resultCode = intent.getExtras().getInt("RESULT_CODE");
				String value = intent.getExtras().getString("RESULT_VALUE");
				String messageSeqno = intent.getExtras().getString("RESULT_MESSAGESEQ");
				String serverContext = intent.getExtras().getString("RESULT_SERVERCONTEXT");

				// Batches repeat. A successful sync returning "Y" after a download count of 51 or
				// more (say "60") starts another download and returns with the dialog still up,
				// while a count of "50" falls through to showing the message.
				if (resultCode == 0 && value.equals("Y")){
					if (!downloadCount.equals("") && Integer.parseInt(downloadCount) >= 51) {
						SyncTask.createDownloadContentsTask(context, "P05", messageSeqno, serverContext);
						return;
					}
				}

				// view 메세지 표시
				PushMessage item = new PushMessage();
				// Reads the stored message; a missing item or one without contents counts as a
				// receive failure.
				item = MessageStore.getMessageDetail(context, messageSeqno, serverContext);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Cleared so that a later confirm tap can start a fresh download.
				progressDialog = null;

				if (item == null || (item != null && item.getContents() == null)) {
					Log.d(TAG, "onReceive() item null");
					showReceiveFailDialog();
				} else {
					// When loggedIn is true the flow returns to MainActivity; otherwise the
					// message opens in the screen chosen by createPopupIntent.
					if (loggedIn) {
						Intent badgeIntent = new Intent(PushPopupActivity.this, MainActivity.class);
						badgeIntent.putExtra("force", true);
						badgeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(badgeIntent);
					} else {
						String msgType = item.getMessageFlag();
						String clientComSeqno = item.getClientComSeqno();
						String linkFlag = item.getLinkFlag();
						String linkUrl = item.getLinkUrl();

						// PopupIntent 만들기
						Intent popupIntent = createPopupIntent(messageSeqno, serverContext, msgType, clientComSeqno,
								linkFlag, linkUrl);

						// PendingIntent Flag 지정
						int mPendingFlag = PendingIntent.FLAG_CANCEL_CURRENT;

						// FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code
						// 1, so the extras of this freshly built intent are the ones delivered.
						PendingIntent sender = PendingIntent.getActivity(context, 1, popupIntent, mPendingFlag);
						// 메세지 화면 실행
						try {
							sender.send();
						} catch (PendingIntent.CanceledException e) {
						}

						// Browser-link messages never pass through the detail screen, so they are
						// marked opened here and the badge is resent; if an unread entry is added,
						// a sync runs with empty seqno and context.
						if (msgType.equals("003") && linkFlag.equals("V03")) {
							// badge
							MessageStore.markOpenedAndRemove(context, messageSeqno, serverContext);
							new BadgeCounter(PushPopupActivity.this).sendBadgeCount();
							// add unread
							if (MessageStore.addUnreadEntry(context, messageSeqno, serverContext)) {
								SyncTask.createSyncAppDateTask(context, "", "");
							}
						}
					}
					// Runs after any successful lookup, in both the logged-in and the
					// message-screen cases.
					finish();
				}
			}
		}
	};

	private void registerResultReceiver() {
		if (receiverRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		// Broadcasts must carry the package name as a category to match this filter.
		filter.addCategory(getPackageName());
		filter.addAction(SyncTask.SyncType.downloadContents.name());
		filter.addAction(SyncTask.SyncType.syncAppDate.name());
		// The receiver is registered once from onCreate, onResume or onNewIntent and unregistered
		// in onPause, so download results sent while the activity is paused are not received.
		registerReceiver(resultReceiver, filter);
		receiverRegistered = true;
	}

	private void unregisterResultReceiver() {
		// Called only from onPause, and onResume always registers the receiver before onPause can
		// run.
		unregisterReceiver(resultReceiver);
		receiverRegistered = false;
	}

	/**
	 * Used for every receive failure: it closes the progress dialog and shows a single close
	 * button that finishes the activity.
	 */
	private void showReceiveFailDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		DialogHelper dialog = new DialogHelper(PushPopupActivity.this);
		dialog.setContentText(R.string.alime_receive_fail);
		dialog.setConfirmButton(R.string.alime_close, new ResultCallback() {
			@Override
			public void onResult(String value) {
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 이미지/동영상 팝업 화면을 구성한다.
	 */
	public void showImagePopup(final String messageSeqno, final String serverContext) {
		setContentView(R.layout.image_push_popup);

		imageLayout = findViewById(R.id.layout_image_push_popup);
		imageView = (ImageView) findViewById(R.id.image_push_popup_img);
		gifView = (GIFView) findViewById(R.id.image_push_popup_gif);
		videoView = (VideoView) findViewById(R.id.image_push_popup_video);
		videoPlayButton = findViewById(R.id.image_video_play);
		expandButton = findViewById(R.id.image_expand);

		// Alpha runs from 0 to 255, so the play button's background is nearly opaque and the
		// expand button's is faint.
		videoPlayButton.getBackground().setAlpha(230);
		expandButton.getBackground().setAlpha(70);

		// oked 버튼위한 listener setting
		View confirmView = findViewById(R.id.image_push_popup_confirm);

		confirmView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same guard as the text popup: a second download starts only when no progress
				// dialog is showing.
				if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
					progressDialog = ProgressDialog.show(PushPopupActivity.this, "",
							getResources().getText(R.string.alime_receive), true, true,
							new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							finish();
						}
					});

					SyncTask.createDownloadContentsTask(getApplicationContext(), "P05", messageSeqno, serverContext);

				}
			}
		});

		// cancel 버튼위한 listener setting
		View cancelView = findViewById(R.id.image_push_popup_cancel);

		cancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		// Called after super.finish so this exit animation replaces the default transition.
		super.finish();
		overridePendingTransition(0, R.anim.no_animation_activity);
	}

	/**
	 * Only P1 messages react to a tap on the media. The tap opens mediaClickUrl in a browser when
	 * it starts with "http", which also covers "https"; for example, a P2 video tap is ignored.
	 */
	public void onClickImage(View v) {
		Log.d(TAG, "onClickImage()");

		if (messageType == null || messageType.startsWith("P1") == false) return;
		if (mediaClickUrl != null && mediaClickUrl.startsWith("http")
				|| mediaClickUrl != null && mediaClickUrl.startsWith("https")) {
			Intent openLinkIntent = new Intent(Intent.ACTION_VIEW);
			openLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			openLinkIntent.setData(Uri.parse(mediaClickUrl));
			startActivity(openLinkIntent);
		}
	}

	// / Core & Lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both transitions are set to no_animation_activity, so the popup appears without the
		// default slide.
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.no_animation_activity, R.anim.no_animation_activity);
		this.context = this;
		// Registered before any download can start, so a quick confirm tap cannot miss its result
		// broadcast.
		registerResultReceiver();

		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_popup);

		findViews();

		// 잠금 화면 위에 팝업을 표시하고 화면을 켠다.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		Intent intent = getIntent();
		messageSeqno = intent.getStringExtra("iMessageSendSeqno");
		serverContext = intent.getStringExtra("serverContext");
		callbackNo = intent.getStringExtra("callbackNo");
		smartPhoneMessage = intent.getStringExtra("smartPhoneMessage");
		messageType = intent.getStringExtra("messageType");
		inforMediaUrl = intent.getStringExtra("inforMediaUrl");
		popupMediaUrl = intent.getStringExtra("popupMediaUrl");
		mediaClickUrl = intent.getStringExtra("mediaClickUrl");
		phoneSubCategory = intent.getStringExtra("phoneSubCategory");

		// The layout choice waits for loggedIn, which PreparePopupTask computes off the main
		// thread.
		new PreparePopupTask().execute();
	}

	@Override
	protected void onDestroy() {
		// Releases everything the popup may hold: the progress dialog, the three media bitmaps and
		// the sound pool.
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		progressDialog = null;

		// Each bitmap is recycled and nulled to free its pixel memory; nothing may draw them after
		// this point.
		if (thumbnailBitmap != null) {
			thumbnailBitmap.recycle();
			thumbnailBitmap = null;
		}
		if (imageBitmap != null) {
			imageBitmap.recycle();
			imageBitmap = null;
		}
		if (stillBitmap != null) {
			stillBitmap.recycle();
			stillBitmap = null;
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * Hands playback over to StreamingActivity. The expand button only becomes visible in
	 * onPrepared, so onPlay has already stripped the tags from popupMediaUrl by the time this
	 * runs.
	 */
	public void onExpand(View v) {
		Log.d(TAG, "onExpand()");

		videoView.stopPlayback();
		videoPlaying = false;
		// Listeners are cleared so that completion or error callbacks do not touch views after
		// this activity finishes.
		videoView.setOnPreparedListener(null);
		videoView.setOnCompletionListener(null);
		videoView.setOnErrorListener(null);

		Intent intent = new Intent(this, StreamingActivity.class);
		intent.putExtra("popupMediaUrl", popupMediaUrl);
		startActivity(intent);

		finish();
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int soundID, int status) {
		// Plays the loaded sample once at full left and right volume, priority 0, no loop, normal
		// rate; the load status is not checked.
		soundPool.play(soundID, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		registerResultReceiver();

		messageSeqno = intent.getStringExtra("iMessageSendSeqno");
		serverContext = intent.getStringExtra("serverContext");
		callbackNo = intent.getStringExtra("callbackNo");
		smartPhoneMessage = intent.getStringExtra("smartPhoneMessage");
		messageType = intent.getStringExtra("messageType");
		inforMediaUrl = intent.getStringExtra("inforMediaUrl");
		popupMediaUrl = intent.getStringExtra("popupMediaUrl");
		mediaClickUrl = intent.getStringExtra("mediaClickUrl");
		phoneSubCategory = intent.getStringExtra("phoneSubCategory");

		// Stops the previous message's video before the layout is rebuilt for the new one.
		if (videoPlaying) {
			videoView.stopPlayback();
			videoPlaying = false;
		}

		// P1 and P2 take the same path here; DownloadMediaTask decides between image, GIF and
		// video from the type and the URL.
		if (messageType != null && messageType.startsWith("P1")) {
			showImagePopup(messageSeqno, serverContext);
			new DownloadMediaTask(this, messageSeqno, inforMediaUrl, popupMediaUrl, messageType).execute();
		} else if (messageType != null && messageType.startsWith("P2")) {
			showImagePopup(messageSeqno, serverContext);
			new DownloadMediaTask(this, messageSeqno, inforMediaUrl, popupMediaUrl, messageType).execute();
		} else {
			bindPopupContent(messageSeqno, serverContext, callbackNo, smartPhoneMessage);
			showNotification(smartPhoneMessage);
			playAlertSound();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		unregisterResultReceiver();
		if (videoPlaying) {
			videoView.stopPlayback();
			videoPlaying = false;
			videoView.setOnPreparedListener(null);
			videoView.setOnCompletionListener(null);
			videoView.setOnErrorListener(null);
			videoPlayButton.setVisibility(View.VISIBLE);
			expandButton.setVisibility(View.GONE);
			videoView.setBackgroundColor(Color.WHITE);
			videoView.stopPlayback();
			if (stillBitmap != null) imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Plays the video inline in the popup.
	 */
	public void onPlay(View v) {
		Log.d(TAG, "onPlay()");

		// Returns unless ".mp4" appears past the first character of the URL, in any letter case.
		if (popupMediaUrl.toLowerCase().indexOf(".mp4") <= 0) return;

		// movie extract
		int movieStart = popupMediaUrl.indexOf(movieTag);
		int stillStart = popupMediaUrl.indexOf(stillTag);
		if (stillStart >= 0) {
			if (movieStart > stillStart)
				popupMediaUrl = popupMediaUrl.substring(movieStart + movieTag.length());
			else
				popupMediaUrl = popupMediaUrl.substring(movieTag.length(), stillStart);
		} else if (movieStart >= 0) {
			popupMediaUrl = popupMediaUrl.substring(movieTag.length());
		}

		// One loading dialog covers buffering; onPrepared or onError dismisses it and nulls it.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		}

		// Playing
		Uri uri = Uri.parse(popupMediaUrl);
		videoView.setVideoURI(uri);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				Log.d(TAG, "onPrepared()");

				// Once the video is ready the play button and still frame give way to the video,
				// and the expand button appears.
				videoPlayButton.setVisibility(View.GONE);
				expandButton.setVisibility(View.VISIBLE);
				// A fully transparent background lets the video surface show through; white is
				// restored when playback stops.
				videoView.setBackgroundColor(0x00FFFFFF);
				if (stillBitmap != null) imageView.setVisibility(View.GONE);
				try {
					if (loadingDialog != null) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						loadingDialog = null;
					}
				} catch (IllegalArgumentException e) {
					// nop
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d(TAG, "onCompletion()");

				// Restores the idle state so the same video can be replayed with the play button.
				videoPlayButton.setVisibility(View.VISIBLE);
				expandButton.setVisibility(View.GONE);
				videoView.setBackgroundColor(Color.WHITE);
				videoView.stopPlayback();
				videoPlaying = false;
				if (stillBitmap != null) imageView.setVisibility(View.VISIBLE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "onError() what: " + what);

				videoPlaying = false;
				try {
					if (loadingDialog != null) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						loadingDialog = null;
					}
				} catch (IllegalArgumentException e) {
					// nop
				}
				// Returning false leaves the error to VideoView's own handling after the loading
				// dialog is cleared.
				return false;
			}
		});
		// start can be called before preparation; VideoView begins playing once onPrepared has
		// run.
		videoView.start();
		videoPlaying = true;
	}

	@Override
	protected void onResume() {
		// Re-registers the receiver that onPause removed; the flag prevents a double registration
		// right after onCreate.
		super.onResume();
		registerResultReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Runs the loggedIn lookup in the background, then chooses the media or text popup on the main
	 * thread in onPostExecute.
	 */
	class PreparePopupTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Stores the result of SystemUtil.isUpdateAvailable as loggedIn, which both
			// notification builders and resultReceiver read later.
			loggedIn = SystemUtil.isUpdateAvailable(PushPopupActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Same branching as onNewIntent: media types download first, and the text type binds,
			// notifies and plays the sound right away.
			if (messageType != null && messageType.startsWith("P1")) {
				showImagePopup(messageSeqno, serverContext);
				new DownloadMediaTask(PushPopupActivity.this, messageSeqno, inforMediaUrl, popupMediaUrl, messageType)
						.execute();
			} else if (messageType != null && messageType.startsWith("P2")) {
				showImagePopup(messageSeqno, serverContext);
				new DownloadMediaTask(PushPopupActivity.this, messageSeqno, inforMediaUrl, popupMediaUrl, messageType)
						.execute();
			} else {
				bindPopupContent(messageSeqno, serverContext, callbackNo, smartPhoneMessage);
				showNotification(smartPhoneMessage);
				playAlertSound();
			}
		}
	}

	/**
	 * Downloads the notification thumbnail and the popup media, reports both download times to the
	 * server in a signed request, and returns "0" or "1". onPostExecute then shows the media, or
	 * the text popup on failure.
	 */
	class DownloadMediaTask extends AsyncTask<Void, Void, String> {
		private final String RESULT_SUCCESS = "0";
		private final String RESULT_FAILURE = "1";

		/**
		 * attachType starts as an image and becomes GIF or video only when both the message type
		 * and the URL extension match.
		 */
		private final int TYPE_IMAGE = 0;
		private final int TYPE_GIF = 1;
		private final int TYPE_VIDEO = 2;

		private Context context;
		private String messageSeqno;
		private String imageUrl;
		private String mediaUrl;
		private String messageType;
		private int attachType = TYPE_IMAGE;
		private byte[] gifBytes = null;

		/**
		 * The task's own loading dialog, shown from onPreExecute to onPostExecute; it hides the
		 * activity field of the same name.
		 */
		private LoadingDialog progressDialog = null;
		/**
		 * Each date is a 14-digit yyyyMMddHHmmss string, or "" when the matching download failed
		 * or did not happen.
		 */
		private String downloadDate;
		private String popupDownloadDate;
		private String stillUrl;

		public DownloadMediaTask(Context context, String messageSeqno, String imageUrl, String mediaUrl,
								 String messageType) {
			super();

			this.context = context;
			this.messageSeqno = messageSeqno;
			this.imageUrl = imageUrl;
			this.mediaUrl = mediaUrl;
			this.messageType = messageType;
		}

		/**
		 * Wraps the three values in a one-element array, e.g.
		 * [{"iMessageSendSeqno":"42","inforDownDate":"<14 digits>","popupDownDate":""}]; a
		 * JSONException leaves the array as "[]".
		 */
		private String buildDateJson(String messageSeqno, String downloadDate, String popupDownloadDate) {
			JSONArray jsonData = new JSONArray();

			try {
				JSONObject json = new JSONObject();
				json.put("iMessageSendSeqno", messageSeqno);
				json.put("inforDownDate", downloadDate);
				json.put("popupDownDate", popupDownloadDate);
				jsonData.put(json);
			} catch (JSONException e) {
			}
			return jsonData.toString();
		}

		private boolean checkSession() {
			// Any exception from the key fetch counts as no session.
			try {
				return ServerRequests.fetchPublicKey(context);
			} catch (Exception e) {
			}
			return false;
		}

		private String decryptValue(String secretValue, byte[] key) {
			// The raw key bytes are turned into a hex string, the form decryptByKey takes.
			return Crypto.getInstance(context).decryptByKey(secretValue, Crypto.toHexString(key));
		}

		/**
		 * Reads the stream in 1024-byte chunks until end of stream. An IOException stops the loop
		 * and returns what was read so far, which the GIF length check then rejects; the caller
		 * closes the stream.
		 */
		private byte[] readStream(InputStream in) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] buf = new byte[1024];
			try {
				while (true) {
					int read = in.read(buf);
					if (read < 0) break;
					bos.write(buf, 0, read);
				}
			} catch (IOException e1) {
			}
			return bos.toByteArray();
		}

		// / implementation

		@Override
		protected String doInBackground(Void... params) {
			Log.d("ysj", "doInBackground");
			// Thumb or Popup imageUrl
			if (imageUrl != null && imageUrl.length() > 0) {
				// Written from the background thread into the activity field, which onPostExecute
				// reads on the main thread.
				thumbnailBitmap = SystemUtil.downloadBitmap(imageUrl);
			}
			Date inforDownTime = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

			// This timestamp is taken after the thumbnail fetch, and it is cleared when no
			// thumbnail was obtained.
			downloadDate = dateFormat.format(inforDownTime);
			// 다운로드 완료면 yyyyMMddHHmmss형식으로 세팅, 미완료면 ""
			if (thumbnailBitmap == null)
				downloadDate = "";

			// The extension must appear past index 0, e.g. "a.gif" matches while ".gif" alone does
			// not.
			String miPos = mediaUrl.toLowerCase();
			if (messageType != null && messageType.startsWith("P1") && miPos.indexOf(".gif") > 0) {
				attachType = TYPE_GIF;
			} else if (messageType != null && messageType.startsWith("P2") && miPos.indexOf(".mp4") > 0) {
				attachType = TYPE_VIDEO;

				// Splits the tagged URL. "<still>S.jpg<movie>M.mp4" gives still S.jpg and movie
				// M.mp4; "<movie>M.mp4<still>S.jpg" gives the same pair. Both assume the first tag
				// sits at index 0. The activity's popupMediaUrl keeps its tags until onPlay strips
				// them.
				int movieStart = mediaUrl.indexOf(movieTag);
				int stillStart = mediaUrl.indexOf(stillTag);
				if (stillStart >= 0) {
					if (movieStart > stillStart) {
						stillUrl = mediaUrl.substring(stillTag.length(), movieStart);
						mediaUrl = mediaUrl.substring(movieStart + movieTag.length());
					} else {
						stillUrl = mediaUrl.substring(stillTag.length() + stillStart);
						mediaUrl = mediaUrl.substring(movieTag.length(), stillStart);
					}
					Log.d(TAG, "still:" + stillUrl);
					Log.d(TAG, "movie:" + mediaUrl);
				} else {
					if (movieStart >= 0) {
						mediaUrl = mediaUrl.substring(movieTag.length());
					}
					// Without a still tag there is no preview, so onPostExecute hides the image
					// view for the video.
					stillBitmap = null;
				}
			}

			// imp server에 다운로드 시간 체크를 위해 팝업 미디어 다운
			if (attachType == TYPE_GIF) {
				// The GIF is kept only if its byte count equals the Content-Length and it starts
				// with the "GIF" signature. An unknown length (-1) therefore rejects it, and bytes
				// with another signature fall back to decoding the same URL as a plain image.
				try {
					URL url = new URL(mediaUrl);
					URLConnection conn = url.openConnection();
					conn.connect();
					int len = conn.getContentLength();
					Log.d(TAG, "gif size: " + len);
					InputStream is = conn.getInputStream();
					gifBytes = readStream(is);
					Log.d(TAG, "read size: " + gifBytes.length);
					is.close();
					if (gifBytes == null || gifBytes.length != len || gifBytes.length < 3) {
						gifBytes = null;
					} else if (gifBytes[0] == 'G' && gifBytes[1] == 'I' && gifBytes[2] == 'F') {
						// if it's GIF, right~~
					} else {
						// if not GIF
						Log.e(TAG, "NOT GIF");
						attachType = TYPE_IMAGE;
						gifBytes = null;
						imageBitmap = SystemUtil.downloadBitmap(mediaUrl);
					}
				} catch (Exception e) {
					// Any network or URL error drops the GIF, which also clears popupDownloadDate
					// below.
					gifBytes = null;
				}
			} else if (attachType == TYPE_VIDEO) {
				if (stillUrl != null) {
					stillBitmap = SystemUtil.downloadBitmap(stillUrl);
				}
			} else {
				imageBitmap = SystemUtil.downloadBitmap(mediaUrl);
			}

			// The second timestamp marks the end of the popup media download.
			inforDownTime = new Date(System.currentTimeMillis());
			dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
			popupDownloadDate = dateFormat.format(inforDownTime);
			// IMAGE type
			if (attachType == TYPE_IMAGE) {
				// 다운로드 완료면 yyyyMMddHHmmss형식으로 세팅, 미완료면 ""
				if (imageBitmap == null)
					popupDownloadDate = "";
			}
			// GIF type
			else if (attachType == TYPE_GIF) {
				// 다운로드 완료면 yyyyMMddHHmmss형식으로 세팅, 미완료면 ""
				if (gifBytes == null)
					popupDownloadDate = "";
			}
			// VIDEO type
			else {
				// A video is not fetched here (only its still frame), so its popup date is always
				// reported empty.
				popupDownloadDate = "";
			}

			// A fresh key per request: it signs the request, encrypts both headers, and decrypts
			// the response.
			byte[] tmpKey = Crypto.getInstance(context).generateTmpKey();

			String result = RESULT_FAILURE;

			// Check network Availability
			if (!SystemUtil.isNetworkAvailable(PushPopupActivity.this)) {
				return RESULT_FAILURE;
			}

			// Session Check
			if (!DataUtil.isEmpty(Crypto.getInstance(context).getPublicKey())) {
			} else {
				if (!checkSession()) return RESULT_FAILURE;
			}

			DefaultHttpClient httpClient = null;
			try {
				// A single-connection client is created for this one call and shut down in the
				// finally block on every path.
				httpClient = HttpClientManager.getInstance(context).createClient(
						HttpClientManager.ConnManagerType.Single);

				String path = "/imp/device/mediaDownSyncDate.sp";
				HttpGet request = (HttpGet) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get, path);
				HttpHost host = new HttpHost("api.example", 443, "https");

				HttpGet signedRequest = (HttpGet) HttpClientHelper.getInstance(context).signRequest(request, tmpKey);

				// Set - iMessageSendSeqno
				signedRequest.setHeader("iMessageSendSeqno", Crypto.getInstance(context)
						.encryptByKey(messageSeqno, tmpKey));

				String mediaDownDate = buildDateJson(messageSeqno, downloadDate, popupDownloadDate);
				signedRequest.setHeader("mediaDownDate", Crypto.getInstance(context)
						.encryptByKey(mediaDownDate, tmpKey));

				HttpResponse response = httpClient.execute(host, signedRequest);
				int statusCode = response.getStatusLine().getStatusCode();

				// A non-200 status is thrown and turned into "1" by the catch below.
				if (statusCode != 200) {
					throw new HttpStatusException(statusCode, "");
				}

				InputStream inputStream = response.getEntity().getContent();
				String contents = HttpHelper.readStream(inputStream); // 데이터 받기
				// The body arrives encrypted with tmpKey. Success needs successFlag "Y", and a
				// missing key or bad JSON throws, which also ends as "1".
				contents = decryptValue(contents, tmpKey);
				JSONObject data = new JSONObject(contents);

				if (data.getString("successFlag").equals("Y"))
					result = RESULT_SUCCESS;

			} catch (Exception e) {
				result = RESULT_FAILURE;
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			return result;

		}

		@Override
		protected void onPreExecute() {
			Log.d("ysj", "onPreExecute");
			// Runs on the main thread before doInBackground, so the loading dialog covers both the
			// download and the server report.
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(context);
				progressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			} catch (IllegalArgumentException e) {
				// nop
			}

			// Media is shown only when the server report succeeded and the matching data exists;
			// otherwise the text popup is bound. For example, a GIF type with null gifBytes falls
			// back to text.
			if (result.equals(RESULT_SUCCESS)) {
				if (attachType == TYPE_IMAGE && imageBitmap != null) {
					imageView.setVisibility(View.VISIBLE);
					gifView.setVisibility(View.GONE);
					videoView.setVisibility(View.GONE);
					videoPlayButton.setVisibility(View.GONE);
					expandButton.setVisibility(View.GONE);
					imageView.setImageBitmap(imageBitmap);
				} else if (attachType == TYPE_GIF && gifBytes != null) {
					imageView.setVisibility(View.GONE);
					gifView.setVisibility(View.VISIBLE);
					videoView.setVisibility(View.GONE);
					videoPlayButton.setVisibility(View.GONE);
					expandButton.setVisibility(View.GONE);
					gifView.loadGif(context, gifBytes);
					gifView.setPlay(true);
					// The bytes are released once gifView has loaded them.
					gifBytes = null;
				} else if (attachType == TYPE_VIDEO && mediaUrl != null) {
					// The video is only staged here: the still frame or an empty image area and
					// the play button; playback starts in onPlay.
					imageLayout.setVisibility(View.VISIBLE);
					if (stillBitmap != null) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(stillBitmap);
					} else {
						imageView.setVisibility(View.GONE);
					}
					gifView.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					videoView.setBackgroundColor(Color.WHITE);
					videoPlayButton.setVisibility(View.VISIBLE);
					expandButton.setVisibility(View.GONE);
				} else {
					bindPopupContent(PushPopupActivity.this.messageSeqno, serverContext, callbackNo,
							smartPhoneMessage);
				}
				// A downloaded thumbnail gives the big-picture notification; without one the plain
				// text notification is posted.
				if (thumbnailBitmap != null) {
					// 다운받은 이미지를 notification bar에 붙인다.
					showNotificationWithImage(smartPhoneMessage, thumbnailBitmap);
				} else {
					showNotification(smartPhoneMessage);
				}
			} else {
				// Any failure, including no network, a missing session or a server refusal, shows
				// the text popup with a plain notification.
				bindPopupContent(PushPopupActivity.this.messageSeqno, serverContext, callbackNo, smartPhoneMessage);
				showNotification(smartPhoneMessage);
			}
			// The alert sound or vibration plays on every outcome, after the popup content is in
			// place.
			playAlertSound();
			super.onPostExecute(result);
		}
	}
}
