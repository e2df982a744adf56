/*
 * Builds user profile objects from a DOM tree of user XML. create reads one user element: it looks
 * up each known tag by name and copies the tag's text into a field. createUserList applies create
 * to every user element beneath a container. When a tag is absent the field keeps its Java
 * default, except introduction, picture and defaultCategoryId, which get fixed fallback strings.
 * Numeric tags go through Integer.parseInt and date tags through Utils.parseDate, while the rest
 * of the class is plain getters and setters; fields that create does not fill, such as sex,
 * groupid and result, can only be set through those setters.
 */
package com.calrino.model;

import com.calrino.data.Result;
import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fields that create fills stay at null, 0 or false when their tag is missing, so a count of 0
 * cannot be told apart from an absent tag.
 */
public class Member implements Serializable {

	private String userId;
	private String introduction;
	private String login;
	private String nickName;
	private String picture;
	/**
	 * Holds the text of the userEmail tag; create maps that tag to this field.
	 */
	private String HZEmail;
	/**
	 * The three dates are whatever Utils.parseDate returns for the tag text, and they stay null
	 * when the tag is absent, because parseDate is then never called.
	 */
	private Date signUpTime;
	private Date lastSignInTime;
	private Date deactiveTime;
	private int spaceQuota;
	private int spaceUsed;
	private int syncQuota;
	private int syncUsed;
	private int usagePeriod;
	private int hasVoiceCount;
	private int hasPictureCount;
	private int hasEncryptCount;
	private int hasAttachmentCount;
	private String defaultCategoryId;
	/**
	 * Set through Boolean.valueOf, so only the text "true" in any letter case gives true; "1",
	 * "yes" or an empty tag all give false.
	 */
	private boolean showGps;
	/**
	 * Both coordinates are kept as the raw tag text, with no numeric parsing.
	 */
	private String gpsX;
	private String gpsY;
	private String userPage;
	private String weiboShow;
	private String revision;
	private String userRevision;
	private int followCount;
	private int fansCount;
	private int shareCount;
	/**
	 * isFollowed and isFriend are parsed as ints, not booleans, so their tag text must be a
	 * decimal integer or create throws.
	 */
	private int isFollowed;
	private int isFriend;
	private int friendCount;
	private int publicCount;
	private int allUserShareCount;
	private int collectCount;
	private int type;
	/**
	 * create never reads a sex tag, so this changes only through setSex.
	 */
	private int sex;
	/**
	 * create does not fill this; it is attached afterwards through setResult.
	 */
	private Result result;

    /**
     * create does not fill this; only setGroupid changes it.
     */
    private String groupid;

