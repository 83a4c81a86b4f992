// Stand-in for the WeChat SDK's SendMessageToWX: the request that shares a message to a chat or
// to the moments timeline.
package com.tencent.mm.sdk.openapi;

/**
 * Only the Req type is defined.
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;
		public int scene;
	}
}
