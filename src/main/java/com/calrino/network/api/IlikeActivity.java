/*
 * likeActivity takes myUid then activityId and returns an ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IlikeActivity {
	ApiResult likeActivity(String myUid, String activityId);
}
