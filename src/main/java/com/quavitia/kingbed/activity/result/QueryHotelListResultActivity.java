/*
 * Shows one city's hotel search results a page at a time and lets the user re-sort, re-filter,
 * change dates or search by keyword, each of which clears the list and loads the first page again.
 * Every load goes through query, which builds a HotelQueryParam from the shared mHotelFilter and
 * mHotelSort and passes it to the application's QueryModel. mQueryListener receives the outcome
 * and fills the one HotelListAdapter into the main list or the fallback list, or shows the
 * no-hotel layout. onCreate runs initData, initUI and setOnClickListener before the first query,
 * because query reads the filter and views they set up.
 */
package com.quavitia.kingbed.activity.result;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.kingbed.HomeSubmitLogActivity;
import com.quavitia.kingbed.QueryHotelActivity;
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.ShowMapActivity;
import com.quavitia.kingbed.SiftListAndAroundActivty;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.adapter.HotelListAdapter;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.HotelSort;
import com.quavitia.kingbed.bean.client.BaseQueryResult;
import com.quavitia.kingbed.bean.client.QueryHotelResult;
import com.quavitia.kingbed.bean.query.HotelQueryParam;
import com.quavitia.kingbed.bean.query.QueryListener;
import com.quavitia.kingbed.calendar.SclCalendarActivity;
import com.quavitia.kingbed.custom.CustomToast;
import com.quavitia.kingbed.dialog.CallTelNumber;
import com.quavitia.kingbed.dialog.LoadingDialog;
import com.quavitia.kingbed.model.QueryModel;
import com.quavitia.kingbed.pulltorefresh.PullToRefreshBase;
import com.quavitia.kingbed.pulltorefresh.PullToRefreshListView;
import com.quavitia.kingbed.util.Sp;
import com.quavitia.kingbed.util.Tools;
import com.scliang.libs.image.SclDownloadImageModel;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the click, item-click and touch listeners itself, so one onClick switch handles every
 * button. The main list and the fallback list share the same item-click handler and adapter.
 */
