/*
 * Builds HTTP requests and Apache HttpClient instances for the library's server calls.
 * createRequest attaches the JSESSIONID taken from PublicKeyFetcher.sessionCookie, so requests
 * made after a key fetch carry that session. createClient registers https on the shared
 * CompatSslSocketFactory and http on the plain factory, then picks a single or thread-safe
 * connection manager. The factory instance holds the Android Context used to encrypt the device
 * key header.
 */
package com.wellevel.mpost.http.client;

import android.content.Context;

import com.wellevel.mpost.common.security.Crypto;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile HttpClientFactory instance;
	private Context context = null;

	public static enum ConnManagerType {
		Single, ThreadSafe
	}

	public static enum HttpMethod {
		Get, Put, Post, Delete
	}

	private HttpClientFactory(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static HttpClientFactory getInstance(Context context) {
		if (instance == null) {
			synchronized (HttpClientFactory.class) {
				if (instance == null) {
					instance = new HttpClientFactory(context);
				}
			}
		}
		return instance;
	}

	/**
	 * A null type makes the switch throw NullPointerException.
	 */
	public static HttpRequest createRequest(HttpMethod type, String url) {
		HttpRequest request = null;
		switch (type) {
		case Get:
			request = new HttpGet(url);
			break;

		case Put:
			request = new HttpPut(url);
			break;

		case Delete:
			request = new HttpDelete(url);
			break;

		case Post:
			request = new HttpPost(url);
			break;

		default:
			break;
		}
		
		String sessionCookie = PublicKeyFetcher.sessionCookie;
		if (sessionCookie != null)
		{
			// The cookie runs from JSESSIONID= to the last ';': "x=1; JSESSIONID=abc; Path=/"
			// gives "JSESSIONID=abc", and "JSESSIONID=abc" with no ';' is kept whole.
			int start = sessionCookie.indexOf("JSESSIONID=");
			int end = sessionCookie.lastIndexOf(";");
			if (start >= 0)
			{
				request.setHeader("Cookie", sessionCookie.substring(start, end > start ? end : sessionCookie.length()));
			}
		}

		return request;
	}

	public HttpRequestBase addDeviceKeyHeader(HttpRequestBase req, byte[] deviceKey) {


		req.getParams().setParameter("http.protocol.content-charset", "UTF-8");

		// The key is encrypted through Crypto using this factory's stored context, and the same
		// request object is returned for chaining.
		req.setHeader("DEVICE_KEY", Crypto.getInstance(context).encrytByPublicKey(deviceKey));

		return req;
	}

	public DefaultHttpClient createClient(int soTimeOut, int connTimeOut,
			ConnManagerType type) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeOut);
		HttpConnectionParams.setSoTimeout(params, soTimeOut);

		// определяем схемы URL
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("https", CompatSslSocketFactory
				.getInstance(), 443));
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		// создаем объект ClientConnectionManager
		ClientConnectionManager connManager = null;
		// Single suits one request at a time, as in PublicKeyFetcher, while ThreadSafe pools
		// connections for concurrent use.
		switch (type) {
		case Single:
			connManager = new SingleClientConnManager(params, registry);
			break;

		case ThreadSafe:
			connManager = new ThreadSafeClientConnManager(params, registry);
			break;

		default:
			break;
		}

		return new DefaultHttpClient(connManager, params);
	}

	public DefaultHttpClient createClient(ConnManagerType type) {
		// Both the read and connect timeouts default to 10000 ms.
		return createClient(10000, 10000, type);
	}

}
