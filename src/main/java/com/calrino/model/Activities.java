/*
 * Holds one activity and builds it from an activity XML element, with a list builder that collects
 * every activity element under a node. create reads each field from the first descendant element
 * with that name and keeps the field default when the tag is absent. It decodes leftover entity
 * names in the free-text fields, parses the four dates with Utils.parseDate and reads the two
 * flags with Boolean.valueOf. Any exception in create drops that one activity, and
 * createActivitiesList skips it.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 活动实体类
 * 
 * 
 */
public class Activities implements Serializable {

	/** 活动ID **/
	private String activityId;

	/** 标题 **/
	private String title;

	/** 活动图片, null, "" or "default" when there is none **/
	private String logo;

	/** 发起人 **/
	private String sponsor;

	/** 发起人ID **/
	private String userId;

	/** 地点 **/
	private String address;

	/** 费用 **/
	private String fee;

	/** 介绍 **/
	private String description;

	/** 喜欢数, a numeric string **/
	private String likeCount = "0";

	/** 评论数, a numeric string **/
	private String commentCount = "0";

	/** 报名数, a numeric string **/
	private String attendCount = "0";

	/** 开始时间 **/
	private Date startTime;

	/** 结束时间 **/
	private Date endTime;

	/** 报名截止时间 **/
	private Date attendTime;

	/** 创建时间 **/
	private Date createTime;

	/** 当前用户是否已报名 **/
	private boolean hasAttend;

	/** 当前用户是否已喜欢 **/
	private boolean hasLike;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getAttendCount() {
		return attendCount;
	}

