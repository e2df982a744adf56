/*
 * Defines the column names and CREATE statement of the local user table, and converts between its
 * rows and User objects. cursor2User reads one row into a User and then closes the cursor.
 * makeContentValue builds the ContentValues that write the same columns. Both methods map only
 * user_id, default_category_id, nick_name, introduction and picture; neither touches the
 * user_email, revision or modified columns that CREATE_SQL creates.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.User;

public class UserTable {

	private static final String TAG = "UserTable";

	public static final String TABLE_NAME = "user";

	public static final String USER_ID = "user_id";

	public static final String DEFAULT_CATEGORY_ID = "default_category_id";

	public static final String NICK_NAME = "nick_name";

	public static final String INTRODUCTION = "introduction";

	public static final String PICTURE = "picture";

	/**
	 * Column names are wrapped in square brackets, which SQLite accepts as identifier quotes. Rows
	 * inserted without revision or modified get 0 and 1.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ "[" + USER_ID + "] INT PRIMARY KEY," + "[" + DEFAULT_CATEGORY_ID
			+ "] " + "BIGINT," + "[" + NICK_NAME + "] " + "CHAR(32)," + "["
			+ INTRODUCTION + "] " + "CHAR(128)," + "[user_email] "
			+ "CHAR(128)," + "[" + PICTURE + "] " + "CHAR(128),"
			+ "revision INT default 0,modified Boolean default 1);";

	/**
	 * 将游标转换成User.
	 * 
	 * @param cursor
	 * @return User
	 */
	public static User cursor2User(Cursor cursor) {
		if (null == cursor || 0 == cursor.getCount()) {
			Log
					.w(TAG,
							"Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// A fresh cursor sits at position -1 and is moved to its first row. A cursor that has
		// already been moved is read at its current row, not rewound.
		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}

		User user = new User();
		user.setUserId(cursor
				.getString(cursor.getColumnIndex(UserTable.USER_ID)));
		user.setDefaultCategoryId(cursor.getString(cursor
				.getColumnIndex(UserTable.DEFAULT_CATEGORY_ID)));
		user.setNickName(cursor.getString(cursor
				.getColumnIndex(UserTable.NICK_NAME)));
		user.setIntroduction(cursor.getString(cursor
				.getColumnIndex(UserTable.INTRODUCTION)));
		user.setPicture(cursor.getString(cursor
				.getColumnIndex(UserTable.PICTURE)));

		// The cursor is closed here, so the caller must not read from it after this call, not even
		// to reach further rows.
		cursor.close();

		return user;
	}

	/**
	 * 将User转换成ContentValues.
	 * 
	 * @param user
	 * @return ContentValues
	 */
	public static ContentValues makeContentValue(User user) {
		ContentValues values = new ContentValues();
		values.put(UserTable.USER_ID, user.getUserId());
		values.put(UserTable.DEFAULT_CATEGORY_ID, user.getDefaultCategoryId());
		values.put(UserTable.NICK_NAME, user.getNickName());
		values.put(UserTable.INTRODUCTION, user.getIntroduction());
		// A null picture is stored as the text default, so this method never puts null into the
		// picture column.
		values.put(UserTable.PICTURE,
				user.getPicture() == null ? "default" : user.getPicture());
		return values;
	}

}
