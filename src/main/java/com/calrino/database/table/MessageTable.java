/*
 * Maps the ikmessage SQLite table to and from Message objects. SQL_MESSAGE creates the table keyed
 * on message_id, with both user id columns NOT NULL. The two ALTER statements add the picture and
 * name columns to a table created without them. cursor2Message reads the rows of a result into a
 * list and closes the cursor, and makeContentValue builds the values to store one message.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.Message;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class MessageTable {

	private static final String TAG = "MessageTable";
	public static final String TABLE_NAME = "ikmessage";
	/**
	 * The column names are private, so other classes reach this table only through the SQL strings
	 * and the two conversion methods.
	 */
	private static final String MESSAGE_ID = "message_id";
	private static final String PARENT_ID = "parent_id";
	private static final String USERSEND_ID = "userSend_id";
	private static final String USERRECEIVE_ID = "userReceive_id";
	private static final String PICTURE = "picture";
	private static final String NAME = "name";
	private static final String CONTENT = "content";
	private static final String CREATE_TIME = "create_time";
	private static final String READED = "readed";

	/*
	 * 信息提示的表
	 */
	public static final String SQL_MESSAGE = " CREATE TABLE [" + TABLE_NAME
			+ "] (" + "[" + MESSAGE_ID + "] BIGINT NOT NULL," + "[" + PARENT_ID
			+ "] BIGINT," + "[" + USERSEND_ID + "] INT NOT NULL," + "["
			+ USERRECEIVE_ID + "] INT NOT NULL," + "[" + PICTURE
			+ "] CHAR(8192)," + "[" + NAME + "] CHAR(8192)," + "[" + CONTENT
			+ "] CHAR(8192)," + "[" + CREATE_TIME + "] DATETIME," + "[" + READED
			+ "] INT," + "CONSTRAINT [sqlite_autoindex_Message_1] PRIMARY KEY (["
			+ MESSAGE_ID + "])" + ");";

	/**
	 * 添加字段 picture
	 */
	public static final String ALTER_SQL = "ALTER TABLE [" + TABLE_NAME
			+ "] ADD COLUMN " + "[" + PICTURE + "] CHAR(8192)";
	/**
	 * SQL_MESSAGE already declares picture and name, and SQLite rejects adding a column that
	 * already exists, so these ALTER statements apply only to a table that lacks those columns.
	 */
	public static final String ALTER_SQL2 = "ALTER TABLE [" + TABLE_NAME
			+ "] ADD COLUMN " + "[" + NAME + "] CHAR(8192)";

	/**
	 * On a null or empty cursor it logs, shows a message through Utils.showMsg and returns null
	 * rather than an empty list. Otherwise it reads getCount() rows from the current position and
	 * closes the cursor.
	 */
	public static ArrayList<Message> cursor2Message(Cursor cursor) {
		if ((null == cursor) || (0 == cursor.getCount())) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			Utils.showMsg("Cann't parse Cursor, bacause cursor is null or empty");
			return null;
		}
		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}
		ArrayList<Message> messageList = new ArrayList<Message>();
		for (int i = 0; i < cursor.getCount(); i++) {
			Message message = new Message();
			message.setMessageId(cursor.getString(cursor
					.getColumnIndex(MessageTable.MESSAGE_ID)));
			message.setParentId(cursor.getString(cursor
					.getColumnIndex(MessageTable.PARENT_ID)));
			// The sender column fills user1Id and the receiver column fills user2Id, and
			// makeContentValue writes them back the same way round.
			message.setUser1Id(cursor.getString(cursor
					.getColumnIndex(MessageTable.USERSEND_ID)));
			message.setUser2Id(cursor.getString(cursor
					.getColumnIndex(MessageTable.USERRECEIVE_ID)));
			message.setPicture(cursor.getString(cursor
					.getColumnIndex(MessageTable.PICTURE)));
			message.setName(cursor.getString(cursor
					.getColumnIndex(MessageTable.NAME)));
			message.setContent(cursor.getString(cursor
					.getColumnIndex(MessageTable.CONTENT)));
			message.setCreateTime(Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(MessageTable.CREATE_TIME))));
			message.setReaded(cursor.getString(cursor
					.getColumnIndex(MessageTable.READED)));
			messageList.add(message);
			cursor.moveToNext();
		}
		cursor.close();
		return messageList;
	}

	/**
	 * A null message gives an empty ContentValues rather than null.
	 */
	public static ContentValues makeContentValue(Message message) {
		ContentValues contentValue = null;
		if (null == message) {
			contentValue = new ContentValues();
			return contentValue;
		} else {
			contentValue = new ContentValues();
		}
		contentValue.put(MESSAGE_ID, message.getMessageId());
		// A message with no parent id is stored as its own parent: message 42 with a null parent
		// gets parent_id 42, so this method never leaves parent_id unset.
		if (null != message.getParentId()) {
			contentValue.put(PARENT_ID, message.getParentId());
		} else {
			contentValue.put(PARENT_ID, message.getMessageId());
		}
		contentValue.put(USERSEND_ID, message.getUser1Id());
		contentValue.put(USERRECEIVE_ID, message.getUser2Id());
		contentValue.put(PICTURE, message.getPicture());
		contentValue.put(NAME, message.getName());
		contentValue.put(CONTENT, message.getContent());
		contentValue.put(CREATE_TIME, Utils.formatter(message.getCreateTime()));
		contentValue.put(READED, message.getReaded());
		return contentValue;
	}
}
