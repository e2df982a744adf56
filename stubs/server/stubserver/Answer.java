// Stand-in for the app's backend server (not the real service): what a handler answers.
package stubserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Status, content type, extra headers and body of one answer. API answers are HTTP 200 with the outcome
 * in the XML (but a refused portrait, whose caller reads only the status); a GET with gzip=true gets the
 * XML as a raw gzip stream without Content-Encoding.
 */
public class Answer {

	public static final String SKEY_OFF = "Please login first!!!";

	public final int status;
	public final String contentType;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public final byte[] body;

	public Answer(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** UTF-8 XML, gzipped when the request asks for it. */
	public static Answer xml(Req req, String xml) {
		return xml(req, 200, xml);
	}

	public static Answer xml(Req req, int status, String xml) {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml)
				.getBytes(StandardCharsets.UTF_8);
		if (req.gzip()) {
			return new Answer(status, "application/octet-stream", gzip(bytes));
		}
		return new Answer(status, "text/xml; charset=UTF-8", bytes);
	}

	public static Answer text(String text) {
		return new Answer(200, "text/plain; charset=UTF-8",
				text.getBytes(StandardCharsets.UTF_8));
	}

	/** <aPIResult><code/><msg/></aPIResult> */
	public static Answer apiResult(Req req, int code, String msg) {
		return xml(req, Xml.apiResult(code, msg));
	}

	/** <actionInfo><version/><result/></actionInfo> */
	public static Answer actionInfo(Req req, int code, String msg) {
		return xml(req, "<actionInfo>" + Xml.el("version", "1.0")
				+ Xml.result(code, msg) + "</actionInfo>");
	}

	/** The expired-skey answer the app recognises (CheckSkey.isSkeyOff). */
	public static Answer skeyOff(Req req) {
		return apiResult(req, 0, SKEY_OFF);
	}

	/** An endpoint the stand-in does not have yet: HTTP 404 with an aPIResult naming it. */
	public static Answer notImplemented(Req req) {
		return xml(req, 404, Xml.apiResult(0, "not implemented: " + req.method
				+ " " + req.path));
	}

	/** A 64x64 picture of one solid colour of that hue (0..1), as "png" or "jpg". */
	public static Answer solidImage(float hue, String format) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor(hue, 0.5f, 0.8f));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return new Answer(200, format.equals("png") ? "image/png" : "image/jpeg", out.toByteArray());
	}

	public static byte[] gzip(byte[] bytes) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(out);
			gz.write(bytes);
			gz.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
