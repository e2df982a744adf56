/*
 * Bundles a note with its user and category, each filled from a child element of a DOM root, and
 * writes the note part back out as an XML string together with its detail and attachments.
 */
package com.calrino.model;

import java.io.Serializable;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class RichNote implements Serializable {
	private Note note;
	private User user;
	private Category category;
	public Note getNote() {
		return note;
	}
	public void setNote(Note note) {
		this.note = note;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public Category getCategory() {
		return category;
	}
	public void setCategory(Category category) {
		this.category = category;
	}
	/**
	 * Returns null for a null root. Otherwise each part comes from the first matching descendant
	 * element, and a part whose tag is missing stays null.
	 */
	public static RichNote createRichNote(Element root) {
		RichNote rn = null;
		if (root != null) {
			rn = new RichNote();
			Element tmpNote = (Element) root.getElementsByTagName("note").item(0);
			if(tmpNote!=null)rn.setNote(Note.create(tmpNote));
			Element tmpUser= (Element) root.getElementsByTagName("user").item(0);
			if(tmpUser!=null)rn.setUser(User.create(tmpUser));
			Element tmpCategory= (Element) root.getElementsByTagName("category").item(0);
			if(tmpCategory!=null)rn.setCategory(Category.createForEdit(tmpCategory));
			
		}
		return rn;
	}
	/**
	 * Expects rn.note to be set, because the note's detail and attachment list are read from it;
	 * user and category are not written. The attList wrapper appears only when the attachment list
	 * is non-null and non-empty, so a note without attachments produces no attList element.
	 */
	public static String outXml(RichNote rn){
		if(rn==null)return "";
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<list><richNote>");
		sb.append(Note.outXml(rn.note));
		sb.append(NoteDetail.outXml(rn.note.getNoteDetail()));
		if(rn.note.getAttachmentList()!=null&&rn.note.getAttachmentList().size()>0){
			sb.append("<attList>");
			for(Attachment att:rn.note.getAttachmentList()){
				sb.append(Attachment.outXml(att));
			}
			sb.append("</attList>");
		}
		sb.append("</richNote></list>");
		 return sb.toString();
	}
}
