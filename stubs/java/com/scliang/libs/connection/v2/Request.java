// Replacement for the maker's own connection library (not served): one HTTP request that an
// SclConnection runs; its callbacks are called on the given Handler's thread.
package com.scliang.libs.connection.v2;

import android.os.Handler;

/**
 * Holds the method, params, url and handler as given; subclasses supply the started, success and
 * error callbacks.
 */
public abstract class Request {

	private RequestMethod mMethod;
	private String mParams;
	private String mUrl;
	private Handler mHandler;

	/**
	 * @param params appended to the url as (more of) its query; may be null.
	 */
	public Request(RequestMethod method, String params, String url, Handler handler) {
		mMethod = method;
		mParams = params;
		mUrl = url;
		mHandler = handler;
	}

	public String getParams() {
		return mParams;
	}

	public String getUrl() {
		return mUrl;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public abstract void onRequestStarted(SclConnection.RequestTask rt);

	public abstract void onRequestSccessful(SclConnection.RequestTask rt, String result);

	public abstract void onRequestError(SclConnection.RequestTask rt, String message);
}
