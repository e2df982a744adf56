/*
 * Maps the note SQLite table to and from Note objects. CREATE_SQL declares more columns than the
 * two mapping methods touch, such as content, source, url and the has_ flags, and those keep their
 * DEFAULT values unless something else writes them. cursor2Note reads one row into a Note and
 * closes the cursor, and makeContentValue produces the values for the mapped columns. Both methods
 * use the same public column constants, and times go through Utils.formatter on write and
 * Utils.parseDate on read.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.Note;
import com.calrino.utils.Utils;

public class NoteTable {

	private static final String TAG = "NoteTable";
	public static final String TABLE_NAME = "note";

	/**
	 * These are the public column names used by both conversion methods, so renaming one changes
	 * both the read key and the write key.
	 */
	public static final String NOTE_ID = "note_id";
	public static final String TYPE = "type";
	public static final String PRIVACY = "privacy";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String SIZE = "size";
	public static final String THUMBNAIL = "thumbnail";
	public static final String DELETED = "deleted";
	public static final String LIKE_COUNT = "like_count";
	public static final String COMMENT_COUNT = "comment_count";
	public static final String COLLECT_COUNT = "collect_count";
	public static final String SHARE_COUNT = "share_count";
	public static final String TAG_COUNT = "tag_count";
	public static final String ATTACHMENT_COUNT = "attachment_count";
	/**
	 * The GPS column names carry a create_ prefix that the constant names omit.
	 */
	public static final String GPS_X = "create_gps_x";
	public static final String GPS_Y = "create_gps_y";
	public static final String CREATE_TIME = "create_time";
	public static final String USER_ID = "user_id";
	public static final String UPDATE_TIME = "update_time";
	public static final String CATEGORY_ID = "category_id";

	/**
	 * note_id defaults to 0 and is the primary key, so two rows inserted without an id collide.
	 * Most other columns default to 0 or NULL. Columns given here as string literals have no
	 * constant and are not read by cursor2Note.
	 */
	public static final String CREATE_SQL = "CREATE TABLE [" + TABLE_NAME
			+ "] ("
			+ "[" + NOTE_ID + "] BIGINT(20) DEFAULT (0), [" + TITLE
			+ "] CHAR(32) DEFAULT (NULL), [" + DESCRIPTION
			+ "] CHAR(255) DEFAULT (NULL),"
			+ "[" + "content" + "] BLOB,[" + TYPE + "] INT DEFAULT (0),["
			+ "source" + "] CHAR(128) DEFAULT (NULL)," + "[" + "source_program"
			+ "] CHAR(128) DEFAULT (NULL)," + "[" + SIZE + "] INT DEFAULT (NULL),"
			+ "[" + "server_path" + "] CHAR(255) DEFAULT (NULL)," + "[" + "url"
			+ "] CHAR(128) DEFAULT (NULL)," + "[" + THUMBNAIL
			+ "] CHAR(128) DEFAULT (NULL),"
			+ "[" + "has_voice" + "] BOOLEAN DEFAULT (0),"
			+ "[" + "has_picture" + "] BOOLEAN DEFAULT (0),"
			+ "[" + "has_encrypt" + "] BOOLEAN DEFAULT (0),"
			+ "[" + "has_attachment" + "] BOOLEAN DEFAULT (0),"
			+ "[" + PRIVACY + "] INT DEFAULT (0)," + "[" + DELETED
			+ "] INT DEFAULT (0),"
			+ "[" + "sync_time" + "] DATETIME DEFAULT (NULL),"
			+ "[" + "view_count" + "] INT DEFAULT (0),"
			+ "[" + LIKE_COUNT + "] INT DEFAULT (0)," + "[" + COMMENT_COUNT
			+ "] INT DEFAULT (0)," + "[" + COLLECT_COUNT + "] INT DEFAULT (0),"
			+ "[" + SHARE_COUNT + "] INT DEFAULT (0)," + "[" + TAG_COUNT
			+ "] INT DEFAULT (0)," + "[" + ATTACHMENT_COUNT + "] INT DEFAULT (0),"
			+ "[" + GPS_X + "] CHAR(16) DEFAULT (NULL), [" + GPS_Y
			+ "] CHAR(16) DEFAULT (NULL), [" + CREATE_TIME
			+ "] DATETIME DEFAULT (NULL), [" + UPDATE_TIME
			+ "] DATETIME DEFAULT (NULL), " + "[" + "create_type"
			+ "] INT(1) DEFAULT (0), " + "[" + "source_url"
			+ "] CHAR(128) DEFAULT (NULL), " + "[" + USER_ID
			+ "] INT DEFAULT (NULL),  [" + CATEGORY_ID
			+ "] INT DEFAULT (NULL),  CONSTRAINT [sqlite_autoindex_"
			+ TABLE_NAME + "_1] PRIMARY KEY (" + "[" + NOTE_ID + "])" + ")";

	/**
	 * Returns null for a null or empty cursor. Otherwise it reads only the current row, moving to
	 * the first row if the cursor has not been moved yet. It then closes the cursor, so later rows
	 * of a multi-row result are dropped and the caller cannot reuse the cursor.
	 */
	public static Note cursor2Note(Cursor cursor) {
		if ((null == cursor) || (0 == cursor.getCount())) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}

		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}

		Note note = new Note();

		note.setNoteId(cursor.getString(cursor
				.getColumnIndex(NoteTable.NOTE_ID)));
		note.setTitle(cursor.getString(cursor.getColumnIndex(NoteTable.TITLE)));
		note.setDescription(cursor.getString(cursor
				.getColumnIndex(NoteTable.DESCRIPTION)));
		note.setType(cursor.getString(cursor.getColumnIndex(NoteTable.TYPE)));
		note.setSize(cursor.getString(cursor.getColumnIndex(NoteTable.SIZE)));
		note.setThumbnail(cursor.getString(cursor
				.getColumnIndex(NoteTable.THUMBNAIL)));
		note.setPrivacy(cursor.getString(cursor.getColumnIndex(NoteTable.PRIVACY)));
		note.setDeleted(cursor.getString(cursor.getColumnIndex(NoteTable.DELETED)));
		// The six count columns are read as ints. The id, type, size, privacy and deleted columns
		// are read as strings even though several of them are INT in the table.
		note.setLikeCount(cursor.getInt(cursor
				.getColumnIndex(NoteTable.LIKE_COUNT)));
		note.setCommentCount(cursor.getInt(cursor
				.getColumnIndex(NoteTable.COMMENT_COUNT)));
		note.setCollectCount(cursor.getInt(cursor
				.getColumnIndex(NoteTable.COLLECT_COUNT)));
		note.setShareCount(cursor.getInt(cursor
				.getColumnIndex(NoteTable.SHARE_COUNT)));
		note.setTagCount(cursor.getInt(cursor.getColumnIndex(NoteTable.TAG_COUNT)));
		note.setAttachmentCount(cursor.getInt(cursor
				.getColumnIndex(NoteTable.ATTACHMENT_COUNT)));
		note.setCreateGpsX(cursor.getString(cursor
				.getColumnIndex(NoteTable.GPS_X)));
		note.setCreateGpsY(cursor.getString(cursor
				.getColumnIndex(NoteTable.GPS_Y)));
		note.setCreateTime(Utils.parseDate(cursor.getString(cursor
				.getColumnIndex(NoteTable.CREATE_TIME))));
		note.setUpdateTime(Utils.parseDate(cursor.getString(cursor
				.getColumnIndex(NoteTable.UPDATE_TIME))));
		note.setUserId(cursor.getString(cursor.getColumnIndex(NoteTable.USER_ID)));
		note.setCategoryId(cursor.getString(cursor
				.getColumnIndex(NoteTable.CATEGORY_ID)));

		cursor.close();
		return note;
	}

	/**
	 * note must not be null, because its getters are called directly. Every mapped column is put
	 * unconditionally, so an update with these values overwrites each of them, while unmapped
	 * columns such as content stay as they are.
	 */
	public static ContentValues makeContentValue(Note note) {
		ContentValues contentValue = new ContentValues();

		contentValue.put(NoteTable.NOTE_ID, note.getNoteId());
		contentValue.put(NoteTable.TITLE, note.getTitle());
		contentValue.put(NoteTable.DESCRIPTION, note.getDescription());
		contentValue.put(NoteTable.TYPE, note.getType());
		contentValue.put(NoteTable.SIZE, note.getSize());
		contentValue.put(NoteTable.THUMBNAIL, note.getThumbnail());
		contentValue.put(NoteTable.PRIVACY, note.getPrivacy());
		contentValue.put(NoteTable.DELETED, note.getDeleted());
		contentValue.put(NoteTable.LIKE_COUNT, note.getLikeCount());
		contentValue.put(NoteTable.COMMENT_COUNT, note.getCommentCount());
		contentValue.put(NoteTable.COLLECT_COUNT, note.getCollectCount());
		contentValue.put(NoteTable.SHARE_COUNT, note.getShareCount());
		contentValue.put(NoteTable.TAG_COUNT, note.getTagCount());
		contentValue.put(NoteTable.ATTACHMENT_COUNT, note.getAttachmentCount());
		contentValue.put(NoteTable.GPS_X, note.getCreateGpsX());
		contentValue.put(NoteTable.GPS_Y, note.getCreateGpsY());
		contentValue.put(NoteTable.USER_ID, note.getUserId());
		contentValue.put(NoteTable.CATEGORY_ID, note.getCategoryId());
		contentValue.put(NoteTable.CREATE_TIME,
				Utils.formatter(note.getCreateTime()));
		contentValue.put(NoteTable.UPDATE_TIME,
				Utils.formatter(note.getUpdateTime()));

		return contentValue;
	}

}
