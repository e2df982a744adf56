package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IAddGroup {
	/**
	 * Takes the skey, then the gid of the group to join.
	 */
	ApiResult addGroup(String skey, String gid);
}
