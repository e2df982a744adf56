// Stand-in for the app's backend server (not the real service): the server's in-memory state.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server knows, seeded from stubs/seed.txt. All methods lock the store; the server also
 * holds that lock while a handler runs, so a handler sees and changes the state in one step.
 */
public class Store {

	public static class User {
		public String userId;
		public String login;
		public String nickName;
		public String pwdMd5;
		public int sex;
		public String picture;
		public String defaultCategoryId;
		// null until the user has logged in once
		public String lastSignInTime;
	}

	public static class Community {
		public String communityId;
		public String name;
		public String logo;
		public String adminUserId;
	}

	public static class FriendRequest {
		public String fromUserId;
		public String toUserId;
		public String createTime;
	}

	/** The push client id bound to a user, and whether push is on for it. */
	public static class PushBinding {
		public String token;
		public String type;
		public boolean open;
	}

	/** A note a user uploaded (or the seed holds); privacy "0" keeps it private, others publish it. */
	public static class Note {
		public String noteId;
		public String userId;
		public String title;
		public String description;
		public String privacy;
		public String categoryId;
		public String deleted;
		// the body as HTML text
		public String content;
		public String createTime;
		public String updateTime;
	}

	/** One item of the community feed: objectId is the note a user published in the community. */
	public static class FeedItem {
		public int feedId;
		public String userId;
		public String type;
		public String scopeType;
		public String scopeId;
		public String objectType;
		public String objectId;
		public String createTime;
	}

	/** A reminder to a user: messageType 2 comment, 6 recommended note, 9 @mention, others. */
	public static class Remind {
		public String messageId;
		public String fromUserId;
		public String toUserId;
		public int messageType;
		public String noteId;
		public String commentContent;
		public String createTime;
		public boolean readed;
	}

	/** A private message between two users. */
	public static class PrivateMessage {
		public String messageId;
		public String fromUserId;
		public String toUserId;
		public String content;
		public String createTime;
		public boolean readed;
	}

	// --- note lists (issue 8)
	/** A user's category of notes (a note names it in categoryId). */
	public static class Category {
		public String catId;
		public String userId;
		public String name;
		public String createTime;
	}

	/** A public category of the community's knowledge base. */
	public static class CommonCategory {
		public String commId;
		public String name;
	}

	/** A note recommended into a public category: cnoteId is its id there, noteId the note itself. */
	public static class CommonNote {
		public String cnoteId;
		public String commId;
		public String noteId;
		public String recommendUid;
		public String createTime;
	}

	// the kinds of a user's marks on notes
	public static final String LIKE = "like";
	public static final String COLLECT = "collect";
	public static final String FOCUS = "focus";

	private static final SecureRandom RANDOM = new SecureRandom();

	private final File seedFile;

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private Community community;
	// prelogin index -> token, each used once
	private final Map<String, String> tokens = new HashMap<String, String>();
	// skey -> userId
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final List<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
	// POST login.xml requests received, right or wrong
	private int loginAttempts;
	// emails a password-reset mail went to, oldest first
	private final List<String> passwordResets = new ArrayList<String>();
	// emails that asked to open an account and have no user yet, oldest first
	private final List<String> signUps = new ArrayList<String>();
	// the version on the download host, and the lowest version that may still run (seed "release")
	private String latestVersion;
	private String minimumVersion;
	private String releaseNote;
	// userId -> push binding
	private final Map<String, PushBinding> pushBindings = new HashMap<String, PushBinding>();
	// noteId -> note, in upload order
	private final Map<String, Note> notes = new LinkedHashMap<String, Note>();
	// the community feed, oldest first; feed ids count up from 1
	private final List<FeedItem> feed = new ArrayList<FeedItem>();
	// the community notice (seed "notice") and its revision; null when there is none
	private Note notice;
	private long noticeRevision;
	private final List<Remind> reminds = new ArrayList<Remind>();
	private final List<PrivateMessage> messages = new ArrayList<PrivateMessage>();
	// --- note lists (issue 8)
	private final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	private final Map<String, CommonCategory> commonCategories = new LinkedHashMap<String, CommonCategory>();
	private final Map<String, CommonNote> commonNotes = new LinkedHashMap<String, CommonNote>();
	// kind (LIKE, COLLECT, FOCUS) -> userId -> the noteIds the user marked, in the order marked
	private final Map<String, Map<String, LinkedHashSet<String>>> marks = new HashMap<String, Map<String, LinkedHashSet<String>>>();

