// Stand-in for the app's backend server (not the real service): community feed, notice and unread counts.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /iknowing-api/feed/list.xml?fid&ps&cid&desc=true answers a feedDTO page of the community cid: the
 * ps newest items older than feed id fid ("0" = from the newest) whose note is still published, newest
 * first, with the notes and authors they point to, the notes' attachments and their commps newest
 * comments (the app always sends desc=true).
 * GET /notes-api//notice.xml?revision answers noteInfo with the community notice when its revision is
 * newer than the one given, else result code 0.
 * GET /iknowing-api/notification-new/unread.xml answers the session user's unread reminders as
 * "at;comment;share;other" in an aPIResult msg;
 * GET /iknowing-api/message/unread/count.xml the unread private messages. Upload: see NoteApi.
 */
public class FeedApi {

	static void register(Router router) {
		router.get("/feed/list.xml", FeedApi::list);
		router.get("/notice.xml", FeedApi::notice);
		router.get("/notification-new/unread.xml", FeedApi::unreadReminds);
		router.get("/message/unread/count.xml", FeedApi::unreadMessages);
		NoteApi.register(router);
	}

	static Answer list(Req req) {
		Store store = StubServer.store();
		int fid;
		int ps;
		int commps;
		try {
			fid = Integer.parseInt(req.param("fid"));
			ps = Integer.parseInt(req.param("ps"));
			commps = req.param("commps") == null ? 10 : Integer.parseInt(req.param("commps"));
		} catch (NumberFormatException e) {
			return Answer.xml(req, "<feedDTO>" + Xml.el("version", "1.0")
					+ Xml.result(0, "fid and ps must be numbers") + "</feedDTO>");
		}
		String cid = req.param("cid");
		List<Store.FeedItem> page = new ArrayList<Store.FeedItem>();
		List<Store.FeedItem> all = store.feed();
		for (int i = all.size() - 1; i >= 0 && page.size() < ps; i--) {
			Store.FeedItem f = all.get(i);
			Store.Note n = store.note(f.objectId);
			// a note made private or deleted since is no longer shown
			if (f.scopeId.equals(cid) && (fid == 0 || f.feedId < fid)
					&& !"0".equals(n.privacy) && !"1".equals(n.deleted)) {
				page.add(f);
			}
		}
		StringBuilder feeds = new StringBuilder();
		Map<String, Store.Note> notes = new LinkedHashMap<String, Store.Note>();
		Map<String, Store.User> users = new LinkedHashMap<String, Store.User>();
		for (Store.FeedItem f : page) {
			feeds.append("<feed>").append(Xml.el("feedId", f.feedId))
					.append(Xml.el("userId", f.userId)).append(Xml.el("type", f.type))
					.append(Xml.el("scopeType", f.scopeType))
					.append(Xml.el("scopeId", f.scopeId))
					.append(Xml.el("objectType", f.objectType))
					.append(Xml.el("objectId", f.objectId))
					.append(Xml.el("createTime", f.createTime)).append("</feed>");
			Store.Note n = store.note(f.objectId);
			notes.put(n.noteId, n);
			users.put(n.userId, store.user(n.userId));
		}
		StringBuilder noteXml = new StringBuilder();
		// the notes' attachments and newest comments (commps a note), with the comments' authors
		StringBuilder atts = new StringBuilder();
		StringBuilder comments = new StringBuilder();
		for (Store.Note n : notes.values()) {
			noteXml.append(note(n));
			for (Store.NoteFile a : store.attachmentsOf(n.noteId)) {
				atts.append(NoteApi.attachment(a));
			}
			List<Store.Comment> list = store.comments("note", n.noteId);
			for (Store.Comment c : list.subList(0, Math.min(list.size(), commps))) {
				comments.append(CommentApi.comment(c));
				users.put(c.userId, store.user(c.userId));
			}
		}
		StringBuilder userXml = new StringBuilder();
		for (Store.User u : users.values()) {
			userXml.append(Xml.user(u));
		}
		return Answer.xml(req, "<feedDTO>" + Xml.el("version", "1.0")
				+ Xml.result(1, "") + "<feedList>" + feeds + "</feedList><noteList>"
				+ noteXml + "</noteList><userList>" + userXml + "</userList><attachmentList>" + atts
				+ "</attachmentList><commentList>" + comments + "</commentList></feedDTO>");
	}

	static Answer notice(Req req) {
		Store store = StubServer.store();
		long revision;
		try {
			revision = Long.parseLong(req.param("revision"));
		} catch (NumberFormatException e) {
			revision = 0;
		}
		Store.Note n = store.notice();
		if (n == null || store.noticeRevision() <= revision) {
			return Answer.xml(req, "<noteInfo>" + Xml.el("version", "1.0")
					+ Xml.result(0, "no new notice") + "</noteInfo>");
		}
		String note = "<note>" + Xml.el("noteId", n.noteId) + Xml.el("title", n.title)
				+ Xml.el("content", n.content) + Xml.el("privacy", n.privacy)
				+ Xml.el("userId", n.userId) + Xml.el("createTime", n.createTime)
				+ Xml.el("revision", store.noticeRevision()) + "</note>";
		return Answer.xml(req, "<noteInfo>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ "<richNote>" + note + Xml.user(store.user(n.userId)) + "</richNote></noteInfo>");
	}

	static Answer unreadReminds(Req req) {
		int at = 0;
		int comment = 0;
		int share = 0;
		int other = 0;
		for (Store.Remind r : StubServer.store().unreadReminds(req.user.userId)) {
			if (r.messageType == 9) {
				at++;
			} else if (r.messageType == 2) {
				comment++;
			} else if (r.messageType == 6) {
				share++;
			} else {
				other++;
			}
		}
		return Answer.apiResult(req, 1, at + ";" + comment + ";" + share + ";" + other);
	}

	static Answer unreadMessages(Req req) {
		return Answer.apiResult(req, 1,
				String.valueOf(StubServer.store().unreadMessages(req.user.userId).size()));
	}

	/** The note's own fields, as model.Note.create reads them. */
	static String note(Store.Note n) {
		return "<note>" + Xml.el("noteId", n.noteId) + Xml.el("title", n.title)
				+ Xml.el("description", n.description) + Xml.el("privacy", n.privacy)
				+ Xml.el("userId", n.userId) + Xml.el("categoryId", n.categoryId)
				+ Xml.el("deleted", n.deleted) + Xml.el("createTime", n.createTime)
				+ Xml.el("updateTime", n.updateTime)
				+ Xml.el("commentCount", StubServer.store().comments("note", n.noteId).size()) + "</note>";
	}
}
