// Stand-in for the app's backend server (not the real service): invitations, password change, feedback.
package stubserver;

/**
 * GET /club-api//invite.xml?skey&emails (M1): with no emails the aPIResult's msg is the community's
 * invite link; otherwise every address (comma- or semicolon-separated) is recorded as an invitation
 * from the session user, and one that a user already logs in with is refused with code 0.
 * GET /api/checkuser.xml?usr (A6, no skey): plain text "true" when no user logs in with that name.
 */
public class InviteApi {

	static final String ALREADY_MEMBER = "已经是部落成员";

	static void register(Router router) {
		router.get("/invite.xml", InviteApi::invite);
		router.open("GET", "/checkuser.xml", InviteApi::checkUser);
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
}
