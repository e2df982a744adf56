package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's shared message, which no registry serves in this package.
 */
public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	/**
	 * Takes only a WXWebpageObject; the SDK's constructor takes any IMediaObject and also has a
	 * no-argument form.
	 */
	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
