// Stand-in for the Umeng feedback SDK's UMFeedbackService (a feedback service). It holds the listener
// and remark map it is given and opens the stand-in feedback screen com.umeng.fb.ui.SendFeedback,
// which reads them back through getFeedBackListener() and getRemarkMap().
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

/**
 * Keeps the listener, remark map and notification type in statics. The screen is opened by class
 * name, in a new task when the context is not an activity.
 */
public class UMFeedbackService {

	public static final String FEEDBACK_ACTIVITY = "com.umeng.fb.ui.SendFeedback";

	private static FeedBackListener sFeedBackListener;
	private static Map<String, String> sRemarkMap;
	private static NotificationType sNotificationType;

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		sNotificationType = type;
	}

	public static void setFeedBackListener(FeedBackListener listener) {
		sFeedBackListener = listener;
	}

	public static FeedBackListener getFeedBackListener() {
		return sFeedBackListener;
	}

	public static void setRemarkMap(Map<String, String> remarkMap) {
		sRemarkMap = remarkMap;
	}

	public static Map<String, String> getRemarkMap() {
		return sRemarkMap;
	}

	public static void openUmengFeedbackSDK(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, FEEDBACK_ACTIVITY);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
