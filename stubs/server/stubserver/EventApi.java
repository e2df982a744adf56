// Stand-in for the app's backend server (not the real service): events (activities) and their logos.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Events of the community (Store.Event), as the session user sees them:
 * GET /service-api//activity/list.xml?cid&pid&ps&order&desc&word (J1): activityDTO with page pid (from
 * 1) of ps events, newest made first (order=ctime) or most sign-ups first (order=hot; desc=false
 * turns either round); select=a keeps the user's own (made or signed up for); word keeps those whose
 * title, sponsor, address or text holds it. /club-api//activity/{aid}/show.xml activityInfo (J2);
 * /activity/{aid}/join.xml signs up (J3): code 0 "已经报过名" a second time, "已经过了报名时间" after
 * the sign-up deadline; /activity/{aid}/like.xml (J4): code 0 "不能重复喜欢" a second time. Each event
 * carries its counts and whether the user signed up for it or liked it. The logos: /static/logo/{logo}.
 */
public class EventApi {

	static void register(Router router) {
		router.get("/activity/list.xml", EventApi::list);
		router.get("/activity/{aid}/show.xml", EventApi::show);
		router.get("/activity/{aid}/join.xml", EventApi::join);
		router.get("/activity/{aid}/like.xml", EventApi::like);
		router.open("GET", "/static/logo/{logo}", EventApi::logo);
	}

	static Answer list(Req req) {
		String uid = req.user.userId;
		String word = req.param("word");
		List<Store.Event> list = new ArrayList<Store.Event>();
		for (Store.Event e : StubServer.store().events()) {
			boolean mine = e.userId.equals(uid) || e.attendees.contains(uid);
			String text = e.title + " " + e.sponsor + " " + e.address + " " + e.description;
			if ((!"a".equals(req.param("select")) || mine)
					&& (word == null || word.length() == 0 || text.contains(word))) {
				list.add(e);
			}
		}
		Comparator<Store.Event> order = (a, b) -> a.createTime.compareTo(b.createTime);
		if ("hot".equals(req.param("order"))) {
			order = Comparator.<Store.Event> comparingInt(e -> e.attendees.size()).thenComparing(order);
		}
		list.sort("false".equals(req.param("desc")) ? order : order.reversed());
		StringBuilder xml = new StringBuilder();
		for (Store.Event e : GroupApi.page(req, list)) {
			xml.append(event(e, uid));
		}
		return Answer.xml(req, "<activityDTO>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ "<activityList>" + xml + "</activityList></activityDTO>");
	}

	static Answer show(Req req) {
		Store.Event e = StubServer.store().event(req.pathParam("aid"));
		if (e == null) {
			return Answer.xml(req, "<activityInfo>" + Xml.el("version", "1.0")
					+ Xml.result(0, "活动不存在") + "</activityInfo>");
		}
		return Answer.xml(req, "<activityInfo>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ event(e, req.user.userId) + "</activityInfo>");
	}

	static Answer join(Req req) {
		Store.Event e = StubServer.store().event(req.pathParam("aid"));
		if (e == null) {
			return Answer.apiResult(req, 0, "活动不存在");
		} else if (e.attendees.contains(req.user.userId)) {
			return Answer.apiResult(req, 0, "已经报过名");
		} else if (e.attendTime.compareTo(Store.now()) < 0) {
			return Answer.apiResult(req, 0, "已经过了报名时间");
		}
		e.attendees.add(req.user.userId);
		StubServer.store().addRemind(req.user.userId, e.userId, 27, null, null, e.activityId, e.title);
		return Answer.apiResult(req, 1, "报名成功");
	}

	static Answer like(Req req) {
		Store.Event e = StubServer.store().event(req.pathParam("aid"));
		if (e == null) {
			return Answer.apiResult(req, 0, "活动不存在");
		} else if (e.likes.contains(req.user.userId)) {
			return Answer.apiResult(req, 0, "不能重复喜欢");
		}
		e.likes.add(req.user.userId);
		StubServer.store().addRemind(req.user.userId, e.userId, 12, null, null, e.activityId, e.title);
		return Answer.apiResult(req, 1, "喜欢成功");
	}

	static Answer logo(Req req) throws Exception {
		for (Store.Event e : StubServer.store().events()) {
			if (e.logo.equals(req.pathParam("logo"))) {
				return GroupApi.png(e.logo);
			}
		}
		return new Answer(404, "text/plain; charset=UTF-8", new byte[0]);
	}

	/** The event's fields as Activities.create reads them, for the user. */
	static String event(Store.Event e, String userId) {
		return "<activity>" + Xml.el("activityId", e.activityId) + Xml.el("title", e.title)
				+ Xml.el("logo", e.logo) + Xml.el("sponsor", e.sponsor)
				+ Xml.el("userId", e.userId) + Xml.el("address", e.address)
				+ Xml.el("fee", e.fee) + Xml.el("description", e.description)
				+ Xml.el("likeCount", e.likes.size())
				+ Xml.el("commentCount", StubServer.store().comments("activity", e.activityId).size())
				+ Xml.el("attendCount", e.attendees.size())
				+ Xml.el("startTime", e.startTime) + Xml.el("endTime", e.endTime)
				+ Xml.el("attendTime", e.attendTime) + Xml.el("createTime", e.createTime)
				+ Xml.el("hasAttend", e.attendees.contains(userId))
				+ Xml.el("hasLike", e.likes.contains(userId)) + "</activity>";
	}
}
