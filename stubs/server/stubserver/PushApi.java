// Stand-in for the app's backend server (not the real service): push binding (device client id per user).
package stubserver;

/**
 * GET /iknowing-api//user/bindtoken.xml?skey&token&type binds the push client id to the session user;
 * GET /iknowing-api//user/setPushOpen.xml?skey&open&token turns push on or off for the user's bound
 * client id. Both answer aPIResult, code 1 on success.
 */
public class PushApi {

	static void register(Router router) {
		router.get("/user/bindtoken.xml", PushApi::bindToken);
		router.get("/user/setPushOpen.xml", PushApi::setPushOpen);
	}

	static Answer bindToken(Req req) {
		String token = req.param("token");
		String type = req.param("type");
		if (token == null || token.length() == 0) {
			return Answer.apiResult(req, 0, "token is required");
		}
		if (type == null || type.length() == 0) {
			return Answer.apiResult(req, 0, "type is required");
		}
		StubServer.store().bindPushToken(req.user.userId, token, type);
		return Answer.apiResult(req, 1, "token bound");
	}

	static Answer setPushOpen(Req req) {
		String open = req.param("open");
		if (!"true".equals(open) && !"false".equals(open)) {
			return Answer.apiResult(req, 0, "open must be true or false");
		}
		Store.PushBinding binding = StubServer.store().pushBinding(req.user.userId);
		String token = req.param("token");
		if (binding == null || token == null || !token.equals(binding.token)) {
			return Answer.apiResult(req, 0, "token is not bound to this user");
		}
		binding.open = Boolean.parseBoolean(open);
		return Answer.apiResult(req, 1, binding.open ? "push on" : "push off");
	}
}
