/*
 * Checks each stored payment and warns the user on the day that falls its alarm period, one to
 * three days, before the payment date. How it warns follows the payment alim type preference. Type
 * 1 opens only the popup activity, and type 2 posts a notification and plays a sound or vibrates.
 * Any other value posts the notification and opens the popup. The notification opens the bill
 * list, and each alert's sound pool is kept in a static field so that the next alert can release
 * it.
 */
package com.wellevel.mpost.control.job;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.db.PaymentQuery;
import com.wellevel.mpost.view.bill.BillExpandableListActivity;
import com.wellevel.mpost.view.setting.SetAlarmPopupActivity;

import java.util.Calendar;
import java.util.List;

public class PaymentAlarmNotifier
{
	/**
	 * The sound pool created for the most recent alarm, released when the next one is created.
	 */
	private static SoundPool lastSoundPool;

	/**
	 * Periods 1, 2 and 3 each pick a different middle string around the brand name; any other
	 * period returns an empty message. A null brand name is concatenated as the text null.
	 */
	private String buildAlarmMessage(Context context, int period, String brandName)
	{
		String message = "";

		if (period == 3)
		{
			message = context.getString(R.string.str_alarm_txt_user) + context.getString(R.string.set_alarm_txt4) + " " + brandName + context.getString(R.string.set_alarm_txt5) + "\n" + context.getString(R.string.set_alarm_txt6);
		}
		else if (period == 2)
		{
			message = context.getString(R.string.str_alarm_txt_user) + context.getString(R.string.set_alarm_txt4) + " " + brandName + context.getString(R.string.set_alarm_txt7) + "\n" + context.getString(R.string.set_alarm_txt6);
		}
		else if (period == 1)
		{
			message = context.getString(R.string.str_alarm_txt_user) + context.getString(R.string.set_alarm_txt4) + " " + brandName + context.getString(R.string.set_alarm_txt8) + "\n" + context.getString(R.string.set_alarm_txt6);
		}

		return message;
	}

