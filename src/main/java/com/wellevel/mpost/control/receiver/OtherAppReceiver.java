/*
 * Reacts to the START broadcast from another app. When the extras carry Position "Main", it
 * launches BillPayActivity with PayFinished set to true through a PendingIntent. Any other action,
 * missing extras or other Position value does nothing.
 */
package com.wellevel.mpost.control.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellevel.mpost.view.bill.BillPayActivity;

public class OtherAppReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String receiveAction = "com.wellevel.mpost.START";

		if (intent.getAction().equals(receiveAction)) {

			Bundle bundle = intent.getExtras();			

			if (bundle != null) {

				// 파라미터로 넘어온 문자열을 받아온다.
				String position = bundle.getString("Position");		

				if (position != null) {
					// 해당 문자열이 "Main" 인 경우 BillPayActivity를 띄운다.
					if (position.equals("Main") == true) {						
						Intent showIntent = new Intent(context, BillPayActivity.class);
						// NEW_TASK is required to start an activity from a receiver context.
						// SINGLE_TOP with CLEAR_TOP delivers the intent to an existing
						// BillPayActivity in the task instead of creating another instance.
						showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						showIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// 결제 완료됨을 알린다.
						showIntent.putExtra("PayFinished", true);

						PendingIntent pIntent = PendingIntent.getActivity(context, 1, showIntent, PendingIntent.FLAG_CANCEL_CURRENT);

						try {
							pIntent.send();
						} catch (PendingIntent.CanceledException e) {}
					}
				}	
			}
		}		
	}	
}