public class QueryHotelListResultActivity extends HomeSubmitLogActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * Intent extra key that carries the tapped Hotel to QueryHotelDetailsActivity.
	 */
	public static String HOTEL_ITEM = "hotel_item";
	/**
	 * Passed to the adapter and to the sift screen as flag_page, marking this list as the caller.
	 */
	private static final String FLAG_FROM = "hotel_list";
	/**
	 * Request codes that onActivityResult uses to tell a calendar result from a sift result.
	 */
	private static final int REQUEST_CHECKIN_TIME = 2002;
	private static final int REQUEST_CODE_SIFT = 4001;
	private Button mReturnButton;
	private TextView mTitelText;
	private Button mShowMap;
	private Button mReturnHome;
	private Button mBListMore;
	private EditText mKeyMessage;
	private Handler mHandler;
	private TheApplication mApplication;
	private QueryModel mQueryModel;
	private ListView mListView;
	private HotelListAdapter mHotelListAdapter;
	private LoadingDialog mLoadingDialog;
	private Button mPriceButton;
	private Button mPraiseButton;
	private Button mRecommentButton;
	private RelativeLayout mAlertDialog;
	/**
	 * Server-side total reported by the latest result, compared with the adapter count to decide
	 * whether another page can be loaded.
	 */
	private int mAllHotelCount;
	private String[] week;
	private TextView mCalCheckin;
	private TextView mCalCheckout;
	private TextView mDaysText;
	private LayoutInflater mLif;
	private Button mCustomButton;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Passed to the adapter's setItems; it is true only after a praise-rate sort and is reset to
	 * false by every other sort, sift or keyword change.
	 */
	private boolean SORT_TYPE_FLAG = false;
	private RelativeLayout mCalendarLayout;
	private HotelFilter mHotelFilter;
	private String mSelectCity;
	private QueryHotelResult mQueryHotelResult;
	private View mVLmore;
	private ImageView mPriceImage;
	private ImageView mPraiseImage;
	/**
	 * Direction toggles: while flagPrice is true the next price tap sorts ascending, and while
	 * flagPraiserate is true the next praise tap sorts descending.
	 */
	private boolean flagPrice = true;
	private boolean flagPraiserate = true;
	private RelativeLayout mNoHotelLayout;
	private ScrollView mNoHotelScrollView;
	private SclDownloadImageModel mSclDownloadImageModel;
	private LoadImageReceiver mLoadImageReceiver;
	private RelativeLayout mBottomLayout;
	private RelativeLayout mMessageAlert;
	private ListView mSecondList;
	/**
	 * True after a result filled the main list and false after one filled the fallback list;
	 * onItemClick uses it only to pick which analytics event to log.
	 */
	private boolean isNoResultFlag = false;
	private String mKeyWord;
	private HotelSort mHotelSort;
	/**
	 * Hotels from the most recent successful result; the map button sends these and does nothing
	 * while the list is null or empty.
	 */
	private ArrayList<Hotel> mHotels;

	/**
	 * Registered in initData and unregistered in onDestroy. checkHotelIcon tags its downloads with
	 * HOTEL_ICON_FLAG, so a finished icon download redraws the rows and the new image appears.
	 */
	private class LoadImageReceiver extends BroadcastReceiver {
		public static final String HOTEL_ICON_FLAG = "hotel_icon_flag";

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent
					.getStringExtra("image_flag");
			// Broadcasts with any other image_flag, or none, are ignored here.
			if ((HOTEL_ICON_FLAG.equals(flag))) {
				mHotelListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_list_all);
		initData();
		initUI();
		setOnClickListener();
		query(false);//默认显示第一页
	}

	/**
	 * Must run first: the adapter, QueryModel, week names, receiver and filter it sets up are read
	 * by initUI, setOnClickListener and query.
	 */
	private void initData() {
		mApplication = (TheApplication) getApplication();
		mQueryModel = mApplication.getQueryModel();
		week = getResources().getStringArray(R.array.week_items);
		mHandler = new Handler();
		mHotelListAdapter = new HotelListAdapter(mApplication,
				QueryHotelListResultActivity.this, FLAG_FROM);
		// The activity adds itself to the application's activity list unless its runtime class is
		// QueryHotelActivity.
		List<Activity> mListActivty = mApplication.getActivityList();
		if (!this.getClass().getName()
				.equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(QueryHotelListResultActivity.this);
		}
		mSclDownloadImageModel = mApplication.getDownloadImageModel();
		mLif = LayoutInflater.from(mApplication);
		mHotelSort=new HotelSort();
		mLoadImageReceiver = new LoadImageReceiver();
		registerReceiver(mLoadImageReceiver, new IntentFilter(
				"com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));

		Intent intentFrom = getIntent();
		mSelectCity = intentFrom.getStringExtra(QueryHotelActivity.CHECKIN_CITY);
		mHotelFilter = intentFrom.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		mKeyWord = intentFrom.getStringExtra(QueryHotelActivity.KEY_WORD_SEARCH);
		// 通过链接打开时，从链接参数中读取城市和入离时间
		Uri uri = getIntent().getData();
		// When the screen is opened from a link, the path and client setup calls run here, before
		// the first query in onCreate, and a filter is created if the intent carried none.
		if (uri != null) {
			if (mHotelFilter == null) {
				mHotelFilter = new HotelFilter();
			}
			mApplication.createPath();
			Tools.set(this);
			mApplication.getClientModel().setSiteRootUrl(this);
			mApplication.getClientModel().initByActivity(this);
			mSelectCity = uri.getQueryParameter("city");
			// Links carry numeric checkintime and checkouttime parameters in seconds. If either is
			// missing or not a number, the stay is tomorrow for one night, as on the home screen.
			try {
				// Long.valueOf throws NumberFormatException for a null parameter too. If checkin
				// parses but checkout fails, the catch overwrites both, so the two times always
				// come from the same source.
				mHotelFilter.setCheckInTime(Long.valueOf(uri
						.getQueryParameter("checkintime")));
				mHotelFilter.setCheckOutTime(Long.valueOf(uri
						.getQueryParameter("checkouttime")));
			} catch (NumberFormatException e) {
				Calendar tomorrow = Calendar.getInstance();
				tomorrow.add(Calendar.DAY_OF_MONTH, 1);
				// Sets midnight of tomorrow in local time. Milliseconds left over from getInstance
				// are dropped by the division by 1000 below.
				tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE), 0, 0, 0);
				mHotelFilter.setCheckInTime(tomorrow.getTimeInMillis() / 1000);
				// Check-out is exactly 86400 seconds after check-in, which showCalMessage displays
				// as one night.
				mHotelFilter.setCheckOutTime(tomorrow.getTimeInMillis() / 1000 + 60 * 60 * 24);
			}
		}
	}

	private void initUI() {
		// Gives focus to a placeholder view so the search EditText does not take focus, and the
		// keyboard, when the screen opens.
		findViewById(R.id.text_notuse).requestFocus();
		mCalendarLayout = (RelativeLayout) findViewById(R.id.show_time_hotelinfo);
		mTitelText = (TextView) findViewById(R.id.text_title);
		mReturnButton = (Button) findViewById(R.id.return_button);
		mShowMap = (Button) findViewById(R.id.left_button);
		mReturnHome = (Button) findViewById(R.id.right_button);
		mAlertDialog = (RelativeLayout) findViewById(R.id.alert_delete_layout);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.hotel_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mKeyMessage = (EditText) findViewById(R.id.edittext_search);
		mCalCheckin = (TextView) findViewById(R.id.calendar_checkin_text);
		mCalCheckout = (TextView) findViewById(R.id.calendar_checkout_text);
		mDaysText = (TextView) findViewById(R.id.days_text);
		mRecommentButton = (Button) findViewById(R.id.recomment_button);
		mPriceButton = (Button) findViewById(R.id.select_price_button);
		mPraiseButton = (Button) findViewById(R.id.select_praise_button);
		mCustomButton = (Button) findViewById(R.id.select_custom);
		mPriceImage = (ImageView) findViewById(R.id.price_order_iamge);
		mPraiseImage = (ImageView) findViewById(R.id.praise_order_iamge);
		mBottomLayout=(RelativeLayout) findViewById(R.id.layout_include_bottom);
		mNoHotelScrollView = (ScrollView) findViewById(R.id.no_list_scroll);
		mNoHotelLayout = (RelativeLayout) findViewById(R.id.no_hotel_layout);
		mSecondList=(ListView) findViewById(R.id.no_hotel_listview);
		mMessageAlert=(RelativeLayout) findViewById(R.id.message_alert_layout);
		//初始化无列表页的电话
		Button mCallButton=(Button) findViewById(R.id.call_tel_button);
		mCallButton.setOnClickListener(this);
		// The "more" footer is inflated here but only added to the list by onQueryEnd, while
		// further pages exist.
		mVLmore = mLif.inflate(R.layout.list_more_view, null);
		mBListMore = (Button) mVLmore.findViewById(R.id.ButtonListMore);
		// If no city came in the intent or link, mSelectCity is null and the title begins with the
		// text "null".
		mTitelText.setText(mSelectCity + "酒店");
		mRecommentButton.setText("悦途推荐");
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_return));
		mShowMap.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_map));
		mReturnHome.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_telphone));
		if(!SclTools.isEmpty(mKeyWord)){
			mKeyMessage.setText(mKeyWord);
		}
	}

	private void setOnClickListener() {
		mAlertDialog.setOnClickListener(this);
		mCalendarLayout.setOnClickListener(this);
		mReturnButton.setOnClickListener(this);
		mReturnHome.setOnClickListener(this);
		mShowMap.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(this);
		mSecondList.setOnItemClickListener(this);
		mSecondList.setOnTouchListener(secondeTouchListener);
		mRecommentButton.setOnClickListener(this);
		mPriceButton.setOnClickListener(this);
		mPraiseButton.setOnClickListener(this);
		mPraiseButton.setOnClickListener(this);
		mCustomButton.setOnClickListener(this);
		mBListMore.setOnClickListener(this);
		mKeyMessage.setOnKeyListener(keyListener);
		mPullToRefreshListView.setOnRefreshListener(refreshMoreListener);
		// The runnable given to the loading dialog stops any running hotel query and then closes
		// this screen.
		mLoadingDialog = new LoadingDialog(this, getResources()
				.getString(R.string.loading_data_waite), false,
				new Runnable() {
					@Override
					public void run() {
						if (mQueryModel != null) {
							mQueryModel.stopQueryHotel();
						}
						finish();
					}
				});
		// Date labels are filled only when a filter exists; otherwise they keep their layout text.
		if (mHotelFilter != null) {
			showCalMessage(mHotelFilter.getCheckInTime(),
					mHotelFilter.getCheckOutTime());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Tools.UMENG)
			MobclickAgent.onEvent(this, "RESULT-IN");
	}

	/**
	 * Every pause dismisses the loading dialog and stops the hotel query. onResume does not query
	 * again, so the list keeps what it already had.
	 */
	@Override
	public void onPause() {
		super.onPause();
		cancelDialog();
		mQueryModel.stopQueryHotel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoadImageReceiver);
	}

	/*
	 * 执行请求
	 */
	private void query(boolean append) {
		// append true asks for the next page after the rows already shown; false asks for the
		// first page, and callers clear the adapter beforehand with refreshAdapter.
		mApplication.getClientModel().initByActivity(QueryHotelListResultActivity.this);
		HotelQueryParam param = new HotelQueryParam(
				QueryHotelListResultActivity.this);
		param.mAppend = append;// 数据是否是追加的
		param.mCity = mSelectCity;
		// All search criteria come from mHotelFilter, so it must be non-null by the time query
		// runs.
		param.mLa=mHotelFilter.getLatitude();
		param.mLo=mHotelFilter.getLongitude();
		param.mLandmark=mHotelFilter.getAreaNameValue();
		param.mKey=mHotelFilter.getKey();
		param.brandId=mHotelFilter.getBrandId();
		param.mCheckinTime=mHotelFilter.getCheckInTime();
		param.mCheckoutTime=mHotelFilter.getCheckOutTime();
		param.mGrade=mHotelFilter.getGrade();
		// The sort type is "" for the recommended order, or one of price_asc, price_desc,
		// praiserate_desc or praiserate_asc set by the bottom buttons.
		param.mOrder=mHotelSort.getType();
		param.mHotelType=mHotelFilter.getHoteltype();
		param.mPrice=mHotelFilter.getPrice();
		param.mServings=mHotelFilter.getServings();
		param.location=mHotelFilter.getLocaton();
		param.region=mHotelFilter.getRegion();
		// The listener's callbacks are delivered through this activity's Handler.
		param.mHandler = mHandler;
		param.mQueryListener = mQueryListener;
		mQueryModel.queryHotel(param);
	}

	/**
	 * 对返回数据的处理
	 */
	private QueryListener mQueryListener = new QueryListener() {

		// Disables the map button and hides the footer while loading. The analytics timer started
		// here is ended in onQueryEnd.
		@Override
		public void onQueryStart() {
			mShowMap.setClickable(false);
			mVLmore.setVisibility(View.GONE);
			if(mLoadingDialog!=null&&!mLoadingDialog.isShowing()){
				mLoadingDialog.show();
			}
			
			if (Tools.UMENG) {
				MobclickAgent.onEventBegin(QueryHotelListResultActivity.this,
						"RESULT-REQUESTTIME");
			}
		}

		@Override
		public void onQueryError(String errorCode) {
			cancelDialog();
			// A failed page load also ends the pull-to-refresh that started it.
			mPullToRefreshListView.onRefreshComplete();
			if ("20000".equals(errorCode)) {
				// Code 20000 makes the query repeat at once. It appends when rows are already
				// shown and loads the first page when the list is empty. Any other code keeps
				// the rows shown, or shows the no-hotel layout when there are none.
				query(mHotelListAdapter.getCount()!=0);
			} else if ("10002".equals(errorCode) || "10003".equals(errorCode)) {// "10003":连接超时
				// Codes 10002 and 10003 both show the network timeout toast.
				CustomToast.show(QueryHotelListResultActivity.this, getResources()
						.getString(R.string.network_timeout));
				showRowsOrNoResult();
			}else if("10006".equals(errorCode)){
				CustomToast.show(QueryHotelListResultActivity.this, getResources().getString(R.string.error_parameter));
				showRowsOrNoResult();
			} else {
				showRowsOrNoResult();
			}
		}

		// A cancelled query ends the dialog and pull-to-refresh the same way as an error but shows
		// no toast.
		@Override
		public void onQueryCanceled() {
			cancelDialog();
			mPullToRefreshListView.onRefreshComplete();
			showRowsOrNoResult();
		}

		@Override
		public void onQueryEnd(BaseQueryResult data) {
			
			if (Tools.UMENG) {
				MobclickAgent.onEventEnd(QueryHotelListResultActivity.this,
						"RESULT-REQUESTTIME");
			}
			// The refresh indicator and dialog are ended before any outcome is examined, so
			// neither stays up whichever branch runs below.
			mPullToRefreshListView.onRefreshComplete();
			cancelDialog();
			if (data != null) {
				mQueryHotelResult = (QueryHotelResult) data;
				if (mQueryHotelResult != null) {
					// The one-time alert layout appears only when the stored state is 2, and state
					// 3 is written at once so it does not appear again; tapping it hides it.
					if (Sp.getIsFirstShow() == 2) {
						mAlertDialog.setVisibility(View.VISIBLE);
						Sp.putFirstShow(3);
					}
					mShowMap.setVisibility(View.VISIBLE);
					// Icon downloads are queued only for a non-empty page.
					mHotels=(ArrayList<Hotel>) mQueryHotelResult.getHotels();
					if(mHotels!=null&&mHotels.size()>0){
						checkHotelIcon(mHotels);
					}
					mAllHotelCount = mQueryHotelResult.getAllCount();
					// The count is read before setItems, so it holds the number of rows shown
					// before this page arrived. The scroll position below relies on that old value.
					int cnt = mHotelListAdapter.getCount();
					mHotelListAdapter.setItems(mHotels,SORT_TYPE_FLAG,mHotelFilter);
					// requestIs10000 shows the main list with sorting and paging; requestIs10001
					// shows the fallback list with a message; any other result shows the no-hotel
					// layout.
					if (data.requestIs10000()) {
						isNoResultFlag = true;
						mNoHotelScrollView.setVisibility(View.GONE);
						mNoHotelLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mBottomLayout.setVisibility(View.VISIBLE);
						mListView.setFocusable(true);
						mListView.setFocusableInTouchMode(true);
						mVLmore.setVisibility(View.VISIBLE);
						mShowMap.setClickable(true);
						// The "more" footer and pull-to-refresh stay on only while fewer rows are
						// shown than the server total and the total is over 15. Otherwise both are
						// removed so no further page is requested.
						if (mHotelListAdapter.getCount() < mAllHotelCount&&mAllHotelCount>QueryModel.PAGE_SIZE) {
							// The footer count check keeps the "more" view from being added twice
							// across pages.
							if(mListView.getFooterViewsCount()<=0){
								mListView.addFooterView(mVLmore);
							}
							enableRefresh();
						} else {
							if(mListView.getFooterViewsCount()>0){
								mListView.removeFooterView(mVLmore);					
							}
							stopRefresh();
						}
						// Setting the adapter again after a footer change makes the list pick up
						// the footer. For example, with a total of 3×PAGE_SIZE, the footer stays
						// after one and two full pages and is removed once all three are shown.
						mListView.setAdapter(mHotelListAdapter);
						// With cnt rows before this page, the selection moves to row cnt −
						// PAGE_SIZE. After two appended pages (cnt = 2×PAGE_SIZE) it lands at row
						// PAGE_SIZE.
						mListView.setSelection(cnt - QueryModel.PAGE_SIZE);
					} else if (data.requestIs10001()) {
						isNoResultFlag = false;
						mNoHotelScrollView.setVisibility(View.VISIBLE);
						mNoHotelLayout.setVisibility(View.VISIBLE);
						mMessageAlert.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						mBottomLayout.setVisibility(View.GONE);
						mSecondList.setVisibility(View.VISIBLE);
						mSecondList.setFocusable(true);
						mSecondList.setFocusableInTouchMode(true);
						mVLmore.setVisibility(View.GONE);
						mShowMap.setClickable(true);
						mSecondList.setAdapter(mHotelListAdapter);
					} else {
						noResult();
					}
				} else {
					noResult();
				}
			} else {
				noResult();
			}

		}

	};
	/**
	 * Touch coordinates shared by both swipe listeners; a gesture's DOWN and UP land on the same
	 * list, so one set of fields is enough.
	 */
	private float startX;
	private float endX;
	private float startY;
	private float endY;
	
	/**
	 * After a failed or cancelled query: rows already shown stay, with the map button and more
	 * footer that onQueryStart took away; with no rows the no-hotel layout is shown.
	 */
	private void showRowsOrNoResult() {
		if (mHotelListAdapter.getCount() > 0) {
			mShowMap.setClickable(true);
			mVLmore.setVisibility(View.VISIBLE);
		} else {
			noResult();
		}
	}

	/**
	 * Hides the main list and message alert but leaves the fallback list's visibility as it was.
	 * The map button is made invisible here, and only a successful result makes it visible again.
	 */
	private void noResult(){
		mNoHotelLayout.setVisibility(View.VISIBLE);
		mNoHotelScrollView.setVisibility(View.VISIBLE);
		mMessageAlert.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mShowMap.setVisibility(View.INVISIBLE);// 没有结果则地图按钮不显示
		if (Tools.UMENG)
			MobclickAgent.onEvent(QueryHotelListResultActivity.this,
			"RESULT-NOLIST");
	}

	/**
	 * 执行对小图标的缓存
	 * 
	 * @param icons
	 */
	private void checkHotelIcon(List<Hotel> icons) {
		// Hotels without an image name are skipped; each other icon is stored under its image name
		// in the application's icons directory.
		for (int i = 0; i < icons.size(); i++) {
			File file;
			Hotel h = icons.get(i);
			if (Tools.isEmpty(h.getImageName())) {
				continue;
			}
			String name = h.getImageName();
			// Creates the icons directory when the path is empty. If it is still empty afterwards,
			// no download is queued.
			if (SclTools.isEmpty(mApplication.getIconsPath())) {
				mApplication.createPath();
			}
			file = new File(mApplication.getIconsPath(), name);
			// An icon already on disk is not downloaded again; a download is queued only when the
			// file is missing, the path is set and the hotel has an image URL.
			if (file.exists()) {
			} else if (SclTools.isEmpty(mApplication.getIconsPath())) {
			} else if (!SclTools.isEmpty(h.getImage())) {
				SclDownloadImageModel.Image dimi = new SclDownloadImageModel.Image();
				// The flag lets LoadImageReceiver recognise this download's finish broadcast and
				// redraw the list.
				dimi.mFlag = LoadImageReceiver.HOTEL_ICON_FLAG;
				dimi.mName = name;
				dimi.mUrl = h.getImage();
				dimi.mPath = mApplication.getIconsPath();
				mSclDownloadImageModel.appendImage(dimi);
			}
		}
	}

	/**
	 * The position is passed straight to the adapter, and the current filter goes with the hotel
	 * so the details screen uses the same dates and criteria.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mHotelListAdapter != null) {
			Intent intentDetail = new Intent(this,
					QueryHotelDetailsActivity.class);
			intentDetail.putExtra(HOTEL_ITEM, mHotelListAdapter.getItem(position));
			intentDetail.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivity(intentDetail);
			if(isNoResultFlag){
				if (Tools.UMENG)
					MobclickAgent.onEvent(this, "RESULT-DETAIL");
			}else{
				if (Tools.UMENG)
					MobclickAgent.onEvent(this, "RESULT-NOLISTDETAIL");	
			}
				
		}
	}

	/**
	 * Detects a horizontal swipe on one row of the main list. For example, DOWN at x=200 and UP at
	 * x=120 over the same row gives a distance of 80 px, above 50, so that row's adapter view is
	 * notified.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){  
		     
		    startX = event.getX();  
		    startY = event.getY();  
		}  
		if(event.getAction()==MotionEvent.ACTION_UP){  
		    
			endX = event.getX();    
			endY = event.getY();  

				// pointToPosition maps each touch point to the row under it, and the swipe counts
				// only when both ends fall on the same row.
				int dp1 = mListView.pointToPosition((int)startX, (int)startY);  
				
				int dp2 = mListView.pointToPosition((int)endX, (int)endY);  
				
				if(dp1==dp2){  
					if(Math.abs(startX-endX)>50){
						
						if(mHotelListAdapter!=null){
							mHotelListAdapter.notifyView(dp1);
						}

						if (Tools.UMENG)
							MobclickAgent.onEvent(this, "RESULT-SLIDE");
						
					}
				}   
		} 
		// Returning false leaves the event to the list, so scrolling and item clicks work as
		// usual.
		return false;
	}
	/**
	 * The same swipe rule as onTouch, measured against the fallback list's rows.
	 */
	private View.OnTouchListener secondeTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){  
			    
			    startX = event.getX();  
			    startY = event.getY();  
			}  
			if(event.getAction()==MotionEvent.ACTION_UP){  
			    
				endX = event.getX();    
				endY = event.getY();  

					int dp1 = mSecondList.pointToPosition((int)startX, (int)startY);  
					
					int dp2 = mSecondList.pointToPosition((int)endX, (int)endY);  
					
					if(dp1==dp2){  
						if(Math.abs(startX-endX)>50){
							
							if(mHotelListAdapter!=null){
								mHotelListAdapter.notifyView(dp1);
							}
							if (Tools.UMENG)
								MobclickAgent.onEvent(QueryHotelListResultActivity.this, "RESULT-SLIDE");
							
						}
					}   
			} 
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			// The map opens only after a result has supplied hotels, and it gets the current title
			// and filter.
			if(mHotels!=null&&mHotels.size()>0){
				Intent intent = new Intent(this, ShowMapActivity.class);
				intent.putParcelableArrayListExtra("hotle_list",mHotels);
				intent.putExtra("flag_from", "list");
				intent.putExtra("titel_name", mTitelText.getText().toString());
				intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,mHotelFilter);
				startActivity(intent);
				if (Tools.UMENG)
					MobclickAgent.onEvent(this, "RESULT-MAP");
			}
			break;
		case R.id.return_button:
			finish();
			break;
		case R.id.right_button: {
			// The call is made only when a default phone number is stored; the analytics event is
			// logged either way.
			String telNumber = Sp.getDefaultTel();
			if (!SclTools.isEmpty(telNumber)) {
				CallTelNumber callTelNumber = new CallTelNumber(this, mHandler);
				callTelNumber.callTel(telNumber);
			}
			if (Tools.UMENG)
				MobclickAgent.onEvent(this, "RESULT-RIGHT-CALL");
			break;
		}
		case R.id.show_time_hotelinfo:
			Intent checkInTime = new Intent(this,
					SclCalendarActivity.class);
			checkInTime.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(checkInTime, REQUEST_CHECKIN_TIME);
			if (Tools.UMENG)
				MobclickAgent.onEvent(this, "RESULT-CALENDAR");
			break;
		case R.id.alert_delete_layout:
			mAlertDialog.setVisibility(View.GONE);

			break;
		// Loads the next page and appends it, as a pull on the list does.
		case R.id.ButtonListMore:
			query(true);
			break;
		// Each sort button resets all bottom buttons, highlights itself, sets the sort type,
		// clears and hides the list, and loads the first page.
		case R.id.recomment_button:
			initButtonBg();
			mRecommentButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bottom_selected_bg));
			mHotelSort.setType("");
			SORT_TYPE_FLAG = false;
			refreshAdapter();
			query(false);
			break;
		case R.id.select_price_button:
			initButtonBg();
			mPriceButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bottom_selected_bg));
			// The first price tap sorts ascending with the up arrow, the next descending, and so
			// on alternately.
			if (flagPrice) {
				mPriceImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_up));
				mHotelSort.setType("price_asc");
				flagPrice = false;
			} else {
				mPriceImage.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.order_down_ext));
				mHotelSort.setType("price_desc");
				flagPrice = true;
			}
			SORT_TYPE_FLAG = false;
			if (Tools.UMENG)
				MobclickAgent.onEvent(QueryHotelListResultActivity.this, "RESULT-PRICE");
			refreshAdapter();
			query(false);
			break;
		case R.id.select_praise_button:
			initButtonBg();
			mPraiseButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bottom_selected_bg));
			// Praise rate starts descending and alternates to ascending on the next tap.
			if (flagPraiserate) {
				mPraiseImage.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.order_down_ext));
				mHotelSort.setType("praiserate_desc");
				flagPraiserate = false;
			} else {
				mPraiseImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_up));
				mHotelSort.setType("praiserate_asc");
				flagPraiserate = true;
			}
			SORT_TYPE_FLAG = true;
			if (Tools.UMENG)
				MobclickAgent.onEvent(QueryHotelListResultActivity.this, "RESULT-PRAISE");
			refreshAdapter();
			query(false);
			break;
		// The sift screen returns its filter through onActivityResult under REQUEST_CODE_SIFT.
		case R.id.select_custom:
			Intent key = new Intent(this, SiftListAndAroundActivty.class);
			key.putExtra("flag_page", FLAG_FROM);
			key.putExtra("checkin_city", mSelectCity);
			key.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(key, REQUEST_CODE_SIFT);
			if (Tools.UMENG)
				MobclickAgent.onEvent(QueryHotelListResultActivity.this, "RESULT-SELECT");
			break;
		case R.id.call_tel_button: {
			String number = Sp.getDefaultTel();
			if (!SclTools.isEmpty(number)) {
				CallTelNumber callTelNumber = new CallTelNumber(this, mHandler);
				callTelNumber.callTel(number);
			}
			if (Tools.UMENG)
				MobclickAgent.onEvent(QueryHotelListResultActivity.this, "RESULT-NOLISTCALL");
			break;
		}
		}
	}

	/**
	 * 清除原有数据，刷新adapter
	 */
	private void refreshAdapter() {
		// Only a non-empty adapter is cleared. The list is always hidden, and onQueryEnd shows it
		// again on a main-list result.
		if (mHotelListAdapter != null && mHotelListAdapter.getCount() > 0) {
			mHotelListAdapter.clear();
		}
		mListView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CHECKIN_TIME:
			// The returned filter replaces mHotelFilter. Dates are redrawn whenever it is
			// non-null, but the list is reloaded only when return_flag is true.
			if (resultCode == SclCalendarActivity.RESULT_DATE_SELECTED && data != null) {
				mHotelFilter = data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
				boolean flag = data.getBooleanExtra("return_flag", false);
				if (mHotelFilter != null) {
					showCalMessage(mHotelFilter.getCheckInTime(),
							mHotelFilter.getCheckOutTime());
					if (flag) {
						refreshAdapter();
						query(false);
						return;
					}
				}
			}
			break;
		case REQUEST_CODE_SIFT:
			if (resultCode == SiftListAndAroundActivty.RESULT_SIFT && data != null) {
				// The filter is replaced whenever the sift screen returns RESULT_SIFT, even when
				// the change flag is false and nothing is reloaded.
				mHotelFilter=data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
				boolean flag = data.getBooleanExtra("IS_CHANGE_SHAIXUANBG", false);
				// A changed sift selection starts a clean search: recommended order, no keyword in
				// the field or filter, and the custom button highlighted.
				if (flag) {
					initButtonBg();
					mCustomButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bottom_selected_bg));
					refreshAdapter();
					mHotelSort.setType("");
					mKeyMessage.setText("");
					mHotelFilter.setKey("");
					SORT_TYPE_FLAG = false;
					query(false);
				}
			}
			break;
		default:
			break;
		}
	}

	private void enableRefresh() {
		mPullToRefreshListView.setPullToRefreshEnabled(true);
	}

	private void stopRefresh() {
		mPullToRefreshListView.setPullToRefreshEnabled(false);
	}

	private void initButtonBg() {
		mRecommentButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bottom_default_bg));
		mPriceButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bottom_default_bg));
		mPraiseButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bottom_default_bg));
		mCustomButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bottom_default_bg));
		mPraiseImage.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.order_down));
		mPriceImage.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.order_down));
	}

	private void cancelDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
	}

	/**
	 * Enter starts a keyword search. Both its DOWN and UP report handled, so the EditText never
	 * processes Enter itself; other keys fall through with false.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean handled = false;
			int action = event.getAction();
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				switch (action) {
				case KeyEvent.ACTION_DOWN:
					// The search runs once, on DOWN, using the trimmed field text as the filter
					// key.
					mHotelFilter.setKey(mKeyMessage.getText().toString().trim());
					// 关闭键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Clearing the coordinates means the keyword search is not limited to a
					// location.
					mHotelFilter.setLatitude("");
					mHotelFilter.setLongitude("");
					mHotelSort.setType("");
					SORT_TYPE_FLAG = false;
					refreshAdapter();
					query(false);
					if (Tools.UMENG)
						MobclickAgent.onEvent(QueryHotelListResultActivity.this, "SELECT-INPUT");
					break;
				default:
					break;
				}
				handled = true;
				break;
			}
			return handled;
		}
	};

	// 显示入离日期和入住晚数
	private void showCalMessage(long checkIn, long checkOut) {
		Calendar calendar = Calendar.getInstance();
		// Times are in seconds and Calendar expects milliseconds, hence the multiplication by
		// 1000.
		calendar.setTimeInMillis(checkIn * 1000);
		int checkinMonth = calendar.get(Calendar.MONTH);
		int checkinDay = calendar.get(Calendar.DATE);
		int checkinWeek = calendar.get(Calendar.DAY_OF_WEEK);
		calendar.setTimeInMillis(checkOut * 1000);
		int checkoutMonth = calendar.get(Calendar.MONTH);
		int checkoutDay = calendar.get(Calendar.DATE);
		int checkoutWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// MONTH counts from zero, hence the +1, and DAY_OF_WEEK runs from 1 (Sunday) to 7, so week
		// is indexed from 0 to 6.
		mCalCheckin.setText((checkinMonth + 1) + "月" + checkinDay + "  "
				+ week[checkinWeek - 1]);
		mCalCheckout.setText((checkoutMonth + 1) + "月" + checkoutDay + "  "
				+ week[checkoutWeek - 1]);
		// Nights are the whole days between the two times. For example, 172800 seconds divided by
		// 86400 gives 2, and a remainder is dropped.
		mDaysText.setText((checkOut - checkIn) / (60 * 60 * 24) + "晚");
	}
	
	/**
	 * A pull on the list appends the next page rather than reloading; onQueryEnd enables pulling
	 * only while more rows remain.
	 */
	private PullToRefreshBase.OnRefreshListener refreshMoreListener=new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			query(true);

		}	
	};
  
}
