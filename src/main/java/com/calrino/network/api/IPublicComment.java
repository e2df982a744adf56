/*
 * publicComment takes noteId, comment, size, name and token, returning an ApiResult.
 */
package com.calrino.network.api;

import com.calrino.data.ApiResult;

public interface IPublicComment {
	ApiResult publicComment(String noteId, String comment, String size, String name, String token);
}
