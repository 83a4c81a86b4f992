// Stand-in for the Sina Weibo SDK's Weibo entry point (a sign-in and share service). There is no Weibo
// service here: authorize() grants a fresh random token valid for one day, and update() records the
// text posted with a valid token (getLastStatus()). Listeners are called on the main thread.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * One shared instance, whose key and redirect url are overwritten by the latest getInstance call.
 * authorize never reports an error or a cancel. update stores the status and then posts the
 * answer; a null or expired token instead gets an invalid token error.
 */
public class Weibo {

	private static final long TOKEN_LIFETIME = 24L * 60 * 60 * 1000;

	private static Weibo sInstance;
	private static String sLastStatus;

	private String mAppKey;
	private String mRedirectUrl;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Weibo(String appKey, String redirectUrl) {
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (sInstance == null) {
			sInstance = new Weibo(appKey, redirectUrl);
		} else {
			sInstance.mAppKey = appKey;
			sInstance.mRedirectUrl = redirectUrl;
		}
		return sInstance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		final Oauth2AccessToken token = new Oauth2AccessToken(UUID.randomUUID().toString(),
				System.currentTimeMillis() + TOKEN_LIFETIME);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onComplete(token);
			}
		});
	}

	public void update(Oauth2AccessToken token, final String status, final WeiboRequestListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		if (valid) {
			setLastStatus(status);
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (valid) {
					listener.onComplete(status);
				} else {
					listener.onError("invalid token");
				}
			}
		});
	}

	public static synchronized String getLastStatus() {
		return sLastStatus;
	}

	private static synchronized void setLastStatus(String status) {
		sLastStatus = status;
	}
}
