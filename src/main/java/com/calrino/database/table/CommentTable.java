/*
 * Converts between rows of the "comment" table and Comment objects. cursor2Comment turns every row
 * of a cursor into a list and closes the cursor. makeContentValue builds the values for a write
 * and fills the community column from the current Setting instead of from the Comment. CREATE_SQL
 * holds the table definition.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.Comment;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class CommentTable {
	private static final String TAG = "CommentTable";
	
	public static final String TABLE_NAME = "comment";
	
	private static final String COMMENT_ID = "comment_id";
	private static final String NOTE_ID = "note_id";
	private static final String COMMUNITY_ID = "community_id";
	private static final String USER_ID= "user_id";
	private static final String CONTENT = "content";
	private static final String CREATE_TIME = "create_time";

	/**
	 * comment_id is the primary key. SQLite does not enforce the 8192 length on content, so longer
	 * text is stored as is.
	 */
	public static final String CREATE_SQL= "CREATE TABLE [comment] ("  +
			"[comment_id] BIGINT NOT NULL," + 
			"[note_id] BIGINT NOT NULL," +
			"[community_id] BIGINT NOT NULL," +
			"[user_id] INT NOT NULL," +
			"[content] CHAR(8192)," +
			"[create_time] DATETIME," +			
			"CONSTRAINT [sqlite_autoindex_IKComment_1] PRIMARY KEY ([comment_id]));";
	
	/**
	 * Returns null when the cursor is null or empty. Otherwise it reads all getCount() rows in
	 * order and closes the cursor.
	 */
	public static ArrayList<Comment> cursor2Comment(Cursor cursor) {

		ArrayList<Comment> listComment = null;
		if (null != cursor && 0 != cursor.getCount()) {
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			Comment comment = null;
			listComment = new ArrayList<Comment>();
			for (int i = 0; i < cursor.getCount(); i++) {
				comment = new Comment();
				comment.setCommentId(cursor.getString(cursor
						.getColumnIndex(CommentTable.COMMENT_ID)));
				comment.setNoteId(cursor.getString(cursor
						.getColumnIndex(CommentTable.NOTE_ID)));
				comment.setCommunityId(cursor.getString(cursor
						.getColumnIndex(CommentTable.COMMUNITY_ID)));
				comment.setUserId(cursor.getString(cursor
						.getColumnIndex(CommentTable.USER_ID)));
				comment.setContent(cursor.getString(cursor
						.getColumnIndex(CommentTable.CONTENT)));
				// create_time round-trips through Utils.formatter on write and Utils.parseDate on
				// read.
				comment.setCreateTime(Utils.parseDate(cursor.getString(cursor
						.getColumnIndex(CommentTable.CREATE_TIME))));
				
				
				listComment.add(comment);

				cursor.moveToNext();
			}
			cursor.close();

		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}
		return listComment;
	}
	
	public static ContentValues makeContentValue(Comment comment) {

		ContentValues cv = null;

		// A null comment gives an empty ContentValues rather than null.
		if (null == comment) {
			cv = new ContentValues();
		} else {
			cv = new ContentValues();
			cv.put(CommentTable.COMMENT_ID, comment.getCommentId());
			cv.put(CommentTable.NOTE_ID, comment.getNoteId());
			// Every written row takes Setting.COMMUNITY_ID at the time of the call. Any community
			// id carried by the Comment itself is ignored.
			cv.put(CommentTable.COMMUNITY_ID, Setting.COMMUNITY_ID);
			cv.put(CommentTable.USER_ID, comment.getUserId());
			cv.put(CommentTable.CONTENT, comment.getContent());
			cv.put(CommentTable.CREATE_TIME,Utils.formatter(comment.getCreateTime()));

		}

		return cv;
	}
}
