/*
 * Uploads locally stored read responses, and then stored content-open information, to the server
 * in the background. sendPendingReads checks the network and the public key, loads pending rows
 * into the pendingEntries field, and calls sendReadResponse until that list is empty. Each call
 * posts the batch for the first entry's CONTENTS_SEQNO and then removes that batch on success or
 * clears the whole list on failure, which is what makes the loop end. sendContentsOpenInfo then
 * posts a string kept in preferences and marks each listed item in the database as R or B.
 * pendingEntries is shared between these methods, and the synchronized entry point keeps one run
 * at a time per instance.
 */
package com.wellevel.mpost.control.bill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.wellevel.mpost.bill.model.OptionItem;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.ServerRequests;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * AsyncTask class for reading response submit
 */
public class ReadResponseTask extends AsyncTask {
   
	// 결과 콜백 파라미터 객체
	public static class ReadResponseParams {
		public Object context;   
		public Object message;
		public Exception error;
		  
		public ReadResponseParams(Object context) { 
			this.context = context; 
		}
	}
	
	/**
	 * Shared state: assigned in sendPendingReads before buildRequestBody and sendReadResponse read
	 * or shrink it.
	 */
	private List<OptionItem> pendingEntries = null;
    
	private List<OptionItem> queryPendingEntries(Context context) {
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
        // DataUtil.readResponses turns the rows into OptionItems, where label is the
        // CONTENTS_SEQNO, value the parameter name and description the parameter value, as
        // buildRequestBody uses them.
        Cursor cursor = db.rawQuery(SQLQueryManager.getResponseListQuery(), null);
        
        return DataUtil.readResponses(cursor);
	}
	
	// Build request body
	private String buildRequestBody(String cseq) {
		
		// For cseq "17" with entries (17,Q1,A), (17,Q2,B) and (18,Q1,C) the result is
		// "CONTENTS_SEQNO=17&Q1=A&Q2=B"; the pieces are not escaped here because the whole string
		// is URL-encoded later.
		String reqBody = "CONTENTS_SEQNO=" + cseq;	
		
		for (OptionItem option : pendingEntries) {
			if (cseq.equals(option.getLabel())) {
				reqBody += "&" + option.getValue() + "=" + option.getDescription();
			}
		}
		
		return reqBody; 
		
	}
	
	private boolean sendReadResponse (ReadResponseParams parmas) {
		Context context = (Context) parmas.context;
		byte[] tmpKey = Crypto.getInstance(context).generateTmpKey();
		PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
		// Precondition: the list is not empty, which the caller's loop guarantees; the first
		// entry's label picks the batch to send.
		String contentsSeqno = pendingEntries.get(0).getLabel();
		DefaultHttpClient httpClient = null;
		boolean valiadation = false;
		
		// http request post
		try {
			
			httpClient = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);
			HttpPost readResponseUrl = (HttpPost) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Post, "/MPost/send/ResponseResult.sp");
			HttpHost httpHost = new HttpHost(preferenceStore.getServerDomain(ResourcePaths.productionMode), preferenceStore.getDefaultPort(),
					"https");
			
			readResponseUrl = (HttpPost) HttpClientManager.getInstance(context).applySecurityHeaders(readResponseUrl, tmpKey);

			
			String reqBody = buildRequestBody(contentsSeqno);
		
			// The whole body is URL-encoded first, so '&' and '=' become %26 and %3D, and the
			// result is encrypted with tmpKey; its bytes become the POST entity.
			String encryptBody = Crypto.getInstance(context).encryptByKey(URLEncoder.encode(reqBody, "UTF-8"), tmpKey);
			readResponseUrl.setEntity(new ByteArrayEntity(encryptBody.getBytes()));
	
			HttpResponse httpResp = httpClient.execute(httpHost, readResponseUrl);
			DataUtil.syncCookies(httpResp, httpClient);
			// A non-200 status only records a message; the RESULT_CODE header is still read and
			// decides what happens next.
			int statusCode = httpResp.getStatusLine().getStatusCode();    
			
			//서버 응답 에러처리
			if (statusCode != 200) {    
				Logger.log("MPost : BillReadResponseTask", "BillReadResponseTask Http Connection  Error!!! : Http status code = " + statusCode);
				parmas.message = new String("Http Connection error : Http status code = " + statusCode);
			}
			 
