// Stand-in for the app's backend server (not the real service): note upload.
package stubserver;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * POST /api/rsync/note/upload.xml (form skey, xml, gzip=false): xml is the app's
 * <list><richNote><note>…</note><noteDetail>…</noteDetail></richNote>…</list> (RichNote.outXml, content
 * in Base64). Each note is kept for the session user (see Store.putNote for the feed); the answer is
 * <list><aPIResult/><note id="…"/>…</list>, or code 0 when a note cannot be read or is another user's.
 */
public class NoteApi {

	static void register(Router router) {
		router.post("/rsync/note/upload.xml", NoteApi::upload);
	}

	static Answer upload(Req req) throws Exception {
		Store store = StubServer.store();
		String xml = req.param("xml");
		if (xml == null || xml.length() == 0) {
			return rejected(req, "xml is required");
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc;
		try {
			doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return rejected(req, "xml cannot be read: " + e.getMessage());
		}
		StringBuilder ids = new StringBuilder();
		for (Node rn = doc.getDocumentElement().getFirstChild(); rn != null; rn = rn.getNextSibling()) {
			if (!"richNote".equals(rn.getNodeName())) {
				continue;
			}
			Element note = child((Element) rn, "note");
			Element detail = child((Element) rn, "noteDetail");
			String noteId = note == null ? null : text(note, "noteId");
			try {
				Long.parseLong(noteId);
			} catch (NumberFormatException e) {
				return rejected(req, "bad note id: " + noteId);
			}
			Store.Note old = store.note(noteId);
			if (old != null && !old.userId.equals(req.user.userId)) {
				return rejected(req, "note " + noteId + " belongs to another user");
			}
			Store.Note n = new Store.Note();
			n.noteId = noteId;
			n.userId = req.user.userId;
			n.title = text(note, "title");
			n.description = text(note, "description");
			n.privacy = text(note, "privacy");
			n.categoryId = text(note, "categoryId");
			n.deleted = text(note, "deleted");
			String base64 = detail == null ? null : text(detail, "content");
			n.content = base64 == null ? (old == null ? "" : old.content) : new String(Base64
					.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
			String created = detail == null ? null : text(detail, "createTime");
			n.createTime = old != null ? old.createTime : created != null ? created : Store.now();
			n.updateTime = Store.now();
			store.putNote(n);
			ids.append("<note id=\"").append(Xml.escape(noteId)).append("\"/>");
		}
		if (ids.length() == 0) {
			return rejected(req, "no richNote in xml");
		}
		return Answer.xml(req, "<list>" + Xml.apiResult(1, "note saved") + ids + "</list>");
	}

	private static Answer rejected(Req req, String msg) {
		return Answer.xml(req, "<list>" + Xml.apiResult(0, msg) + "</list>");
	}

	private static Element child(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (tag.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Text of the direct child, or null when it is missing. */
	private static String text(Element parent, String tag) {
		Element e = child(parent, tag);
		return e == null ? null : e.getTextContent();
	}
}
