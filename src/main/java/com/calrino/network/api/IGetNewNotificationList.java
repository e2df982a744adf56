/*
 * getNotificationList takes five Strings plus removeDuplicate as an int, and returns an
 * RsyncMessageRemindDTO.
 */
package com.calrino.network.api;

import com.calrino.data.RsyncMessageRemindDTO;

public interface IGetNewNotificationList {
	RsyncMessageRemindDTO getNotificationList(String userId, String token, String type,
			String messageId, String updateTime,int removeDuplicate);
}
