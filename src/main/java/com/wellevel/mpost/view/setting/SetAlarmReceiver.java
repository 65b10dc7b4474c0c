/*
 * Starts a new thread running SetAlarmRunnable on each broadcast, keeping that work off the main
 * thread.
 */
package com.wellevel.mpost.view.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetAlarmReceiver extends BroadcastReceiver {

    private static Thread sThread = new Thread();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the application context, which stays valid after onReceive returns.
        sThread = new Thread(new SetAlarmRunnable(context.getApplicationContext()));
        sThread.start();
    }
}