			// 결과코드 추출 (0 : 성공)
			String resultCode = DataUtil.getHeaderValue(httpResp, "RESULT_CODE");
			
			// [정상]업로드 성공  
			if ("0".equals(resultCode)) {  
				// DB 저장 Flag 업데이트
				ContentValues values = new ContentValues();
				values.put("RESPONSE_SEND_FLAG", "Y");

				// DB 업데이트 
				//1. 해당 FLAG 데이터 -> 'Y'
				String [] sql = {contentsSeqno};
				SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
				// Marks every TB_RESPONSE row for this CONTENTS_SEQNO as sent.
				long count = db.update("TB_RESPONSE", values, "CONTENTS_SEQNO IN (?) ", sql);
				Logger.log("MPost : BillReadResponseTask", "Update cound = " + String.valueOf(count));
 
			
				// 2. 해당 CONTENTS_SEQNO 항목을 목록에서 제거
				Iterator<OptionItem> iterator = pendingEntries.listIterator();

				// Removing every entry with this label, including the first one, shrinks the list
				// by at least one, so the caller's loop moves forward.
				while (iterator.hasNext()) { 
					OptionItem option = iterator.next();

					if (contentsSeqno.equals(option.getLabel())) {
						iterator.remove();
					}
				}
			
			// [에러]업로드 에러 처리
			} else {
				// 전체 클리어
				pendingEntries.clear();
				
				// Any code other than "0" clears the whole list, so the remaining batches are not
				// tried in this run; a missing header makes resultCode null, and toString then
				// throws into the catch, which also clears.
				Logger.log("MPost : BillReadResponseTask", "BillReadResponseTask : RESULT ERROR = " + resultCode.toString());
				parmas.message = new String("Upload task error");
			}
		
			Logger.log("MPost : BillReadResponseTask", "BillReadResponseTask RESULT = " + resultCode.toString() );
		
