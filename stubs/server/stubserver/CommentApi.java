// Stand-in for the app's backend server (not the real service): comments on notes and activities.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET /iknowing-api//note/{id}/comment.xml?maxCid&ps answers rsyncCommentDTO: the ps newest comments on
 * note id (on activity id when no note has it) older than comment maxCid ("0" = from the newest),
 * newest first, with their authors. POST /iknowing-api/comment/{id}/add.xml?skey (form content, cid,
 * type note or activity) keeps a comment of the session user; code 0 when the text is empty or the
 * note cannot be read by the user. Comments are kept per (type, id): Store.comments.
 */
public class CommentApi {

	static void register(Router router) {
		router.get("/note/{id}/comment.xml", CommentApi::list);
		router.post("/comment/{id}/add.xml", CommentApi::add);
	}

	static Answer list(Req req) {
		Store store = StubServer.store();
		String id = req.pathParam("id");
		long maxCid;
		int ps;
		try {
			maxCid = Long.parseLong(req.param("maxCid"));
			ps = Integer.parseInt(req.param("ps"));
		} catch (NumberFormatException e) {
			return Answer.xml(req, "<rsyncCommentDTO>" + Xml.el("version", "1.0")
					+ Xml.result(0, "maxCid and ps must be numbers") + "</rsyncCommentDTO>");
		}
		String type = store.note(id) != null ? "note" : "activity";
		StringBuilder comments = new StringBuilder();
		Map<String, Store.User> users = new LinkedHashMap<String, Store.User>();
		int n = 0;
		for (Store.Comment c : store.comments(type, id)) {
			if (n < ps && (maxCid == 0 || c.commentId < maxCid)) {
				comments.append(comment(c));
				users.put(c.userId, store.user(c.userId));
				n++;
			}
		}
		StringBuilder userXml = new StringBuilder();
		for (Store.User u : users.values()) {
			userXml.append(Xml.user(u));
		}
		return Answer.xml(req, "<rsyncCommentDTO>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ "<commentList>" + comments + "</commentList><userList>" + userXml
				+ "</userList></rsyncCommentDTO>");
	}

	static Answer add(Req req) {
		Store store = StubServer.store();
		String id = req.pathParam("id");
		String type = req.param("type");
		String content = req.param("content");
		if (content == null || content.trim().length() == 0) {
			return Answer.apiResult(req, 0, "评论内容不能为空");
		}
		if ("note".equals(type)) {
			String refused = NoteApi.refusal(store.note(id), req.user);
			if (refused != null) {
				return Answer.apiResult(req, 0, refused);
			}
		} else if (!"activity".equals(type)) {
			return Answer.apiResult(req, 0, "type must be note or activity");
		}
		Store.Comment c = store.addComment(type, id, req.user.userId, content);
		// the note's author or the event's sponsor, then each user named "@name " as the app writes it
		boolean note = "note".equals(type);
		String owner = note ? store.note(id).userId : store.event(id).userId;
		String noteId = note ? id : null;
		String title = note ? null : store.event(id).title;
		store.addRemind(req.user.userId, owner, note ? 2 : 13, noteId, content, id, title);
		for (Store.User u : store.users()) {
			if ((content + " ").contains("@" + u.nickName + " ")) {
				store.addRemind(req.user.userId, u.userId, note ? 9 : 23, noteId, content, id, title);
			}
		}
		return Answer.apiResult(req, 1, String.valueOf(c.commentId));
	}

	/** The comment as model.Comment reads it. */
	static String comment(Store.Comment c) {
		return "<comment>" + Xml.el("commentId", c.commentId) + Xml.el("content", c.content)
				+ Xml.el("noteId", c.targetId) + Xml.el("userId", c.userId)
				+ Xml.el("communityId", StubServer.store().community().communityId)
				+ Xml.el("createTime", c.createTime) + "</comment>";
	}
}
