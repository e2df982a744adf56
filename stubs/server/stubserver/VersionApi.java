// Stand-in for the app's backend server (not the real service): the version files on the download hosts.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * GET /download/android/{file}.xml on the download hosts (plain HTTP; the host is ignored):
 * Tribeupdate.xml names the lowest version that may still run (a newer one than installed forces
 * the update), TribeEnterprise.xml and AppEnterprise.xml the version on offer. The app SAX-parses
 * them into name -> text (utils.ParsingXMLElements) and reads version and description.
 * GET /download/android/{name}.apk serves a stand-in file (its name and the version on offer) for each
 * APK the app's download code names, over HTTPS only (plain HTTP is 403); another name is 404.
 */
public class VersionApi {

	static final List<String> APKS = Arrays.asList("AppEnterprise.apk",
			"TribeEnterprise.apk", "VNoteEnterprise.apk", "handwrite_normal.apk",
			"handwrite_weibo.apk", "notes.apk", "knowsomething_contacts.apk");

	static void register(Router router) {
		router.open("GET", "/download/android/Tribeupdate.xml",
				req -> file(req, StubServer.store().minimumVersion()));
		router.open("GET", "/download/android/TribeEnterprise.xml",
				req -> file(req, StubServer.store().latestVersion()));
		router.open("GET", "/download/android/AppEnterprise.xml",
				req -> file(req, StubServer.store().latestVersion()));
		router.open("GET", "/download/android/{name}", VersionApi::apk);
	}

	static Answer apk(Req req) {
		String name = req.pathParam("name");
		if (!APKS.contains(name)) {
			return Answer.notImplemented(req);
		}
		if (!req.secure) {
			return new Answer(403, "text/plain; charset=UTF-8", new byte[0]);
		}
		return new Answer(200, "application/vnd.android.package-archive", apkBody(name));
	}

	/** The bytes served as the named APK. */
	public static byte[] apkBody(String name) {
		return ("stand-in " + name + " " + StubServer.store().latestVersion())
				.getBytes(StandardCharsets.UTF_8);
	}

	private static Answer file(Req req, String version) {
		return Answer.xml(req, "<info>" + Xml.el("filename", "TribeEnterprise.apk")
				+ Xml.el("filetype", "apk") + Xml.el("version", version)
				+ Xml.el("description", StubServer.store().releaseNote()) + "</info>");
	}
}
