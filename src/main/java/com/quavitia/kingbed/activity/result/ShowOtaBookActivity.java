/*
 * Shows a URL passed in the intent inside a WebView, titled either as a comments page or as a
 * booking page depending on the FLAG extra. onCreate registers the activity in the application's
 * activity list, wires up the views, configures the WebView and then loads the URL. The title
 * bar's return button and the hardware back key both go through goBack, which steps back through
 * the WebView history before closing the page. onDestroy destroys the WebView created in onCreate.
 */
package com.quavitia.kingbed.activity.result;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavitia.kingbed.HomeSubmitLogActivity;
import com.quavitia.kingbed.QueryHotelActivity;
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.scliang.libs.util.SclTools;

import java.util.List;

/**
 * 预订页面 / 到到网全部点评页面：用WebView打开 QueryHotelDetailsActivity.HOTEL_BOOKURL
 */
public class ShowOtaBookActivity extends HomeSubmitLogActivity implements View.OnClickListener {

	/**
	 * 标记打开的是到到网点评（HotelCommentActivity.FLAG_DAODAO）还是预订页面
	 */
	public static String FLAG = "flag";

	private WebView mWebView;

	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showota_book_activity);

		/******************************* 程序退出关闭所有的页面 ***************************************/
		List<Activity> mListActivty = ((TheApplication) getApplication()).getActivityList();
		if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		/******************************* 程序退出关闭所有的页面 ***************************************/

		Button mReturn = (Button) findViewById(R.id.returnpage_button);
		TextView mTitle = (TextView) findViewById(R.id.titel_text);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mWebView = (WebView) findViewById(R.id.book_webview);
		mReturn.setOnClickListener(this);

		// Any FLAG value other than HotelCommentActivity.FLAG_DAODAO, including a missing extra,
		// gives the booking title; calling equals on the constant keeps a null extra from
		// throwing.
		if (HotelCommentActivity.FLAG_DAODAO.equals(getIntent().getStringExtra(FLAG))) {
			mTitle.setText("到到网点评");
		} else {
			mTitle.setText("酒店预订");
		}

		// JavaScript is switched on before the first loadUrl so the loaded page can run its
		// scripts.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页面打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL into the same view and returning true keeps every link inside
				// this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar stays visible while progress is under 100 and hides at 100, e.g. 40
				// shows it and 100 hides it.
				mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		String url = getIntent().getStringExtra(QueryHotelDetailsActivity.HOTEL_BOOKURL);
		// An empty or missing URL leaves the WebView blank instead of calling loadUrl.
		if (!SclTools.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.returnpage_button) {
			goBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key sends it through goBack, so back first walks the page history;
		// other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 网页可以后退时先后退，否则关闭页面
	 */
	private void goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so its resources are released while the
		// activity is being torn down.
		mWebView.destroy();
		super.onDestroy();
	}
}
