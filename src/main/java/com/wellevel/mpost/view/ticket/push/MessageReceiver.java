/*
 * Handles ticket push broadcasts. Each call first schedules JobForAlarm on Lollipop and later;
 * when the terms check fails, it opens a not-agreed popup and stops. For the RECEIVE action it
 * bumps the push badge, asks MainActivity to refresh, and sets flags on the ticket list or detail
 * screen when that screen is on top. It then opens a popup activity chosen by the push type,
 * copying the push fields as extras. Activities are launched by sending a PendingIntent.
 */
package com.wellevel.mpost.view.ticket.push;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.wellevel.mpost.util.CommonUtils;
import com.wellevel.mpost.control.job.JobForAlarm;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.view.MainActivity;
import com.wellevel.mpost.view.common.NotAgreePopupActivity;
import com.wellevel.mpost.view.ticket.TicketDetailActivity;
import com.wellevel.mpost.view.ticket.TicketListActivity;

import java.util.List;

@Deprecated
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JobForAlarm.schedule(context.getApplicationContext());
		}

        // Show the not-agreed popup when the terms are not accepted
        if (!CommonUtils.isTermsValid(context)) {
            // NEW_TASK is needed because a receiver's context is not an activity; SINGLE_TOP with
            // CLEAR_TOP reuses an existing popup instead of stacking another.
            Intent naIntent = new Intent();
            naIntent.setClass(context, NotAgreePopupActivity.class);
            naIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            naIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            naIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching pending intent before
            // this one is created; a CanceledException from send is ignored.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, naIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            try {
                pIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
            return;
        }
		
		String action = intent.getAction();
	
		// Any other action is ignored once the scheduling and terms check above have run.
		if (action.equals("com.wellevel.mpost.ticket.RECEIVE")) {
            PreferenceStore.getInstance(context).incrementAlimePushBadge();
			MainActivity.markRefreshNeeded(true);
            Intent i = new Intent();

			String type = intent.getStringExtra("type");
			// bcp and gcmFull pushes mark an open list for a full refresh or an open detail screen
			// as deleted, and use the Bcp popup with its extra media fields; gcm pushes instead
			// request a badge query or lock the detail screen, and use the plain popup.
			if (type.equals("bcp") || type.equals("gcmFull")) {
				String topActivity = getTopActivityName(context);
				if (topActivity.equals("com.wellevel.mpost.view.ticket.TicketListActivity")) {
					TicketListActivity.setRefreshPageOnResume(true);
				}
				if (topActivity.equals("com.wellevel.mpost.view.ticket.TicketDetailActivity")) {
					TicketDetailActivity.setTicketDeleted(true);
				}

				i.setClass(context, TicketPushPopupBcpActivity.class);

				i.putExtra("contentsType", intent.getStringExtra("contentsType"));
				i.putExtra("viewType", intent.getStringExtra("viewType"));
				i.putExtra("eventDmUrl", intent.getStringExtra("eventDmUrl"));
				i.putExtra("phoneSubCategory", intent.getStringExtra("phoneSubCategory"));
			} 
				
			if (type.equals("gcm")) {
				String topActivity = getTopActivityName(context);
				if (topActivity.equals("com.wellevel.mpost.view.ticket.TicketListActivity")) {
					TicketListActivity.setQueryBadgeOnResume(true);
				}
				if (topActivity.equals("com.wellevel.mpost.view.ticket.TicketDetailActivity")) {
					TicketDetailActivity.setTicketLocked(true);
				}

				i.setClass(context, TicketPushPopupActivity.class);
			}
		
			// These fields are copied for every type; for bcp types phoneSubCategory is put a
			// second time with the same value.
			i.putExtra("clientComSeqno", intent.getStringExtra("clientComSeqno"));
			i.putExtra("callbackNo", intent.getStringExtra("callbackNo"));
			i.putExtra("iMessageSendSeqno", intent.getStringExtra("iMessageSendSeqno"));
			i.putExtra("serverContext", intent.getStringExtra("serverContext"));
			
			i.putExtra("smartPhoneMessage", intent.getStringExtra("smartPhoneMessage"));
			i.putExtra("messageType", intent.getStringExtra("messageType"));
			i.putExtra("inforMediaUrl", intent.getStringExtra("inforMediaUrl"));
			i.putExtra("popupMediaUrl", intent.getStringExtra("popupMediaUrl"));
			i.putExtra("phoneSubCategory", intent.getStringExtra("phoneSubCategory"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
			try {
				pIntent.send();
			} catch (PendingIntent.CanceledException e) {
			}
		}
	}
	
	/**
	 * Returns the class name of the top activity of the first task, taken from getAppTasks on
	 * Marshmallow and later or from getRunningTasks(1) before that. Any exception, such as an
	 * empty task list, yields an empty string, which matches neither screen check.
	 */
	private String getTopActivityName(Context context){
		String topActivityName = "";
		try {
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				List<ActivityManager.AppTask> taskList = mActivityManager.getAppTasks();
				topActivityName = taskList.get(0).getTaskInfo().topActivity.getClassName();
			} else {
				List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(1);
				topActivityName = taskList.get(0).topActivity.getClassName();
			}
		} catch (Exception e) {
		}
		
		return topActivityName;
	}
	
}
