package com.wellevel.mpost.alime.e.network;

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

/**
 * Builds Apache HttpClient requests and clients. One shared instance keeps the Context passed on
 * first use.
 */
public class HttpClientHelper {

	private static volatile HttpClientHelper instance = null;

	/**
	 * HTTP 메소드 타입
	 */
	public enum HttpMethod {
		Get, Put, Post, Delete
	}

	/**
	 * Connection Pool 타입
	 */
	public enum ConnManagerType {
		Single, ThreadSafe
	}

	/** Application Context */
	private Context context = null;

	/**
	 * 생성자. Context 를 보관한다.
	 */
	private HttpClientHelper(Context context) {
		this.context = context;
	}

	/**
	 * HttpClientHelper 의 인스턴스를 반환한다.
	 * 
	 * @return HttpClientHelper 객체
	 */
	public static HttpClientHelper getInstance(Context context) {
		// Double-checked creation. Only the first caller's Context is kept, and later calls ignore
		// their argument.
		if (instance == null) {
			synchronized (HttpClientHelper.class) {
				if (instance == null) {
					instance = new HttpClientHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 네트워크 HttpRequest 객체를 생성한다.
	 * 
	 * @param method
	 *            HTTP 메소드
	 * @param url
	 *            URL
	 * @return 새로 생성된 HttpRequest 객체
	 */
	public static HttpRequest createRequest(HttpMethod method, String url) {
		HttpRequest rq = null;
		// Round-trips the enum through its name. A null method throws NullPointerException here.
		switch (method) {
		case Get:
			rq = new HttpGet(url);
			break;
		case Put:
			rq = new HttpPut(url);
			break;
		case Delete:
			rq = new HttpDelete(url);
			break;
		case Post:
			rq = new HttpPost(url);
			break;
		default:
			break;
		}
		
		// Cookie 세션 처리 추가
		String sessionCookie = PublicKeyFetcher.sessionCookie;
		if (sessionCookie != null) {
			int start = sessionCookie.indexOf("JSESSIONID=");
			int end = sessionCookie.lastIndexOf(";");
			if (start >= 0) {
				rq.setHeader("Cookie", sessionCookie.substring(start, end > start ? end : sessionCookie.length()));
			}
		}

		return rq;
	}

	/**
	 * HttpRequest 에 HTTP 헤더를 추가한다.
	 * 
	 * @param request
	 *            HttpRequest 객체
	 * @return HTTP 헤더가 추가된 HttpRequest 객체
	 */
	public HttpRequestBase signRequest(HttpRequestBase request, byte[] key) {
		// Forces UTF-8 for request content. The key is then sent in DEVICE_KEY, encrypted with the
		// stored public key.
		request.getParams()
				.setParameter("http.protocol.content-charset", "UTF-8");
		Crypto crypto = Crypto.getInstance(context);
		request.setHeader("DEVICE_KEY", crypto.encrytByPublicKey(key));
		return request;
	}

	/**
	 * 네트워크 HttpClient 객체를 생성한다.
	 * 
	 * @param read_timeout
	 *            Read 타임아웃 시간
	 * @param conn_timeout
	 *            Connection 타임아웃 시간
	 * @param type
	 *            Connection Pool 타입
	 * @return 새로 생성된 DefaultHttpClient 객체
	 */
	public DefaultHttpClient createClient(int read_timeout, int conn_timeout,
			ConnManagerType type) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, conn_timeout);
		HttpConnectionParams.setSoTimeout(params, read_timeout);

		// SSL Socket Factory 적용
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// https goes through the shared SslSocketFactory and http through the plain factory. Ports
		// 443 and 80 apply when the target host gives no port.
		schemeRegistry.register(new Scheme("https", SslSocketFactory
				.getInstance(), 443));

		// HTTP Socket Factory 적용
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ClientConnectionManager connectionManager = null;

		// ThreadSafe 설정에 따라 HTTP Connetion Pool 생성
		switch (type) {
		case Single:
			connectionManager = new SingleClientConnManager(params,
					schemeRegistry);
			break;
		case ThreadSafe:
			connectionManager = new ThreadSafeClientConnManager(params,
					schemeRegistry);
			break;
		default:
			break;
		}

		return new DefaultHttpClient(connectionManager, params);
	}

	/**
	 * 네트워크 HttpClient 객체를 생성한다.
	 * 
	 * @param type
	 *            Connection Pool 타입
	 * @return 새로 생성된 DefaultHttpClient 객체
	 */
	public DefaultHttpClient createClient(ConnManagerType type) {
		// Defaults to 10 000 ms for both the read and the connect timeout.
		return createClient(10 * 1000, 10 * 1000, type);
	}

}
