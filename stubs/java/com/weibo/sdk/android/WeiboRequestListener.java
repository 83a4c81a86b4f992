// Stand-in for the Sina Weibo SDK's request listener: gets the answer of a status update.
package com.weibo.sdk.android;

/**
 * Completion and error callbacks.
 */
public interface WeiboRequestListener {

	void onComplete(String response);

	void onError(String message);
}
