package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IAddGroup {
	/**
	 * Query parameters arrive pre-built in urlParms, separate from myUid.
	 */
	ApiResult addGroup(String urlParms, String myUid);
}
