/*
 * Converts between rows of the "feednote" table and Note objects. cursor2FeedNote reads every row
 * of a cursor into a list and closes it. makeContentValue builds a row from a note and stamps it
 * with the current Setting.USER_ID and a fixed feed id. CREATE_SQL defines the table, and
 * ALTER_SQL adds the permissions column, defaulting to 0, to a table that lacks it.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.Note;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class FeedNoteTable {

	/**
	 * The tag is "NoteTable", so warnings from this class appear under that name in the log.
	 */
	private static final String TAG = "NoteTable";

	public static final String TABLE_NAME = "feednote";

	public static final String NOTE_ID = "note_id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String THUMBNAIL = "thumbnail";
	public static final String DELETED = "deleted";
	public static final String COMMENT_COUNT = "comment_count";
	public static final String CREATE_TIME = "create_time";
	public static final String USER_ID = "user_id";
	public static final String PERMISSIONS = "permissions";
	public static final String MAIN_USER_ID = "main_user_id";
	public static final String FEED_ID = "feed_id";

	// sql when upgrading the feednote table
	public static final String ALTER_SQL = "ALTER TABLE [feednote] ADD COLUMN [permissions] INT DEFAULT (0)";
	
	/**
	 * note_id is the primary key and defaults to 0. Two inserts without a note id would therefore
	 * collide on 0.
	 */
	public static final String CREATE_SQL = "CREATE TABLE [feednote] ("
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
			+ "CONSTRAINT [sqlite_autoindex_note_1] PRIMARY KEY ([note_id]))";

	/**
	 * Reads all rows of the cursor into a list of notes and closes the cursor.
	 * 
	 * @param cursor rows of the feednote table
	 * @return the notes, or null if the cursor is null or empty
	 */
	public static ArrayList<Note> cursor2FeedNote(Cursor cursor) {
		// main_user_id is written but not read back here.
		ArrayList<Note> listNote = null;
		if (null != cursor && 0 != cursor.getCount()) {
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			Note note = null;
			listNote = new ArrayList<Note>();
			for (int i = 0; i < cursor.getCount(); i++) {
				note = new Note();
				note.setNoteId(cursor.getString(cursor
						.getColumnIndex(FeedNoteTable.NOTE_ID)));
				note.setTitle(cursor.getString(cursor
						.getColumnIndex(FeedNoteTable.TITLE)));
				note.setDescription(cursor.getString(cursor
						.getColumnIndex(FeedNoteTable.DESCRIPTION)));
				note.setThumbnail(cursor.getString(cursor
						.getColumnIndex(FeedNoteTable.THUMBNAIL)));
				note.setDeleted(cursor.getString(cursor
						.getColumnIndex(FeedNoteTable.DELETED)));

				// comment_count is read with getInt, while most other columns are read as strings.
				note.setCommentCount(cursor.getInt(cursor
						.getColumnIndex(FeedNoteTable.COMMENT_COUNT)));

				note.setCreateTime(Utils.parseDate(cursor.getString(cursor
						.getColumnIndex(FeedNoteTable.CREATE_TIME))));
				note.setUserId(cursor.getString(cursor
						.getColumnIndex(FeedNoteTable.USER_ID)));
				note.setFeedId(cursor.getString(cursor
						.getColumnIndex(FeedNoteTable.FEED_ID)));

				// permissions is read as an int and stored as the note's privacy string, so a
				// stored 2 becomes "2".
				note.setPrivacy(String.valueOf(cursor.getInt(cursor
						.getColumnIndex(FeedNoteTable.PERMISSIONS))));
				listNote.add(note);

				cursor.moveToNext();
			}
			cursor.close();

		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}
		return listNote;
	}

	/**
	 * There is no null check, so a null note throws NullPointerException on the first getter.
	 */
	public static ContentValues makeContentValue(Note note) {

		ContentValues cv = null;

		cv = new ContentValues();

		cv.put(FeedNoteTable.NOTE_ID, note.getNoteId());
		cv.put(FeedNoteTable.TITLE, note.getTitle());
		cv.put(FeedNoteTable.DESCRIPTION, note.getDescription());
		cv.put(FeedNoteTable.THUMBNAIL, note.getThumbnail());
		cv.put(FeedNoteTable.DELETED, note.getDeleted());
		cv.put(FeedNoteTable.COMMENT_COUNT, note.getCommentCount());

		cv.put(FeedNoteTable.USER_ID, note.getUserId());

		cv.put(FeedNoteTable.CREATE_TIME,
				Utils.formatter(note.getCreateTime()));
		// feed_id is always written as "0", whatever feed the note belongs to.
		cv.put(FeedNoteTable.FEED_ID, "0");
		// main_user_id comes from Setting.USER_ID at call time, not from the note.
		cv.put(FeedNoteTable.MAIN_USER_ID, Setting.USER_ID);
		// privacy must be a numeric string. For example, "1" becomes 1, while null or non-numeric
		// text throws NumberFormatException.
		cv.put(FeedNoteTable.PERMISSIONS, Integer.valueOf(note.getPrivacy()));
		
		return cv;
	}
}
