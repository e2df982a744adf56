/*
 * Fetches one activity by id for a logged-in user and turns the XML reply into an ActivityInfo.
 * get_singleactivity sends the GET request and returns null on HTTP failure. getSingleActivity
 * parses the reply; when no activityInfo can be built, it checks the reply's ApiResult through
 * CheckSkey. If that check reports an expired skey, CheckSkey.reSetSkey runs and the request is
 * repeated once with Setting.SKEY.
 */
package com.calrino.network.api.impl;

import com.calrino.data.ActivityInfo;
import com.calrino.data.ApiResult;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IGetSingleActivity;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 获取单个活动接口实现
 * skey是用户登录获取到的唯一标识符
 * acitivityId是要获取的活动的唯一标识符
 * 前一个方法调用后一个方法，因为所有的数据通过接口获取的都是一个xml文件，所以前一个方法用来获取xml文件，
 * 后一个方法才真正解析xml文件，并判断是否成功获取数据
 * */
public class GetSingleActivity implements IGetSingleActivity {

	public Response get_singleactivity(String skey, String acitivityId) throws HttpException {
		Response res = null;
		// With skey "k1" and id "42", the path ends in activity/42/show.xml?skey=k1. The logged
		// copy shows skey=*** in place of the key.
		String url = "https://www.notes-club.example/club-api/"
				+ "/activity/" + acitivityId + "/show.xml?" + "skey="
				+ skey;
		Utils.showMsg(url.replace("skey=" + skey, "skey=***"));
		HttpClient http;
		try {
			http = new HttpClient();
			res = http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public ActivityInfo getSingleActivity(String skey,String acitivityId) {
		Response response = null;
		try {
			// A failed request leaves response null; that case returns null before the asDocument
			// call below.
			response = get_singleactivity(skey,acitivityId);
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		if (response == null) {
			return null;
		}
		try {
			Document doc = response.asDocument();
			Element element = null;
			NodeList list = doc.getElementsByTagName("activityInfo");
			element = (Element) list.item(0);
			// A null here means no activity could be built from the reply, and only then is the
			// ApiResult examined. A non-null result is returned at once, lower down.
			ActivityInfo activityInfo = ActivityInfo.create(element);
			if (activityInfo == null) {
				ApiResult apiResult = CheckSkey.getApiResult(response);
				if (CheckSkey.isSkeyOff(apiResult)) {
					CheckSkey.reSetSkey();
					// Setting.SKEY is read after reSetSkey has run and is used instead of the
					// caller's skey. There is at most one retry, and its own null Response or null
					// parse result goes back to the caller unchanged.
					Response retry = get_singleactivity(Setting.SKEY, acitivityId);
					if (retry == null) {
						return null;
					}
					doc = retry.asDocument();
					element = null;
					list = doc.getElementsByTagName("activityInfo");
					element = (Element) list.item(0);
					return ActivityInfo.create(element);
				} else {
					return null;
				}
			}
			return activityInfo;
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
