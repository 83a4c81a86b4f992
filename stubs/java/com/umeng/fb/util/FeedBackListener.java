// Stand-in for the Umeng feedback SDK's FeedBackListener: called by the feedback screen
// (com.umeng.fb.ui.SendFeedback) when the user submits, and when the form is reset.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

/**
 * Two callbacks, one for submit and one for form reset.
 */
public interface FeedBackListener {

	void onSubmitFB(Activity activity);

	void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}
