/*
 * Starts the Weibo OAuth flow as soon as the activity is created and passes on the share text it
 * was started with. On a valid token it saves the token through Sp and starts
 * ShareSinaWeiboActivity with the same EXTRA_CONTENT. On every outcome, including error and
 * cancel, it finishes itself, so it never stays on screen after authorization.
 */
package com.quavitia.kingbed.activity.tab;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quavitia.kingbed.HomeSubmitLogActivity;
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.custom.CustomToast;
import com.quavitia.kingbed.util.Sp;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * 
 * @ClassName GetSinaTokenActivity
 * 
 * @Description 新浪微博授权：取得token并保存，然后进入分享页面
 * 
 */
public class GetSinaTokenActivity extends HomeSubmitLogActivity {
	/**
	 * The same key carries the text on to ShareSinaWeiboActivity, which reads it from its own
	 * intent.
	 */
	public static final String EXTRA_CONTENT = "com.weibo.android.content";//分享内容

	private TheApplication mApplication;
	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_sina_token);
		mApplication = (TheApplication) getApplication();
		mApplication.getActivityList().add(this);
		mContent = getIntent().getStringExtra(EXTRA_CONTENT);
		((TextView) findViewById(R.id.head_text)).setText("新浪微博授权");

		Weibo weibo = Weibo.getInstance(mApplication.SINA_WEIBO_KEY, mApplication.REDIRECT_URL);
		weibo.authorize(this, new AuthListener());
	}

	/**
	 * 授权回调：成功则保存token并进入分享页面
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Oauth2AccessToken token) {
			// A null or expired token is treated as a failure: a toast is shown and nothing is
			// saved.
			if (token != null && token.isSessionValid()) {
				Sp.keepAccessToken(GetSinaTokenActivity.this, token);
				Intent intent = new Intent(GetSinaTokenActivity.this, ShareSinaWeiboActivity.class);
				intent.putExtra(EXTRA_CONTENT, mContent);
				startActivity(intent);
			}
			else {
				CustomToast.show(GetSinaTokenActivity.this, "新浪微博授权失败");
			}
			// finish runs in both branches, so pressing back on the share page does not return
			// here.
			finish();
		}

		@Override
		public void onError(String message) {
			CustomToast.show(GetSinaTokenActivity.this, "新浪微博授权失败：" + message);
			finish();
		}

		@Override
		public void onCancel() {
			finish();
		}
	}
}
