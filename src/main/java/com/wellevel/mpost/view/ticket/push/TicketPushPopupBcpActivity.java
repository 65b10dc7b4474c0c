/*
 * Shows an incoming push message as a dialog-style activity that can appear over the lock screen,
 * posts a matching status-bar notification, and plays a sound or vibration depending on the ringer
 * mode. onCreate and onNewIntent both copy the message extras into fields. onCreate first runs
 * ForceFlagTask to set forceMain in the background and lets its onPostExecute pick the display
 * path, while onNewIntent picks the path at once and keeps the earlier forceMain. Messages whose
 * type starts with "P1" go through MediaSyncTask, which downloads a thumbnail and a popup image,
 * reports the download times to the server and, on success, uses the images in the notification
 * and popup. The confirm buttons cancel any posted notification, then open MainActivity when an
 * update is flagged or otherwise send the intent chosen by buildIntent. The cancel buttons start a
 * sync task and close the popup.
 */
package com.wellevel.mpost.view.ticket.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.db.BadgeCounter;
import com.wellevel.mpost.alime.e.sync.HttpHelper;
import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.alime.e.network.HttpClientHelper;
import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.ticket.TicketDetailActivity;
import com.wellevel.mpost.view.ticket.TicketListActivity;
import com.wellevel.mpost.view.widget.LoadingDialog;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@Deprecated
public class TicketPushPopupBcpActivity extends Activity implements SoundPool.OnLoadCompleteListener {

	private TextView mTitle;
	private TextView mMessage;
	private TextView mOKBtn;
	private TextView mCancelBtn;
	
	/**
	 * Rebuilt on each normal-mode alert and released in onDestroy; its sample is played from
	 * onLoadComplete rather than right after load.
	 */
	private SoundPool soundPool;
	/**
	 * Assigned only when a notification is posted, by showNotification or showImageNotification;
	 * the confirm handlers read it to cancel both notification ids.
	 */
	private NotificationManager notificationManager;
	
	/**
	 * These fields are overwritten from intent extras in onCreate and onNewIntent; getStringExtra
	 * returns null for an absent key, so these empty defaults do not survive a missing extra.
	 */
	private String messageSeqno = "";
	private String serverContext = "";
	private String callbackNo = "";
	private String smartPhoneMessage = "";
	private String contentsType = "";
	private String clientComSeqno = "";
	private String viewType = "";
	private String eventDmUrl = "";
	private String messageType = "";
	private String inforMediaUrl = "";
	private String popupMediaUrl = "";
	private String phoneSubCategory = "";
	
	/**
	 * Set in the background by ForceFlagTask from SystemUtil.isUpdateAvailable; when true, the
	 * notification tap and the confirm button lead to MainActivity with the "force" extra instead
	 * of the ticket screens.
	 */
	private boolean forceMain = false;
	
