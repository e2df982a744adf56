// Stand-in for the app's backend server (not the real service): reminders (notification-new).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A reminder's tab is its type: 9 @mention, 2 comment, 6 recommendation, any other type "100".
 * GET /iknowing-api//notification-new/list.xml?ps&mid&desc[&mtype] answers rsyncMessageRemindDTO
 * with a page of the session user's reminders of tab mtype (100 when absent), paged as message
 * lists are (MessageApi.page). GET /iknowing-api/notification-new/{id}/read.xml marks one read;
 * GET /iknowing-api/notification-new/read.xml?mid&mtype marks the tab's reminders up to id mid read.
 * The unread counts: FeedApi. Reminders come from the seed and from the handlers of the actions they
 * tell of (Store.addRemind).
 */
public class RemindApi {

	static void register(Router router) {
		router.get("/notification-new/list.xml", RemindApi::list);
		router.get("/notification-new/{id}/read.xml", RemindApi::readOne);
		router.get("/notification-new/read.xml", RemindApi::readUpTo);
	}

	static Answer list(Req req) {
		Store store = StubServer.store();
		List<Store.Remind> page;
		try {
			page = MessageApi.page(tab(store.remindsOf(req.user.userId), req.param("mtype")),
					r -> r.messageId, req);
		} catch (NumberFormatException e) {
			return Answer.xml(req, "<rsyncMessageRemindDTO>" + Xml.el("version", "1.0")
					+ Xml.result(0, "ps and mid must be numbers") + "</rsyncMessageRemindDTO>");
		}
		StringBuilder xml = new StringBuilder();
		Map<String, Store.User> users = new LinkedHashMap<String, Store.User>();
		for (Store.Remind r : page) {
			Store.User from = store.user(r.fromUserId);
			Store.Note note = store.note(r.noteId);
			String noteTitle = note == null ? null : note.title;
			xml.append("<messageRemind>").append(Xml.el("messageId", r.messageId))
					.append(Xml.el("fromUserId", r.fromUserId))
					.append(Xml.el("fromNickName", from == null ? r.fromNickName : from.nickName))
					.append(Xml.el("toUserId", r.toUserId))
					.append(Xml.el("toNickName", req.user.nickName))
					.append(Xml.el("messageType", r.messageType)).append(Xml.el("noteId", r.noteId))
					.append(Xml.el("noteTitle", noteTitle)).append(Xml.el("scopeId", r.scopeId))
					.append(Xml.el("scopeTitle", r.scopeTitle == null ? noteTitle : r.scopeTitle))
					.append(Xml.el("communityId", store.community().communityId))
					.append(Xml.el("deleted", 0)).append(Xml.el("commentContent", r.commentContent))
					.append(Xml.el("createTime", r.createTime))
					.append(Xml.el("readed", r.readed ? 1 : 0)).append("</messageRemind>");
			if (from != null) {
				users.put(from.userId, from);
			}
		}
		StringBuilder userXml = new StringBuilder();
		for (Store.User u : users.values()) {
			userXml.append(Xml.user(u));
		}
		return Answer.xml(req, "<rsyncMessageRemindDTO>" + Xml.el("version", "1.0")
				+ Xml.result(1, "") + "<msgRemindList>" + xml + "</msgRemindList><userList>"
				+ userXml + "</userList></rsyncMessageRemindDTO>");
	}

	static Answer readOne(Req req) {
		for (Store.Remind r : StubServer.store().remindsOf(req.user.userId)) {
			if (r.messageId.equals(req.pathParam("id"))) {
				r.readed = true;
				return Answer.apiResult(req, 1, "");
			}
		}
		return Answer.apiResult(req, 0, "no such reminder");
	}

	static Answer readUpTo(Req req) {
		long mid;
		try {
			mid = Long.parseLong(req.param("mid"));
		} catch (NumberFormatException e) {
			return Answer.apiResult(req, 0, "mid must be a number");
		}
		for (Store.Remind r : tab(StubServer.store().remindsOf(req.user.userId), req.param("mtype"))) {
			if (Long.parseLong(r.messageId) <= mid) {
				r.readed = true;
			}
		}
		return Answer.apiResult(req, 1, "");
	}

	/** The reminders of one tab: type mtype, or for "100" or none every type but 2, 6 and 9. */
	private static List<Store.Remind> tab(List<Store.Remind> all, String mtype) {
		boolean other = mtype == null || mtype.equals("100");
		List<Store.Remind> list = new ArrayList<Store.Remind>();
		for (Store.Remind r : all) {
			int t = r.messageType;
			if (other ? t != 2 && t != 6 && t != 9 : String.valueOf(t).equals(mtype)) {
				list.add(r);
			}
		}
		return list;
	}
}
