/*
 * Runs one of two jobs, chosen by the constructor, against BcpTempDataStore. The message form
 * saves the JSON body under its message ID. The expiry form, when the message is not expired,
 * reads that body back. It then broadcasts the body as fullData under the bill, alime or ticket
 * action for phoneMainCategory P01, P05 or P04. In both the expired and the not-expired case, it
 * then deletes the stored entry. All work happens in onPreExecute, which runs on the thread that
 * calls execute, while doInBackground does nothing.
 */
package com.wellevel.mpost.receiver.bcp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BcpMessageTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String messageId = "";
	private String message;
	private boolean isExpired = false;
	/**
	 * 0 selects the save job and 1 selects the expiry job; only the constructors set it.
	 */
	private int mode = 0;

	public BcpMessageTask(Context context, String messageId, String message) {
		this.context = context;
		this.messageId = messageId;
		this.message = message;
		this.mode = 0;
	}

	public BcpMessageTask(Context context, String messageId, boolean isExpired) {
		this.context = context;
		this.messageId = messageId;
		this.isExpired = isExpired;
		this.mode = 1;
	}

	/**
	 * Returns "" when the text is not valid JSON or lacks phoneMainCategory. For example, an ID
	 * that was never saved reads back as "", which fails to parse, so no category matches and
	 * nothing is broadcast.
	 */
	private String parseMainCategory(String message) {
		String mainCategory = "";

		try {
			JSONObject obj = new JSONObject(message);
			mainCategory = obj.getString("phoneMainCategory");
		} catch (JSONException ignore) {
			ignore.printStackTrace();
		}

		return mainCategory;
	}

	@Override
	protected synchronized Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPreExecute() {
		if (mode == 0) {
			BcpTempDataStore.getInstance(context).save(messageId, message);
		}

		if (mode == 1) {
			BcpTempDataStore tmpStore = BcpTempDataStore.getInstance(context);
			if (!isExpired) {
				String fullData = tmpStore.get(messageId);
				String cate = parseMainCategory(fullData);
				// Any category other than P01, P05 or P04 produces no broadcast, but the entry is
				// still removed below.
				if (cate.equals("P01")) {
					Intent intent = new Intent();
					intent.addCategory(context.getPackageName());
					intent.setAction("com.wellevel.mpost.bcp.bill");
					intent.putExtra("fullData", fullData);
					context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
				}

				if (cate.equals("P05")) {
					Intent intent = new Intent();
					intent.addCategory(context.getPackageName());
					intent.setAction("com.wellevel.mpost.bcp.alime");
					intent.putExtra("fullData", fullData);
					context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
				}
				if (cate.equals("P04")) {
					Intent intent = new Intent();
					intent.addCategory(context.getPackageName());
					intent.setAction("com.wellevel.mpost.bcp.ticket");
					intent.putExtra("fullData", fullData);
					context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
				}

			}
			// Removal runs whether or not the message expired, so a second expiry notice for the
			// same ID finds "" and forwards nothing.
			tmpStore.remove(messageId);
		}
	}
}
