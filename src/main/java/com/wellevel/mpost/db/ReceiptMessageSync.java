/*
 * Moves receipt rows in main category P05 into MessageStore as push messages. refresh is the only
 * public entry: it loads the rows, hands them to MessageStore.saveMessages, and only when that
 * returns true deletes them from ReceiptDb by client sequence number. All three methods are
 * synchronized on the instance, so overlapping calls on one object run one at a time. Separate
 * instances do not share that lock.
 */
package com.wellevel.mpost.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.badge.PushMessage;
import com.wellevel.mpost.receipt.db.ReceiptDb;

import java.util.ArrayList;

public class ReceiptMessageSync {
	/**
	 * For each message, calls deleteByClientComSeqno with its clientComSeqno parsed as a long, so
	 * messages that share a number repeat the same delete. A value that is not a number makes
	 * Long.valueOf throw NumberFormatException, which leaves the loop and propagates to the caller
	 * of refresh.
	 */
	private synchronized void replaceMessages(Context context, ArrayList<PushMessage> pushMessageList) {
		ReceiptDb db;
		int size;
		db = new ReceiptDb(context);
		db.open();
		size = pushMessageList.size();
		for (int i = 0; i < size; i++) {
			PushMessage pushMessage = new PushMessage();
			db.deleteByClientComSeqno(Long.valueOf(pushMessageList.get(i).getClientComSeqno()).longValue());
		}
		db.close();
	}
	/**
	 * Reads every receipt row with phoneMainCategory P05 as a PushMessage of type "imp". Any
	 * exception while reading is swallowed, and the list is then returned empty.
	 */
	private synchronized ArrayList<PushMessage> loadMessages(Context context) {
		StringBuffer query;
		Cursor c;
		ArrayList<PushMessage> pushMessagesList = new ArrayList<PushMessage>();
		// Every loaded message gets the fixed type "imp"; the table has no column for it.
		String type = "imp";
		pushMessagesList.clear();
		query = new StringBuffer();
		// Each listed column must exist in the receipt table. Otherwise rawQuery fails, and
		// because that call sits outside the try, the exception reaches the caller instead of
		// producing an empty list.
		query.append("SELECT iMessageSeqno, serviceSeqno, smartPhoneMessage, contentsType, ")
				.append("userName, templateNo, templateVersion, eventDmUrl, ")
				.append("datavalue1, datavalue2, datavalue3, datavalue4, datavalue5, ")
				.append("datavalue6, datavalue7, datavalue8, datavalue9, datavalue10, ")
				.append("datavalue11, datavalue12, datavalue13, datavalue14, datavalue15, ")
				.append("datavalue16, datavalue17, datavalue18, datavalue19, datavalue20, ")
				.append("viewType, appTransactionDate, latitude, longitude, colorType, ")
				.append("phoneMainCategory, phoneSubCategory, clientComSeqno, iMessageSendSeqno, ")
				.append("messageBody, listStatus, memo, updateAppDownloadDate, updateAppDownloadDate_type, updateViewDate, updateViewDate_type ").append("FROM ")
				.append("receipt").append(" ").append("WHERE ").append("phoneMainCategory").append(" = ").append("'")
				.append("P05").append("'");
		SQLiteDatabase db = null;
		db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
		c = db.rawQuery(query.toString(), null);
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					PushMessage pushMessage = new PushMessage();
					pushMessage.setIMessageSeqno(c.getString(c.getColumnIndex("iMessageSeqno")));
					pushMessage.setType(type);
					pushMessage.setServiceSeqno(c.getString(c.getColumnIndex("serviceSeqno")));
					pushMessage.setSmartPhoneMessage(c.getString(c.getColumnIndex("smartPhoneMessage")));
					pushMessage.setContentsType(c.getString(c.getColumnIndex("contentsType")));
					pushMessage.setUserName(c.getString(c.getColumnIndex("userName")));
					pushMessage.setTemplateNo(c.getString(c.getColumnIndex("templateNo")));
					pushMessage.setTemplateVersion(c.getString(c.getColumnIndex("templateVersion")));
					pushMessage.setEventDmUrl(c.getString(c.getColumnIndex("eventDmUrl")));
					pushMessage.setDataValue1(c.getString(c.getColumnIndex("datavalue1")));
					pushMessage.setDataValue2(c.getString(c.getColumnIndex("datavalue2")));
					pushMessage.setDataValue3(c.getString(c.getColumnIndex("datavalue3")));
					pushMessage.setDataValue4(c.getString(c.getColumnIndex("datavalue4")));
					pushMessage.setDataValue5(c.getString(c.getColumnIndex("datavalue5")));
					pushMessage.setDataValue6(c.getString(c.getColumnIndex("datavalue6")));
					pushMessage.setDataValue7(c.getString(c.getColumnIndex("datavalue7")));
					pushMessage.setDataValue8(c.getString(c.getColumnIndex("datavalue8")));
					pushMessage.setDataValue9(c.getString(c.getColumnIndex("datavalue9")));
					pushMessage.setDataValue10(c.getString(c.getColumnIndex("datavalue10")));
					pushMessage.setDataValue11(c.getString(c.getColumnIndex("datavalue11")));
					pushMessage.setDataValue12(c.getString(c.getColumnIndex("datavalue12")));
					pushMessage.setDataValue13(c.getString(c.getColumnIndex("datavalue13")));
					pushMessage.setDataValue14(c.getString(c.getColumnIndex("datavalue14")));
					pushMessage.setDataValue15(c.getString(c.getColumnIndex("datavalue15")));
					pushMessage.setDataValue16(c.getString(c.getColumnIndex("datavalue16")));
					pushMessage.setDataValue17(c.getString(c.getColumnIndex("datavalue17")));
					pushMessage.setDataValue18(c.getString(c.getColumnIndex("datavalue18")));
					pushMessage.setDataValue19(c.getString(c.getColumnIndex("datavalue19")));
					pushMessage.setDataValue20(c.getString(c.getColumnIndex("datavalue20")));
					pushMessage.setViewType(c.getString(c.getColumnIndex("viewType")));
					pushMessage.setAppTransactionDate(c.getString(c.getColumnIndex("appTransactionDate")));
					pushMessage.setLatitude(c.getString(c.getColumnIndex("latitude")));
					pushMessage.setLongitude(c.getString(c.getColumnIndex("longitude")));
					pushMessage.setColorType(c.getString(c.getColumnIndex("colorType")));
					pushMessage.setPhoneMainCategory(c.getString(c.getColumnIndex("phoneMainCategory")));
					pushMessage.setPhoneSubCategory(c.getString(c.getColumnIndex("phoneSubCategory")));
					pushMessage.setClientComSeqno(c.getString(c.getColumnIndex("clientComSeqno")));
					pushMessage.setIMessageSendSeqno(c.getString(c.getColumnIndex("iMessageSendSeqno")));
					pushMessage.setMessageBody(c.getString(c.getColumnIndex("messageBody")));
					pushMessage.setListStatus(c.getString(c.getColumnIndex("listStatus")));
					String memo = c.getString(c.getColumnIndex("memo"));
					// A memo that is null or the literal "N" is stored as an empty string.
					if (memo == null || memo.equals("N")) {
						memo = "";
					}
					pushMessage.setMemo(memo);
					String updateAppDownloadDate = c.getString(c.getColumnIndex("updateAppDownloadDate"));
					// The date is kept only when it is exactly 14 characters long; an 8-character
					// value or null becomes an empty string.
					if(updateAppDownloadDate == null || updateAppDownloadDate.length() != 14){
						updateAppDownloadDate = "";
					}
					pushMessage.setUpdateAppDownloadDate(updateAppDownloadDate);
					// The type column is copied unchanged even when its date was just blanked.
					pushMessage.setUpdateAppDownloadDateType(c.getString(c.getColumnIndex("updateAppDownloadDate_type")));
					String updateViewDate = c.getString(c.getColumnIndex("updateViewDate"));
					if(updateViewDate == null || updateViewDate.length() != 14){
						updateViewDate = "";
					}
					pushMessage.setUpdateViewDate(updateViewDate);
					pushMessage.setUpdateViewDateType(c.getString(c.getColumnIndex("updateViewDate_type")));
					// Extra values 1 through 7 are always empty strings; none of them comes from
					// the table.
					pushMessage.setExtraValue1("");

					pushMessage.setExtraValue2("");
					pushMessage.setExtraValue3("");
					pushMessage.setExtraValue4("");
					pushMessage.setExtraValue5("");
					pushMessage.setExtraValue6("");
					pushMessage.setExtraValue7("");
					pushMessagesList.add(pushMessage);
					c.moveToNext();
				} 
			} 
		} catch (Exception e) {
			pushMessagesList.clear();
		} finally {
			// Runs on success and after a swallowed exception, closing the cursor and database on
			// both paths.
			c.close();
			db.close();
		}
		return pushMessagesList;
	}
	
	/**
	 * The initial empty list is replaced by the load result. Source rows are deleted only when
	 * saveMessages returns true, so after a failed save they stay and the next refresh copies them
	 * again. With no P05 rows, saveMessages receives an empty list, and a true result leads to no
	 * deletes.
	 */
	public synchronized void refresh(Context context) {
		ArrayList<PushMessage> pushMessageList = new ArrayList<PushMessage>();
		pushMessageList.clear();
		pushMessageList = loadMessages(context);
		if (MessageStore.saveMessages(context, pushMessageList)) {
			replaceMessages(context, pushMessageList);
		}
	}
}
