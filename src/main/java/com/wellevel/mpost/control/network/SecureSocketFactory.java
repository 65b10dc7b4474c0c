package com.wellevel.mpost.control.network;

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

 /**
  * Apache HttpClient socket factory for https. Sockets come from the platform's default
  * SSLSocketFactory, and every connection, direct or layered, has its host name checked by the
  * browser-compatible verifier.
  */
 public class SecureSocketFactory implements LayeredSocketFactory {

	/**
	 * Gets the singleton instance of this class.
	 * @return the one and only secure socket factory
	 */
	public static SecureSocketFactory getInstance() {
		return DEFAULT_FACTORY;
	}
	
	// non-javadoc, see interface org.apache.http.conn.SocketFactory
	public Socket createSocket()
		throws IOException {

		return defaultSocketFactory.createSocket();
	}

	// non-javadoc, see interface org.apache.http.conn.SocketFactory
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
			throw new IllegalArgumentException
				("Parameters may not be null.");
		}

		// The cast needs an SSLSocket. The default factory's createSocket() returns one, but a
		// plain socket passed in throws ClassCastException.
		SSLSocket sslsock = (SSLSocket)
			((socket != null) ? socket : createSocket());

		// Binds only when a local address or port is requested. A localPort of 0 or less lets the
		// system choose the port.
		if ((localAddress != null) || (localPort > 0)) {

			// we need to bind explicitly
			int bindport = (localPort > 0) ? localPort : 0;
			InetSocketAddress isa =
				new InetSocketAddress(localAddress, bindport);
			sslsock.bind(isa);
		}

		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress;
		if (hostNameResolver != null) {
			remoteAddress = new InetSocketAddress(hostNameResolver.resolve(host), port);
		} else {
			remoteAddress = new InetSocketAddress(host, port);
		}

		try {
			// A connect timeout of 0 waits without limit. SocketTimeoutException becomes
			// ConnectTimeoutException so that HttpClient reports it as a connect timeout.
			sslsock.connect(remoteAddress, connTimeout);
		} catch (SocketTimeoutException ex) {
			throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
		}
		// The read timeout is set after connecting, so it covers the handshake and later reads.
		sslsock.setSoTimeout(soTimeout);

		try {
			hostnameVerifier.verify(host, sslsock);
			// verifyHostName() didn't blowup - good!
		} catch (IOException iox) {
			// close the socket before re-throwing the exception
			try { sslsock.close(); } catch (Exception x) { /*ignore*/ }
			// The socket is closed before rethrowing, so a host name mismatch leaves no open
			// connection.
			throw iox;
		}
		return sslsock;
	}

	// non-javadoc, see interface org.apache.http.conn.LayeredSocketFactory
	public Socket createSocket(final Socket socket, final String host, final int port,
			final boolean autoClose)
			throws IOException {
		// Wraps an already connected socket, for example one tunnelled through a proxy. autoClose
		// decides whether closing the SSL socket also closes the one underneath. The host name is
		// checked here too.
		SSLSocket sslSocket = (SSLSocket) defaultSocketFactory.createSocket(socket, host, port, autoClose);
		hostnameVerifier.verify(host, sslSocket);
		// verifyHostName() didn't blowup - good!

		return sslSocket;
	}

	// non-javadoc, see interface org.apache.http.conn.SocketFactory
	public boolean isSecure(Socket sock)
		throws IllegalArgumentException {

		// Throws rather than returning false for a socket this factory could not have made.
		if (sock == null) {
			throw new IllegalArgumentException("Socket may not be null.");
		}
		if (!(sock instanceof SSLSocket)) {
			throw new IllegalArgumentException("Socket not created by this factory.");
		}
		if (sock.isClosed()) {
			throw new IllegalArgumentException("Socket is closed.");
		}

		return true;
	}

	/**
	 * Best-effort verifier
	 */
	public static final X509HostnameVerifier BROWSER_COMPAT_VERIFIER = new BrowserCompatHostnameVerifier();

	/**
	 * Strict verifier
	 */
	public static final X509HostnameVerifier STRICT_VERIFIER = new StrictHostnameVerifier();

	/**
	 * Allow all verifier
	 */
	public static final X509HostnameVerifier ALLOW_ALL_VERIFIER = new AllowAllHostnameVerifier();

	/**
	 * The factory using the default JVM settings for secure connections. Declared after the
	 * verifiers, which its hostnameVerifier field reads while the class initializes.
	 */
	private static final SecureSocketFactory DEFAULT_FACTORY = new SecureSocketFactory();

	/**
	 * The default hostname verifier to be used for connections.
	 */
	private volatile X509HostnameVerifier hostnameVerifier = BROWSER_COMPAT_VERIFIER;

	/**
	 * SSL context; never set.
	 */
	private final SSLContext sslContext = null;

	/**
	 * The defaultSocketFactory that will actually create the ssl sockets.
	 */
	private final SSLSocketFactory defaultSocketFactory;

	/**
	 * Optional resolver for host names; when null, host names are resolved normally.
	 */
	private final HostNameResolver hostNameResolver = null;

	/**
	 * Enforce using the singleton.
	 * Constructor.
	 */
	private SecureSocketFactory() {
		// The platform default is read once, when the singleton is built. A later change to
		// HttpsURLConnection's default does not reach this factory.
		defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	}

}
