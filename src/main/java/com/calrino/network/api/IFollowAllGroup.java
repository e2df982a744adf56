/*
 * followAll here takes groupId first, then myUid, and returns an ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IFollowAllGroup {
	ApiResult followAll(String groupId,String myUid);
}
