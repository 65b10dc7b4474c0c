/*
 * Handles Alime push broadcasts. It first reschedules the alarm job and checks terms consent. It
 * then sends the push as an in-app broadcast to an Alime screen that is resumed, or launches a
 * popup activity. The route depends on the "type" extra, on the static resumed flags and the
 * sequence number and sub-category state held by AlimeMainActivity and AlimeListActivity, and on
 * the class name of the top activity. Screens that are not resumed are only flagged so they
 * refresh later.
 */
package com.wellevel.mpost.control.receiver;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.alime.AlimeDetailActivity;
import com.wellevel.mpost.alime.AlimeListActivity;
import com.wellevel.mpost.alime.AlimeMainActivity;
import com.wellevel.mpost.alime.push.PushPopupActivity;
import com.wellevel.mpost.alime.push.PushPopupBcpActivity;
import com.wellevel.mpost.util.CommonUtils;
import com.wellevel.mpost.control.job.JobForAlarm;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.common.NotAgreePopupActivity;

public class AlimeReceiver extends BroadcastReceiver {

	/**
	 * Returns the fully qualified class name of the top activity in the first task. It uses
	 * getAppTasks on Marshmallow and later and getRunningTasks before that. Any exception, such as
	 * an empty task list, yields an empty string, which matches none of the class-name checks in
	 * onReceive.
	 */
	private String getTopActivityName(Context context) {

		String className = "";

		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				className = activityManager.getAppTasks().get(0).getTaskInfo().topActivity.getClassName();
			} else {
				className = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
			}

		} catch (Exception e) {
			return "";
		}

		return className;
	}	

	@Override
	public void onReceive(Context context, Intent intent) {

		// The alarm job is rescheduled on each receipt before the consent check, so scheduling
		// still happens when the push is then dropped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JobForAlarm.schedule(context.getApplicationContext());
		}

		// Without valid terms consent the push is discarded and NotAgreePopupActivity is launched
		// instead. NEW_TASK is needed because a receiver context has no activity task.
		if (CommonUtils.isTermsValid(context) == false) {
			Intent closeIntent = new Intent();

			closeIntent.setClass(context, NotAgreePopupActivity.class);
			closeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			closeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			closeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 1 and an
			// equal intent, so the new one is built fresh.
			PendingIntent pIntent = PendingIntent.getActivity(context, 1, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			try {
				pIntent.send();
			} catch (PendingIntent.CanceledException e) {}
			
			return;
		}

		String receiveAction = "com.wellevel.mpost.alime.RECEIVE";

		if (intent.getAction().equals(receiveAction)) {

			final String subCategory = intent.getStringExtra("phoneSubCategory");
			
			if (subCategory != null) {
				// Only sub-categories S50 and S51 increment the Alime badge count. A missing
				// sub-category leaves the count unchanged.
				if (subCategory.equals("S51") || subCategory.equals("S50")) {
					PreferenceStore.getInstance(context).incrementAlimePushBadge();
				}
			}
			
			//알리메 푸시를 받으면 무조건 main view를 refresh 하도록 표시한다.
			MainActivity.markRefreshNeeded(true);

			// AlimeMainActivity, AlimeListActivity로 보내는 broadcast intent
			Intent interIntent = new Intent();

			// PushPopupActivity를 위한 intent
			final Intent popupIntent = new Intent();

			final String type = intent.getStringExtra("type"); 

			// AlimeListActivity로 보낼 action (null이면 팝업을 띄운다)
			String listAction = null;

			// "bcp" and "gcmFull" share the path that shows PushPopupBcpActivity with content
			// extras, and "gcm" uses the plain PushPopupActivity path below.
			if (type.equals("bcp") || type.equals("gcmFull")) {

				// 현재 top Activity name 얻기
				String topActivityName = getTopActivityName(context);

				// A resumed main screen takes every bcp or gcmFull push by broadcast, with no
				// sequence number or sub-category check, and no popup is shown.
				if (AlimeMainActivity.isActivityResumed()) {
					interIntent.addCategory(context.getPackageName());

					interIntent.setAction("com.wellevel.mpost.alime.action.alimemain.push.bcp");

					// Only receivers holding the named permission get this broadcast. The
					// package-name category means only filters that declare that category can
					// match.
					context.sendBroadcast(interIntent, "my.wellevel.mpost.PERMISSION");

					return;
				}

				// AlimeListActivity가 resume된 상태일 경우 broadcast로 알린다.
				// PopupActivity를 보여주지 않는다.
				if (AlimeListActivity.isActivityResumed()) {

					String seqNo = intent.getStringExtra("clientComSeqno");

					// The list screen takes the push only if it shows the same client sequence
					// number and sub-category. For example, a list showing sequence A with S50
					// does not take a push for A with S51, so listAction stays null and the popup
					// path runs.
					if (AlimeListActivity.getClientSeqno() != null && AlimeListActivity.getClientSeqno().equals(seqNo)) {
						String subType = intent.getStringExtra("phoneSubCategory");

						if (AlimeListActivity.getSubCategory() != null && AlimeListActivity.getSubCategory().equals(subType)) {

							interIntent.addCategory(context.getPackageName());

							listAction = "com.wellevel.mpost.alime.action.alimelist.push.bcp";
						}
					} 
				}

				if (listAction == null) {
					// With no matching list screen, the list or detail screen on top is flagged to
					// refresh its list before the popup is prepared.
					if (topActivityName.equals("com.wellevel.mpost.alime.AlimeListActivity")) {
						AlimeListActivity.setListChanged(true);
					}

					if (topActivityName.equals("com.wellevel.mpost.alime.AlimeDetailActivity")) {
						AlimeDetailActivity.setListRefreshNeeded(true);
					}

					popupIntent.setClass(context, PushPopupBcpActivity.class);	

					// These content extras are added only for the bcp popup, in addition to the
					// common extras set further down.
					popupIntent.putExtra("contentsType", intent.getStringExtra("contentsType"));	
					popupIntent.putExtra("viewType", intent.getStringExtra("viewType"));
					popupIntent.putExtra("eventDmUrl", intent.getStringExtra("eventDmUrl"));
					popupIntent.putExtra("phoneSubCategory", intent.getStringExtra("phoneSubCategory"));
				}
			}

			if (type.equals("gcm")) {

				// 현재 top Activity name 얻기
				String topActivityName = getTopActivityName(context);

				// Unlike the bcp path, the main screen takes a gcm push only when its own
				// sub-category equals the push's, and both values must be non-null.
				if (AlimeMainActivity.isActivityResumed()) {

					String subType = intent.getStringExtra("phoneSubCategory");	
					String subType2 = null;

					// currentActivity is a static reference and may be null when no main screen
					// instance exists. In that case subType2 stays null and the check fails.
					AlimeMainActivity mainActivity = (AlimeMainActivity) AlimeMainActivity.currentActivity;

					if (mainActivity != null) {
						subType2 = mainActivity.getSubCategory();
					}

					if (subType != null && subType2 != null) {
						if (subType.equals(subType2)) {
							interIntent.addCategory(context.getPackageName());

							interIntent.setAction("com.wellevel.mpost.alime.action.alimemain.push.gcm");

							context.sendBroadcast(interIntent, "my.wellevel.mpost.PERMISSION");

							return;
						}
					}
				}

				if (AlimeListActivity.isActivityResumed()) {

					String seqNo = intent.getStringExtra("clientComSeqno");

					// This applies the same sequence number and sub-category match as in the bcp
					// path, but sets the gcm list action.
					if (AlimeListActivity.getClientSeqno() != null && AlimeListActivity.getClientSeqno().equals(seqNo)) {

						String subType = intent.getStringExtra("phoneSubCategory");

						if (AlimeListActivity.getSubCategory() != null && AlimeListActivity.getSubCategory().equals(subType)) {

							interIntent.addCategory(context.getPackageName());

							listAction = "com.wellevel.mpost.alime.action.alimelist.push.gcm";
						}
					}
				}

				if (listAction == null) {
					// AlimeListActivity, AlimeDetailActivity에서 받은 경우 해당 액티비티에서 리스트 갱신을 진행한다.
					// 그렇지 않은 경우에는 AlimeMain, AlimeList 액티비티에 갱신을 요청한다.
					if (topActivityName.equals("com.wellevel.mpost.alime.AlimeListActivity")) {
						AlimeListActivity.setOtherChanged(true);
					} else if (topActivityName.equals("com.wellevel.mpost.alime.AlimeDetailActivity")) {
						AlimeDetailActivity.setDetailRefreshNeeded(true);
					} else {
						// When neither the list nor the detail screen is on top, any existing main
						// and list instances are asked to refresh or reload, so they show the push
						// when they are next seen.
						AlimeMainActivity mainActivity = (AlimeMainActivity) AlimeMainActivity.currentActivity;

						if (mainActivity != null) {
							mainActivity.requestRefresh();
						}

						AlimeListActivity listActivity = (AlimeListActivity) AlimeListActivity.currentActivity;

						if (listActivity != null) {
							listActivity.markNeedsReload();
						}
					}

					popupIntent.setClass(context, PushPopupActivity.class);
				}
			}

			// A matching list screen gets the push by broadcast, carrying the message sequence
			// number and server context, and no popup is launched.
			if (listAction != null) {
				interIntent.setAction(listAction);
				interIntent.putExtra("iMessageSendSeqno", intent.getStringExtra("iMessageSendSeqno"));
				interIntent.putExtra("serverContext", intent.getStringExtra("serverContext"));
				context.sendBroadcast(interIntent, "my.wellevel.mpost.PERMISSION");

				return;
			}

			// The extras from here on are added for both popup classes.
			popupIntent.putExtra("clientComSeqno", intent.getStringExtra("clientComSeqno"));		
			// 콜백번호 intent로 전달함
			popupIntent.putExtra("callbackNo", intent.getStringExtra("callbackNo"));		
			popupIntent.putExtra("iMessageSendSeqno", intent.getStringExtra("iMessageSendSeqno"));	
			popupIntent.putExtra("serverContext", intent.getStringExtra("serverContext"));	

			popupIntent.putExtra("smartPhoneMessage", intent.getStringExtra("smartPhoneMessage"));
			popupIntent.putExtra("messageType", intent.getStringExtra("messageType"));
			popupIntent.putExtra("inforMediaUrl", intent.getStringExtra("inforMediaUrl"));
			popupIntent.putExtra("popupMediaUrl", intent.getStringExtra("popupMediaUrl"));
			popupIntent.putExtra("mediaClickUrl", intent.getStringExtra("mediaClickUrl"));
			popupIntent.putExtra("phoneSubCategory", intent.getStringExtra("phoneSubCategory"));

			// PendingIntent 생성
			popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
			popupIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);			
			popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Request code 1 is shared with the consent popup. The target classes differ, so
			// FLAG_CANCEL_CURRENT replaces only an earlier PendingIntent for the same popup class.
			PendingIntent pIntent = PendingIntent.getActivity(context, 1, popupIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			try {
				pIntent.send();
			} catch (PendingIntent.CanceledException e) {}
		}
	}	
}
