package com.calrino.network.api;

public interface IPushAction {
	/**
	 * Unread queries return raw Strings, leaving parsing to the caller.
	 */
	String getUnreadMessage(String skey);
	/**
	 * type is an int here, unlike the String flags elsewhere.
	 */
	String getUnreadRemind(String skey, int type);
	boolean setPerMsgReaded(String skey, String otherUid);
	String getAllUnreadRemind(String skey);
	/**
	 * setMsgReaded takes a remindId, while setPerMsgReaded takes the other user's otherUid.
	 */
	boolean setMsgReaded(String skey, String remindId);
	/**
	 * skey, remindId and the type as a String; keep their positional order.
	 */
	boolean setMsgMutilReaded(String skey, String remindId, String type);
}
