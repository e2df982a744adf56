package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.api.IPushAction;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

/**
 * Unread counters and read marks for reminders (notification-new) and private messages. Every
 * call answers an aPIResult; counts come in its msg. An expired skey is renewed once and the
 * request retried. Callers parse the counts without checks, so a failed count query gives "0"
 * ("0;0;0" for the reminder counts).
 */
public class PushAction implements IPushAction {

	private static final String HOST = "https://www.sample-host.example/iknowing-api/";

	/**
	 * Unread private messages, as a decimal string.
	 */
	@Override
	public String getUnreadMessage(String skey) {
		ApiResult result = request("message/unread/count.xml", skey, "");
		if (result != null && result.getCode() == 1) {
			return result.getMsg();
		}
		return "0";
	}

	/**
	 * Unread reminders of one type (2 comment, 6 share, 9 @), as a decimal string.
	 */
	@Override
	public String getUnreadRemind(String skey, int type) {
		ApiResult result = request("notification-new/unread.xml", skey,
				"&mtype=" + type);
		if (result != null && result.getCode() == 1) {
			return result.getMsg();
		}
		return "0";
	}

	/**
	 * Marks the conversation with the user otherUid read.
	 */
	@Override
	public boolean setPerMsgReaded(String skey, String otherUid) {
		ApiResult result = request("message/read.xml", skey, "&uid=" + otherUid);
		return result != null && result.getCode() == 1;
	}

	/**
	 * Unread reminders as "at;comment;share;other".
	 */
	@Override
	public String getAllUnreadRemind(String skey) {
		ApiResult result = request("notification-new/unread.xml", skey, "");
		if (result != null && result.getCode() == 1) {
			return result.getMsg();
		}
		return "0;0;0";
	}

	/**
	 * Marks the one reminder remindId read.
	 */
	@Override
	public boolean setMsgReaded(String skey, String remindId) {
		ApiResult result = request("notification-new/" + remindId + "/read.xml",
				skey, "");
		return result != null && result.getCode() == 1;
	}

	/**
	 * Marks every reminder of the type ("2" comment, "9" @, "100" the others) up to remindId
	 * read.
	 */
	@Override
	public boolean setMsgMutilReaded(String skey, String remindId, String type) {
		ApiResult result = request("notification-new/read.xml", skey, "&mid="
				+ remindId + "&mtype=" + type);
		return result != null && result.getCode() == 1;
	}

	/**
	 * GETs HOST + path + "?skey=" + skey + query and parses the aPIResult; on the expired-skey
	 * answer renews the skey once and repeats with Setting.SKEY. Null on failure.
	 */
	private ApiResult request(String path, String skey, String query) {
		try {
			ApiResult result = CheckSkey.getApiResult(getResponse(path, skey, query));
			if (CheckSkey.isSkeyOff(result)) {
				Utils.showMsg("Skey过期");
				CheckSkey.reSetSkey();
				Utils.showMsg("Skey有效");
				result = CheckSkey.getApiResult(getResponse(path, Setting.SKEY,
						query));
			}
			return result;
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Response getResponse(String path, String skey, String query)
			throws HttpException {
		Utils.showMsg(HOST + path);
		HttpClient http = new HttpClient();
		return http.get(HOST + path + "?skey=" + skey + query);
	}

}