	Store(File seedFile) throws IOException {
		this.seedFile = seedFile;
		reset();
	}

	/** Forgets everything (sessions included) and reloads the seed file. */
	public synchronized void reset() throws IOException {
		users.clear();
		community = null;
		tokens.clear();
		sessions.clear();
		friendRequests.clear();
		loginAttempts = 0;
		passwordResets.clear();
		signUps.clear();
		latestVersion = null;
		minimumVersion = null;
		releaseNote = null;
		pushBindings.clear();
		notes.clear();
		feed.clear();
		notice = null;
		noticeRevision = 0;
		reminds.clear();
		messages.clear();
		// --- note lists (issue 8)
		marks.clear();
		categories.clear();
		commonCategories.clear();
		commonNotes.clear();
		for (String line : Files.readAllLines(seedFile.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("community")) {
				Community c = new Community();
				c.communityId = f[1];
				c.name = f[2];
				c.logo = f[3];
				c.adminUserId = f[4];
				community = c;
			} else if (f[0].equals("release")) {
				latestVersion = f[1];
				minimumVersion = f[2];
				releaseNote = f[3];
			} else if (f[0].equals("user")) {
				User u = new User();
				u.userId = f[1];
				u.login = f[2];
				u.nickName = f[3];
				u.pwdMd5 = f[4].toLowerCase();
				u.sex = Integer.parseInt(f[5]);
				u.picture = f[6];
				u.defaultCategoryId = f[7];
				u.lastSignInTime = f[8].length() == 0 ? null : f[8];
				users.put(u.userId, u);
			} else if (f[0].equals("note")) {
				Note n = new Note();
				n.noteId = f[1];
				n.userId = f[2];
				n.title = f[3];
				n.description = f[4];
				n.content = f[5];
				n.privacy = f[6];
				n.categoryId = f[7];
				n.deleted = "0";
				n.createTime = f[8];
				n.updateTime = f[8];
				putNote(n);
			} else if (f[0].equals("notice")) {
				Note n = new Note();
				n.noteId = f[1];
				n.userId = community.adminUserId;
				n.title = f[2];
				n.content = f[3];
				n.privacy = "1";
				n.deleted = "0";
				n.createTime = f[5];
				n.updateTime = f[5];
				notice = n;
				noticeRevision = Long.parseLong(f[4]);
			} else if (f[0].equals("remind")) {
				Remind r = new Remind();
				r.messageId = f[1];
				r.fromUserId = f[2];
				r.toUserId = f[3];
				r.messageType = Integer.parseInt(f[4]);
				r.noteId = f[5];
				r.commentContent = f[6];
				r.createTime = f[7];
				r.readed = f[8].equals("1");
				reminds.add(r);
			} else if (f[0].equals("message")) {
				PrivateMessage m = new PrivateMessage();
				m.messageId = f[1];
				m.fromUserId = f[2];
				m.toUserId = f[3];
				m.content = f[4];
				m.createTime = f[5];
				m.readed = f[6].equals("1");
				messages.add(m);
			} else if (f[0].equals("category")) {
				Category c = new Category();
				c.catId = f[1];
				c.userId = f[2];
				c.name = f[3];
				c.createTime = f[4];
				categories.put(c.catId, c);
			} else if (f[0].equals("commoncategory")) {
				CommonCategory c = new CommonCategory();
				c.commId = f[1];
				c.name = f[2];
				commonCategories.put(c.commId, c);
			} else if (f[0].equals("commonnote")) {
				CommonNote c = new CommonNote();
				c.cnoteId = f[1];
				c.commId = f[2];
				c.noteId = f[3];
				c.recommendUid = f[4];
				c.createTime = f[5];
				commonNotes.put(c.cnoteId, c);
			} else if (f[0].equals("mark")) {
				mark(f[1], f[2], f[3], true);
			} else {
				throw new IOException("bad seed line: " + line);
			}
		}
	}

