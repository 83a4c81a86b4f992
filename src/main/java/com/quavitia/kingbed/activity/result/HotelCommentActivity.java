/*
 * Shows a hotel's comments and loads them page by page through the shared QueryModel. onCreate
 * reads the hotel id and default room from the intent, builds the views and runs the first query;
 * QueryModel then reports back through mQueryCommentlListener. A successful result fills the
 * daodao rating summary and list and the own-comment list, while an empty, failed or non-"10000"
 * result switches to the no-comment area. The inflated "more" footer starts append queries and is
 * hidden while a query runs. The default room supplies the price text and the phone number that
 * both call buttons use.
 */
package com.quavitia.kingbed.activity.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.kingbed.HomeSubmitLogActivity;
import com.quavitia.kingbed.QueryHotelActivity;
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.adapter.HotelDaodaoCommentAdapter;
import com.quavitia.kingbed.adapter.HotelMineCommentAdapter;
import com.quavitia.kingbed.bean.CommentContent;
import com.quavitia.kingbed.bean.DefaultRoom;
import com.quavitia.kingbed.bean.HotelComment;
import com.quavitia.kingbed.bean.client.BaseQueryResult;
import com.quavitia.kingbed.bean.client.QueryHotelCommentResult;
import com.quavitia.kingbed.bean.query.HotelCommentQueryParam;
import com.quavitia.kingbed.bean.query.QueryListener;
import com.quavitia.kingbed.custom.CustomToast;
import com.quavitia.kingbed.dialog.CallTelNumber;
import com.quavitia.kingbed.dialog.LoadingDialog;
import com.quavitia.kingbed.model.QueryModel;
import com.quavitia.kingbed.util.Tools;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 酒店评论页面
 */

public class HotelCommentActivity extends HomeSubmitLogActivity implements View.OnClickListener {

	/**
	 * 标记是去道道网（FLAG_DAODAO）还是酷讯网（FLAG_MINE）评论
	 */
	public static String FLAG_DAODAO = "flag_daodao";

	/**
	 * Only FLAG_DAODAO is passed on below, as the ShowOtaBookActivity.FLAG extra when the daodao
	 * comment page is opened.
	 */
	public static String FLAG_MINE = "flag_mine";

	private Button mCheckAllButton;

	private ListView mDaodaoListView, mMineCommentList;

	private TextView mQuavitiaCount, mSumDaodaoComment;

	private RatingBar mDaodaoRating;

	private ProgressBar mGoodBar, mModerateBar, mBadCommentBar;

	private TextView mGoodCommentAmount, mModerateAmount, mBadCommentAmount;

	private TextView mHeadTitle, mScoreText;

	private LoadingDialog mLoadingDialog;

	private QueryModel mQueryModel;

	private TheApplication mApplication;

	private Handler mHandler;

	private String mHotelId;

	private HotelDaodaoCommentAdapter mHotelDaodaoCommentAdapter;

	private HotelMineCommentAdapter mHotelMineCommentAdapter;

	/**
	 * 查询成功后返回的结果
	 */
	private QueryHotelCommentResult mQueryHotelCommentResult;

	/**
	 * 到到网的总评论
	 */
	private HotelComment daodaoHotelComment;

	/**
	 * 到到网点评详情区域
	 */
	private RelativeLayout mDaodaoLayout;

	/**
	 * 当只返回到到网的评论 而没有默认房间的情况下 需要调用
	 */
	private RelativeLayout mDefaultLayout;

	// 底部客服图标区域
	private LinearLayout mTelLayout;

	// 默认房间
	private DefaultRoom mDefaultRoom;

	// 酒店默认房间区域 价格
	private TextView mPriceText;

	// 当无点评显示的区域
	private RelativeLayout mNOCommLayout;

	// 有点评显示的区域
	private ScrollView mScrollView;

