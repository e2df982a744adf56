/*
 * Maps the note_detail SQLite table, which holds a note's content as a BLOB keyed on note_id, to
 * and from NoteDetail objects. cursor2NoteDetail reads a single row and closes the cursor. The two
 * makeContentValue overloads build values from either a NoteDetail or a Note, and both add an
 * ismodify entry.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.Note;
import com.calrino.model.NoteDetail;
import com.calrino.utils.Utils;

public class NoteDetailTable {

	private static final String TAG = "NoteDetailTable";
	public static String TABLE_NAME = "note_detail";
	private static String NOTE_ID = "note_id";
	private static String CREATE_TIME = "create_time";
	private static String UPDATE_TIME = "update_time";
	private static String CONTENT = "content";
	private static String REVISION = "revision";
	/**
	 * 笔记内容表
	 */
	public static String CREATE_SQL = "CREATE TABLE [" + TABLE_NAME + "] ("
			+ "[" + NOTE_ID + "]  bigint," + "[" 
			+ REVISION +"]  int DEFAULT 1," 
			+ "[" + CREATE_TIME + "]  datetime," 
			+ "[" + UPDATE_TIME + "]  datetime," 
			+ "[" + CONTENT + "]  BLOB," 
			+ "PRIMARY KEY (" + "[" + NOTE_ID + "] ASC)" 
			+ ")";

	/**
	 * Returns null for a null or empty cursor. Otherwise it reads only the row the cursor is on,
	 * ignores any further rows and closes the cursor.
	 */
	public static NoteDetail cursor2NoteDetail(Cursor cursor) {

		if ((null == cursor) || (0 == cursor.getCount())) {

			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}

		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}

		NoteDetail noteDetail = new NoteDetail();

		noteDetail.setNoteId(cursor.getLong(cursor
				.getColumnIndex(NoteDetailTable.NOTE_ID)));
		noteDetail.setContent(cursor.getBlob(cursor.getColumnIndex(NoteDetailTable.CONTENT)));
		noteDetail.setCreateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(NoteDetailTable.CREATE_TIME))));
		noteDetail.setUpdateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(NoteDetailTable.UPDATE_TIME))));

		cursor.close();
		return noteDetail;
	}

	/**
	 * A null noteDetail yields an empty ContentValues. The caller's ismodify value is put as
	 * given, alongside the columns.
	 */
	public static ContentValues makeContentValue(NoteDetail noteDetail, int ismodify) {
		ContentValues contentValue = new ContentValues();
		if(noteDetail != null)
		{
			contentValue.put(NOTE_ID, noteDetail.getNoteId());
			contentValue.put(CONTENT, noteDetail.getContent());
			contentValue.put(REVISION, noteDetail.getRevision());
			// Times are written with toString() and only when set, so a null time leaves that key
			// out of the values rather than storing null.
			if(noteDetail.getCreateTime() != null)
				contentValue.put(CREATE_TIME, noteDetail.getCreateTime().toString());
			if(noteDetail.getUpdateTime() != null)
				contentValue.put(UPDATE_TIME, noteDetail.getUpdateTime().toString());
			contentValue.put("ismodify", ismodify);
		}
	
		return contentValue;
	}
	
	/**
	 * note must not be null, because its getters are called directly. ismodify is always 1 on this
	 * path.
	 */
	public static ContentValues makeContentValue(Note note) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(NOTE_ID, note.getNoteId());
		contentValue.put(CONTENT, note.getContent());
		if(note.getCreateTime() != null)
			contentValue.put(CREATE_TIME, note.getCreateTime().toString());
		if(note.getUpdateTime() != null)
			contentValue.put(UPDATE_TIME, note.getUpdateTime().toString());
		contentValue.put("ismodify", 1);
		
		return contentValue;
	}
}
