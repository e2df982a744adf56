// Stand-in for the app's backend server (not the real service): XML pieces shared by the handlers.
package stubserver;

/**
 * The app's parsers search descendants by tag name and take the first match, so every element writes
 * its own scalar children before any nested element. Leaf text is never padded.
 */
public class Xml {

	/** <tag>escaped value</tag>, or nothing when value is null. */
	public static String el(String tag, Object value) {
		if (value == null) {
			return "";
		}
		return "<" + tag + ">" + escape(String.valueOf(value)) + "</" + tag + ">";
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/** <result><code/><msg/></result>; msg is always present. */
	public static String result(int code, String msg) {
		return "<result>" + el("code", code) + el("msg", msg == null ? "" : msg)
				+ "</result>";
	}

	public static String apiResult(int code, String msg) {
		return "<aPIResult>" + el("code", code) + el("msg", msg == null ? "" : msg)
				+ "</aPIResult>";
	}

	/** The tags model.User.create reads. */
	public static String user(Store.User u) {
		return "<user>" + el("userId", u.userId) + el("login", u.login)
				+ el("nickName", u.nickName) + el("picture", u.picture)
				+ el("userEmail", u.login)
				+ el("defaultCategoryId", u.defaultCategoryId)
				+ el("lastSignInTime", u.lastSignInTime) + "</user>";
	}

	/** The tags model.Community.create reads. */
	public static String community(Store.Community c) {
		return "<community>" + el("communityId", c.communityId)
				+ el("name", c.name) + el("logo", c.logo)
				+ el("adminUserId", c.adminUserId) + "</community>";
	}
}
