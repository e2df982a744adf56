/*
 * Models a note and converts it to and from XML. create fills a Note from one DOM element, field
 * by field. Dates go through Utils.parseDate, counts through Integer parsing and flags through
 * Boolean.parseBoolean, while the nested tag, attachment and resource lists go to their own
 * classes' factory methods. createNoteList applies create to every note element under a
 * collection. outXml writes only a few identifying fields back out, escaping each one with
 * escapeXml. Some fields are reached only through setters and never come from XML: commentList,
 * hasAttachment, richNote, noteDetail and feedId.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 笔记实体类
 */
public class Note implements Serializable {

    /**
     * 笔记主键
     */
    private String noteId;
    /**
     * 笔记标题
     */
    private String title;
    /**
     * 笔记简介
     */
    private String description;
    /**
     * 笔记内容
     */
    private String content;
    /**
     * 笔记类型
     */
    private String type;
    /**
     * 笔记来源
     */
    private String source;
    /**
     * 来源程序名称(如：浏览器名称等)
     */
    private String sourceProgram;
    /**
     * 资源大小(如：音频、视频等)
     */
    private String size;
    /**
     * 资源存储地址(如：音频、视频等)
     */
    private String serverPath;
    /**
     * 资源网络地址(如：音频、视频等)
     */
    private String url;
    /**
     * 是否包含音频资源
     */
    private boolean hasVoice;
    /**
     * 是否包含图片资源
     */
    private boolean hasPicture;
    /**
     * 是否包含加密内容
     */
    private boolean hasEncrypt;
    /**
     * 隐私等级
     */
    private String privacy;
    /**
     * Kept as the XML string rather than a boolean. outXml writes it back unchanged apart from
     * escaping.
     */
    private String deleted;
    /**
     * 纯文本笔记查看量
     */
    private int viewCount;
    /**
     * 特殊普通笔记标签数
     */
    private int tagCount;
    /**
     * 剪辑笔记来源地址
     */
    private String sourceUrl;
    /**
     * 笔记所属人ID
     */
    private String userId;
    /**
     * 笔记所属分类ID
     */
    private String categoryId;
    /**
     * 笔记缩略图
     */
    private String thumbnail;
    /**
     * 笔记创建时间
     */
    private Date createTime;
    /**
     * 笔记分享时间
     */
    private Date shareTime;
    /**
     * 笔记修改时间
     */
    private Date updateTime;

    /**
     * 笔记更新/回退时间
     */
    private Date formatTime;

    /**
     * 当前笔记的修改版本号
     */
    private String revision = "0";

    /**
     * 纯文本笔记点赞数
     */
    private int likeCount;
    /**
     * 纯文本笔记评论数
     */
    private int commentCount;
    /**
     * 当前用户是否给该笔记点了赞
     */
    private boolean isLiked;
    /**
     * 当前用户是否关注了该笔记的创建人
     */
    private boolean isFocus;
    /**
     * 笔记创建点位置信息(经度)
     */
    private String createGpsX;
    /**
     * 笔记创建点位置信息：笔记经纬度(纬度)
     */
    private String createGpsY;

    /**
     * 纯文本笔记下的标签列表
     */
    private ArrayList<Tag> tagList;
    /**
     * 纯文本笔记下面的文件列表
     */
    private ArrayList<Attachment> attachmentList;
    /**
     * 纯文本笔记关联的资源列表
     */
    private ArrayList<Resource> resourceList;
    /**
     * create never fills this list; it is null until setCommentList is called.
     */
    private ArrayList<Comment> commentList;

    /**
     * 是否有评论
     */
    private boolean hasComment;
    /**
     * 是否已经被加入到当前用户的收藏中
     */
    private boolean hasCollected;
    /**
     * 附加笔记的附件(图片、音频、视频等)数量
     */
    private int attachmentCount;
    /**
     * 分享笔记的数量
     */
    private int shareCount;
    /**
     * 资源被收藏的次数
     */
    private int collectCount;

    //是否有附件
    private boolean hasAttachment;

    /**
     * Not parsed from XML; filled only through setRichNote.
     */
    private RichNote richNote;

    /**
     * Not parsed from XML; filled only through setNoteDetail.
     */
    private NoteDetail noteDetail;

    /**
     * Not parsed from XML; filled only through setFeedId.
     */
    private String feedId;

