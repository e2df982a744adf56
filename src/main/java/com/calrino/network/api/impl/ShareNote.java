/*
 * Shares a note with users, with groups or with the current user, and returns the parsed
 * aPIResult. share_Note builds a GET URL whose query depends on which of uid and gid are empty,
 * logs it with the key masked, and fetches it. shareNote falls back only when parsing yields null
 * and CheckSkey reports the key as off. In that case it resets the key and shares again with
 * Setting.SKEY and Setting.COMMUNITY_ID.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IShareNote;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

public class ShareNote implements IShareNote {

	public Response share_Note(String skey, String nid, String uid,
			String gid, String cid) throws HttpException {
		Response response = null;
		String shareURL = null;
		// The last character of each id list is dropped before it goes into the query, so a uid of
		// "5,7," becomes uids=5,7.
		if (uid.length() == 0 && gid.length() > 0) {
			shareURL = "https://www.notes-tribe.example/notes-api//note/" + nid + "/share.xml?" + "groupids="
					+ gid.substring(0, gid.length() - 1) + "&skey=" + skey;
		} else if (uid.length() > 0 && gid.length() == 0) {
			shareURL = "https://www.notes-tribe.example/notes-api//note/" + nid + "/share.xml?" + "uids="
					+ uid.substring(0, uid.length() - 1) + "&skey=" + skey;
		} else if (uid.length() > 0 && gid.length() > 0) {
			shareURL = "https://www.notes-tribe.example/notes-api//note/" + nid + "/share.xml?" + "uids="
					+ uid.substring(0, uid.length() - 1) + "&groupids="
					+ gid.substring(0, gid.length() - 1) + "&skey=" + skey;
		} else if (uid.length() == 0 && gid.length() == 0) {// 转给个人
			// With both lists empty, the note is addressed to the stored user id from SpUtils.
			shareURL = "https://www.notes-tribe.example/notes-api//note/" + nid + "/share.xml?" + "uids="
					+ SpUtils.getUserid() + "&skey=" + skey;
		}
		// Replacing the skey value with *** keeps the key out of the logged URL.
		Utils.showMsg(shareURL.replace("skey=" + skey, "skey=***"));
		try {
			HttpClient http = new HttpClient();
			response = http.get(shareURL);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public ApiResult shareNote(String skey, String nid, String uid,
			String gid, String cid) {
		Response response = null;
		try {
			response = share_Note(skey, nid, uid, gid, cid);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		try {
			// share_Note returns null when its request fails, so a failed request throws here and
			// ends in the generic catch, which returns null.
			Element shareNoteEle = (Element) response.asDocument()
					.getElementsByTagName("aPIResult").item(0);
			// 解析APIResult
			ApiResult apiResult = ApiResult.create(shareNoteEle);
			if (apiResult == null) {// 解析失败
				ApiResult apiResult_ = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(apiResult_)) {// Skey失效
					CheckSkey.reSetSkey();
					Element shareNoteEle_= (Element) share_Note(Setting.SKEY, nid, uid,
							gid, Setting.COMMUNITY_ID).asDocument()
							.getElementsByTagName("aPIResult").item(0);
					apiResult = ApiResult.create(shareNoteEle_);
					return apiResult;
				}
			}
			return apiResult;

		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (Exception e) {
			return null;
		}
		return null;
	}

}
