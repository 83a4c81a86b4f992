/*
 * Shows hotels near a given latitude and longitude for a check-in and check-out range, and lets
 * the user re-sort, change the radius, filter, change dates, or open a hotel's details or a map.
 * Intent extras fill a HotelFilter and a HotelSort. Every search goes through query, which copies
 * both into a location query for QueryModel with mHandler and mQueryListener attached. That
 * listener fills HotelListAdapter, switches between the list and the empty view, and turns the
 * load-more footer and pull-to-refresh on or off. Sort buttons, the radius popup, and the calendar
 * and filter screens each change the filter or sort, clear the list and start a new search, while
 * the footer and pulling ask for more rows with append set.
 */
package com.quavitia.kingbed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavitia.kingbed.activity.result.QueryHotelDetailsActivity;
import com.quavitia.kingbed.activity.result.QueryHotelListResultActivity;
import com.quavitia.kingbed.adapter.HotelListAdapter;
import com.quavitia.kingbed.adapter.KilometerAdapter;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.HotelSort;
import com.quavitia.kingbed.bean.KiloMeter;
import com.quavitia.kingbed.bean.client.BaseQueryResult;
import com.quavitia.kingbed.bean.client.QueryHotelWithLocatinResult;
import com.quavitia.kingbed.bean.query.HotelQueryWithLocationParam;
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

