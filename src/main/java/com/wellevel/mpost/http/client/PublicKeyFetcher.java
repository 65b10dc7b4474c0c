/*
 * Fetches the server's public key over HTTPS and installs it in Crypto for later encryption. Each
 * method builds a one-shot client, sends a GET, records any Set-Cookie value in the shared
 * sessionCookie, requires status 200, extracts the key, and shuts the connection manager down. A
 * non-empty key is stored and yields true; any failure yields false. The methods are static
 * synchronized, so they run one at a time and their cookie writes do not interleave. Since
 * createRequest reads sessionCookie, requests built afterwards, including the next fetch, send the
 * session captured here.
 */
package com.wellevel.mpost.http.client;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.http.client.HttpClientFactory.ConnManagerType;
import com.wellevel.mpost.http.client.HttpClientFactory.HttpMethod;
import com.wellevel.mpost.http.error.HttpStatusException;
import com.wellevel.mpost.net.request.RequestHelper;
import com.wellevel.mpost.prefs.RegisterPrefs;
import com.wellevel.mpost.util.CommonUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PublicKeyFetcher {

	//MPost용 세션쿠키
	public static String sessionCookie;
	
	/**
	 * 통신에 필요한 공개키를 가져오는 메소드
	 */
	public static synchronized boolean requestPublicKey(Context context) {
		Log.d("MPostLib","Public at Library(MPOST)");
		RegisterPrefs regPrefs = RegisterPrefs.getInstance(context);
		HttpClientFactory factory = HttpClientFactory.getInstance(context);
		DefaultHttpClient httpClient = factory
				.createClient(ConnManagerType.Single);

		// HttpGet 초기화
		HttpGet method = (HttpGet) HttpClientFactory.createRequest(
				HttpMethod.Get, "/MPost/GetPublicKey.html");


		// MPost 서버에 공개키 요청/응답
		HttpHost host = new HttpHost(regPrefs.getMpostHost(regPrefs.
				isRealServer()), regPrefs.getMpostPort(regPrefs.isRealServer()), "https");

		HttpResponse response = null;
		String resBody = "";
		String publicKey = null;

		try {
			// The request was built before this response arrived, so it carries the cookie from
			// any earlier fetch.
			response = httpClient.execute(host, method);
			// The cookie is recorded before the status check, so even a non-200 response replaces
			// it.
			for(int i=0; i<response.getAllHeaders().length; i++)
			{
				if("Set-Cookie".equals(response.getAllHeaders()[i].getName()))
				{
					sessionCookie = response.getAllHeaders()[i].getValue();
				}
			}
			// A non-200 status is thrown, caught by the generic handler and printed, leaving
			// publicKey null so the method returns false; resBody is still empty here.
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode != 200)
				throw new HttpStatusException(responseCode, resBody);

			// Html.fromHtml strips the page markup, leaving plain text.
			resBody += Html.fromHtml(RequestHelper.readStream(response.getEntity().getContent()));
			String keyPrefix = "PUBLIC_KEY=";
			// The first eleven characters, the prefix's length, are cut off, so "PUBLIC_KEY=AB12"
			// yields "AB12".
			if (resBody.contains(keyPrefix))
				publicKey = resBody.substring(keyPrefix.length());
		}catch(HttpHostConnectException e){
		}
		catch (NullPointerException npe){

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on success and failure alike, releasing the single connection since the client
			// is not reused.
			httpClient.getConnectionManager().shutdown();
		}

		// An empty or missing key leaves Crypto untouched.
		if (!CommonUtils.isNullOrEmpty(publicKey))
		{
			Crypto.getInstance(context).setPublicKey(publicKey);
			return true;
		}
		else
			return false;
	}

	/**
	 * 통신에 필요한 공개키를 가져오는 메소드
	 */
	public static synchronized boolean requestPublicKeyFromHost(Context context, String host_for_key, String port_for_key, String path_for_key) {
		RegisterPrefs.getInstance(context);
		HttpClientFactory factory = HttpClientFactory.getInstance(context);
		DefaultHttpClient httpClient = factory
				.createClient(ConnManagerType.Single);

		// HttpGet 초기화
		HttpGet method = (HttpGet) HttpClientFactory.createRequest(
				HttpMethod.Get, path_for_key);
		
		// A non-numeric port throws NumberFormatException here, before the try block, so it
		// reaches the caller instead of returning false.
		HttpHost host = new HttpHost(host_for_key, Integer.parseInt(port_for_key), "https");

		HttpResponse response = null;
		String resBody = "";
		String publicKey = null;

		try {
			response = httpClient.execute(host, method);

			for(int i=0; i<response.getAllHeaders().length; i++)
			{
				if("Set-Cookie".equals(response.getAllHeaders()[i].getName()))
				{
					sessionCookie = response.getAllHeaders()[i].getValue();
				}
			}
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode != 200)
				throw new HttpStatusException(responseCode, resBody);

			resBody += Html.fromHtml(RequestHelper.readStream(response.getEntity().getContent()));
			String keyPrefix = "PUBLIC_KEY=";
			if (resBody.contains(keyPrefix))
				publicKey = resBody.substring(keyPrefix.length());
		}catch(HttpHostConnectException e){
		}
		catch (NullPointerException npe){

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}

		if (!CommonUtils.isNullOrEmpty(publicKey))
		{
			Crypto.getInstance(context).setPublicKey(publicKey);
			return true;
		}
		else
			return false;
	}

	/**
	 * 통신에 필요한 공개키를 가져오는 메소드
	 */
	public static synchronized boolean requestImpPublicKey(Context context) {
		Log.d("MPostLib","Public at Library(IMP)");
		RegisterPrefs regPrefs = RegisterPrefs.getInstance(context);
		HttpClientFactory factory = HttpClientFactory.getInstance(context);
		DefaultHttpClient httpClient = factory
				.createClient(ConnManagerType.Single);

		// The IMP endpoint identifies the app by its stored IMP app id in the query string.
		String getUri = "/imp/device/getPublicKey.mp?APP_ID="
				+ RegisterPrefs.getInstance(context).getAppIdImp();

		HttpGet method = (HttpGet) HttpClientFactory
				.createRequest(HttpMethod.Get, getUri);

		HttpHost host = new HttpHost(regPrefs.getImpHost(regPrefs.isRealServer()), regPrefs.getImpPort(regPrefs.isRealServer()), "https");

		HttpResponse response = null;
		String resBody = "";
		String publicKey = null;

		try {
			response = httpClient.execute(host, method);
			for(int i=0; i<response.getAllHeaders().length; i++)
			{
				if("Set-Cookie".equals(response.getAllHeaders()[i].getName()))
				{
					sessionCookie = response.getAllHeaders()[i].getValue();
				}
			}
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode != 200)
				throw new HttpStatusException(responseCode, resBody);

			// Unlike the HTML endpoints, this one returns JSON; a missing PUBLIC_KEY field throws
			// JSONException, caught below, giving false.
			resBody = RequestHelper.readStream(response.getEntity().getContent());
			JSONObject json = new JSONObject(resBody);
			publicKey = json.getString("PUBLIC_KEY");
		}catch(HttpHostConnectException e){
		}
		catch (NullPointerException npe){
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}

		if (!CommonUtils.isNullOrEmpty(publicKey))
		{
			Crypto.getInstance(context).setPublicKey(publicKey);
			return true;
		}
		else
			return false;
	}
}
