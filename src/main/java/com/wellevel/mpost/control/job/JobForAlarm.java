/*
 * Schedules and runs two daily background tasks: id 1 fetches push notifications and id 2 checks
 * payment alarms. The start time is 9:00 or 13:30 plus a per-device offset taken from the last ten
 * digits of the phone number. Before Android P, schedule sets two one-shot RTC_WAKEUP alarms aimed
 * at broadcast receivers. From P on, it enqueues persisted JobScheduler jobs, with id 2 starting
 * twenty minutes after id 1. Each completed job posts another schedule call, which re-adds only
 * the ids that are no longer pending.
 */
package com.wellevel.mpost.control.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.control.receiver.BillAlarmReceiver;
import com.wellevel.mpost.control.receiver.PushAlarmReceiver;

import java.util.Calendar;

public class JobForAlarm extends JobService
{
	public static void schedule(Context context)
	{
		long delay = getAlarmDelay(context);

		// Distinct request codes keep the two PendingIntents apart, and set replaces any alarm
		// already held for the same PendingIntent instead of adding a second one. The bill
		// receiver fires 1200000 ms (20 minutes) after the push receiver; delay is not used on
		// this path.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
		{
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, BillAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 2, new Intent(context, PushAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarm = (AlarmManager) context.getApplicationContext().getSystemService(ALARM_SERVICE);

			alarm.set(AlarmManager.RTC_WAKEUP, getNextAlarmTime(context) + 1200000, pendingIntent);
			alarm.set(AlarmManager.RTC_WAKEUP, getNextAlarmTime(context), pendingIntent2);

			return;
		}
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

		// Only an id with no pending job is scheduled, so calling schedule while a job is still
		// waiting keeps that job's first latency.
		if (jobScheduler.getPendingJob(1) == null)
		{
			ComponentName comName = new ComponentName(context, JobForAlarm.class);
			// setMinimumLatency sets only the earliest start, and setPersisted keeps the job
			// across device reboots.
			JobInfo info = new JobInfo.Builder(1, comName).setMinimumLatency(delay).setPersisted(true).build();

			jobScheduler.schedule(info);
		}

		if (jobScheduler.getPendingJob(2) == null)
		{
			ComponentName comName = new ComponentName(context, JobForAlarm.class);
			JobInfo info = new JobInfo.Builder(2, comName).setMinimumLatency(delay + 1200000).setPersisted(true).build();

			jobScheduler.schedule(info);
		}
	}

	/**
	 * delta is the last ten digits modulo 16200000, so under 4.5 hours; a missing, short or
	 * non-numeric number gives a random delta in the same range instead. Example: digits parsing
	 * to 20000000 give delta 3800000 (1 h 3 min 20 s), so the first candidate is 10:03:20 today.
	 */
	private static long getNextAlarmTime(Context ctx) {
		long delta;
		String number = SystemUtil.getPhoneNumber(ctx);
		try {
			delta = Long.parseLong(number.substring(number.length() - 10)) % 16200000;

		} catch (Exception ex) {
			delta = (long) (Math.random() * 1000000000) % 16200000;
		}

		Calendar tempClnr = Calendar.getInstance();
		tempClnr.set(Calendar.HOUR_OF_DAY, 9);
		tempClnr.set(Calendar.MINUTE, 0);
		tempClnr.set(Calendar.SECOND, 0);
		tempClnr.set(Calendar.MILLISECOND, 0);

		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(tempClnr.getTimeInMillis() + delta);
		long targetTime = target.getTimeInMillis();
		if ((targetTime - System.currentTimeMillis()) > 0)
			return targetTime;

		// The 9:00 candidate has passed, so try 13:30 plus the same delta, which falls between
		// 13:30 and 18:00 today.
		tempClnr.set(Calendar.HOUR_OF_DAY, 13);
		tempClnr.set(Calendar.MINUTE, 30);
		tempClnr.set(Calendar.SECOND, 0);
		tempClnr.set(Calendar.MILLISECOND, 0);
		target = Calendar.getInstance();
		target.setTimeInMillis(tempClnr.getTimeInMillis() + delta);
		targetTime = target.getTimeInMillis();
		if ((targetTime - System.currentTimeMillis()) > 0)
			return targetTime;

		// Both candidates have passed; adding 70200000 ms (19.5 hours) to 13:30 plus delta gives
		// 9:00 plus delta tomorrow.
		return targetTime + 70200000;
	}

	/**
	 * Picks the same target as getNextAlarmTime but returns milliseconds from now, which is the
	 * form setMinimumLatency expects.
	 */
	private static long getAlarmDelay(Context ctx) {
		long delta;
		String number = SystemUtil.getPhoneNumber(ctx);
		try {
			delta = Long.parseLong(number.substring(number.length() - 10)) % 16200000;

		} catch (Exception ex) {
			delta = (long) (Math.random() * 1000000000) % 16200000;
		}

		Calendar tempClnr = Calendar.getInstance();
		tempClnr.set(Calendar.HOUR_OF_DAY, 9);
		tempClnr.set(Calendar.MINUTE, 0);
		tempClnr.set(Calendar.SECOND, 0);
		tempClnr.set(Calendar.MILLISECOND, 0);

		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(tempClnr.getTimeInMillis() + delta);
		long targetTime = target.getTimeInMillis();
		if ((targetTime - System.currentTimeMillis()) > 0)
			return targetTime - System.currentTimeMillis();

		tempClnr.set(Calendar.HOUR_OF_DAY, 13);
		tempClnr.set(Calendar.MINUTE, 30);
		tempClnr.set(Calendar.SECOND, 0);
		tempClnr.set(Calendar.MILLISECOND, 0);
		target = Calendar.getInstance();
		target.setTimeInMillis(tempClnr.getTimeInMillis() + delta);
		targetTime = target.getTimeInMillis();
		if ((targetTime - System.currentTimeMillis()) > 0)
			return targetTime - System.currentTimeMillis();

		return targetTime  - System.currentTimeMillis() + 70200000;
	}

	@Override
	public boolean onStartJob(JobParameters params)
	{
		// The work runs on an AsyncTask thread. Returning true tells JobScheduler the job goes on
		// until onJobFinished calls jobFinished.
		new JobRunTask(params).execute();

		return true;
	}

	/**
	 * Returning false asks JobScheduler not to retry a stopped job, so the next run relies on
	 * schedule being called again.
	 */
	@Override
	public boolean onStopJob(JobParameters params)
	{
		return false;
	}

	private class JobRunTask extends AsyncTask<Boolean, Integer, Boolean>
	{
		private JobParameters	params;

		/**
		 * Instantiates a new job run task.
		 *
		 * @param params
		 *            the params
		 */
		public JobRunTask(JobParameters params)
		{
			this.params = params;
		}

		/** 백그라운드 타스크 */
		protected Boolean runTask(Boolean... values)
		{
			// Ids are checked separately; any other id does no work and still returns true.
			if (params.getJobId() == 1)
			{
				new PushNotificationFetcher().fetchNotifications(getApplicationContext());
			}

			if (params.getJobId() == 2)
			{
				new PaymentAlarmNotifier().checkPaymentAlarms(getApplicationContext());
			}

			return true;
		}

		/** 작업 성공 후 처리할 내용 */
		protected void onJobFinished(Boolean value)
		{
			super.onPostExecute(value);
			// false asks JobScheduler not to reschedule this job; the repeat comes from the
			// schedule call posted below.
			jobFinished(params, false);

			// Reschedules after every run. Only ids that are no longer pending are added again, and
			// jobFinished reaches JobScheduler through a message on this looper, so the reschedule
			// is posted after it.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					schedule(getApplicationContext());
				}
			});
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Boolean... values)
		{
			return runTask(values);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean value)
		{
			onJobFinished(value);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}
}
