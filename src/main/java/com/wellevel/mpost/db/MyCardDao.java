/*
 * Reads and writes the TB_MYCARD table through the shared DatabaseOpenHelper. It can load every
 * row into DbConfig objects, update or insert one row keyed by ID, and delete all rows. Every
 * method is static synchronized, so calls within the process run one at a time on the class lock.
 */
package com.wellevel.mpost.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevel.mpost.bill.model.DbConfig;

import java.util.ArrayList;

@Deprecated
public class MyCardDao {
	
	/**
	 * The query has no WHERE or ORDER BY, so every row comes back in whatever order SQLite
	 * returns.
	 */
	private static String buildCardQuery() {
		StringBuffer strQry = new StringBuffer();
		strQry.append("select ID, CARD_MNG_CODE, CLIENT_COM_SEQNO, CARD_NAME, ")
			.append("BILL_DATE, BILL_BASE_START_DATE, BILL_BASE_END_DATE, MEMO, MAJOR, IMAGE_PATH ")
			.append("FROM TB_MYCARD ");
		
		return strQry.toString();
	}
	
	
	/**
	 * Returns an empty list when the table has no rows and null on any exception, so callers must
	 * check for null. The database is closed in finally on both paths.
	 */
	public static synchronized  ArrayList<DbConfig> getCards(Context context) {

		ArrayList<DbConfig> cards = new ArrayList<DbConfig>();
		cards.clear();

		String query = buildCardQuery();
		
		SQLiteDatabase db = null;
		try {
			db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();

			Cursor c = db.rawQuery(query, null);

			// Every column is read with getString and looked up by name, so the setters receive
			// text even for numeric columns.
			if (c.getCount() > 0) {
				c.moveToFirst();

				while (c.isAfterLast() == false ) {
					
					DbConfig card = new DbConfig();
					card.setId(c.getString(c.getColumnIndex("ID")));
					card.setCardMngCode(c.getString(c.getColumnIndex("CARD_MNG_CODE")));
					card.setClientComSeqno(c.getString(c.getColumnIndex("CLIENT_COM_SEQNO")));
					card.setCardName(c.getString(c.getColumnIndex("CARD_NAME")));
					card.setBillDate(c.getString(c.getColumnIndex("BILL_DATE")));
					card.setBillBaseStartDate(c.getString(c.getColumnIndex("BILL_BASE_START_DATE")));
					card.setBillBaseEndDate(c.getString(c.getColumnIndex("BILL_BASE_END_DATE")));
					card.setMemo(c.getString(c.getColumnIndex("MEMO")));
					card.setMajor(c.getString(c.getColumnIndex("MAJOR")));
					card.setImagePath(c.getString(c.getColumnIndex("IMAGE_PATH")));
					
					cards.add(card);

					c.moveToNext();
				} // end of while()
			} // end of if() 
			if(c!=null) c.close();
			
		} catch (Exception e) {
			return null;
		} finally {
			if(db != null)  db.close();
		}
		return cards;
		
	}


	/**
	 * Upserts by ID: it first updates the row whose ID equals the card's "ID" value, and inserts
	 * only when no row changed. Example: with no row for ID "7", update returns 0 and the card is
	 * inserted. Returns true once these steps finish, whatever the insert produced.
	 */
	public static synchronized boolean saveCard(Context context, ContentValues card ) {
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

		int count = db.update("TB_MYCARD", card, 
				"ID = ?", new String[] { card.getAsString("ID") } );
		
		if( count == 0 ) {
			db.insert("TB_MYCARD", null, card );
		}
		
		return true;
	}
	

	/**
	 * A null where clause deletes every row in the table; the method returns true afterwards.
	 */
	public static synchronized boolean deleteAllCards(Context context) {
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();

		db.delete("TB_MYCARD", null, null );

		return true;
	}

}
