/*
 * Maps the hzgroup SQLite table to and from Group objects. CREATE_SQL builds the table with
 * groupId as the primary key and every other column as text or datetime. Both directions share the
 * column name constants, so a row read back uses the same keys that were written. cursor2Group
 * turns a query result into a list of Group objects and closes the cursor. makeContentValue builds
 * the ContentValues for one group, converting the four time fields with Utils.formatter on write
 * and Utils.parseDate on read.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.Group;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class GroupTable {
	
	private static final String TAG = "GroupTable";
	/**
	 * CREATE_SQL spells the table name literally rather than using this constant, so renaming the
	 * table means editing both.
	 */
	public static final String TABLE_NAME = "hzgroup";
	
	public static final String GROUPID = "groupId";
	public static final String NAME = "name";
	public static final String LOGO = "logo";
	public static final String INTRODUCTION = "introduction";
	public static final String COMMUNITYID = "communityId";
	public static final String PRIVACY = "privacy";
	public static final String UNREADCOUNT = "unreadCount";
	public static final String CREATETIME = "createTime";
	public static final String REQUESTTIME = "requestTime";
	public static final String APPROVETIME = "approveTime";
	public static final String ACCESSTIME = "accessTime";
	public static final String USERSTATUS = "userStatus";
	public static final String CREATOR = "creator";
	public static final String MEMBERCOUNT = "memberCount";
	public static final String NOTECOUNT = "noteCount";
	public static final String PINYIN = "pinyin";
	public static final String CORG = "corg";
	
	/**
	 * Only groupId is NOT NULL, and it is the primary key, so inserting a second row with the same
	 * groupId violates the key. The four time columns are datetime and the rest are text.
	 */
	public static final String CREATE_SQL = "CREATE TABLE [hzgroup] (" +
			"[groupId] BIGINT NOT NULL," +
			"[name] CHAR(8192)," +
			"[logo] CHAR(8192)," +
			"[introduction] CHAR(8192)," +
			"[communityId] CHAR(8192)," +
			"[privacy] CHAR(8192)," +
			"[unreadCount] CHAR(8192)," +
			"[createTime]  datetime," +
			"[requestTime]  datetime," +
			"[approveTime]  datetime," +
			"[accessTime]  datetime," +
			"[userStatus] CHAR(8192)," +
			"[creator] CHAR(8192)," +
			"[memberCount] CHAR(8192)," +
			"[noteCount] CHAR(8192)," +
			"[pinyin] CHAR(8192)," +
			"[corg] CHAR(8192)," +
			"CONSTRAINT [sqlite_autoindex_group_1] PRIMARY KEY ([groupId])" +
			");";
	
	public GroupTable() {
		super();
	}

	/**
	 * Returns null, not an empty list, when the cursor is null or has no rows, so callers must
	 * null-check. Otherwise it reads getCount() rows from the current position and closes the
	 * cursor before returning, so the caller must not use the cursor afterwards.
	 */
	public static ArrayList<Group> cursor2Group(Cursor cursor) {
		if ((null == cursor) || (0 == cursor.getCount())) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// A freshly queried cursor sits before the first row at position -1, and moving it to the
		// first row makes the getString calls below valid. A cursor that is already positioned is
		// left where it is.
		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}
		ArrayList<Group> groupList = new ArrayList<Group>();
		// Runs exactly getCount() times and builds one Group per row, so a cursor with 3 rows
		// gives a list of 3 groups in cursor order.
		for (int i = 0; i < cursor.getCount(); i++) {
			Group group = new Group();
			group.setGroupId(cursor.getString(cursor.getColumnIndex(GroupTable.GROUPID)));
			group.setName(cursor.getString(cursor.getColumnIndex(GroupTable.NAME)));
			group.setLogo(cursor.getString(cursor.getColumnIndex(GroupTable.LOGO)));
			group.setIntroduction(cursor.getString(cursor.getColumnIndex(GroupTable.INTRODUCTION)));
			group.setCommunityId(cursor.getString(cursor.getColumnIndex(GroupTable.COMMUNITYID)));
			group.setPrivacy(cursor.getString(cursor.getColumnIndex(GroupTable.PRIVACY)));
			group.setUnreadCount(cursor.getString(cursor.getColumnIndex(GroupTable.UNREADCOUNT)));
			// Times are stored as text, so each one is turned back into a date by Utils.parseDate,
			// the read-side counterpart of Utils.formatter in makeContentValue.
			group.setCreateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(GroupTable.CREATETIME))));
			group.setRequestTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(GroupTable.REQUESTTIME))));
			group.setApproveTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(GroupTable.APPROVETIME))));
			group.setAccessTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(GroupTable.ACCESSTIME))));
			group.setUserStatus(cursor.getString(cursor.getColumnIndex(GroupTable.USERSTATUS)));
			group.setCreator(cursor.getString(cursor.getColumnIndex(GroupTable.CREATOR)));
			group.setMemberCount(cursor.getString(cursor.getColumnIndex(GroupTable.MEMBERCOUNT)));
			group.setNoteCount(cursor.getString(cursor.getColumnIndex(GroupTable.NOTECOUNT)));
			group.setPinyin(cursor.getString(cursor.getColumnIndex(GroupTable.PINYIN)));
			group.setCorg(cursor.getString(cursor.getColumnIndex(GroupTable.CORG)));
			groupList.add(group);
			cursor.moveToNext();
		}
		cursor.close();
		return groupList;
	}

	/**
	 * Returns an empty ContentValues, not null, for a null group, so a write with it carries no
	 * group fields. The pinyin column is filled from the pinyin argument, not from anything read
	 * off the group.
	 */
	public static ContentValues makeContentValue(Group group, String pinyin) {
		ContentValues contentValue = null;
		if (null == group) {
			contentValue = new ContentValues();
			return contentValue;
		} else {
			contentValue = new ContentValues();
		}
		contentValue.put(GroupTable.GROUPID, group.getGroupId());
		contentValue.put(GroupTable.NAME, group.getName());
		contentValue.put(GroupTable.LOGO, group.getLogo());
		contentValue.put(GroupTable.INTRODUCTION, group.getIntroduction());
		contentValue.put(GroupTable.COMMUNITYID, group.getCommunityId());
		contentValue.put(GroupTable.PRIVACY, group.getPrivacy());
		contentValue.put(GroupTable.UNREADCOUNT, group.getUnreadCount());
		contentValue.put(GroupTable.CREATETIME, Utils.formatter(group.getCreateTime()));
		contentValue.put(GroupTable.REQUESTTIME, Utils.formatter(group.getRequestTime()));
		contentValue.put(GroupTable.APPROVETIME, Utils.formatter(group.getApproveTime()));
		contentValue.put(GroupTable.ACCESSTIME, Utils.formatter(group.getAccessTime()));
		contentValue.put(GroupTable.USERSTATUS, group.getUserStatus());
		contentValue.put(GroupTable.CREATOR, group.getCreator());
		contentValue.put(GroupTable.MEMBERCOUNT, group.getMemberCount());
		contentValue.put(GroupTable.NOTECOUNT, group.getNoteCount());
		contentValue.put(GroupTable.PINYIN, pinyin);
		// corg is written as the fixed value "g" whatever the group holds, so every row saved
		// through this method carries it.
		contentValue.put(GroupTable.CORG, "g");
		return contentValue;
	}
	
}
