// Stand-in for the app's backend server (not the real service): note lists, categories, public knowledge base.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lists computed from Store (newest note, i.e. highest note id, first; deleted notes and other users'
 * private notes left out):
 * D1 GET /iknowing-api//user/{uid}/categorylist.xml (no skey): the user's categories with note counts;
 * C11 GET /notes-api//category/{catId}/notelist.xml?nid&desc&ps: the notes of one's own category;
 * F7 GET /club-api//user/collectlist.xml?nid&desc&ps: the notes the session user collected;
 * C10 GET /notes-api//note/focus/list.xml?nid&desc&ps: the notes the session user focused;
 * F6 GET /iknowing-api//user/{uid}/like/notelist.xml?ps: the notes uid liked;
 * C9 GET /notes-api//note/share/list.xml?uid&pid&ps: uid's published notes, page pid (from 1);
 * C6 GET /service-api/rsync/note/{nid}/delete.xml: deletes one's own note;
 * D2 GET /iknowing-api//common/category/list.xml: the public categories with counts;
 * D3 GET /notes-api//common/category/{commId}/notelist.xml?cnid&ps: its notes older than cnid ("0": newest);
 * D4 GET /notes-api//common/category/note/{cnid}/show.xml: one public note with its text.
 * The nid cursor: "0" starts at the newest; desc=true gives the ps notes older than nid, desc=false
 * the ps notes just newer than nid, each page newest first.
 */
public class NoteListApi {

	static void register(Router router) {
		router.open("GET", "/user/{uid}/categorylist.xml", NoteListApi::categories);
		router.get("/category/{catId}/notelist.xml", NoteListApi::categoryNotes);
		router.get("/user/collectlist.xml", req -> simpleList(req, null,
				marked(req, Store.COLLECT, req.user.userId)));
		router.get("/note/focus/list.xml", req -> richList(req,
				page(marked(req, Store.FOCUS, req.user.userId), req.param("nid"),
						req.param("desc"), number(req.param("ps"), 20))));
		router.get("/user/{uid}/like/notelist.xml", req -> simpleList(req, null,
				marked(req, Store.LIKE, req.pathParam("uid"))));
		router.get("/note/share/list.xml", NoteListApi::shared);
		router.get("/rsync/note/{nid}/delete.xml", NoteListApi::delete);
		router.get("/common/category/list.xml", NoteListApi::commonCategories);
		router.get("/common/category/{commId}/notelist.xml", NoteListApi::commonNotes);
		router.get("/common/category/note/{cnid}/show.xml", NoteListApi::commonNote);
	}

