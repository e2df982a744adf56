// Stand-in for the app's backend server (not the real service): invitations, password change, feedback.
package stubserver;

/**
 * GET /club-api//invite.xml?skey&emails (M1): with no emails the aPIResult's msg is the community's
 * invite link; otherwise every address (comma- or semicolon-separated) is recorded as an invitation
 * from the session user, and one that a user already logs in with is refused with code 0.
 * GET /api/checkuser.xml?usr (A6, no skey): plain text "true" when no user logs in with that name.
 * POST /iknowing-api//password/reset.xml?skey, form opwd, pwd (A5): both MD5 hex; when opwd is the
 * session user's stored one, pwd becomes it. POST /service-api//feedback.xml, form content, email,
 * tel (N1, no skey): records the feedback; actionInfo.
 */
public class InviteApi {

	static final String ALREADY_MEMBER = "已经是部落成员";
	static final String WRONG_PASSWORD = "原密码错误";

	static void register(Router router) {
		router.get("/invite.xml", InviteApi::invite);
		router.open("GET", "/checkuser.xml", InviteApi::checkUser);
		router.post("/password/reset.xml", InviteApi::changePassword);
		router.open("POST", "/feedback.xml", InviteApi::feedback);
	}

	static Answer invite(Req req) {
		Store store = StubServer.store();
		String emails = req.param("emails");
		if (emails == null || emails.trim().length() == 0) {
			return Answer.apiResult(req, 1, store.inviteLink(req.user.userId));
		}
		String[] list = emails.split("[,;]");
		for (String email : list) {
			if (store.userByLogin(email.trim()) != null) {
				return Answer.apiResult(req, 0, email.trim() + ALREADY_MEMBER);
			}
		}
		for (String email : list) {
			if (email.trim().length() > 0) {
				store.addInvitation(req.user.userId, email.trim());
				store.addRemind("0", req.user.userId, 39, null, null, null, null).fromNickName =
						email.trim();
			}
		}
		return Answer.apiResult(req, 1, "邀请发送成功");
	}

	static Answer checkUser(Req req) {
		String usr = req.param("usr");
		boolean free = usr != null && usr.trim().length() > 0
				&& StubServer.store().userByLogin(usr.trim()) == null;
		return Answer.text(String.valueOf(free));
	}

	static Answer changePassword(Req req) {
		String opwd = req.param("opwd");
		String pwd = req.param("pwd");
		if (opwd == null || !opwd.equalsIgnoreCase(req.user.pwdMd5)) {
			return Answer.apiResult(req, 0, WRONG_PASSWORD);
		}
		if (pwd == null || !pwd.matches("[0-9a-fA-F]{32}")) {
			return Answer.apiResult(req, 0, "新密码无效");
		}
		req.user.pwdMd5 = pwd.toLowerCase();
		return Answer.apiResult(req, 1, "密码修改成功");
	}

	static Answer feedback(Req req) {
		String content = req.param("content");
		if (content == null || content.trim().length() == 0) {
			return Answer.actionInfo(req, 0, "content is required");
		}
		StubServer.store().addFeedback(content, req.param("email"), req.param("tel"));
		return Answer.actionInfo(req, 1, "feedback received");
	}
}
