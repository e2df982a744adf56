/*
 * Holds one resource entry linked to a note and builds it from XML: create copies the text of the
 * first noteId, size, serverPath, name, clientPath and createTime elements below a given element,
 * and createResourceList runs create on each resource element beneath a root. A missing tag leaves
 * its field null rather than failing.
 */
package com.calrino.model;

import com.calrino.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public class Resource implements Serializable {

	private String noteId;

	private String serverPath;

	private String clientPath;

	private String name;

	/**
	 * Kept as the raw text of the size element without parsing; create is the only code here that
	 * sets it.
	 */
	private String size;

	private Date createTime;

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Each lookup searches all descendants, not just direct children, and item(0) yields null when
	 * the tag is absent, so a missing tag skips that field. A nested element with the same tag,
	 * such as a name inside a child element, is taken if it comes first in document order.
	 */
	public static Resource create(Element resource) {
		Resource r = new Resource();
		Element tmpNoteID = (Element)resource.getElementsByTagName("noteId").item(0);
		if(tmpNoteID!=null)r.noteId =tmpNoteID.getTextContent();
		Element tmpSize = (Element)resource.getElementsByTagName("size").item(0);
		if(tmpSize!=null)r.size =tmpSize.getTextContent();
		Element tmpServerPath = (Element)resource.getElementsByTagName("serverPath").item(0);
		if(tmpServerPath!=null)r.serverPath=tmpServerPath.getTextContent();
		Element tmpName = (Element)resource.getElementsByTagName("name").item(0);
		if(tmpName!=null)r.name=tmpName.getTextContent();
		Element tmpClientPath = (Element)resource.getElementsByTagName("clientPath").item(0);
		if(tmpClientPath!=null)r.clientPath=tmpClientPath.getTextContent();
		Element tmpCreateTime = (Element)resource.getElementsByTagName("createTime").item(0);
		// Only createTime is converted, through Utils.parseDate; the other fields keep their raw
		// text.
		if(tmpCreateTime!=null)r.createTime=Utils.parseDate(tmpCreateTime.getTextContent());
		return r;
	}

	/**
	 * Returns null for a null root and an empty list when no resource elements exist below it.
	 * Otherwise it returns one Resource per match, in document order, including nested matches.
	 */
	public static ArrayList<Resource> createResourceList(Element root) {

		ArrayList<Resource> listResource = null;
		if (root != null) {
			listResource = new ArrayList<Resource>();
			NodeList resources = root.getElementsByTagName("resource");
			if (resources != null && resources.getLength() > 0) {
				for (int i = 0; i < resources.getLength(); i++) {
					listResource.add(Resource.create((Element)resources.item(i)));

				}
			}

		}
		return listResource;
	}
}
