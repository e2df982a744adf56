/*
 * Converts between rows of the "groupmember" table and User objects that represent group members.
 * cursor2Member reads every row into a list of Users and closes the cursor. makeContentValue
 * writes one member, using a caller-supplied number as the row key. CREATE_SQL defines the table.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.User;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class GroupMemberTable {
	
	private static final String TAG = "GroupMemberTable";
	
	public static final String TABLE_NAME = "groupmember";
	
	private static final String _ID = "_id";
	private static final String GROUPID = "groupid";
	private static final String USERID = "userid";
	private static final String USERNAME = "username";
	private static final String USERLOGO = "userlogo";

	
	/**
	 * _id is the primary key, and its value comes from the caller of makeContentValue rather than
	 * from SQLite.
	 */
	public static final String CREATE_SQL = " CREATE TABLE [groupmember] ("  +
			"[_id] BIGINT NOT NULL ,"+
			"[groupid] BIGINT NOT NULL," + 
			"[userid] BIGINT," +
			"[username] INT NOT NULL," +
			"[userlogo] INT NOT NULL," +
			"CONSTRAINT [sqlite_autoindex_groupmember_1] PRIMARY KEY ([_id]) );";
	

	/**
	 * Returns null for a null or empty cursor. _id is not copied into the resulting Users.
	 */
	public static ArrayList<User> cursor2Member(Cursor cursor) {

		ArrayList<User> listMember = null;
		if (null != cursor && 0 != cursor.getCount()) {
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			User member = null;
			listMember = new ArrayList<User>();
			for (int i = 0; i < cursor.getCount(); i++) {
				member = new User();
				
				member.setGroupid(cursor.getString(cursor
						.getColumnIndex(GroupMemberTable.GROUPID)));
				member.setUserId(cursor.getString(cursor
						.getColumnIndex(GroupMemberTable.USERID)));
				// username maps to the user's nick name and userlogo to the picture, mirroring
				// makeContentValue.
				member.setNickName(cursor.getString(cursor
						.getColumnIndex(GroupMemberTable.USERNAME)));
				member.setPicture(cursor.getString(cursor
						.getColumnIndex(GroupMemberTable.USERLOGO)));
				
				listMember.add(member);

				cursor.moveToNext();
			}
			cursor.close();

		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			Utils.showMsg("Cann't parse Cursor, bacause cursor is null or empty");
		}
		return listMember;
	}

	
	/**
	 * i becomes the _id, so each row needs a distinct i. Writing members with i = 0, 1, 2 gives
	 * keys 0, 1 and 2, and reusing a number conflicts on the primary key.
	 */
	public static ContentValues makeContentValue(int i, User member) {

		ContentValues cv = null;

		// A null member gives an empty ContentValues, and i is not used.
		if (null == member) {
			cv = new ContentValues();
		} else {
			cv = new ContentValues();
			cv.put(GroupMemberTable._ID, i);
			cv.put(GroupMemberTable.GROUPID, member.getGroupid());
			cv.put(GroupMemberTable.USERID, member.getUserId());
			cv.put(GroupMemberTable.USERNAME, member.getNickName());
			cv.put(GroupMemberTable.USERLOGO, member.getPicture());				
		}

		return cv;
	}	
	
}
