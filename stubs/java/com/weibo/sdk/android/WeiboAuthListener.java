// Stand-in for the Sina Weibo SDK's sign-in listener: gets the token of a finished sign-in.
package com.weibo.sdk.android;

/**
 * Completion, error and cancel callbacks.
 */
public interface WeiboAuthListener {

	void onComplete(Oauth2AccessToken token);

	void onError(String message);

	void onCancel();
}