	/**
	 * Picks the target from the contents and view types. "002" or "004" opens TicketListActivity;
	 * "003" with "V01" or "V02" opens TicketDetailActivity with setMode "102" or "103". Those
	 * three cases also get clientComSeqno, the sub-category and the single-top and clear-top
	 * flags. For example, "003" with "V02" skips the first two branches and yields setMode "103".
	 */
	private Intent buildIntent(String aMessageSendSeqno, String aServerContext, String aContentsType, String aClientComSeqno, String aViewType, String aEventDmUrl) {
    	
    	Intent intent = new Intent();
    	
    	if (aContentsType.equals("002") || aContentsType.equals("004")) {
    		intent.setClass(this, TicketListActivity.class);
    	} else if (aContentsType.equals("003") && aViewType.equals("V01")) {
    		intent.setClass(this, TicketDetailActivity.class);
    		intent.putExtra("iMessageSendSeqno", aMessageSendSeqno);
    		intent.putExtra("serverContext", aServerContext);
    		intent.putExtra("setMode", "102");
    	} else if (aContentsType.equals("003") && aViewType.equals("V02")) {
    		intent.setClass(this, TicketDetailActivity.class);
    		intent.putExtra("iMessageSendSeqno", aMessageSendSeqno);
    		intent.putExtra("serverContext", aServerContext);
    		intent.putExtra("setMode", "103");
    	} else {
    		// Every other pair returns early. "003" with "V03" and a non-empty URL becomes an
    		// ACTION_VIEW intent for that URL, with none of the extras or flags added below; any
    		// other pair returns an intent with no target at all.
    		if (aContentsType.equals("003") && aViewType.equals("V03")) {
    			if (aEventDmUrl != null && !aEventDmUrl.equals("")) {
					intent.setAction(Intent.ACTION_VIEW);
    				intent.setData(Uri.parse(aEventDmUrl));
				}
    		}
    		return intent;
    	}
    	
    	intent.putExtra("clientComSeqno", aClientComSeqno);
    	intent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
    	
    	// With both flags, if the target activity is already in the task, the activities above it
    	// are cleared and that instance receives the intent through onNewIntent instead of a new
    	// copy being created.
    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
    	return intent;
    }
	
	private void bindViews() {
    	mTitle = (TextView) findViewById(R.id.push_popup_title);
    	mMessage = (TextView) findViewById(R.id.push_popup_message);
    	mOKBtn = (TextView) findViewById(R.id.push_popup_confirm);
    	mCancelBtn = (TextView) findViewById(R.id.push_popup_cancel);
    			
    }
	
	/**
	 * Posts a text notification. Tapping it opens MainActivity with "force" when forceMain is set,
	 * or otherwise TicketListActivity with BADGE_COUNT 0 and the sub-category.
	 */
	private void showNotification(String aMessage) {
		Intent notificationIntent = new Intent();

		if (forceMain) {
			notificationIntent.setClass(this, MainActivity.class);
			notificationIntent.putExtra("force", true);
		} else {
			notificationIntent.setClass(this, TicketListActivity.class);
			notificationIntent.putExtra("BADGE_COUNT", 0);
			notificationIntent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same
		// target activity and replaces its extras with these.
		PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// From Android O a notification needs a channel; creating one with an existing id does not
		// duplicate it, so this is done on each post. This branch posts under id 36868489 and the
		// older branch uses PushNotifier.notificationId, which is why the confirm handlers cancel
		// both ids.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel =
					new NotificationChannel("mpost_noti_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);

			Notification notification = new Notification.Builder(this, "mpost_noti_channel")
					.setContentTitle(getText(R.string.common_notification_title))
					.setContentText(aMessage)
					.setSmallIcon(R.drawable.ic_push_notification)
					.setContentIntent(intent)
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis()).build();
			notificationManager.notify(36868489, notification);

		}else{

			// Before O there is no channel; the compat builder also sets an accent color and a
			// ticker text.
			NotificationCompat.Builder	notification	=	new	NotificationCompat.Builder(this)
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_push_notification)
					.setColor(getResources().getColor(R.color.app_color))
					.setWhen(System.currentTimeMillis())
					.setTicker(getText(R.string.common_notification_title))
					.setContentTitle(getText(R.string.common_notification_title))
					.setContentText(aMessage)
					.setContentIntent(intent);
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(com.wellevel.mpost.common.notification.PushNotifier.notificationId, notification.build());
		}
	}

	/**
	 * Uses the same tap targets and notification ids as showNotification, but the notification
	 * expands into a big picture of the bitmap, with the message as its summary text.
	 */
	private void showImageNotification(String aMessage, Bitmap aBmpImg) {
		Intent notificationIntent = new Intent();

		if (forceMain) {
			notificationIntent.setClass(this, MainActivity.class);
			notificationIntent.putExtra("force", true);
		} else {
			notificationIntent.setClass(this, TicketListActivity.class);
			notificationIntent.putExtra("BADGE_COUNT", 0);
			notificationIntent.putExtra("PHONE_SUB_CATEGORY", phoneSubCategory);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
		PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationChannel channel =
					new NotificationChannel("mpost_noti_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);

			Notification notification = new Notification.Builder(this, "mpost_noti_channel")
					.setContentTitle(getText(R.string.common_notification_title))
					.setContentText(aMessage)
					.setSmallIcon(R.drawable.ic_push_notification)
					.setContentIntent(intent)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setStyle(new Notification.BigPictureStyle().bigPicture(aBmpImg).setSummaryText(aMessage))
					.build();
			notificationManager.notify(36868489, notification);
			// A local manager is used in this branch, so it is copied into the field here;
			// otherwise the confirm handlers could not cancel this notification.
			this.notificationManager = notificationManager;
		}else{
			NotificationCompat.Builder	notification	=	new	NotificationCompat.Builder(this)
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_push_notification)
					.setColor(getResources().getColor(R.color.app_color))
					.setWhen(System.currentTimeMillis())
					.setTicker(getText(R.string.common_notification_title))
					.setContentTitle(getText(R.string.common_notification_title))
					.setContentText(aMessage)
					.setContentIntent(intent);

			NotificationCompat.BigPictureStyle style2 = new NotificationCompat.BigPictureStyle();
			style2.bigPicture(aBmpImg);
			style2.setSummaryText(aMessage);
			notification.setStyle(style2);
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(com.wellevel.mpost.common.notification.PushNotifier.notificationId, notification.build());
		}



	}

