/*
 * Reports to a server that a pushed message with a given id was received, doing the network work
 * off the UI thread. doInBackground passes the params to sendGcmResponse, which checks
 * connectivity and makes sure a public key exists, fetching one through exchangeKey only when the
 * stored key is empty. It then sends one GET whose headers are encrypted, choosing the destination
 * by type, and returns the same params object with message or error filled in. onPostExecute hands
 * that object to onResult, and sendGcmResponse is synchronized so overlapping calls on one
 * instance run one after another.
 */
package com.wellevel.mpost.control.bill;

import android.content.Context;
import android.os.AsyncTask;

import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.ServerRequests;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GcmResponseTask extends AsyncTask {
   
	// 결과 콜백 파라미터 객체
	public static class GcmResponseParams {
		/**
		 * Held as Object and cast to Context in every method, so it must be an android Context or
		 * the cast throws ClassCastException.
		 */
		public Object context;   
		/**
		 * Left null on success; each failure path sets a short description here, and error holds
		 * any caught exception.
		 */
		public Object message;
		public Exception error;
		/**
		 * Selects the destination: 1 goes to the configured server and cookies are synced, 2 goes
		 * to a fixed host, and any other value sends nothing but still returns params with no
		 * message.
		 */
		public int type;
		public String messageId;
				
		public GcmResponseParams(Object context, int type, String messageId) { 
			this.context = context; 
			this.type = type;
			this.messageId = messageId;
		}
	}
	
	// Key exchange
	private boolean exchangeKey (GcmResponseParams params) {
		// Returns fetchPublicKey's result; an exception is recorded in params and turned into
		// false, so callers only need the boolean.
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
     * GCM 수신 응답 보고
     */
	public synchronized GcmResponseParams sendGcmResponse (GcmResponseParams... inst) {
		GcmResponseParams params = inst[0];
		Context context = (Context) params.context;	
		String messageId = params.messageId;
		int type = params.type;
		// One temporary key per call is used both by applySecurityHeaders and to encrypt the
		// header values, so the request is consistent under a single key.
		byte[] tmpKey = Crypto.getInstance(context).generateTmpKey();
		
		// network check
		if (!SystemUtil.isNetworkAvailable(context)) {
			Logger.log("MPost : BillGCMResponseTask", "AsyncTask Network Error!!!");
			params.message = new String("Network connection error");			
			return params;
		}
		
		// public key check
		if (!DataUtil.isEmpty(Crypto.getInstance(context).getPublicKey()) || exchangeKey(params)  ) {
			
			// Declared outside the try so the finally block can shut down its connection manager
			// even when creation or execute throws.
			DefaultHttpClient httpClient = null;
			try {
				httpClient = HttpClientManager.getInstance(context).createClient(HttpClientManager.ConnManagerType.Single);	
				
				if (type == 1) {
				
					HttpHost httpHost = new HttpHost(PreferenceStore.getInstance(context).getServerDomain(ResourcePaths.productionMode),
																										PreferenceStore.getInstance(context).getDefaultPort(), "https");
					// ASYNC 프로토콜 수신확인 전송
					HttpGet requestApp = (HttpGet) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get, "/MPost/send/asyncFromPhone.sp");
					requestApp = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(requestApp, tmpKey);  
					
					// Both header values are encrypted with tmpKey rather than sent in plain text.
					requestApp.setHeader("result", Crypto.getInstance(context).encryptByKey("SUCCESS", tmpKey));
					requestApp.setHeader("messageId", Crypto.getInstance(context).encryptByKey(messageId, tmpKey));
					
					DataUtil.syncCookies(httpClient.execute(httpHost, requestApp), httpClient);
						
				} else if (type == 2) {
					
					HttpHost httpHost = new HttpHost("push-gateway.example", 443, "https");
					
					
					// ASYNC 프로토콜 수신확인 전송
					HttpGet requestApp = (HttpGet) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Get, "/imp/c2dm/asyncFromC2dm.sp");
					requestApp = (HttpGet) HttpClientManager.getInstance(context).applySecurityHeaders(requestApp, tmpKey);  
					
					requestApp.setHeader("result", Crypto.getInstance(context).encryptByKey("SUCCESS", tmpKey));
					requestApp.setHeader("messageId", Crypto.getInstance(context).encryptByKey(messageId, tmpKey));

					// The response is neither read nor used for cookie syncing in this branch.
					httpClient.execute(httpHost, requestApp);
				}
				
				
			} catch (Exception e) {
				// Any exception from building or executing the request ends up here; params is
				// still returned normally with this message.
				params.error = e;
				Logger.log("MPost : BillGCMResponseTask", "Network Error!!!");
				params.message = new String("Device register error");
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		} else {
			// Reached only when the stored key is empty and the exchange failed; this message
			// overwrites "Key exchange Error" if exchangeKey set it.
			Logger.log("MPost : BillGCMResponseTask", "AsyncTask Network Error!!!");
			params.message = new String("Public key exchange error");
			return params;
		}

		return params;
	}
	
	public void onResult(GcmResponseParams result) {
		Context context = (Context) result.context;
	}
	
    @Override
    public Object doInBackground(Object... params) {
        // Only the first element of the array is used by sendGcmResponse.
        return sendGcmResponse((GcmResponseParams[])params);
    }
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

    @Override
    public void onPostExecute(Object result) {
        onResult((GcmResponseParams) result);
    }
}