	public void setAttendCount(String attendCount) {
		this.attendCount = attendCount;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getAttendTime() {
		return attendTime;
	}

	public void setAttendTime(Date attendTime) {
		this.attendTime = attendTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isHasAttend() {
		return hasAttend;
	}

	public void setHasAttend(boolean hasAttend) {
		this.hasAttend = hasAttend;
	}

	public boolean isHasLike() {
		return hasLike;
	}

	public void setHasLike(boolean hasLike) {
		this.hasLike = hasLike;
	}

	/**
	 * activity生成. Fields stay at their defaults when their tags are missing (the counts at
	 * "0"); null when the element cannot be read.
	 * 
	 * @param entry
	 */
	public static Activities create(Element entry) {
		// The whole body is inside one try, so a failure in any field, including any exception
		// from Utils.parseDate, turns the entire activity into null instead of leaving just that
		// field unset.
		try {
			Activities activities = new Activities();

			// getElementsByTagName searches all descendants in document order, so item(0) is the
			// first activityId anywhere inside entry, and item(0) is null when there is none.
			Element activityIdElement = (Element) entry.getElementsByTagName(
					"activityId").item(0);
			if (activityIdElement != null) {
				activities.setActivityId(activityIdElement.getTextContent());
			}

			Element titleElement = (Element) entry.getElementsByTagName(
					"title").item(0);
			if (titleElement != null) {
				// getTextContent has already decoded the XML entities once, so these replacements
				// undo a second level: text sent as &amp;lt;b&amp;gt; arrives as &lt;b&gt; and
				// becomes <b>. The order is &lt;, then &gt;, then &quot;, and &amp; is not
				// decoded.
				activities.setTitle(titleElement.getTextContent()
						.replace("&lt;", "<").replace("&gt;", ">")
						.replace("&quot;", "\""));
			}

			Element logoElement = (Element) entry.getElementsByTagName(
					"logo").item(0);
			if (logoElement != null) {
				// logo is stored without entity decoding, as are activityId, userId and the
				// counts.
				activities.setLogo(logoElement.getTextContent());
			}

			Element sponsorElement = (Element) entry.getElementsByTagName(
					"sponsor").item(0);
			if (sponsorElement != null) {
				activities.setSponsor(sponsorElement.getTextContent()
						.replace("&lt;", "<").replace("&gt;", ">")
						.replace("&quot;", "\""));
			}

			Element userIdElement = (Element) entry.getElementsByTagName(
					"userId").item(0);
			if (userIdElement != null) {
				// userId is read separately from the sponsor text; only the sponsor text gets
				// entity decoding.
				activities.setUserId(userIdElement.getTextContent());
			}

			Element addressElement = (Element) entry.getElementsByTagName(
					"address").item(0);
			if (addressElement != null) {
				activities.setAddress(addressElement.getTextContent()
						.replace("&lt;", "<").replace("&gt;", ">")
						.replace("&quot;", "\""));
			}

			Element feeElement = (Element) entry.getElementsByTagName(
					"fee").item(0);
			if (feeElement != null) {
				activities.setFee(feeElement.getTextContent()
						.replace("&lt;", "<").replace("&gt;", ">")
						.replace("&quot;", "\""));
			}

			Element descriptionElement = (Element) entry.getElementsByTagName(
					"description").item(0);
			if (descriptionElement != null) {
				activities.setDescription(descriptionElement.getTextContent()
						.replace("&lt;", "<").replace("&gt;", ">")
						.replace("&quot;", "\""));
			}

			Element likeCountElement = (Element) entry.getElementsByTagName(
					"likeCount").item(0);
			if (likeCountElement != null) {
				// The counts are kept as strings and never parsed here, so any text, including an
				// empty element, replaces the "0" default unchanged.
				activities.setLikeCount(likeCountElement.getTextContent());
			}

			Element commentCountElement = (Element) entry.getElementsByTagName(
					"commentCount").item(0);
			if (commentCountElement != null) {
				activities.setCommentCount(commentCountElement.getTextContent());
			}

			Element attendCountElement = (Element) entry.getElementsByTagName(
					"attendCount").item(0);
			if (attendCountElement != null) {
				activities.setAttendCount(attendCountElement.getTextContent());
			}

			Element startTimeElement = (Element) entry.getElementsByTagName(
					"startTime").item(0);
			if (startTimeElement != null) {
				// The dates stay null when their tags are missing; when a tag is present, its raw
				// text goes straight to Utils.parseDate.
				activities.setStartTime(Utils.parseDate(startTimeElement
						.getTextContent()));
			}

			Element endTimeElement = (Element) entry.getElementsByTagName(
					"endTime").item(0);
			if (endTimeElement != null) {
				activities.setEndTime(Utils.parseDate(endTimeElement
						.getTextContent()));
			}

			Element attendTimeElement = (Element) entry.getElementsByTagName(
					"attendTime").item(0);
			if (attendTimeElement != null) {
				activities.setAttendTime(Utils.parseDate(attendTimeElement
						.getTextContent()));
			}

			Element createTimeElement = (Element) entry.getElementsByTagName(
					"createTime").item(0);
			if (createTimeElement != null) {
				activities.setCreateTime(Utils.parseDate(createTimeElement
						.getTextContent()));
			}

			Element hasAttendElement = (Element) entry.getElementsByTagName(
					"hasAttend").item(0);
			if (hasAttendElement != null) {
				// Boolean.valueOf yields true only for "true" in any letter case; "1", "yes" or an
				// empty element all give false.
				activities.setHasAttend(Boolean.valueOf(hasAttendElement
						.getTextContent()));
			}

			Element hasLikeElement = (Element) entry.getElementsByTagName(
					"hasLike").item(0);
			if (hasLikeElement != null) {
				activities.setHasLike(Boolean.valueOf(hasLikeElement
						.getTextContent()));
			}

			return activities;
		} catch (Exception e) {
			// Returning null instead of rethrowing lets the list builder skip a bad entry.
			return null;
		}
	}

	/**
	 * 创建活动列表通过xml获得: every activity element under doc. Null for a null element, an
	 * empty list when there are no activity tags.
	 * 
	 * @param doc
	 */
	public static ArrayList<Activities> createActivitiesList(Element doc) {
		// A null element gives null rather than an empty list, so callers have to tell no data
		// apart from an empty page.
		if (doc == null) {
			return null;
		}
		ArrayList<Activities> activitiesList = new ArrayList<Activities>();
		// Matches activity elements at any depth under doc, in document order, not only direct
		// children.
		NodeList list = doc.getElementsByTagName("activity");
		for (int i = 0; i < list.getLength(); i++) {
			Activities data = create((Element) list.item(i));
			// Entries that create could not read are dropped, so the list can be shorter than the
			// tag count: three activity tags with one failing give two entries.
			if (data != null) {
				activitiesList.add(data);
			}
		}
		return activitiesList;
	}
}