	private int likeCount;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * Builds a Member from one user element. Each lookup uses getElementsByTagName, which searches
	 * all descendants, not only direct children, and item(0) takes the first match in document
	 * order, or null when there is none. A null userinfo throws NullPointerException at the first
	 * lookup. If any integer tag holds empty or non-numeric text, Integer.parseInt throws
	 * NumberFormatException and the whole call ends with no Member returned.
	 */
	public static Member create(Element userinfo) {
		Member user = new Member();

		Element userId = (Element) userinfo.getElementsByTagName("userId")
				.item(0);
		if (userId != null)
			user.userId = userId.getTextContent();

		Element userIntro = (Element) userinfo
				.getElementsByTagName("introduction").item(0);
		// An absent introduction becomes an empty string rather than null, unlike most string
		// fields here.
		if (userIntro != null)
			user.introduction = userIntro.getTextContent();
		else
			user.introduction = "";

		Element login = (Element) userinfo.getElementsByTagName("login").item(
				0);
		if (login != null)
			user.login = login.getTextContent();

		Element userNickName = (Element) userinfo.getElementsByTagName(
				"nickName").item(0);
		if (userNickName != null)
			user.nickName = userNickName.getTextContent();

		Element userPicture = (Element) userinfo
				.getElementsByTagName("picture").item(0);
		// An absent picture tag gives the literal "default" instead of null, while a present but
		// empty tag gives an empty string.
		if (userPicture != null)
			user.picture = userPicture.getTextContent();
		else
			user.picture = "default";

		Element userEmail = (Element) userinfo
				.getElementsByTagName("userEmail").item(0);
		// The userEmail tag is stored in the HZEmail field.
		if (userEmail != null)
			user.HZEmail = userEmail.getTextContent();

		Element singUpTime = (Element) userinfo.getElementsByTagName(
				"signUpTime").item(0);
		if (singUpTime != null)
			user.signUpTime = Utils.parseDate(singUpTime.getTextContent());

		Element lastSignInTime = (Element) userinfo.getElementsByTagName(
				"lastSignInTime").item(0);
		if (lastSignInTime != null)
			user.lastSignInTime = Utils.parseDate(lastSignInTime
					.getTextContent());

		Element deactiveTime = (Element) userinfo.getElementsByTagName(
				"deactiveTime").item(0);
		if (deactiveTime != null)
			user.deactiveTime = Utils
					.parseDate(deactiveTime.getTextContent());

		Element spaceQuota = (Element) userinfo.getElementsByTagName(
				"spaceQuota").item(0);
		// From here on, each integer tag is parsed with Integer.parseInt: text "1024" gives 1024,
		// while "" or " 1024" with a leading space throws NumberFormatException. An absent tag
		// leaves the field at 0.
		if (spaceQuota != null)
			user.spaceQuota = Integer.parseInt(spaceQuota.getTextContent());

		Element spaceUsed = (Element) userinfo.getElementsByTagName("spaceUsed")
				.item(0);
		if (spaceUsed != null)
			user.spaceUsed = Integer.parseInt(spaceUsed.getTextContent());

		Element syncQuota = (Element) userinfo.getElementsByTagName("syncQuota")
				.item(0);
		if (syncQuota != null)
			user.syncQuota = Integer.parseInt(syncQuota.getTextContent());

		Element syncUsed = (Element) userinfo.getElementsByTagName("syncUsed")
				.item(0);
		if (syncUsed != null)
			user.syncUsed = Integer.parseInt(syncUsed.getTextContent());

		Element usagePeriod = (Element) userinfo.getElementsByTagName(
				"usagePeriod").item(0);
		if (usagePeriod != null)
			user.usagePeriod = Integer.parseInt(usagePeriod.getTextContent());

		Element hasVoiceCount = (Element) userinfo.getElementsByTagName(
				"hasVoiceCount").item(0);
		if (hasVoiceCount != null)
			user.hasVoiceCount = Integer.parseInt(hasVoiceCount
					.getTextContent());

		Element hasPictureCount = (Element) userinfo.getElementsByTagName(
				"hasPictureCount").item(0);
		if (hasPictureCount != null)
			user.hasPictureCount = Integer.parseInt(hasPictureCount
					.getTextContent());

		Element hasEncryptCount = (Element) userinfo.getElementsByTagName(
				"hasEncryptCount").item(0);
		if (hasEncryptCount != null)
			user.hasEncryptCount = Integer.parseInt(hasEncryptCount
					.getTextContent());

		Element hasAttachmentCount = (Element) userinfo.getElementsByTagName(
				"hasAttachmentCount").item(0);
		if (hasAttachmentCount != null)
			user.hasAttachmentCount = Integer.parseInt(hasAttachmentCount
					.getTextContent());

		Element defaultCategoryId = (Element) userinfo.getElementsByTagName(
				"defaultCategoryId").item(0);
		// An absent defaultCategoryId becomes the string "0", so after create this field is never
		// null, though a present empty tag still yields an empty string.
		if (defaultCategoryId != null)
			user.defaultCategoryId = defaultCategoryId.getTextContent();
		else
			user.defaultCategoryId = "0";

		Element showGps = (Element) userinfo.getElementsByTagName("showGps")
				.item(0);
		if (showGps != null)
			user.showGps = Boolean.valueOf(showGps.getTextContent());

		Element gpsX = (Element) userinfo.getElementsByTagName("gpsX").item(0);
		if (gpsX != null)
			user.gpsX = gpsX.getTextContent();

		Element gpsY = (Element) userinfo.getElementsByTagName("gpsY").item(0);
		if (gpsY != null)
			user.gpsY = gpsY.getTextContent();

		Element userPage = (Element) userinfo.getElementsByTagName("userPage")
				.item(0);
		if (userPage != null)
			user.userPage = userPage.getTextContent();

		Element weiboShow = (Element) userinfo
				.getElementsByTagName("weiboShow").item(0);
		if (weiboShow != null)
			user.weiboShow = weiboShow.getTextContent();

		Element revision = (Element) userinfo.getElementsByTagName("revision")
				.item(0);
		if (revision != null)
			user.revision = revision.getTextContent();

		Element userRevision = (Element) userinfo.getElementsByTagName(
				"userRevision").item(0);
		if (userRevision != null)
			user.userRevision = userRevision.getTextContent();

		// The lookup takes the first element named type anywhere under userinfo, including one
		// inside any nested element, so the text it parses depends on document order.
		Element userType = (Element) userinfo.getElementsByTagName("type")
				.item(0);
		if (userType != null)
			user.type = Integer.parseInt(userType.getTextContent());

		Element isFriend = (Element) userinfo.getElementsByTagName("isFriend")
				.item(0);
		if (isFriend != null)
			user.isFriend = Integer.parseInt(isFriend.getTextContent());

		Element userFansCount = (Element) userinfo.getElementsByTagName(
				"fansCount").item(0);
		if (userFansCount != null)
			user.fansCount = Integer.parseInt(userFansCount.getTextContent());

		Element userFollowCount = (Element) userinfo.getElementsByTagName(
				"followCount").item(0);
		if (userFollowCount != null)
			user.followCount = Integer.parseInt(userFollowCount
					.getTextContent());

		Element userShareCount = (Element) userinfo.getElementsByTagName(
				"shareCount").item(0);
		if (userShareCount != null)
			user.shareCount = Integer.parseInt(userShareCount.getTextContent());

		Element isFollowed = (Element) userinfo.getElementsByTagName(
				"isFollowed").item(0);
		if (isFollowed != null)
			user.isFollowed = Integer.parseInt(isFollowed.getTextContent());

		Element friendCount = (Element) userinfo
				.getElementsByTagName("friendCount").item(0);
		if (friendCount != null)
			user.friendCount = Integer.parseInt(friendCount.getTextContent());

		Element publicCount = (Element) userinfo
				.getElementsByTagName("publicCount").item(0);
		if (publicCount != null)
			user.publicCount = Integer.parseInt(publicCount.getTextContent());

		Element allUserShareCount = (Element) userinfo.getElementsByTagName(
				"allUserShareCount").item(0);
		if (allUserShareCount != null)
			user.allUserShareCount = Integer.parseInt(allUserShareCount
					.getTextContent());

		Element collectCount = (Element) userinfo.getElementsByTagName(
				"collectCount").item(0);
		if (collectCount != null)
			user.collectCount = Integer.parseInt(collectCount.getTextContent());
		
		Element likeCount = (Element) userinfo.getElementsByTagName(
				"likeCount").item(0);
		// likeCount is read last; a parse failure here still throws away every field already read,
		// since the half-built Member is never returned.
		if (likeCount != null)
			user.likeCount = Integer.parseInt(likeCount.getTextContent());

		return user;
	}

