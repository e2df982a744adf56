/*
 * Holds one note attachment's metadata and converts it to and from XML. create reads each field
 * from the first matching descendant tag of an entry element, and createAttachmentList applies
 * create to every attachment element under a document. outXml writes a shorter attachment element
 * that holds only the id, note id, name, size and a deleted flag of 0. The name is the only field
 * that is escaped on output and unescaped on input. The thumbnail is kept only through its
 * accessors; neither parsing nor output touches it.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * 附件实体类
 * 
 * 
 */
public class Attachment implements Serializable {

	private String attachmentId;

	private String noteId;

	private Date createTime;

	private String serverPath;

	private String clientPath;

	private String name;

	private String size;

	/**
	 * Parsed from the deleted tag with Integer.valueOf.
	 */
	private int deleted;

	private String md5;

	private String thumbnail;

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public String getClientPath() {
		return clientPath;
	}

	public void setClientPath(String clientPath) {
		this.clientPath = clientPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * attachment生成
	 * 
	 * @param entry
	 */
	public static Attachment create(Element entry) {
		// Each lookup below uses getElementsByTagName, which searches all descendants, so the
		// first matching tag at any depth wins. A missing tag leaves its field null, or 0 for
		// deleted.
		Attachment attachment = new Attachment();

		Element attachmentIdElement = (Element) entry.getElementsByTagName(
				"attachmentId").item(0);
		if (attachmentIdElement != null) {
			attachment.setAttachmentId(attachmentIdElement.getTextContent());
		}

		Element noteIdElement = (Element) entry
				.getElementsByTagName("noteId").item(0);
		if (noteIdElement != null) {
			attachment.setNoteId(noteIdElement.getTextContent());
		}

		Element createTimeElement = (Element) entry.getElementsByTagName(
				"createTime").item(0);
		if (createTimeElement != null) {
			// The date text goes to Utils.parseDate, and only its result is kept.
			attachment.setCreateTime(Utils.parseDate(createTimeElement
					.getTextContent()));
		}

		Element serverPathElement = (Element) entry.getElementsByTagName(
				"serverPath").item(0);
		if (serverPathElement != null) {
			attachment.setServerPath(serverPathElement.getTextContent());
		}

		Element md5Element = (Element) entry
				.getElementsByTagName("md5").item(0);
		if (md5Element != null) {
			attachment.setMd5(md5Element.getTextContent());
		}

		Element clientPathElement = (Element) entry.getElementsByTagName(
				"clientPath").item(0);
		if (clientPathElement != null) {
			attachment.setClientPath(clientPathElement.getTextContent());
		}

		Element nameElement = (Element) entry.getElementsByTagName("name")
				.item(0);
		if (nameElement != null) {
			// Decodes only &lt;, &gt; and &quot;, in that order; outXml encodes the same three
			// plus &amp;.
			attachment.setName(nameElement.getTextContent().replace("&lt;",
					"<").replace("&gt;", ">").replace("&quot;", "\""));
		}

		Element sizeElement = (Element) entry.getElementsByTagName("size")
				.item(0);
		if (sizeElement != null) {
			attachment.setSize(sizeElement.getTextContent());
		}

		Element deletedElement = (Element) entry
				.getElementsByTagName("deleted").item(0);
		if (deletedElement != null) {
			// Text that isn't a decimal integer, including an empty deleted element, makes
			// Integer.valueOf throw NumberFormatException, and that ends the whole parse.
			attachment.setDeleted(Integer
					.valueOf(deletedElement.getTextContent()));
		}

		return attachment;
	}

	/**
	 * 创建附件list通过xml获得
	 * 
	 * @param doc
	 */
	public static ArrayList<Attachment> createAttachmentList(Element doc) {
		// A null document yields null, while a document with no attachment elements yields an
		// empty list, so callers must tell the two apart.
		if (doc == null) {
			return null;
		}
		ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
		NodeList list = doc.getElementsByTagName("attachment");
		if (list != null && list.getLength() > 0) {
			// Entries keep the document order of the attachment elements.
			for (int i = 0; i < list.getLength(); i++) {
				Element entry = (Element) list.item(i);
				Attachment data = create(entry);
				attachmentList.add(data);
			}
		}
		return attachmentList;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public static String outXml(Attachment atta) {
		if (atta == null) {
			// A null attachment produces an empty string rather than an element.
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<attachment>");
		// String concatenation writes a null id, note id or size as the four letters null inside
		// the element.
		sb.append("<attachmentId>" + atta.getAttachmentId() + "</attachmentId>");
		sb.append("<noteId>" + atta.getNoteId() + "</noteId>");
		// Only the name goes through escapeXml. For example, a<b&c becomes a&lt;b&amp;c.
		sb.append("<name>" + escapeXml(atta.getName()) + "</name>");
		sb.append("<size>" + atta.getSize() + "</size>");
		// The deleted flag is written as 0 whatever getDeleted holds.
		sb.append("<deleted>0</deleted>");
		sb.append("</attachment>");
		return sb.toString();
	}

	/** 转义XML特殊字符 **/
	private static String escapeXml(String text) {
		// Returning null here makes outXml write the text null for a missing name.
		if (text == null) {
			return null;
		}
		// & must be replaced first; otherwise the & in the &lt;, &gt; and &quot; just produced
		// would become &amp;lt; and so on.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
}
