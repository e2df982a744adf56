/*
 * getMessage takes six Strings ending in removeDuplicate, and returns an RsyncMessageDTO.
 */
package com.calrino.network.api;

import com.calrino.data.RsyncMessageDTO;

public interface IGetMessage {
	RsyncMessageDTO getMessage(String uid, String token, String updateTime,
			String newer, String list_count,String removeDuplicate);

}
