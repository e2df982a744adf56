/*
 * Carries a user's profile, quota, usage and social counters, and create fills one from a DOM
 * element by reading the first descendant with each known tag name. Several fields accept
 * alternate tag names tried in a fixed order, and a few get defaults when every candidate tag is
 * missing. Other absent tags leave the Java defaults of null, 0 or false. createUserList applies
 * create to each user element below a root, or to member elements when there are none. The phone,
 * result, sex, joined and approval fields are not read by create and change only through their
 * setters.
 */
package com.calrino.model;

import com.calrino.data.Result;
import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public class User implements Serializable {

    private String userId;// 用户Id
    private String introduction;// 自我介绍
    private String login;// 登录用户名
    private String nickName;// 昵称
    /**
     * Has no default; it stays null unless a gid element is present or setGroupid is called.
     */
    private String groupid;
    private String picture;// 用户图
    private String HZEmail;// 邮箱
    private Date signUpTime;// 注册时间
    private Date lastSignInTime;// 上次登录时间
    private Date deactiveTime;// 失效时间
    private int spaceQuota;// 空间配额
    private int spaceUsed;// 空间使用量
    private int syncQuota;// 同步配额
    private int syncUsed;// 同步使用量
    private int usagePeriod;// 使用周期
    private int hasVoiceCount;// 含有语音的笔记数
    private int hasPictureCount;// 含有图片的笔记数
    private int hasEncryptCount;// 含有隐私的笔记数
    private int hasAttachmentCount;// 含有附加件的笔记数
    private String defaultCategoryId;// 默认的类Id
    private boolean showGps;// 是否允许GPS定位
    private String gpsX;// GPS的X坐标
    private String gpsY;// GPS的Y坐标

    private String userPage;// 用户Page
    private String weiboShow; // 微薄显示
    private String revision;// 更新
    private String userRevision;// 用户更新
    /**
     * This and the int fields after it are assigned by create only when their element exists, so
     * each one stays 0 when its tag is missing.
     */
    private int type;
    private int isFriend;
    private int followCount;
    private int fansCount;
    private int shareCount;
    private int friendCount;
    private int collectCount;
    private int allUserShareCount;
    /**
     * Set by create from the updateTime element through Utils.parseDate, like the other Date
     * fields.
     */
    private Date updateTime;
    /**
     * Not filled by create; only setPhone assigns it, so it is null on freshly parsed users.
     */
    private ArrayList<String> phone;
    private int publicCount;
    private int isFollowed;
    /**
     * create reads no sex element, so this stays 0 unless setSex is called.
     */
    private int sex;

    /**
     * Also left null by create; only setResult assigns it.
     */
    private Result result;
    private int likeCount; // 被喜欢数
    /**
     * Starts at 0 and changes only through setJoined.
     */
    private int joined = 0;
    /**
     * Starts false; create does not touch it.
     */
    private boolean isapprove = false;
    /**
     * Starts null and is set only through its setter.
     */
    private String isapprovecoutnString = null;

    public String getIsapprovecoutnString() {
	return isapprovecoutnString;
    }

    public void setIsapprovecoutnString(String isapprovecoutnString) {
	this.isapprovecoutnString = isapprovecoutnString;
    }

    public boolean isIsapprove() {
	return isapprove;
    }

    public void setIsapprove(boolean isapprove) {
	this.isapprove = isapprove;
    }

    public int getJoined() {
	return joined;
    }

    public void setJoined(int joined) {
	this.joined = joined;
    }

    public ArrayList<String> getPhone() {
	return phone;
    }

    public void setPhone(ArrayList<String> phone) {
	this.phone = phone;
    }

    public String getGroupid() {
	return groupid;
    }

    public void setGroupid(String groupid) {
	this.groupid = groupid;
    }

    public Date getUpdateTime() {
	return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
	this.updateTime = updateTime;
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

    public Result getResult() {
	return result;
    }

    public void setResult(Result result) {
	this.result = result;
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

    /**
     * Every lookup uses getElementsByTagName, which searches all descendants in document order,
     * and item(0), which returns null when the tag is absent. A nested element sharing a tag name,
     * such as a name or type inside a child element, is picked up if it comes first.
     * Integer.parseInt on text that is empty, padded with spaces or non-numeric throws
     * NumberFormatException. For such input create ends with that exception and returns no User.
     */
    public static User create(Element userinfo) {

	User u = new User();
	// userId falls back to the uid tag: with only <uid>42</uid> present, userId becomes "42", and
	// with neither tag it stays null.
	Element tmpUserId = (Element) userinfo.getElementsByTagName("userId").item(0);
	if (tmpUserId != null)
	    u.userId = tmpUserId.getTextContent();
	else {
	    tmpUserId = (Element) userinfo.getElementsByTagName("uid").item(0);
	    if (tmpUserId != null)
		u.userId = tmpUserId.getTextContent();
	}
	// introduction defaults to an empty string rather than null when the tag is absent.
	Element tmpIntroduction = (Element) userinfo.getElementsByTagName("introduction").item(0);
	if (tmpIntroduction != null)
	    u.introduction = tmpIntroduction.getTextContent();
	else
	    u.introduction = "";
	Element tmpLogin = (Element) userinfo.getElementsByTagName("login").item(0);
	if (tmpLogin != null)
	    u.login = tmpLogin.getTextContent();
	// nickName falls back to the name tag when no nickName element exists, and stays null if both
	// are missing.
	Element tmpNickName = (Element) userinfo.getElementsByTagName("nickName").item(0);
	if (tmpNickName != null)
	    u.nickName = tmpNickName.getTextContent();
	else {
	    tmpNickName = (Element) userinfo.getElementsByTagName("name").item(0);
	    if (tmpNickName != null)
		u.nickName = tmpNickName.getTextContent();
	}
	// picture tries the picture tag, then avatar, and finally the literal "default", so picture is
	// not left null after create.
	Element tmpPicture = (Element) userinfo.getElementsByTagName("picture").item(0);
	if (tmpPicture != null)
	    u.picture = tmpPicture.getTextContent();
	else {
	    tmpPicture = (Element) userinfo.getElementsByTagName("avatar").item(0);
	    if (tmpPicture != null)
		u.picture = tmpPicture.getTextContent();
	    else
		u.picture = "default";
	}
	// The HZEmail field is read from the userEmail tag, not from a tag of its own name.
	Element tmpHZEmail = (Element) userinfo.getElementsByTagName("userEmail").item(0);
	if (tmpHZEmail != null)
	    u.HZEmail = tmpHZEmail.getTextContent();
	// Each date field is set only when its tag exists; the conversion of the text is left to
	// Utils.parseDate.
	Element tmpSignUpTime = (Element) userinfo.getElementsByTagName("signUpTime").item(0);
	if (tmpSignUpTime != null)
	    u.signUpTime = Utils.parseDate(tmpSignUpTime.getTextContent());
	Element lastSignInTime = (Element) userinfo.getElementsByTagName("lastSignInTime").item(0);
	if (lastSignInTime != null)
	    u.lastSignInTime = Utils.parseDate(lastSignInTime.getTextContent());
	Element updateTime = (Element) userinfo.getElementsByTagName("updateTime").item(0);
	if (updateTime != null)
	    u.updateTime = Utils.parseDate(updateTime.getTextContent());
	Element deactiveTime = (Element) userinfo.getElementsByTagName("deactiveTime").item(0);
	if (deactiveTime != null)
	    u.deactiveTime = Utils.parseDate(deactiveTime.getTextContent());
	// Integer.parseInt does not trim, so <spaceQuota> 5 </spaceQuota> throws instead of giving 5,
	// while <spaceQuota>5</spaceQuota> gives 5.
	Element spaceQuota = (Element) userinfo.getElementsByTagName("spaceQuota").item(0);
	if (spaceQuota != null)
	    u.spaceQuota = Integer.parseInt(spaceQuota.getTextContent());
	Element spaceUsed = (Element) userinfo.getElementsByTagName("spaceUsed").item(0);
	if (spaceUsed != null)
	    u.spaceUsed = Integer.parseInt(spaceUsed.getTextContent());
	Element syncQuota = (Element) userinfo.getElementsByTagName("syncQuota").item(0);
	if (syncQuota != null)
	    u.syncQuota = Integer.parseInt(syncQuota.getTextContent());
	Element syncUsed = (Element) userinfo.getElementsByTagName("syncUsed").item(0);
	if (syncUsed != null)
	    u.syncUsed = Integer.parseInt(syncUsed.getTextContent());
	Element usagePeriod = (Element) userinfo.getElementsByTagName("usagePeriod").item(0);
	if (usagePeriod != null)
	    u.usagePeriod = Integer.parseInt(usagePeriod.getTextContent());
	Element hasVoiceCount = (Element) userinfo.getElementsByTagName("hasVoiceCount").item(0);
	if (hasVoiceCount != null)
	    u.hasVoiceCount = Integer.parseInt(hasVoiceCount.getTextContent());
	Element hasPictureCount = (Element) userinfo.getElementsByTagName("hasPictureCount").item(0);
	if (hasPictureCount != null)
	    u.hasPictureCount = Integer.parseInt(hasPictureCount.getTextContent());
	Element hasEncryptCount = (Element) userinfo.getElementsByTagName("hasEncryptCount").item(0);
	if (hasEncryptCount != null)
	    u.hasEncryptCount = Integer.parseInt(hasEncryptCount.getTextContent());
	Element hasAttachmentCount = (Element) userinfo.getElementsByTagName("hasAttachmentCount").item(0);
	if (hasAttachmentCount != null)
	    u.hasAttachmentCount = Integer.parseInt(hasAttachmentCount.getTextContent());
	// defaultCategoryId defaults to the string "0" when the tag is absent.
	Element defaultCategoryId = (Element) userinfo.getElementsByTagName("defaultCategoryId").item(0);
	if (defaultCategoryId != null)
	    u.defaultCategoryId = defaultCategoryId.getTextContent();
	else
	    u.defaultCategoryId = "0";
	// Boolean.valueOf gives true only for the text true in any letter case; "1" or "yes" give
	// false, and an absent tag leaves false.
	Element showGps = (Element) userinfo.getElementsByTagName("showGps").item(0);
	if (showGps != null)
	    u.showGps = Boolean.valueOf(showGps.getTextContent());
	Element gpsX = (Element) userinfo.getElementsByTagName("gpsX").item(0);
	if (gpsX != null)
	    u.gpsX = gpsX.getTextContent();
	Element gpsY = (Element) userinfo.getElementsByTagName("gpsY").item(0);
	if (gpsY != null)
	    u.gpsY = gpsY.getTextContent();
	Element userPage = (Element) userinfo.getElementsByTagName("userPage").item(0);
	if (userPage != null)
	    u.userPage = userPage.getTextContent();
	Element weiboShow = (Element) userinfo.getElementsByTagName("weiboShow").item(0);
	if (weiboShow != null)
	    u.weiboShow = weiboShow.getTextContent();
	// revision and userRevision are kept as raw strings without parsing.
	Element revision = (Element) userinfo.getElementsByTagName("revision").item(0);
	if (revision != null) {
	    u.revision = revision.getTextContent();
	}
	Element userRevision = (Element) userinfo.getElementsByTagName("userRevision").item(0);
	if (userRevision != null) {
	    u.userRevision = userRevision.getTextContent();
	}
	// type and the relation flags below use the same parse rule as the counters: for example
	// <isFriend>1</isFriend> sets isFriend to 1, while an absent tag keeps 0.
	Element tmpType = (Element) userinfo.getElementsByTagName("type").item(0);
	if (tmpType != null)
	    u.type = Integer.parseInt(tmpType.getTextContent());
	Element tmpIsFriend = (Element) userinfo.getElementsByTagName("isFriend").item(0);
	if (tmpIsFriend != null)
	    u.isFriend = Integer.parseInt(tmpIsFriend.getTextContent());
	Element tmpFansCount = (Element) userinfo.getElementsByTagName("fansCount").item(0);
	if (tmpFansCount != null)
	    u.fansCount = Integer.parseInt(tmpFansCount.getTextContent());
	Element tmpFollowCount = (Element) userinfo.getElementsByTagName("followCount").item(0);
	if (tmpFollowCount != null)
	    u.followCount = Integer.parseInt(tmpFollowCount.getTextContent());
	Element tmpShareCount = (Element) userinfo.getElementsByTagName("shareCount").item(0);
	if (tmpShareCount != null)
	    u.shareCount = Integer.parseInt(tmpShareCount.getTextContent());
	Element tmpIsFollowed = (Element) userinfo.getElementsByTagName("isFollowed").item(0);
	if (tmpIsFollowed != null)
	    u.isFollowed = Integer.parseInt(tmpIsFollowed.getTextContent());
	Element tmpFriendCount = (Element) userinfo.getElementsByTagName("friendCount").item(0);
	if (tmpFriendCount != null)
	    u.friendCount = Integer.parseInt(tmpFriendCount.getTextContent());
	Element tmpPublicCount = (Element) userinfo.getElementsByTagName("publicCount").item(0);
	if (tmpPublicCount != null)
	    u.publicCount = Integer.parseInt(tmpPublicCount.getTextContent());
	Element tmpAllUserShareCount = (Element) userinfo.getElementsByTagName("allUserShareCount").item(0);
	if (tmpAllUserShareCount != null)
	    u.allUserShareCount = Integer.parseInt(tmpAllUserShareCount.getTextContent());
	Element tmpCollectCount = (Element) userinfo.getElementsByTagName("collectCount").item(0);
	if (tmpCollectCount != null)
	    u.collectCount = Integer.parseInt(tmpCollectCount.getTextContent());
	Element tmpLikeCount = (Element) userinfo.getElementsByTagName("likeCount").item(0);
	if (tmpLikeCount != null)
	    u.likeCount = Integer.parseInt(tmpLikeCount.getTextContent());
	// groupid is read from the gid tag, as plain text.
	Element gId = (Element) userinfo.getElementsByTagName("gid").item(0);
	if (gId != null)
	    u.groupid = gId.getTextContent();
	// Tags not listed above are ignored, so extra elements in the input do not affect the result.
	return u;
    }

    /**
     * Returns null for a null root. Otherwise user elements are used when at least one exists, and
     * member elements are read only when there are none, so a root holding both yields users only.
     */
    public static ArrayList<User> createUserList(Element root) {

	ArrayList<User> listUser = null;
	if (root != null) {
	    listUser = new ArrayList<User>();
	    NodeList users = root.getElementsByTagName("user");
	    if (users != null && users.getLength() > 0) {
		// Each match is parsed in document order, including user elements nested anywhere under
		// root.
		for (int i = 0; i < users.getLength(); i++) {
		    listUser.add(User.create((Element) users.item(i)));

		}
	    } else {

		// This is the fallback path taken when there are no user elements: each member element is
		// parsed by create. If neither tag exists, the list comes back empty, not null.
		NodeList members = root.getElementsByTagName("member");
		if (members != null && members.getLength() > 0) {
		    for (int i = 0; i < members.getLength(); i++) {
			listUser.add(User.create((Element) members.item(i)));
		    }
		}

	    }

	}
	return listUser;
    }

}
