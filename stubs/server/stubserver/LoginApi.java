// Stand-in for the app's backend server (not the real service): prelogin and login.
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * GET /club-api/prelogin.xml?index={uuid} answers a one-line token T, kept once for that index.
 * POST /club-api/login.xml (usr, pwd, index) expects pwd = md5hex(T + "-" + md5hex(password)) and
 * answers loginInfo with a new skey.
 */
public class LoginApi {

	static void register(Router router) {
		router.open("GET", "/prelogin.xml", LoginApi::prelogin);
		router.open("POST", "/login.xml", LoginApi::login);
	}

	static Answer prelogin(Req req) {
		String index = req.param("index");
		if (index == null || index.length() == 0) {
			return Answer.apiResult(req, 0, "index is required");
		}
		return Answer.text(StubServer.store().newToken(index) + "\n");
	}

	static Answer login(Req req) throws Exception {
		Store store = StubServer.store();
		store.countLoginAttempt();
		String usr = req.param("usr");
		String pwd = req.param("pwd");
		String index = req.param("index");
		String token = index == null ? null : store.takeToken(index);
		if (token == null) {
			return failed(req, "login token expired, please try again");
		}
		Store.User u = usr == null ? null : store.userByLogin(usr);
		if (u == null) {
			return failed(req, "user does not exist");
		}
		// The app's MD5Util may give upper-case hex, so the stored md5 is tried both ways.
		if (pwd == null
				|| !(pwd.equalsIgnoreCase(md5hex(token + "-" + u.pwdMd5)) || pwd
						.equalsIgnoreCase(md5hex(token + "-" + u.pwdMd5.toUpperCase())))) {
			return failed(req, "wrong password");
		}
		String skey = store.newSkey(u.userId);
		// user carries the previous lastSignInTime (absent on a first login), then it becomes now
		String xml = "<loginInfo>" + Xml.el("version", "1.0")
				+ Xml.result(1, "login succeeded") + Xml.el("skey", skey)
				+ Xml.el("sex", u.sex) + Xml.user(u)
				+ Xml.community(store.community())
				// no groups in the state yet, so nothing is unread
				+ Xml.el("groupUnread", 0) + "</loginInfo>";
		u.lastSignInTime = Store.now();
		return Answer.xml(req, xml);
	}

	private static Answer failed(Req req, String msg) {
		return Answer.xml(req, "<loginInfo>" + Xml.el("version", "1.0")
				+ Xml.result(0, msg) + "</loginInfo>");
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5hex(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(
				s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}
