/*
 * Layered socket factory for Apache HttpClient that opens TLS sockets from the platform default
 * HTTPS socket factory and checks the host name once connected. HttpClientHelper registers the
 * single shared instance for the https scheme on port 443. The volatile verifier field starts with
 * the browser-compatible rule. createSocket() opens an unconnected socket, which connectSocket
 * then binds, connects and verifies. The layered createSocket wraps an already connected socket
 * and verifies it at once.
 */
package com.wellevel.mpost.alime.e.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SslSocketFactory implements LayeredSocketFactory{
	
	public static final X509HostnameVerifier allowAllVerifier = new AllowAllHostnameVerifier();
	public static final X509HostnameVerifier browserCompatVerifier = new BrowserCompatHostnameVerifier();
	public static final X509HostnameVerifier strictVerifier = new StrictHostnameVerifier();
	
	private static final SslSocketFactory instance = new SslSocketFactory();
	private final SSLSocketFactory socketFactory;
	private final HostNameResolver resolver;
	private volatile X509HostnameVerifier hostnameVerifier =
			SslSocketFactory.browserCompatVerifier;

    private final SSLContext sslContext =null;

	private SslSocketFactory() {
		// Because the factory comes from HttpsURLConnection, trust and protocol settings follow
		// the platform defaults.
		this.socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		this.resolver = null;
	}
	
	public static SslSocketFactory getInstance() {
		return instance;
	}
	

	/**
	 * A socket passed in must be an SSLSocket, or the cast below throws ClassCastException. A null
	 * host or null params are rejected before any socket is created.
	 */
	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		
		if(host == null) {
			throw new IllegalArgumentException(
					"Target host may not be null.");
		}
		
		if(params == null) {
			throw new IllegalArgumentException(
			"Parameters may not be null.");
		}
		
		if(socket == null) {
		    socket = (SSLSocket)this.createSocket();
		}
		SSLSocket sslSocket = (SSLSocket) socket;
		
		// The socket is bound first only when a local address or a positive port is given. A
		// negative port becomes 0 there, so the system picks one.
		if(localAddress != null || localPort > 0) {
		    // we need to bind explicitly
		    if(localPort < 0) {
		        localPort = 0; // indicates "any"
		    }
		    InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
		    socket.bind(isa);
		}
		
		// These timeouts come from the params HttpClientHelper.createClient sets, 10000 ms each
		// through its short overload. A connect timeout is rethrown as ConnectTimeoutException
		// naming the remote address.
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress;
        if (this.resolver != null) {
            remoteAddress = new InetSocketAddress(this.resolver.resolve(host), port);
        } else {
            remoteAddress = new InetSocketAddress(host, port);
        }

        try {
            socket.connect(remoteAddress, connTimeout);
        } catch (SocketTimeoutException ex) {
            throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
        }
		
		// Set socket timeout
		socket.setSoTimeout(soTimeout);
		 
		 // If host verification fails, the socket is closed before the IOException propagates, so
		 // no connected but unverified socket is returned.
		 try {
	            this.hostnameVerifier.verify(host, sslSocket);
	        } catch (IOException iox) {
	            // close the socket before re-throwing the exception
	            try { socket.close(); } catch(Exception x) { /*ignore*/ }
	            throw iox;
	        }

		return socket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return (SSLSocket)this.socketFactory.createSocket();
	}

	/**
	 * Wraps an existing connected socket and verifies the host before returning it.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) this.socketFactory.createSocket(socket, host, port, autoClose);
		this.hostnameVerifier.verify(host, sslSocket);
		return sslSocket;
	}

	/**
	 * Returns true for any open SSLSocket and throws IllegalArgumentException for a null, non-SSL
	 * or closed socket, so it never returns false.
	 */
	@Override
	public boolean isSecure(Socket socket) {
		if (socket == null) {
	        throw new IllegalArgumentException("Socket may not be null.");
	    }
	    // This instanceof check is in line with createSocket() above.
	    if (!(socket instanceof SSLSocket)) {
	        throw new IllegalArgumentException("Socket not created by this factory.");
	    }
	    if (socket.isClosed()) {
	        throw new IllegalArgumentException("Socket is closed.");
	    }
	    return true;
	}

}