	/**
	 * Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alert. SINGLE_TOP
	 * with CLEAR_TOP brings an open bill list to the front instead of stacking another copy.
	 */
	private void showNotification(Context context, String message) {
		Intent intent = new Intent();
		intent.setClass(context, BillExpandableListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// createNotificationChannel with an existing id leaves the channel's importance
			// unchanged, so repeating it on each alert does not reset user changes; IMPORTANCE_LOW
			// posts without sound.
			NotificationChannel channel = new NotificationChannel("mpost_noti_channel", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			Notification.Builder builder = new Notification.Builder(context, "mpost_noti_channel");
			Notification pushNotification = builder
					.setContentTitle(context.getText(R.string.push_alarm_contents))
					.setContentText(message)
					.setSmallIcon(R.drawable.ic_push_notification)
					.setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.build();
			// A fixed id means each new payment notice replaces the previous one on Android O and
			// later.
			notificationManager.notify(36868489, pushNotification);
		} else {
			NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context)
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_push_notification).setColor(ContextCompat.getColor(context, R.color.app_color)).setWhen(System.currentTimeMillis())
					.setTicker(context.getText(R.string.push_alarm_contents))
					.setContentTitle(context.getText(R.string.push_alarm_contents)).setContentText(message)
					.setContentIntent(pendingIntent);

			/** Notification Manager */
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Before O the id comes from PushNotifier, so a later notification posted with that
			// same id replaces this one.
			nm.notify(PushNotifier.notificationId, notiBuilder.build());
		}
	}

	/**
	 * Compares only the year and the day of year, so the time of day is ignored.
	 */
	private boolean isSameDay(Calendar calendar1, Calendar calendar2) {
		int cYear = calendar1.get(calendar1.YEAR);
		int cDay = calendar1.get(calendar1.DAY_OF_YEAR);
		int pYear = calendar2.get(calendar2.YEAR);
		int pDay = calendar2.get(calendar2.DAY_OF_YEAR);

		return cYear == pYear && cDay==pDay;
	}

	/**
	 * Only normal ringer mode plays a sound, and only vibrate mode vibrates, for 500 ms; silent
	 * mode does nothing. The previous pool is released first so at most one stays open. Loading is
	 * asynchronous, so playback starts in the load-complete listener.
	 */
	private void alertUser(Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = mAudioManager.getRingerMode();

		switch (ringerMode)
		{
			case AudioManager.RINGER_MODE_NORMAL:
				SoundPool soundPool;

				if (lastSoundPool != null) {
					lastSoundPool.release();
				}

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
					audioAttributes.setUsage(AudioAttributes.USAGE_NOTIFICATION);
					audioAttributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
					SoundPool.Builder spb = new SoundPool.Builder();
					spb.setMaxStreams(10);
					spb.setAudioAttributes(audioAttributes.build());
					soundPool = spb.build();
				} else {
					soundPool = new SoundPool(1, 5, 0);
				}
				lastSoundPool = soundPool;
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){public void onLoadComplete(SoundPool soundPool, int sampleId, int status){
					//Play the file we just loaded on created above
					soundPool.play(sampleId, 1.0F, 1.0F, 0, 0, 1.0F);
				}
				});
				soundPool.load(context, R.raw.sample3, 1);
				break;
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(500);
				break;
		}
	}

	/**
	 * Rows whose PAYMENT_DAY, with its dots removed, is not eight characters are skipped; the rest
	 * are read as yyyyMMdd.
	 */
	public void checkPaymentAlarms(Context context)
	{
		PaymentQuery paymentQuery = new PaymentQuery(context);

		List<ContentValues> payments = paymentQuery.queryPaymentList();

		if (payments.size() > 0)
		{

			for (int i = 0; i < payments.size(); i++)
			{
				ContentValues values = payments.get(i);

				String paymentDay = values.getAsString("PAYMENT_DAY");
				paymentDay = paymentDay.replace(".", "");

				if(paymentDay.length() != 8)
					continue;

				Calendar dt = Calendar.getInstance();
				dt.setTimeInMillis(System.currentTimeMillis());
				Calendar dt2 = Calendar.getInstance();
				dt2.setTimeInMillis(System.currentTimeMillis());

				// Calendar months are zero-based, hence the minus one; the time of day stays at
				// the current time.
				dt2.set(Integer.parseInt(paymentDay.substring(0, 4)), Integer.parseInt(paymentDay.substring(4, 6)) - 1, Integer.parseInt(paymentDay.substring(6, 8)));

				String alarmPeriod = values.getAsString("ALARM_PERIOD");

				/* BEGIN = 현재 날짜가 결제 1일 전 여부 확인 */
				dt2.setTimeInMillis(dt2.getTimeInMillis()-86400000);

				// dt2 was moved back one day just above, and each later block moves it back one
				// more day, so the three checks test the payment day minus 1, 2 and 3 days in
				// turn. Each block also needs ALARM_PERIOD to match its offset, so a row fires at
				// most once a day. Example: a payment on day D with ALARM_PERIOD 2 fires on day
				// D-2.
				if (this.isSameDay(dt, dt2) && alarmPeriod != null && alarmPeriod.equals("1"))
				{
					final int alimType = PreferenceStore.getInstance(context).getPaymentAlimType();
					if (alimType != 1) {
						showNotification(context, buildAlarmMessage(context, 1, values.getAsString("BRAND_NAME")));
						if (alimType == 2) {
							// 소리 또는 진동
							alertUser(context);
						}
					}
					if (alimType != 2) {
						// FLAG_ACTIVITY_NEW_TASK is required because, when called from the job,
						// context is the application context and not an Activity. The extras carry
						// the row's CLIENT_COM_SEQNO, its brand, and in WHAT the offset that
						// matched.
						Intent alimIntent = new Intent(context, SetAlarmPopupActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						alimIntent.putExtra("CONTENTS_SEQNO", values.getAsString("CLIENT_COM_SEQNO"));
						alimIntent.putExtra("WHAT", "Payment1"); // 결제1일전
						alimIntent.putExtra("BRAND_NAME", values.getAsString("BRAND_NAME"));

						alimIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						alimIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						alimIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						context.startActivity(alimIntent);
					}
				}
				/* END = 현재 날짜가 결제 1일 전 여부 확인 */
				/* BEGIN = 현재 날짜가 결제 2일 전 여부 확인 */
				dt2.setTimeInMillis(dt2.getTimeInMillis()-86400000);

				// Same handling as the one-day block, with message period 2 and WHAT set to
				// Payment2.
				if (this.isSameDay(dt, dt2) && alarmPeriod != null && alarmPeriod.equals("2"))
				{
					final int alimType = PreferenceStore.getInstance(context).getPaymentAlimType();
					if (alimType != 1) {
						showNotification(context, buildAlarmMessage(context, 2, values.getAsString("BRAND_NAME")));
						if (alimType == 2) {
							// 소리 또는 진동
							alertUser(context);
						}
					}
					if (alimType != 2) {
						Intent alimIntent2 = new Intent(context, SetAlarmPopupActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						alimIntent2.putExtra("CONTENTS_SEQNO", values.getAsString("CLIENT_COM_SEQNO"));
						alimIntent2.putExtra("WHAT", "Payment2"); // 결제2일전
						alimIntent2.putExtra("BRAND_NAME", values.getAsString("BRAND_NAME"));

						alimIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						alimIntent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						alimIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						context.startActivity(alimIntent2);
					}
				}
				/* END = 현재 날짜가 결제 2일 전 여부 확인 */
				/* BEGIN = 현재 날짜가 결제 3일 전 여부 확인 */
				dt2.setTimeInMillis(dt2.getTimeInMillis()-86400000);

				// Last offset checked: dt2 now sits three days before the payment day, and the
				// message uses period 3.
				if (this.isSameDay(dt, dt2) && alarmPeriod != null && alarmPeriod.equals("3"))
				{
					final int alimType = PreferenceStore.getInstance(context).getPaymentAlimType();
					if (alimType != 1) {
						showNotification(context, buildAlarmMessage(context, 3, values.getAsString("BRAND_NAME")));

						if (alimType == 2) {
							// 소리 또는 진동
							alertUser(context);
						}
					}
					if (alimType != 2) {
						Intent alimIntent3 = new Intent(context, SetAlarmPopupActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						alimIntent3.putExtra("CONTENTS_SEQNO", values.getAsString("CLIENT_COM_SEQNO"));
						alimIntent3.putExtra("WHAT", "Payment3"); // 결제3일전
						alimIntent3.putExtra("BRAND_NAME", values.getAsString("BRAND_NAME"));

						alimIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						alimIntent3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						alimIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						context.startActivity(alimIntent3);
					}
				}
				/* END = 현재 날짜가 결제 3일 전 여부 확인 */
			}
		}
	}
}
