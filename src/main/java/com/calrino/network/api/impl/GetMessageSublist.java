/*
 * Fetches the sub-list of one message, identified by msgId, and builds an RsyncMessageDTO from the
 * first rsyncMessageDTO element, read through response.asDocument. If the reply has no DTO and
 * reports an expired skey, the skey is reset and the request is sent once more inline.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ApiResult;
import com.calrino.data.RsyncMessageDTO;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetMessageSublist;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Element;

/**
 * 获取消息子列表
 */
public class GetMessageSublist implements IGetMessageSublist {

	
	public Response get_MessageSublist(String msgId, String skey) throws HttpException {
		Response response = null;
		// msgId goes into the path, for example /message/12/sublist.xml?skey=...
		String url = "https://www.sample-host.example/iknowing-api//message/" + msgId + "/sublist.xml?skey=" + skey;
		Utils.showMsg(url);
		try {
			HttpClient http = new HttpClient();			
			response = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public RsyncMessageDTO getMessageSublist(String msgId, String skey) {
		Response response = null;
		try {
			// A failed GET is printed, and the code below still runs with whatever response was
			// returned.
			response = get_MessageSublist(msgId, skey);
			
		} catch (HttpException e) {
			e.printStackTrace();
		}
		try {
			RsyncMessageDTO dto = RsyncMessageDTO.create((Element)response.asDocument().getElementsByTagName("rsyncMessageDTO").item(0));
			if (dto == null) {
				// The API result is taken from the Response itself.
				ApiResult apiResult=CheckSkey.getApiResult(response);
				// skey失效时重置后重新请求一次
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					// The second request is parsed directly with no further skey check, so the
					// request is repeated at most once.
					return RsyncMessageDTO.create(
							(Element)get_MessageSublist(msgId, Setting.SKEY).asDocument().getElementsByTagName("rsyncMessageDTO").item(0));
				}
				return null;
			} else {
				return dto;
			}

		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception, such as a runtime failure while parsing, ends in null without
			// being printed.
			return null;
		}

		return null;
	}

}
