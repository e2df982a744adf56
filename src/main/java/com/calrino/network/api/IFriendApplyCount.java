/*
 * friendApplyCount takes one prebuilt urlParms String and returns an ActionInfo.
 */
package com.calrino.network.api;

import com.calrino.data.ActionInfo;

public interface IFriendApplyCount {
	ActionInfo friendApplyCount(String urlParms);
}
