// Stand-in for the app's backend server (not the real service): people, profiles, follows, friends,
// contacts, private messages sent and portraits.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * B1 GET /service-api/user/{uid}/show.xml: userInfo with the user (absolute picture URL, counts of
 * follows, fans, published notes, friends, likes and collects,
 * isFollowed and isFriend as the session user sees them). B2 GET user/{uid}/profile.xml: fullUser.
 * B3 POST profile/update.xml (form xml = &lt;profile&gt;): the session user's profile. B5 POST
 * multipart sync/avatar/upload.xml (parts skey, avatar): a new portrait, or HTTP 400 for none or
 * one that is not an image (the app reads only the status). C12 GET
 * notelist/public/{uid}.xml?pid&amp;ps: noteListInfo, the user's published notes, newest first.
 * G2 friend/accept.xml?uids, G3 friend/reject.xml?uids: answer the requests of uids to the session
 * user. G6 friend/list.xml: the community's people but the session user (isFollowed). G7
 * user/{uid}/follow.xml, G8 user/{uid,uid}/followBatchUsers.xml: follows. G9 user/{uid}/fanslist.xml,
 * G10 user/{uid}/followlist.xml: userListInfo. G11 user/contact.xml: contactDTO, the community's
 * people but the session user, with phone numbers from their profiles. K1 POST message/send.xml
 * (form uid, content): a private message. GET /static/photo/{picture} (or /static/photo/0/{a}/{b}/{uid}.jpg):
 * the user's uploaded portrait, or a plain square in a colour of the user's own.
 */
public class PeopleApi {

	static final String PHOTO_HOST = "http://photos.example/static/photo";

	static void register(Router router) {
		router.get("/user/{uid}/show.xml", PeopleApi::show);
		router.get("/user/{uid}/profile.xml", PeopleApi::profile);
		router.post("/profile/update.xml", PeopleApi::updateProfile);
		router.post("/sync/avatar/upload.xml", PeopleApi::uploadHead);
		router.get("/notelist/public/{file}", PeopleApi::publicNotes);
		router.get("/friend/accept.xml", req -> answer(req, true));
		router.get("/friend/reject.xml", req -> answer(req, false));
		router.get("/friend/list.xml", PeopleApi::people);
		router.get("/user/{uid}/follow.xml", PeopleApi::follow);
		router.get("/user/{uids}/followBatchUsers.xml", PeopleApi::follow);
		router.get("/user/{uid}/fanslist.xml", req -> userList(req, true));
		router.get("/user/{uid}/followlist.xml", req -> userList(req, false));
		router.get("/user/contact.xml", PeopleApi::contacts);
		router.post("/message/send.xml", PeopleApi::sendMessage);
		router.open("GET", "/static/photo/{dir}/{file}", PeopleApi::photo);
		router.open("GET", "/static/photo/0/{a}/{b}/{file}", PeopleApi::photo);
	}

	/** The user's tags with what the session user sees of it, and its counts. */
	static String person(Req req, Store.User u, boolean absolutePicture) {
		Store store = StubServer.store();
		Store.Profile p = store.profile(u.userId);
		String user = Xml.user(u);
		if (absolutePicture) {
			user = user.replace(Xml.el("picture", u.picture), Xml.el("picture", PHOTO_HOST + u.picture));
		}
		int friends = 0;
		for (Store.User o : store.users()) {
			friends += store.friendState(u.userId, o.userId) == 1 ? 1 : 0;
		}
		int published = store.publicNotes(u.userId).size();
		return user.replace("</user>", Xml.el("introduction", p.introduction)
				+ Xml.el("followCount", store.follows(u.userId, false).size())
				+ Xml.el("fansCount", store.follows(u.userId, true).size())
				+ Xml.el("shareCount", published) + Xml.el("publicCount", published)
				+ Xml.el("friendCount", friends)
				+ Xml.el("likeCount", store.marked(Store.LIKE, u.userId).size())
				+ Xml.el("collectCount", store.marked(Store.COLLECT, u.userId).size())
				+ Xml.el("isFollowed", store.follows(req.user.userId, false).contains(u.userId) ? 1 : 0)
				+ Xml.el("isFriend", store.friendState(req.user.userId, u.userId)) + "</user>");
	}

