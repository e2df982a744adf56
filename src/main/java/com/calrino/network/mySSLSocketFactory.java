/*
 * Wraps a TLS socket factory whose context holds one trust manager, ServerCheckingTrustManager,
 * which hands server chains to the platform's default trust manager. Cipher suite queries and the
 * unconnected createSocket variants pass straight to the wrapped factory; the layered variant also
 * runs the host name verifier when one is set. HttpClient and MySecureProtocolSocketFactory each
 * create their own instance with a null key store.
 */
package com.calrino.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * SSL socket factory that checks server certificates against the platform's default trust
 * store, for HttpsURLConnection. The trust
 * manager is an X509ExtendedTrustManager, so the platform adds no host name check of its own;
 * the only host name check is the verifier set with setHostnameVerifier, applied to sockets
 * layered over a connected socket.
 */
public class mySSLSocketFactory extends SSLSocketFactory {

	/**
	 * The wrapped factory every socket comes from.
	 */
	private final SSLSocketFactory factory;
	/**
	 * Null until setHostnameVerifier is called; no host name check runs before then.
	 */
	private X509HostnameVerifier hostnameVerifier = null;

	/**
	 * The key store is not consulted: server certificates are checked against the platform's
	 * default trust store.
	 */
	public mySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers offer no client certificate, and a null SecureRandom lets the provider
		// pick its default.
		context.init(null, new TrustManager[] { new ServerCheckingTrustManager() }, null);
		factory = context.getSocketFactory();
	}

	public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose)
			throws IOException {
		Socket socket = factory.createSocket(s, host, port, autoClose);
		// Skipped when no verifier is set or the delegate returns something other than an
		// SSLSocket.
		if (hostnameVerifier != null && socket instanceof SSLSocket) {
			try {
				hostnameVerifier.verify(host, (SSLSocket) socket);
			} catch (IOException e) {
				// Closed before rethrowing, so a socket that failed the check is never returned;
				// with autoClose true this also closes s.
				socket.close();
				throw e;
			}
		}
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		// These variants return the delegate's socket directly, without the host name verifier.
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}

	/**
	 * Accepts every client certificate chain without checking it; server certificate chains are
	 * checked by the platform's default trust manager.
	 */
	private static class ServerCheckingTrustManager extends X509ExtendedTrustManager {

		private final X509TrustManager defaultTrustManager;

		ServerCheckingTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
			X509TrustManager found = null;
			// The first X509TrustManager found is used and any others are ignored.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			if (found == null) {
				// Propagates out of the mySSLSocketFactory constructor, where HttpClient and
				// MySecureProtocolSocketFactory turn it into their own errors.
				throw new NoSuchAlgorithmException("No X509TrustManager available");
			}
			defaultTrustManager = found;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// An untrusted or invalid chain throws CertificateException, which fails the
			// handshake.
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType,
				Socket socket) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType,
				Socket socket) throws CertificateException {
			// The socket and engine variants ignore their extra argument and run the same chain
			// check as the plain one.
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType,
				SSLEngine engine) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType,
				SSLEngine engine) throws CertificateException {
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
