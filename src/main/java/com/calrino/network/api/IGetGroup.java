/*
 * getGroup takes groupId, myUid and token and returns a model Group.
 */
package com.calrino.network.api;

import com.calrino.model.Group;

public interface IGetGroup {
	Group getGroup(String groupId, String myUid, String token);
}
