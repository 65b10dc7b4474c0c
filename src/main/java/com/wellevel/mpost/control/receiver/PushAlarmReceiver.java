/*
 * Fetches push notifications on a background thread each time this broadcast arrives. Once the
 * fetch finishes, it reschedules the alarm job on Lollipop and later.
 */
package com.wellevel.mpost.control.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.wellevel.mpost.control.job.JobForAlarm;
import com.wellevel.mpost.control.job.PushNotificationFetcher;

public class PushAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The Boolean parameter array is empty, and doInBackground does not read its arguments.
		new PushAlarmTask(context).execute(new Boolean[0]);
	}

	private class PushAlarmTask extends AsyncTask<Boolean, Void, Boolean> {

		private Context context;

		public PushAlarmTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Boolean... isInit) {

			PushNotificationFetcher fetcher = new PushNotificationFetcher();
			// The application context is used because the fetch keeps running after onReceive has
			// returned.
			fetcher.fetchNotifications(context.getApplicationContext());

			return true;
		}

		@Override
		protected void onPostExecute(Boolean retData) {
			super.onPostExecute(retData);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// This runs on the main thread after the fetch, so the next job is scheduled only
				// once this fetch is complete.
				JobForAlarm.schedule(context.getApplicationContext());
			}
		}
	}	
}
