// Stand-in for the app's backend server (not the real service): forgotten password and sign-up by email.
package stubserver;

/**
 * GET /club-api/password/forget.xml?email=.. records a reset mail for a known user and answers
 * actionInfo. GET /iknowing-api/community/add.xml?email=.. records a sign-up mail and answers
 * aPIResult (a repeat for a pending sign-up is a resend); an email that a user already has gets code 0
 * and the text the app matches. Neither needs an skey.
 */
public class AccountApi {

	static final String EMAIL_TAKEN = "邮箱已存在，不能重复注册";

	static void register(Router router) {
		router.open("GET", "/password/forget.xml", AccountApi::forget);
		router.open("GET", "/community/add.xml", AccountApi::signUp);
	}

	static Answer forget(Req req) {
		Store store = StubServer.store();
		String email = req.param("email");
		Store.User u = email == null ? null : store.userByLogin(email.trim());
		if (u == null) {
			return Answer.actionInfo(req, 0, "no account has this email");
		}
		store.addPasswordReset(u.login);
		return Answer.actionInfo(req, 1, "password reset mail sent");
	}

	static Answer signUp(Req req) {
		String email = req.param("email");
		if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Answer.apiResult(req, 0, "invalid email");
		}
		if (!StubServer.store().addSignUp(email.trim())) {
			return Answer.apiResult(req, 0, EMAIL_TAKEN);
		}
		return Answer.apiResult(req, 1, "sign-up mail sent");
	}
}
