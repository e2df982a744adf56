/*
 * Converts between rows of the SQLite "attachment" table and Attachment model objects.
 * makeContentValue flattens one Attachment into column/value pairs for an insert or update.
 * cursor2Attachment walks a query cursor, builds one Attachment per row and then closes the
 * cursor. SQL_MESSAGE is the statement that creates the table, and ALTER_SQL adds the md5 column
 * to an existing table.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.Attachment;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class AttachmentTable {
	
	private static final String TAG = "AttachmentTable";
	
	public static final String TABLE_NAME = "attachment";
	
	private static final String ATTACHMENT_ID = "attachment_id";
	private static final String NOTE_ID = "note_id";
	private static final String CREATE_TIME = "create_time";
	private static final String SERVER_PATH = "serverPath";
	private static final String CLIENT_PATH = "clientPath";
	private static final String NAME = "name";
	private static final String SIZE = "size";
	private static final String MD5 = "md5";
	private static final String DELETED = "deleted";
	
	/**
	 * attachment_id is the primary key, so inserting a second row with the same id fails with a
	 * constraint conflict.
	 */
	public static final String SQL_MESSAGE= " CREATE TABLE [attachment] (" +
			"[attachment_id] BIGINT NOT NULL," +
			"[note_id] BIGINT NOT NULL," +
			"[serverPath] CHAR NOT NULL," +
			"[clientPath] CHAR NOT NULL," +
			"[create_time] DATETIME," +
			"[name] CHAR," +
			"[size] CHAR," +
			"[md5] CHAR," +
			"[deleted] INT," +
			"CONSTRAINT [sqlite_autoindex_Attachment_1] PRIMARY KEY ([attachment_id]));";
	
	//alter attachment table
	public static final String ALTER_SQL = "ALTER TABLE [attachment] ADD COLUMN [md5] CHAR"; 	

	/**
	 * A null attachment yields an empty ContentValues rather than null, so callers always get an
	 * object back.
	 */
	public static ContentValues makeContentValue(Attachment attachment) {

		ContentValues cv = null;

		if (null == attachment) {
			cv = new ContentValues();
		} else {
			cv = new ContentValues();
			cv.put(AttachmentTable.ATTACHMENT_ID, attachment.getAttachmentId());
			cv.put(AttachmentTable.NOTE_ID, attachment.getNoteId());
			cv.put(AttachmentTable.SERVER_PATH, attachment.getServerPath());
			// The stored client path is not read from the Attachment. It is built as
			// Setting.ATTACHMENT_DIR_PATH followed directly by the server path, so a directory
			// prefix d and server path p give the string dp.
			cv.put(AttachmentTable.CLIENT_PATH, Setting.ATTACHMENT_DIR_PATH + attachment.getServerPath());
			cv.put(AttachmentTable.NAME, attachment.getName());
			cv.put(AttachmentTable.MD5, attachment.getMd5());
			// The time is stored as the string that Utils.formatter produces, and
			// cursor2Attachment reads it back with Utils.parseDate, so the two must agree on one
			// format.
			cv.put(AttachmentTable.CREATE_TIME, Utils.formatter(attachment.getCreateTime()));
			cv.put(AttachmentTable.SIZE, attachment.getSize());
			cv.put(AttachmentTable.DELETED, attachment.getDeleted());

		}

		return cv;
	}
	
	/**
	 * Returns null, not an empty list, when the cursor is null or has no rows, and in that case
	 * the cursor is left open.
	 */
	public static ArrayList<Attachment> cursor2Attachment(Cursor cursor) {

		ArrayList<Attachment> listAttachment = null;
		if (null != cursor && 0 != cursor.getCount()) {
			// A freshly queried cursor sits at position -1, so it is moved onto the first row
			// before reading.
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			Attachment attachment = null;
			listAttachment = new ArrayList<Attachment>();
			for (int i = 0; i < cursor.getCount(); i++) {
				attachment = new Attachment();
				attachment.setAttachmentId(cursor.getString(cursor
						.getColumnIndex(AttachmentTable.ATTACHMENT_ID)));
				attachment.setNoteId(cursor.getString(cursor
						.getColumnIndex(AttachmentTable.NOTE_ID)));
				attachment.setServerPath(cursor.getString(cursor
						.getColumnIndex(AttachmentTable.SERVER_PATH)));
				attachment.setClientPath(cursor.getString(cursor
						.getColumnIndex(AttachmentTable.CLIENT_PATH)));
				attachment.setName(cursor.getString(cursor
						.getColumnIndex(AttachmentTable.NAME)));
				attachment.setMd5(cursor.getString(cursor
						.getColumnIndex(AttachmentTable.MD5)));
				attachment.setCreateTime(Utils.parseDate(cursor.getString(cursor
						.getColumnIndex(AttachmentTable.CREATE_TIME))));
				attachment.setSize(cursor.getString(cursor
						.getColumnIndex(AttachmentTable.SIZE)));
				// deleted is read as text and parsed with Integer.parseInt, so a NULL or
				// non-numeric value throws NumberFormatException.
				attachment.setDeleted(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex(AttachmentTable.DELETED))));

				listAttachment.add(attachment);

				cursor.moveToNext();
			}
			// The cursor is closed here, so the caller must not read from it afterwards.
			cursor.close();

		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			Utils.showMsg("Cann't parse Cursor, bacause cursor is null or empty");
		}
		return listAttachment;
	}
}
