/*
 * Reports locally recorded download and view dates of contents to the server, then updates their
 * flags in TB_CONTENTS. prepare reads the rows still to be reported into rows2 and fills missing
 * dates with the current time. executeRequest sends them in one GET with comma-joined headers
 * encrypted by a fresh temporary key. parseResult changes flags only when the server's RESULT_CODE
 * header is "0". The three steps share rows2 and resultCode2, so they must run in that order.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.HttpClientManager.ConnManagerType;
import com.wellevel.mpost.control.network.HttpClientManager.HttpMethod;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.db.DatabaseOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ContentsSyncTask extends ServerRequest {
	
	ContentsSyncTask(Context context, RequestType requestType) {
		super(context, requestType);
	}

	@Override
	String getUrlPath() {
		// The request path is built directly in executeRequest.
		return null;
	}

	@Override
	boolean needsKeys() {
		return true;
	}

	/**
	 * Rows selected by prepare, one per content, keyed by TB_CONTENTS column names. The same list
	 * drives both the request headers and the later flag updates.
	 */
	List<ContentValues> rows2;
	/**
	 * Temporary key made for each sync request. It encrypts every custom header of that request
	 * and is also passed to applySecurityHeaders.
	 */
	byte[] tmpKey;

	@Override
	void prepare() {
		Log.v("MPostSync","=============preProcess ==============");
		Log.v("MPostSync"," Fail_updateAppDownloadDate_reup  ");

		// A new list is made on each prepare call, so rows from an earlier run never carry over.
		rows2 = new ArrayList<ContentValues>();
		rows2.clear();

		// get current date
		Calendar now = Calendar.getInstance();
		java.util.Date nowDate = new java.util.Date(now.getTimeInMillis());
		// Dates are 14-digit strings running from year to second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		String currentDate = formatter.format(nowDate);

		// get Data for update
		StringBuffer whereQuery = new StringBuffer();
		whereQuery.append("Select CONTENTS_SEQNO, CONTENTS_DOWN_DATE, CONTENTS_DOWN_DATE_FLAG, CONTENTS_VIEW_DATE, CONTENTS_VIEW_DATE_FLAG, READ_FLAG ");
		whereQuery.append("from TB_CONTENTS ");
		// Selects rows whose download flag is N or B, rows whose view flag is B, and rows that are
		// read but still have view flag N.
		whereQuery.append("Where CONTENTS_DOWN_DATE_FLAG in ('N' , 'B') or CONTENTS_VIEW_DATE_FLAG in ('B')");
		whereQuery.append("or (READ_FLAG in ('Y') AND  CONTENTS_VIEW_DATE_FLAG in ('N') )");
		
		Log.v("MPostSync","where ==  " + whereQuery);
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(whereQuery.toString(), null);
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ContentValues updateRow = new ContentValues();
					updateRow.put("CONTENTS_SEQNO",cursor.getString(cursor.getColumnIndex("CONTENTS_SEQNO")));
					// A null or empty stored download date is replaced by the current time.
					if(cursor.getString(cursor.getColumnIndex("CONTENTS_DOWN_DATE")) != null
							&& !cursor.getString(cursor.getColumnIndex("CONTENTS_DOWN_DATE")).equals("")) {
						updateRow.put("CONTENTS_DOWN_DATE", cursor.getString(cursor.getColumnIndex("CONTENTS_DOWN_DATE")));
					}else {
						updateRow.put("CONTENTS_DOWN_DATE", currentDate);
					}
					
					updateRow.put("READ_FLAG", cursor.getString(cursor.getColumnIndex("READ_FLAG")));
					// The current time becomes the view date only for a read row that has none
					// yet. Otherwise the stored value is kept, even if null.
					if(cursor.getString(cursor.getColumnIndex("READ_FLAG")).equals("Y")
							&& (cursor.getString(cursor.getColumnIndex("CONTENTS_VIEW_DATE")) == null
							|| cursor.getString(cursor.getColumnIndex("CONTENTS_VIEW_DATE")).equals(""))) {
						updateRow.put("CONTENTS_VIEW_DATE", currentDate);
					}else {
						updateRow.put("CONTENTS_VIEW_DATE", cursor.getString(cursor.getColumnIndex("CONTENTS_VIEW_DATE")));
					}
					
					updateRow.put("CONTENTS_DOWN_DATE_FLAG", cursor.getString(cursor.getColumnIndex("CONTENTS_DOWN_DATE_FLAG")));
					updateRow.put("CONTENTS_VIEW_DATE_FLAG", cursor.getString(cursor.getColumnIndex("CONTENTS_VIEW_DATE_FLAG")));
					
					rows2.add(updateRow);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			// skip
		}
		// An exception while reading the cursor silently ends collection and keeps the rows
		// gathered so far. The cursor and database are closed afterwards.
		cursor.close();
		db.close();
	}

	@Override
	void addHeaders(HttpGet request){
	
	}

	/**
	 * Holds the server's RESULT_CODE header value. It stays null when no rows were selected or the
	 * header was never read.
	 */
	String resultCode2;
	
	@Override
	void executeRequest() {
		Log.v("MPostSync","============= actionProcess ==============");
		// With no selected rows, nothing is sent.
		if(rows2.size() > 0) {
			
			String iMessageSendSeqno ="";
			String appDownDate = "";
			String appViewDate = "";
			
			// Joins values in row order with commas, adding the last one without a trailing comma.
			// For seqnos 11, 12 and 13 this gives "11,12,13", and the two date lists line up with
			// it position by position.
			for(int i=0; i<(rows2.size()-1); i++) {
				iMessageSendSeqno = iMessageSendSeqno + rows2.get(i).getAsString("CONTENTS_SEQNO") + ",";
				appDownDate = appDownDate + rows2.get(i).getAsString("CONTENTS_DOWN_DATE") + ",";
				appViewDate = appViewDate + rows2.get(i).getAsString("CONTENTS_VIEW_DATE") + ",";
			}
			iMessageSendSeqno = iMessageSendSeqno + rows2.get(rows2.size()-1).getAsString("CONTENTS_SEQNO");
			appDownDate = appDownDate + rows2.get(rows2.size()-1).getAsString("CONTENTS_DOWN_DATE");
			appViewDate = appViewDate + rows2.get(rows2.size()-1).getAsString("CONTENTS_VIEW_DATE");
			
			Log.v("MPostSync","send_iMessageSendSeqno =" + iMessageSendSeqno);
			Log.v("MPostSync","send_appType =" 		 + "002");
			Log.v("MPostSync","send_fromAppDate =" 	 + appDownDate);
			Log.v("MPostSync","send_fromAppviewDate =" + appViewDate);
		
		
			PreferenceStore store = PreferenceStore.getInstance(context);
	
			// create requested http client
			DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(ConnManagerType.Single);
			// need domain, port
			HttpHost targetServer = new HttpHost(store.getServerDomain(ResourcePaths.productionMode), store.getDefaultPort(), "https");
			tmpKey = Crypto.getInstance(context).generateTmpKey();
			Log.d("MPostSync", "  tmpKey : "+tmpKey);
			
			// The path is set here, which is why getUrlPath returns null.
			HttpGet request = (HttpGet) HttpClientManager.createRequest(HttpMethod.Get, "/MPost/send/syncAppDate.sp");

			request = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(request, tmpKey);
			request.setHeader("contents_seqno", Crypto.getInstance(context).encryptByKey(iMessageSendSeqno, tmpKey));
			request.setHeader("appType", Crypto.getInstance(context).encryptByKey("002", tmpKey));
			request.setHeader("appId", Crypto.getInstance(context).encryptByKey("com.wellevel.mpost", tmpKey));
			request.setHeader("appDownDate", Crypto.getInstance(context).encryptByKey(appDownDate, tmpKey));
			
			if(appViewDate.equals("")) {
				request.setHeader("appViewDate", appViewDate);
			}else {
				request.setHeader("appViewDate", Crypto.getInstance(context).encryptByKey(appViewDate, tmpKey));
			}
			
	
			try{
				HttpResponse response = httpClient.execute(targetServer, request);
				DataUtil.syncCookies(response, httpClient);
				// Any exception, including a missing RESULT_CODE header, is swallowed and leaves
				// resultCode2 unchanged. The client is shut down either way.
				resultCode2 = response.getFirstHeader("RESULT_CODE").getValue();
			}catch(Exception e){
				// skip
			}finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	void parseResult() {

		Log.v("MPostSync","=============postProcess ==============");
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
		try {
			// Flags change only when the server answered "0". If resultCode2 is null, the equals
			// call throws, the catch swallows it, and no row is touched.
			if(resultCode2.equals("0")) {
				for (int i=0; i<rows2.size(); i++) {
					// A row whose download flag is not already R goes through cancelContentsFlag
					// with R.
					if(!rows2.get(i).getAsString("CONTENTS_DOWN_DATE_FLAG").equals("R")) {
						DataUtil.cancelContentsFlag(db, rows2.get(i).getAsString("CONTENTS_SEQNO"), "R");
					}
					// A row with view flag B goes through cancelContentsWithDate with R.
					if(rows2.get(i).getAsString("CONTENTS_VIEW_DATE_FLAG").equals("B")) {
						DataUtil.cancelContentsWithDate(db, rows2.get(i).getAsString("CONTENTS_SEQNO"), "R");
					}
					// A read row with view flag N gets two calls; the second passes the view date
					// that prepare collected or filled in.
					if(rows2.get(i).getAsString("READ_FLAG").equals("Y")&&
							rows2.get(i).getAsString("CONTENTS_VIEW_DATE_FLAG").equals("N")) {
						DataUtil.cancelContentsWithDate(db, rows2.get(i).getAsString("CONTENTS_SEQNO"), "R");
						DataUtil.cancelContentsBySeq(db, rows2.get(i).getAsString("CONTENTS_SEQNO"), 
								rows2.get(i).getAsString("CONTENTS_VIEW_DATE"));
					}
				}
			}
		}catch (Exception e) {
			// skip
		}finally {
			// The database is closed whether or not an update throws.
			db.close();
		}
	}
}
