/*
 * Keeps the app's local SQLite store: one shared helper creates every table on first open, moves
 * older files forward by exact version pairs, and offers synchronized methods that clear tables,
 * mark rows read, bulk insert lists and read rows back. The bulk inserts look up each id first and
 * write only rows that are not yet stored, all inside one transaction per call. Many write and
 * list-building methods open the database, do their work and close it again. The methods that
 * return a Cursor leave the database open and leave the cursor for the caller to close. Converting
 * between rows and model objects is handed to the table classes and to FeedShow.
 */
package com.calrino.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrino.database.table.AttachmentTable;
import com.calrino.database.table.CommentTable;
import com.calrino.database.table.ContactTable;
import com.calrino.database.table.FeedNoteTable;
import com.calrino.database.table.FeedTable;
import com.calrino.database.table.NoteDetailTable;
import com.calrino.database.table.UserTable;
import com.calrino.model.Attachment;
import com.calrino.model.Comment;
import com.calrino.model.Contact;
import com.calrino.model.Feed;
import com.calrino.model.FeedShow;
import com.calrino.model.Note;
import com.calrino.model.User;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "iknowing.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file. A higher value
	 * here makes it call onUpgrade with the stored and new values, and onUpgrade acts only on the
	 * exact pairs it lists.
	 */
	private static final int VERSION = 5;

	/**
	 * Shared instance returned by getInstance. Because the constructor is public, callers can
	 * still build separate helpers that don't share it.
	 */
	private  static DBHelper helper;
	/**
	 * Context given at construction. delDb uses it to delete the database file.
	 */
	private Context c;
	/**
	 * Assigned in onCreate, so it holds a handle only when this helper created the file. On a
	 * later app start, where onCreate isn't called, it stays null unless something outside sets
	 * it. close() acts on this reference alone.
	 */
	public SQLiteDatabase db;
	/**
	 * Synchronized so two threads can't each build a helper. The first caller's context is kept,
	 * and the contexts passed on later calls are ignored.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (helper == null) {
			helper = new DBHelper(context);
		}
		return helper;
	}
	public DBHelper(Context c) {
		// Passing a null CursorFactory gives the default cursors. The database file isn't opened
		// here; that happens on the first getWritableDatabase or getReadableDatabase call.
		super(c, DB_NAME, null, VERSION);
		this.c = c;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(FeedTable.CREATE_SQL);
		// comment_id is the primary key, so a second row with the same id is rejected.
		// SQLiteDatabase.insert reports that as -1 rather than throwing.
		db.execSQL("CREATE TABLE [comment] ("
				+ "[comment_id] BIGINT NOT NULL," + "[note_id] BIGINT NOT NULL,"
				+ "[community_id] BIGINT NOT NULL," + "[user_id] INT NOT NULL,"
				+ "[content] CHAR(8192)," +"[create_time] DATETIME,"
				+ "CONSTRAINT [sqlite_autoindex_IKComment_1] PRIMARY KEY ([comment_id])"
				+ ");");
		db.execSQL("CREATE TABLE user (" + "[user_id] INT PRIMARY KEY,"
				+ "[default_category_id] BIGINT," + "[nick_name] CHAR(32),"
				+ "[introduction] CHAR(128)," + "[user_email] CHAR(128),"
				+ "[picture] CHAR(128)," + "revision INT default 0,"
				+ "modified Boolean default 1);");
		// picture and name are already part of this table, while the upgrade branches add them to
		// older files with ALTER TABLE.
		db.execSQL(" CREATE TABLE [ikmessage] ("
				+ "[message_id] BIGINT NOT NULL," + "[parent_id] BIGINT,"
				+ "[userSend_id] INT NOT NULL," + "[userReceive_id] INT NOT NULL,"
				+ "[picture] CHAR(8192)," + "[name] CHAR(8192),"
				+ "[content] CHAR(8192)," + "[create_time] DATETIME,"
				+ "[readed] INT,"
				+ "CONSTRAINT [sqlite_autoindex_Message_1] PRIMARY KEY ([message_id])"
				+ ");");
		// md5 is part of the fresh table, while the branches that upgrade to version 5 add it with
		// ALTER TABLE.
		db.execSQL(" CREATE TABLE [attachment] ("
				+ "[attachment_id] BIGINT NOT NULL,"
				+ "[note_id] BIGINT NOT NULL," + "[serverPath] CHAR NOT NULL,"
				+ "[clientPath] CHAR NOT NULL," + "[create_time] DATETIME,"
				+ "[name] CHAR," + "[size] CHAR," + "[md5] CHAR,"
				+ "[deleted] INT,"
				+ "CONSTRAINT [sqlite_autoindex_Attachment_1] PRIMARY KEY ([attachment_id])"
				+ ");");
		db.execSQL(NoteDetailTable.CREATE_SQL);
		db.execSQL("CREATE TABLE [note] (" + "[note_id] BIGINT(20) DEFAULT (0), "
				+ "[title] CHAR(32) DEFAULT (NULL), "
				+ "[description] CHAR(255) DEFAULT (NULL),"
				+ "[content] BLOB," + "[type] INT DEFAULT (0),"
				+ "[source] CHAR(128) DEFAULT (NULL),"
				+ "[source_program] CHAR(128) DEFAULT (NULL),"
				+ "[size] INT DEFAULT (NULL)," + "[server_path] CHAR(255) DEFAULT (NULL),"
				+ "[url] CHAR(128) DEFAULT (NULL)," + "[thumbnail] CHAR(128) DEFAULT (NULL),"
				+ "[has_voice] BOOLEAN DEFAULT (0)," + "[has_picture] BOOLEAN DEFAULT (0),"
				+ "[has_encrypt] BOOLEAN DEFAULT (0)," + "[has_attachment] BOOLEAN DEFAULT (0),"
				+ "[privacy] INT DEFAULT (0)," + "[deleted] INT DEFAULT (0),"
				+ "[sync_time] DATETIME DEFAULT (NULL)," + "[view_count] INT DEFAULT (0),"
				+ "[like_count] INT DEFAULT (0)," + "[comment_count] INT DEFAULT (0),"
				+ "[collect_count] INT DEFAULT (0)," + "[share_count] INT DEFAULT (0),"
				+ "[tag_count] INT DEFAULT (0)," + "[attachment_count] INT DEFAULT (0),"
				+ "[create_gps_x] CHAR(16) DEFAULT (NULL), "
				+ "[create_gps_y] CHAR(16) DEFAULT (NULL), "
				+ "[create_time] DATETIME DEFAULT (NULL), "
				+ "[update_time] DATETIME DEFAULT (NULL), "
				+ "[create_type] INT(1) DEFAULT (0), "
				+ "[source_url] CHAR(128) DEFAULT (NULL), "
				+ "[user_id] INT DEFAULT (NULL),  " + "[category_id] INT DEFAULT (NULL),  "
				+ "CONSTRAINT [sqlite_autoindex_note_1] PRIMARY KEY ([note_id])"
				+ ")");
		// Holds the feed view of notes that insertNoteList, queryFeedShow and updateFeedNote work
		// on. permissions is included here and added by ALTER TABLE during upgrades. main_user_id
		// is the column queryFeedShow filters on.
		db.execSQL("CREATE TABLE [feednote] ("
				+ "[note_id] BIGINT(20) DEFAULT (0), "
				+ "[title] CHAR(32) DEFAULT (NULL), "
				+ "[description] CHAR(255) DEFAULT (NULL), "
				+ "[thumbnail] CHAR(128) DEFAULT (NULL), "
				+ "[deleted] INT DEFAULT (0), "
				+ "[comment_count] INT DEFAULT (0), "
				+ "[create_time] DATETIME DEFAULT (NULL), "
				+ "[user_id] INT DEFAULT (NULL), "
				+ "[permissions] INT DEFAULT (0),"
				+ "[main_user_id] INT DEFAULT (NULL), "
				+ "[feed_id] INT DEFAULT (NULL), "
				+ "CONSTRAINT [sqlite_autoindex_note_1] PRIMARY KEY ([note_id])"
				+ ")");
		// user_id is the key selectphonenumber looks up. The name and pinyin columns back the
		// prefix searches. corg is built in here, while the 2→4 and 2→5 upgrades add it.
		db.execSQL("CREATE TABLE [contact] ("
				+ "[user_id] BIGINT NOT NULL," 
				+ "[cid] CHAR(8192)," + "[name] CHAR(8192),"
				+ "[sex] CHAR(8192),"
				+ "[picture] CHAR(8192)," + "[mobileNumber] CHAR(8192),"
				+ "[phoneNumber] CHAR(8192)," + "[pinyin] CHAR(8192),[corg] CHAR(8192),"
				+ "CONSTRAINT [sqlite_autoindex_Contact_1] PRIMARY KEY ([user_id])"
				+ ");");
		// Its groupId, name, logo, pinyin and corg columns line up with the contact columns in the
		// UNION queries below.
		db.execSQL("CREATE TABLE [hzgroup] ("
				+ "[groupId] BIGINT NOT NULL," 
				+ "[name] CHAR(8192)," + "[logo] CHAR(8192),"
				+ "[introduction] CHAR(8192)," + "[communityId] CHAR(8192),[privacy] CHAR(8192),[unreadCount] CHAR(8192),"
				+ "[createTime]  datetime," + "[requestTime]  datetime," 
				+ "[approveTime]  datetime," + "[accessTime]  datetime," + "[userStatus] CHAR(8192)," 
				+ "[creator] CHAR(8192)," + "[memberCount] CHAR(8192)," + "[noteCount] CHAR(8192),[pinyin] CHAR(8192),[corg] CHAR(8192),"
				+ "CONSTRAINT [sqlite_autoindex_group_1] PRIMARY KEY ([groupId])"
				+ ");");
		db.execSQL(" CREATE TABLE [groupmember] ("
				+ "[_id] BIGINT NOT NULL ," 
				+ "[groupid] BIGINT NOT NULL,"
				+ "[userid] BIGINT,"
				+ "[username] INT NOT NULL,"
				+ "[userlogo] INT NOT NULL,"
				+ "CONSTRAINT [sqlite_autoindex_groupmember_1] PRIMARY KEY ([_id])"
				+ " );");
		// messageType is declared CHAR, so it has text affinity. The queries below compare it with
		// numbers, and the rows they affect depend on that affinity.
		db.execSQL(" CREATE TABLE [ikremind] ("
				+ "[messageId] BIGINT NOT NULL," + "[fromUserId] CHAR(8192),"
				+ "[fromNickName] CHAR(8192)," + "[toUserId] CHAR(8192),"
				+ "[toNickName] CHAR(8192)," + "[picture] CHAR(8192),"
				+ "[messageType] CHAR(8192)," + "[noteId] CHAR(8192),"
				+ "[noteTitle] CHAR(8192)," + "[scopeId] CHAR(8192),"
				+ "[scopeTitle] CHAR(8192)," + "[commentContent] CHAR(8192),"
				+ "[create_time] DATETIME," + "[readed] INT,[deleted] CHAR(8192),[communityId] CHAR(8192),"
				+ "CONSTRAINT [sqlite_autoindex_Message_1] PRIMARY KEY ([messageId])"
				+ ");");
	}

	public synchronized void insert(String name, ContentValues value) {
		// The nullColumnHack argument is null, so an empty ContentValues makes the insert fail.
		// The row id or -1 that insert returns is discarded, and the database is left open.
		this.getWritableDatabase().insert(name, null, value);
	}

	/**
	 * Removes every row of ikmessage and then closes the database.
	 */
	public synchronized void deleteMessage() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from ikmessage";
		db.execSQL(sql);
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Empties feednote and closes the database. It has the same effect as clearFeedNote.
	 */
	public synchronized void deletefeed() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from feednote";
		db.execSQL(sql);
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Matches on parent_id, so every message sharing that parent is marked read, not just a single
	 * message.
	 */
	public synchronized void updateMessage(String mid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "update ikmessage set readed = 1 where parent_id = ?";
		db.execSQL(sql, new Object[] { mid });
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Marks the one remind whose messageId equals mid. The database is left open.
	 */
	public synchronized void updateRemind(String mid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "update ikremind set readed = 1 where messageId = ?";
		db.execSQL(sql, new Object[] { mid });
	}
	
	public synchronized void updateRemind(int type) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The int is concatenated into the SQL text. Since messageType has text affinity, SQLite
		// turns the numeric literal into text before comparing it, so type 2 matches a stored '2'.
		String sql = "update ikremind set readed = 1 where messageType = " + type;
		db.execSQL(sql);
	}

	/**
	 * type must not be null, because equals is called on it.
	 */
	public synchronized void multiUpdateRemind(String mid, String type) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql;
		// "100" means every remind except types 2, 6 and 9. Any other value marks only that type;
		// for example "6" marks the rows whose messageType is 6.
		if(type.equals("100")) {
			sql = "update ikremind set readed = 1 where  messageType <> 2 and messageType <> 6 and messageType <> 9  ";
			db.execSQL(sql);
		} else {
			sql = "update ikremind set readed = 1 where  messageType =  ?";
			db.execSQL(sql, new Object[] { type });
		}
	}

	/**
	 * Returns the contact stored under uid. It starts from an empty Contact, so a caller always
	 * gets an object back.
	 */
	public synchronized Contact selectphonenumber(String uid) {
		Contact contact = new Contact();
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String sql = "select * from contact where user_id = ?";
			Utils.showMsg(sql);
			Cursor c = db.rawQuery(sql, new String[] { uid });
			// Takes the first converted row. If this or the query throws, for example when no row
			// matches, the catch below swallows it and the empty Contact is returned.
			contact = (Contact) ContactTable.cursor2Contact(c).get(0);
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
		}
		return contact;
	}

	/**
	 * Clears contact, hzgroup and groupmember in one call, so groups and their members are dropped
	 * along with the contacts. SQLite accepts the quoted 'hzgroup' as a table name.
	 */
	public synchronized void deletecontact() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from contact";
		String sql1 = "delete from 'hzgroup'";
		String sql2 = "delete from groupmember";
		db.execSQL(sql);
		db.execSQL(sql1);
		db.execSQL(sql2);
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Opens the database before the size check, so an empty list returns with nothing written and
	 * no close.
	 */
	public synchronized void insertFeedList(ArrayList<Feed> feedList) {
		String tableName = FeedTable.TABLE_NAME;
		SQLiteDatabase db = this.getWritableDatabase();
		if (feedList.size() != 0) {
			db.beginTransaction();
			try {
				// Each feed is checked by feed_id, and stored feeds are left as they are. For
				// example, with ids 10 and 11 in the list and 10 already stored, only 11 is
				// inserted.
				for (int i = 0; i < feedList.size(); i++) {
					String sql = "select feed_id from " + tableName + " where feed_id = ?";
					Cursor c = db.rawQuery(sql, new String[] { String.valueOf(feedList.get(i).getFeedId()) });
					if(c.getCount() == 0) {
						db.insert(tableName, null, FeedTable.makeContentValue(feedList.get(i)));
					}
					if (!c.isClosed()) {
						c.close();
					}
				}
				// Reached only when every row went through. If an exception jumps past it,
				// endTransaction rolls back every insert made by this call and the list is lost as
				// a whole.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Commits if the transaction was marked successful and rolls back otherwise. It
				// runs in finally so the transaction is always ended before close.
				db.endTransaction();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Writes into feednote. Unlike the other bulk inserts, a note that is already stored is not
	 * skipped: its comment_count is refreshed.
	 */
	public synchronized void insertNoteList(ArrayList<Note> feedNoteList) {
		String tableName = "feednote";
		SQLiteDatabase db = this.getWritableDatabase();
		if (feedNoteList.size() != 0) {
			db.beginTransaction();
			try {
				for (int i = 0; i < feedNoteList.size(); i++) {
					String sql = "select note_id from " + tableName + " where note_id = ?";
					Cursor c = db.rawQuery(sql, new String[] { String.valueOf(feedNoteList.get(i).getNoteId()) });
					if(c.getCount() == 0) {
						db.insert(tableName, null,
								FeedNoteTable.makeContentValue(feedNoteList.get(i)));
					} else {
						// Only comment_count is updated. Title, description, thumbnail and the
						// other columns of an existing note keep their first stored values; for
						// example, a stored note with 3 comments that arrives with 5 ends up with
						// 5 and nothing else changed.
						String sql1 = "update " + tableName + " set comment_count = ? where note_id = ?";
						db.execSQL(sql1, new Object[] { feedNoteList.get(i).getCommentCount(), feedNoteList.get(i).getNoteId() });
					}
					if(!c.isClosed()) {
						c.close();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Follows the insertFeedList pattern, keyed by attachment_id. Attachments that are already
	 * stored are never updated.
	 */
	public synchronized void insertAttaList(ArrayList<Attachment> attaList) {
		String tableName = "attachment";
		SQLiteDatabase db = this.getWritableDatabase();
		if (attaList.size() != 0) {
			db.beginTransaction();
			try {
				for (int i = 0; i < attaList.size(); i++) {
					String sql = "select attachment_id from " + tableName + " where attachment_id = ?";
					Cursor c = db.rawQuery(sql, new String[] { String.valueOf(attaList.get(i).getAttachmentId()) });
					if(c.getCount() == 0) {
						db.insert(tableName, null,
								AttachmentTable.makeContentValue(attaList.get(i)));
					}
					if(!c.isClosed()) {
						c.close();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Same pattern, keyed by comment_id. An existing comment keeps its stored content and
	 * create_time.
	 */
	public synchronized void insertCommentList(ArrayList<Comment> commentList) {
		String tableName = "comment";
		SQLiteDatabase db = this.getWritableDatabase();
		if (commentList.size() != 0) {
			db.beginTransaction();
			try {
				for (int i = 0; i < commentList.size(); i++) {
					String sql = "select comment_id from " + tableName + " where comment_id = ?";
					Cursor c = db.rawQuery(sql, new String[] { String.valueOf(commentList.get(i).getCommentId()) });
					if(c.getCount() == 0) {
						db.insert(tableName, null,
								CommentTable.makeContentValue(commentList.get(i)));
					}
					if(!c.isClosed()) {
						c.close();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Same pattern, keyed by user_id. Stored users are not refreshed, so a changed nick_name or
	 * picture in the list is not written.
	 */
	public synchronized void insertUserList(ArrayList<User> userList) {
		String tableName = "user";
		SQLiteDatabase db = this.getWritableDatabase();
		if (userList.size() != 0) {
			db.beginTransaction();
			try {
				for (int i = 0; i < userList.size(); i++) {
					String sql = "select user_id from " + tableName + " where user_id = ?";
					Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userList.get(i).getUserId()) });
					if(c.getCount() == 0) {
						db.insert(tableName, null,
								UserTable.makeContentValue(userList.get(i)));
					}
					if(!c.isClosed()) {
						c.close();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Removes every cached feed note. It has the same effect as deletefeed.
	 */
	public synchronized void clearFeedNote() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from feednote";
		db.execSQL(sql);
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Builds the feed for one main user. Each row comes from the join, and then its attachments
	 * and up to ten comments are loaded. The numbered showMsg calls log timestamps around each
	 * stage.
	 */
	public synchronized ArrayList<FeedShow> queryFeedShow(String mainUserId) {
		Utils.showMsg("14-->" + new Date().getTime());
		SQLiteDatabase db = this.getWritableDatabase();

		ArrayList<FeedShow> feedShowList = new ArrayList<FeedShow>();
		// The LEFT JOIN keeps notes whose author isn't in the user table, leaving un, up and uu
		// null for them. The short aliases are the column names FeedShow.cursor2FeedShow reads, so
		// renaming one means changing both places. Rows come out by descending feed_id.
		String sql = "select f.note_id fn , f.title ft , f.description fd , f.thumbnail fth , f.deleted fde , f.comment_count fc , f.create_time fct , f.user_id fu , f.main_user_id fmu , f.feed_id ff , f.permissions fp , u.nick_name un , u.picture up , u.user_id uu  from feednote f  left join user u on f.user_id = u.user_id where f.main_user_id = ? order by f.feed_id desc";
		Cursor c = db.rawQuery(sql, new String[] { mainUserId });
		Utils.showMsg("16-->" + new Date().getTime());
		feedShowList = FeedShow.cursor2FeedShow(c);
		if(feedShowList != null) {
			// Runs two extra queries per note, so a feed of 20 notes issues 40 more queries. Those
			// nested synchronized calls work because Java monitors are reentrant on the same
			// helper.
			for (int i = 0; i < feedShowList.size(); i++) {
				feedShowList.get(i).setAttachmentList(
						queryAtta(feedShowList.get(i).getNoteId()));
				feedShowList.get(i).setCommentList(
						queryComment(feedShowList.get(i).getNoteId()));
			}
		}
		Utils.showMsg("125-->" + new Date().getTime());

		Utils.showMsg("17-->" + new Date().getTime());
		if (c != null) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
		return feedShowList;
	}

	/**
	 * Returns every attachment of the note with no ORDER BY, so the order is whatever SQLite
	 * yields.
	 */
	public synchronized ArrayList<Attachment> queryAtta(String noteId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select * from attachment where note_id = ?";
		Cursor c = db.rawQuery(sql, new String[] { noteId });
		ArrayList<Attachment> attaList = AttachmentTable.cursor2Attachment(c);
		if (c != null) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
		return attaList;
	}
	public synchronized ArrayList<Comment> queryComment(String noteId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Keeps the ten newest comments by create_time. A note with 25 comments returns 10, and
		// older ones never appear in the feed.
		String sql = "select * from comment where note_id = ? order by create_time desc limit 10";
		Cursor c = db.rawQuery(sql, new String[] { noteId });
		ArrayList<Comment> comList = CommentTable.cursor2Comment(c);
		if (c != null) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
		return comList;
	}

	public synchronized User queryUser(String userId) {
		// Uses the readable database, unlike the other queries. UserTable.cursor2User decides what
		// is returned when no row matches.
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from user where user_id = ?";
		Cursor c = db.rawQuery(sql, new String[] { userId });
		User user = UserTable.cursor2User(c);
		if (c != null) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
		return user;
	}

	public synchronized Cursor querymessage(String ps) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The subquery takes the highest message_id in each parent_id group across every stored
		// message. The outer filter then keeps those latest messages in which Setting.USER_ID is
		// sender or receiver, giving one row per conversation. The user id is concatenated into
		// the SQL, while the limit is bound.
		String sql = "select * from ikmessage where   (userReceive_id = "
				+ Setting.USER_ID
				+ " or userSend_id = "
				+ Setting.USER_ID
				+ " ) and message_id in (select max(message_id) from ikmessage group by parent_id) "
				+ " order by message_id  desc limit ?";
		// ps is bound as the LIMIT value; for example, "20" returns at most the 20 newest
		// conversations.
		Cursor c = db.rawQuery(sql, new String[] { ps });
		return c;
	}
	
	/**
	 * 100 returns reminds of every type, and any other value filters on that messageType. Rows
	 * come newest messageId first.
	 */
	public synchronized Cursor queryremind(int type) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql;
		if(type == 100) {
			sql = "select * from ikremind order by messageId desc";
		} else {
			sql = "select * from ikremind where messageType = " + type + " order by messageId desc";
		}

		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	public synchronized Cursor querygroupmember(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select * from groupmember where groupid = ?";
		Utils.showMsg(sql);
		// key is compared with groupid, so it should be a group id in string form.
		Cursor c = db.rawQuery(sql, new String[] { key });
		return c;
	}

	public synchronized Cursor querycontact(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select * from contact where name like ?"
				+ " order by pinyin";
		Utils.showMsg(sql);
		// Appending % turns key into a prefix match, so "Li" finds names starting with Li.
		// SQLite's LIKE ignores ASCII case by default, and a % or _ inside key acts as a wildcard
		// too.
		Cursor c = db.rawQuery(sql, new String[] { key + "%" });
		return c;
	}

	public synchronized Cursor querygroupcontact(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Both selects return five columns, and the result takes its column names from the first
		// one. A group's groupId therefore appears under user_id and its logo under picture. UNION
		// also drops rows that are identical in all five columns.
		String sql = "select user_id,name,picture,pinyin,corg"
				+" from contact where name like ?"
				+ " union select groupId,name,logo,pinyin,corg from 'hzgroup' where name like ?"
				+ " order by pinyin";
		Utils.showMsg(sql);
		Cursor c = db.rawQuery(sql, new String[] { key + "%", key + "%" });
		return c;
	}

	public synchronized Cursor querygroupcontactbypinyin(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Same merged shape as querygroupcontact, matched on a pinyin prefix instead of name.
		String sql = "select user_id,name,picture,pinyin,corg"
			 +" from contact where pinyin like ?"
				+ " union select groupId,name,logo,pinyin,corg from 'hzgroup' where pinyin like ?"
				+ " order by pinyin";
		Utils.showMsg(sql);
		Cursor c = db.rawQuery(sql, new String[] { key + "%", key + "%" });
		return c;
	}

	public synchronized Cursor querycontactbypinyin(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select * from contact where pinyin like ?"
				+ " order by pinyin";
		Utils.showMsg(sql);
		Cursor c = null;
		// An exception from rawQuery is swallowed and null is returned, so callers must handle a
		// null cursor.
		try {
			c = db.rawQuery(sql, new String[] { key + "%" });
		} catch (Exception e) {
		}
		return c;
	}
	public synchronized Cursor querygroup(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns every hzgroup row regardless of key. The result is null if the query throws.
		String sql = "select * from hzgroup";
		Utils.showMsg(sql);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
		}
		return c;
	}

	public synchronized Cursor querycontacts(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns every contact row in storage order. The result is null if the query throws.
		String sql = "select * from contact";
		Utils.showMsg(sql);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
		}
		return c;
	}

	public synchronized Cursor querycontactbypinyin2(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		String keword = "";
		// Puts % after every character and one more at the front. For example, "zs" becomes
		// "%z%s%", which matches any pinyin containing z followed later by s, such as a name
		// spelled from those initials.
		for (int i = 0; i < key.toCharArray().length; i++) {
			keword += key.toCharArray()[i] + "%";
		}
		Utils.showMsg(keword);
		String sql = "select * from contact where pinyin like ?"
				+ " order by pinyin";
		Utils.showMsg(sql);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { "%" + keword });
		} catch (Exception e) {
		}
		return c;
	}

	public synchronized Cursor querygroupcontactbypinyin2(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		String keword = "";
		for (int i = 0; i < key.toCharArray().length; i++) {
			keword += key.toCharArray()[i] + "%";
		}
		
		String sql = "select user_id,name,picture,pinyin,corg"
			 +" from contact where pinyin like ?"
				+ " union select groupId,name,logo,pinyin,corg from 'hzgroup' where pinyin like ?"
				+ " order by pinyin";
		Utils.showMsg(sql);
		// Binds key plus % to both LIKE parameters, so contacts and groups are matched by pinyin
		// prefix in the same five-column UNION as querygroupcontact.
		Cursor c = db.rawQuery(sql, new String[] { key + "%", key + "%" });
		return c;
	}

	public synchronized void updateFeedNote(ArrayList<Feed> feedList) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (feedList.size() != 0) {
			db.beginTransaction();
			try {
				// Walks the list from its last element to its first, using i - 1 as the index.
				for (int i = feedList.size(); i != 0; i--) {
					// The feed_id < ? guard only ever raises a note's feed_id. For example, a note
					// stored with 50 and entries 40 and 60 ends at 60 whatever the order.
					// create_time moves together with the winning feed.
					String sql = "update feednote set feed_id = ?"
							+ " , create_time = ? where note_id = ?"
							+ " and feed_id < ?";
					db.execSQL(sql, new Object[] {
							feedList.get(i - 1).getFeedId(),
							Utils.formatter(feedList.get(i - 1)
									.getCreateTime()),
							feedList.get(i - 1).getObjectId(),
							feedList.get(i - 1).getFeedId() });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.showMsg("error");
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Each branch matches an exact oldVersion/newVersion pair, so a path without a branch gets no
	 * schema change. For example, 1 to 3 runs nothing. CREATE and ALTER fail if the table
	 * or column already exists, and SQLiteOpenHelper then aborts the upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs a marker before any branch runs. Each branch below recreates the missing tables
		// with the same definitions onCreate uses.
		Utils.showMsg("createtable");
		// Moving from 1 to 2 adds the contact table, with corg already included.
		if(oldVersion == 1 && newVersion == 2) {
			db.execSQL("CREATE TABLE [contact] ("
					+ "[user_id] BIGINT NOT NULL," 
					+ "[cid] CHAR(8192)," + "[name] CHAR(8192),"
					+ "[sex] CHAR(8192),"
					+ "[picture] CHAR(8192)," + "[mobileNumber] CHAR(8192),"
					+ "[phoneNumber] CHAR(8192)," + "[pinyin] CHAR(8192),[corg] CHAR(8192),"
					+ "CONSTRAINT [sqlite_autoindex_Contact_1] PRIMARY KEY ([user_id])"
					+ ");");
		}
		// Moving from 3 to 4 adds ikremind and gives ikmessage its picture and name columns.
		// Contact, hzgroup and groupmember must already exist in a version-3 file.
		if(oldVersion == 3 && newVersion == 4) {
			db.execSQL(" CREATE TABLE [ikremind] ("
					+ "[messageId] BIGINT NOT NULL," + "[fromUserId] CHAR(8192),"
					+ "[fromNickName] CHAR(8192)," + "[toUserId] CHAR(8192),"
					+ "[toNickName] CHAR(8192)," + "[picture] CHAR(8192),"
					+ "[messageType] CHAR(8192)," + "[noteId] CHAR(8192),"
					+ "[noteTitle] CHAR(8192)," + "[scopeId] CHAR(8192),"
					+ "[scopeTitle] CHAR(8192)," + "[commentContent] CHAR(8192),"
					+ "[create_time] DATETIME," + "[readed] INT,[deleted] CHAR(8192),[communityId] CHAR(8192),"
					+ "CONSTRAINT [sqlite_autoindex_Message_1] PRIMARY KEY ([messageId])"
					+ ");");
			db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [picture] CHAR(8192)");
			db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [name] CHAR(8192)");
		}
		// Covers only oldVersion 2 upgrading to 4.
		if(oldVersion > 1 && oldVersion < 3 && newVersion == 4) {
			db.execSQL("ALTER TABLE [feednote] ADD COLUMN [permissions] INT DEFAULT (0)");
			db.execSQL("ALTER TABLE [contact] ADD COLUMN [corg] CHAR(8192)");
			db.execSQL("CREATE TABLE [hzgroup] ("
					+ "[groupId] BIGINT NOT NULL," 
					+ "[name] CHAR(8192)," + "[logo] CHAR(8192),"
					+ "[introduction] CHAR(8192)," + "[communityId] CHAR(8192),[privacy] CHAR(8192),[unreadCount] CHAR(8192),"
					+ "[createTime]  datetime," + "[requestTime]  datetime," 
					+ "[approveTime]  datetime," + "[accessTime]  datetime," + "[userStatus] CHAR(8192)," 
					+ "[creator] CHAR(8192)," + "[memberCount] CHAR(8192)," + "[noteCount] CHAR(8192),[pinyin] CHAR(8192),[corg] CHAR(8192),"
					+ "CONSTRAINT [sqlite_autoindex_group_1] PRIMARY KEY ([groupId])"
					+ ");");
			db.execSQL(" CREATE TABLE [groupmember] ("
					+ "[_id] BIGINT NOT NULL ," 
					+ "[groupid] BIGINT NOT NULL,"
					+ "[userid] BIGINT,"
					+ "[username] INT NOT NULL,"
					+ "[userlogo] INT NOT NULL,"
					+ "CONSTRAINT [sqlite_autoindex_groupmember_1] PRIMARY KEY ([_id])"
					+ " );");
			db.execSQL(" CREATE TABLE [ikremind] ("
					+ "[messageId] BIGINT NOT NULL," + "[fromUserId] CHAR(8192),"
							+ "[fromNickName] CHAR(8192)," + "[toUserId] CHAR(8192),"
									+ "[toNickName] CHAR(8192)," + "[picture] CHAR(8192),"
											+ "[messageType] CHAR(8192)," + "[noteId] CHAR(8192),"
												+ "[noteTitle] CHAR(8192)," + "[scopeId] CHAR(8192),"
													+ "[scopeTitle] CHAR(8192)," + "[commentContent] CHAR(8192),"
														+ "[create_time] DATETIME," + "[readed] INT,[deleted] CHAR(8192),[communityId] CHAR(8192),"
															+ "CONSTRAINT [sqlite_autoindex_Message_1] PRIMARY KEY ([messageId])"
				+ ");");
			db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [picture] CHAR(8192)");
			db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [name] CHAR(8192)");
		}
		// Moving from 1 to 4 builds contact with corg included, so unlike the 2→4 branch it
		// doesn't alter contact. It then adds permissions to feednote and creates the group,
		// member and remind tables.
		if(oldVersion == 1 && newVersion == 4) {
			db.execSQL("CREATE TABLE [contact] ("
					+ "[user_id] BIGINT NOT NULL," 
					+ "[cid] CHAR(8192)," + "[name] CHAR(8192),"
					+ "[sex] CHAR(8192),"
					+ "[picture] CHAR(8192)," + "[mobileNumber] CHAR(8192),"
					+ "[phoneNumber] CHAR(8192)," + "[pinyin] CHAR(8192),[corg] CHAR(8192),"
					+ "CONSTRAINT [sqlite_autoindex_Contact_1] PRIMARY KEY ([user_id])"
					+ ");");
			db.execSQL("ALTER TABLE [feednote] ADD COLUMN [permissions] INT DEFAULT (0)");
			db.execSQL("CREATE TABLE [hzgroup] ("
					+ "[groupId] BIGINT NOT NULL," 
					+ "[name] CHAR(8192)," + "[logo] CHAR(8192),"
					+ "[introduction] CHAR(8192)," + "[communityId] CHAR(8192),[privacy] CHAR(8192),[unreadCount] CHAR(8192),"
					+ "[createTime]  datetime," + "[requestTime]  datetime," 
					+ "[approveTime]  datetime," + "[accessTime]  datetime," + "[userStatus] CHAR(8192)," 
					+ "[creator] CHAR(8192)," + "[memberCount] CHAR(8192)," + "[noteCount] CHAR(8192),[pinyin] CHAR(8192),[corg] CHAR(8192),"
					+ "CONSTRAINT [sqlite_autoindex_group_1] PRIMARY KEY ([groupId])"
					+ ");");
			db.execSQL(" CREATE TABLE [groupmember] ("
					+ "[_id] BIGINT NOT NULL ," 
					+ "[groupid] BIGINT NOT NULL,"
					+ "[userid] BIGINT,"
					+ "[username] INT NOT NULL,"
					+ "[userlogo] INT NOT NULL,"
					+ "CONSTRAINT [sqlite_autoindex_groupmember_1] PRIMARY KEY ([_id])"
					+ " );");
			db.execSQL(" CREATE TABLE [ikremind] ("
								+ "[messageId] BIGINT NOT NULL," + "[fromUserId] CHAR(8192),"
								+ "[fromNickName] CHAR(8192)," + "[toUserId] CHAR(8192),"
										+ "[toNickName] CHAR(8192)," + "[picture] CHAR(8192),"
												+ "[messageType] CHAR(8192)," + "[noteId] CHAR(8192),"
													+ "[noteTitle] CHAR(8192)," + "[scopeId] CHAR(8192),"
														+ "[scopeTitle] CHAR(8192)," + "[commentContent] CHAR(8192),"
															+ "[create_time] DATETIME," + "[readed] INT,[deleted] CHAR(8192),[communityId] CHAR(8192),"
																+ "CONSTRAINT [sqlite_autoindex_Message_1] PRIMARY KEY ([messageId])"
			+ ");");
	db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [picture] CHAR(8192)");
	db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [name] CHAR(8192)");
}
		// Moving from 1 to 5 does the same steps as the 1→4 branch and also adds md5 to
		// attachment.
		if(oldVersion == 1 && newVersion == 5) {
			db.execSQL("CREATE TABLE [contact] ("
					+ "[user_id] BIGINT NOT NULL," 
					+ "[cid] CHAR(8192)," + "[name] CHAR(8192),"
					+ "[sex] CHAR(8192),"
					+ "[picture] CHAR(8192)," + "[mobileNumber] CHAR(8192),"
					+ "[phoneNumber] CHAR(8192)," + "[pinyin] CHAR(8192),[corg] CHAR(8192),"
					+ "CONSTRAINT [sqlite_autoindex_Contact_1] PRIMARY KEY ([user_id])"
					+ ");");
			db.execSQL("ALTER TABLE [feednote] ADD COLUMN [permissions] INT DEFAULT (0)");
			db.execSQL("CREATE TABLE [hzgroup] ("
					+ "[groupId] BIGINT NOT NULL," 
					+ "[name] CHAR(8192)," + "[logo] CHAR(8192),"
					+ "[introduction] CHAR(8192)," + "[communityId] CHAR(8192),[privacy] CHAR(8192),[unreadCount] CHAR(8192),"
					+ "[createTime]  datetime," + "[requestTime]  datetime," 
					+ "[approveTime]  datetime," + "[accessTime]  datetime," + "[userStatus] CHAR(8192)," 
					+ "[creator] CHAR(8192)," + "[memberCount] CHAR(8192)," + "[noteCount] CHAR(8192),[pinyin] CHAR(8192),[corg] CHAR(8192),"
					+ "CONSTRAINT [sqlite_autoindex_group_1] PRIMARY KEY ([groupId])"
					+ ");");
			db.execSQL(" CREATE TABLE [groupmember] ("
					+ "[_id] BIGINT NOT NULL ," 
					+ "[groupid] BIGINT NOT NULL,"
					+ "[userid] BIGINT,"
					+ "[username] INT NOT NULL,"
					+ "[userlogo] INT NOT NULL,"
					+ "CONSTRAINT [sqlite_autoindex_groupmember_1] PRIMARY KEY ([_id])"
					+ " );");
			db.execSQL(" CREATE TABLE [ikremind] ("
								+ "[messageId] BIGINT NOT NULL," + "[fromUserId] CHAR(8192),"
								+ "[fromNickName] CHAR(8192)," + "[toUserId] CHAR(8192),"
										+ "[toNickName] CHAR(8192)," + "[picture] CHAR(8192),"
												+ "[messageType] CHAR(8192)," + "[noteId] CHAR(8192),"
													+ "[noteTitle] CHAR(8192)," + "[scopeId] CHAR(8192),"
														+ "[scopeTitle] CHAR(8192)," + "[commentContent] CHAR(8192),"
															+ "[create_time] DATETIME," + "[readed] INT,[deleted] CHAR(8192),[communityId] CHAR(8192),"
																+ "CONSTRAINT [sqlite_autoindex_Message_1] PRIMARY KEY ([messageId])"
			+ ");");
	db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [picture] CHAR(8192)");
	db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [name] CHAR(8192)");
	db.execSQL("ALTER TABLE [attachment] ADD COLUMN [md5] CHAR");
}
		// Same steps as the earlier oldVersion 2 to 4 branch, plus an md5 column. It runs for
		// 2 to 5.
		if(oldVersion > 1 && oldVersion < 3 && newVersion == 5) {
			db.execSQL("ALTER TABLE [feednote] ADD COLUMN [permissions] INT DEFAULT (0)");
			db.execSQL("ALTER TABLE [contact] ADD COLUMN [corg] CHAR(8192)");
			db.execSQL("CREATE TABLE [hzgroup] ("
					+ "[groupId] BIGINT NOT NULL," 
					+ "[name] CHAR(8192)," + "[logo] CHAR(8192),"
					+ "[introduction] CHAR(8192)," + "[communityId] CHAR(8192),[privacy] CHAR(8192),[unreadCount] CHAR(8192),"
					+ "[createTime]  datetime," + "[requestTime]  datetime," 
					+ "[approveTime]  datetime," + "[accessTime]  datetime," + "[userStatus] CHAR(8192)," 
					+ "[creator] CHAR(8192)," + "[memberCount] CHAR(8192)," + "[noteCount] CHAR(8192),[pinyin] CHAR(8192),[corg] CHAR(8192),"
					+ "CONSTRAINT [sqlite_autoindex_group_1] PRIMARY KEY ([groupId])"
					+ ");");
			db.execSQL(" CREATE TABLE [groupmember] ("
					+ "[_id] BIGINT NOT NULL ," 
					+ "[groupid] BIGINT NOT NULL,"
					+ "[userid] BIGINT,"
					+ "[username] INT NOT NULL,"
					+ "[userlogo] INT NOT NULL,"
					+ "CONSTRAINT [sqlite_autoindex_groupmember_1] PRIMARY KEY ([_id])"
					+ " );");
			db.execSQL(" CREATE TABLE [ikremind] ("
								+ "[messageId] BIGINT NOT NULL," + "[fromUserId] CHAR(8192),"
								+ "[fromNickName] CHAR(8192)," + "[toUserId] CHAR(8192),"
										+ "[toNickName] CHAR(8192)," + "[picture] CHAR(8192),"
												+ "[messageType] CHAR(8192)," + "[noteId] CHAR(8192),"
													+ "[noteTitle] CHAR(8192)," + "[scopeId] CHAR(8192),"
														+ "[scopeTitle] CHAR(8192)," + "[commentContent] CHAR(8192),"
															+ "[create_time] DATETIME," + "[readed] INT,[deleted] CHAR(8192),[communityId] CHAR(8192),"
																+ "CONSTRAINT [sqlite_autoindex_Message_1] PRIMARY KEY ([messageId])"
			+ ");");
	db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [picture] CHAR(8192)");
	db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [name] CHAR(8192)");
	db.execSQL("ALTER TABLE [attachment] ADD COLUMN [md5] CHAR");
}
		// Moving from 3 to 5 does the 3→4 steps and then adds the attachment md5 column.
		if(oldVersion == 3 && newVersion == 5) {
	db.execSQL(" CREATE TABLE [ikremind] ("
						+ "[messageId] BIGINT NOT NULL," + "[fromUserId] CHAR(8192),"
						+ "[fromNickName] CHAR(8192)," + "[toUserId] CHAR(8192),"
								+ "[toNickName] CHAR(8192)," + "[picture] CHAR(8192),"
										+ "[messageType] CHAR(8192)," + "[noteId] CHAR(8192),"
											+ "[noteTitle] CHAR(8192)," + "[scopeId] CHAR(8192),"
												+ "[scopeTitle] CHAR(8192)," + "[commentContent] CHAR(8192),"
													+ "[create_time] DATETIME," + "[readed] INT,[deleted] CHAR(8192),[communityId] CHAR(8192),"
														+ "CONSTRAINT [sqlite_autoindex_Message_1] PRIMARY KEY ([messageId])"
	+ ");");
			db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [picture] CHAR(8192)");
			db.execSQL("ALTER TABLE [ikmessage] ADD COLUMN [name] CHAR(8192)");
			db.execSQL("ALTER TABLE [attachment] ADD COLUMN [md5] CHAR");
		}
		// Moving from 4 to 5 adds the md5 column, which is the one schema difference between those
		// versions.
		if(oldVersion == 4 && newVersion == 5) {
			db.execSQL("ALTER TABLE [attachment] ADD COLUMN [md5] CHAR");
		}
	}
	public boolean delDb() {
		// Deletes the file named by DB_NAME through the stored context. Context.deleteDatabase
		// returns true only if the file was removed.
		return this.c.deleteDatabase(DB_NAME);
	}
}
