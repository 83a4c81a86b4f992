// Stand-in for the WeChat SDK's WXWebpageObject: a web page link as message content.
package com.tencent.mm.sdk.openapi;

/**
 * Carries only the page url.
 */
public class WXWebpageObject implements IMediaObject {

	public String webpageUrl;
}
