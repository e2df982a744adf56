/*
 * getMessageSublist takes message_id and timeStamp, returning an RsyncMessageDTO.
 */
package com.calrino.network.api;

import com.calrino.data.RsyncMessageDTO;

public interface IGetMessageSublist {
	RsyncMessageDTO getMessageSublist(String message_id, String timeStamp);
}
