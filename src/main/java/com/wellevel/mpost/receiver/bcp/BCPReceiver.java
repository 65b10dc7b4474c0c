/*
 * Handles broadcasts from the BCP push client. Registration success and failure are re-sent under
 * this app's own actions with the original extras. A MESSAGE broadcast hands its ID and body to
 * BcpMessageTask, which stores them. A MESSAGE_ISEXPIRED broadcast hands the same ID to another
 * BcpMessageTask, which decides whether the stored body is forwarded and then drops it. The order
 * matters: the message must arrive and be stored before its expiry notice, or nothing is found to
 * forward.
 */
package com.wellevel.mpost.receiver.bcp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.RejectedExecutionException;

public class BCPReceiver extends BroadcastReceiver {

	/**
	 * Builds the storing form of BcpMessageTask; a RejectedExecutionException from execute is
	 * passed on to onReceive rather than handled here.
	 */
	private void dispatchMessage(Context context, String seq, String message)
			throws RejectedExecutionException {
		new BcpMessageTask(context, seq, message).execute();
	}

	/**
	 * Builds the expiry form of BcpMessageTask, which forwards or discards the body saved earlier
	 * under the same seq.
	 */
	private void dispatchExpiry(Context context, String seq, boolean isexpired)
			throws RejectedExecutionException {
		new BcpMessageTask(context, seq, isexpired).execute();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("MPostLib","action: "+ action);
		// The result is re-sent under this app's own action, with the package name as category.
		// Only holders of my.wellevel.mpost.PERMISSION receive it, and all original extras are
		// copied.
		if (action.equals("com.wellevel.push.bcp.BCP_REGISTER_COMPLETED")) {
			Intent broadIntent = new Intent();
			broadIntent.addCategory(context.getPackageName());
			broadIntent.setAction("com.wellevel.mpost.BCP_REGISTRATION");
			if (intent.getExtras() != null)
				broadIntent.putExtras(intent.getExtras());
			context.sendBroadcast(broadIntent, "my.wellevel.mpost.PERMISSION");
		}

		// The action checks are separate ifs rather than else-ifs, but an action string equals at
		// most one of the constants, so at most one branch runs.
		if (action.equals("com.wellevel.push.bcp.BCP_REGISTER_FAILED")) {
			Intent broadIntent = new Intent();
			broadIntent.addCategory(context.getPackageName());
			broadIntent.setAction("com.wellevel.mpost.BCP_REGISTRATION_FAILED");
			if (intent.getExtras() != null)
				broadIntent.putExtras(intent.getExtras());
			context.sendBroadcast(broadIntent, "my.wellevel.mpost.PERMISSION");
		}

		if (action.equals("com.wellevel.push.bcp.MESSAGE")) {
			String seq = intent.getStringExtra("MESSAGE_ID");
			String message = intent.getStringExtra("MESSAGE");
			try {
				dispatchMessage(context, seq, message);
				// RESULT_OK is set only after dispatch returns normally; if the task is rejected,
				// the result code is left as it was.
				this.setResultCode(Activity.RESULT_OK);
			} catch (RejectedExecutionException exception) {
				exception.printStackTrace();
			}
		}
		if (action.equals("com.wellevel.push.bcp.MESSAGE_ISEXPIRED")) {
			String seq = intent.getStringExtra("MESSAGE_ID");
			// A missing IS_EXPIRED extra counts as not expired, so the stored message may still be
			// forwarded.
			boolean isexpired = intent.getBooleanExtra("IS_EXPIRED", false);
			try {
				dispatchExpiry(context, seq, isexpired);
			} catch (RejectedExecutionException exception) {
				exception.printStackTrace();
			}
		}

	}

}