public class AroundHotelActivity extends HomeSubmitLogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Intent extra keys read in initData; coordinates arrive as doubles and check-in/out times as
	 * longs in seconds, since setCalMessage multiplies them by 1000.
	 */
	public static final String LONGITUDE_LOCATION = "longitude_location";
	public static final String LATITUDE_LOCATION = "latitude_location";
	public static final String TIME_CHECKIN = "time_checkin";
	public static final String TIME_CHECKOUT = "time_checkout";
	
	/**
	 * Direction toggles for the price and praise tabs: each tap picks the sort from the current
	 * value and then flips it, so the first price tap sorts ascending and the first praise tap
	 * descending.
	 */
	private boolean flagPrice = true;
	private boolean flagPraiserate = true;
	/**
	 * Request codes that onActivityResult switches on to tell the calendar result from the filter
	 * result.
	 */
	private static final int REQUESTCODE_CHECK_TIME = 2004;// 日历
	private static final int REQUESTCODE_AROUND = 3001;// 筛选的请求码
	/**
	 * Page tag given to the list adapter and sent to the filter screen as flag_page.
	 */
	private static final String FLAG_FROM="hotel_around";
	
	/**
	 * 1 until the first query is built; query then sets it to 2, so only the first request sends
	 * bta and every later one sends the radius held in mHotelSort.
	 */
	private int FIRST_ZOOM = 1;
	private final int bta = 1;

	private TheApplication mApplication;
	private QueryModel mQueryModel;
	private double mLatitude;
	private double mLongitude;
	private long mCheckinTime;
	private String[] week;
	private long mCheckoutTime;
	private String mLocationCity;
	private LoadingDialog mLoadingDialog;
	private Handler mHandler;

	// calander
	private RelativeLayout mCalLayout;
	private Button mReturnButton;
	private Button mReturnHome;
	private Button mShowMap;
	private TextView mTitelText;
	private TextView mCheckInTime;
	private TextView mCheckOutTime;
	private TextView mDaysText;
	private Button mCallButton;

	// pull to refresh listview
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Load-more footer holding mBListMore; hidden while a query runs and attached to or removed
	 * from the list depending on whether more rows remain.
	 */
	private View mVLmore;
	// hotel listview
	private ListView mListView;
	// no hotel
	private ScrollView mNoHotelScrollView;

	// bottom buttons
	private Button mDistanceButton;//距离
	private Button mPriceButton;//价格
	private Button mPraiseButton;//好评
	private Button mCustomButton;//筛选
	
	private ImageView mPriceImage;
	private ImageView mPraiseImage;
	private PopupWindow mPopView;
	private ListView mPopListView;
	private KilometerAdapter mKilometerAdapter;

	private HotelListAdapter mHotelListAdapter;

	/**
	 * Current search criteria and ordering; query reads both, and the calendar and filter screens
	 * replace mHotelFilter with the one they return.
	 */
	private HotelFilter mHotelFilter;
	private HotelSort mHotelSort;
	/**
	 * True only while the praise sort is active; handed to the adapter with each batch of results.
	 */
	private boolean SORT_TYPE_FLAG=false;
	private RelativeLayout mNoLayout;
	private RelativeLayout mAlertDialog;
	private Button mBListMore;
	/**
	 * Last successful result, the server's total hotel count from it, and its hotel list, which
	 * the map button passes on.
	 */
	private QueryHotelWithLocatinResult withLocatinResult;
	private int mAllHotelCount;
	private ArrayList<Hotel> hotelList;
	/**
	 * Touch points from ACTION_DOWN and ACTION_UP, compared in onTouch to detect a sideways swipe.
	 */
	private float startX;
	private float startY;
	private float endY;
	private float endX;
	private SclDownloadImageModel mSclDownloadImageModel;
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private LoadImageReceiver mLoadImageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_list_all);
		// Order matters: initData fills mHotelFilter and the week names that initUI shows through
		// setCalMessage, and setClickListener runs last because it creates the loading dialog and
		// sends the first query, whose callbacks use views found in initUI.
		initData();
		initUI();
		setClickListener();
	}

	private void initData() {
		mApplication = (TheApplication) getApplication();
		mQueryModel = mApplication.getQueryModel();
		mHotelFilter=new HotelFilter();
		mHotelSort=new HotelSort();

		mHandler = new Handler();
		List<Activity> mListActivty = mApplication.getActivityList();

		if (!this.getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		// 初始化Client类型
		mApplication.getClientModel().initByActivity(this);
		mSclDownloadImageModel = mApplication.getDownloadImageModel();

		week = getResources().getStringArray(R.array.week_items);
		mHotelListAdapter = new HotelListAdapter(mApplication, this,FLAG_FROM);
		
		mLoadImageReceiver=new LoadImageReceiver();
		// Finished image downloads are broadcast on this action; LoadImageReceiver then checks the
		// image_flag extra before redrawing.
		registerReceiver(mLoadImageReceiver, new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		
		// Results start sorted by distance, nearest first.
		mHotelSort.setType("distance_asc");
		mLocationCity=getIntent().getStringExtra(QueryHotelActivity.CHECKIN_CITY);
		
		// Missing extras fall back to 0.
		mCheckinTime=getIntent().getLongExtra(AroundHotelActivity.TIME_CHECKIN, 0);
		mCheckoutTime=getIntent().getLongExtra(AroundHotelActivity.TIME_CHECKOUT, 0);
		mLatitude=getIntent().getDoubleExtra(AroundHotelActivity.LATITUDE_LOCATION, 0);
		mLongitude=getIntent().getDoubleExtra(AroundHotelActivity.LONGITUDE_LOCATION, 0);
		mHotelFilter.setCheckInTime(mCheckinTime);
		mHotelFilter.setCheckOutTime(mCheckoutTime);
	}

	private void initUI() {

		RelativeLayout rl=(RelativeLayout)findViewById(R.id.layout_include_1);
		rl.setVisibility(View.GONE);
		mCalLayout= (RelativeLayout) findViewById(R.id.show_time_hotelinfo);
		mReturnButton = (Button) findViewById(R.id.return_button);
		mReturnHome = (Button) findViewById(R.id.right_button);
		mShowMap = (Button) findViewById(R.id.left_button);
		mTitelText = (TextView) findViewById(R.id.text_title);
		mCheckInTime = (TextView) findViewById(R.id.calendar_checkin_text);
		mCheckOutTime = (TextView) findViewById(R.id.calendar_checkout_text);
		mDaysText = (TextView) findViewById(R.id.days_text);

		// hotel listview
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.hotel_listview);
		mListView = mPullToRefreshListView.getRefreshableView();

		// bottom btn
		mDistanceButton = (Button) findViewById(R.id.recomment_button);
		mPriceButton = (Button) findViewById(R.id.select_price_button);
		mPraiseButton = (Button) findViewById(R.id.select_praise_button);
		mCustomButton = (Button) findViewById(R.id.select_custom);
		
		mPriceImage=(ImageView) findViewById(R.id.price_order_iamge);
		mPraiseImage=(ImageView) findViewById(R.id.praise_order_iamge);
		
		mAlertDialog=(RelativeLayout) findViewById(R.id.alert_delete_layout);
		
		// no hotel
		mNoHotelScrollView = (ScrollView) findViewById(R.id.no_list_scroll);
		mNoLayout=(RelativeLayout) findViewById(R.id.no_hotel_layout);
		
		mCallButton= (Button) findViewById(R.id.call_tel_button);
		mCallButton.setOnClickListener(this);
		
		// Inflated once here; onQueryEnd attaches it to the list only when more rows remain.
		mVLmore = LayoutInflater.from(mApplication).inflate(R.layout.list_more_view, null);
		mBListMore = (Button) mVLmore.findViewById(R.id.ButtonListMore);
		// PopWindow
		View view = LayoutInflater.from(getApplication()).inflate(R.layout.kilometer_popwindow, null);
		mPopView = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopListView = (ListView) view.findViewById(R.id.pop_listview);
		mKilometerAdapter = new KilometerAdapter(this);
		mPopListView.setAdapter(mKilometerAdapter);
		mPopListView.setItemsCanFocus(false);
		mPopListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// This listener is replaced in setClickListener by popItemClickListener, since an
		// AdapterView keeps a single item click listener; the activity's own onItemClick therefore
		// serves only the hotel list.
		mPopListView.setOnItemClickListener(this);

		mPopView.update();
		// A background drawable is set together with outside-touchable and focusable so that
		// touching outside the popup dismisses it.
		mPopView.setBackgroundDrawable(new BitmapDrawable());
		mPopView.setOutsideTouchable(true);
		mPopView.setFocusable(true);
		// 初始化页面数据
		mTitelText.setText("附近酒店");
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));
		mReturnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_telphone));
		mShowMap.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_map));

		if (mHotelFilter != null) {
			setCalMessage(mHotelFilter.getCheckInTime(),mHotelFilter.getCheckOutTime());
		}
		mDistanceButton.setText("3公里内");
	}

	private void setClickListener() {
		mAlertDialog.setOnClickListener(this);
		mCalLayout.setOnClickListener(this);
		mReturnButton.setOnClickListener(this);
		mReturnHome.setOnClickListener(this);
		mShowMap.setOnClickListener(this);
		mDistanceButton.setOnClickListener(this);
		mPriceButton.setOnClickListener(this);
		mPraiseButton.setOnClickListener(this);
		mCustomButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// onTouch returns false, so the list's own scrolling and row clicks still work.
		mListView.setOnTouchListener(this);
		mBListMore.setOnClickListener(this);
		mPopListView.setOnItemClickListener(popItemClickListener);

		mPullToRefreshListView.setOnRefreshListener(refreshMoreListener);
		// 请求框
		mLoadingDialog = new LoadingDialog(this, this.getResources().getString(R.string.loading_data_waite), false, new Runnable() {
					@Override
					public void run() {
						if(mQueryModel!=null)
							mQueryModel.stopQueryWithLocation();
						finish();
					}
				});
		//请求数据
		mHotelFilter.setLatitude(""+mLatitude);
		mHotelFilter.setLongitude(""+mLongitude);
		query(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Tools.UMENG) {
			MobclickAgent.onEvent(this, "NEARBY-IN");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops any running query and closes the loading dialog.
		mQueryModel.stopQueryWithLocation();
		cancelDialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData.
		unregisterReceiver(mLoadImageReceiver);
	}

	 // ------------------------------数据请求-----------------------------------------
	private void query(boolean isFillData) {
		HotelQueryWithLocationParam mHotelQueryWithLocationParam = new HotelQueryWithLocationParam(this);
		mHotelQueryWithLocationParam.mAppend = isFillData;
		mHotelQueryWithLocationParam.mLa = mHotelFilter.getLatitude();
		mHotelQueryWithLocationParam.mLo = mHotelFilter.getLongitude();
		mHotelQueryWithLocationParam.brandId = mHotelFilter.getBrandId();
		mHotelQueryWithLocationParam.mCheckinTime = mHotelFilter.getCheckInTime();
		mHotelQueryWithLocationParam.mCheckoutTime = mHotelFilter.getCheckOutTime();
		mHotelQueryWithLocationParam.mGrade = mHotelFilter.getGrade();
		mHotelQueryWithLocationParam.mOrder = mHotelSort.getType();
		mHotelQueryWithLocationParam.mServings = mHotelFilter.getServings();
		mHotelQueryWithLocationParam.mHotelType = mHotelFilter.getHoteltype();
		mHotelQueryWithLocationParam.mPrice = mHotelFilter.getPrice();
		
			// 首次查询只传bta，之后传搜索半径
			if(FIRST_ZOOM==1){
				// Example: the first call sends mBta = 1 and leaves mZoom unset; after onQueryEnd
				// stores the server's radius in mHotelSort, the next call sends that radius
				// instead.
				mHotelQueryWithLocationParam.mBta = bta;
				FIRST_ZOOM=2;
			}else{
				mHotelQueryWithLocationParam.mZoom = mHotelSort.getZoom();
			}
		mHotelQueryWithLocationParam.mHandler = mHandler;
		mHotelQueryWithLocationParam.mQueryListener = mQueryListener;
		mQueryModel.queryHotelWithLocation(mHotelQueryWithLocationParam);
	}
	
	// ---------------------------------------------------------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mHotelListAdapter!=null){
			// The tapped row's hotel and the current filter go to the details screen, so it keeps
			// the same dates.
			Intent intentItem=new Intent(this,QueryHotelDetailsActivity.class);
			intentItem.putExtra(QueryHotelListResultActivity.HOTEL_ITEM, mHotelListAdapter.getItem(position));
			intentItem.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivity(intentItem);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "NEARBY-DETAIL");
			}
		}
	}

	/**
	 * 如果没有查到酒店。
	 */
	protected void noResult() {
		// Empty state: list hidden, no-hotel layout and scroll shown, and the map button made
		// invisible since there is nothing to plot.
		mListView.setVisibility(View.GONE);
		mNoLayout.setVisibility(View.VISIBLE);
		mNoHotelScrollView.setVisibility(View.VISIBLE);
		mShowMap.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Queues a download for each hotel icon that has an image name but no file yet in the
	 * application's icons folder; hotels with no name, with a file already present, or with an
	 * empty image URL are skipped. The folder is created first when its path is empty, and each
	 * request carries HOTEL_ICON_FLAG so LoadImageReceiver redraws the list when it lands.
	 */
	protected void checkHotelIcon(List<Hotel> listHotel) {
		for (int i = 0; i < listHotel.size(); i++) {
			Hotel h = listHotel.get(i);
				if (!Tools.isEmpty(h.getImageName())) {
					// 本地判断是否已经下载该文件
					String name = h.getImageName();
					// 首先判断是否下载过,如果没下载，加入下载列表
					if (SclTools.isEmpty(mApplication.getIconsPath())) {
						mApplication.createPath();
					}
					File file = new File(mApplication.getIconsPath(), name);
					if (!file.exists()) {
						// 如果文件不存在，开始下载文件。
						// 加载图片的地址不能空.path不能空
						if (!SclTools.isEmpty(mApplication.getIconsPath()) && !SclTools.isEmpty(h.getImage())) {
							// 创建要下载的图片
							SclDownloadImageModel.Image dimi = new SclDownloadImageModel.Image();
							dimi.mFlag = LoadImageReceiver.HOTEL_ICON_FLAG;
							dimi.mName = name;
							dimi.mUrl = h.getImage();
							dimi.mPath = mApplication.getIconsPath();
							// 添加到下载列表
							mSclDownloadImageModel.appendImage(dimi);
						}
					}
				}
		}
	}

	@Override
	public void onClick(View view) {
			
		switch (view.getId()) {
		case R.id.left_button:
			//显示地图
			if(hotelList!=null&&hotelList.size()>0){
				Intent intentMap=new Intent(this,ShowMapActivity.class);
				intentMap.putParcelableArrayListExtra("hotle_list", hotelList);//查询的酒店列表
				intentMap.putExtra("flag_from", "around");//页面标志
				intentMap.putExtra("titel_name", "附近酒店");//页面的名称。
				intentMap.putExtra(AroundHotelActivity.LATITUDE_LOCATION, mLatitude);
				intentMap.putExtra(AroundHotelActivity.LONGITUDE_LOCATION,mLongitude);
				intentMap.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
				startActivity(intentMap);
				if (Tools.UMENG) {
					MobclickAgent.onEvent(this, "NEARBY-MAP");
				}
			}
			break;
		case R.id.return_button:
			//返回
			finish();
			break;
		case R.id.right_button: {
			//电话
			String telNumber=Sp.getDefaultTel();
			if(!SclTools.isEmpty(telNumber)){
				CallTelNumber callTelNumber= new CallTelNumber(this,mHandler);
				callTelNumber.callTel(telNumber);
			}
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "NEARBY-RIGHT-CALL");
			}
			break;
		}
		case R.id.show_time_hotelinfo: {
			//显示日历
			Intent intent = new Intent(this, SclCalendarActivity.class);
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(intent, REQUESTCODE_CHECK_TIME);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "NEARBY-CALENDAR");
			}
			break;
		}
		case R.id.alert_delete_layout:
			//操作指南，点击消失。
			mAlertDialog.setVisibility(View.GONE);
			break;
		case R.id.ButtonListMore://加载更多
			query(true);
			break;
		case R.id.recomment_button://距离
			// initButtonBg resets all four tabs and both arrows before the tapped tab is
			// highlighted.
			initButtonBg();
			mDistanceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_selected_bg));
			// Opens the radius list at the bottom left, raised by the button's height so it sits
			// above the bottom bar; no query is sent until a radius is picked.
			mPopView.showAtLocation((View) findViewById(R.id.recomment_button), Gravity.LEFT | Gravity.BOTTOM, 0, findViewById(
					R.id.recomment_button).getHeight());
			break;
		case R.id.select_price_button://价格
			initButtonBg();
			mPriceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_selected_bg));
			if(flagPrice){
				mPriceImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_up));
				mHotelSort.setType("price_asc");
				flagPrice=false;
			}else{
				mPriceImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_down_ext));
				mHotelSort.setType("price_desc");
				flagPrice=true;
			}
			SORT_TYPE_FLAG=false;
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "NEARBY-PRICE");
			}
			// Rows are cleared first so the new order is not mixed with the old one, then
			// query(false) starts a new search.
			refreshAdapter();
			query(false);
			break;
		case R.id.select_praise_button://好评
			initButtonBg();
			mPraiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_selected_bg));
			if(flagPraiserate){
				mPraiseImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_down_ext));
				mHotelSort.setType("praiserate_desc");
				flagPraiserate=false;
			}else{
				mPraiseImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_up));
				mHotelSort.setType("praiserate_asc");
				flagPraiserate=true;
			}
			// Praise sorting is the only case that sets this flag true.
			SORT_TYPE_FLAG=true;
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "NEARBY-PRAISE");
			}
			refreshAdapter();
			query(false);
			break;
		case R.id.select_custom: {//筛选
			// The filter screen gets the page tag, city and filter; its answer is handled in
			// onActivityResult under REQUESTCODE_AROUND.
			Intent keyIntent = new Intent(this, SiftListAndAroundActivty.class);
			keyIntent.putExtra("flag_page", FLAG_FROM);
			keyIntent.putExtra("checkin_city", mLocationCity);
			keyIntent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(keyIntent, REQUESTCODE_AROUND);
			if (Tools.UMENG) {
				MobclickAgent.onEvent(this, "NEARBY-SELECT");
			}
			break;
		}
		// Same call as the title-bar phone button, without the analytics event.
		case R.id.call_tel_button: {//电话
			String number=Sp.getDefaultTel();
			if(!SclTools.isEmpty(number)){
				CallTelNumber callTelNumber= new CallTelNumber(this,mHandler);
				callTelNumber.callTel(number);
			}
			break;
		}
		default:
			break;
		}

	}
	/**
	 * PULL，刷新LISTVIEW。
	 */
	 private PullToRefreshBase.OnRefreshListener refreshMoreListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Pulling the list asks for the next page with append set.
			query(true);
		}
	};
	/**
	 * 刷新适配器
	 */
	private void refreshAdapter() {
		if(mHotelListAdapter!=null&&mHotelListAdapter.getCount()>0){
			mHotelListAdapter.clear();
		}
		mListView.setVisibility(View.GONE);
		
	}
	/**
	 * 取消POPWINDOW
	 */
	private void dismissPop() {
		if (mPopView.isShowing()) {
			mPopView.dismiss();
		}
	}
	/**
	 * 浮云菜单项中的点击事件
	 */
	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mKilometerAdapter!=null){
				if(Tools.UMENG){
					MobclickAgent.onEvent(AroundHotelActivity.this, "NEARBY-DISTANCE");
				}
				// The chosen KiloMeter's value becomes the radius for the next query and its label
				// goes on the distance tab; the sort type is cleared and the praise flag reset
				// before the list is cleared and a new search runs.
				String zoom=((KiloMeter)mKilometerAdapter.getItem(position)).getValue();
				mDistanceButton.setText(((KiloMeter)mKilometerAdapter.getItem(position)).getKilo());
				mKilometerAdapter.notifyKilo(position,true);
				mHotelSort.setType("");
				mHotelSort.setZoom(zoom);
				SORT_TYPE_FLAG=false;
				refreshAdapter();
				query(false);
			}
			// The popup closes after every pick.
			dismissPop();
		}
	};

	private QueryListener mQueryListener = new QueryListener() {

		@Override
		public void onQueryStart() {
			// Hiding the footer keeps load-more from being tapped again while this query runs.
			mVLmore.setVisibility(View.GONE);
			if (null != mLoadingDialog && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			if(Tools.UMENG){
				// Begin and end events with the same name time the request.
				MobclickAgent.onEventBegin(AroundHotelActivity.this, "NEARBY-REQUESTTIME");
			}
		}

		@Override
		public void onQueryEnd(BaseQueryResult baseResult) {
			if(Tools.UMENG){
				MobclickAgent.onEventEnd(AroundHotelActivity.this, "NEARBY-REQUESTTIME");
			}
			cancelDialog();
			// Dialog and pull indicator are closed before the result is looked at, whatever it
			// holds.
			mPullToRefreshListView.onRefreshComplete();
			
			if (baseResult != null) {
				mVLmore.setVisibility(View.VISIBLE);
				withLocatinResult = (QueryHotelWithLocatinResult) baseResult;
				// Only api code 10000 counts as a hit; any other code, or a null result, shows the
				// empty view.
				if(withLocatinResult!=null&&withLocatinResult.getApiCode().equals("10000")){
					
				// The guide overlay shows once: the stored value moves from 2 to 3 the first time
				// results arrive.
				if(Sp.getIsFirstShow()==2){
					mAlertDialog.setVisibility(View.VISIBLE);
					Sp.putFirstShow(3);
				}
				mListView.setVisibility(View.VISIBLE);
				mNoLayout.setVisibility(View.GONE);
				mShowMap.setVisibility(View.VISIBLE);
				mNoHotelScrollView.setVisibility(View.GONE);
				// The server's radius is kept so every query after the first sends it as mZoom.
				mHotelSort.setZoom(withLocatinResult.getZoom());//设置搜搜半径
				mAllHotelCount=withLocatinResult.getAllCount();
				// This is read before setItems, so it holds the row count from before this result.
				// The footer and pull-to-refresh stay on only while fewer rows than the server total
				// come with this result, and that total is above 15.
				int showCount = mHotelListAdapter.getCount();
				if (withLocatinResult.getHotelList().size() < mAllHotelCount&&mAllHotelCount>QueryModel.PAGE_SIZE) {
					// Checking the footer count keeps the footer from being added twice across
					// pages.
					if (mListView.getFooterViewsCount() <= 0) {
						mListView.addFooterView(mVLmore);
					}
					// Pull-to-refresh follows the footer: on while more rows remain, off once the
					// end is reached.
					enableRefresh();
				} else {
					if (mListView.getFooterViewsCount() > 0) {
						mListView.removeFooterView(mVLmore);
					}
					stopRefresh();
				}
				// Kept for the map button.
				hotelList=withLocatinResult.getHotelList();
				
				if(hotelList!=null&&hotelList.size()>0){
					checkHotelIcon(hotelList);
				}
				mHotelListAdapter.setItems(hotelList,SORT_TYPE_FLAG,mHotelFilter);
				mListView.setAdapter(mHotelListAdapter);
				// Selects the old row count minus one page: for example, with three full pages
				// shown before, it selects the first row of the third page.
				mListView.setSelection(showCount - QueryModel.PAGE_SIZE);
				
				}else{
					noResult();
				}
			} else {
				noResult();
			}
		}

		@Override
		public void onQueryError(String apiCode) {
			cancelDialog();
			// A failed page load also ends the pull-to-refresh that started it.
			mPullToRefreshListView.onRefreshComplete();
			// Code 20000 retries: appending when rows are on screen, a new search otherwise. Any
			// code not named below only closes the dialog and the pull indicator.
			if ("20000".equals(apiCode)) {
				// 重新发起查询
				query(mHotelListAdapter.getCount()!=0);
			} else if ("10001".equals(apiCode) || "10003".equals(apiCode)) {
				// 10001 and 10003 restore the view without a message; 10002 and 10006 also show a
				// timeout or bad-parameter toast.
				showRowsOrNoResult();
			} else if ("10002".equals(apiCode)) {
				CustomToast.show(AroundHotelActivity.this, getResources().getString(R.string.network_timeout));
				showRowsOrNoResult();
			} else if ("10006".equals(apiCode)) {
				CustomToast.show(AroundHotelActivity.this, getResources().getString(R.string.error_parameter));
				showRowsOrNoResult();
			}
		}

		@Override
		public void onQueryCanceled() {
			// A cancelled query is handled like a silent failure.
			cancelDialog();
			mPullToRefreshListView.onRefreshComplete();
			showRowsOrNoResult();
		}
	};

	/**
	 * After a failed or cancelled query: rows already shown stay, with the more footer that
	 * onQueryStart hid; with no rows (a new search clears them first) the empty view shows.
	 */
	private void showRowsOrNoResult() {
		if (mHotelListAdapter.getCount() > 0) {
			mVLmore.setVisibility(View.VISIBLE);
		} else {
			noResult();
		}
	}

	/**
	 * Once the last page is reached, pulling no longer asks for more rows.
	 */
	private void stopRefresh() {
		mPullToRefreshListView.setPullToRefreshEnabled(false);
	}

	private void enableRefresh() {
		mPullToRefreshListView.setPullToRefreshEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_CHECK_TIME:// 日历返回入住信息，需要时重新查询
			// Only a date-selected result is used; the returned filter replaces the current one,
			// the header dates are always redrawn, and the list is fetched again only when
			// return_flag is true.
			if (SclCalendarActivity.RESULT_DATE_SELECTED == resultCode) {
				if (data != null) {
					mHotelFilter=(HotelFilter) data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
					boolean flag=data.getBooleanExtra("return_flag", false);
					if (mHotelFilter != null) {
						setCalMessage(mHotelFilter.getCheckInTime(), mHotelFilter.getCheckOutTime());
						if(flag){
							refreshAdapter();
							query(false);
						}
					}
				}
			}
			break;
		case REQUESTCODE_AROUND://筛选
			if (SiftListAndAroundActivty.RESULT_SIFT==resultCode) {
				if (data != null) {
					// The returned filter replaces the current one even when IS_CHANGE_SHAIXUANBG
					// is false; only when it is true is the filter tab highlighted, the sort
					// cleared and a new search started.
					mHotelFilter=(HotelFilter) data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
					boolean flag=data.getBooleanExtra("IS_CHANGE_SHAIXUANBG", false);
					if(flag){
						initButtonBg();
						mCustomButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bottom_selected_bg));
						mHotelSort.setType("");
						SORT_TYPE_FLAG=false;
						refreshAdapter();
						query(false);
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 同一项上横向滑动时通知适配器
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
			startY = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			endX = event.getX();
			endY = event.getY();
			// A swipe counts when down and up fall on the same row and move more than 50 pixels
			// sideways; for example, down at x=200 and up at x=120 on row 3 gives 80, so row 3 is
			// notified.
			int positionFirst = mListView.pointToPosition((int) startX, (int) startY);
			int postitonSecond = mListView.pointToPosition((int) endX, (int) endY);
			if (positionFirst == postitonSecond && Math.abs(startX - endX) > 50) {
				if (mHotelListAdapter != null) {
					mHotelListAdapter.notifyView(positionFirst);
				}
			}
		}
		// Returning false leaves the event to the list.
		return false;
	}
	/**
	 * 初始化底部按钮
	 */
	private void initButtonBg() {
		// After this only the tab the caller highlights is marked, and both arrows show the plain
		// down image.
		mDistanceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_default_bg));
		mPriceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_default_bg));
		mPraiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_default_bg));
		mCustomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_default_bg));
		mPraiseImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_down));
		mPriceImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_down));
	}
	private void cancelDialog() {
		if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			// The dialog is both dismissed and cancelled, and only while it is showing.
			mLoadingDialog.cancel();
		}
	}
	/**
	 * Times are in seconds. For example, a check-out 172800 seconds after check-in shows 2 nights,
	 * and integer division drops any part day. week is indexed by DAY_OF_WEEK minus 1, so Sunday
	 * (1) uses entry 0.
	 */
	private void setCalMessage(long mCheckinTime2, long mCheckoutTime2) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(mCheckinTime2*1000);
		int monthIn = mCalendar.get(Calendar.MONTH);
		int dayIn = mCalendar.get(Calendar.DAY_OF_MONTH);
		int weekDayCheckin = mCalendar.get(Calendar.DAY_OF_WEEK);
		mCalendar.setTimeInMillis(mCheckoutTime2*1000);
		int monthOut = mCalendar.get(Calendar.MONTH);
		int dayOut = mCalendar.get(Calendar.DAY_OF_MONTH);
		int weekDayCheckout = mCalendar.get(Calendar.DAY_OF_WEEK);
		mCheckInTime.setText((monthIn + 1) + "月" + dayIn + "  " + week[weekDayCheckin - 1]);
		mCheckOutTime.setText((monthOut + 1) + "月" + dayOut + "  " + week[weekDayCheckout - 1]);
		mDaysText.setText(new StringBuilder().append((mCheckoutTime2 - mCheckinTime2) / (24 * 60 * 60)).append("晚").toString());
	}
	
	/**
	 * Redraws the list when a download tagged HOTEL_ICON_FLAG finishes, so rows pick up icons
	 * fetched by checkHotelIcon's requests.
	 */
	private class LoadImageReceiver extends BroadcastReceiver {

		public static final String HOTEL_ICON_FLAG = "hotel_icon_flag";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("image_flag");
			if (HOTEL_ICON_FLAG.equals(flag)) {
				mHotelListAdapter.notifyDataSetChanged();
			}
		}

	}

}
