/*
 * querycommentList takes userId, page and size as ints, and token, returning a
 * QueryCommentListInfo.
 */
package com.calrino.network.api;

import com.calrino.data.QueryCommentListInfo;

public interface IQuerycommentList {
	public QueryCommentListInfo querycommentList(String userId,int page,int size,String token);
}
