/*
 * Plain holder for one recommended-app row: an icon resource id plus name and description strings,
 * with no parsing or validation, so values are stored exactly as set.
 */
package com.calrino.model;

/***
 * 推荐应用实体类: one row of the app list in AppsAct.
 * 
 * 
 */
public class Apps {

	/** 图标的drawable资源id **/
	private int img;

	/** 应用名 **/
	private String nameString;

	/** 应用介绍 **/
	private String infoString;

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public String getInfoString() {
		return infoString;
	}

	public void setInfoString(String infoString) {
		this.infoString = infoString;
	}
}