	static Answer categories(Req req) {
		Store store = StubServer.store();
		StringBuilder list = new StringBuilder();
		for (Store.Category c : store.categories(req.pathParam("uid"))) {
			list.append("<category>").append(Xml.el("catId", c.catId))
					.append(Xml.el("name", c.name)).append(Xml.el("userId", c.userId))
					.append(Xml.el("noteCount", inCategory(c).size()))
					.append(Xml.el("createTime", c.createTime)).append("</category>");
		}
		return Answer.xml(req, "<categoryListInfo>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ "<cateList>" + list + "</cateList></categoryListInfo>");
	}

	static Answer categoryNotes(Req req) {
		Store.Category c = StubServer.store().category(req.pathParam("catId"));
		if (c == null || !c.userId.equals(req.user.userId)) {
			return Answer.xml(req, "<simpleNoteListInfo>" + Xml.el("version", "1.0")
					+ Xml.result(0, "分类不存在") + "</simpleNoteListInfo>");
		}
		return simpleList(req, c.catId, inCategory(c));
	}

	/** A simpleNoteListInfo page of the notes by the nid cursor of the request. */
	static Answer simpleList(Req req, String categoryId, List<Store.Note> notes) {
		StringBuilder list = new StringBuilder();
		for (Store.Note n : page(notes, req.param("nid"), req.param("desc"),
				number(req.param("ps"), 20))) {
			list.append(FeedApi.note(n));
		}
		return Answer.xml(req, "<simpleNoteListInfo>" + Xml.el("version", "1.0")
				+ Xml.result(1, "") + Xml.el("categoryId", categoryId) + "<noteList>" + list
				+ "</noteList></simpleNoteListInfo>");
	}

	/** A noteListInfo of the notes, each a richNote with its author. */
	static Answer richList(Req req, List<Store.Note> notes) {
		StringBuilder list = new StringBuilder();
		for (Store.Note n : notes) {
			list.append("<richNote>").append(FeedApi.note(n))
					.append(Xml.user(StubServer.store().user(n.userId))).append("</richNote>");
		}
		return Answer.xml(req, "<noteListInfo>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ list + "</noteListInfo>");
	}

	static Answer shared(Req req) {
		List<Store.Note> published = new ArrayList<Store.Note>();
		for (Store.Note n : StubServer.store().notes()) {
			if (n.userId.equals(req.param("uid")) && !"0".equals(n.privacy)
					&& !"1".equals(n.deleted)) {
				published.add(n);
			}
		}
		List<Store.Note> all = page(published, "0", "true", Integer.MAX_VALUE);
		int ps = number(req.param("ps"), 20);
		int from = Math.min(all.size(), (Math.max(number(req.param("pid"), 1), 1) - 1) * ps);
		return richList(req, all.subList(from, Math.min(all.size(), from + ps)));
	}

	static Answer delete(Req req) {
		Store.Note n = StubServer.store().note(req.pathParam("nid"));
		if (n == null || "1".equals(n.deleted)) {
			return Answer.apiResult(req, 0, "笔记不存在");
		}
		if (!n.userId.equals(req.user.userId)) {
			return Answer.apiResult(req, 0, "不能删除别人的笔记");
		}
		n.deleted = "1";
		n.updateTime = Store.now();
		return Answer.apiResult(req, 1, "note deleted");
	}

	static Answer commonCategories(Req req) {
		StringBuilder list = new StringBuilder();
		for (Store.CommonCategory c : StubServer.store().commonCategories()) {
			list.append("<commonCategory>").append(Xml.el("commId", c.commId))
					.append(Xml.el("commName", c.name))
					.append(Xml.el("noteCount", commonNotes(c.commId).size()))
					.append("</commonCategory>");
		}
		return Answer.xml(req, "<commonCategoryInfo>" + Xml.el("version", "1.0")
				+ Xml.result(1, "") + Xml.el("uid", req.user.userId) + "<ccList>" + list
				+ "</ccList></commonCategoryInfo>");
	}

	static Answer commonNotes(Req req) {
		Store store = StubServer.store();
		String commId = req.pathParam("commId");
		if (store.commonCategory(commId) == null) {
			return Answer.xml(req, "<commonNoteInfo>" + Xml.el("version", "1.0")
					+ Xml.result(0, "分类不存在") + "</commonNoteInfo>");
		}
		long cnid = id(req.param("cnid"), 0);
		int ps = number(req.param("ps"), 20);
		StringBuilder list = new StringBuilder();
		int count = 0;
		for (Store.CommonNote c : commonNotes(commId)) {
			if ((cnid == 0 || Long.parseLong(c.cnoteId) < cnid) && count++ < ps) {
				Store.Note n = store.note(c.noteId);
				list.append("<commonNote>").append(Xml.el("cnoteId", c.cnoteId))
						.append(Xml.el("ctitle", n.title)).append(Xml.el("userId", n.userId))
						.append(Xml.el("recommendUid", c.recommendUid))
						.append(Xml.el("deleted", "0")).append(Xml.el("createTime", c.createTime))
						.append(Xml.el("updateTime", n.updateTime))
						.append(Xml.el("commId", c.commId)).append("</commonNote>");
			}
		}
		return Answer.xml(req, "<commonNoteInfo>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ Xml.el("commId", commId) + "<noteList>" + list + "</noteList></commonNoteInfo>");
	}

	static Answer commonNote(Req req) {
		Store store = StubServer.store();
		Store.CommonNote c = store.commonNote(req.pathParam("cnid"));
		Store.Note n = c == null ? null : store.note(c.noteId);
		if (n == null || "1".equals(n.deleted)) {
			return Answer.xml(req, "<noteInfo>" + Xml.el("version", "1.0")
					+ Xml.result(0, "笔记不存在") + "</noteInfo>");
		}
		String note = "<note>" + Xml.el("noteId", c.cnoteId) + Xml.el("title", n.title)
				+ Xml.el("content", n.content) + Xml.el("privacy", n.privacy)
				+ Xml.el("userId", n.userId) + Xml.el("createTime", n.createTime) + "</note>";
		return Answer.xml(req, "<noteInfo>" + Xml.el("version", "1.0") + Xml.result(1, "")
				+ "<richNote>" + note + Xml.user(store.user(n.userId)) + "</richNote></noteInfo>");
	}

	/** The public category's notes whose note is not deleted, newest (highest cnoteId) first. */
	private static List<Store.CommonNote> commonNotes(String commId) {
		List<Store.CommonNote> list = new ArrayList<Store.CommonNote>();
		for (Store.CommonNote c : StubServer.store().commonNotes()) {
			Store.Note n = StubServer.store().note(c.noteId);
			if (c.commId.equals(commId) && n != null && !"1".equals(n.deleted)) {
				list.add(c);
			}
		}
		list.sort(Comparator.comparingLong((Store.CommonNote c) -> Long.parseLong(c.cnoteId))
				.reversed());
		return list;
	}

	/** The category owner's notes in it that are not deleted. */
	private static List<Store.Note> inCategory(Store.Category c) {
		List<Store.Note> list = new ArrayList<Store.Note>();
		for (Store.Note n : StubServer.store().notes()) {
			if (c.catId.equals(n.categoryId) && c.userId.equals(n.userId)
					&& !"1".equals(n.deleted)) {
				list.add(n);
			}
		}
		return list;
	}

	/** The notes userId marked with kind that the session user may see. */
	private static List<Store.Note> marked(Req req, String kind, String userId) {
		Store store = StubServer.store();
		List<Store.Note> list = new ArrayList<Store.Note>();
		for (String id : store.marked(kind, userId)) {
			Store.Note n = store.note(id);
			if (n != null && !"1".equals(n.deleted)
					&& (!"0".equals(n.privacy) || n.userId.equals(req.user.userId))) {
				list.add(n);
			}
		}
		return list;
	}

	/** One page of the notes by the nid cursor (see the class comment), newest first. */
	static List<Store.Note> page(List<Store.Note> notes, String nid, String desc, int ps) {
		long cursor = id(nid, 0);
		boolean older = !"false".equals(desc);
		List<Store.Note> sorted = new ArrayList<Store.Note>(notes);
		sorted.sort(Comparator.comparingLong((Store.Note n) -> Long.parseLong(n.noteId))
				.reversed());
		List<Store.Note> page = new ArrayList<Store.Note>();
		for (Store.Note n : sorted) {
			long id = Long.parseLong(n.noteId);
			if (cursor == 0 || (older ? id < cursor : id > cursor)) {
				page.add(n);
			}
		}
		// newer notes: the ps nearest to the cursor, so that the next pull continues from them
		int from = cursor != 0 && !older ? Math.max(0, page.size() - ps) : 0;
		return page.subList(from, Math.min(page.size(), from + ps));
	}

	private static int number(String s, int otherwise) {
		return (int) Math.min(Integer.MAX_VALUE, id(s, otherwise));
	}

	/** The number s, or otherwise when it is none. */
	private static long id(String s, long otherwise) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
