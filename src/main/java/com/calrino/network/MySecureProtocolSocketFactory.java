/*
 * Creates its mySSLSocketFactory on the first socket request and reuses it for every later one.
 * The timed variant opens a plain socket itself so the connect timeout applies, then layers TLS
 * over it.
 */
package com.calrino.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS socket factory for commons-httpclient 3.1 whose sockets come from mySSLSocketFactory,
 * which checks the server certificate.
 */
public class MySecureProtocolSocketFactory implements SecureProtocolSocketFactory {

	/**
	 * Set once, under the lock of getFactory.
	 */
	private SSLSocketFactory factory = null;

	private synchronized SSLSocketFactory getFactory() throws IOException {
		if (factory == null) {
			try {
				factory = new mySSLSocketFactory(null);
			} catch (Exception e) {
				// Only the cause's text goes into the message; the cause itself is not attached.
				throw new IOException("SSL socket factory not available: " + e);
			}
		}
		return factory;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort) throws IOException, UnknownHostException {
		return getFactory().createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort, HttpConnectionParams params) throws IOException,
			UnknownHostException, ConnectTimeoutException {
		int timeout = params.getConnectionTimeout();
		// A timeout of 0 means none, so the untimed creation is used.
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		Socket socket = new Socket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (SocketTimeoutException e) {
			// The plain socket is closed before the ConnectTimeoutException so it is not left
			// open.
			socket.close();
			throw new ConnectTimeoutException("Connect to " + host + ":" + port
					+ " timed out");
		}
		// autoClose true means closing the returned TLS socket also closes the plain one.
		return createSocket(socket, host, port, true);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		return getFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		return getFactory().createSocket(socket, host, port, autoClose);
	}
}
