// Stand-in for the app's backend server (not the real service): note upload.
package stubserver;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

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
 * Its attList adds (or with deleted 1 drops) attachments by attachmentId, with the md5 of the file
 * uploaded under that name.
 *
 * Notes: POST /api/rsync/attachment/{noteId}/upload.xml and …/resource/{noteId}/upload.xml
 * (multipart skey, file) keep the file's bytes: 200, else 403 for an unknown skey or another user's
 * note. GET /service-api//note/{nid}/show.xml answers noteInfo (the note with its counts and the
 * user's like, collect and focus marks, tags and
 * attachments, its author, comments and share list), with result code 0 and 私有 or 不存在 when the
 * user may not read it. GET /notes-api//note/{nid}/share.xml?uids&groupids shares it. GET
 * /notes-api/note/{nid}/publicshare.xml answers the public URL of the note in msg, a page that the
 * server then serves (title and text). GET /api/richnote/res/{md5}/download.xml (and /app-api/…)
 * answers an uploaded file's bytes with Content-Disposition: attachment; filename=name, 404 if none.
 */
public class NoteApi {

	static void register(Router router) {
		router.post("/rsync/note/upload.xml", NoteApi::upload);
		router.open("POST", "/rsync/attachment/{noteId}/upload.xml", NoteApi::uploadFile);
		router.open("POST", "/rsync/resource/{noteId}/upload.xml", NoteApi::uploadFile);
		router.get("/note/{nid}/show.xml", NoteApi::show);
		router.get("/note/{nid}/share.xml", NoteApi::share);
		router.get("/note/{nid}/publicshare.xml", NoteApi::publicShare);
		router.open("GET", "/public/note/{nid}/index.html", NoteApi::publicPage);
		router.open("GET", "/richnote/res/{md5}/download.xml", NoteApi::download);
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
			Element attList = child((Element) rn, "attList");
			if (attList != null) {
				keepAttachments(store, noteId, attList);
			}
			ids.append("<note id=\"").append(Xml.escape(noteId)).append("\"/>");
		}
		if (ids.length() == 0) {
			return rejected(req, "no richNote in xml");
		}
		return Answer.xml(req, "<list>" + Xml.apiResult(1, "note saved") + ids + "</list>");
	}

	/** Adds, replaces or (deleted 1) drops the note's attachments by attachmentId. */
	private static void keepAttachments(Store store, String noteId, Element attList) {
		List<Store.NoteFile> list = store.attachmentsOf(noteId);
		for (Node an = attList.getFirstChild(); an != null; an = an.getNextSibling()) {
			if (!"attachment".equals(an.getNodeName())) {
				continue;
			}
			Element e = (Element) an;
			String id = text(e, "attachmentId");
			list.removeIf(a -> a.attachmentId.equals(id));
			if ("1".equals(text(e, "deleted"))) {
				continue;
			}
			Store.NoteFile a = new Store.NoteFile();
			a.noteId = noteId;
			a.attachmentId = id;
			a.name = text(e, "name");
			a.size = text(e, "size");
			a.createTime = Store.now();
			for (Store.NoteFile f : store.uploads(noteId)) {
				if (f.name.equals(a.name)) {
					a.md5 = f.md5;
				}
			}
			list.add(a);
		}
		store.setAttachments(noteId, list);
	}

	static Answer uploadFile(Req req) {
		Store store = StubServer.store();
		String noteId = req.pathParam("noteId");
		Store.Note n = store.note(noteId);
		byte[] bytes = req.files.get("file");
		if (req.user == null || (n != null && !n.userId.equals(req.user.userId))) {
			return new Answer(403, "text/plain; charset=UTF-8", new byte[0]);
		}
		if (bytes == null) {
			return new Answer(400, "text/plain; charset=UTF-8", new byte[0]);
		}
		store.upload(noteId, req.fileNames.get("file"), bytes);
		return Answer.apiResult(req, 1, "uploaded");
	}

	/** Why the user may not read the note (with 不存在 or 私有 as the app matches), or null. */
	static String refusal(Store.Note n, Store.User user) {
		if (n == null || "1".equals(n.deleted)) {
			return "笔记不存在";
		}
		if ("0".equals(n.privacy) && !n.userId.equals(user.userId)
				&& !StubServer.store().sharedUsers(n.noteId).contains(user.userId)) {
			return "该笔记为私有笔记";
		}
		return null;
	}

	static Answer show(Req req) {
		Store store = StubServer.store();
		Store.Note n = store.note(req.pathParam("nid"));
		String refused = refusal(n, req.user);
		if (refused != null) {
			return Answer.xml(req, "<noteInfo>" + Xml.el("version", "1.0")
					+ Xml.result(0, refused) + "</noteInfo>");
		}
		List<Store.Comment> comments = store.comments("note", n.noteId);
		List<Store.NoteFile> atts = store.attachmentsOf(n.noteId);
		StringBuilder note = new StringBuilder(FeedApi.note(n));
		note.setLength(note.length() - "</note>".length());
		String uid = req.user.userId;
		note.append(Xml.el("content", n.content)).append(Xml.el("attachmentCount", atts.size()))
				.append(Xml.el("likeCount", store.markCount(Store.LIKE, n.noteId)))
				.append(Xml.el("collectCount", store.markCount(Store.COLLECT, n.noteId)))
				.append(Xml.el("isLiked", store.isMarked(Store.LIKE, uid, n.noteId)))
				.append(Xml.el("hasCollected", store.isMarked(Store.COLLECT, uid, n.noteId)))
				.append(Xml.el("isFocus", store.isMarked(Store.FOCUS, uid, n.noteId))).append("<tagList>");
		for (String tag : store.tags(n.noteId)) {
			note.append("<tag>").append(Xml.el("name", tag)).append("</tag>");
		}
		note.append("</tagList><attachmentList>");
		for (Store.NoteFile a : atts) {
			note.append(attachment(a));
		}
		note.append("</attachmentList></note>");
		StringBuilder commentXml = new StringBuilder();
		for (Store.Comment c : comments) {
			commentXml.append(CommentApi.comment(c));
		}
		StringBuilder shared = new StringBuilder();
		for (String to : store.sharedUsers(n.noteId)) {
			shared.append(Xml.user(store.user(to)));
		}
		StringBuilder groups = new StringBuilder();
		for (String gid : store.sharedGroups(n.noteId)) {
			groups.append("<group>").append(Xml.el("groupId", gid)).append("</group>");
		}
		return Answer.xml(req, "<noteInfo>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ "<richNote>" + note + Xml.user(store.user(n.userId)) + "</richNote><commnetList>"
				+ commentXml + "</commnetList><recommendObj><userList>" + shared
				+ "</userList><groupList>" + groups + "</groupList></recommendObj></noteInfo>");
	}

	/** The attachment as model.Attachment reads it. */
	static String attachment(Store.NoteFile a) {
		return "<attachment>" + Xml.el("attachmentId", a.attachmentId) + Xml.el("noteId", a.noteId)
				+ Xml.el("createTime", a.createTime) + Xml.el("serverPath", a.noteId + "/" + a.name)
				+ Xml.el("md5", a.md5) + Xml.el("name", a.name)
				+ Xml.el("size", a.size) + Xml.el("deleted", 0) + "</attachment>";
	}

	static Answer share(Req req) {
		Store store = StubServer.store();
		Store.Note n = store.note(req.pathParam("nid"));
		String refused = refusal(n, req.user);
		if (refused != null) {
			return Answer.apiResult(req, 0, refused);
		}
		List<String> uids = ids(req.param("uids"));
		for (String uid : uids) {
			if (store.user(uid) == null) {
				return Answer.apiResult(req, 0, "user " + uid + " does not exist");
			}
		}
		store.share(n.noteId, uids, ids(req.param("groupids")));
		for (String uid : uids) {
			store.addRemind(req.user.userId, uid, 6, n.noteId, null, null, null);
		}
		return Answer.apiResult(req, 1, "shared");
	}

	private static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		for (String id : Arrays.asList(list == null ? new String[0] : list.split(","))) {
			if (id.trim().length() > 0) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	static Answer publicShare(Req req) {
		Store store = StubServer.store();
		Store.Note n = store.note(req.pathParam("nid"));
		String refused = refusal(n, req.user);
		if (refused != null) {
			return Answer.apiResult(req, 0, refused);
		}
		store.addPublicLink(n.noteId);
		return Answer.apiResult(req, 1, "http://www.notes-club.example/public/note/" + n.noteId
				+ "/index.html");
	}

	static Answer publicPage(Req req) {
		Store store = StubServer.store();
		Store.Note n = store.note(req.pathParam("nid"));
		if (n == null || "1".equals(n.deleted) || !store.hasPublicLink(n.noteId)) {
			return new Answer(404, "text/plain; charset=UTF-8", new byte[0]);
		}
		return new Answer(200, "text/html; charset=UTF-8", ("<html><head><title>"
				+ Xml.escape(n.title) + "</title></head><body><h1>" + Xml.escape(n.title)
				+ "</h1>" + n.content + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static Answer download(Req req) {
		Store.NoteFile f = StubServer.store().fileByMd5(req.pathParam("md5"));
		if (req.user == null || f == null) {
			return new Answer(404, "text/plain; charset=UTF-8", new byte[0]);
		}
		Answer a = new Answer(200, "application/octet-stream", f.bytes);
		a.headers.put("Content-Disposition", "attachment; filename=" + f.name);
		return a;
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
