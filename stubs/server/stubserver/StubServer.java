// Stand-in for the app's backend server (not the real service), for tests and local runs only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80; the test JVM maps the app's hosts to 127.0.0.1 with
 * -Djdk.net.hosts.file=stubs/hosts. State lives in memory (see Store), seeded from stubs/seed.txt.
 * The TLS key is made with the JDK's keytool into target/stubserver/ when missing.
 *
 * Requests: the API prefix is stripped and the rest routed (see Router). Endpoints that need an skey
 * answer the app's expired-skey aPIResult when the skey is unknown; a path with no handler answers
 * Answer.notImplemented. New endpoints: add a register(Router) class and call it in routes().
 */
public class StubServer {

	public static final String KEYSTORE_PASSWORD = "stubserver";

	private static final int HTTPS_PORT = 443;
	private static final int HTTP_PORT = 80;

	private static File root;
	private static Store store;
	private static Router router;
	private static HttpServer http;
	private static HttpsServer https;

	private static void routes(Router r) {
		LoginApi.register(r);
		AccountApi.register(r);
		VersionApi.register(r);
		FriendApi.register(r);
		PushApi.register(r);
		FeedApi.register(r);
		MessageApi.register(r);
		RemindApi.register(r);
		PeopleApi.register(r);
		GroupApi.register(r);
		EventApi.register(r);
		CommentApi.register(r);
		InviteApi.register(r);
		MarkApi.register(r);
		NoteListApi.register(r);
	}

	/** Starts both listeners once; returns when they accept connections. */
	public static synchronized void ensureStarted() throws Exception {
		if (https != null) {
			return;
		}
		store();
		router = new Router();
		routes(router);
		InetAddress local = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });

		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystore());
		try {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory
				.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer h = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 50);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(local, HTTPS_PORT), 50);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { h, s }) {
			server.createContext("/", StubServer::dispatch);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
		}
		// Threads started by a daemon thread are daemons, so the listeners do not keep a test JVM alive.
		Thread starter = new Thread(() -> {
			h.start();
			s.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
		http = h;
		https = s;
	}

	/** The in-memory state (loaded from the seed on first use). */
	public static synchronized Store store() {
		if (store == null) {
			try {
				store = new Store(new File(root(), "stubs/seed.txt"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return store;
	}

	/** Puts the state back to the seed: users, community; no tokens, sessions or recorded actions. */
	public static void reset() {
		try {
			store().reset();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stubserver: https://127.0.0.1:" + HTTPS_PORT
				+ " and http://127.0.0.1:" + HTTP_PORT);
		Thread.currentThread().join();
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		Answer a;
		try {
			Req req = new Req(ex);
			synchronized (store) {
				a = answer(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			a = new Answer(500, "text/plain; charset=UTF-8", String.valueOf(e)
					.getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", a.contentType);
		for (String name : a.headers.keySet()) {
			ex.getResponseHeaders().set(name, a.headers.get(name));
		}
		ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(a.body);
		out.close();
	}

	private static Answer answer(Req req) throws Exception {
		Router.Route route = router.find(req);
		String skey = req.skey();
		req.user = store.sessionUser(skey);
		if (route != null && !route.needsSkey) {
			return route.handler.handle(req);
		}
		// Without any skey on an unknown path, "login first" would hide the missing endpoint.
		if (req.user == null && (route != null || skey != null)) {
			return Answer.skeyOff(req);
		}
		if (route == null) {
			System.err.println("stubserver: not implemented: " + req.method + " " + req.path);
			return Answer.notImplemented(req);
		}
		return route.handler.handle(req);
	}

	/** The directory holding stubs/seed.txt: the working directory or one above it. */
	private static synchronized File root() throws IOException {
		if (root == null) {
			File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
			while (dir != null && !new File(dir, "stubs/seed.txt").isFile()) {
				dir = dir.getParentFile();
			}
			if (dir == null) {
				throw new IOException("stubs/seed.txt not found from " + System.getProperty("user.dir"));
			}
			root = dir;
		}
		return root;
	}

	/** target/stubserver/keystore.p12, made by keytool when missing (names from stubs/hosts). */
	private static File keystore() throws Exception {
		File file = new File(root(), "target/stubserver/keystore.p12");
		if (file.isFile()) {
			return file;
		}
		file.getParentFile().mkdirs();
		File tmp = new File(file.getParentFile(), "keystore-" + ProcessHandle.current().pid() + ".p12");
		tmp.delete();
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String line : Files.readAllLines(new File(root(), "stubs/hosts").toPath())) {
			String names = line.replaceAll("#.*", "").trim();
			if (names.length() == 0) {
				continue;
			}
			String[] f = names.split("\\s+");
			for (int i = 1; i < f.length; i++) {
				san.append(",dns:").append(f[i]);
			}
		}
		String keytool = System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=localhost", "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", tmp.getPath(), "-storepass", KEYSTORE_PASSWORD,
				"-keypass", KEYSTORE_PASSWORD).redirectErrorStream(true).start();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		p.getInputStream().transferTo(log);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + log.toString("UTF-8"));
		}
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}
}
