/*
 * Turns push broadcasts into background work. The alime and ticket actions pass the same extras to
 * SyncTask.createAsyncFromPushTask and differ only in the phone type code, P05 or P04. Both BCP
 * actions pass the fullData extra to a PushMessageTask of type "bcp". The four checks are separate
 * ifs on exact action strings, so at most one branch runs, and any other action does nothing.
 */
package com.wellevel.mpost.alime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.alime.push2.PushMessageTask;

/**
 * 푸시 브로드캐스트를 받아 푸시 동기화 또는 BCP 데이터 처리를 시작합니다.
 */
public class PushReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		final String action = intent.getAction();
		
		// 알림 푸시 수신
		if (action.equals("com.wellevel.mpost.gcm.alime"))
		{
			final String seqNo = intent.getStringExtra("seqNo");
			final String serverContext = intent.getStringExtra("serverContext");
			final String clientComSeqno = intent.getStringExtra("clientComSeqno");
			final String callbackNo = intent.getStringExtra("callbackNo");
			final String smartPhoneMessage = intent.getStringExtra("smartPhoneMessage");
			final String messageType = intent.getStringExtra("messageType");
			final String inforMediaUrl = intent.getStringExtra("infoMediaUrl");
			final String popupMediaUrl = intent.getStringExtra("popupMediaUrl");
			final String phoneSubCategory = intent.getStringExtra("phoneSubCategory");
			// P05 is the code ResponseAsyncReceiver looks for in field index 8 of a sync result to
			// choose the alime RECEIVE action.
			final String phoneType = "P05";	
			final String smj = intent.getStringExtra("SMJ");

			Log.d("dev", "PushReceiver: " + seqNo + ", " + serverContext);
			SyncTask.createAsyncFromPushTask(context, seqNo, serverContext, clientComSeqno, callbackNo, 
					smartPhoneMessage, messageType, inforMediaUrl, popupMediaUrl, phoneType, phoneSubCategory, smj);
		}

		// BCP 데이터 수신
		if (action.equals("com.wellevel.mpost.bcp.alime"))
		{
			final String fullData = intent.getStringExtra("fullData");
			
			sendBcpRequest(context, fullData);
		}

		// 티켓 푸시 수신
		if (action.equals("com.wellevel.mpost.gcm.ticket"))
		{
			final String seqNo = intent.getStringExtra("seqNo");
			final String serverContext = intent.getStringExtra("serverContext");
			final String clientComSeqno = intent.getStringExtra("clientComSeqno");
			final String callbackNo = intent.getStringExtra("callbackNo");
			final String smartPhoneMessage = intent.getStringExtra("smartPhoneMessage");
			final String messageType = intent.getStringExtra("messageType");
			final String inforMediaUrl = intent.getStringExtra("infoMediaUrl");
			final String popupMediaUrl = intent.getStringExtra("popupMediaUrl");
			final String phoneSubCategory = intent.getStringExtra("phoneSubCategory");
			// P04 is the code ResponseAsyncReceiver matches in field index 8 to choose the ticket
			// RECEIVE action.
			final String phoneType = "P04";
			final String smj = intent.getStringExtra("SMJ");

			Log.d("dev", "PushReceiver: " + seqNo + ", " + serverContext);
			SyncTask.createAsyncFromPushTask(context, seqNo, serverContext, clientComSeqno, callbackNo, 
					smartPhoneMessage, messageType, inforMediaUrl, popupMediaUrl, phoneType, phoneSubCategory, smj);
		}

		// BCP 데이터 수신
		if (action.equals("com.wellevel.mpost.bcp.ticket"))
		{
			final String fullData = intent.getStringExtra("fullData");
			
			sendBcpRequest(context, fullData);
		}
	}

	/**
	 * Starts one new PushMessageTask for each BCP broadcast and hands it the fullData string
	 * exactly as read from the extra.
	 */
	private void sendBcpRequest(final Context context, final String fullData)
	{
		PushMessageTask task = new PushMessageTask(context, fullData, "bcp");
		task.execute(new Void[0]);
	}
}
