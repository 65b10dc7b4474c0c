/*
 * Handles push-message broadcasts by first starting the alarm service, then sending the user to a
 * terms screen when the terms are not agreed. For the receive action it decides whether a screen
 * that is already showing can take the message through an in-app broadcast, or whether a popup
 * activity must be launched. The "bcp"/"gcmFull" and "gcm" message types each check static
 * resumed-state and content getters on AlimeMain and AlimeListActivity; when that screen matches,
 * a broadcast carrying the package-name category is sent and processing stops. Otherwise it sets
 * pending flags for the list or detail screen found on top of the task, copies the message extras
 * into a popup intent, and launches that popup through a PendingIntent.
 */
package com.wellevel.mpost.alime.push;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellevel.mpost.alime.AlimeDetailActivity;
import com.wellevel.mpost.alime.AlimeListActivity;
import com.wellevel.mpost.alime.AlimeMain;
import com.wellevel.mpost.client.push.terms.TermsAgreementChecker;
import com.wellevel.mpost.control.service.MPostAlarmService;
import com.wellevel.mpost.data.config.AppPreferences;
import com.wellevel.mpost.view.Main;
import com.wellevel.mpost.view.common.NotAgreeTermsActivity;

public class MessageReceiver extends BroadcastReceiver {

	/**
	 * Returns an empty string instead of null whenever the lookup fails, for example when no task
	 * is returned. This lets callers call equals on the result directly.
	 */
	private String getTopActivityClassName(Context context) {
		String topActivityClassName = "";
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			topActivityClassName = am.getRunningTasks(1).get(0).topActivity.getClassName();
		} catch (Exception e) {
		}
		return topActivityClassName;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Runs for every broadcast, before the terms check, so the service starts even when the
		// terms are not agreed.
		context.startService(new Intent(context, MPostAlarmService.class));

