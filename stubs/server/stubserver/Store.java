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
		// what the reminder is about (a note, group or event) and its title; the note by default
		public String scopeId;
		public String scopeTitle;
		// the sender's name when the sender is no user (an invited email)
		public String fromNickName;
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

	// --- groups and events
	/**
	 * A group of the community: privacy "1" public, "0" private (its notes and members only for
	 * members). A private group, or one with approve set, lets a user in only when its creator
	 * accepts the request; a public one without approve lets anyone in at once.
	 */
	public static class Group {
		public String groupId;
		public String name;
		public String logo;
		public String creatorId;
		public String privacy;
		public boolean approve;
		public String introduction;
		public String createTime;
		// userId -> member, in the order they joined
		public final Map<String, GroupMember> members = new LinkedHashMap<String, GroupMember>();
		// userId -> time of the request, for applicants waiting for the creator
		public final Map<String, String> requests = new LinkedHashMap<String, String>();
		// notes shared into the group, oldest first
		public final List<GroupNote> notes = new ArrayList<GroupNote>();
	}

	/** A member of a group: updateTime is when the membership began, accessTime the last visit. */
	public static class GroupMember {
		public String userId;
		public String updateTime;
		public String accessTime;
	}

	public static class GroupNote {
		public String noteId;
		public String shareTime;
	}

	/** An event of the community: sign-up closes at attendTime; userIds of sign-ups and likes. */
	public static class Event {
		public String activityId;
		public String title;
		public String logo;
		public String sponsor;
		public String userId;
		public String startTime;
		public String endTime;
		public String attendTime;
		public String address;
		public String fee;
		// HTML text
		public String description;
		public String createTime;
		public final List<String> attendees = new ArrayList<String>();
		public final List<String> likes = new ArrayList<String>();
	}

	// --- notes: comments, files, shares, tags
	/** A comment on a note or an activity (type "note" or "activity"); ids count up. */
	public static class Comment {
		public long commentId;
		public String type;
		public String targetId;
		public String userId;
		public String content;
		public String createTime;
	}

	/**
	 * A file of a note: an attachment the note lists in its attList, or a resource (a picture of its
	 * text). bytes are null for a listed attachment whose upload never came.
	 */
	public static class NoteFile {
		public String noteId;
		public String attachmentId;
		public String name;
		// a listed attachment's size in KB, as the app gives it
		public String size;
		public String md5;
		public String createTime;
		public byte[] bytes;
	}

	private final List<Comment> comments = new ArrayList<Comment>();
	// files uploaded (C2 attachments, C3 resources, seeded ones), oldest first
	private final List<NoteFile> uploads = new ArrayList<NoteFile>();
	// noteId -> the attachments the note lists
	private final Map<String, List<NoteFile>> attachments = new HashMap<String, List<NoteFile>>();
	// noteId -> the user ids and the group ids the note is shared with
	private final Map<String, List<String>> sharedUsers = new HashMap<String, List<String>>();
	private final Map<String, List<String>> sharedGroups = new HashMap<String, List<String>>();
	// noteId -> its tags
	private final Map<String, List<String>> tags = new HashMap<String, List<String>>();
	// notes whose public URL was given out (C17)
	private final List<String> publicLinks = new ArrayList<String>();
	// --- end notes
	// --- note lists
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

	// --- invites, settings, feedback
	/** An invitation by email (M1) from a user to an address. */
	public static class Invitation {
		public String fromUserId;
		public String email;
		public String createTime;
	}

	/** A feedback message (N1) with the contact the sender gave. */
	public static class Feedback {
		public String content;
		public String email;
		public String tel;
		public String createTime;
	}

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
	// each sign-up mail sent, to an email that has no user yet, oldest first (a resend adds it again)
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
	// --- groups and events
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, Event> events = new LinkedHashMap<String, Event>();
	// --- invites, settings, feedback
	private final List<Invitation> invitations = new ArrayList<Invitation>();
	private final List<Feedback> feedbacks = new ArrayList<Feedback>();
	// --- note lists
	private final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	private final Map<String, CommonCategory> commonCategories = new LinkedHashMap<String, CommonCategory>();
	private final Map<String, CommonNote> commonNotes = new LinkedHashMap<String, CommonNote>();
	// kind (LIKE, COLLECT, FOCUS) -> userId -> the noteIds the user marked, in the order marked
	private final Map<String, Map<String, LinkedHashSet<String>>> marks = new HashMap<String, Map<String, LinkedHashSet<String>>>();

	// --- people
	/** A user's profile (B2, B3); the sex stays on the User. phoneNumber is the landline. */
	public static class Profile {
		public String address;
		public String birthday;
		public String introduction;
		public String im;
		public String email;
		public String mobileNumber;
		public String phoneNumber;
		public String schoolName1;
		public String schoolDept1;
	}

	// userId -> profile
	private final Map<String, Profile> profiles = new HashMap<String, Profile>();
	// { follower, followed }, oldest first
	private final List<String[]> follows = new ArrayList<String[]>();
	// { user, user } for each accepted friend request
	private final List<String[]> friendships = new ArrayList<String[]>();
	// picture path (as User.picture) -> portrait uploaded through B5
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();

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
		// --- groups and events
		groups.clear();
		events.clear();
		// --- notes
		comments.clear();
		uploads.clear();
		attachments.clear();
		sharedUsers.clear();
		sharedGroups.clear();
		tags.clear();
		publicLinks.clear();
		// --- invites, settings, feedback
		invitations.clear();
		feedbacks.clear();
		// --- note lists
		marks.clear();
		categories.clear();
		commonCategories.clear();
		commonNotes.clear();
		// --- people
		profiles.clear();
		follows.clear();
		friendships.clear();
		photos.clear();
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
				r.scopeId = f.length > 9 && f[9].length() > 0 ? f[9] : r.noteId;
				r.scopeTitle = f.length > 10 && f[10].length() > 0 ? f[10] : null;
				r.fromNickName = f.length > 11 ? f[11] : null;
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
			} else if (f[0].equals("group")) {
				Group g = new Group();
				g.groupId = f[1];
				g.name = f[2];
				g.logo = f[3];
				g.creatorId = f[4];
				g.privacy = f[5];
				g.approve = f[6].equals("1");
				g.introduction = f[7];
				g.createTime = f[8];
				groups.put(g.groupId, g);
				addGroupMember(g, g.creatorId, g.createTime);
			} else if (f[0].equals("groupmember")) {
				addGroupMember(groups.get(f[1]), f[2], f[3]).accessTime = f[4];
			} else if (f[0].equals("grouprequest")) {
				groups.get(f[1]).requests.put(f[2], f[3]);
			} else if (f[0].equals("groupnote")) {
				addGroupNote(f[1], f[2], f[3]);
			} else if (f[0].equals("event")) {
				Event e = new Event();
				e.activityId = f[1];
				e.title = f[2];
				e.logo = f[3];
				e.sponsor = f[4];
				e.userId = f[5];
				e.startTime = f[6];
				e.endTime = f[7];
				e.attendTime = f[8];
				e.address = f[9];
				e.fee = f[10];
				e.description = f[11];
				e.createTime = f[12];
				events.put(e.activityId, e);
			} else if (f[0].equals("eventattend")) {
				events.get(f[1]).attendees.add(f[2]);
			} else if (f[0].equals("eventlike")) {
				events.get(f[1]).likes.add(f[2]);
			} else if (f[0].equals("comment")) {
				// --- notes
				Comment c = new Comment();
				c.commentId = Long.parseLong(f[1]);
				c.type = f[2];
				c.targetId = f[3];
				c.userId = f[4];
				c.content = f[5];
				c.createTime = f[6];
				comments.add(c);
			} else if (f[0].equals("attachment")) {
				NoteFile a = upload(f[2], f[3], f[4].getBytes(StandardCharsets.UTF_8));
				a.attachmentId = f[1];
				a.createTime = f[5];
				a.size = f[6];
				List<NoteFile> list = new ArrayList<NoteFile>(attachmentsOf(f[2]));
				list.add(a);
				attachments.put(f[2], list);
			} else if (f[0].equals("tag")) {
				tags.computeIfAbsent(f[1], k -> new ArrayList<String>()).add(f[2]);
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
			} else if (f[0].equals("profile")) {
				Profile p = new Profile();
				p.address = f[2];
				p.birthday = f[3];
				p.introduction = f[4];
				p.im = f[5];
				p.email = f[6];
				p.mobileNumber = f[7];
				p.phoneNumber = f[8];
				p.schoolName1 = f[9];
				p.schoolDept1 = f[10];
				profiles.put(f[1], p);
			} else if (f[0].equals("follow")) {
				follow(f[1], f[2]);
			} else if (f[0].equals("friendrequest")) {
				addFriendRequest(f[1], f[2]).createTime = f[3];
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

	/** A sign-up mail for an email that no user has (again, for a pending sign-up); false when taken. */
	public synchronized boolean addSignUp(String email) {
		if (userByLogin(email) != null) {
			return false;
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

	// --- groups and events
	/** The community's groups, in the order they were made. */
	public synchronized List<Group> groups() {
		return new ArrayList<Group>(groups.values());
	}

	public synchronized Group group(String groupId) {
		return groupId == null ? null : groups.get(groupId);
	}

	/** The groups the user is a member of. */
	public synchronized List<Group> joinedGroups(String userId) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (g.members.containsKey(userId)) {
				list.add(g);
			}
		}
		return list;
	}

	/** The notes shared into the group since the member's last visit; 0 for a non-member. */
	public synchronized int unreadCount(Group g, String userId) {
		GroupMember m = g.members.get(userId);
		int n = 0;
		for (GroupNote gn : g.notes) {
			if (m != null && (m.accessTime == null || gn.shareTime.compareTo(m.accessTime) > 0)) {
				n++;
			}
		}
		return n;
	}

	public synchronized GroupMember addGroupMember(Group g, String userId, String time) {
		GroupMember m = new GroupMember();
		m.userId = userId;
		m.updateTime = time;
		m.accessTime = time;
		g.members.put(userId, m);
		return m;
	}

	/** Shares a note into a group (C13 with groupids); false when there is no such group. */
	public synchronized boolean addGroupNote(String groupId, String noteId, String time) {
		Group g = group(groupId);
		if (g == null) {
			return false;
		}
		GroupNote gn = new GroupNote();
		gn.noteId = noteId;
		gn.shareTime = time;
		g.notes.add(gn);
		return true;
	}

	/**
	 * A user asks to join: "member" when in already, "pending" when a request waits already,
	 * "joined" when the group lets anyone in, else "requested" (the request waits for the creator).
	 */
	public synchronized String joinGroup(Group g, String userId) {
		if (g.members.containsKey(userId)) {
			return "member";
		}
		if (g.requests.containsKey(userId)) {
			return "pending";
		}
		if ("1".equals(g.privacy) && !g.approve) {
			addGroupMember(g, userId, now());
			return "joined";
		}
		g.requests.put(userId, now());
		return "requested";
	}

	/** The creator accepts (the applicant becomes a member) or rejects a request; false if none. */
	public synchronized boolean approveRequest(Group g, String userId, boolean accept) {
		if (g.requests.remove(userId) == null) {
			return false;
		}
		if (accept) {
			addGroupMember(g, userId, now());
		}
		return true;
	}

	/** The community's events, in the order they were made. */
	public synchronized List<Event> events() {
		return new ArrayList<Event>(events.values());
	}

	public synchronized Event event(String activityId) {
		return activityId == null ? null : events.get(activityId);
	}

	// --- notes
	/** The comments on (type, id), newest first. */
	public synchronized List<Comment> comments(String type, String targetId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.type.equals(type) && c.targetId.equals(targetId)) {
				list.add(c);
			}
		}
		list.sort((a, b) -> Long.compare(b.commentId, a.commentId));
		return list;
	}

	public synchronized Comment addComment(String type, String targetId, String userId,
			String content) {
		Comment c = new Comment();
		c.commentId = 1;
		for (Comment o : comments) {
			c.commentId = Math.max(c.commentId, o.commentId + 1);
		}
		c.type = type;
		c.targetId = targetId;
		c.userId = userId;
		c.content = content;
		c.createTime = now();
		comments.add(c);
		return c;
	}

	/** Keeps an uploaded file of a note (a later upload of the same name replaces it). */
	public synchronized NoteFile upload(String noteId, String name, byte[] bytes) {
		NoteFile f = new NoteFile();
		f.noteId = noteId;
		f.name = name;
		f.bytes = bytes;
		f.md5 = md5(bytes);
		f.createTime = now();
		uploads.removeIf(o -> o.noteId.equals(noteId) && o.name.equals(name));
		uploads.add(f);
		return f;
	}

	/** The uploaded file with this md5, or null. */
	public synchronized NoteFile fileByMd5(String md5) {
		for (NoteFile f : uploads) {
			if (f.md5.equalsIgnoreCase(md5)) {
				return f;
			}
		}
		return null;
	}

	/** The uploaded files of a note, oldest first. */
	public synchronized List<NoteFile> uploads(String noteId) {
		List<NoteFile> list = new ArrayList<NoteFile>();
		for (NoteFile f : uploads) {
			if (f.noteId.equals(noteId)) {
				list.add(f);
			}
		}
		return list;
	}

	/** The attachments the note lists (with the md5 of their upload when it came). */
	public synchronized List<NoteFile> attachmentsOf(String noteId) {
		List<NoteFile> list = attachments.get(noteId);
		return list == null ? new ArrayList<NoteFile>() : new ArrayList<NoteFile>(list);
	}

	public synchronized void setAttachments(String noteId, List<NoteFile> list) {
		attachments.put(noteId, new ArrayList<NoteFile>(list));
	}

	/** Shares the note with more users and groups. */
	public synchronized void share(String noteId, List<String> userIds, List<String> groupIds) {
		for (String u : userIds) {
			List<String> l = sharedUsers.computeIfAbsent(noteId, k -> new ArrayList<String>());
			if (!l.contains(u)) {
				l.add(u);
			}
		}
		for (String g : groupIds) {
			List<String> l = sharedGroups.computeIfAbsent(noteId, k -> new ArrayList<String>());
			if (!l.contains(g)) {
				l.add(g);
			}
		}
	}

	public synchronized List<String> sharedUsers(String noteId) {
		return new ArrayList<String>(sharedUsers.getOrDefault(noteId, new ArrayList<String>()));
	}

	public synchronized List<String> sharedGroups(String noteId) {
		return new ArrayList<String>(sharedGroups.getOrDefault(noteId, new ArrayList<String>()));
	}

	public synchronized List<String> tags(String noteId) {
		return new ArrayList<String>(tags.getOrDefault(noteId, new ArrayList<String>()));
	}

	public synchronized void addPublicLink(String noteId) {
		if (!publicLinks.contains(noteId)) {
			publicLinks.add(noteId);
		}
	}

	public synchronized boolean hasPublicLink(String noteId) {
		return publicLinks.contains(noteId);
	}

	public static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	// --- end notes

	// --- invites, settings, feedback
	/** The link that invites people into the community, naming who shares it. */
	public synchronized String inviteLink(String fromUserId) {
		return "http://www.notes-club.example/join/" + community.communityId + "?from=" + fromUserId;
	}

	public synchronized Invitation addInvitation(String fromUserId, String email) {
		Invitation i = new Invitation();
		i.fromUserId = fromUserId;
		i.email = email;
		i.createTime = now();
		invitations.add(i);
		return i;
	}

	/** The invitations sent, oldest first. */
	public synchronized List<Invitation> invitations() {
		return new ArrayList<Invitation>(invitations);
	}

	public synchronized Feedback addFeedback(String content, String email, String tel) {
		Feedback f = new Feedback();
		f.content = content;
		f.email = email;
		f.tel = tel;
		f.createTime = now();
		feedbacks.add(f);
		return f;
	}

	/** The feedback received, oldest first. */
	public synchronized List<Feedback> feedbacks() {
		return new ArrayList<Feedback>(feedbacks);
	}

	// --- note lists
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

	// --- people
	/** The user's profile; an empty one for a user who has none yet. */
	public synchronized Profile profile(String userId) {
		Profile p = profiles.get(userId);
		if (p == null) {
			p = new Profile();
			profiles.put(userId, p);
		}
		return p;
	}

	/** The follower now follows the user; false when it already did or follows itself. */
	public synchronized boolean follow(String follower, String followed) {
		if (follower.equals(followed) || follows(follower, false).contains(followed)) {
			return false;
		}
		follows.add(new String[] { follower, followed });
		return true;
	}

	/** The ids the user follows, or with fans those that follow the user, oldest follow first. */
	public synchronized List<String> follows(String userId, boolean fans) {
		List<String> list = new ArrayList<String>();
		for (String[] f : follows) {
			if (f[fans ? 1 : 0].equals(userId)) {
				list.add(f[fans ? 0 : 1]);
			}
		}
		return list;
	}

	/**
	 * Accepts (making the two friends) or rejects the pending request from one user to another;
	 * false when there is none.
	 */
	public synchronized boolean answerFriendRequest(String fromUserId, String toUserId,
			boolean accept) {
		for (FriendRequest r : friendRequests) {
			if (r.fromUserId.equals(fromUserId) && r.toUserId.equals(toUserId)) {
				friendRequests.remove(r);
				if (accept) {
					friendships.add(new String[] { fromUserId, toUserId });
				}
				return true;
			}
		}
		return false;
	}

	/** 1 when the two are friends, 2 when other has a request pending to user, else 0. */
	public synchronized int friendState(String user, String other) {
		for (String[] f : friendships) {
			if (f[0].equals(user) && f[1].equals(other) || f[0].equals(other) && f[1].equals(user)) {
				return 1;
			}
		}
		for (FriendRequest r : friendRequests) {
			if (r.fromUserId.equals(other) && r.toUserId.equals(user)) {
				return 2;
			}
		}
		return 0;
	}

	/** The user's published notes that are not deleted, newest first. */
	public synchronized List<Note> publicNotes(String userId) {
		List<Note> list = new ArrayList<Note>();
		for (Note n : notes.values()) {
			if (n.userId.equals(userId) && !"0".equals(n.privacy) && !"1".equals(n.deleted)) {
				list.add(0, n);
			}
		}
		return list;
	}

	/** A private message from one user to another, with the next message id. */
	public synchronized PrivateMessage addMessage(String fromUserId, String toUserId,
			String content) {
		long id = 0;
		for (PrivateMessage m : messages) {
			id = Math.max(id, Long.parseLong(m.messageId));
		}
		PrivateMessage m = new PrivateMessage();
		m.messageId = String.valueOf(id + 1);
		m.fromUserId = fromUserId;
		m.toUserId = toUserId;
		m.content = content;
		m.createTime = now();
		messages.add(m);
		return m;
	}

	/** Keeps an uploaded portrait as the user's picture, under a new path. */
	public synchronized String putPhoto(User u, byte[] image) {
		u.picture = "/0/" + u.userId + "-" + (photos.size() + 1) + ".jpg";
		photos.put(u.picture, image);
		return u.picture;
	}

	/** An uploaded portrait, or null. */
	public synchronized byte[] photo(String picture) {
		return photos.get(picture);
	}

	// --- messages, reminders

	/** The message with that id, or null. */
	public synchronized PrivateMessage message(String messageId) {
		for (PrivateMessage m : messages) {
			if (m.messageId.equals(messageId)) {
				return m;
			}
		}
		return null;
	}

	/** The messages the user sent or received, newest (highest id) first. */
	public synchronized List<PrivateMessage> messagesOf(String userId) {
		List<PrivateMessage> list = new ArrayList<PrivateMessage>();
		for (PrivateMessage m : messages) {
			if (m.fromUserId.equals(userId) || m.toUserId.equals(userId)) {
				list.add(m);
			}
		}
		list.sort((a, b) -> Long.compare(Long.parseLong(b.messageId), Long.parseLong(a.messageId)));
		return list;
	}

	/** The conversation of two users, oldest first; its first message's id names it. */
	public synchronized List<PrivateMessage> conversation(String userA, String userB) {
		List<PrivateMessage> list = new ArrayList<PrivateMessage>();
		for (PrivateMessage m : messagesOf(userA)) {
			if (m.fromUserId.equals(userB) || m.toUserId.equals(userB)) {
				list.add(0, m);
			}
		}
		return list;
	}

	/** The user's reminders, newest (highest id) first. */
	public synchronized List<Remind> remindsOf(String toUserId) {
		List<Remind> list = new ArrayList<Remind>();
		for (Remind r : reminds) {
			if (r.toUserId.equals(toUserId)) {
				list.add(r);
			}
		}
		list.sort((a, b) -> Long.compare(Long.parseLong(b.messageId), Long.parseLong(a.messageId)));
		return list;
	}

	/**
	 * A new unread reminder (the newest id, now) of messageType, as ListRemindAct shows it, from the
	 * acting user to another, about the note noteId or the group or event (scopeId, scopeTitle);
	 * none (null) to the acting user himself.
	 */
	public synchronized Remind addRemind(String fromUserId, String toUserId, int messageType,
			String noteId, String commentContent, String scopeId, String scopeTitle) {
		if (fromUserId.equals(toUserId)) {
			return null;
		}
		long id = 0;
		for (Remind o : reminds) {
			id = Math.max(id, Long.parseLong(o.messageId));
		}
		Remind r = new Remind();
		r.messageId = String.valueOf(id + 1);
		r.fromUserId = fromUserId;
		r.toUserId = toUserId;
		r.messageType = messageType;
		r.noteId = noteId;
		r.commentContent = commentContent;
		r.createTime = now();
		r.scopeId = scopeId == null ? noteId : scopeId;
		r.scopeTitle = scopeTitle;
		reminds.add(r);
		return r;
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
