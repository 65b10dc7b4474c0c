/*
 * Collects receipts whose download date is pending ('N' or 'B') or whose view date is 'B', sends
 * their sequence numbers and dates to a sync endpoint in one GET, and writes back the sync state.
 * prepare fills pendingRecords from the receipt table. executeRequest joins the records into
 * comma-separated header values, encrypts them with a fresh temporary key and stores the decrypted
 * successFlag in serverResult. parseResult then marks every pending row "R" or "B" by that flag.
 * The three steps share these fields and must run in that order, since the later two read
 * pendingRecords without a null check.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.receipt.db.ReceiptDb;
import com.wellevel.mpost.receipt.db.ReceiptRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Reports app download and view dates for receipts awaiting sync, then marks them "R" if the
 * server confirms or "B" otherwise. The request is built in executeRequest, so getUrlPath returns null
 * and addHeaders adds nothing.
 */
class ReceiptSyncRequest extends ServerRequest {

    ReceiptSyncRequest(Context context, RequestType type) {
        super(context, type);
    }

    /**
     * Opened and closed inside parseResult only, and null outside it.
     */
    ReceiptDb receiptWriter = null;
    
    /**
     * One record object is reused for every row update in parseResult; only its download date and
     * update type are set for each row.
     */
    ReceiptRecord receiptRecord;
    
    /**
     * Rows gathered by prepare, each holding iMessageSendSeqno, updateAppDownloadDate and
     * updateViewDate as strings.
     */
    List<ContentValues> pendingRecords;

    /**
     * Generated per request in executeRequest; encrypts the headers and, as hex, decrypts the response
     * body.
     */
    byte[] tmpKey3;

    /**
     * Starts empty, so when no request is sent or the response can't be read, parseResult takes
     * the non-"Y" path and marks the rows "B".
     */
    String serverResult = "";

    @Override
    boolean needsKeys() {
        return true;
    }

    @Override
    String getUrlPath() {
        return null;
    }

    @Override
    void prepare() {
    	pendingRecords = new ArrayList<ContentValues>(); 
    	pendingRecords.clear();
        
		Calendar cal = Calendar.getInstance();
		Date curDate = new Date(cal.getTimeInMillis());
		
		// The current time as 14 digits, year through second, in the KOREA locale; it becomes the
		// download date for rows that have none stored.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.KOREA);
		
		String dumiDate = dateFormat.format(curDate);
				
        // A row is selected when its download type is N or B, or when its view type is B; a row
        // whose only pending mark is a view type of 'N' is not picked up.
        String query = new StringBuffer().append("select iMessageSendSeqno, updateAppDownloadDate, updateViewDate ").append("from receipt ")
        .append("where updateAppDownloadDate_type in ('N' , 'B') or updateViewDate_type in ('B')").toString();

        SQLiteDatabase db1 = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
        Cursor  cursor = db1.rawQuery(query, null);    		     
        
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("iMessageSendSeqno", cursor.getString(cursor.getColumnIndex("iMessageSendSeqno")));
                    // A null or empty stored download date is replaced with the current timestamp,
                    // so every pending row carries a download date, while the view date is copied
                    // as stored, null included.
                    if(cursor.getString(cursor.getColumnIndex("updateAppDownloadDate")) != null && !cursor.getString(cursor.getColumnIndex("updateAppDownloadDate")).equals("")){
                    	cv.put("updateAppDownloadDate", cursor.getString(cursor.getColumnIndex("updateAppDownloadDate")));
                    }else{
                    	cv.put("updateAppDownloadDate", dumiDate);
                    }
                   
                    cv.put("updateViewDate", cursor.getString(cursor.getColumnIndex("updateViewDate")));
                    
                    pendingRecords.add(cv);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        }
        
