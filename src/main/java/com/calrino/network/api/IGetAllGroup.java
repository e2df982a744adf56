/*
 * getAllGroup takes userId, token, pageSize, page and word, returning a GroupDTO.
 */
package com.calrino.network.api;

import com.calrino.data.GroupDTO;

public interface IGetAllGroup {
	GroupDTO getAllGroup(String userId,String token,String pageSize,String page,String word);
}