	/**
	 * Footer view inflated once in initUI. onQueryEnd adds it to or removes it from
	 * mMineCommentList, the listener hides and shows it, and its button calls query(true).
	 */
	private View mVLmore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_commment_activity);
		initData();
		initUI();
		// The first page is loaded without appending. It must come after initData and initUI,
		// because the listener uses the adapters, the views and the loading dialog that they
		// create.
		query(false);
	}

	private void initData() {
		mApplication = (TheApplication) getApplication();
		mQueryModel = mApplication.getQueryModel();
		mHandler = new Handler();
		mHotelDaodaoCommentAdapter = new HotelDaodaoCommentAdapter(mApplication);
		mHotelMineCommentAdapter = new HotelMineCommentAdapter(mApplication);
		// When the intent carries no hotel id, query sends nothing, so no listener callback runs
		// and the page keeps its layout as inflated.
		mHotelId = getIntent().getStringExtra(QueryHotelDetailsActivity.HOTEL_ID);
		mDefaultRoom = getIntent().getParcelableExtra(QueryHotelDetailsActivity.HOTEL_DEAULT_ROOM);

		/******************************* 程序退出关闭所有的页面 ***************************************/
		List<Activity> mListActivty = mApplication.getActivityList();
		// Adds this page to the application's shared activity list.
		if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		/******************************* 程序退出关闭所有的页面 ***************************************/
	}

	private void initUI() {
		Button mCallBtn = (Button) findViewById(R.id.left_button);
		Button mResultHome = (Button) findViewById(R.id.right_button);
		Button mReturn = (Button) findViewById(R.id.return_button);
		mHeadTitle = (TextView) findViewById(R.id.text_title);
		mDaodaoRating = (RatingBar) findViewById(R.id.daodao_star_grade);
		mScoreText = (TextView) findViewById(R.id.pingfen_score_text);
		mGoodBar = (ProgressBar) findViewById(R.id.good_comment_bar);
		mGoodCommentAmount = (TextView) findViewById(R.id.good_comment_amount);
		mModerateBar = (ProgressBar) findViewById(R.id.moderate_comment_bar);
		mModerateAmount = (TextView) findViewById(R.id.moderate_comment_amount);
		mBadCommentBar = (ProgressBar) findViewById(R.id.bad_comment_bar);
		mBadCommentAmount = (TextView) findViewById(R.id.bad_comment_amount);
		mSumDaodaoComment = (TextView) findViewById(R.id.sum_comment_text);
		mDaodaoListView = (ListView) findViewById(R.id.daodao_comment_listview);
		mCheckAllButton = (Button) findViewById(R.id.check_all_comment_daodao);
		mCheckAllButton.setOnClickListener(this);
		mQuavitiaCount = (TextView) findViewById(R.id.more_comment_text);
		mMineCommentList = (ListView) findViewById(R.id.mine_comment_listview);
		mDaodaoLayout = (RelativeLayout) findViewById(R.id.comment_daodao_layout);

		mDefaultLayout = (RelativeLayout) findViewById(R.id.default_room_layout);
		mTelLayout = (LinearLayout) findViewById(R.id.call_layout);

		mPriceText = (TextView) findViewById(R.id.price_text);

		Button mNoComment = (Button) findViewById(R.id.comment_return_button);

		mNOCommLayout = (RelativeLayout) findViewById(R.id.no_comment_layout);

		mScrollView = (ScrollView) findViewById(R.id.allcomment_scrollview);

		// Inflated with no parent, so it is not on screen until onQueryEnd attaches it as a footer
		// of the own-comment list.
		mVLmore = LayoutInflater.from(mApplication).inflate(R.layout.list_more_view, null);
		Button mBListMore = (Button) mVLmore.findViewById(R.id.ButtonListMore);
		mBListMore.setOnClickListener(this);

		mCallBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_telphone));
		mResultHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return_home));
		mReturn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));

		mCallBtn.setOnClickListener(this);
		mResultHome.setOnClickListener(this);
		mReturn.setOnClickListener(this);
		mTelLayout.setOnClickListener(this);
		mNoComment.setOnClickListener(this);

		// The listener consumes every touch, so the rating bar only displays the score set in
		// setDaodaoUI and cannot be changed by the user.
		mDaodaoRating.setOnTouchListener(forbiddenRatingChanged);

		mHeadTitle.setText("酒店评论");
		// The price area is shown only when the default room has a non-empty discounted price;
		// otherwise the whole default-room area is hidden.
		if (mDefaultRoom != null && !SclTools.isEmpty(mDefaultRoom.getmDefaultPriceNowDayWithDisCount())) {
			mPriceText.setText(mDefaultRoom.getmDefaultPriceNowDayWithDisCount());
		} else {
			mDefaultLayout.setVisibility(View.GONE);
		}

		// The runnable given to the dialog stops the running comment query and then closes this
		// page.
		mLoadingDialog = new LoadingDialog(this, getResources().getString(R.string.loading_data_waite), false, new Runnable() {
			@Override
			public void run() {
				if (mQueryModel != null)
					mQueryModel.stopQueryHotelComment();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Tools.UMENG) {
			// Logged on every resume, including the first one after onCreate, and only when
			// Tools.UMENG is set.
			MobclickAgent.onEvent(this, "COMMENT-IN");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the page stops any running query. onResume only logs an event, so an interrupted
		// load is not started again when the user returns; the more button asks for it again.
		mQueryModel.stopQueryHotelComment();
		cancelDialog();
	}

	/**
	 * 查询酒店评论 酒店 id 为空时不查询
	 * 
	 * @param append
	 */
	private void query(boolean append) {
		// With append set to false QueryModel is asked for the first page, with true for the next
		// one; mHandler and the listener come from initData and the field below.
		if (!Tools.isEmpty(mHotelId)) {
			HotelCommentQueryParam param = new HotelCommentQueryParam(this);
			param.mAppend = append;
			param.mHotelid = mHotelId;
			param.mHandler = mHandler;
			param.mQueryListener = mQueryCommentlListener;
			mQueryModel.queryHotelComment(param);
		}
	}

	/**
	 * INVISIBLE rather than GONE hides the comments while the scroll view keeps its space in the
	 * layout.
	 */
	private void showNoComment() {
		mNOCommLayout.setVisibility(View.VISIBLE);
		// 查询不到点评 就显示无点评的显示区域
		mScrollView.setVisibility(View.INVISIBLE);
	}

	/**
	 * A field initializer, so the listener exists before onCreate runs query(false).
	 */
	private QueryListener mQueryCommentlListener = new QueryListener() {

		@Override
		public void onQueryStart() {
			if (mLoadingDialog != null && !mLoadingDialog.isShowing())
				mLoadingDialog.show();
			// The more button is hidden while loading, so it cannot start a second append query.
			// onQueryEnd shows it again for a non-null result, as do an error and a cancel.
			mVLmore.setVisibility(View.GONE);
		}

		@Override
		public void onQueryError(String error_code) {
			cancelDialog();
			// The more button comes back, so a page that failed can be asked for again. Code 20000
			// (the key was refused and replaced) asks again at once. 10001 and 10003 show the
			// no-comment area while no own comments are shown. 10002 shows a timeout toast and then,
			// likewise, that area. 10006 shows a parameter toast and keeps the current view.
			mVLmore.setVisibility(View.VISIBLE);
			// The retry appends only when the own-comment adapter already holds items; with none
			// it loads the first page again.
			if ("20000".equals(error_code))
				query(mHotelMineCommentAdapter.getCount() != 0);
			else if ("10001".equals(error_code) || "10003".equals(error_code)) {
				if (mHotelMineCommentAdapter.getCount() == 0)
					showNoComment();
			} else if ("10002".equals(error_code)) {
				CustomToast.show(HotelCommentActivity.this, getResources().getString(R.string.network_timeout));
				if (mHotelMineCommentAdapter.getCount() == 0)
					showNoComment();
			} else if ("10006".equals(error_code)) {
				CustomToast.show(HotelCommentActivity.this, getResources().getString(R.string.error_parameter));
			}

		}

		@Override
		public void onQueryEnd(BaseQueryResult queryResult) {
			cancelDialog();
			// A null result leaves the more button hidden, as onQueryStart set it, and shows the
			// no-comment area.
			if (queryResult != null) {
				mVLmore.setVisibility(View.VISIBLE);
				mQueryHotelCommentResult = (QueryHotelCommentResult) queryResult;
				// Any api code other than "10000" also shows the no-comment area, even when
				// comments from earlier pages are on screen.
				if (mQueryHotelCommentResult != null && mQueryHotelCommentResult.getApiCode().equals("10000")) {
					// 如果到到网或者酷讯网的评论有一项不为空
					if ((mQueryHotelCommentResult.getDaodaoCommentList() != null && mQueryHotelCommentResult.getDaodaoCommentList().size() > 0)
							|| (mQueryHotelCommentResult.getMineCommentList() != null && mQueryHotelCommentResult.getMineCommentList().size() > 0)) {

						mScrollView.setVisibility(View.VISIBLE);
						mNOCommLayout.setVisibility(View.GONE);

						// 到到网评论的部分 如果返回的结果存在
						daodaoHotelComment = mQueryHotelCommentResult.getDaodaoHotelComment();

						// The summary block needs both a non-empty daodao list and a summary
						// object; if either is missing, the whole daodao area is hidden.
						if (mQueryHotelCommentResult.getDaodaoCommentList() != null && mQueryHotelCommentResult.getDaodaoCommentList().size() > 0
								&& daodaoHotelComment != null) {
							setDaodaoUI(daodaoHotelComment);
						} else {
							mDaodaoLayout.setVisibility(View.GONE);
						}

						// Each result replaces the items in the daodao adapter and binds it to its
						// list again.
						if (mQueryHotelCommentResult.getDaodaoCommentList() != null && mQueryHotelCommentResult.getDaodaoCommentList().size() > 0) {
							setDaodaoAdapter(mQueryHotelCommentResult.getDaodaoCommentList());
						}

						if (mQueryHotelCommentResult.getMineCommentList() != null && mQueryHotelCommentResult.getMineCommentList().size() > 0) {
							// index is the own-comment count before setItems replaces the items,
							// and it is used below to position the list after an append.
							int index = mHotelMineCommentAdapter.getCount();
							// getAllCount is the total number of own comments; a total of zero
							// leaves the count text as it was.
							int value = mQueryHotelCommentResult.getMineHotelComment().getAllCount();
							if (value != 0) {
								mQuavitiaCount.setText(value + "条来自酷讯网友的评论");
							}
							// The footer stays only while fewer items than the total come with this
							// result and the total is above 15. For example, 15 shown of 40 keeps
							// it, and 40 shown of 40 removes it.
							if (mQueryHotelCommentResult.getMineCommentList().size() < value && value > QueryModel.PAGE_SIZE) {
								if (mMineCommentList.getFooterViewsCount() <= 0)
									mMineCommentList.addFooterView(mVLmore);
							} else {
								if (mMineCommentList.getFooterViewsCount() > 0)
									mMineCommentList.removeFooterView(mVLmore);
							}
							// The adapter is given this result's list and bound to the ListView
							// again on every successful result.
							mHotelMineCommentAdapter.setItems(mQueryHotelCommentResult.getMineCommentList());
							mMineCommentList.setAdapter(mHotelMineCommentAdapter);
							// The list scrolls to index minus PAGE_SIZE. For example, 30 items
							// held before this result place the selection at 30 − PAGE_SIZE.
							mMineCommentList.setSelection(index - QueryModel.PAGE_SIZE);
						}

					} else {
						showNoComment();
					}

				} else {
					showNoComment();
				}
			} else {
				showNoComment();
			}
		}

		@Override
		public void onQueryCanceled() {
			// After a cancel the more button comes back, so a load that was stopped can be asked
			// for again.
			cancelDialog();
			mVLmore.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 有评论的时候 设置道道网的点评部分
	 * 
	 * @param daodaoHotelComment
	 */
	protected void setDaodaoUI(HotelComment daodaoHotelComment) {
		// All three bars share getAllCount as their maximum, so each bar shows its share of the
		// total. For example, a total of 200 with 120 good, 50 moderate and 30 bad comments fills
		// the bars to 60%, 25% and 15%.
		mDaodaoRating.setRating(daodaoHotelComment.getScore());
		mScoreText.setText(daodaoHotelComment.getScore() + "/5");

		mGoodBar.setMax(daodaoHotelComment.getAllCount());
		mGoodBar.setProgress(daodaoHotelComment.getGoodCommenCount());
		mGoodCommentAmount.setText(daodaoHotelComment.getGoodCommenCount() + "条点评");

		mModerateBar.setMax(daodaoHotelComment.getAllCount());
		mModerateBar.setProgress(daodaoHotelComment.getModerateCommentCount());
		mModerateAmount.setText(daodaoHotelComment.getModerateCommentCount() + "条点评");

		mBadCommentBar.setMax(daodaoHotelComment.getAllCount());
		mBadCommentBar.setProgress(daodaoHotelComment.getBadCommentCount());
		mBadCommentAmount.setText(daodaoHotelComment.getBadCommentCount() + "条点评");

		mSumDaodaoComment.setText("来自" + daodaoHotelComment.getAllCount() + "条到到网旅行者的点评");
	}

	/**
	 * 设置道道网展示的适配器
	 * 
	 * @param daodaoCommentList
	 */
	protected void setDaodaoAdapter(List<CommentContent> daodaoCommentList) {
		if (mHotelDaodaoCommentAdapter != null) {
			mHotelDaodaoCommentAdapter.setItems(daodaoCommentList);
			mDaodaoListView.setAdapter(mHotelDaodaoCommentAdapter);
		}
	}

	/**
	 * 禁止rating 自己的点击事件
	 */
	private View.OnTouchListener forbiddenRatingChanged = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			return true;// return true; 表示不响应点击事件 false表示产生原先点击事件
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The button opens the page only when the summary stored by the last successful result has
		// a more-comment URL; otherwise the click does nothing.
		case R.id.check_all_comment_daodao:
			// 浏览全部道道网的评论
			if (daodaoHotelComment != null && !SclTools.isEmpty(daodaoHotelComment.getMoreCommentUrl())) {
				Intent inent = new Intent(HotelCommentActivity.this, ShowOtaBookActivity.class);
				inent.putExtra(ShowOtaBookActivity.FLAG, FLAG_DAODAO);
				inent.putExtra(QueryHotelDetailsActivity.HOTEL_BOOKURL, daodaoHotelComment.getMoreCommentUrl());
				startActivity(inent);

				if (Tools.UMENG) {
					MobclickAgent.onEvent(this, "COMMENT-DAODAO");
				}
			}
			break;
		case R.id.ButtonListMore:
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "COMMENT-MORE");
			}
			// Asks for the next page, which is appended to the own comments.
			query(true);
			break;

		case R.id.left_button:
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this,"COMMENT-CALL");
			}
			callPhone();
			break;
		case R.id.return_button:
			// 返回当前页面
			this.finish();
			break;
		case R.id.right_button:
			// Asks the application to close every activity except QueryHotelActivity.
			mApplication.closeAllActivityExcept(QueryHotelActivity.class);
			break;
		case R.id.call_layout:
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "COMMENT-BOTTOM-CALL");
			}
			callPhone();
			break;
		case R.id.comment_return_button:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 调用拨打电话号码的方法
	 */
	private void callPhone() {
		// Does nothing when there is no default room or it has no phone number. The header call
		// button and the bottom call area both use this method.
		if (mDefaultRoom != null && !SclTools.isEmpty(mDefaultRoom.getmDefaultOtatelphone())) {
			CallTelNumber callTelNumber = new CallTelNumber(this, mHandler);
			callTelNumber.callTel(mDefaultRoom.getmDefaultOtatelphone());
		}
	}

	/**
	 * Both calls are made only while the dialog is showing. Every listener path and onPause call
	 * this method.
	 */
	private void cancelDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
	}
}
