/*
 * Accepts its broadcast and takes no action, because onReceive has an empty body.
 */
package com.wellevel.mpost.control.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartAlarmServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
