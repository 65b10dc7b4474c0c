/*
 * Handles the sync result broadcast whose action is the asyncFromPush SyncType name. When the
 * result code is 0 and the data is neither "" nor "N", the data is split on ';'. A non-empty
 * eleventh field is hex-decoded, decrypted, inflated and passed to a PushMessageTask of type
 * "gcmFull". Otherwise the fields are rebroadcast under the permission as a ticket or alime
 * RECEIVE intent, chosen by field 8.
 */
package com.wellevel.mpost.alime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellevel.mpost.alime.e.sync.SyncTask;
import com.wellevel.mpost.alime.push2.PushMessageTask;
import com.wellevel.mpost.alime.storage.CommonUtil;
import com.wellevel.mpost.common.security.Crypto;

/**
 * 푸시메시지 서버수신도 전문을 처리하기 위한 콜백메서드 입니다.
 */
public class ResponseAsyncReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if (action.equals(SyncTask.SyncType.asyncFromPush.name()))
		{
			int resultCode = intent.getExtras().getInt("RESULT_CODE");
			String resultData = intent.getExtras().getString("RESULT_VALUE");
			
			if (resultCode == 0 && !resultData.equals("") && !resultData.equals("N"))
			{
				try
				{
					//mirror GCM Intent
					String[] data = resultData.split(";");
								
					// 전체 데이터가 함께 온 경우 복호화하여 처리
					if (data.length >= 11)
					{
						String param7 = data[10];
						
						if (param7 != null && param7.length() > 0)
						{
							Crypto crypto = Crypto.getInstance(context);
							// The key is the byte form of a fixed string. CommonUtil.inflate turns
							// the decrypted result into the full push text that the task receives.
							String fullData = CommonUtil.inflate(crypto.decryptByKey(Crypto.fromHexString(param7), "PUSH_DECRYPT_KEY_PLACEHOLDER".getBytes()));
							
							PushMessageTask task = new PushMessageTask(context, fullData, "gcmFull");
							task.execute(new Void[0]);
							
							return;
						}
					}
				    	
					Intent msgIntent = new Intent();
					String broadcastAction = "";
				    	
					// 푸쉬 종류에 따라 broadcast action 결정
					if (data[8].equals("P04"))
						broadcastAction = "com.wellevel.mpost.ticket.RECEIVE";
					else if (data[8].equals("P05"))
						broadcastAction = "com.wellevel.mpost.alime.RECEIVE";
					else
						return;
				    	
					msgIntent.setAction(broadcastAction);
					msgIntent.addCategory(context.getPackageName());
					msgIntent.putExtra("type", "gcm");
					msgIntent.putExtra("iMessageSendSeqno", data[0]);
					msgIntent.putExtra("serverContext", data[1]);
					msgIntent.putExtra("clientComSeqno", data[2]);
					msgIntent.putExtra("callbackNo", data[3]);
					msgIntent.putExtra("smartPhoneMessage", data[4]);
					msgIntent.putExtra("messageType", data[5]);
					msgIntent.putExtra("inforMediaUrl", data[6]);
					msgIntent.putExtra("popupMediaUrl", data[7]);
					msgIntent.putExtra("phoneSubCategory", data[9]);
					context.sendBroadcast(msgIntent, "my.wellevel.mpost.PERMISSION");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