		// [에러] 통신 에러 처리	
		} catch (Exception e) {
			// 전체 클리어
			pendingEntries.clear();
			// Clearing the list on any exception also guarantees that the while loop in
			// sendPendingReads ends.
			parmas.error = e;
			Logger.log("MPost : BillReadResponseTask", "BillReadResponseTask : Network Error!!!");
			parmas.message = new String("Upload task error");
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		// Returns false on every path, and the caller ignores the result.
		return valiadation;
	}

	private boolean sendContentsOpenInfo (ReadResponseParams parmas) {
		Context context = (Context) parmas.context;
		byte[] tmpKey = Crypto.getInstance(context).generateTmpKey();
		PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
		boolean valiadation = false;
		// Stored as "seq=val&seq=val". Each pair's key is passed as the seqno and the value as the
		// second argument of cancelContentsBySeq.
		String contents = preferenceStore.getContentsReadableResponse();
		DefaultHttpClient httpClient = null;
		
		//Contents readeble response list 가 있으면 전송 
		if (!DataUtil.isEmpty(contents)) {

			// http request post
			try {
	
				httpClient = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);
				HttpPost readResponseUrl = (HttpPost) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Post, "/MPost/send/ProvideContentsOpenInfo.sp");
				HttpHost httpHost = new HttpHost(preferenceStore.getServerDomain(ResourcePaths.productionMode), preferenceStore.getDefaultPort(),
						"https");
				
				readResponseUrl = (HttpPost) HttpClientManager.getInstance(context).applySecurityHeaders(readResponseUrl, tmpKey);
	
				// The stored string is URL-encoded as a whole and then encrypted with the same
				// per-call temporary key.
				String encryptBody = Crypto.getInstance(context).encryptByKey(URLEncoder.encode(contents, "UTF-8"), tmpKey);
				readResponseUrl.setEntity(new ByteArrayEntity(encryptBody.getBytes()));
		
				HttpResponse httpResp = httpClient.execute(httpHost, readResponseUrl);
				DataUtil.syncCookies(httpResp, httpClient);
				int statusCode = httpResp.getStatusLine().getStatusCode();    
				
				//서버 응답 에러처리
				if (statusCode != 200) {    
					Logger.log("MPost : BillReadResponseTask", "BillReadResponseTask Http Connection  Error!!! : Http status code = " + statusCode);
					parmas.message = new String("Http Connection error : Http status code = " + statusCode);
				}
				
				// 결과코드 추출 (0 : 성공)
				String resultCode = DataUtil.getHeaderValue(httpResp, "RESULT_CODE");
				
	 			// For "12=a&13=b" the tokens are "12=a" and "13=b", and each one splits into
	 			// keyval ["12","a"] and so on.
	 			String [] tokenize = contents.split("[&]");
				SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
				
				for (int i = 0; i < tokenize.length; i++) {
					
					String [] keyval = tokenize[i].split("[=]");
					
					// [정상]업로드 성공
					if ("0".equals(resultCode)) {  
					
						// 디비 업데이트 : 응답값 R 로 처리
						try {
							// DB 레코드    
							DataUtil.cancelContentsWithDate(db, keyval[0], "R");
							// A token without '=' makes keyval[1] throw; the empty catch swallows
							// it and the loop continues with the next pair.
							DataUtil.cancelContentsBySeq(db, keyval[0], keyval[1]);
						} catch (Exception e) {
							
						}
						
						// Clearing the stored string only on success leaves it in place after a
						// failure, so the next run sends it again.
						preferenceStore.setContentsReadableResponse("");
						valiadation = true;					
						
					// [에러]업로드 에러 처리
					} else {
						
						// 디비 업데이트 : 응답값 B 로 처리
						try {
							// DB 레코드    
							DataUtil.cancelContentsWithDate(db, keyval[0], "B");
							DataUtil.cancelContentsBySeq(db, keyval[0], keyval[1]);
						} catch (Exception e) {
							
						}
		
						Logger.log("MPost : BillReadResponseTask", "BillReadResponseTask : RESULT ERROR = " + resultCode.toString());
						parmas.message = new String("Upload task error");
					}
				
					Logger.log("MPost : BillReadResponseTask", "BillReadResponseTask RESULT = " + resultCode.toString() );
				
				}
				
				db.close();
			// [에러] 통신 에러 처리	
			} catch (Exception e) {
				// After an exception the preference string is untouched, so the same contents are
				// retried on a later run.
				parmas.error = e;
				Logger.log("MPost : BillReadResponseTask", "BillReadResponseTask : Network Error!!!");
				parmas.message = new String("Upload task error");
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		
		return valiadation;
	}
	
	// Key exchange
	private boolean exchangeKey (ReadResponseParams params) {
		Context context = (Context) params.context;
		boolean resultFlag;
		
		try {
			resultFlag = ServerRequests.fetchPublicKey(context);
		} catch (Exception e) {
			params.error = e;
			params.message = new String("Key exchange Error");
			resultFlag = false;
		}
		
		return resultFlag;
	}
	
    /**
     * 미전송 읽음 응답 및 컨텐츠 열람 정보 전송
     */
	public synchronized ReadResponseParams sendPendingReads (ReadResponseParams... inst) {
		// Only the first element is used.
		ReadResponseParams params = inst[0];
		Context context = (Context) params.context;	
		
		// network check
		if (!SystemUtil.isNetworkAvailable(context)) {
			Logger.log("MPost : BillReadResponseTask", "Network Error!!!");
			params.message = new String("Network connection error");			
			return params;
		}
		// public key check
		if (DataUtil.isEmpty(Crypto.getInstance(context).getPublicKey())) {
			// A key exchange happens only when no public key is stored; if it fails, nothing is
			// sent.
			if (!exchangeKey(params)) {
				Logger.log("MPost : BillReadResponseTask", "AsyncTask Network Error!!!");
				params.message = new String("Public key exchange error");			
				return params;
			}
		}

		// Reloaded from the database on every run, replacing whatever the field held before.
		pendingEntries = queryPendingEntries(context);

		while (!pendingEntries.isEmpty()) {
			sendReadResponse(params);
		}
		
		// Runs whatever the outcome of the read-response uploads, once the list has been emptied.
		sendContentsOpenInfo(params);
		
		
		return params;
	}
	
	public void onResult(ReadResponseParams result) {
		Context context = (Context) result.context;
	}
	
    @Override
    public Object doInBackground(Object... params) {
        // sendPendingReads reads only the first element of the passed array.
        return sendPendingReads((ReadResponseParams[])params);
    }
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

    @Override
    public void onPostExecute(Object result) {
        onResult((ReadResponseParams) result);
    }
}