        // Any exception while reading rows is swallowed, which leaves pendingRecords with the rows
        // read so far, and the cursor and database are then closed.
        cursor.close();
        db1.close();        
    }

    @Override
    void addHeaders(HttpGet get) {
        // no-op

    }

    @Override
    void executeRequest() {
    	String sumiSeq = "";
    	String sumiAppDownDate = "";
    	String sumiAppViewDate = "";
    	
    	String iMessageSendSeqno = "";
    	String appDownDate = "";
    	String appViewDate = "";
    	
    	// With no pending rows nothing is sent, serverResult stays "", and parseResult has no rows
    	// to update.
    	if(pendingRecords.size() > 0){
    		// The first size-1 values are each followed by a comma and the last is appended
    		// without one; for example, rows with sequence numbers 11, 12 and 13 give "11,12,13".
    		// A null view date joins as the text "null".
    		for(int i=0; i<(pendingRecords.size()-1); i++){
        		sumiSeq += pendingRecords.get(i).getAsString("iMessageSendSeqno") + ",";
        		sumiAppDownDate += pendingRecords.get(i).getAsString("updateAppDownloadDate") + ",";
        		sumiAppViewDate += pendingRecords.get(i).getAsString("updateViewDate") + ",";
        	}
        	
        	iMessageSendSeqno = sumiSeq + pendingRecords.get(pendingRecords.size()-1).getAsString("iMessageSendSeqno");
        	appDownDate = sumiAppDownDate + pendingRecords.get(pendingRecords.size()-1).getAsString("updateAppDownloadDate");
        	appViewDate = sumiAppViewDate + pendingRecords.get(pendingRecords.size()-1).getAsString("updateViewDate");
        	
        	DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);
        	HttpHost httpHost = new HttpHost("server.example", 443, "https");
        	// A fresh key for each request; it is passed to applySecurityHeaders, used for every
        	// encrypted header, and later used in hex form to decrypt the body.
        	tmpKey3 = Crypto.getInstance(context).generateTmpKey();
                		
        	HttpGet get = (HttpGet) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get, "/imp/device/syncAppDate.sp");
        	get = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(get, tmpKey3);
        	
        	get.setHeader("iMessageSendSeqno", Crypto.getInstance(context).encryptByKey(iMessageSendSeqno, tmpKey3));
        	get.setHeader("appType",  Crypto.getInstance(context).encryptByKey("002", tmpKey3));
        	get.setHeader("appId",  Crypto.getInstance(context).encryptByKey("YOUR_APP_ID", tmpKey3));
        	get.setHeader("appDownDate", Crypto.getInstance(context).encryptByKey(appDownDate, tmpKey3));
        	// An empty joined view date, such as a single row whose view date is stored as "", is
        	// sent as an unencrypted empty header; any other value is encrypted like the other
        	// headers.
        	if(appViewDate.equals("")){
        		get.setHeader("appViewDate", appViewDate);
        	}else{
        		get.setHeader("appViewDate", Crypto.getInstance(context).encryptByKey(appViewDate, tmpKey3));
        	}
        	        
			try
			{
	        	HttpResponse response = httpClient.execute(httpHost, get);
				
	        	String result = NetUtil.readStream(response.getEntity().getContent());
	         
	        	// Only a RESULT_CODE header of "-1" leads to decrypting the body and reading
	        	// successFlag, and any other code leaves serverResult at "". A missing header
	        	// throws inside the try and is swallowed the same way.
	        	if(response.getFirstHeader("RESULT_CODE").getValue().equals("-1")){
	        		String resultMessage = Crypto.getInstance(context).decryptByKey(result, Crypto.toHexString(tmpKey3));
	        		JSONObject resultObject = new JSONObject(resultMessage);
	        		
	        		serverResult = resultObject.getString("successFlag");
	        	}
        	}
			catch (Exception e)
			{
			}
			finally
			{
				// The client is shut down whether or not the request, the decryption or the JSON
				// parsing failed.
				httpClient.getConnectionManager().shutdown();
			}
    	}
    }

    @Override
    void parseResult() {
    	receiptWriter = new ReceiptDb(context);
    	
    	receiptRecord = new ReceiptRecord();
    	
    	receiptWriter.open();
    	
    	try{
    		// Only an exact "Y" marks the rows "R"; any other flag, the empty string included,
    		// marks them "B".
    		if(serverResult.equals("Y")){
    			for(int i=0;i < pendingRecords.size();i++){
    				// The download date that was sent, possibly the substituted current timestamp,
    				// is written back together with the type.
    				receiptRecord.setUpdateAppDownloadDate(pendingRecords.get(i).getAsString("updateAppDownloadDate"));  				
    				receiptRecord.setUpdateType("R");
    				// The sequence number is parsed as a long; a non-numeric value throws
    				// NumberFormatException, which the catch below swallows, and the remaining
    				// rows are then left unupdated.
    				receiptWriter.updateReceipt(Long.valueOf(pendingRecords.get(i).getAsString("iMessageSendSeqno")).longValue(), receiptRecord); 
     			}
    		}else{
    			for(int i=0;i < pendingRecords.size();i++){
    				receiptRecord.setUpdateAppDownloadDate(pendingRecords.get(i).getAsString("updateAppDownloadDate"));
    				receiptRecord.setUpdateType("B");
    				receiptWriter.updateReceipt(Long.valueOf(pendingRecords.get(i).getAsString("iMessageSendSeqno")).longValue(), receiptRecord); 
     			}
    		}    		
    	}catch(Exception e){
    		
    	}
		
		// The writer is closed after the loop whether or not an update threw.
		receiptWriter.close();
		receiptWriter = null; 
    	
    	// Publishes the reported rows under the ReceiptAlimeRefresh key, whatever the server
    	// returned.
    	params.put(RequestType.ReceiptAlimeRefresh.toString(), pendingRecords);
    }
}
