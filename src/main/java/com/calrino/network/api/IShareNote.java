/*
 * shareNote takes noteId, upList, token, myUid and msg, returning an ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IShareNote {
	ApiResult shareNote(String noteId, String upList, String token,
			String myUid, String msg);
}
