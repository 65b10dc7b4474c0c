/*
 * Performs the app's calls to its server over HTTPS and reports each outcome as a boolean, a
 * String or a raw response. fetchPublicKey downloads the server's public key into Crypto.
 * sendPendingResponses and postGroupResult encrypt their values with a fresh temporary key and
 * send that key wrapped with the public key, which is why sendPendingResponses fetches the key
 * first when Crypto has none. Methods that get clients from HttpClientManager shut the connection
 * manager down in a finally block and turn failures into false or null; postGroupResult instead
 * lets exceptions propagate.
 */
package com.wellevel.mpost.control.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.wellevel.mpost.alime.e.sync.HttpHelper;
import com.wellevel.mpost.config.PreferenceStore;
import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.db.DatabaseOpenHelper;
import com.wellevel.mpost.db.SQLQueryManager;
import com.wellevel.mpost.bill.model.OptionItem;
import com.wellevel.mpost.common.exception.HttpStatusException;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.SystemUtil;
import com.wellevel.mpost.prefs.RegisterPrefs;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class ServerRequests {	
	
	private static String buildParams(String group, List<OptionItem> results) {
		// Collects the answers of one group into a query string. Example: group "12" with items
		// (label "12", value "Q1", description "A"), (label "12", "Q2", "B") and (label "7", ...)
		// gives "CONTENTS_SEQNO=12&Q1=A&Q2=B", and the third item is skipped. Values are not
		// encoded here, because the caller URL-encodes the whole string.
		String param = "CONTENTS_SEQNO=" + group;
		for (OptionItem item : results) {
			if (group.equals(item.getLabel())) {
				String add = "&" + item.getValue() + "=" + item.getDescription();
				param += add;
			}
		}
		return param;
	}

	/**
	 * Posts the download and failure results of a group to the server
	 * @param context
	 * @param destination
	 * @param port
	 * @param successCodes
	 * @param failCodes
	 * @param group
	 * @param paymentType
	 * @return
	 * @throws Exception
	 */
	public static HttpResponse postGroupResult(Context context, String destination, int port, List<String> successCodes, List<String> failCodes, String group, String paymentType) throws Exception	
	{
		// This client is not built by HttpClientManager, and only a 10-second connect timeout is
		// set. The request goes over https on the given port.
		HttpClient client = new DefaultHttpClient();
		// Only the connect timeout is set, so the socket timeout keeps the library default. This
		// client is not shut down here, which leaves the returned response readable by the caller.
		HttpConnectionParams.setConnectionTimeout(client.getParams(),10000); //Timeout Limit
		PreferenceStore prefs = PreferenceStore.getInstance(context);
		
		HttpPost httpPost = (HttpPost) HttpClientManager.createRequest(HttpClientManager.HttpMethod.Post, destination);

		HttpHost host = new HttpHost(
				prefs.getServerDomain(ResourcePaths.productionMode),
				port, "https"
		);
		String dr_string = "";
		String fr_string = "";
		
		// An empty list leaves its string empty, and a result header is added below only when the
		// joined string contains a semicolon.
		if(!successCodes.isEmpty()){
			dr_string = DataUtil.joinWithSemicolon(context, successCodes);
		}
		
		if(!failCodes.isEmpty()){
			fr_string = DataUtil.joinWithSemicolon(context, failCodes);
		}

		// One temporary key encrypts every header value of this request, and DEVICE_KEY carries
		// that key encrypted with the stored public key.
		byte [] key = Crypto.getInstance(context).generateTmpKey();
		String encodedPhone = SystemUtil.getPhoneNumber(context);
		httpPost.setHeader("PHONE_NO", Crypto.getInstance(context).encryptByKey(encodedPhone, key));
		httpPost.setHeader("DEVICE_KEY", Crypto.getInstance(context).encrytByPublicKey(key));
		if(dr_string.contains(";")){
			httpPost.setHeader("DOWNLOAD_RESULT", Crypto.getInstance(context).encryptByKey(dr_string, key));
		}if(fr_string.contains(";")){
			httpPost.setHeader("FAIL_RESULT", Crypto.getInstance(context).encryptByKey(fr_string, key));
		}
		
		httpPost.setHeader("GROUP_SEQNO", Crypto.getInstance(context).encryptByKey(group, key));
		httpPost.setHeader("GROUP_STATUS_FLAG", Crypto.getInstance(context).encryptByKey(paymentType, key));
		
		return client.execute(host, httpPost);
	}

	/**
	 * Sends a request using default port
	 * @param context Context
	 * @return true if success, false if failed
	 */
	public static synchronized boolean fetchPublicKey(Context context) {
		PreferenceStore prefs = PreferenceStore.getInstance(context);
		return fetchPublicKey(context, prefs.getDefaultPort());
	}

	/**
	 * Fetches the server's public key and stores it; the request always goes to the default port
	 * @param context Context
	 * @param port int
	 * @return success Boolean
	 */
	public static synchronized boolean fetchPublicKey(Context context, int port){
		Log.d("devlog", "Public at Main");
		PreferenceStore prefs = PreferenceStore.getInstance(context);

		DefaultHttpClient client = HttpClientManager.getInstance(
				context
		).createClient(HttpClientManager.ConnManagerType.Single);

		HttpGet get = (HttpGet) HttpClientManager.createRequest(
				HttpClientManager.HttpMethod.Get,
				"/MPost/GetPublicKey.html"
		);

		HttpHost host = new HttpHost(
				prefs.getServerDomain(ResourcePaths.productionMode),
				prefs.getDefaultPort(),
				"https"
		);

		String publicKey = null;
		boolean success = false;
		try {
			HttpResponse r = client.execute(host, get);

			int statusCode = r.getStatusLine().getStatusCode();
			// A non-200 status is thrown here and caught below, so the method returns false.
			if (statusCode != 200) {
				throw new HttpStatusException(statusCode, "");
			}

			String output = HttpHelper.readStream(r.getEntity().getContent());
			// Html.fromHtml turns the HTML page into plain text. The two-argument form exists only
			// from API 24 (N), so older devices use the one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				output = "" + Html.fromHtml(output, Html.FROM_HTML_MODE_LEGACY);
			}
			else {
				output = "" + Html.fromHtml(output);
			}

			// The key is taken as everything after the first key.length() characters; for example,
			// "PUBLIC_KEY=ABC" yields "ABC". Without the marker, publicKey stays null.
			String key = "PUBLIC_KEY=";
			if(output.contains(key)){
				publicKey = output.substring(key.length());
			}
		} catch (Exception e) {
			// failed to download public key data.
		    // just fail to process the request w/o notifying user about the failure.
		} finally {
			client.getConnectionManager().shutdown();
		}

		// Only a non-empty key is stored. A caught exception or a missing marker leaves success
		// false and the key already held by Crypto unchanged.
		if (!DataUtil.isEmpty(publicKey)) {
			Crypto.getInstance(context).setPublicKey(publicKey);
			success = true;
		}

		return success;
	}

	public static boolean sendGet(Context context, String path) {
		DefaultHttpClient client = HttpClientManager.getInstance(
				context
		).createClient(HttpClientManager.ConnManagerType.Single);

		// No HttpHost is passed to execute, so path must be an absolute URL that names its own
		// host; otherwise execute fails and the method returns false.
		HttpGet get = (HttpGet) HttpClientManager.createRequest(
				HttpClientManager.HttpMethod.Get,
				path
		);

		try {
			HttpResponse response = client.execute(get);
			DataUtil.syncCookies(response, client);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				return true;
			}

		} catch (Exception e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Sends the stored responses that have not been sent yet and marks each sent one in the database.
	 * Stops at the first failure.
	 */
	public static boolean sendPendingResponses(Context context, List<OptionItem> responses) {
		if (!SystemUtil.isNetworkAvailable(context)) {
			return false;
		}

		// The public key is needed to wrap the temporary key in DEVICE_KEY, so a failed fetch ends
		// the method with false.
		if (DataUtil.isEmpty(Crypto.getInstance(context).getPublicKey())) {
			if (!fetchPublicKey(context)) {
				return false;
			}
		}

		// A null list is replaced by the rows that the response-list query returns.
		if (responses == null) {
			SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getReadableDatabase();
			Cursor cursor = db.rawQuery(SQLQueryManager.getResponseListQuery(), null);
			responses = DataUtil.readResponses(cursor);
		}

		boolean sent = true;
		// Each pass sends one group, named by the label of the first remaining item, and on
		// success removes every item with that label. Example: labels 5, 5, 9 take two passes:
		// first group 5 with both of its answers, then group 9.
		while (!responses.isEmpty()) {
			// A new temporary key is made for each group, and it encrypts both the security
			// headers and the body.
			byte [] key = Crypto.getInstance(context).generateTmpKey();
			PreferenceStore prefs = PreferenceStore.getInstance(context);
			String tmpSeqNo = responses.get(0).getLabel();

			DefaultHttpClient client = null;
			try {
				client = HttpClientManager.getInstance(
						context
				).createClient(HttpClientManager.ConnManagerType.Single);

				HttpPost httpPost = (HttpPost) HttpClientManager.createRequest(
						HttpClientManager.HttpMethod.Post,
						"/MPost/send/ResponseResult.sp"
				);

				HttpHost host = new HttpHost(
						prefs.getServerDomain(ResourcePaths.productionMode),
						prefs.getDefaultPort(),
						"https"
				);

				httpPost = (HttpPost) HttpClientManager.getInstance(
						context
				).applySecurityHeaders(httpPost, key);	//Encrypted values from PHONE_NO and DEVICE KEY

				String success = buildParams(tmpSeqNo, responses);

				// The query string is URL-encoded first and then encrypted with the same key as
				// the headers; getBytes uses the platform's default charset.
				success = Crypto.getInstance(context).encryptByKey(
						URLEncoder.encode(success, "UTF-8"),
						key
				);

				httpPost.setEntity(new ByteArrayEntity(success.getBytes()));
				HttpResponse r = client.execute(host, httpPost);

				DataUtil.syncCookies(r, client);

				int statusCode = r.getStatusLine().getStatusCode();
				if (statusCode != 200) {
					throw new HttpStatusException(statusCode, "");
				}

				// Only a RESULT_CODE of "0" counts as accepted; any other value, or a missing
				// header, ends the loop with false.
				String resultCode = DataUtil.getHeaderValue(r, "RESULT_CODE");
				if ("0".equals(resultCode)) {
					SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("RESPONSE_SEND_FLAG", "Y");

					// Marks every stored row of the group as sent. If no row matches, the
					// SQLException is caught below and the method returns false without removing
					// the group.
					int resendSucceeded = db.update(
							"TB_RESPONSE",
							cv,
							"CONTENTS_SEQNO IN (?) ",
							new String[] { tmpSeqNo }
					);

					if (resendSucceeded < 1) {
						throw new SQLException("UPDATE ERROR [response data]");
					}

					// Removes the sent group's items through the iterator, which needs a list that
					// supports removal; a list passed in by the caller is emptied this way.
					Iterator<OptionItem> iter = responses.listIterator();
					while (iter.hasNext()){
						OptionItem item = iter.next();

						if (tmpSeqNo.equals(item.getLabel())) {
							iter.remove();
						}
					}
				}
				else {
					sent = false;
					responses.clear();
				}

			} catch (Exception e) {
				// Clearing the list is what ends the while loop after a failure; groups not yet
				// reached keep their unsent flag in the database.
				sent = false;
				responses.clear();	//To Stop infinite loop
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		}

		// True only when every group was accepted and marked as sent, and also when there was
		// nothing to send.
		return sent;
	}

	/**
	 * Get Latest Version With URL & Terms Version from the server
	 * @param context current context
	 * @return the latest version, or null if it could not be read
	 */
	public static synchronized String fetchForceVersion(Context context) {
		Log.d("devlog", "getVersion");
		PreferenceStore prefs = PreferenceStore.getInstance(context);
		DefaultHttpClient client = HttpClientManager.getInstance(
				context
		).createClient(HttpClientManager.ConnManagerType.Single);

		HttpGet get = (HttpGet) HttpClientManager.createRequest(
				HttpClientManager.HttpMethod.Get,
				"/MPost/GetForceVersion.html"
		);

		HttpHost host = new HttpHost(
				prefs.getServerDomain(ResourcePaths.productionMode),
				prefs.getDefaultPort(),
				"https"
		);

		String mostRecentVersion = null;
		try {
			HttpResponse r = client.execute(host, get);

			int result = r.getStatusLine().getStatusCode();
			if (result != 200) {
				throw new HttpStatusException(result, "");
			}

			String output = HttpHelper.readStream(r.getEntity().getContent());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				output = "" + Html.fromHtml(output, Html.FROM_HTML_MODE_LEGACY);
			}
			else {
				output = "" + Html.fromHtml(output);
			}

			boolean valid = false;
			String url = "";

			// The plain text is parsed as a JSON object; a parse failure is caught below and the
			// method returns null.
			JSONObject baseJsonObj = new JSONObject(output);

			if(baseJsonObj.has("MPOSTCM_VERSION_A")){
				mostRecentVersion = baseJsonObj.getString("MPOSTCM_VERSION_A");
			}
			if (baseJsonObj.has("MPOSTCM_VERSION_A_URL")) {
				url = baseJsonObj.getString("MPOSTCM_VERSION_A_URL");
			}

			// The update URL is stored only when the response gives a non-empty one.
			valid = (url != null && url.length() > 0);

			if(valid){
				PreferenceStore.getInstance(context).setForceUpdateUrl(url);
			}
			if(baseJsonObj.has("SERVICE_STATUS_FLAG")){
				boolean status;
				String startTime = "";
				String endTime = "";

				// Only the exact string "FALSE" marks the service as down. Example: "FALSE" with
				// start "S" and end "E" leaves firstRun false, lastUrl "S" and lastResponse "E";
				// any other flag sets firstRun true and clears lastUrl and lastResponse.
				status = !baseJsonObj.getString("SERVICE_STATUS_FLAG").equals("FALSE");
				if(!status){
					DataUtil.firstRun = status;
					if(baseJsonObj.has("SERVICE_DOWN_START_DATE")){
						startTime = baseJsonObj.getString("SERVICE_DOWN_START_DATE");
					}
					DataUtil.lastUrl = startTime;
					if(baseJsonObj.has("SERVICE_DOWN_END_DATE")){
						endTime = baseJsonObj.getString("SERVICE_DOWN_END_DATE");
					}
				}else{
					DataUtil.firstRun = status;
					DataUtil.lastUrl = "";
				}
				DataUtil.lastResponse = endTime;
			}else{
				DataUtil.firstRun = true;
				DataUtil.lastUrl = "";
				DataUtil.lastResponse = "";
			}
			// The terms version is stored last, so an exception in an earlier step leaves it
			// unchanged, while values already written stay written.
			if(baseJsonObj.has("MPOSTCM_TERMS_VERSION")){
				String termsAgreementVersion = baseJsonObj.getString("MPOSTCM_TERMS_VERSION");
				RegisterPrefs rPrefs = RegisterPrefs.getInstance(context);
				rPrefs.setTermsServerAgreeVersion(termsAgreementVersion);
			}
		} catch (Exception e) {
			// failed to download version information
			// just fail to process the request w/o notifying user about the failure
		} finally {
			client.getConnectionManager().shutdown();
		}

		// Null when the request or the parsing failed, or when the response had no
		// MPOSTCM_VERSION_A.
		return mostRecentVersion;
	}
}
