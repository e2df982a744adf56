// Stand-in for the app's backend server (not the real service): groups and their logos.
package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups of the community (Store.Group), as the session user sees them:
 * GET /iknowing-api//group/all.xml?cid&pid&ps all groups, page pid (from 1) of ps; with publicTag=true
 * the public ones, unpaged (H1, H2); /group/joined.xml?cid&pid&ps the user's groups (H3), each
 * groupDTO with totalUnread = the unread notes of all joined groups;
 * /group/{gid}/show.xml aPIGroup with its members (H4); /group/{gid}/join.xml (H5) answers by the
 * group's rule: code 1 joined, code 2 waiting for the creator, code 0 already a member or already
 * waiting; /service-api//group/{g1,g2}/joinBatchGroups.xml joins several (H6);
 * /group/{gid}/approve.xml?requestUserId&accept the creator accepts or rejects a request (H7);
 * /group/{gid}/member.xml?scope&ut members (scope 0) updated after ut (epoch ms; 0 = all), oldest
 * first, or the applicants (scope 1, creator only) (H8); /group/{gid}/access.xml the visit that
 * clears the unread count (H9); /notes-api//group/{gid}/notelist.xml?pid&ps the group's notes, newest
 * first (H10). The logos: /static/logo/group/{logo}.
 */
public class GroupApi {

	static void register(Router router) {
		router.get("/group/all.xml", GroupApi::all);
		router.get("/group/joined.xml", GroupApi::joined);
		router.get("/group/{gid}/show.xml", GroupApi::show);
		router.get("/group/{gid}/join.xml", GroupApi::join);
		router.get("/group/{gids}/joinBatchGroups.xml", GroupApi::joinAll);
		router.get("/group/{gid}/approve.xml", GroupApi::approve);
		router.get("/group/{gid}/member.xml", GroupApi::members);
		router.get("/group/{gid}/access.xml", GroupApi::access);
		router.get("/group/{gid}/notelist.xml", GroupApi::notes);
		router.open("GET", "/static/logo/group/{logo}", GroupApi::logo);
	}

	static Answer all(Req req) {
		List<Store.Group> list = StubServer.store().groups();
		if ("true".equals(req.param("publicTag"))) {
			List<Store.Group> open = new ArrayList<Store.Group>();
			for (Store.Group g : list) {
				if ("1".equals(g.privacy)) {
					open.add(g);
				}
			}
			return groupDTO(req, open);
		}
		return groupDTO(req, page(req, list));
	}

	static Answer joined(Req req) {
		return groupDTO(req, page(req, StubServer.store().joinedGroups(req.user.userId)));
	}

	static Answer show(Req req) {
		Store.Group g = StubServer.store().group(req.pathParam("gid"));
		if (g == null) {
			// the app reads aPIGroup without a check: an empty one with result code 0
			return Answer.xml(req, "<aPIGroup>" + Xml.result(0, "小组不存在") + "</aPIGroup>");
		}
		StringBuilder members = new StringBuilder();
		for (Store.GroupMember m : g.members.values()) {
			members.append(Xml.user(StubServer.store().user(m.userId)));
		}
		String xml = group(g, req.user.userId);
		return Answer.xml(req, "<aPIGroup>" + xml.substring("<group>".length(), xml.length()
				- "</group>".length()) + "<memberList>" + members + "</memberList></aPIGroup>");
	}

	static Answer join(Req req) {
		Store store = StubServer.store();
		Store.Group g = store.group(req.pathParam("gid"));
		if (g == null) {
			return Answer.apiResult(req, 0, "小组不存在");
		}
		String outcome = ask(store, g, req.user.userId);
		if (outcome.equals("member")) {
			return Answer.apiResult(req, 0, "已经是小组成员");
		} else if (outcome.equals("pending")) {
			return Answer.apiResult(req, 0, "已提交申请，等待审核");
		} else if (outcome.equals("requested")) {
			return Answer.apiResult(req, 2, "申请已提交");
		}
		return Answer.apiResult(req, 1, "加入成功");
	}

	static Answer joinAll(Req req) {
		Store store = StubServer.store();
		List<Store.Group> list = new ArrayList<Store.Group>();
		for (String gid : req.pathParam("gids").split(",")) {
			Store.Group g = store.group(gid.trim());
			if (g == null) {
				return Answer.apiResult(req, 0, "小组不存在: " + gid);
			}
			list.add(g);
		}
		for (Store.Group g : list) {
			ask(store, g, req.user.userId);
		}
		return Answer.apiResult(req, 1, "已申请加入");
	}

	/** The user asks to join (Store.joinGroup); the creator is reminded of a request or a join. */
	private static String ask(Store store, Store.Group g, String userId) {
		String outcome = store.joinGroup(g, userId);
		if (outcome.equals("requested") || outcome.equals("joined")) {
			store.addRemind(userId, g.creatorId, outcome.equals("joined") ? 26 : 22, null, null,
					g.groupId, g.name);
		}
		return outcome;
	}

	static Answer approve(Req req) {
		Store store = StubServer.store();
		Store.Group g = store.group(req.pathParam("gid"));
		if (g == null || !g.creatorId.equals(req.user.userId)) {
			return Answer.apiResult(req, 0, "只有组长可以审批");
		}
		boolean accept = "true".equals(req.param("accept"));
		if (!store.approveRequest(g, req.param("requestUserId"), accept)) {
			return Answer.apiResult(req, 0, "没有这个申请");
		}
		return Answer.apiResult(req, 1, accept ? "Succeed to approve" : "Succeed to reject");
	}

