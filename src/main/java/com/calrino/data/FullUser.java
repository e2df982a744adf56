/*
 * Parses a user response into version, result, a User and a Profile, each built by its own factory
 * from the first matching tag; missing tags leave the field at its default.
 */
package com.calrino.data;

import com.calrino.model.Profile;
import com.calrino.model.User;

import java.io.Serializable;

import org.w3c.dom.Element;

public class FullUser implements Serializable{
	// 返回数据的版本号
	private String version = "";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	// 用户的基本信息对象
	private User user;
	// 用户资料对象
	private Profile profile;

	public static FullUser create(Element element) {
		try {
			FullUser fullUser = new FullUser();

			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				fullUser.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				fullUser.setResult(Result.create(rElem));
			}

			// user and profile have no initializer, so each stays null unless its tag is present.
			Element uElem = (Element) element.getElementsByTagName("user")
					.item(0);
			if (uElem != null) {
				fullUser.setUser(User.create(uElem));
			}

			Element pElem = (Element) element.getElementsByTagName("profile")
					.item(0);
			if (pElem != null) {
				fullUser.setProfile(Profile.create(pElem));
			}
			return fullUser;
		} catch (Exception e) {
			// A null element or any exception escaping User.create or Profile.create returns null
			// for the whole object.
			return null;
		}
	}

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

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
