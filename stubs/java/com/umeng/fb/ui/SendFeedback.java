// Stand-in for the Umeng feedback SDK's "send feedback" screen (the SDK posts feedback to its own
// service, which is not here). It shows the SDK layout umeng_fb_send_feedback (looked up by name, as
// an SDK would), refills the app's fields through FeedBackListener.onResetFB, and on submit lets the
// app read the form through onSubmitFB, then keeps the sent text instead of posting it.
package com.umeng.fb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout and view ids are looked up by name, and the listener refills the form with a null contact
 * map. Submit rejects text that is empty after trimming, calls the listener, stores the text in a
 * static list and closes.
 */
public class SendFeedback extends Activity {

	private static final List<String> sSent = new ArrayList<String>();

	private EditText mContent;

	/** The feedback texts submitted so far (what the SDK would have posted). */
	public static List<String> getSentFeedbacks() {
		return sSent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(id("umeng_fb_send_feedback", "layout"));
		mContent = (EditText) findViewById(id("umeng_fb_content", "id"));
		FeedBackListener listener = UMFeedbackService.getFeedBackListener();
		if (listener != null) {
			listener.onResetFB(this, null, UMFeedbackService.getRemarkMap());
		}
		findViewById(id("umeng_fb_submit", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String content = mContent.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		FeedBackListener listener = UMFeedbackService.getFeedBackListener();
		if (listener != null) {
			listener.onSubmitFB(this);
		}
		sSent.add(content);
		Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		finish();
	}

	private int id(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
