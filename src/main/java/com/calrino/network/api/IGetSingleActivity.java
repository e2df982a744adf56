/*
 * getSingleActivity takes myUid then activityId, returning one ActivityInfo.
 */
package com.calrino.network.api;

import com.calrino.data.ActivityInfo;

public interface IGetSingleActivity {
	ActivityInfo getSingleActivity(String myUid, String activityId);
}
