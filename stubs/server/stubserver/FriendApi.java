// Stand-in for the app's backend server (not the real service): friends.
package stubserver;

/**
 * GET /iknowing-api//friend/add.xml?uid=..&skey=.. records a friend request from the session user to
 * uid and answers actionInfo.
 */
public class FriendApi {

	static void register(Router router) {
		router.get("/friend/add.xml", FriendApi::add);
	}

	static Answer add(Req req) {
		Store store = StubServer.store();
		Store.User to = store.user(req.param("uid"));
		if (to == null) {
			return Answer.actionInfo(req, 0, "user does not exist");
		}
		store.addFriendRequest(req.user.userId, to.userId);
		store.addRemind(req.user.userId, to.userId, 3, null, null, null, null);
		return Answer.actionInfo(req, 1, "friend request sent");
	}
}
