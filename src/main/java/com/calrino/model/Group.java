/*
 * Holds one group's attributes as a serializable bean and builds instances from XML DOM elements.
 * create reads each known tag by name and copies its text into a field. Date tags go through
 * Utils.parseDate, and a memberList element goes to User.createUserList. A tag that is absent
 * leaves its field null. creategroupList finds every group element under a container and calls
 * create on each, so a list response and a single group share one parsing path. The accessors let
 * other code fill fields such as corg and pinyin, which the XML parsing never sets.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Group implements Serializable {
    private String groupId;
    private String name;
    private String logo;
    private String communityId;
    /**
     * Not read by create; only setCorg assigns it.
     */
    private String corg;
    /**
     * Like corg, pinyin is never filled from XML; the cursor mapping in GroupAndUser sets it
     * through setPinyin.
     */
    private String pinyin;
    private String privacy;
    /**
     * Counts and status values keep the raw element text and are not parsed to numbers, so a
     * non-numeric value is stored unchanged.
     */
    private String unreadCount;
    private String approveCount;
    private Date requestTime;
    private Date approveTime;
    private Date accessTime;
    private String introduction;
    private Date createTime;
    private String userStatus;

    public String getCorg() {
        return corg;
    }

    public void setCorg(String corg) {
        this.corg = corg;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    /**
     * Null unless the source element had a memberList descendant; create then stores whatever
     * User.createUserList returns for it.
     */
    private ArrayList<User> users;

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
    public String getApproveCount() {
        return approveCount;
    }

    public void setApproveCount(String approveCount) {
        this.approveCount = approveCount;
    }

    private String creator;
    private String memberCount;
    private String noteCount;

    /**
     * Builds a group from one element, filling only the fields whose tags are found, so an element
     * with no recognised tags yields a group with every field null. The parameter is named
     * Element, shadowing the type name, so Element.getElementsByTagName below is an instance call
     * on the argument.
     */
    public static Group create(Element Element){
        Group group = new Group();
        Element element;
        // getElementsByTagName searches all descendants, not only direct children, and item(0)
        // takes the first match in document order or returns null when there is none. The null
        // check on each following line keeps a missing tag from throwing. For example, if the
        // first name tag sits inside a nested element, its text is the one stored.
        element = (Element) Element.getElementsByTagName("groupId").item(0);
        if (element != null)group.groupId = element.getTextContent();
        element = (Element) Element.getElementsByTagName("name").item(0);
        if (element != null)group.name = element.getTextContent();
        element = (Element) Element.getElementsByTagName("logo").item(0);
        if (element != null)group.logo = element.getTextContent();
        element = (Element) Element.getElementsByTagName("creator").item(0);
        if (element != null)group.creator = element.getTextContent();
        element = (Element) Element.getElementsByTagName("memberCount").item(0);
        if (element != null)group.memberCount = element.getTextContent();
        element = (Element) Element.getElementsByTagName("noteCount").item(0);
        if (element != null)group.noteCount = element.getTextContent();
        element = (Element) Element.getElementsByTagName("approveCount").item(0);
        if (element != null)group.approveCount = element.getTextContent();
        element = (Element) Element.getElementsByTagName("communityId").item(0);
        if (element != null)group.communityId = element.getTextContent();
        element = (Element) Element.getElementsByTagName("introduction").item(0);
        if (element != null)group.introduction = element.getTextContent();
        element = (Element) Element.getElementsByTagName("privacy").item(0);
        if (element != null)group.privacy = element.getTextContent();
        element = (Element) Element.getElementsByTagName("unreadCount").item(0);
        if (element != null)group.unreadCount = element.getTextContent();
        element = (Element) Element.getElementsByTagName("createTime").item(0);
        // The stored Date is whatever Utils.parseDate yields for the element text.
        if (element != null)group.createTime = Utils.parseDate(element.getTextContent());
        element = (Element) Element.getElementsByTagName("requestTime").item(0);
        if (element != null)group.requestTime = Utils.parseDate(element.getTextContent());
        element = (Element) Element.getElementsByTagName("approveTime").item(0);
        if (element != null)group.approveTime = Utils.parseDate(element.getTextContent());
        element = (Element) Element.getElementsByTagName("accessTime").item(0);
        if (element != null)group.accessTime = Utils.parseDate(element.getTextContent());
        element = (Element) Element.getElementsByTagName("userStatus").item(0);
        if (element != null)group.userStatus = element.getTextContent();
        element = (Element) Element.getElementsByTagName("memberList").item(0);
        // The whole memberList element is passed on, so User.createUserList decides which of its
        // children become users.
        if (element != null)group.users = User.createUserList(element);

        return group;
    }

    /**
     * Returns null for a null container and an empty list when there are no group elements.
     * Otherwise it returns one Group per group element, in document order. Because the search is
     * by descendant tag name, group elements nested at any depth are included.
     */
    public static ArrayList<Group> creategroupList(Element n) {
        if (n == null)
            return null;
        ArrayList<Group> groups = new ArrayList<Group>();
        NodeList nodes = n.getElementsByTagName("group");
        // This check only short-circuits the empty case; the loop alone would also add nothing
        // when the length is zero.
        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i < nodes.getLength(); i++) {
                // The cast holds because getElementsByTagName returns only element nodes.
                groups.add(Group.create((Element) nodes.item(i)));
            }
        }
        return groups;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public Date getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(Date approveTime) {
        this.approveTime = approveTime;
    }

    public Date getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(Date accessTime) {
        this.accessTime = accessTime;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public String getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(String noteCount) {
        this.noteCount = noteCount;
    }


}
