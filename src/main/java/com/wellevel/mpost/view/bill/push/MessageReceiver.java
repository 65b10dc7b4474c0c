/*
 * Handles the bill push broadcast. On every broadcast it first starts the alarm service. If the
 * terms have not been accepted, it opens the terms activity and stops there. For the bill action
 * it resets the bill state and flags Main to resume. A sequence number whose last three characters
 * appear in the stored list is skipped. Any other number leads to a bill request and a
 * notification.
 */
package com.wellevel.mpost.view.bill.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellevel.mpost.R;
import com.wellevel.mpost.data.prefs.AppPreferences;
import com.wellevel.mpost.core.member.terms.TermsAgreementChecker;
import com.wellevel.mpost.common.notification.NotificationIds;
import com.wellevel.mpost.control.task.BillRequestParams;
import com.wellevel.mpost.control.task.SendBillTask;
import com.wellevel.mpost.control.service.MPostAlarmService;
import com.wellevel.mpost.view.IntroActivity;
import com.wellevel.mpost.view.Main;
import com.wellevel.mpost.view.common.NotAgreeTermsActivity;

/**
 * 쪽지과금조회 메시지 수신 브로드캐스트 리시버
 */
public class MessageReceiver extends BroadcastReceiver {

	// 일련번호 끝 3자리가 저장된 목록(';' 구분)에 있는지 확인
	private boolean matchesStoredSuffix(Context context, String seqNo) {

		boolean ret = false;

		// Numbers shorter than three characters can never match, so they return false.
		int len = seqNo.length();

		if (len < 3)
			return ret;

		// For example, "10045" gives the suffix "045". It matches when the stored list is
		// "012;045".
		String suffix = seqNo.substring(len - 3, len);

		String storedCallbackNos = AppPreferences.getInstance(context).getSeqNoSuffixList();

		// An empty stored list means no suffix is excluded.
		if (storedCallbackNos.equals(""))
			return ret;

		String[] callbackNoList = storedCallbackNos.split(";");

		for (String callbackNo : callbackNoList) {
			if (callbackNo.equals(suffix)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	private void sendBillRequest(Context context, String seqNo) {

		SendBillTask task = new SendBillTask();
		// The 1 is passed to BillRequestParams unchanged; its meaning lives in that class.
		task.execute(new BillRequestParams(context, 1, seqNo));

	}

	@Override
	public void onReceive(Context context, Intent intent) {
    
		// Started before the terms check, so the periodic checks run even when the message itself
		// is not processed.
		context.startService(new Intent(context, MPostAlarmService.class));

		if (!TermsAgreementChecker.isAgreed(context)) {
			Intent termsIntent = new Intent();
			termsIntent.setClass(context, NotAgreeTermsActivity.class);
			termsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			termsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			termsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 
			// The activity is launched by sending a PendingIntent. A CanceledException is
			// swallowed, so the receiver still returns quietly.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, termsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {}

			return;
		}

		String action = intent.getAction();
		
		// Records the current device locale in a static field on IntroActivity before the action
		// is handled.
		IntroActivity.locale = context.getApplicationContext().getResources().getConfiguration().locale;  

		if (action.equals("com.wellevel.mpost.gcm.bill")) {

			AppPreferences.getInstance(context).resetBillState();
			
			Main.setResumePending(true);

			// 조회 요청 일련번호 체크
			String seqNo = intent.getStringExtra("seqNo");

			// A matching suffix ends handling before the pending flag, the request and the
			// notification. A null seqNo skips this check and goes on to the request.
			if (seqNo != null && matchesStoredSuffix(context, seqNo)) {
				return;
			}

			AppPreferences.getInstance(context).markBillRequestPending();

			// 요금 조회 요청
			sendBillRequest(context, seqNo);

			String smartPhoneMessage = intent.getStringExtra("smartPhoneMessage");
			String title = context.getResources().getString(R.string.common_notification_title);
			// The notification is shown right after the request is issued, using the pushed text
			// under the common title.
			new NotificationIds().show(context, title, smartPhoneMessage, "P01");
			return;
		}
	}
}
