package com.calrino.network.api;

public interface IPushAction {
	/**
	 * Unread queries return raw Strings, leaving parsing to the caller.
	 */
	String getUnreadMessage(String urlParms);
	/**
	 * type is an int here, unlike the String flags elsewhere.
	 */
	String getUnreadRemind(String urlParms, int type);
	boolean setPerMsgReaded(String urlParms, String messageId);
	String getAllUnreadRemind(String urlParms);
	/**
	 * setMsgReaded takes myUid, while setPerMsgReaded takes urlParms.
	 */
	boolean setMsgReaded(String myUid, String messageId);
	/**
	 * Two urlParms strings plus myUid; keep their positional order.
	 */
	boolean setMsgMutilReaded(String urlParms, String urlParms1, String myUid);
}