	public synchronized User user(String userId) {
		return userId == null ? null : users.get(userId);
	}

	public synchronized User userByLogin(String login) {
		for (User u : users.values()) {
			if (u.login.equalsIgnoreCase(login)) {
				return u;
			}
		}
		return null;
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	public synchronized Community community() {
		return community;
	}

	/** Makes a new single-use login token for a prelogin index. */
	public synchronized String newToken(String index) {
		String token = randomHex();
		tokens.put(index, token);
		return token;
	}

	/** Returns and forgets the token issued for index, or null. */
	public synchronized String takeToken(String index) {
		return tokens.remove(index);
	}

	public synchronized String newSkey(String userId) {
		String skey = randomHex();
		sessions.put(skey, userId);
		return skey;
	}

	/** The user an skey belongs to, or null when the skey is unknown. */
	public synchronized User sessionUser(String skey) {
		return skey == null ? null : user(sessions.get(skey));
	}

	public synchronized FriendRequest addFriendRequest(String fromUserId, String toUserId) {
		FriendRequest r = new FriendRequest();
		r.fromUserId = fromUserId;
		r.toUserId = toUserId;
		r.createTime = now();
		friendRequests.add(r);
		return r;
	}

	public synchronized List<FriendRequest> friendRequests() {
		return new ArrayList<FriendRequest>(friendRequests);
	}

	public synchronized void countLoginAttempt() {
		loginAttempts++;
	}

	public synchronized int loginAttempts() {
		return loginAttempts;
	}

	public synchronized void addPasswordReset(String email) {
		passwordResets.add(email);
	}

	public synchronized List<String> passwordResets() {
		return new ArrayList<String>(passwordResets);
	}

	/** A pending sign-up for an email that no user or earlier sign-up has; false when taken. */
	public synchronized boolean addSignUp(String email) {
		if (userByLogin(email) != null) {
			return false;
		}
		for (String s : signUps) {
			if (s.equalsIgnoreCase(email)) {
				return false;
			}
		}
		signUps.add(email);
		return true;
	}

	public synchronized List<String> signUps() {
		return new ArrayList<String>(signUps);
	}

	public synchronized String latestVersion() {
		return latestVersion;
	}

	public synchronized String minimumVersion() {
		return minimumVersion;
	}

	public synchronized String releaseNote() {
		return releaseNote;
	}

	/** A new release on the download host: the version offered and the lowest one that may run. */
	public synchronized void setRelease(String latest, String minimum) {
		latestVersion = latest;
		minimumVersion = minimum;
	}

	/**
	 * Binds a push client id to a user; a client id belongs to one user at a time. A newly bound
	 * client id starts with push on.
	 */
	public synchronized PushBinding bindPushToken(String userId, String token, String type) {
		for (Map.Entry<String, PushBinding> e : pushBindings.entrySet()) {
			if (!e.getKey().equals(userId) && e.getValue().token.equals(token)) {
				e.getValue().token = "";
				e.getValue().open = false;
			}
		}
		PushBinding binding = pushBindings.get(userId);
		if (binding == null) {
			binding = new PushBinding();
			pushBindings.put(userId, binding);
		}
		if (!token.equals(binding.token)) {
			binding.token = token;
			binding.open = true;
		}
		binding.type = type;
		return binding;
	}

	/** The user's push binding, or null when the user never bound a client id. */
	public synchronized PushBinding pushBinding(String userId) {
		return pushBindings.get(userId);
	}

	public synchronized Note note(String noteId) {
		return noteId == null ? null : notes.get(noteId);
	}

	/**
	 * Keeps a note (a new one or a newer version of a stored one). A note that is new, or that was
	 * private until now, and is published gets a feed item in the community at its update time.
	 */
	public synchronized Note putNote(Note n) {
		Note old = notes.put(n.noteId, n);
		boolean wasPublished = old != null && !"0".equals(old.privacy);
		if (!wasPublished && !"0".equals(n.privacy) && !"1".equals(n.deleted)) {
			FeedItem item = new FeedItem();
			item.feedId = feed.size() + 1;
			item.userId = n.userId;
			item.type = "create";
			item.scopeType = "community";
			item.scopeId = community.communityId;
			item.objectType = "note";
			item.objectId = n.noteId;
			item.createTime = n.updateTime;
			feed.add(item);
		}
		return n;
	}

	/** The community's feed items, oldest first. */
	public synchronized List<FeedItem> feed() {
		return new ArrayList<FeedItem>(feed);
	}

	public synchronized Note notice() {
		return notice;
	}

	public synchronized long noticeRevision() {
		return noticeRevision;
	}

	/** The user's reminders that are not read yet. */
	public synchronized List<Remind> unreadReminds(String toUserId) {
		List<Remind> list = new ArrayList<Remind>();
		for (Remind r : reminds) {
			if (!r.readed && r.toUserId.equals(toUserId)) {
				list.add(r);
			}
		}
		return list;
	}

	/** The private messages to the user that are not read yet. */
	public synchronized List<PrivateMessage> unreadMessages(String toUserId) {
		List<PrivateMessage> list = new ArrayList<PrivateMessage>();
		for (PrivateMessage m : messages) {
			if (!m.readed && m.toUserId.equals(toUserId)) {
				list.add(m);
			}
		}
		return list;
	}

	// --- note lists (issue 8)
	/** The user's categories, in seed order. */
	public synchronized List<Category> categories(String userId) {
		List<Category> list = new ArrayList<Category>();
		for (Category c : categories.values()) {
			if (c.userId.equals(userId)) {
				list.add(c);
			}
		}
		return list;
	}

	public synchronized Category category(String catId) {
		return catId == null ? null : categories.get(catId);
	}

	/** All notes, deleted ones included, in upload order. */
	public synchronized List<Note> notes() {
		return new ArrayList<Note>(notes.values());
	}

	public synchronized List<CommonCategory> commonCategories() {
		return new ArrayList<CommonCategory>(commonCategories.values());
	}

	public synchronized CommonCategory commonCategory(String commId) {
		return commId == null ? null : commonCategories.get(commId);
	}

	public synchronized List<CommonNote> commonNotes() {
		return new ArrayList<CommonNote>(commonNotes.values());
	}

	public synchronized CommonNote commonNote(String cnoteId) {
		return cnoteId == null ? null : commonNotes.get(cnoteId);
	}

	/** Marks (on) or unmarks a note for a user; false when it already was so. */
	public synchronized boolean mark(String kind, String userId, String noteId, boolean on) {
		Map<String, LinkedHashSet<String>> byUser = marks.get(kind);
		if (byUser == null) {
			byUser = new HashMap<String, LinkedHashSet<String>>();
			marks.put(kind, byUser);
		}
		LinkedHashSet<String> ids = byUser.get(userId);
		if (ids == null) {
			ids = new LinkedHashSet<String>();
			byUser.put(userId, ids);
		}
		return on ? ids.add(noteId) : ids.remove(noteId);
	}

	/** The noteIds the user marked with kind, in the order marked. */
	public synchronized List<String> marked(String kind, String userId) {
		Map<String, LinkedHashSet<String>> byUser = marks.get(kind);
		LinkedHashSet<String> ids = byUser == null ? null : byUser.get(userId);
		return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	public synchronized boolean isMarked(String kind, String userId, String noteId) {
		return marked(kind, userId).contains(noteId);
	}

	/** How many users marked the note with kind. */
	public synchronized int markCount(String kind, String noteId) {
		int count = 0;
		Map<String, LinkedHashSet<String>> byUser = marks.get(kind);
		for (LinkedHashSet<String> ids : byUser == null ? new ArrayList<LinkedHashSet<String>>() : byUser.values()) {
			count += ids.contains(noteId) ? 1 : 0;
		}
		return count;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String randomHex() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
