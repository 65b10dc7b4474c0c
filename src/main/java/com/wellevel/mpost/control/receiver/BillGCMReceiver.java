/*
 * Handles bill push broadcasts. It reschedules the alarm job, enforces terms consent, counts the
 * push in the bill badge and marks the main screen for refresh. SMS delivery is tracked in
 * preferences as three-character sequence suffixes. If the push's sequence number is not among
 * them, it clears that list, starts GcmResponseTask with the sequence number and shows a
 * status-bar notification.
 */
package com.wellevel.mpost.control.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.wellevel.mpost.R;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.util.CommonUtils;
import com.wellevel.mpost.common.notification.PushNotifier;
import com.wellevel.mpost.control.bill.GcmResponseTask;
import com.wellevel.mpost.control.job.JobForAlarm;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.common.NotAgreePopupActivity;

public class BillGCMReceiver extends BroadcastReceiver {

	/**
	 * Compares the last three characters of seqNo with the semicolon-separated list stored in
	 * preferences. For example, seqNo "1234567" gives suffix "567", which matches a stored
	 * "123;567". A seqNo shorter than three characters or an empty stored list returns false.
	 */
	private boolean hasMatchingSuffix(Context context, String seqNo) {

		int length = seqNo.length();

		if (length < 3) {
			return false;
		}

		String suffix = seqNo.substring(length - 3, length);

		PreferenceStore ps = PreferenceStore.getInstance(context);
		String seqNoList = ps.getSmsMessageSeqNo();

		if (seqNoList.equals("") == true) {
			return false;
		}

		String[] arrSeqNo = seqNoList.split(";"); 

		for (String str : arrSeqNo) {
			if (str.equals(suffix)) {
				return true;
			}
		}

		return false;
	}

	private void startBillTask(Context context, String seqNo) {
		GcmResponseTask task = new GcmResponseTask();
		task.execute(new GcmResponseTask.GcmResponseParams[] {
				new GcmResponseTask.GcmResponseParams(context, 1, seqNo) });
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JobForAlarm.schedule(context.getApplicationContext());
		}

		if (CommonUtils.isTermsValid(context) == false) {
			Intent closeIntent = new Intent();

			closeIntent.setClass(context, NotAgreePopupActivity.class);
			closeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			closeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			closeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent pIntent = PendingIntent.getActivity(context, 1, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			try {
				pIntent.send();
			} catch (PendingIntent.CanceledException e) {}

			return;
		}

		String action = intent.getAction();

		// The current locale is stored in IntroActivity's static field for every broadcast that
		// passes the consent check, whatever its action.
		IntroActivity.defaultLocale = context.getApplicationContext().getResources().getConfiguration().locale;

		if (action.equals("com.wellevel.mpost.gcm.bill")) {
			PreferenceStore ps = PreferenceStore.getInstance(context);
			// The badge is incremented for every bill push, even when the SMS match below
			// suppresses the notification.
			ps.incrementBillPushBadge();			
			
			String seqNo = intent.getStringExtra("seqNo");

			MainActivity.markRefreshNeeded(true);			

			// 문자로 온 것이면 suffix와 그 값을 확인해보고 받은 것인지 확인한다.
			boolean isMatched = seqNo != null && hasMatchingSuffix(context, seqNo);

			// A missing seqNo counts as unmatched, so it still reaches the response task and the
			// notification.
			if (isMatched == false) {
				// 넣어둔 값은 삭제한다.
				PreferenceStore.getInstance(context).clearSmsMessageSeqNo();

				startBillTask(context, intent.getStringExtra("seqNo"));

				String message = intent.getStringExtra("smartPhoneMessage");
				String title = context.getResources().getString(R.string.common_notification_title);

				// 개인 고지서 푸시 받은 경우 상단에 푸시 알림을 띄운다.
				PushNotifier pushNotifier = new PushNotifier();
				pushNotifier.showPushNotification(context, title, message, "P01");	
			}
		}
	}
}
