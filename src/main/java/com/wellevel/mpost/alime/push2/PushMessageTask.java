/*
 * Turns a received push JSON string into a local broadcast after recording the message. All work
 * happens in onPreExecute. MessageStore.updateMessageStatus must succeed first, and non-bcp types
 * also start a sync task. Only then does dispatchPush parse the JSON and send the broadcast.
 * doInBackground does nothing, so execute serves only to run that first step.
 */
package com.wellevel.mpost.alime.push2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.e.sync.SyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 받은 json으로부터 푸쉬 메시지 생성 및 로컬 푸쉬 발생
 *
 */
public class PushMessageTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	private String json;
	private String pushType;

	/**
	 * @param context
	 * @param pushJson
	 * <br>- 푸쉬 json string
	 * @param pushType
	 * <br>- 푸쉬 종류 (bcp 등)
	 */
	public PushMessageTask(Context context, String pushJson, String pushType) {
		this.context = context;
		this.json = pushJson;
		this.pushType = pushType;
	}

	@Override
	protected void onPreExecute() {
		// bcp pushes pass true to updateMessageStatus and skip the sync; any other type passes
		// false and starts SyncTask with empty arguments. A false result ends the task with no
		// broadcast. pushType must be non-null for this equals call.
		if(pushType.equals("bcp")){
			if(!MessageStore.updateMessageStatus(context, json, true)){
				//푸쉬 발생시키지 않음
				return;
			}
		} else {
			if(!MessageStore.updateMessageStatus(context, json, false)){
				//푸쉬 발생시키지 않음
				return;
			}
			SyncTask.createSyncAppDateTask(context, "", "");
		}
		
		//로컬 푸쉬 메시지 발생
		dispatchPush(context, json);
	}


	/**
	 * Every field defaults to the empty string, so a missing key sends "" rather than leaving the
	 * extra out. A JSONException keeps the fields read before the bad key and leaves the rest
	 * empty.
	 */
	private void dispatchPush(Context context, String pushJson) {

		String iMessageSendSeqno = "", serverContext = "", callbackNo = "", smartPhoneMessage = "";
		String phoneMainCategory = "", phoneSubCategory = "", contentsType = "";
		String clientComSeqno = "", viewType = "", eventDmUrl = "", messageType = "", inforMediaUrl = "", popupMediaUrl = "";

		JSONObject json;
		try {
			json = new JSONObject(pushJson);
			if (json.has("iMessageSendSeqno")) iMessageSendSeqno = json.getString("iMessageSendSeqno");
			if (json.has("serverContext")) serverContext = json.getString("serverContext");
			if (json.has("callbackNo")) callbackNo = json.getString("callbackNo");
			if (json.has("smartPhoneMessage")) smartPhoneMessage = json.getString("smartPhoneMessage");
			if (json.has("phoneMainCategory")) phoneMainCategory = json.getString("phoneMainCategory");
			if (json.has("phoneSubCategory")) phoneSubCategory = json.getString("phoneSubCategory");
			if (json.has("contentsType")) contentsType = json.getString("contentsType");
			if (json.has("clientComSeqno")) clientComSeqno = json.getString("clientComSeqno");
			if (json.has("viewType")) viewType = json.getString("viewType");
			if (json.has("eventDmUrl")) eventDmUrl = json.getString("eventDmUrl");
			if (json.has("messageType")) messageType = json.getString("messageType");
			if (json.has("inforMediaUrl")) inforMediaUrl = json.getString("inforMediaUrl");
			if (json.has("popupMediaUrl")) popupMediaUrl = json.getString("popupMediaUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Without a send sequence number nothing is broadcast.
		if (!iMessageSendSeqno.equals("")) {
			Intent pushIntent = new Intent();

			//대분류에 따른 local push 인텐트 액션 결정
			if(phoneMainCategory.equals("P04")){
				// P04 and P05 each map to their own receive action; any other main category
				// returns without broadcasting.
				pushIntent.setAction("com.wellevel.mpost.ticket.RECEIVE");
			} else if(phoneMainCategory.equals("P05")){
				pushIntent.setAction("com.wellevel.mpost.alime.RECEIVE");
			} else {
				return;
			}

			// Using the package name as a category limits delivery to receivers whose intent
			// filter lists that category.
			pushIntent.addCategory(context.getPackageName());
			pushIntent.putExtra("type", pushType);
			pushIntent.putExtra("iMessageSendSeqno", iMessageSendSeqno);
			pushIntent.putExtra("serverContext", serverContext);
			pushIntent.putExtra("callbackNo", callbackNo);
			pushIntent.putExtra("smartPhoneMessage", smartPhoneMessage);
			pushIntent.putExtra("phoneMainCategory", phoneMainCategory);
			pushIntent.putExtra("phoneSubCategory", phoneSubCategory);
			pushIntent.putExtra("contentsType", contentsType);
			pushIntent.putExtra("clientComSeqno", clientComSeqno);
			pushIntent.putExtra("viewType", viewType);
			pushIntent.putExtra("eventDmUrl", eventDmUrl);
			pushIntent.putExtra("messageType", messageType);
			pushIntent.putExtra("inforMediaUrl", inforMediaUrl);
			pushIntent.putExtra("popupMediaUrl", popupMediaUrl);
			
			// Only receivers holding the given permission get the broadcast.
			context.sendBroadcast(pushIntent, "my.wellevel.mpost.PERMISSION");
		}
	}

	/**
	 * Left empty; it returns null at once.
	 */
	@Override
	protected synchronized Void doInBackground(Void... params) {
		return null;
	}

}
