/*
 * Converts between rows of the "feed" table and Feed objects. cursor2Feed reads one row and closes
 * the cursor. makeContentValue writes a feed's fields and adds the current Setting.USER_ID as
 * main_user_id. CREATE_SQL defines the table with feed_id as its ascending primary key.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.Feed;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

public class FeedTable {
	
	private static final String TAG = "FeedTable";
	
	public static String TABLE_NAME = "feed";
		
	private static String FEED_ID = "feed_id";
	private static String USER_ID = "user_id";
	private static String TYPE = "type";
	private static String SCOPE_TYPE = "scope_type";
	private static String SCOPE_ID = "scope_id";
	private static String OBJECT_TYPE = "object_type";
	private static String OBJECT_ID = "object_id";
	private static String CREATE_TIME = "create_time";
	private static String MAIN_USER_ID = "main_user_id";
	
	public static String CREATE_SQL = "CREATE TABLE [feed] (" +
			"[feed_id]  bigint," +
			"[user_id]  bigint," +
			"[main_user_id]  bigint," +
			"[type]  int," +
			"[scope_type]  int," +
			"[scope_id]  bigint," +
			"[object_type]  int," +
			"[object_id]  bigint," +
			"[create_time]  datetime," +
			"PRIMARY KEY ([feed_id] ASC)" +
			")";
	
	/**
	 * Reads only the current row, or the first row of an unread cursor, then closes the cursor. It
	 * returns null when the cursor is null or empty.
	 */
	public static Feed cursor2Feed(Cursor cursor) {
		Feed feed = null;

		if (null != cursor && 0 != cursor.getCount()) {
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			feed = new Feed();
			feed.setFeedId(cursor.getString(cursor.getColumnIndex(FEED_ID)));
			feed.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
			feed.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
			feed.setScopeType(cursor.getString(cursor.getColumnIndex(SCOPE_TYPE)));
			feed.setScopeId(cursor.getString(cursor.getColumnIndex(SCOPE_ID)));
			feed.setObjectType(cursor.getString(cursor.getColumnIndex(OBJECT_TYPE)));
			// All id and type columns are read as strings, even though the schema declares them
			// bigint or int.
			feed.setObjectId(cursor.getString(cursor.getColumnIndex(OBJECT_ID)));
			// create_time is parsed back with Utils.parseDate from the string that Utils.formatter
			// wrote.
			feed.setCreateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(CREATE_TIME))));
			cursor.close();
		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return feed;
	}
	
	public static ContentValues makeContentValue(Feed feed) {

		// values is created before the null check, so a null feed returns an empty set instead of
		// null.
		ContentValues values = new ContentValues();

		if (null != feed) {
			values.put(FEED_ID, feed.getFeedId());
			values.put(USER_ID, feed.getUserId());
			values.put(TYPE, feed.getType());
			values.put(SCOPE_TYPE, feed.getScopeType());
			values.put(SCOPE_ID, feed.getScopeId());
			values.put(OBJECT_TYPE, feed.getObjectType());
			values.put(OBJECT_ID, feed.getObjectId());
			values.put(CREATE_TIME, Utils.formatter(feed.getCreateTime()));
			// main_user_id is filled from Setting.USER_ID and is not read back by cursor2Feed.
			values.put(MAIN_USER_ID, Setting.USER_ID);
		}

		return values;
	}

}
