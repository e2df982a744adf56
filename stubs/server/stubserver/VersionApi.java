// Stand-in for the app's backend server (not the real service): the version files on the download hosts.
package stubserver;

/**
 * GET /download/android/{file}.xml on the download hosts (plain HTTP; the host is ignored):
 * Tribeupdate.xml names the lowest version that may still run (a newer one than installed forces
 * the update), TribeEnterprise.xml and AppEnterprise.xml the version on offer. The app SAX-parses
 * them into name -> text (utils.ParsingXMLElements) and reads version and description.
 */
public class VersionApi {

	static void register(Router router) {
		router.open("GET", "/download/android/Tribeupdate.xml",
				req -> file(req, StubServer.store().minimumVersion()));
		router.open("GET", "/download/android/TribeEnterprise.xml",
				req -> file(req, StubServer.store().latestVersion()));
		router.open("GET", "/download/android/AppEnterprise.xml",
				req -> file(req, StubServer.store().latestVersion()));
	}

	private static Answer file(Req req, String version) {
		return Answer.xml(req, "<info>" + Xml.el("filename", "TribeEnterprise.apk")
				+ Xml.el("filetype", "apk") + Xml.el("version", version)
				+ Xml.el("description", StubServer.store().releaseNote()) + "</info>");
	}
}
