/*
 * Gathers a note with its tags, attachments and resources from one element, handing each part to
 * its model's factory; unlike the response wrappers it reads no version or result.
 */
package com.calrino.data;

import com.calrino.model.Attachment;
import com.calrino.model.Note;
import com.calrino.model.Resource;
import com.calrino.model.Tag;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class NoteFullInfo {
	// 笔记对象
	private Note note;
	// 标签列表对象
	private ArrayList<Tag> tagList;
	// 附件列表对象
	private ArrayList<Attachment> attachmentList;
	// 资源列表对象
	private ArrayList<Resource> resourceList;

	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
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

	public static NoteFullInfo create(Element element) {
		try {
			NoteFullInfo noteFullInfo = new NoteFullInfo();

			// note has no initializer and stays null without a note tag.
			Element nElem = (Element) element.getElementsByTagName("note")
					.item(0);
			if (nElem != null) {
				noteFullInfo.setNote(Note.create(nElem));
			}

			// Each list is looked up on its own by tag name among all descendants, so an absent
			// tagList, attachmentList or resourceList leaves only that field null.
			Element tlElem = (Element) element.getElementsByTagName("tagList")
					.item(0);
			if (tlElem != null) {
				noteFullInfo.setTagList(Tag.createTagList(tlElem));
			}

			Element alElem = (Element) element.getElementsByTagName(
					"attachmentList").item(0);
			if (alElem != null) {
				noteFullInfo.setAttachmentList(Attachment
						.createAttachmentList(alElem));
			}

			Element rlElem = (Element) element.getElementsByTagName(
					"resourceList").item(0);
			if (rlElem != null) {
				noteFullInfo
						.setResourceList(Resource.createResourceList(rlElem));
			}

			return noteFullInfo;
		} catch (Exception e) {
			// An exception escaping any of the four factories, or a null element, discards the
			// parts already parsed and returns null.
			return null;
		}
	}
}