    /**
     * Returns the field's initial "0" unless create found a revision tag or setRevision replaced
     * it.
     */
    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<Comment> commentList) {
        this.commentList = commentList;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceProgram() {
        return sourceProgram;
    }

    public void setSourceProgram(String sourceProgram) {
        this.sourceProgram = sourceProgram;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHasVoice() {
        return hasVoice;
    }

    public void setHasVoice(boolean hasVoice) {
        this.hasVoice = hasVoice;
    }

    public boolean isHasPicture() {
        return hasPicture;
    }

    public void setHasPicture(boolean hasPicture) {
        this.hasPicture = hasPicture;
    }

    public boolean isHasEncrypt() {
        return hasEncrypt;
    }

    public void setHasEncrypt(boolean hasEncrypt) {
        this.hasEncrypt = hasEncrypt;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getTagCount() {
        return tagCount;
    }

    public void setTagCount(int tagCount) {
        this.tagCount = tagCount;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getShareTime() {
        return shareTime;
    }

    public void setShareTime(Date shareTime) {
        this.shareTime = shareTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(Date formatTime) {
        this.formatTime = formatTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    public String getCreateGpsX() {
        return createGpsX;
    }

    public void setCreateGpsX(String createGpsX) {
        this.createGpsX = createGpsX;
    }

    public String getCreateGpsY() {
        return createGpsY;
    }

    public void setCreateGpsY(String createGpsY) {
        this.createGpsY = createGpsY;
    }

    public ArrayList<Tag> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<Tag> tagList) {
        this.tagList = tagList;
    }

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public ArrayList<Resource> getResourceList() {
        return resourceList;
    }

    public void setResourceList(ArrayList<Resource> resourceList) {
        this.resourceList = resourceList;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public boolean isHasComment() {
        return hasComment;
    }

    public void setHasComment(boolean hasComment) {
        this.hasComment = hasComment;
    }

    public boolean isHasCollected() {
        return hasCollected;
    }

    public void setHasCollected(boolean hasCollected) {
        this.hasCollected = hasCollected;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public RichNote getRichNote() {
        return richNote;
    }

    public void setRichNote(RichNote richNote) {
        this.richNote = richNote;
    }

    /**
     * 创建一个实体对象
     */
    public static Note create(Element entry) {
        // Scratch text reused by every block. Each block reads it only after assigning it.
        String tmpVal = null;
        Note model = new Note();
        // getElementsByTagName searches every descendant. Tags other than userId, type, size,
        // serverPath or url inside tagList, attachmentList or resourceList can be picked up if the
        // top-level tag is missing or comes later in document order.
        Element noteIdE = (Element) entry.getElementsByTagName("noteId").item(0);
        if (noteIdE != null) {
            tmpVal = noteIdE.getTextContent();
            if (tmpVal != null) {
                model.noteId = tmpVal;
            }
        }
        Element titleE = (Element) entry.getElementsByTagName("title").item(0);
        if (titleE != null) {
            tmpVal = titleE.getTextContent();
            // The DOM parser has already resolved one level of entities. These replaces undo a
            // second level. For example, "&amp;lt;b&amp;gt;" in the XML reads as "&lt;b&gt;" and
            // ends up as "<b>".
            model.title = tmpVal.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
        }
        // Same one-level unescape as title. "&amp;" is not turned back into "&", so "&amp;amp;" in
        // the XML ends as "&amp;".
        Element descE = (Element) entry.getElementsByTagName("description").item(0);
        if (descE != null) {
            tmpVal = descE.getTextContent();
            model.description = tmpVal.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
        }
        Element contentE = (Element) entry.getElementsByTagName("content").item(0);
        if (contentE != null) {
            tmpVal = contentE.getTextContent();
            if (tmpVal != null) {
                model.content = tmpVal;
            }
        }
        Element thumbnailE = (Element) entry.getElementsByTagName("thumbnail").item(0);
        if (thumbnailE != null) {
            tmpVal = thumbnailE.getTextContent();
            if (tmpVal != null) {
                model.thumbnail = tmpVal;
            }
        }
        // All four dates go through Utils.parseDate, so their format rules live there. A missing
        // tag leaves the date null.
        Element createTimeE = (Element) entry.getElementsByTagName("createTime").item(0);
        if (createTimeE != null) {
            tmpVal = createTimeE.getTextContent();
            if (tmpVal != null) {
                model.createTime = Utils.parseDate(tmpVal);
            }
        }
        Element shareTimeE = (Element) entry.getElementsByTagName("shareTime").item(0);
        if (shareTimeE != null) {
            tmpVal = shareTimeE.getTextContent();
            if (tmpVal != null) {
                model.shareTime = Utils.parseDate(tmpVal);
            }
        }
        Element updateTimeE = (Element) entry.getElementsByTagName("updateTime").item(0);
        if (updateTimeE != null) {
            tmpVal = updateTimeE.getTextContent();
            if (tmpVal != null) {
                model.updateTime = Utils.parseDate(tmpVal);
            }
        }
        Element formatTimeE = (Element) entry.getElementsByTagName("formatTime").item(0);
        if (formatTimeE != null) {
            tmpVal = formatTimeE.getTextContent();
            if (tmpVal != null) {
                model.formatTime = Utils.parseDate(tmpVal);
            }
        }
        // Integer.parseInt throws NumberFormatException for text such as "" or "1.5". That
        // exception propagates out of create, and no Note is returned for this entry.
        Element likeCountE = (Element) entry.getElementsByTagName("likeCount").item(0);
        if (likeCountE != null) {
            tmpVal = likeCountE.getTextContent();
            if (tmpVal != null) {
                model.likeCount = Integer.parseInt(tmpVal);
            }
        }
        Element commentCountE = (Element) entry.getElementsByTagName("commentCount").item(0);
        if (commentCountE != null) {
            tmpVal = commentCountE.getTextContent();
            if (tmpVal != null) {
                model.commentCount = Integer.parseInt(tmpVal);
            }
        }
        // Boolean.parseBoolean yields true only for "true" in any letter case. Text such as "1" or
        // "yes" becomes false.
        Element isLikeE = (Element) entry.getElementsByTagName("isLiked").item(0);
        if (isLikeE != null) {
            tmpVal = isLikeE.getTextContent();
            if (tmpVal != null) {
                model.isLiked = Boolean.parseBoolean(tmpVal);
            }
        }
        Element isFocusE = (Element) entry.getElementsByTagName("isFocus").item(0);
        if (isFocusE != null) {
            tmpVal = isFocusE.getTextContent();
            if (tmpVal != null) {
                model.isFocus = Boolean.parseBoolean(tmpVal);
            }
        } else {
            // A missing isFocus tag gives false explicitly, the same value the field already holds
            // by default.
            model.isFocus = false;
        }
        Element createGpsXE = (Element) entry.getElementsByTagName("createGpsX").item(0);
        if (createGpsXE != null) {
            tmpVal = createGpsXE.getTextContent();
            if (tmpVal != null) {
                model.createGpsX = tmpVal;
            }
        }
        Element createGpsYE = (Element) entry.getElementsByTagName("createGpsY").item(0);
        if (createGpsYE != null) {
            tmpVal = createGpsYE.getTextContent();
            if (tmpVal != null) {
                model.createGpsY = tmpVal;
            }
        }
        // Only the first tagList found anywhere under the note is passed on. What it contains is
        // decided by Tag.createTagList.
        Element tagsE = (Element) entry.getElementsByTagName("tagList").item(0);
        if (tagsE != null) {
            model.tagList = Tag.createTagList(tagsE);
        }
        // The attachment list is handed to Attachment.createAttachmentList, which owns the parsing
        // of each entry.
        Element attachmentListE = (Element) entry.getElementsByTagName("attachmentList").item(0);
        if (attachmentListE != null) {
            model.attachmentList = Attachment.createAttachmentList(attachmentListE);
        }

        // The resource list is handed to Resource.createResourceList. A missing tag leaves the
        // field null rather than empty.
        Element resourceListE = (Element) entry.getElementsByTagName("resourceList").item(0);
        if (resourceListE != null) {
            model.resourceList = Resource.createResourceList(resourceListE);
        }
        Element hasCommentE = (Element) entry.getElementsByTagName("hasComment").item(0);
        if (hasCommentE != null) {
            tmpVal = hasCommentE.getTextContent();
            if (tmpVal != null) {
                model.hasComment = Boolean.parseBoolean(tmpVal);
            }
        }
        Element hasCollectedE = (Element) entry.getElementsByTagName("hasCollected").item(0);
        if (hasCollectedE != null) {
            tmpVal = hasCollectedE.getTextContent();
            if (tmpVal != null) {
                model.hasCollected = Boolean.parseBoolean(tmpVal);
            }
        }
        // Integer.valueOf is unboxed into the int field. It throws on non-numeric text in the same
        // way as parseInt.
        Element attachmentCountE = (Element) entry.getElementsByTagName("attachmentCount").item(0);
        if (attachmentCountE != null) {
            tmpVal = attachmentCountE.getTextContent();
            if (tmpVal != null) {
                model.attachmentCount = Integer.valueOf(tmpVal);
            }
        }
        Element shareCountE = (Element) entry.getElementsByTagName("shareCount").item(0);
        if (shareCountE != null) {
            tmpVal = shareCountE.getTextContent();
            if (tmpVal != null) {
                model.shareCount = Integer.valueOf(tmpVal);
            }
        }
        Element collectCountE = (Element) entry.getElementsByTagName("collectCount").item(0);
        if (collectCountE != null) {
            tmpVal = collectCountE.getTextContent();
            if (tmpVal != null) {
                model.collectCount = Integer.valueOf(tmpVal);
            }
        }


        // type is read after the nested lists, but only from direct children of the note element.
        Element typeE = firstChild(entry, "type");
        if (typeE != null) {
            tmpVal = typeE.getTextContent();
            if (tmpVal != null) {
                model.type = tmpVal;
            }
        }
        // source is matched anywhere below the note, unlike type just above, so a nested source
        // tag can fill it.
        Element sourceE = (Element) entry.getElementsByTagName("source").item(0);
        if (sourceE != null) {
            tmpVal = sourceE.getTextContent();
            if (tmpVal != null) {
                model.source = tmpVal;
            }
        }
        Element sourceProgramE = (Element) entry.getElementsByTagName("sourceProgram").item(0);
        if (sourceProgramE != null) {
            tmpVal = sourceProgramE.getTextContent();
            if (tmpVal != null) {
                model.sourceProgram = tmpVal;
            }
        }
        // size, serverPath and url all use firstChild, so nested elements with these names are
        // ignored. When the note has no direct child with the name, the field stays null.
        Element sizeE = firstChild(entry, "size");
        if (sizeE != null) {
            tmpVal = sizeE.getTextContent();
            if (tmpVal != null) {
                model.size = tmpVal;
            }
        }
        Element serverPathE = firstChild(entry, "serverPath");
        if (serverPathE != null) {
            tmpVal = serverPathE.getTextContent();
            if (tmpVal != null) {
                model.serverPath = tmpVal;
            }
        }
        Element urlE = firstChild(entry, "url");
        if (urlE != null) {
            tmpVal = urlE.getTextContent();
            if (tmpVal != null) {
                model.url = tmpVal;
            }
        }
        Element hasVoiceE = (Element) entry.getElementsByTagName("hasVoice").item(0);
        if (hasVoiceE != null) {
            tmpVal = hasVoiceE.getTextContent();
            if (tmpVal != null) {
                model.hasVoice = Boolean.parseBoolean(tmpVal);
            }
        }
        Element hasPictureE = (Element) entry.getElementsByTagName("hasPicture").item(0);
        if (hasPictureE != null) {
            tmpVal = hasPictureE.getTextContent();
            if (tmpVal != null) {
                model.hasPicture = Boolean.parseBoolean(tmpVal);
            }
        }
        Element hasEncryptE = (Element) entry.getElementsByTagName("hasEncrypt").item(0);
        if (hasEncryptE != null) {
            tmpVal = hasEncryptE.getTextContent();
            if (tmpVal != null) {
                model.hasEncrypt = Boolean.parseBoolean(tmpVal);
            }
        }
        // privacy is found by a descendant search. It is kept as a string and written back by
        // outXml.
        Element privacyE = (Element) entry.getElementsByTagName("privacy").item(0);
        if (privacyE != null) {
            tmpVal = privacyE.getTextContent();
            if (tmpVal != null) {
                model.privacy = tmpVal;
            }
        }
        Element deletedE = (Element) entry.getElementsByTagName("deleted").item(0);
        if (deletedE != null) {
            tmpVal = deletedE.getTextContent();
            if (tmpVal != null) {
                model.deleted = tmpVal;
            }
        }
        Element viewCountE = (Element) entry.getElementsByTagName("viewCount").item(0);
        if (viewCountE != null) {
            tmpVal = viewCountE.getTextContent();
            if (tmpVal != null) {
                model.viewCount = Integer.valueOf(tmpVal);
            }
        }
        Element tagCountE = (Element) entry.getElementsByTagName("tagCount").item(0);
        if (tagCountE != null) {
            tmpVal = tagCountE.getTextContent();
            if (tmpVal != null) {
                model.tagCount = Integer.valueOf(tmpVal);
            }
        }
        Element sourceUrlE = (Element) entry.getElementsByTagName("sourceUrl").item(0);
        if (sourceUrlE != null) {
            tmpVal = sourceUrlE.getTextContent();
            if (tmpVal != null) {
                model.sourceUrl = tmpVal;
            }
        }
        // userId is also read only from a direct child, so an identifier inside a nested list
        // element cannot become the note's owner.
        Element userIdE = firstChild(entry, "userId");
        if (userIdE != null) {
            tmpVal = userIdE.getTextContent();
            if (tmpVal != null) {
                model.userId = tmpVal;
            }
        }
        Element categoryIdE = (Element) entry.getElementsByTagName("categoryId").item(0);
        if (categoryIdE != null) {
            tmpVal = categoryIdE.getTextContent();
            if (tmpVal != null) {
                model.categoryId = tmpVal;
            }
        }
        // revision keeps its initial "0" when the tag is absent. Otherwise it takes the text as it
        // is, including an empty string.
        Element revisionE = (Element) entry.getElementsByTagName("revision").item(0);
        if (revisionE != null) {
            tmpVal = revisionE.getTextContent();
            if (tmpVal != null) {
                model.revision = tmpVal;
            }
        }
        return model;
    }

    /**
     * 创建一个实体列表
     */
    public static ArrayList<Note> createNoteList(Element collectionE) {
        // The result is null for a null collection and an empty list when no note elements are
        // found, so callers should check for both.
        ArrayList<Note> list = null;
        if (collectionE != null) {
            list = new ArrayList<Note>();
            // The descendant search means any note element nested inside another note is also
            // parsed as a separate list entry.
            NodeList arrayE = collectionE.getElementsByTagName("note");
            if (arrayE != null && arrayE.getLength() > 0) {
                Note model = null;
                Element entry = null;
                for (int i = 0; i < arrayE.getLength(); i++) {
                    entry = (Element) arrayE.item(i);
                    model = create(entry);
                    list.add(model);
                }
            }
        }
        return list;
    }

    /**
     * 实体类转Xml对象
     */
    public static String outXml(Note model) {
        // A null model produces an empty string, not null and not an empty note element.
        String res = "";
        if (model == null) {
            return res;
        }
        StringBuffer buf = new StringBuffer();
        // Only seven fields are written. Content, dates, counts, flags and nested lists are left
        // out, so running outXml and then create gives a Note with those fields at their defaults.
        buf.append("<note>");
        // Every value is escaped, and a null field is written as an empty element.
        buf.append("<noteId>" + escapeXml(model.getNoteId()) + "</noteId>");
        buf.append("<title>" + escapeXml(model.getTitle()) + "</title>");
        buf.append("<description>" + escapeXml(model.getDescription()) + "</description>");
        buf.append("<privacy>" + escapeXml(model.getPrivacy()) + "</privacy>");
        buf.append("<userId>" + escapeXml(model.getUserId()) + "</userId>");
        buf.append("<categoryId>" + escapeXml(model.getCategoryId()) + "</categoryId>");
        buf.append("<deleted>" + escapeXml(model.getDeleted()) + "</deleted>");
        buf.append("</note>");
        res = buf.toString();
        return res;
    }

    // 转义用户输入中的 XML 特殊字符，null 返回空串
    private static String escapeXml(String text) {
        if (text == null) {
            return "";
        }
        // & must be replaced first. If it came later, the & in an already produced "&lt;" would
        // become "&amp;lt;". For example, a<b&c becomes a&lt;b&amp;c. Apostrophes are left as they
        // are.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // 返回第一个指定名称的直接子元素，没有则返回 null
    private static Element firstChild(Element parent, String name) {
        // Unlike getElementsByTagName, this looks at one level only. Text, comment and other
        // non-element nodes are skipped by the instanceof check.
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // The name is compared with getNodeName, which includes any namespace prefix, so
            // x:type does not match "type". The first match in document order is returned.
            if (children.item(i) instanceof Element && name.equals(children.item(i).getNodeName())) {
                return (Element) children.item(i);
            }
        }
        return null;
    }

    public NoteDetail getNoteDetail() {
        return noteDetail;
    }

    public void setNoteDetail(NoteDetail noteDetail) {
        this.noteDetail = noteDetail;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

}
