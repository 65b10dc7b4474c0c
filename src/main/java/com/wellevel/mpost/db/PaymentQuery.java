/*
 * Builds a payment list from a join of TB_CONTENTS and TB_BRAND and returns each row as
 * ContentValues under new key names. The context given to the constructor is used to open the
 * shared database on each query.
 */
package com.wellevel.mpost.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PaymentQuery {
	
	private final Context context;
	
	public PaymentQuery(Context context) {
		this.context = context;
	}

	public List<ContentValues> queryPaymentList() {
		List<ContentValues> list = new ArrayList<ContentValues>();
		list.clear();
		
		try {
			StringBuffer sql = new StringBuffer();
			// Keeps rows in main category P01 whose receipt date is exactly 8 characters long (a
			// 6-character value is skipped) and whose folder flag is N or L. Rows are joined on
			// the client sequence number.
			sql.append("select A.BILL_RECEIPT_DATE, A.BILL_RECEIPT_AMOUNT, B.clientComName, B.alramPeriod, B.clientComSeqno ")
					.append("from TB_CONTENTS A, TB_BRAND B ")
					.append("where PHONE_MAIN_CATEGORY_CODE='P01' ")
					.append("and LENGTH(BILL_RECEIPT_DATE) =8 ")
					.append("and MY_FOLDER_FLAG  in ('N', 'L') ")
					.append("and A.CLIENT_COM_SEQNO = B.CLIENTCOMSEQNO ");
		
			SQLiteDatabase db = null;
			db = DatabaseOpenHelper.getInstance(this.context).getReadableDatabase();
			
			Cursor c = db.rawQuery(sql.toString(), null);
		
			if(c.getCount() > 0) {
				c.moveToFirst();
				while(c.isAfterLast()==false) {
					String brandNm 	= c.getString(c.getColumnIndex("clientComName"));
					String payDate 	= c.getString(c.getColumnIndex("BILL_RECEIPT_DATE"));
					String payAmt 	= c.getString(c.getColumnIndex("BILL_RECEIPT_AMOUNT"));
					String alarmDt 	= c.getString(c.getColumnIndex("alramPeriod"));
					String brandCode = c.getString(c.getColumnIndex("clientComSeqno"));
					
					// Output keys differ from the column names: clientComName becomes BRAND_NAME,
					// BILL_RECEIPT_DATE becomes PAYMENT_DAY, BILL_RECEIPT_AMOUNT becomes AMOUNT,
					// and alramPeriod becomes ALARM_PERIOD.
					ContentValues data = new ContentValues();
					data.put("BRAND_NAME", brandNm);
					data.put("PAYMENT_DAY", payDate);
					data.put("AMOUNT", payAmt);
					data.put("ALARM_PERIOD", alarmDt);
					data.put("CLIENT_COM_SEQNO", brandCode);
					
					list.add(data);
	
					c.moveToNext();
				} // end of while()
			} // end of if() 
			if(c!=null) c.close();
			if(db!=null) db.close();
			
		} catch (Exception e) {
			// Partial results are discarded, so any failure returns an empty list and never null,
			// unlike MyCardDao.getCards.
			list.clear();
		}

		return list;
	}
	
}