	static Answer show(Req req) {
		Store.User u = StubServer.store().user(req.pathParam("uid"));
		if (u == null) {
			return Answer.xml(req, "<userInfo>" + Xml.el("version", "1.0")
					+ Xml.result(0, "用户不存在") + "</userInfo>");
		}
		StringBuilder notes = new StringBuilder();
		for (Store.Note n : StubServer.store().publicNotes(u.userId)) {
			notes.append(FeedApi.note(n));
		}
		return Answer.xml(req, "<userInfo>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ person(req, u, true) + "<shareList>" + notes + "</shareList></userInfo>");
	}

	static Answer profile(Req req) {
		Store.User u = StubServer.store().user(req.pathParam("uid"));
		if (u == null) {
			return Answer.xml(req, "<fullUser>" + Xml.el("version", "1.0")
					+ Xml.result(0, "用户不存在") + "</fullUser>");
		}
		Store.Profile p = StubServer.store().profile(u.userId);
		return Answer.xml(req, "<fullUser>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ person(req, u, false) + "<profile>" + Xml.el("sex", u.sex)
				+ Xml.el("address", p.address) + Xml.el("birthday", p.birthday)
				+ Xml.el("introduction", p.introduction) + Xml.el("im", p.im)
				+ Xml.el("email", p.email) + Xml.el("mobileNumber", p.mobileNumber)
				+ Xml.el("schoolName1", p.schoolName1) + Xml.el("schoolDept1", p.schoolDept1)
				+ "</profile></fullUser>");
	}

	/** Stores each field the profile XML gives; a sex other than 0 or 1 is kept as 2 (保密). */
	static Answer updateProfile(Req req) throws Exception {
		String xml = req.param("xml");
		org.w3c.dom.Element e;
		try {
			e = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)))
					.getDocumentElement();
		} catch (Exception bad) {
			return Answer.apiResult(req, 0, "xml is not a profile");
		}
		Store.Profile p = StubServer.store().profile(req.user.userId);
		String sex = text(e, "sex", null);
		if (sex != null) {
			req.user.sex = sex.equals("0") || sex.equals("1") ? Integer.parseInt(sex) : 2;
		}
		p.address = text(e, "address", p.address);
		p.birthday = text(e, "birthday", p.birthday);
		p.introduction = text(e, "introduction", p.introduction);
		p.im = text(e, "im", p.im);
		p.email = text(e, "email", p.email);
		p.mobileNumber = text(e, "mobileNumber", p.mobileNumber);
		p.schoolName1 = text(e, "schoolName1", p.schoolName1);
		p.schoolDept1 = text(e, "schoolDept1", p.schoolDept1);
		return Answer.apiResult(req, 1, "profile saved");
	}

	private static String text(org.w3c.dom.Element e, String tag, String old) {
		org.w3c.dom.Node n = e.getElementsByTagName(tag).item(0);
		return n == null ? old : n.getTextContent();
	}

	static Answer uploadHead(Req req) throws IOException {
		byte[] image = req.files.get("avatar");
		if (image == null || ImageIO.read(new java.io.ByteArrayInputStream(image)) == null) {
			// the app's upload reads only the HTTP status, so a refusal needs one that is not 200
			return Answer.xml(req, 400, Xml.apiResult(0, "avatar is not an image"));
		}
		StubServer.store().putPhoto(req.user, image);
		return Answer.apiResult(req, 1, "avatar saved");
	}

	static Answer publicNotes(Req req) {
		Store store = StubServer.store();
		String file = req.pathParam("file");
		Store.User u = store.user(file.replaceAll("\\.xml$", ""));
		int pid;
		int ps;
		try {
			pid = Integer.parseInt(req.param("pid"));
			ps = Integer.parseInt(req.param("ps"));
		} catch (NumberFormatException e) {
			pid = 0;
			ps = 0;
		}
		if (u == null || pid < 1 || ps < 1) {
			return Answer.xml(req, "<noteListInfo>" + Xml.el("version", "1.0")
					+ Xml.result(0, u == null ? "用户不存在" : "pid and ps must be numbers")
					+ "</noteListInfo>");
		}
		List<Store.Note> all = store.publicNotes(u.userId);
		StringBuilder page = new StringBuilder();
		for (int i = (pid - 1) * ps; i < Math.min(all.size(), pid * ps); i++) {
			page.append("<richNote>").append(FeedApi.note(all.get(i))).append(Xml.user(u))
					.append("</richNote>");
		}
		return Answer.xml(req, "<noteListInfo>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ page + "</noteListInfo>");
	}

	static Answer answer(Req req, boolean accept) {
		String uids = req.param("uids");
		boolean any = false;
		for (String uid : uids == null ? new String[0] : uids.split(",")) {
			if (StubServer.store().answerFriendRequest(uid.trim(), req.user.userId, accept)) {
				StubServer.store().addRemind(req.user.userId, uid.trim(), accept ? 4 : 14, null, null,
						null, null);
				any = true;
			}
		}
		return any ? Answer.actionInfo(req, 1, accept ? "friend accepted" : "friend rejected")
				: Answer.actionInfo(req, 0, "no friend request from " + uids);
	}

	/** Users as userListInfo, each as the session user sees it. */
	static Answer users(Req req, List<Store.User> users) {
		StringBuilder list = new StringBuilder();
		for (Store.User u : users) {
			list.append(person(req, u, false));
		}
		return Answer.xml(req, "<userListInfo>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ "<userList>" + list + "</userList></userListInfo>");
	}

	static Answer people(Req req) {
		List<Store.User> others = StubServer.store().users();
		others.remove(req.user);
		return users(req, others);
	}

	/** G7 and G8: every id must be another user; ids already followed stay followed. */
	static Answer follow(Req req) {
		Store store = StubServer.store();
		String ids = req.pathParam(req.pathParams.containsKey("uid") ? "uid" : "uids");
		List<String> uids = new ArrayList<String>();
		for (String id : ids.split(",")) {
			if (store.user(id.trim()) == null || id.trim().equals(req.user.userId)) {
				return Answer.actionInfo(req, 0, "cannot follow " + id);
			}
			uids.add(id.trim());
		}
		for (String id : uids) {
			if (store.follow(req.user.userId, id)) {
				store.addRemind(req.user.userId, id, 10, null, null, null, null);
			}
		}
		return Answer.actionInfo(req, 1, "followed");
	}

	static Answer userList(Req req, boolean fans) {
		Store store = StubServer.store();
		Store.User u = store.user(req.pathParam("uid"));
		if (u == null) {
			return Answer.xml(req, "<userListInfo>" + Xml.el("version", "1.0")
					+ Xml.result(0, "用户不存在") + "</userListInfo>");
		}
		List<Store.User> list = new ArrayList<Store.User>();
		for (String id : store.follows(u.userId, fans)) {
			list.add(store.user(id));
		}
		return users(req, list);
	}

	static Answer contacts(Req req) {
		Store store = StubServer.store();
		StringBuilder list = new StringBuilder();
		for (Store.User u : store.users()) {
			if (u == req.user) {
				continue;
			}
			Store.Profile p = store.profile(u.userId);
			list.append("<contact>").append(Xml.el("userId", u.userId))
					.append(Xml.el("nickName", u.nickName))
					.append(Xml.el("cid", store.community().communityId))
					.append(Xml.el("userSex", u.sex)).append(Xml.el("picture", u.picture))
					.append(Xml.el("mobileNumber", p.mobileNumber))
					.append(Xml.el("phoneNumber", p.phoneNumber)).append("</contact>");
		}
		return Answer.xml(req, "<contactDTO>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ "<contactList>" + list + "</contactList></contactDTO>");
	}

	/** K1: at most 300 characters to another user; an empty text is refused. */
	static Answer sendMessage(Req req) {
		Store store = StubServer.store();
		Store.User to = store.user(req.param("uid"));
		String content = req.param("content");
		if (to == null || to == req.user) {
			return Answer.apiResult(req, 0, "no such receiver");
		}
		if (content == null || content.trim().length() == 0 || content.length() > 300) {
			return Answer.apiResult(req, 0, "a message has 1 to 300 characters");
		}
		store.addMessage(req.user.userId, to.userId, content);
		return Answer.apiResult(req, 1, "message sent");
	}

	static Answer photo(Req req) throws IOException {
		String file = req.pathParam("file");
		String picture = req.pathParams.containsKey("dir") ? "/" + req.pathParam("dir") + "/" + file : null;
		Store.User owner = null;
		for (Store.User u : StubServer.store().users()) {
			// the user's picture path, or under /0/{a}/{b}/ the file named by the user id
			if (picture == null ? file.equals(u.userId + ".jpg") : picture.equals(u.picture)) {
				owner = u;
			}
		}
		if (owner == null) {
			return new Answer(404, "text/plain", "no such photo".getBytes("UTF-8"));
		}
		byte[] image = StubServer.store().photo(owner.picture);
		if (image == null) {
			return Answer.solidImage((Integer.parseInt(owner.userId) % 12) / 12f, "jpg");
		}
		return new Answer(200, "image/jpeg", image);
	}
}