		// 약관 미동의시 동작되지 않는다.
		if (!TermsAgreementChecker.isAgreed(context)) {
			// 동의하지 않았다면, 약관 동의창을 띄운다.
			Intent notAgreeTermsIntent = new Intent();
			notAgreeTermsIntent.setClass(context, NotAgreeTermsActivity.class);
			notAgreeTermsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notAgreeTermsIntent
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notAgreeTermsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pie = PendingIntent.getActivity(context, 0,
					notAgreeTermsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			try {
				// A failed send is ignored. Either way the receiver stops here and does not
				// process the message.
				pie.send();
			} catch (PendingIntent.CanceledException e) {
			}
			return;
		}

		// Only this action is processed. Any other action ends after the service start and the
		// terms check.
		if (intent.getAction().equals("com.wellevel.mpost.alime.RECEIVE")) {
			
			// bcp, gcm 에서 온 메시지 관련 정보를 읽는다.
			String phoneSubCategory = intent.getStringExtra("phoneSubCategory");
			if (phoneSubCategory != null
					&& (phoneSubCategory.equals("S51") || phoneSubCategory
							.equals("S50"))) {
				// Runs for either of the two listed sub-category codes, before the type is
				// examined, so it happens even when a resumed screen takes the message.
				AppPreferences.getInstance(context).resetAdvertise();
			}
			
			// Set before any branching, so it stays set even when a screen takes the message and
			// no popup appears.
			Main.setResumePending(true);

			Intent dialogIntent = new Intent();
			String type = intent.getStringExtra("type");

			// BCP 알림수신
			if (type.equals("bcp") || type.equals("gcmFull")) {
				String topActivityClassName = getTopActivityClassName(context);
				// 현재 화면이 메인인 경우
				if (AlimeMain.isResumed()) {
					// Only receivers whose intent filter lists the package name as a category
					// match this broadcast.
					dialogIntent.addCategory(context.getPackageName());
					dialogIntent.setAction("com.wellevel.mpost.alime.action.alimemain.push.bcp");
					context.sendBroadcast(dialogIntent);
					// 푸시 팝업을 하지 않고 브로드캐스트로 전달
					return;
				}
				// 현재 화면이 리스트인 경우
				else if (AlimeListActivity.isResumed()) {
					// The list screen takes the message only when both clientComSeqno and
					// phoneSubCategory equal the values it is showing. A mismatch in either one
					// falls through to the popup.
					String oldMessage = intent.getStringExtra("clientComSeqno");
					// 현재 화면의 메시지에 대한 푸시인 경우
					if (AlimeListActivity.getClientComSeqno() != null
							&& AlimeListActivity.getClientComSeqno().equals(oldMessage)) {
						// 서브 카테고리 정보
						String oldSubCategory = intent
								.getStringExtra("phoneSubCategory");
						// 서브 창과 서브 카테고리 정보가 현재 화면과 일치
						if (AlimeListActivity.getPhoneSubCategory() != null
								&& AlimeListActivity.getPhoneSubCategory().equals(oldSubCategory)) {
							dialogIntent.addCategory(context.getPackageName());
							dialogIntent
									.setAction("com.wellevel.mpost.alime.action.alimelist.push.bcp");
							dialogIntent.putExtra("iMessageSendSeqno",
									intent.getStringExtra("iMessageSendSeqno"));
							dialogIntent.putExtra("serverContext",
									intent.getStringExtra("serverContext"));
							context.sendBroadcast(dialogIntent);
							// 푸시 팝업을 하지 않고 브로드캐스트로 전달
							return;
						}
					}
				}

				// A list or detail screen on top that did not take the message is flagged as
				// pending, and the popup is still launched afterwards.
				if (topActivityClassName
						.equals("com.wellevel.mpost.alime.AlimeListActivity")) {
					AlimeListActivity.setBcpPending(true);
				}
				if (topActivityClassName
						.equals("com.wellevel.mpost.alime.AlimeDetailActivity")) {
					AlimeDetailActivity.setBcpPending(true);
				}

				// The bcp popup gets display fields (content type, view type, event URL) in
				// addition to the common extras added below.
				dialogIntent.setClass(context, PushPopupBcpActivity.class);
				dialogIntent.putExtra("contentsType",
						intent.getStringExtra("contentsType"));
				dialogIntent.putExtra("viewType",
						intent.getStringExtra("viewType"));
				dialogIntent.putExtra("eventDmUrl",
						intent.getStringExtra("eventDmUrl"));
				dialogIntent.putExtra("phoneSubCategory",
						intent.getStringExtra("phoneSubCategory"));
			}

			// GCM 알림수신
			if (type.equals("gcm")) {
				String topActivityClassName = getTopActivityClassName(context);
				
				// 현재 화면이 메인인 경우
				if(AlimeMain.isResumed()) {
					
					String messsageCategory = intent.getStringExtra("phoneSubCategory");
					
					// If no instance is registered, currentCategory stays null and the message
					// falls through to the list check and the popup.
					AlimeMain mainActivity = (AlimeMain) AlimeMain.activeInstance;
					String currentCategory = null;
					
					if(mainActivity != null) {
						currentCategory = mainActivity.getCategory();
					}
					
					// Unlike the bcp branch, the main screen takes a gcm message only when
					// categories match. For example, a message in category "A" while the screen
					// shows "B" goes on to the popup.
					if(messsageCategory != null && currentCategory != null &&
							messsageCategory.equals(currentCategory)) {
						dialogIntent.addCategory(context.getPackageName());
						dialogIntent.setAction("com.wellevel.mpost.alime.action.alimemain.push.gcm");
						context.sendBroadcast(dialogIntent);
						return;
					}	
				}
				// 현재 화면이 리스트인 경우
				if (AlimeListActivity.isResumed()) {
					String oldMessage = intent.getStringExtra("clientComSeqno");
					// 현재 화면의 메시지에 대한 푸시인 경우
					if (AlimeListActivity.getClientComSeqno() != null
							&& AlimeListActivity.getClientComSeqno().equals(oldMessage)) {
						// 서브 카테고리 정보
						String oldSubCategory = intent
								.getStringExtra("phoneSubCategory");
						// 서브 창과 서브 카테고리 정보가 현재 화면과 일치
						if (AlimeListActivity.getPhoneSubCategory() != null
								&& AlimeListActivity.getPhoneSubCategory().equals(oldSubCategory)) {
							dialogIntent.addCategory(context.getPackageName());
							dialogIntent
									.setAction("com.wellevel.mpost.alime.action.alimelist.push.gcm");
							dialogIntent.putExtra("iMessageSendSeqno",
									intent.getStringExtra("iMessageSendSeqno"));
							dialogIntent.putExtra("serverContext",
									intent.getStringExtra("serverContext"));
							context.sendBroadcast(dialogIntent);
							// 푸시 팝업을 하지 않고 브로드캐스트로 전달
							return;
						}
					}
				}

				// When neither list nor detail is on top, any live main and list instances are
				// asked to refresh instead of being flagged.
				if(topActivityClassName.equals("com.wellevel.mpost.alime.AlimeListActivity")) {
					AlimeListActivity.setGcmPending(true);
				} else if(topActivityClassName.equals("com.wellevel.mpost.alime.AlimeDetailActivity")) {
					AlimeDetailActivity.setGcmPending(true);
				} else {
					// 화면이 리스트, 상세가 아닌 경우
					AlimeMain mainActivity = (AlimeMain) AlimeMain.activeInstance;
					if (mainActivity != null) {
						mainActivity.requestRefresh();
					}

					AlimeListActivity alimeActivity = (AlimeListActivity) AlimeListActivity.activeInstance;
					if (alimeActivity != null) {
						alimeActivity.requestRefresh();
					}
				}

				dialogIntent.setClass(context, PushPopupActivity.class);
			}

			// These extras are common to both popup types and are copied unchanged. An extra that
			// is absent from the incoming intent is copied as a null value.
			dialogIntent.putExtra("clientComSeqno",
					intent.getStringExtra("clientComSeqno"));
			dialogIntent
					.putExtra("callbackNo", intent.getStringExtra("callbackNo"));
			dialogIntent.putExtra("iMessageSendSeqno",
					intent.getStringExtra("iMessageSendSeqno"));
			dialogIntent.putExtra("serverContext",
					intent.getStringExtra("serverContext"));
			dialogIntent.putExtra("smartPhoneMessage",
					intent.getStringExtra("smartPhoneMessage"));
			dialogIntent.putExtra("messageType",
					intent.getStringExtra("messageType"));
			dialogIntent.putExtra("inforMediaUrl",
					intent.getStringExtra("inforMediaUrl"));
			dialogIntent.putExtra("popupMediaUrl",
					intent.getStringExtra("popupMediaUrl"));
			dialogIntent.putExtra("mediaClickUrl",
					intent.getStringExtra("mediaClickUrl"));
			dialogIntent.putExtra("phoneSubCategory",
					intent.getStringExtra("phoneSubCategory"));

			// NEW_TASK is needed because a receiver context has no activity task. SINGLE_TOP with
			// CLEAR_TOP delivers the intent to an existing popup instance instead of stacking a
			// new one.
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// PendingIntent matching ignores extras, so the same request code 0 would otherwise
			// reuse stale extras. FLAG_CANCEL_CURRENT drops the old one so this message's extras
			// are used.
			PendingIntent pie = PendingIntent.getActivity(context, 0,
					dialogIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			try {
				pie.send();
			} catch (PendingIntent.CanceledException e) {
			}
		}
	}
}
