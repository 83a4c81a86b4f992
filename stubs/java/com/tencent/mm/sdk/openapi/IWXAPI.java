// Stand-in for the WeChat SDK's IWXAPI: the app's handle for talking to WeChat.
package com.tencent.mm.sdk.openapi;

/**
 * Declares only registration and sending.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** Records the request as sent; true once the app is registered. */
	boolean sendReq(BaseReq req);
}
