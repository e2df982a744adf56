/*
 * Turns a community sync response element into version text, a Result and a Community list taken
 * from the first list element.
 */
package com.calrino.data;

import com.calrino.model.Community;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class RsyncCommunityDTO {
	/**
	 * Defaults to "0" rather than an empty string when no version element exists.
	 */
	private String version = "0";
	private Result result = null;
	/**
	 * Null when no list element is present.
	 */
	private ArrayList<Community> communities =null;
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
	public ArrayList<Community> getCommunities() {
		return communities;
	}
	public void setCommunities(ArrayList<Community> communities) {
		this.communities = communities;
	}
	/**
	 * 根据xml中的信息创建
	 * @param e
	 * @return
	 */
	public static RsyncCommunityDTO create(Element e) {
		RsyncCommunityDTO dto = null;
		try {
			dto = new RsyncCommunityDTO();
			Element version = (Element) e.getElementsByTagName("version").item(0);
			if (version != null) {
				dto.setVersion(version.getTextContent());
			}
			Element resl = (Element) e.getElementsByTagName("result").item(0);
			if (resl != null) {
				dto.setResult(Result.create(resl));
			}
			// The first element tagged list at any depth is used, whichever comes first in
			// document order.
			Element communities = (Element) e.getElementsByTagName("list").item(0);
			if (communities != null) {
				dto.communities=Community.createCommunity(communities);
			}
			
		} catch (Exception e1) {
			// Any exception yields null for the whole object.
			dto = null;
		}
		return dto;
	}
	
}
