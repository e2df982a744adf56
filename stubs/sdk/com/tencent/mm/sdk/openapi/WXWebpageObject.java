package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's web page share object, which no registry serves in this package.
 */
public class WXWebpageObject {

	public String webpageUrl;
}
