/*
 * getAllPublicGroup takes only userId and token, returning a GroupDTO.
 */
package com.calrino.network.api;

import com.calrino.data.GroupDTO;

public interface IGetAllPublicGroup {
	GroupDTO getAllPublicGroup(String userId,String token);
}
