/*
 * like and unLike share the parameters userId, uid and noteId, and both return an ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface Ilike {
	ApiResult like(String userId, String uid, String noteId);
	ApiResult unLike(String userId, String uid, String noteId);
}
