/*
 * Runs three background checks shortly after each start command, then repeats them every twelve
 * hours for as long as the service lives. A single Handler, created in onCreate, holds the one
 * pending callback, which is the service itself as a Runnable. Each start clears any queued run
 * before posting a new one, so repeated starts restart the timer rather than stacking extra
 * chains. onDestroy removes the pending run to end the cycle.
 */
package com.wellevel.mpost.control.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.wellevel.mpost.common.net.BackgroundTaskRunner;

/**
 * 반복 알람 서비스
 */
public class MPostAlarmService extends Service implements Runnable {

    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        handler.removeCallbacks(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        if (handler == null)
            handler = new Handler();

        // Drops any queued run so that only one schedule chain exists after repeated startService
        // calls.
        handler.removeCallbacks(this);

        handler.postDelayed(this, 100);

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the cycle.
        return START_STICKY;
    }

    @Override
    public void run() {
        BackgroundTaskRunner.checkStatus(getApplicationContext());

        BackgroundTaskRunner.checkList(getApplicationContext());

        BackgroundTaskRunner.checkAccount(getApplicationContext());

        // 12시간 이후에 다시 체크 예약
        handler.postDelayed(this, 12 * 60 * 60 * 1000);
    }
}
