/*
 * Fetches the server public key over HTTPS, stores it in Crypto and returns true only when a
 * non-empty key arrives. It also keeps the response's session cookie in a static field.
 * HttpClientHelper.createRequest reads that field, so later requests built there carry its
 * JSESSIONID part. Every exception raised by the request is caught here, so callers only ever see
 * failure as false.
 */
package com.wellevel.mpost.alime.e.network;

import android.content.Context;

import com.wellevel.mpost.alime.e.error.HttpStatusException;
import com.wellevel.mpost.alime.e.sync.HttpHelper;
import com.wellevel.mpost.alime.prefs.AlimePrefs;
import com.wellevel.mpost.alime.storage.CommonUtil;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.prefs.RegisterPrefs;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PublicKeyFetcher {

	public static String sessionCookie;
	
	/**
	 * The method is synchronized on the class, so concurrent callers fetch one at a time. The
	 * single-connection client is shut down in finally whatever happens.
	 */
	public static synchronized boolean fetchPublicKey(Context context) {

		AlimePrefs prefs = AlimePrefs.getInstance(context);

		DefaultHttpClient client = HttpClientHelper.getInstance(context)
				.createClient(HttpClientHelper.ConnManagerType.Single);

		final HttpGet rq = (HttpGet) HttpClientHelper.createRequest(
				HttpClientHelper.HttpMethod.Get, "/imp/device/getPublicKey.mp?APP_ID="
						+ RegisterPrefs.getInstance(context).getAppIdImp());

		boolean success = false;
		String publicKey = null;

		// Host and port come from prefs for whichever server isRealServer selects. The https
		// scheme sends the connection through SslSocketFactory.
		HttpHost httpHost = new HttpHost(prefs.getHost(prefs.isRealServer()),
		prefs.getPort(prefs.isRealServer()), "https");

		HttpResponse res;

		try {
			res = client.execute(httpHost, rq);

			// When several Set-Cookie headers arrive, the last one overwrites the others.
			for (int i = 0; i < res.getAllHeaders().length; i++) {
				if ("Set-Cookie".equals(res.getAllHeaders()[i].getName())) {
					sessionCookie = res.getAllHeaders()[i].getValue();
				}
			}

			switch (res.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK: {
				String resString = HttpHelper.readStream(res.getEntity()
						.getContent());
				JSONObject object = new JSONObject(resString);
				publicKey = object.getString("PUBLIC_KEY");

				break;
			}

			case HttpStatus.SC_SERVICE_UNAVAILABLE:
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			case HttpStatus.SC_BAD_REQUEST:
			// Any status other than 200 throws, which the generic catch below absorbs, so
			// publicKey stays null.
			default: {

				throw new HttpStatusException(res.getStatusLine()
						.getStatusCode(), "");
			}
			}
		} catch (NullPointerException e) {

		} catch (HttpHostConnectException e) {

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		// A response without PUBLIC_KEY makes getString throw before this point, which also ends
		// in false.
		if (!CommonUtil.isEmpty(publicKey)) {
			Crypto crypto = Crypto.getInstance(context);
			crypto.setPublicKey(publicKey);
			success = true;
		}

		return success;
	}
}
