/*
 * Parses a category response into version, result and a Category list read from the first cateList
 * tag; missing tags keep their defaults.
 */
package com.calrino.data;

import com.calrino.model.Category;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class CategoryListInfo {
	// 返回数据的版本号
	private String version = "";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	// 分类列表对象
	private ArrayList<Category> categoryList = null;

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

	public ArrayList<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(ArrayList<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public static CategoryListInfo create(Element element) {
		try {
			CategoryListInfo categoryListInfo = new CategoryListInfo();

			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				categoryListInfo.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				categoryListInfo.setResult(Result.create(rElem));
			}

			// The tag name is cateList, not categoryList; the search covers all descendants and
			// takes the first in document order.
			Element cateList = (Element) element.getElementsByTagName(
					"cateList").item(0);
			// No cateList tag means categoryList stays null.
			if (cateList != null) {
				categoryListInfo.setCategoryList(Category
						.createCategoryList(cateList));
			}

			return categoryListInfo;
		} catch (Exception e) {
			// A null element or an exception escaping a nested factory makes the whole create
			// return null.
			return null;
		}
	}
}
