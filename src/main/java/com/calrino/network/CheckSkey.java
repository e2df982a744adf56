/*
 * Re-authenticates with the stored account to get a fresh session key. reSetSkey reads the name
 * and password from the login preferences, runs a prelogin with a random UUID, and passes the
 * reply to login. login hashes the prelogin reply text joined with the saved password, calls the
 * login API, and on result code 1 copies user, skey and community data into Setting's static
 * fields before setting Setting.isSkeyRefresh. The getApiResult helpers read the first aPIResult
 * element of an XML reply, and isSkeyOff detects the server's "login first" answer.
 */
package com.calrino.network;

import android.content.SharedPreferences;

import com.calrino.android.iKnowingApplication;
import com.calrino.data.ApiResult;
import com.calrino.data.LoginInfo;
import com.calrino.network.api.ILogin;
import com.calrino.network.api.IPrelogin;
import com.calrino.network.api.impl.Login;
import com.calrino.network.api.impl.Prelogin;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.MD5Util;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CheckSkey {

	/**
	 * Holds the UUID of the latest prelogin; login sends this field to the login API, so reSetSkey
	 * assigns it before calling login.
	 */
	private static String uuidString = null;
	private static String nameString;
	private static String password;

	public static void checkSkey() {

	}

	// 用保存的账号重新登录，获取新的skey
	public static void reSetSkey() {

		SharedPreferences preferences = iKnowingApplication.getInstance()
				.getSharedPreferences(InfoConstants.LOGIN, 0);

		// Missing keys give empty strings, which are still sent on to prelogin and login.
		nameString = preferences.getString("name", "");
		password = preferences.getString("password", "");

		IPrelogin iPrelogin = new Prelogin();

		try {
			Utils.showMsg("预登陆");
			uuidString = UUID.randomUUID().toString();
			Response response = iPrelogin.prelogin(uuidString);
			
			// A null prelogin reply skips login, so Setting keeps its old values.
			if (null != response) {
				login(response, nameString, password, uuidString);
			}

		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	public static ApiResult getApiResult(Response response) {

		try {

			Document document = response.asDocument();
			// item(0) is null when the document has no aPIResult element, and that null is what
			// ApiResult.create receives.
			Element apiElement = (Element) document.getElementsByTagName(
					"aPIResult").item(0);
			return ApiResult.create(apiElement);

		} catch (ResponseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ApiResult getApiResult(Document document)
			throws ResponseException {

		Element apiElement = (Element) document.getElementsByTagName(
				"aPIResult").item(0);
		return ApiResult.create(apiElement);
	}

	/**
	 * 判断返回结果是否表示skey已失效
	 */
	public static boolean isSkeyOff(ApiResult result) {

		// Code 0 alone is not enough; the message must match exactly, and getMsg must be non-null
		// here.
		return result != null && result.getCode() == 0
				&& result.getMsg().equals("Please login first!!!");
	}

	public static void login(Response response, final String nameString,
			final String password, final String uuid) {
		Utils.showMsg("登陆");
		ILogin iLogin = new Login();

		try {
			// Newlines are removed before joining, so a reply "abc\n" with saved value "p" is
			// hashed as "abc-p".
			String content = response.asString().replace("\n", "");
			// the saved password is already its MD5 (LoginAct keeps no plain text)
			String passwordMd5 = password;
			content = content + "-" + passwordMd5;
			LoginInfo loginInfo = iLogin.login(nameString,
					MD5Util.encrypt(content), uuidString);

			if (loginInfo != null
					&& loginInfo.getResult().getCode() == 1) {

				// 保存相关信息
				Setting.USER_ID = loginInfo.getUser().getUserId();
				Setting.SKEY = loginInfo.getSkey();// 登陆成功,保存skey
				Utils.showMsg("新的skey");

				if (loginInfo.getCommunity() != null) {
					Setting.COMMUNITY_ID = loginInfo.getCommunity()
							.getCommunityId();
				} else {
					// With no community data the id falls back to "3", while logo and name keep
					// their earlier values.
					Setting.COMMUNITY_ID = "3";
				}

				Setting.USERICON = loginInfo.getUser().getPicture();
				Setting.USERNAME = loginInfo.getUser().getNickName();

				SpUtils.setUserNameData(Setting.USERNAME);

				Setting.DEFAULT_CATEGORY_ID = loginInfo.getUser()
						.getDefaultCategoryId();
				if (loginInfo.getCommunity() != null) {
					Setting.COMMUNITY_LOGO = loginInfo.getCommunity().getLogo();
					SpUtils.setCLogo(Setting.COMMUNITY_LOGO);
					Setting.COMMUNITY_NAME = loginInfo.getCommunity().getName();
				}

				Setting.USER = loginInfo.getUser();

				// 设置节日秀标志
				Utils.setHolidayState();

				// Reached only after every field above is copied, so the flag marks a complete
				// refresh.
				Setting.isSkeyRefresh = true;
			}

		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

	}
}
