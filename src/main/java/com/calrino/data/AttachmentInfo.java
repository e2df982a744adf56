/*
 * Parses an attachment response into version, result and the attachment list built by
 * Attachment.createAttachmentList from the first attachmentList tag.
 */
package com.calrino.data;

import com.calrino.model.Attachment;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class AttachmentInfo {
	// 返回数据的版本号
	private String version = "";
	// 接口返回码和返回码说明的结构体
	private Result result = null;
	// 附件列表对象
	private ArrayList<Attachment> attachments = null;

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

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}

	public static AttachmentInfo create(Element element) {
		try {
			AttachmentInfo attachmentInfo = new AttachmentInfo();

			// A missing version tag keeps the empty-string default, unlike the "0" used by the
			// activity, contact and group DTOs, so callers should not assume a numeric string.
			Element vElem = (Element) element.getElementsByTagName("version")
					.item(0);
			if (vElem != null) {
				attachmentInfo.setVersion(vElem.getTextContent());
			}

			Element rElem = (Element) element.getElementsByTagName("result")
					.item(0);
			if (rElem != null) {
				attachmentInfo.setResult(Result.create(rElem));
			}

			Element tlElem = (Element) element.getElementsByTagName(
					"attachmentList").item(0);
			// Without an attachmentList tag the list stays null, not empty.
			if (tlElem != null) {
				attachmentInfo.setAttachments(Attachment
						.createAttachmentList(tlElem));
			}

			return attachmentInfo;
		} catch (Exception e) {
			// Failure anywhere in parsing yields null for the whole object.
			return null;
		}
	}
}
