// Stand-in for the WeChat SDK's WXAPIFactory (a share service). There is no WeChat here: the IWXAPI it
// makes holds the app id it is registered with and the requests sent through it; getLastReq() gives
// the last one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Each call returns a fresh api and ignores its arguments, and all of these apis share one
 * last-request slot.
 */
public class WXAPIFactory {

	private static BaseReq sLastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi();
	}

	public static synchronized BaseReq getLastReq() {
		return sLastReq;
	}

	private static synchronized void setLastReq(BaseReq req) {
		sLastReq = req;
	}

	private static class StandInApi implements IWXAPI {

		private String mAppId;

		public boolean registerApp(String appId) {
			mAppId = appId;
			return true;
		}

		public boolean sendReq(BaseReq req) {
			if (mAppId == null || req == null) {
				return false;
			}
			setLastReq(req);
			return true;
		}
	}
}
