/*
 * Builds a note whose title and description hold characters XML must escape and whose body is
 * Base64 of UTF-8 markup. It then serialises the note with RichNote.outXml, parses the result with
 * the JDK DOM parser and checks that each value reads back unchanged. Finally it adds one
 * attachment to the same note and serialises again, to check that the attachment list appears only
 * then.
 */
package com.calrino.model;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** The XML a note is sent as (C1): what the user typed must arrive whole. */
@RunWith(RobolectricTestRunner.class)
public class RichNoteTest {

	/**
	 * Parsing the output, rather than comparing strings, means unescaped markup makes the parser
	 * throw, while any valid form of escaping passes.
	 */
	private static Document parse(RichNote rn) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(RichNote.outXml(rn))));
	}

	/**
	 * Takes the first element with that tag in document order, so the name check below relies on
	 * no earlier name element. A missing tag makes item(0) null, and the call then throws.
	 */
	private static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	@Test
	public void outXmlEscapesTextAndListsAttachmentsOnlyWhenThereAreSome() throws Exception {
		Note note = new Note();
		note.setNoteId("7001");
		note.setTitle("Tea & <cake>");
		note.setDescription("\"Scones\" & jam");
		note.setPrivacy("2");
		NoteDetail detail = new NoteDetail();
		detail.setNoteId(7001);
		detail.setContentBase64(Base64.encodeToString("<p>茶</p>".getBytes(StandardCharsets.UTF_8),
				Base64.DEFAULT));
		note.setNoteDetail(detail);
		RichNote rn = new RichNote();
		rn.setNote(note);
		Document doc = parse(rn);
		assertEquals("Tea & <cake>", text(doc, "title"));
		assertEquals("\"Scones\" & jam", text(doc, "description"));
		assertEquals("<p>茶</p>", new String(Base64.decode(text(doc, "content"), Base64.DEFAULT),
				StandardCharsets.UTF_8));
		// No attachment list was set, so outXml must write no attList element at all, not even an
		// empty one.
		assertEquals(0, doc.getElementsByTagName("attList").getLength());

		Attachment att = new Attachment();
		att.setAttachmentId("7002");
		att.setNoteId("7001");
		att.setName("tea & <cake>.txt");
		att.setSize("1.000");
		ArrayList<Attachment> list = new ArrayList<Attachment>();
		list.add(att);
		// The list is added after rn already holds this note, so the second parse shows the
		// attachment only while rn reads the note's later changes.
		note.setAttachmentList(list);
		doc = parse(rn);
		assertEquals(1, doc.getElementsByTagName("attList").getLength());
		assertEquals("tea & <cake>.txt", text(doc, "name"));
		assertEquals("7002", text(doc, "attachmentId"));
	}
}
