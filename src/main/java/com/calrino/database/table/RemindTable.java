/*
 * Maps the ikremind SQLite table, which stores notification entries keyed on messageId, to and
 * from MessageRemind objects. CREATE_SQL stores every field as text except messageId, create_time
 * and readed. cursor2Message reads the remaining rows of a result into a list and closes the
 * cursor, and makeContentValue builds the values to store one entry. The private column constants
 * keep both methods on the same keys.
 */
package com.calrino.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrino.model.MessageRemind;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class RemindTable {
    
    
    private static final String TAG="RemindTable";
	/**
	 * TABLE_NAME and CREATE_SQL are the only public fields, and the column names stay private to
	 * this class.
	 */
	public static final String TABLE_NAME = "ikremind";
	private static final String MESSAGEID = "messageId";
	private static final String FROMUSERID = "fromUserId";
	private static final String FROMNICKNAME = "fromNickName";
	private static final String TOUSERID = "toUserId";
	private static final String TONICKNAME = "toNickName";
	private static final String PICTURE = "picture";
	private static final String MESSAGETYPE = "messageType";
	private static final String NOTEID = "noteId";
	private static final String NOTETITLE = "noteTitle";
	private static final String SCOPEID = "scopeId";
	private static final String SCOPETITLE = "scopeTitle";
	private static final String COMMENTCONTENT = "commentContent";
	private static final String CREATE_TIME="create_time";
	private static final String DELETED="deleted";
    private static final String COMMUNITYID="communityId";
	private static final String READED="readed";

	
	/*
	 * 信息提示的表
	 */	
	public static final String CREATE_SQL=" CREATE TABLE [" + TABLE_NAME + "] ("
            + "[" + MESSAGEID + "] BIGINT NOT NULL," 
            + "[" + FROMUSERID + "] CHAR(8192)," 
            + "[" + FROMNICKNAME + "] CHAR(8192)," 
            + "[" + TOUSERID + "] CHAR(8192)," 
            + "[" + TONICKNAME + "] CHAR(8192)," 
            + "[" + PICTURE + "] CHAR(8192)," 
            + "[" + MESSAGETYPE + "] CHAR(8192)," 
            + "[" + NOTEID + "] CHAR(8192)," 
            + "[" + NOTETITLE + "] CHAR(8192)," 
            + "[" + SCOPEID + "] CHAR(8192)," 
            + "[" + SCOPETITLE + "] CHAR(8192)," 
            + "[" + COMMENTCONTENT + "] CHAR(8192)," 
            + "[" + CREATE_TIME + "] DATETIME," 
            + "[" + READED + "] INT,"
            + "[" + DELETED + "] CHAR(8192)," 
            + "[" + COMMUNITYID + "] CHAR(8192)," 
            + "CONSTRAINT [sqlite_autoindex_Message_1] PRIMARY KEY (" + "["
            + MESSAGEID + "])" + ");";
 
	    
    /**
     * Unlike MessageTable.cursor2Message, a null or empty cursor yields an empty list rather than
     * null, after logging and showing a message through Utils.showMsg, so callers can iterate the
     * result directly. The cursor is closed only after rows are read, and on the empty path it
     * stays open.
     */
    public static ArrayList<MessageRemind> cursor2Message(Cursor cursor) {
        
        ArrayList<MessageRemind> remeindArrayList = null;
    
    
        if((cursor == null) || (0 == cursor.getCount()))
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            Utils.showMsg("Cann't parse Cursor, bacause cursor is null or empty");
            remeindArrayList = new ArrayList<MessageRemind>();
            return remeindArrayList;
        }
        
        // A cursor that has not been moved is placed on the first row, and one already positioned
        // is read from where it stands.
        if(-1 == cursor.getPosition())
        {
            cursor.moveToFirst();
        }
        remeindArrayList = new ArrayList<MessageRemind>();
        
        // The isAfterLast check ends the loop once the rows run out, so a cursor handed in part
        // way through is read to its end without running past it. For example, with 3 rows and the
        // cursor on the second row, the loop collects 2 entries and then stops.
        for(int i = 0; i < cursor.getCount() && !cursor.isAfterLast(); i++)
        {
            MessageRemind message = new MessageRemind();
            message.setMessageId(cursor.getString(cursor.getColumnIndex(RemindTable.MESSAGEID)));
            message.setFromUserId(cursor.getString(cursor.getColumnIndex(RemindTable.FROMUSERID)));
            message.setFromNickName(cursor.getString(cursor.getColumnIndex(RemindTable.FROMNICKNAME)));
            message.setToUserId(cursor.getString(cursor.getColumnIndex(RemindTable.TOUSERID)));
            message.setToNickName(cursor.getString(cursor.getColumnIndex(RemindTable.TONICKNAME)));
            message.setPicture(cursor.getString(cursor.getColumnIndex(RemindTable.PICTURE)));
            message.setMessageType(cursor.getString(cursor.getColumnIndex(RemindTable.MESSAGETYPE)));
            message.setNoteId(cursor.getString(cursor.getColumnIndex(RemindTable.NOTEID)));
            message.setNoteTitle(cursor.getString(cursor.getColumnIndex(RemindTable.NOTETITLE)));
            message.setScopeTitle(cursor.getString(cursor.getColumnIndex(RemindTable.SCOPETITLE)));
            message.setScopeId(cursor.getString(cursor.getColumnIndex(RemindTable.SCOPEID)));
            message.setCommentContent(cursor.getString(cursor.getColumnIndex(RemindTable.COMMENTCONTENT)));
            message.setDeleted(cursor.getString(cursor.getColumnIndex(RemindTable.DELETED)));
            message.setCommunityId(cursor.getString(cursor.getColumnIndex(RemindTable.COMMUNITYID)));
            message.setCreateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(RemindTable.CREATE_TIME))));
            // readed is an INT column but is read back as a string.
            message.setReaded(cursor.getString(cursor.getColumnIndex(RemindTable.READED)));
            remeindArrayList.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return remeindArrayList;
    }
    
    /**
     * A null message gives an empty ContentValues. Otherwise all sixteen columns are put
     * unconditionally, so an update with these values overwrites each one.
     */
    public static ContentValues makeContentValue(MessageRemind message)
    {
        ContentValues contentValue = null;
        if(null == message)
        {
            contentValue = new ContentValues();
            return contentValue;
        }
        else
        {
            contentValue = new ContentValues();
        }
        contentValue.put(MESSAGEID, message.getMessageId());
        contentValue.put(FROMUSERID, message.getFromUserId());
        contentValue.put(FROMNICKNAME, message.getFromNickName());
        contentValue.put(TOUSERID, message.getToUserId());
        contentValue.put(TONICKNAME, message.getToNickName());
        contentValue.put(PICTURE, message.getPicture());
        contentValue.put(MESSAGETYPE, message.getMessageType());
        contentValue.put(NOTEID, message.getNoteId());
        contentValue.put(NOTETITLE, message.getNoteTitle());
        contentValue.put(SCOPETITLE, message.getScopeTitle());
        contentValue.put(SCOPEID, message.getScopeId());
        contentValue.put(COMMENTCONTENT, message.getCommentContent());
        contentValue.put(DELETED, message.getDeleted());
        contentValue.put(COMMUNITYID, message.getCommunityId());
        // create_time is the only value converted, through Utils.formatter, which matches the
        // Utils.parseDate call when reading.
        contentValue.put(CREATE_TIME, Utils.formatter(message.getCreateTime()));
        contentValue.put(READED, message.getReaded());
        return contentValue;
    }
}
