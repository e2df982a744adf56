/*
 * Fetches one page of the comments on a note from comment/<noteId>/list.xml and turns the
 * commentListInfo element of the reply into a QueryCommentListInfo. querycommentList calls
 * query_commentList, which rethrows HttpException, so a failed first GET returns null at once.
 * When the reply has no comment list and CheckSkey reports the skey as off, the skey is reset and
 * the page is requested one more time with Setting.SKEY; that second reply is returned as parsed,
 * with no further check.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.QueryCommentListInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IQuerycommentList;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class QuerycommentList implements IQuerycommentList {

	public Response query_commentList(String noteId, int pageId, int pageSize, String skey) throws HttpException {
		Response response = null;
		// pageId and pageSize are ints turned into text with String.valueOf, so for example 2 and
		// 20 become pid=2 and ps=20.
		String url = "https://www.notes-service.example/service-api/" + "/" + "comment" + "/" + noteId + "/"
				+ "list.xml" + "?" + "&pid=" + String.valueOf(pageId) + "&ps=" + String.valueOf(pageSize) + "&skey="
				+ skey;
		Utils.showMsg(url);
		try {
			HttpClient http = new HttpClient();
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
			throw e;
		}
		return response;
	}

	@Override
	public QueryCommentListInfo querycommentList(String noteId, int pageId, int pageSize, String skey) {
		Response response = null;
		try {
			// On a failed request an HttpException is thrown and null is returned.
			response = query_commentList(noteId, pageId, pageSize, skey);
		} catch (HttpException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			QueryCommentListInfo queryCommentInfo = QueryCommentListInfo.create((Element) response.asDocument()
					.getElementsByTagName("commentListInfo").item(0));
			if (null == queryCommentInfo) {
				ApiResult result = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(result)) {
					CheckSkey.reSetSkey();
					response = query_commentList(noteId, pageId, pageSize, Setting.SKEY);
					queryCommentInfo = QueryCommentListInfo.create((Element) response.asDocument().getElementsByTagName(
							"commentListInfo").item(0));
					return queryCommentInfo;
				}
				queryCommentInfo = null;
			}
			return queryCommentInfo;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
}
