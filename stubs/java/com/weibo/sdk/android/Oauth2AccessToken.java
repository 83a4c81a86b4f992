// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: a sign-in token and when it expires
// (milliseconds since the epoch).
package com.weibo.sdk.android;

/**
 * A null token becomes the empty string, so validity needs non-empty text and an expiry later than
 * now; the default expiry of zero is never valid.
 */
public class Oauth2AccessToken {

	private String mToken = "";
	private long mExpiresTime;

	public Oauth2AccessToken() {
	}

	public Oauth2AccessToken(String token, long expiresTime) {
		setToken(token);
		mExpiresTime = expiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token == null ? "" : token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}

	/**
	 * A token is valid while it is not empty and not expired.
	 */
	public boolean isSessionValid() {
		return mToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}
}
