// Stand-in for the app's backend server (not the real service): likes, collects and focuses of notes.
package stubserver;

/**
 * Each user's marks on notes, kept in Store (kinds Store.LIKE, COLLECT, FOCUS):
 * GET /club-api//note/{nid}/like.xml and unlike.xml, /service-api//note/{nid}/collect.xml,
 * focus.xml and unfocus.xml answer an aPIResult. Liking twice answers code 0 不能重复喜欢, collecting
 * twice 不能重复转存, collecting one's own note 不能转存自己的笔记; unmarking a note not marked answers
 * code 0. A note that does not exist or is deleted answers code 0 笔记不存在.
 */
public class MarkApi {

	static void register(Router router) {
		router.get("/note/{nid}/like.xml", req -> mark(req, Store.LIKE, true, "不能重复喜欢"));
		router.get("/note/{nid}/unlike.xml", req -> mark(req, Store.LIKE, false, "还没有喜欢"));
		router.get("/note/{nid}/collect.xml", req -> mark(req, Store.COLLECT, true, "不能重复转存"));
		router.get("/note/{nid}/focus.xml", req -> mark(req, Store.FOCUS, true, "已经关注"));
		router.get("/note/{nid}/unfocus.xml", req -> mark(req, Store.FOCUS, false, "还没有关注"));
	}

	static Answer mark(Req req, String kind, boolean on, String unchanged) {
		Store store = StubServer.store();
		Store.Note n = store.note(req.pathParam("nid"));
		if (n == null || "1".equals(n.deleted)) {
			return Answer.apiResult(req, 0, "笔记不存在");
		}
		if (kind.equals(Store.COLLECT) && n.userId.equals(req.user.userId)) {
			return Answer.apiResult(req, 0, "不能转存自己的笔记");
		}
		if (!store.mark(kind, req.user.userId, n.noteId, on)) {
			return Answer.apiResult(req, 0, unchanged);
		}
		if (on && !kind.equals(Store.FOCUS)) {
			store.addRemind(req.user.userId, n.userId, kind.equals(Store.LIKE) ? 0 : 1, n.noteId,
					null, null, null);
		}
		return Answer.apiResult(req, 1, kind + (on ? " done" : " undone"));
	}
}
