/*
 * Holds version-check data parsed from an XML element: a numeric type, a new-version flag, major,
 * minor and build strings and a download URL. create fills each field from the first descendant
 * with its tag and returns null if any conversion throws.
 */
package com.calrino.data;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 版本信息
 * 
 */
public class VersionDTO implements Serializable {
	/**
	 * Null when no type element is present.
	 */
	private Integer type;
	
	/**
	 * False unless a hasNew element reads true.
	 */
	private boolean hasNew;
	
	private String major;
	
	private String minor;
	
	private String build;
	
	private String downloadUrl;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public static VersionDTO create(Element entry) {
		VersionDTO dto = null;
		try {
			dto = new VersionDTO();
			Element type = (Element) entry.getElementsByTagName("type").item(0);
			if (type != null) {
				// Integer.valueOf takes the raw text, so "2" gives 2, while " 2" or "abc" throws
				// NumberFormatException and the whole create returns null.
				dto.setType(Integer.valueOf(type.getTextContent()));
			}
			Element hasNew = (Element) entry.getElementsByTagName("hasNew").item(0);
			if (hasNew != null) {
				// Boolean.valueOf returns true only for "true" in any letter case, so "1" or "yes"
				// gives false.
				dto.setHasNew(Boolean.valueOf(hasNew.getTextContent()));
			}
			Element major = (Element) entry.getElementsByTagName("major").item(0);
			if (major != null) {
				dto.setMajor(major.getTextContent());
			}
			Element minor = (Element) entry.getElementsByTagName("minor").item(0);
			if (minor != null) {
				dto.setMinor(minor.getTextContent());
			}
			Element build = (Element) entry.getElementsByTagName("build").item(0);
			if (build != null) {
				dto.setBuild(build.getTextContent());
			}
			Element downloadUrl = (Element) entry.getElementsByTagName("downloadUrl").item(0);
			if (downloadUrl != null) {
				dto.setDownloadUrl(downloadUrl.getTextContent());
			}
		} catch (Exception e) {
			dto = null;
		}
		return dto;
	}

}
