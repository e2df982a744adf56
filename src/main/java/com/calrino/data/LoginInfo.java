/*
 * Parses a login or registration response into version, result, session key, user, share and
 * friend counts, community and group unread text. The sex value is not stored per instance: create
 * writes it to InfoConstants.userSex and to a static field shared by every LoginInfo, so the
 * latest parsed response wins.
 */
package com.calrino.data;

import com.calrino.model.Community;
import com.calrino.model.User;
import com.calrino.utils.InfoConstants;

import org.w3c.dom.Element;

public class LoginInfo {
	// 返回数据的版本号
	private String version = "";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	// 登录或注册成功返回的session key
	private String skey = "";
	// 用户的基本信息对象
	private User user = null;
	// 用户的笔记总数
	private String shareCount = "0";
	// 用户的好友总数
	private String friendCount = "0";
	//性别
	private static int sex = 0;
	//个人社区
	private Community community = null;
	//主题未读数
	private String groupunread = null;
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getShareCount() {
		return shareCount;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}

	public String getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(String friendCount) {
		this.friendCount = friendCount;
	}

	/**
	 * Static accessor, so it returns the last sex value set, whether by create or by a direct
	 * setSex call, not one tied to a single LoginInfo; 0 until then.
	 */
	public static int getSex() {
		return sex;
	}

	public static void setSex(int sex) {
		LoginInfo.sex = sex;
	}

	public Community getCommunity() {
		return community;
	}

	public void setCommunity(Community community) {
		this.community = community;
	}

	public static LoginInfo create(Element element) {
		try {
			LoginInfo loginInfo = new LoginInfo();

			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				loginInfo.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				loginInfo.setResult(Result.create(rElem));
			}

			Element sElem = (Element) element.getElementsByTagName("skey")
					.item(0);
			if (sElem != null) {
				loginInfo.setSkey(sElem.getTextContent());
			}
			Element xElem = (Element) element.getElementsByTagName("sex")
					.item(0);
			if (xElem != null) {
				// Both global values are written before the remaining tags are read, so if a later
				// step throws and create returns null these writes stay in place. Text such as
				// "abc" throws on this first parse, leaving both unchanged.
				InfoConstants.userSex = Integer.parseInt(xElem.getTextContent());
				setSex(Integer.parseInt(xElem.getTextContent()));
			}

			Element uElem = (Element) element.getElementsByTagName("user")
					.item(0);
			if (uElem != null) {
				loginInfo.setUser(User.create(uElem));
			}

			Element scElem = (Element) element.getElementsByTagName(
					"shareCount").item(0);
			if (scElem != null) {
				loginInfo.setShareCount(scElem.getTextContent());
			}

			Element fcElem = (Element) element.getElementsByTagName(
					"friendCount").item(0);
			if (fcElem != null) {
				loginInfo.setFriendCount(fcElem.getTextContent());
			}
			
			Element ctElem = (Element) element.getElementsByTagName(
					"community").item(0);
			if(ctElem != null){
				loginInfo.setCommunity(Community.create(ctElem));
			}
			
			// The tag is groupUnread, and the field defaults to null rather than "0" like the
			// counts above, so callers must handle null when the tag is missing.
			Element uctElem = (Element) element.getElementsByTagName(
					"groupUnread").item(0);
			if(uctElem != null){
				loginInfo.setGroupunread(uctElem.getTextContent());
			}
			return loginInfo;
		} catch (Exception e) {
			// A null element or any exception escaping the nested factories returns null for the
			// whole login.
			return null;
		}
	}

	public String getGroupunread() {
		return groupunread;
	}

	public void setGroupunread(String groupunread) {
		this.groupunread = groupunread;
	}

}