	static Answer members(Req req) throws Exception {
		Store store = StubServer.store();
		Store.Group g = store.group(req.pathParam("gid"));
		StringBuilder list = new StringBuilder("<list>");
		if (g != null && "1".equals(req.param("scope"))) {
			if (g.creatorId.equals(req.user.userId)) {
				for (String uid : g.requests.keySet()) {
					list.append(member(store.user(uid), g.requests.get(uid)));
				}
			}
		} else if (g != null && ("1".equals(g.privacy) || g.members.containsKey(req.user.userId))) {
			long ut = Long.parseLong(req.param("ut"));
			List<Store.GroupMember> ms = new ArrayList<Store.GroupMember>(g.members.values());
			ms.sort((a, b) -> a.updateTime.compareTo(b.updateTime));
			for (Store.GroupMember m : ms) {
				if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.updateTime).getTime() > ut) {
					list.append(member(store.user(m.userId), m.updateTime));
				}
			}
		}
		return Answer.xml(req, list + "</list>");
	}

	static Answer access(Req req) {
		Store.Group g = StubServer.store().group(req.pathParam("gid"));
		Store.GroupMember m = g == null ? null : g.members.get(req.user.userId);
		if (m == null) {
			return Answer.apiResult(req, 0, "不是小组成员");
		}
		m.accessTime = Store.now();
		return Answer.apiResult(req, 1, "refreshed");
	}

	static Answer notes(Req req) {
		Store store = StubServer.store();
		Store.Group g = store.group(req.pathParam("gid"));
		if (g == null || !"1".equals(g.privacy) && !g.members.containsKey(req.user.userId)) {
			return Answer.xml(req, "<simpleNoteDTO>" + Xml.el("version", "1.0")
					+ Xml.result(0, "私有小组") + "</simpleNoteDTO>");
		}
		List<Store.Note> list = new ArrayList<Store.Note>();
		for (int i = g.notes.size() - 1; i >= 0; i--) {
			Store.Note n = store.note(g.notes.get(i).noteId);
			if (n != null && !"1".equals(n.deleted)) {
				list.add(n);
			}
		}
		StringBuilder xml = new StringBuilder();
		for (Store.Note n : page(req, list)) {
			xml.append(FeedApi.note(n));
		}
		return Answer.xml(req, "<simpleNoteDTO>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ "<noteList>" + xml + "</noteList></simpleNoteDTO>");
	}

	static Answer logo(Req req) throws IOException {
		for (Store.Group g : StubServer.store().groups()) {
			if (g.logo.equals(req.pathParam("logo"))) {
				return png(g.logo);
			}
		}
		return new Answer(404, "text/plain; charset=UTF-8", new byte[0]);
	}

	/** Page pid (from 1) of ps items; all items when either is missing or not a number. */
	static <T> List<T> page(Req req, List<T> all) {
		try {
			int pid = Integer.parseInt(req.param("pid"));
			int ps = Integer.parseInt(req.param("ps"));
			int from = Math.max(0, (pid - 1) * ps);
			return all.subList(Math.min(from, all.size()), Math.min(from + ps, all.size()));
		} catch (NumberFormatException e) {
			return all;
		}
	}

	static Answer groupDTO(Req req, List<Store.Group> list) {
		Store store = StubServer.store();
		int total = 0;
		for (Store.Group g : store.joinedGroups(req.user.userId)) {
			total += store.unreadCount(g, req.user.userId);
		}
		StringBuilder xml = new StringBuilder();
		for (Store.Group g : list) {
			xml.append(group(g, req.user.userId));
		}
		return Answer.xml(req, "<groupDTO>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ Xml.el("totalUnread", total) + "<groupList>" + xml + "</groupList></groupDTO>");
	}

	/**
	 * The group as the user sees it: userStatus 2 member, 1 waiting, 0 neither; approveCount the
	 * requests waiting (for the creator only); unreadCount and accessTime the user's own.
	 */
	static String group(Store.Group g, String userId) {
		Store store = StubServer.store();
		Store.GroupMember m = g.members.get(userId);
		String status = m != null ? "2" : g.requests.containsKey(userId) ? "1" : "0";
		int approve = g.creatorId.equals(userId) ? g.requests.size() : 0;
		return "<group>" + Xml.el("groupId", g.groupId) + Xml.el("name", g.name)
				+ Xml.el("logo", g.logo) + Xml.el("creator", store.user(g.creatorId).nickName)
				+ Xml.el("memberCount", g.members.size()) + Xml.el("noteCount", g.notes.size())
				+ Xml.el("approveCount", approve)
				+ Xml.el("communityId", store.community().communityId)
				+ Xml.el("introduction", g.introduction) + Xml.el("privacy", g.privacy)
				+ Xml.el("unreadCount", store.unreadCount(g, userId))
				+ Xml.el("createTime", g.createTime)
				+ Xml.el("accessTime", m == null ? null : m.accessTime)
				+ Xml.el("userStatus", status) + "</group>";
	}

	/** A member or applicant, with the time its membership or request changed. */
	static String member(Store.User u, String updateTime) {
		String xml = Xml.user(u);
		return xml.substring(0, xml.length() - "</user>".length())
				+ Xml.el("updateTime", updateTime) + "</user>";
	}

	/** A logo: a 64x64 PNG of one solid colour, a different one for each name. */
	static Answer png(String name) throws IOException {
		return Answer.solidImage((name.hashCode() & 0xff) / 256f, "png");
	}
}