	/**
	 * Returns null for a null element; otherwise it returns a list, which is empty when no user
	 * element exists. getElementsByTagName matches user elements at any depth, in document order,
	 * so a user element nested inside another also becomes its own Member. The cast to Element
	 * holds because getElementsByTagName returns only elements. An exception from create for any
	 * single user aborts the whole list.
	 */
	public static ArrayList<Member> createUserList(Element e) {
		if (e == null)
			return null;

		ArrayList<Member> users = new ArrayList<Member>();

		NodeList userList = e.getElementsByTagName("user");
		// This check only skips the loop; the empty list created above is still returned.
		if (userList != null && userList.getLength() > 0) {
			// len is read once before the loop rather than on each pass.
			for (int i = 0, len = userList.getLength(); i < len; i++) {
				users.add(Member.create((Element) userList.item(i)));
			}
		}

		return users;
	}

	public Result getResult() {
		return result;
	}

	/**
	 * Nothing in create calls this, so result stays null until a caller sets it.
	 */
	public void setResult(Result result) {
		this.result = result;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getHZEmail() {
		return HZEmail;
	}

	public void setHZEmail(String hZEmail) {
		HZEmail = hZEmail;
	}

	public Date getSignUpTime() {
		return signUpTime;
	}

	public void setSignUpTime(Date signUpTime) {
		this.signUpTime = signUpTime;
	}

	public Date getLastSignInTime() {
		return lastSignInTime;
	}

	public void setLastSignInTime(Date lastSignInTime) {
		this.lastSignInTime = lastSignInTime;
	}

	public Date getDeactiveTime() {
		return deactiveTime;
	}

	public void setDeactiveTime(Date deactiveTime) {
		this.deactiveTime = deactiveTime;
	}

	public int getSpaceQuota() {
		return spaceQuota;
	}

	public void setSpaceQuota(int spaceQuota) {
		this.spaceQuota = spaceQuota;
	}

	public int getSpaceUsed() {
		return spaceUsed;
	}

	public void setSpaceUsed(int spaceUsed) {
		this.spaceUsed = spaceUsed;
	}

	public int getSyncQuota() {
		return syncQuota;
	}

	public void setSyncQuota(int syncQuota) {
		this.syncQuota = syncQuota;
	}

	public int getSyncUsed() {
		return syncUsed;
	}

	public void setSyncUsed(int syncUsed) {
		this.syncUsed = syncUsed;
	}

	public int getUsagePeriod() {
		return usagePeriod;
	}

	public void setUsagePeriod(int usagePeriod) {
		this.usagePeriod = usagePeriod;
	}

	public int getHasVoiceCount() {
		return hasVoiceCount;
	}

	public void setHasVoiceCount(int hasVoiceCount) {
		this.hasVoiceCount = hasVoiceCount;
	}

	public int getHasPictureCount() {
		return hasPictureCount;
	}

	public void setHasPictureCount(int hasPictureCount) {
		this.hasPictureCount = hasPictureCount;
	}

	public int getHasEncryptCount() {
		return hasEncryptCount;
	}

	public void setHasEncryptCount(int hasEncryptCount) {
		this.hasEncryptCount = hasEncryptCount;
	}

	public int getHasAttachmentCount() {
		return hasAttachmentCount;
	}

	public void setHasAttachmentCount(int hasAttachmentCount) {
		this.hasAttachmentCount = hasAttachmentCount;
	}

	public String getDefaultCategoryId() {
		return defaultCategoryId;
	}

	public void setDefaultCategoryId(String defaultCategoryId) {
		this.defaultCategoryId = defaultCategoryId;
	}

	public boolean isShowGps() {
		return showGps;
	}

	public void setShowGps(boolean showGps) {
		this.showGps = showGps;
	}

	public String getGpsX() {
		return gpsX;
	}

	public void setGpsX(String gpsX) {
		this.gpsX = gpsX;
	}

	public String getGpsY() {
		return gpsY;
	}

	public void setGpsY(String gpsY) {
		this.gpsY = gpsY;
	}

	public String getUserPage() {
		return userPage;
	}

	public void setUserPage(String userPage) {
		this.userPage = userPage;
	}

	public String getWeiboShow() {
		return weiboShow;
	}

	public void setWeiboShow(String weiboShow) {
		this.weiboShow = weiboShow;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getUserRevision() {
		return userRevision;
	}

	public void setUserRevision(String userRevision) {
		this.userRevision = userRevision;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(int isFollowed) {
		this.isFollowed = isFollowed;
	}

	/**
	 * Returns the raw int from the isFriend tag; no value is given a special meaning here.
	 */
	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public int getPublicCount() {
		return publicCount;
	}

	public void setPublicCount(int publicCount) {
		this.publicCount = publicCount;
	}

	public int getAllUserShareCount() {
		return allUserShareCount;
	}

	public void setAllUserShareCount(int allUserShareCount) {
		this.allUserShareCount = allUserShareCount;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Stays 0 unless setSex was called, since create never reads a sex tag.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getLikeCount() {
		return likeCount;
	}


	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
}
