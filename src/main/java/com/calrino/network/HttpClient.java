/*
 * Each request method turns its input into a byte body and content type, gets a configured
 * connection from open, and hands both to execute, which sends, requires status 200 and reads the
 * whole answer into memory. While execute runs its connection sits in the static connections set,
 * so shutdown on any thread can disconnect it; execute removes it again in finally.
 */
package com.calrino.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP client of the api impls: GET, form POST and file POST over HttpURLConnection. HTTPS
 * checks the server's certificate and host name. The body is handed to Response unchanged (no
 * Accept-Encoding is sent and nothing is decompressed, since the gzip impls ungzip it
 * themselves). Any status other than 200 throws HttpException. All instances share one set of
 * open connections, which shutdown() ends.
 */
public class HttpClient {

	/**
	 * Timeouts in milliseconds: 30 s to connect, 60 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	// 所有正在进行的请求，shutdown()时全部断开
	private static final Set<HttpURLConnection> connections = new HashSet<HttpURLConnection>();

	/**
	 * Built on first HTTPS use by getSslSocketFactory and shared by every connection afterwards.
	 */
	private static SSLSocketFactory sslSocketFactory = null;

	public HttpClient() {
	}

	public Response get(String url) throws HttpException {
		HttpURLConnection conn = open(url);
		return execute(conn, null, null);
	}

	/**
	 * Posts params as an application/x-www-form-urlencoded UTF-8 body.
	 */
	public Response post(String url, ArrayList<BasicNameValuePair> params)
			throws HttpException {
		StringBuilder form = new StringBuilder();
		try {
			for (BasicNameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// URLEncoder writes a space as '+'; for example the pairs (q, "a b") and (flag,
				// null) give q=a+b&flag, a null value leaving out the '='.
				form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				if (pair.getValue() != null) {
					form.append('=').append(
							URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			// Byte length, not character length, is what execute declares as Content-Length.
			byte[] body = form.toString().getBytes("UTF-8");
			HttpURLConnection conn = open(url);
			return execute(conn, body,
					"application/x-www-form-urlencoded; charset=UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new HttpRequestException("UTF-8 not supported", e);
		}
	}

	/**
	 * Uploads the file at filePath as the multipart/form-data part "file".
	 */
	public Response post(String url, String filePath) throws HttpException {
		File file = new File(filePath);
		String boundary = "----" + Long.toHexString(System.currentTimeMillis());
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n"
					+ "Content-Transfer-Encoding: binary\r\n\r\n")
					.getBytes("UTF-8"));
			// The whole file is copied into memory before the connection is opened.
			FileInputStream in = new FileInputStream(file);
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			// The closing delimiter repeats the boundary with a trailing -- after a line break
			// that ends the file data.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			HttpURLConnection conn = open(url);
			return execute(conn, body.toByteArray(),
					"multipart/form-data; boundary=" + boundary);
		} catch (IOException e) {
			throw new HttpRequestException("cannot read " + filePath, e);
		}
	}

	/**
	 * Ends every request in flight from any screen. Later requests work as before.
	 */
	public static void shutdown() {
		ArrayList<HttpURLConnection> open;
		synchronized (connections) {
			// Copies and clears under the lock, then disconnects outside it, so threads finishing
			// execute are not held on the lock while sockets close.
			open = new ArrayList<HttpURLConnection>(connections);
			connections.clear();
		}
		for (HttpURLConnection conn : open) {
			conn.disconnect();
		}
	}

	/** Opens url; HTTPS goes through the app's socket factory, which checks the server's certificate. */
	public static HttpURLConnection open(String url) throws HttpException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(escape(url))
					.openConnection();
			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn)
						.setSSLSocketFactory(getSslSocketFactory());
			}
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			return conn;
		} catch (MalformedURLException e) {
			throw new HttpRequestException("bad url", e);
		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
	}

	private Response execute(HttpURLConnection conn, byte[] body,
			String contentType) throws HttpException {
		synchronized (connections) {
			// Registered before any network step, so shutdown can reach a request that is still
			// connecting.
			connections.add(conn);
		}
		try {
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length streaming sends a Content-Length equal to body.length and lets the
				// body go out without chunking.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			} else {
				conn.setRequestMethod("GET");
			}
			// getResponseCode completes the send and reads the status line; any status but 200,
			// for example 404, becomes an exception carrying that status.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpRequestException("HTTP status " + status, status);
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, data);
			} finally {
				in.close();
			}
			return new Response(data.toByteArray());
		} catch (IOException e) {
			throw new HttpRequestException(e);
		} finally {
			synchronized (connections) {
				connections.remove(conn);
			}
			conn.disconnect();
		}
	}

	private static synchronized SSLSocketFactory getSslSocketFactory()
			throws HttpException {
		// A failed creation leaves the field null, so the next call tries again.
		if (sslSocketFactory == null) {
			try {
				sslSocketFactory = new mySSLSocketFactory(null);
			} catch (Exception e) {
				throw new HttpRequestException("SSL not available", e);
			}
		}
		return sslSocketFactory;
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * The impls put query values into the url unencoded. Characters that may not stand in a URL
	 * (spaces, non-ASCII text, quotes, braces, '#'...) and a '%' that starts no %XX escape are
	 * percent-encoded as UTF-8; everything else, including values the caller already encoded, is
	 * left as written.
	 */
	private static String escape(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length();) {
			// codePointAt reads a surrogate pair as one character, so n is 2 there and the pair is
			// encoded as one UTF-8 sequence.
			int cp = url.codePointAt(i);
			int n = Character.charCount(cp);
			// Example: "a b%zz%2F" becomes "a%20b%25zz%2F": the space and the '%' before zz are
			// escaped, while the valid %2F is kept.
			if (cp <= 0x20 || cp >= 0x7f || "\"#<>\\^`{|}".indexOf(cp) >= 0
					|| (cp == '%' && !isEscape(url, i))) {
				byte[] bytes = new String(Character.toChars(cp)).getBytes("UTF-8");
				for (byte b : bytes) {
					sb.append('%');
					// Bytes are signed, so the shifted value is masked with 0xf; for example
					// (byte) 0xC3 gives the digits C and 3.
					sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
					sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
			} else {
				sb.appendCodePoint(cp);
			}
			i += n;
		}
		return sb.toString();
	}

	private static boolean isEscape(String url, int i) {
		// Both hex digits must exist, so a '%' among the last two characters is never treated as
		// an escape.
		return i + 2 < url.length()
				&& Character.digit(url.charAt(i + 1), 16) >= 0
				&& Character.digit(url.charAt(i + 2), 16) >= 0;
	}
}
