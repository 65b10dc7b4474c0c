/*
 * Supplies TLS sockets to Apache HttpClient, built from the JVM's default HTTPS socket factory and
 * checked against a hostname verifier. One shared instance is reached through getInstance.
 * HttpClient calls connectSocket for direct connections and the four-argument createSocket to
 * layer TLS over an already connected socket. Both paths run the same verifier, so a name mismatch
 * surfaces as an IOException from the connect step.
 */
package com.wellevel.mpost.http.client;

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

public class CompatSslSocketFactory implements LayeredSocketFactory {

	/**
	 * Strict hostname verifier.
	 */
	public final static org.apache.http.conn.ssl.X509HostnameVerifier strictVerifier = new StrictHostnameVerifier();
	/**
	 * Browser-compatible hostname verifier; the default for this factory.
	 */
	public final static org.apache.http.conn.ssl.X509HostnameVerifier browserCompatVerifier =  new BrowserCompatHostnameVerifier();
	/**
	 * A superficial hostname verifier that accepts everything.
	 */
	public final static org.apache.http.conn.ssl.X509HostnameVerifier allowAllVerifier = new AllowAllHostnameVerifier();

	/**
	 * The factory using the default JVM settings for secure connections.
	 */
	private static final CompatSslSocketFactory instance = new CompatSslSocketFactory();
	private final SSLContext sslContext = null;
	/**
	 * Read once while the static instance is built during class initialization, so a default
	 * installed on HttpsURLConnection later is not seen by this factory.
	 */
	private final SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	private final HostNameResolver hostNameResolver = null;
	/**
	 * Hostname rule applied after every connect and layering; it starts as the browser-compatible
	 * verifier.
	 */
	private volatile X509HostnameVerifier hostnameVerifier = browserCompatVerifier;
	
	
 	private CompatSslSocketFactory() {}

	public static CompatSslSocketFactory getInstance() { return instance; }

	public Socket createSocket() throws IOException {
		return (SSLSocket) this.sslSocketFactory.createSocket();
	}

	/**
	 * Reports true for any open SSLSocket and throws rather than returning false for null, plain
	 * or closed sockets.
	 */
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		if (socket == null) {
			throw new IllegalArgumentException("Socket may not be null.");
		}
		// This instance cannot have created the socket.
		// All created sockets are secure.
		if (!(socket instanceof SSLSocket)) {
			throw new IllegalArgumentException
			("Socket not created by this factory.");
		}

		if (socket.isClosed()) {
			throw new IllegalArgumentException("Socket is closed.");
		}
		return true;
	}

	public Socket connectSocket(final Socket socket,
			final String host, final int port,
			final InetAddress localAddress, final int localPort,
			final HttpParams params)
	throws IOException {

		if (host == null) {
			throw new IllegalArgumentException
			("Target host may not be null.");
		}
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null.");
		}

		// A caller-supplied socket must already be an SSLSocket; a plain Socket here fails with
		// ClassCastException.
		SSLSocket sock   =  (socket != null)
		? (SSLSocket) socket
				: (SSLSocket) createSocket();

				// Binding happens only when a local address or a positive port is given; for
				// example localAddress null with localPort 8080 binds the wildcard address on
				// 8080, while a null address with port 0 skips binding.
				if ((localAddress != null) || (localPort > 0)) {

					// we need to bind explicitly
					final int cport = (localPort > 0) ? localPort : 0;
					final InetSocketAddress isa =
						new InetSocketAddress(localAddress, cport);
					sock.bind(isa);
				}

				// Both values come from the params built in HttpClientFactory.createClient; a
				// value of 0 means no timeout under java.net.Socket rules.
				final int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
				final int soTimeout = HttpConnectionParams.getSoTimeout(params);

				final InetSocketAddress remoteAddress;
				if (this.hostNameResolver != null) {
					remoteAddress = new InetSocketAddress(this.hostNameResolver.resolve(host), port);
				} else {
					// With no resolver set, InetSocketAddress resolves the host name itself.
					remoteAddress = new InetSocketAddress(host, port);
				}


				// A SocketTimeoutException is rethrown as ConnectTimeoutException so HttpClient
				// can tell a connect timeout from a read timeout.
				try {
					sock.connect(remoteAddress, connTimeout);
				} catch (SocketTimeoutException ex) {
					throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
				}
				// Set only after connecting, so it governs reads on the open connection, not the
				// connect itself.
				sock.setSoTimeout(soTimeout);

				// Verification uses the host string the caller passed, not the resolved address,
				// and a failed check closes the socket before the IOException propagates.
				try {
					this.hostnameVerifier.verify(host, sock);
					// hostname verification passed
				} catch (IOException iox) {
					// close the socket before re-throwing the exception
					try { sock.close(); } catch (Exception x) { /*ignore*/ }
					throw iox;
				}

				return sock;
	}
	@Override
	public Socket createSocket(Socket sock, String host, int port, boolean autoClose)
			throws IOException {
		// Wraps an existing connected socket in TLS, then applies the same hostname check as
		// connectSocket.
		SSLSocket sslSocket = (SSLSocket) this.sslSocketFactory.createSocket(sock, host, port, autoClose);
		this.hostnameVerifier.verify(host, sslSocket);
		// hostname verification passed
		return sslSocket;
	}

}
