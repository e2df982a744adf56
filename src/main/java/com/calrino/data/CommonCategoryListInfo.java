/*
 * Parses a response into version, result, a uid string and a CommonCategory list; each tag is
 * looked up on its own, so their order in the XML does not matter and absent ones keep their
 * defaults.
 */
package com.calrino.data;

import com.calrino.model.CommonCategory;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class CommonCategoryListInfo {
	// 返回数据的版本号
	private String version = "";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	/**
	 * Read verbatim as text from the first uid tag, with no numeric check; empty string when the
	 * tag is absent.
	 */
	private String uid = "";
	// 次元列表对象
	private ArrayList<CommonCategory> commonCategories = null;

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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public ArrayList<CommonCategory> getCommonCategories() {
		return commonCategories;
	}

	public void setCommonCategories(
			ArrayList<CommonCategory> commonCategories) {
		this.commonCategories = commonCategories;
	}

	public static CommonCategoryListInfo create(Element element) {
		try {
			CommonCategoryListInfo commonCategoryListInfo = new CommonCategoryListInfo();

			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				commonCategoryListInfo.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				commonCategoryListInfo.setResult(Result.create(rElem));
			}

			Element uElem = (Element) element.getElementsByTagName("uid")
					.item(0);
			if (uElem != null) {
				commonCategoryListInfo.setUid(uElem.getTextContent());
			}

			// The list comes from the first ccList tag; without it commonCategories remains null.
			Element ccList = (Element) element.getElementsByTagName("ccList")
					.item(0);
			if (ccList != null) {
				commonCategoryListInfo.setCommonCategories(CommonCategory
						.createCommonCategoryList(ccList));
			}

			return commonCategoryListInfo;
		} catch (Exception e) {
			// Any exception, including one from createCommonCategoryList or from a null element,
			// discards everything parsed so far and returns null.
			return null;
		}
	}
}
