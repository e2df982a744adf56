/*
 * publicSshare takes myUid then noteId and returns an ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IPublicShare {
	ApiResult publicSshare(String myUid, String noteId);
}
