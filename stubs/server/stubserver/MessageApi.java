// Stand-in for the app's backend server (not the real service): private messages.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A conversation is every message between two users; its first message's id is each message's
 * parentId, and any of its message ids names it.
 * GET /iknowing-api//message/list.xml?ps&mid&desc answers rsyncMessageDTO with the session user's
 * messages, sent and received, newest first: the ps newest when mid is "0", else the ps next to
 * mid, older (desc=true) or newer (desc=false) than it.
 * GET /iknowing-api//message/{mid}/sublist.xml answers the conversation of message mid, oldest first.
 * POST /iknowing-api//message/{mid}/replay.xml (form content) adds a message to the other user of
 * that conversation. GET /iknowing-api/message/read.xml?uid marks what uid sent the user read.
 */
public class MessageApi {

	static void register(Router router) {
		router.get("/message/list.xml", MessageApi::list);
		router.get("/message/{mid}/sublist.xml", MessageApi::sublist);
		router.post("/message/{mid}/replay.xml", MessageApi::reply);
		router.get("/message/read.xml", MessageApi::read);
	}

	static Answer list(Req req) {
		try {
			List<Store.PrivateMessage> page = page(StubServer.store().messagesOf(req.user.userId),
					m -> m.messageId, req);
			return dto(req, page);
		} catch (NumberFormatException e) {
			return Answer.xml(req, "<rsyncMessageDTO>" + Xml.el("version", "1.0")
					+ Xml.result(0, "ps and mid must be numbers") + "</rsyncMessageDTO>");
		}
	}

	static Answer sublist(Req req) {
		Store.PrivateMessage m = mine(req);
		if (m == null) {
			return Answer.xml(req, "<rsyncMessageDTO>" + Xml.el("version", "1.0")
					+ Xml.result(0, "私信不存在") + "</rsyncMessageDTO>");
		}
		return dto(req, StubServer.store().conversation(m.fromUserId, m.toUserId));
	}

	static Answer reply(Req req) {
		Store.PrivateMessage m = mine(req);
		String content = req.param("content");
		if (m == null) {
			return Answer.apiResult(req, 0, "私信不存在");
		}
		if (content == null || content.trim().length() == 0) {
			return Answer.apiResult(req, 0, "content is required");
		}
		String to = m.fromUserId.equals(req.user.userId) ? m.toUserId : m.fromUserId;
		return Answer.apiResult(req, 1, StubServer.store().addMessage(req.user.userId, to, content).messageId);
	}

	static Answer read(Req req) {
		String uid = req.param("uid");
		if (StubServer.store().user(uid) == null) {
			return Answer.apiResult(req, 0, "no such user");
		}
		for (Store.PrivateMessage m : StubServer.store().unreadMessages(req.user.userId)) {
			if (m.fromUserId.equals(uid)) {
				m.readed = true;
			}
		}
		return Answer.apiResult(req, 1, "");
	}

	/** The message {mid} when the session user sent or received it. */
	private static Store.PrivateMessage mine(Req req) {
		Store.PrivateMessage m = StubServer.store().message(req.pathParam("mid"));
		if (m == null || !(m.fromUserId.equals(req.user.userId) || m.toUserId.equals(req.user.userId))) {
			return null;
		}
		return m;
	}

	private static Answer dto(Req req, List<Store.PrivateMessage> list) {
		Store store = StubServer.store();
		StringBuilder msgs = new StringBuilder();
		Map<String, Store.User> users = new LinkedHashMap<String, Store.User>();
		for (Store.PrivateMessage m : list) {
			msgs.append("<message>").append(Xml.el("messageId", m.messageId))
					.append(Xml.el("user1Id", m.fromUserId)).append(Xml.el("user2Id", m.toUserId))
					.append(Xml.el("content", m.content)).append(Xml.el("createTime", m.createTime))
					.append(Xml.el("parentId", store.conversation(m.fromUserId, m.toUserId).get(0).messageId))
					.append(Xml.el("readed", m.readed ? 1 : 0)).append("</message>");
			users.put(m.fromUserId, store.user(m.fromUserId));
			users.put(m.toUserId, store.user(m.toUserId));
		}
		StringBuilder userXml = new StringBuilder();
		for (Store.User u : users.values()) {
			userXml.append(Xml.user(u));
		}
		return Answer.xml(req, "<rsyncMessageDTO>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ "<msgList>" + msgs + "</msgList><userList>" + userXml + "</userList></rsyncMessageDTO>");
	}

	/**
	 * One page of a list ordered newest (highest id) first, by the query's ps, mid and desc: the ps
	 * newest when mid is 0, else the ps nearest to mid that are older (desc=true) or newer than it.
	 */
	static <T> List<T> page(List<T> newestFirst, Function<T, String> id, Req req) {
		int ps = Integer.parseInt(req.param("ps"));
		long mid = Long.parseLong(req.param("mid"));
		boolean older = !"false".equals(req.param("desc"));
		List<T> page = new ArrayList<T>();
		for (int i = 0; i < newestFirst.size(); i++) {
			// newer ones are taken from the oldest up, so that the page sits next to mid
			T t = newestFirst.get(mid == 0 || older ? i : newestFirst.size() - 1 - i);
			long n = Long.parseLong(id.apply(t));
			if (page.size() < ps && (mid == 0 || (older ? n < mid : n > mid))) {
				page.add(mid == 0 || older ? page.size() : 0, t);
			}
		}
		return page;
	}
}