private void setupPopup(final String iMessageSendSeqno,final String aServerContext,String aCallbackNo,String aSmartPhoneMessage) {
    	
    	// Each view is null-checked because findViewById returns null when the current layout
    	// lacks that id.
    	if (mTitle != null) {
    		mTitle.setText(aCallbackNo);
    	}
    	
    	if (mMessage != null) {
    		mMessage.setText(aSmartPhoneMessage);
    	}
    	
    	if (mOKBtn != null) {
            mOKBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	// The field is assigned when a notification is posted. If none was posted it
                	// stays null here, and neither id is cancelled.
                	if (notificationManager != null) {
                		notificationManager.cancel(
                            com.wellevel.mpost.common.notification.PushNotifier.notificationId);
                		
                		// 이미지 통지가 있었을 경우에 대한 처리 (이미지 통지가 없는 경우에는 무시됨)
                		notificationManager.cancel(36868489);
                	}
                	
                	if (forceMain) {
                		Intent intent = new Intent(TicketPushPopupBcpActivity.this, MainActivity.class);
                		intent.putExtra("force", true);
                		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		
                		startActivity(intent);
                	} else {
	                	// FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same
	                	// request code and intent before making this one, so the intent sent
	                	// carries the extras just built.
	                	PendingIntent mContentIntent = PendingIntent.getActivity(
	    	                    TicketPushPopupBcpActivity.this, 0, 
	    	                    buildIntent(iMessageSendSeqno, aServerContext, contentsType, clientComSeqno, viewType, eventDmUrl), 
	    	                    PendingIntent.FLAG_CANCEL_CURRENT);
	
	    	            // A cancelled PendingIntent only means nothing is launched; the store
	    	            // update below still runs and the popup still closes.
	    	            try {
	    	            	mContentIntent.send();
	    	            } catch (PendingIntent.CanceledException e) {
	    	            	// do nothing
	    	            }

						// Only the URL-view case touches the message store here. It calls
						// markOpenedAndRemove, pushes the badge count, and starts a sync only when
						// addUnreadEntry returns true.
						if (contentsType.equals("003") && viewType.equals("V03")) {
							MessageStore.markOpenedAndRemove(TicketPushPopupBcpActivity.this, iMessageSendSeqno,aServerContext);
							(new BadgeCounter(TicketPushPopupBcpActivity.this)).sendBadgeCount();

							boolean isAdd = MessageStore.addUnreadEntry(TicketPushPopupBcpActivity.this, iMessageSendSeqno, aServerContext);

							if(isAdd) {
								SyncTask.createSyncAppDateTask(TicketPushPopupBcpActivity.this, "", "");
							}
						}
                	}
                    
                    // Runs on both branches, so the popup closes whether it navigated to
                    // MainActivity or to the target from buildIntent.
                    finish();
                }
            });
    	}
    	
    	if (mCancelBtn != null) {
    		mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Dismissing the popup still starts a sync before closing it.
                	SyncTask.createSyncAppDateTask(TicketPushPopupBcpActivity.this, "", "");
                	finish();
                }
            });
    	}
    }
	
	/**
	 * 현재 벨소리 모드에 따른 사운드 및 진동 알림
	 */
	private void playRingerAlert() {
		// The ringer mode decides the alert. Silent does nothing, vibrate buzzes for 500 ms, and
		// normal loads the sound sample. Any other value matches no case and produces no alert.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);		
		int ringerMode = audioManager.getRingerMode();
		
		Vibrator vibrator = null;
		
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
			// 무음 모드
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// 진동 모드
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			// 일반 모드
			if (soundPool != null) {
				soundPool.release();
			}
			soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
			soundPool.setOnLoadCompleteListener(this);
            // load is asynchronous, so playback waits for onLoadComplete, which this activity
            // receives as the registered listener.
            soundPool.load(this, R.raw.sample3, 1);
            break;
		}
	}
    
    @Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
   	   // Plays the loaded sample once at full left and right volume, with priority 0, no loop and
   	   // normal rate.
   	   soundPool.play(sampleId, 1, 1, 0, 0, 1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These calls come before setContentView: requestWindowFeature must be called before the
		// content is set.
		overridePendingTransition(R.anim.no_animation_activity, R.anim.no_animation_activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_popup);
		
		bindViews();
		
		// These flags let the popup show over the lock screen, dismiss the keyguard and turn the
		// screen on when a push arrives.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		// The extras are only stored here; the popup, notification and alert wait until
		// ForceFlagTask finishes, so forceMain is known before any button or notification is set
		// up.
		Intent intent = getIntent();
		messageSeqno = intent.getStringExtra("iMessageSendSeqno");
		serverContext = intent.getStringExtra("serverContext");
		callbackNo = intent.getStringExtra("callbackNo");
		smartPhoneMessage = intent.getStringExtra("smartPhoneMessage");
		contentsType = intent.getStringExtra("contentsType");
		clientComSeqno = intent.getStringExtra("clientComSeqno");
		viewType = intent.getStringExtra("viewType");
		eventDmUrl = intent.getStringExtra("eventDmUrl");
		messageType = intent.getStringExtra("messageType");
		inforMediaUrl = intent.getStringExtra("inforMediaUrl");
		popupMediaUrl = intent.getStringExtra("popupMediaUrl");
		phoneSubCategory = intent.getStringExtra("phoneSubCategory");
		
		// 사용자의 강제 업데이트 여부를 백그라운드에서 확인
		new ForceFlagTask().execute();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Replaces the exit transition so the popup closes without visible animation.
		overridePendingTransition(0, R.anim.no_animation_activity);
	}
	
	@Override
	protected void onDestroy() {
		// Frees the pool's sound resources with the activity; the field is nulled so a later
		// playRingerAlert builds a fresh pool.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {

		// Runs when an existing instance receives a new intent and replaces every message field.
		// ForceFlagTask is not rerun here, so forceMain keeps its value from the earlier check.
		super.onNewIntent(intent);
		
		messageSeqno = intent.getStringExtra("iMessageSendSeqno");
		serverContext = intent.getStringExtra("serverContext");
		callbackNo = intent.getStringExtra("callbackNo");
		smartPhoneMessage = intent.getStringExtra("smartPhoneMessage");
		contentsType = intent.getStringExtra("contentsType");
		clientComSeqno = intent.getStringExtra("clientComSeqno");
		viewType = intent.getStringExtra("viewType");
		eventDmUrl = intent.getStringExtra("eventDmUrl");
		messageType = intent.getStringExtra("messageType");
		inforMediaUrl = intent.getStringExtra("inforMediaUrl");
		popupMediaUrl = intent.getStringExtra("popupMediaUrl");
		phoneSubCategory = intent.getStringExtra("phoneSubCategory");
		
		if (messageType != null && messageType.startsWith("P1")) {
    		// 푸시정보 이미지 동기화
    		MediaSyncTask task = new MediaSyncTask(this, messageSeqno, inforMediaUrl, popupMediaUrl);
    		task.execute();
    	} else {
			setupPopup(messageSeqno, serverContext, callbackNo, smartPhoneMessage);
			showNotification(smartPhoneMessage);
			playRingerAlert();
    	}
    }

	/**
	 * Background step for "P1" messages. It downloads the thumbnail and the popup image, records a
	 * timestamp for each image that arrived, and sends those timestamps in encrypted headers; the
	 * returned code decides in onPostExecute whether the images are used.
	 */
	class MediaSyncTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * The codes pass from doInBackground to onPostExecute, which compares them with equals.
		 */
		private final String successCode = "0";
		
		private final String failCode = "1";
		
		/**
		 * Created and shown once in onPreExecute, then dismissed and nulled in onPostExecute.
		 */
		private LoadingDialog progressDialog = null;
		
		private Context context;
		
		private String messageSeqnoValue;
		
		private Bitmap thumbBitmap;
		
		private String iMessageDate;
		
		private Bitmap imageBitmap;
		
		private String popupDate;
		
		private String mediaUrl;
		
		private String popupUrl;
		public MediaSyncTask(Context aContext, String aMessageSeqno, String aMediaUrl, String aPopupUrl) {
			super();
			
			this.context = aContext;
			this.messageSeqnoValue = aMessageSeqno;
			this.mediaUrl = aMediaUrl;
			this.popupUrl = aPopupUrl;
		}
		
		@Override
		protected void onPreExecute() {
			Log.d("MediaSync", "onPreExecute");
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(context);
				progressDialog.show();
			}
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			Log.d("MediaSync", "doInBackground");
			// 미디어 이미지 다운로드
			thumbBitmap = SystemUtil.downloadBitmap(mediaUrl);
			Date iMessageCurDate = new Date(System.currentTimeMillis());
			String iMessageDownDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(iMessageCurDate);
			// The "yyyyMMddHHmmss" pattern gives 14 digits, from year to second; an empty date
			// stands for an image that failed to download.
			iMessageDate = (thumbBitmap == null) ? "" : iMessageDownDate;
			
			imageBitmap = SystemUtil.downloadBitmap(popupUrl);
			Date popupCurDate = new Date(System.currentTimeMillis());
			String popupDownDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(popupCurDate);
			popupDate = (imageBitmap == null) ? "" : popupDownDate;
			
			// One temporary key serves the whole exchange: it signs the request, encrypts both
			// headers and, as a hex string, decrypts the response.
			byte[] aSessionKey = Crypto.getInstance(context).generateTmpKey();
			
			// The images are downloaded before this check, so a failed exchange can still leave
			// bitmaps in the fields; onPostExecute does not use them on failure.
			if (!SystemUtil.isNetworkAvailable(TicketPushPopupBcpActivity.this)) {
				return failCode;
			}
			
			// When no public key is stored, hasValidSession tries to fetch one; the exchange is
			// abandoned only if the key is empty and that fetch fails.
			if (DataUtil.isEmpty(Crypto.getInstance(context).getPublicKey()) && !hasValidSession()) {
				return failCode;
			}
			
			DefaultHttpClient httpClient = null;
			try {
				// A single-connection client, whose connection manager is shut down in the finally
				// block whatever the outcome.
				httpClient = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);
            	
				HttpGet baseRequest = (HttpGet) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get, "/imp/device/mediaDownSyncDate.sp");
				
				HttpHost httpTarget = new HttpHost("imp.service.example", 443, "https");
				
				HttpGet signedRequest = (HttpGet) HttpClientHelper.getInstance(context).signRequest(baseRequest, aSessionKey);
				
				signedRequest.setHeader("iMessageSendSeqno", Crypto.getInstance(context).encryptByKey(messageSeqnoValue, aSessionKey));
				
				// The body is a one-element JSON array. With only the popup image downloaded, for
				// example, inforDownDate is "" and popupDownDate holds the 14 digits; the whole
				// array is then encrypted into the mediaDownDate header.
				String parameter = buildSyncBody(messageSeqnoValue, iMessageDate, popupDate);
				
				signedRequest.setHeader("mediaDownDate", Crypto.getInstance(context).encryptByKey(parameter, aSessionKey));

				HttpResponse mHttpResponse = httpClient.execute(httpTarget, signedRequest);
				
				int statusCode = mHttpResponse.getStatusLine().getStatusCode();
				
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = mHttpResponse.getEntity();
					InputStream inputStream = entity.getContent();
					
					String result;
					try {
						// The stream is closed in finally even if reading it throws.
						result = HttpHelper.readStream(inputStream);
					} finally {
						inputStream.close();
					}
					
					// The decrypted text must be a JSON object whose successFlag is "Y" for the
					// task to succeed; any other flag value gives failCode.
					result = decryptBody(result, aSessionKey);

					JSONObject jsonObject = new JSONObject(result);
					
					String successFlag = jsonObject.getString("successFlag");
					
					if (successFlag.equals("Y")) {
						return successCode;
					} else {
						return failCode;
					}
				} else {
					// A non-200 status throws. The catch below turns that, and any other exception
					// including JSON errors, into failCode.
					throw new com.wellevel.mpost.common.exception.HttpStatusException(statusCode, "");
				}
				
			} catch (Exception e) {
				return failCode;
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		 
		@Override
		protected void onPostExecute(String result) {
			try {
				// dismiss can throw IllegalArgumentException once the dialog's window is no longer
				// attached; it is swallowed so that the popup and notification are still built.
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			} catch (IllegalArgumentException e) {
			}
			
			// On success the two images are judged separately. The popup image replaces the text
			// layout if it arrived, and the thumbnail turns the notification into a big picture if
			// it arrived. On failure the text popup and text notification are used.
			if (result.equals(successCode)) {
				if (imageBitmap != null) { // 푸시정보 이미지 Popup
					showImagePopup(imageBitmap);
				} else {
					setupPopup(messageSeqno, serverContext, callbackNo, smartPhoneMessage);
				}

				if (thumbBitmap != null) {
					showImageNotification(smartPhoneMessage, thumbBitmap);
				} else {
					showNotification(smartPhoneMessage);
				}
				
			} else {
				setupPopup(messageSeqno, serverContext, callbackNo, smartPhoneMessage);
				showNotification(smartPhoneMessage);
			}
			// The alert plays on both outcomes, after the popup and notification are in place.
			playRingerAlert();
		   
			super.onPostExecute(result);
		}
		
		/**
		 * JSONObject.put with string values should not throw here; if it did, the array would be
		 * returned empty as "[]".
		 */
		private String buildSyncBody(String aMessageSeqno, String aIMessageDate, String aPopupDate) {
			JSONArray jsonArray = new JSONArray();

			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("iMessageSendSeqno", aMessageSeqno);
				jsonObj.put("inforDownDate", aIMessageDate);
				jsonObj.put("popupDownDate", aPopupDate);

				jsonArray.put(jsonObj);
			} catch (JSONException e) {
			}

			return jsonArray.toString();
		}
		
		private String decryptBody(String encryptedMessage, byte[] aSessionKey) {
			// Decryption takes the session key as a hex string, whereas encryptByKey in
			// doInBackground is given the raw bytes.
			return Crypto.getInstance(context).decryptByKey(encryptedMessage, Crypto.toHexString(aSessionKey));
		}
		
		/**
		 * Any exception from the fetch counts as no valid session.
		 */
		private boolean hasValidSession() {
			boolean hasValidSession = false;

			try {
				hasValidSession = ServerRequests.fetchPublicKey(context);
			} catch (Exception e) {
			}

			return hasValidSession;
		}
	}

	// 이미지노티를 받았을 경우 팝업도 이미지처리를 해준다.
	public void showImagePopup(Bitmap aBmpImg){
		// Swaps in the image layout, replacing the text views bound in bindViews. These buttons
		// repeat the text popup's confirm and cancel logic but read the message fields instead of
		// parameters.
		setContentView(R.layout.image_push_popup);
		ImageView mPopupImg = (ImageView)findViewById(R.id.image_push_popup_img);
		mPopupImg.setImageBitmap(aBmpImg);

		findViewById(R.id.image_push_popup_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (notificationManager != null) {
					notificationManager.cancel(com.wellevel.mpost.common.notification.PushNotifier.notificationId);

					// 이미지 통지가 있었을 경우에 대한 처리 (이미지 통지가 없는 경우에는 무시됨)
					notificationManager.cancel(36868489);
				}

				if (forceMain) {
					Intent intent = new Intent(TicketPushPopupBcpActivity.this, MainActivity.class);
					intent.putExtra("force", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(intent);
				}
				else {
					PendingIntent mContentIntent = PendingIntent.getActivity(
							TicketPushPopupBcpActivity.this, 0,
							buildIntent(messageSeqno, serverContext, contentsType, clientComSeqno, viewType, eventDmUrl),
							PendingIntent.FLAG_CANCEL_CURRENT);

					try {
						mContentIntent.send();
					} catch (PendingIntent.CanceledException e) {
						// do nothing
					}
					if (contentsType.equals("003") && viewType.equals("V03")) {
						MessageStore.markOpenedAndRemove(TicketPushPopupBcpActivity.this, messageSeqno,serverContext);
						(new BadgeCounter(TicketPushPopupBcpActivity.this)).sendBadgeCount();

						boolean isAdd = MessageStore.addUnreadEntry(TicketPushPopupBcpActivity.this, messageSeqno, serverContext);

						if(isAdd) {
							SyncTask.createSyncAppDateTask(TicketPushPopupBcpActivity.this, "", "");
						}
					}
				}
				finish();

			}
		});

		findViewById(R.id.image_push_popup_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SyncTask.createSyncAppDateTask(TicketPushPopupBcpActivity.this, "", "");
				finish();
			}
		});
	}
	public void onClickImage(View aView){

	}
	public void onExpand(View aView){

	}
	public void onPlay(View aView){

	}

	/**
	 * Runs the update check off the main thread. Back on the main thread, onPostExecute takes the
	 * same "P1"-or-text branch that onNewIntent uses.
	 */
	class ForceFlagTask extends AsyncTask<Void, Void, Void> {

		public ForceFlagTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... aParams) {
			// Written on the background thread and read only after doInBackground returns, in
			// onPostExecute, the notification methods and the click handlers.
			forceMain = SystemUtil.isUpdateAvailable(TicketPushPopupBcpActivity.this);

			return null;
		}

		@Override
		protected void onPostExecute(Void aResult) {
			super.onPostExecute(aResult);

			if (messageType != null && messageType.startsWith("P1")) {
				// 푸시정보 이미지 동기화
				MediaSyncTask task = new MediaSyncTask(TicketPushPopupBcpActivity.this, messageSeqno, inforMediaUrl, popupMediaUrl);
				task.execute();
			} else {
				setupPopup(messageSeqno, serverContext, callbackNo, smartPhoneMessage);
				showNotification(smartPhoneMessage);
				playRingerAlert();
			}
		}
	}
}
