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

	private static final SecureRandom RANDOM = new SecureRandom();

	private final File seedFile;

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private Community community;
	// prelogin index -> token, each used once
	private final Map<String, String> tokens = new HashMap<String, String>();
	// skey -> userId
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final List<FriendRequest> friendRequests = new ArrayList<FriendRequest>();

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
