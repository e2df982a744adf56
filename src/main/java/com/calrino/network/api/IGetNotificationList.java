/*
 * getNotificationList takes uid, messageId, updateTime, newer and pageSize, and returns an
 * RsyncMessageDTO.
 */
package com.calrino.network.api;

import com.calrino.data.RsyncMessageDTO;

public interface IGetNotificationList {
	public RsyncMessageDTO getNotificationList(String uid,String messageId,String updateTime,String newer,String pageSize);
}
