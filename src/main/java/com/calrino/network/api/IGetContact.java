/*
 * getcontact takes updateTime, token, phones and oldest, returning a ContactDTO.
 */
package com.calrino.network.api;

import com.calrino.data.ContactDTO;

public interface IGetContact {
	public ContactDTO getcontact(String updateTime,String token,String phones,String oldest);
}
