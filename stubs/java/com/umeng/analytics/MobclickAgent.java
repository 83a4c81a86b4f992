// Stand-in for the Umeng analytics SDK's MobclickAgent (an analytics service). There is no analytics
// service here: the calls are accepted and nothing is sent.
package com.umeng.analytics;

import android.content.Context;

/**
 * Four event and error hooks, all with empty bodies.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}

	public static void onError(Context context) {
	}
}
