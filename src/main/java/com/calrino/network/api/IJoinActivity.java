/*
 * joinActivity takes myUid then activityId and returns an ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IJoinActivity {
	ApiResult joinActivity(String myUid, String activityId);
}
