/*
 * Lets the user edit the share text and post it to Weibo using the token saved by
 * GetSinaTokenActivity. A TextWatcher keeps a count of the characters remaining against
 * MAX_LENGTH. The send button disables itself while an update is pending. UpdateListener closes
 * the page on success, or re-enables the button on error so the user can retry.
 */
package com.quavitia.kingbed.activity.tab;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitia.kingbed.HomeSubmitLogActivity;
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.custom.CustomToast;
import com.quavitia.kingbed.util.Sp;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboRequestListener;

/**
 * 
 * @ClassName ShareSinaWeiboActivity
 * 
 * @Description 分享到新浪微博：显示分享内容，可修改后发送
 * 
 */
public class ShareSinaWeiboActivity extends HomeSubmitLogActivity implements View.OnClickListener {
	/**
	 * Only drives the counter; longer text is not blocked here, so the counter goes negative, e.g.
	 * 150 characters shows -10.
	 */
	private static final int MAX_LENGTH = 140;//微博字数上限

	private EditText mContentText;
	private TextView mNumberText;
	private Button mSendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_sina_activity);
		((TheApplication) getApplication()).getActivityList().add(this);

		// The shared title bar's left button is hidden; return_button closes the page and
		// right_button becomes the send button.
		findViewById(R.id.left_button).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_title)).setText("分享到新浪微博");
		Button mReturnButton = (Button) findViewById(R.id.return_button);
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));
		mReturnButton.setOnClickListener(this);
		mSendButton = (Button) findViewById(R.id.right_button);
		mSendButton.setText("发送");
		mSendButton.setOnClickListener(this);

		mNumberText = (TextView) findViewById(R.id.number_text);
		mContentText = (EditText) findViewById(R.id.sina_edittext);
		mContentText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mNumberText.setText(String.valueOf(MAX_LENGTH - s.length()));
			}
		});
		String content = getIntent().getStringExtra(GetSinaTokenActivity.EXTRA_CONTENT);
		// Setting the text after the watcher is attached makes the counter show the starting
		// count, e.g. 40 characters of incoming content shows 100, and a missing extra gives an
		// empty box and 140.
		mContentText.setText(content == null ? "" : content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_button:
			finish();
			break;
		case R.id.right_button:
			// Disabling the button before the request stops a second tap from posting the same
			// text again while the first request is pending.
			mSendButton.setEnabled(false);
			TheApplication app = (TheApplication) getApplication();
			Weibo weibo = Weibo.getInstance(app.SINA_WEIBO_KEY, app.REDIRECT_URL);
			// The token is read back from Sp, where GetSinaTokenActivity stored it after
			// authorization.
			weibo.update(Sp.readAccessToken(this), mContentText.getText().toString(), new UpdateListener());
			break;
		default:
			break;
		}
	}

	/**
	 * 发送回调：成功则关闭页面，失败可再发送
	 */
	private class UpdateListener implements WeiboRequestListener {

		@Override
		public void onComplete(String response) {
			CustomToast.show(ShareSinaWeiboActivity.this, "分享成功");
			finish();
		}

		@Override
		public void onError(String message) {
			CustomToast.show(ShareSinaWeiboActivity.this, "分享失败：" + message);
			// The button is re-enabled only on error; on success the page closes instead.
			mSendButton.setEnabled(true);
		}
	}
}
