/*
 * Builds the Apache HttpClient requests and clients used for calls to the app's server.
 * createRequest turns a method and path into a request and attaches the stored session cookie for
 * the production or development host. applyCharset and applySecurityHeaders then decorate a
 * request, and createClient supplies a DefaultHttpClient whose https scheme runs through the
 * shared SecureSocketFactory. The singleton exists to hold a Context, which only
 * applySecurityHeaders uses, for the phone number and the Crypto lookups; createRequest is static
 * and needs no instance.
 */
package com.wellevel.mpost.control.network;

import android.content.Context;

import com.wellevel.mpost.config.ResourcePaths;
import com.wellevel.mpost.common.security.Crypto;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.SystemUtil;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpClientManager {

	/**
	 * Each value maps to exactly one request class in createRequest.
	 */
	public static enum HttpMethod {
		Get, Put, Post, Delete
	}

	/**
	 * Selects SingleClientConnManager or ThreadSafeClientConnManager in createClient.
	 */
	public static enum ConnManagerType {
		Single, ThreadSafe
	}

	@SuppressWarnings("unused")
	private static String TAG = HttpClientManager.class.getSimpleName();
	private static HttpClientManager instance = null;
	private Context appContext = null;
	
	/**
	 * Each check and the issuer list are handed to the platform's default trust manager, which is
	 * looked up again on every call. If none can be obtained, the checks throw
	 * CertificateException and getAcceptedIssuers returns an empty array.
	 */
	protected static final TrustManager TRUST_ALL_MANAGER = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override

        public X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    };

	/**
	 * Initialising the factory with a null KeyStore makes it use the system's default trust store.
	 * The first X509TrustManager found is returned, and any lookup failure is rethrown as
	 * CertificateException so the overriding methods only ever see that type.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}

	private HttpClientManager(Context context) {
		appContext = context;
	}
	
	/**
	 * Double-checked creation: the Context passed on the first call is the one kept, and contexts
	 * passed later are ignored.
	 */
	public static HttpClientManager getInstance(Context context) {
		if (instance == null) {
			synchronized(HttpClientManager.class) {
				if (instance == null) {
					instance = new HttpClientManager(context);
				}
			}
		}
		return instance;
	}
	
	public static HttpRequest createRequest(HttpMethod httpMethod, String url) {
   		HttpRequest request = null;
   		
   		// The switch covers all four constants, so the default branch is not reached for a
   		// non-null value; a null httpMethod throws NullPointerException at the switch itself.
   		switch (httpMethod) {
    		case Get:
    			request = new HttpGet(url);
    			break;
    		case Put:
    			request = new HttpPut(url);
    			break;
    		case Post:
    			request = new HttpPost(url);
    			break;
    		case Delete:
    			request = new HttpDelete(url);
    			break;
    		default:
    			break;
    	}

   		String cookie = DataUtil.getCookie(
				ResourcePaths.productionMode ? 
						"www.service.example" :
						"dev.service.example"
		);
   		if (cookie != null && cookie.contains("JSESSIONID=")) {
   			request.setHeader("Cookie", cookie);
   		}

   		return request;
	}

    public HttpRequestBase applyCharset(HttpRequestBase request) {
    	request.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
    	return request;
    }

	public HttpRequestBase applySecurityHeaders(HttpRequestBase request, byte[] key) {
    	request.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
    	
    	// PHONE_NO carries the phone number encrypted with the caller's key, and DEVICE_KEY
    	// carries that same key encrypted with the public key Crypto holds. sendPendingResponses
    	// encrypts its request body with the same key it passes here.
    	String phone = SystemUtil.getPhoneNumber(appContext);
    	request.setHeader("PHONE_NO", Crypto.getInstance(appContext).encryptByKey(phone, key));
    	request.setHeader("DEVICE_KEY", Crypto.getInstance(appContext).encrytByPublicKey(key));
    	
    	return request;
	}

	/**
	 * Creates a HttpClient instance with the given configurables
	 * @param socketTimeout the socketTimeout for the basic HttpParams
	 * @param connectionTimeout the connectionTimeout for the basic HttpParams
	 * @param connManagerType the kind of connection manager to use
	 * @return the created client
	 */
	public DefaultHttpClient createClient(int socketTimeout, int connectionTimeout, ConnManagerType connManagerType){
    	ClientConnectionManager cm = null;
    	HttpParams httpParams = new BasicHttpParams();
        
        // Both values are in milliseconds: the connection timeout bounds setting up the
        // connection, and the socket timeout bounds each wait for data.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry();    	
        // Every client built here shares the one SecureSocketFactory instance for https on port
        // 443.
        schemeRegistry.register(new Scheme("https", SecureSocketFactory.getInstance(), 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        switch (connManagerType) {
        	case Single:
        		cm = new SingleClientConnManager(httpParams, schemeRegistry);
        		break;
        	case ThreadSafe:
        		cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        		break;
        }

        return new DefaultHttpClient(cm, httpParams);
	}
	
	/**
	 * 기본 설정 (20초 타임아웃)
	 * @param connManagerType the kind of connection manager to use
	 * @return the created client
	 */
	public DefaultHttpClient createClient(ConnManagerType connManagerType){
		// 20000 ms gives 20 seconds for both the connection timeout and the socket timeout.
		return createClient(20000, 20000, connManagerType);
	}
 
}
