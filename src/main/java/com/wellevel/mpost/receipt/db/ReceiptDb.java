/*
 * Wraps a SQLiteOpenHelper for the receipt table in the mpost.db file and offers row deletes and
 * an update of the download-date columns. open must be called before delete, update or close,
 * because database stays null until then. The helper creates the table on first use, and on
 * upgrade it drops and recreates the table.
 */
package com.wellevel.mpost.receipt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.wellevel.mpost.db.DatabaseOpenHelper;

@Deprecated
public class ReceiptDb {

	private final Context context;
	/**
	 * Built in the constructor; nothing is opened until open is called.
	 */
	private ReceiptDbHelper dbHelper;
	private SQLiteDatabase database;

	public ReceiptDb(Context context) {
		this.context = context;
		// The version comes from DatabaseOpenHelper.databaseVersion, so raising it there triggers
		// onUpgrade here and wipes the stored receipts.
		dbHelper = new ReceiptDbHelper(this.context, "mpost.db",
				null, DatabaseOpenHelper.databaseVersion);
	}

	/**
	 * Throws if open was never called, since database is still null.
	 */
	public void close() {
		database.close();
	}

	/*
	 * 영수증 삭제
	 */
	public boolean deleteReceipt(long seqno) {
		// The number is concatenated straight into the where clause. A count of 0, meaning no such
		// receipt, gives false.
		return database.delete("receipt", "iMessageSendSeqno=" + seqno, null) > 0;
	}

	/**
	 * Deletes every receipt of the client company; true if at least one row was removed.
	 */
	public boolean deleteByClientComSeqno(long clientComSeqno) {
		return database.delete("receipt", "clientComSeqno=?", new String[] { String.valueOf(clientComSeqno) }) > 0;
	}

	/**
	 * Only the two updateAppDownloadDate columns change; it returns true when a row with this
	 * iMessageSendSeqno was updated.
	 */
	public boolean updateReceipt(long seqno, ReceiptRecord record) {
		ContentValues newAppUpdateValues = new ContentValues();

		newAppUpdateValues.put("updateAppDownloadDate", record.getUpdateAppDownloadDate());
		newAppUpdateValues.put("updateAppDownloadDate_type", record.getUpdateAppDownloadDateType());

		String where = "iMessageSendSeqno" + "=" + seqno;

		return database.update("receipt", newAppUpdateValues, where, null) > 0;
	}

	/**
	 * If a writable database cannot be opened, a read-only one is used instead, so later deletes
	 * and updates on it cannot write.
	 */
	public void open() {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			database = dbHelper.getReadableDatabase();
		}
	}

	public static class ReceiptDbHelper extends SQLiteOpenHelper {

		public ReceiptDbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		// Called when there is no database yet.
		@Override
		public void onCreate(SQLiteDatabase db) {
			// iMessageSendSeqno is the integer primary key and every other column is text not
			// null, so an insert must give a value for each of them or it is rejected.
			db.execSQL("create table receipt (iMessageSeqno text not null, "
					+ "serviceSeqno text not null, "
					+ "messageSeqno text not null, "
					+ "featurePhoneMessage text not null, "
					+ "smartPhoneMessage text not null, "
					+ "sendFlag text not null, "
					+ "messageType text not null, "
					+ "contentsType text not null, "
					+ "receiveMobileNo text not null, "
					+ "receiveDeviceId text not null, "
					+ "receivePhoneType text not null, "
					+ "jobType text not null, "
					+ "userName text not null, "
					+ "terminalNo text not null, "
					+ "documentNo text not null, "
					+ "memberNo text not null, "
					+ "cardType text not null, "
					+ "validThru text not null, "
					+ "transactionDate text not null, "
					+ "transactionType text not null, "
					+ "itemName text not null, "
					+ "originalTransactionDate text not null, "
					+ "paymentMethod text not null, "
					+ "salesAmount text not null, "
					+ "vat text not null, "
					+ "serviceCharge text not null, "
					+ "totalAmount text not null, "
					+ "purchaseBranch text not null, "
					+ "documentAcquirers text not null, "
					+ "approvalNo text not null, "
					+ "approvalDate text not null, "
					+ "merchantsName text not null, "
					+ "merchantsNo text not null, "
					+ "chiefName text not null, "
					+ "merchantsTelNo text not null, "
					+ "bizNo text not null, "
					+ "address text not null, "
					+ "templateNo text not null, "
					+ "eventDmMessage text not null, "
					+ "etc1 text not null, "
					+ "eventDmUrl text not null, "
					+ "datavalue1 text not null, "
					+ "datavalue2 text not null, "
					+ "datavalue3 text not null, "
					+ "datavalue4 text not null, "
					+ "datavalue5 text not null, "
					+ "datavalue6 text not null, "
					+ "datavalue7 text not null, "
					+ "datavalue8 text not null, "
					+ "datavalue9 text not null, "
					+ "datavalue10 text not null, "
					+ "datavalue11 text not null, "
					+ "datavalue12 text not null, "
					+ "datavalue13 text not null, "
					+ "datavalue14 text not null, "
					+ "datavalue15 text not null, "
					+ "datavalue16 text not null, "
					+ "datavalue17 text not null, "
					+ "datavalue18 text not null, "
					+ "datavalue19 text not null, "
					+ "datavalue20 text not null, "
					+ "viewType text not null, "
					+ "appTotalAmount text not null, "
					+ "appTransactionDate text not null, "
					+ "cardNo text not null, "
					+ "latitude text not null, "
					+ "longitude text not null, "
					+ "colorType text not null, "
					+ "sendTelNo text not null, "
					+ "phoneMainCategory text not null, "
					+ "phoneSubCategory text not null, "
					+ "clientComSeqno text not null, "
					+ "mobileDeviceId text not null, "
					+ "iMessageSendSeqno integer primary key, "
					+ "pushTimeOutSec text not null, "
					+ "appId text not null, "
					+ "absenceProcessYn text not null, "
					+ "dIdorganizer text not null, "
					+ "installSentence text not null, "
					+ "pushInstallSentence text not null, "
					+ "appType text not null, "
					+ "updateSendType text not null, "
					+ "messageBody text not null, "
					+ "listStatus text not null, "
					+ "memo text not null, "
					+ "updateAppDownloadDate text not null, "
					+ "updateAppDownloadDate_type text not null, "
					+ "updateViewDate text not null, "
					+ "updateViewDate_type text not null, "
					+ "templateVersion text not null" + ");");
		}

		/**
		 * Any upgrade drops the receipt table and rebuilds it empty; no data is carried over.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion
					+ " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + "receipt");
			onCreate(db);
		}

		
	}

}
