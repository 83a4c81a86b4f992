/*
 * Shows one hotel's details. The Hotel passed under HOTEL_ITEM is shown at once, and then query
 * asks the QueryModel for the full HotelDetail for the filter's dates. mQueryDetailListener shows
 * and dismisses the loading dialog and hands a good result to setDetail, which also copies the
 * fresh fields back into mHotel. Calling, booking, pictures, comments, the map and the favourite
 * toggle all read mHotelDetail or mHotel, so most of them do nothing until the query has
 * succeeded.
 */
package com.quavitia.kingbed.activity.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.kingbed.HomeSubmitLogActivity;
import com.quavitia.kingbed.QueryHotelActivity;
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.ShowMapActivity;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.adapter.HotelRoomListAdapter;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.HotelDetail;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.client.BaseQueryResult;
import com.quavitia.kingbed.bean.client.QueryHotelDetailResult;
import com.quavitia.kingbed.bean.query.HotelDetailQueryParam;
import com.quavitia.kingbed.bean.query.QueryListener;
import com.quavitia.kingbed.custom.CustomToast;
import com.quavitia.kingbed.dialog.CallTelNumber;
import com.quavitia.kingbed.dialog.LoadingDialog;
import com.quavitia.kingbed.model.QueryModel;
import com.quavitia.kingbed.util.Sp;
import com.scliang.libs.util.SclTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 酒店详情页面：酒店名称、地址、电话、价格和房型，
 * 并可进入图片、点评、预订、地图页面，以及收藏/取消收藏酒店
 */
public class QueryHotelDetailsActivity extends HomeSubmitLogActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys for the comment, booking and image pages.
	 */
	public static String HOTEL_ID = "hotel_id";

	public static String HOTEL_DEAULT_ROOM = "hotel_deault_room";

	public static String HOTEL_BOOKURL = "hotel_bookurl";

	public static String HOTEL_IMAGELIST = "hotel_imagelist";

	private TheApplication mApplication;

	private QueryModel mQueryModel;

	private Handler mHandler;

	private LoadingDialog mLoadingDialog;

	/**
	 * 从列表、周边、地图或收藏传入的酒店
	 */
	private Hotel mHotel;

	/**
	 * May be null, for example when the page is opened from the favourites list, which passes no
	 * filter.
	 */
	private HotelFilter mHotelFilter;

	/**
	 * 查询成功后的酒店详情
	 */
	private HotelDetail mHotelDetail;

	private HotelRoomListAdapter mHotelRoomListAdapter;

	private TextView mNameText, mAddressText, mPriceText, mTelText, mPicAmountText, mScoreText;

	private ImageView mCollectImage;

	private ListView mRoomList;

	private View mNoRoomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_details_activity);
		// initData must run first because initUI reads mHotel, and query runs last because its
		// listener uses the dialog built in initUI.
		initData();
		initUI();
		query();
	}

	private void initData() {
		mApplication = (TheApplication) getApplication();
		mQueryModel = mApplication.getQueryModel();
		mHandler = new Handler();
		mHotelRoomListAdapter = new HotelRoomListAdapter(mApplication);
		mHotel = getIntent().getParcelableExtra(QueryHotelListResultActivity.HOTEL_ITEM);
		mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		// An empty Hotel keeps the view code free of null checks; with no id, query returns early
		// and the page shows blanks.
		if (mHotel == null) {
			mHotel = new Hotel();
		}

		/******************************* 程序退出关闭所有的页面 ***************************************/
		List<Activity> mListActivty = mApplication.getActivityList();
		if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		/******************************* 程序退出关闭所有的页面 ***************************************/
	}

	private void initUI() {
		Button mReturn = (Button) findViewById(R.id.return_button);
		Button mCallBtn = (Button) findViewById(R.id.left_button);
		Button mHomeBtn = (Button) findViewById(R.id.right_button);
		TextView mTitle = (TextView) findViewById(R.id.text_title);
		mNameText = (TextView) findViewById(R.id.hotel_name);
		mAddressText = (TextView) findViewById(R.id.address_message);
		mPriceText = (TextView) findViewById(R.id.price_text);
		mTelText = (TextView) findViewById(R.id.orderbyTelNumber);
		mPicAmountText = (TextView) findViewById(R.id.show_amount_pic);
		mScoreText = (TextView) findViewById(R.id.show_score_text);
		mCollectImage = (ImageView) findViewById(R.id.collect_image);
		mRoomList = (ListView) findViewById(R.id.list_layout);
		mNoRoomLayout = findViewById(R.id.no_fangxing_layout_list);

		mReturn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));
		mCallBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_telphone));
		mHomeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return_home));
		mTitle.setText("酒店详情");

		mReturn.setOnClickListener(this);
		mCallBtn.setOnClickListener(this);
		mHomeBtn.setOnClickListener(this);
		findViewById(R.id.call_layout).setOnClickListener(this);
		findViewById(R.id.map_hotel_layout).setOnClickListener(this);
		findViewById(R.id.hotel_pic_layout).setOnClickListener(this);
		findViewById(R.id.comment_layout).setOnClickListener(this);
		findViewById(R.id.collect_layout).setOnClickListener(this);
		findViewById(R.id.book_hotel).setOnClickListener(this);
		mRoomList.setOnItemClickListener(this);
		mRoomList.setAdapter(mHotelRoomListAdapter);

		// 查询返回前先显示列表中已有的酒店信息
		mNameText.setText(mHotel.mName);
		mAddressText.setText(mHotel.mHoteladdress);
		showPrice(mHotel.mPrice);
		// The favourite star reflects Sp at open time, before any query runs.
		showCollect();

		// Cancelling the loading dialog stops the detail query and closes the page.
		mLoadingDialog = new LoadingDialog(this, getResources().getString(R.string.loading_data_waite), false, new Runnable() {
			@Override
			public void run() {
				if (mQueryModel != null)
					mQueryModel.stopQueryHotelDetail();
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the dialog is dismissed on pause; the query is not stopped here, so its callbacks
		// can still arrive.
		cancelDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any detail query when the page goes away, whether or not one was started.
		mQueryModel.stopQueryHotelDetail();
	}

	/**
	 * 按筛选条件中的入离日期查询酒店详情；没有日期（如从收藏进入）时按首页的默认日期查询
	 */
	private void query() {
		// Without an id no request is made, so the loading dialog never appears.
		if (SclTools.isEmpty(mHotel.mId)) {
			return;
		}
		mApplication.getClientModel().initByActivity(this);
		HotelDetailQueryParam param = new HotelDetailQueryParam(this);
		param.mHotelid = mHotel.mId;
		long checkin = mHotelFilter != null ? mHotelFilter.getCheckInTime() : 0;
		long checkout = mHotelFilter != null ? mHotelFilter.getCheckOutTime() : 0;
		// Falls back when either time is missing or checkout is not after checkin. Times are Unix
		// seconds: the calendar moves to tomorrow and resets to 00:00:00 local time, and one more
		// day gives checkout. For example, opened at 15:30 on the 10th, checkin is 00:00 on the
		// 11th and checkout is 00:00 on the 12th.
		if (checkin <= 0 || checkout <= checkin) {
			// 与首页的默认日期相同：明天入住，住一晚
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, 1);
			day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
			checkin = day.getTimeInMillis() / 1000;
			day.add(Calendar.DAY_OF_MONTH, 1);
			checkout = day.getTimeInMillis() / 1000;
		}
		// The request takes both times as decimal strings.
		param.checkin = "" + checkin;
		param.checkout = "" + checkout;
		param.mHandler = mHandler;
		param.mQueryListener = mQueryDetailListener;
		mQueryModel.queryHotelDetail(param);
	}

	private QueryListener mQueryDetailListener = new QueryListener() {

		@Override
		public void onQueryStart() {
			// Guarded so a dialog that is already showing is not shown again.
			if (mLoadingDialog != null && !mLoadingDialog.isShowing())
				mLoadingDialog.show();
		}

		@Override
		public void onQueryError(String errorCode) {
			// The dialog is closed first for every error; codes not listed below only close it.
			cancelDialog();
			// 20000：认证码已更新，重新查询
			if ("20000".equals(errorCode)) {
				query();
			} else if ("10002".equals(errorCode) || "10003".equals(errorCode)) {
				// 10002 and 10003 are reported as a network timeout, and the room area switches to
				// the no-room layout.
				CustomToast.show(QueryHotelDetailsActivity.this, getResources().getString(R.string.network_timeout));
				noRoom();
			} else if ("10006".equals(errorCode)) {
				CustomToast.show(QueryHotelDetailsActivity.this, getResources().getString(R.string.error_parameter));
				noRoom();
			}
		}

		@Override
		public void onQueryEnd(BaseQueryResult queryResult) {
			cancelDialog();
			// Only a 10000 result that carries a detail counts as success; anything else shows the
			// no-room layout.
			if (queryResult != null && queryResult.requestIs10000()
					&& ((QueryHotelDetailResult) queryResult).getHotelDetail() != null) {
				setDetail(((QueryHotelDetailResult) queryResult).getHotelDetail());
			} else {
				noRoom();
			}
		}

		@Override
		public void onQueryCanceled() {
			cancelDialog();
		}
	};

	/**
	 * 显示查询到的酒店详情
	 */
	private void setDetail(HotelDetail detail) {
		// Stored before the views are filled, because getTelNumber reads mHotelDetail.
		mHotelDetail = detail;
		// 收藏和地图使用详情中的最新信息
		mHotel.mName = detail.mName;
		mHotel.mHoteladdress = detail.mAddress;
		mHotel.mPrice = detail.mPrice;
		mHotel.mTelephone = detail.mTelephone;
		mHotel.mExt = detail.mExt;
		mHotel.mGrade = detail.mGrade;
		mHotel.daodaoScore = detail.mScore;
		mHotel.mLa = detail.mLa;
		mHotel.mLo = detail.mLo;
		mNameText.setText(detail.mName);
		mAddressText.setText(detail.mAddress);
		mTelText.setText(getTelNumber());
		showPrice(detail.mPrice);
		// mImages and mRooms are used without null checks, so the result must supply both lists.
		mPicAmountText.setText(detail.mImages.size() + "张图片");
		mScoreText.setText(SclTools.isEmpty(detail.mScore) ? "暂无评分" : detail.mScore + "分");
		mHotelRoomListAdapter.setItems(detail.mRooms);
		if (detail.mRooms.size() > 0) {
			mRoomList.setVisibility(View.VISIBLE);
			mNoRoomLayout.setVisibility(View.GONE);
		} else {
			noRoom();
		}
	}

	private void showPrice(String price) {
		// A price of 299 shows as ￥299起; an empty price clears the text.
		mPriceText.setText(SclTools.isEmpty(price) ? "" : "￥" + price + "起");
	}

	private void noRoom() {
		mRoomList.setVisibility(View.GONE);
		mNoRoomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 酒店电话，有分机号时为"电话,分机号"；酒店没有电话时用默认房间的客服电话
	 */
	private String getTelNumber() {
		// For example, telephone 0755-1234 with extension 88 gives 0755-1234,88. Before the query
		// succeeds, this returns null.
		if (mHotelDetail != null && !SclTools.isEmpty(mHotelDetail.mTelephone)) {
			if (!SclTools.isEmpty(mHotelDetail.mExt)) {
				return mHotelDetail.mTelephone + "," + mHotelDetail.mExt;
			}
			return mHotelDetail.mTelephone;
		}
		if (mHotelDetail != null && mHotelDetail.mDefaultRoom != null) {
			return mHotelDetail.mDefaultRoom.getmDefaultOtatelphone();
		}
		return null;
	}

	private void callPhone() {
		String tel = getTelNumber();
		// Nothing happens when no number is known, for example before the detail arrives.
		if (!SclTools.isEmpty(tel)) {
			CallTelNumber callTelNumber = new CallTelNumber(this, mHandler);
			callTelNumber.callTel(tel);
		}
	}

	/**
	 * 打开预订页面：房型有自己的预订地址时用房型的，否则用酒店的
	 */
	private void openBook(String url) {
		// The hotel's URL applies only once the detail is loaded; with neither URL, the tap does
		// nothing.
		if (SclTools.isEmpty(url) && mHotelDetail != null) {
			url = mHotelDetail.mBookUrl;
		}
		if (!SclTools.isEmpty(url)) {
			Intent intent = new Intent(this, ShowOtaBookActivity.class);
			intent.putExtra(HOTEL_BOOKURL, url);
			startActivity(intent);
		}
	}

	/**
	 * 收藏列表中是否已有本酒店（按酒店id）
	 */
	private int indexOfCollect(List<Hotel> hotels) {
		for (int i = 0; i < hotels.size(); i++) {
			// A hotel without an id never matches, so -1 is returned.
			if (mHotel.mId != null && mHotel.mId.equals(hotels.get(i).mId)) {
				return i;
			}
		}
		return -1;
	}

	private void showCollect() {
		boolean collected = indexOfCollect(Sp.getMyCollectHotels()) >= 0;
		mCollectImage.setImageResource(collected ? R.drawable.star02 : R.drawable.star01);
	}

	/**
	 * 未收藏时加入收藏，已收藏时取消收藏
	 */
	private void collectHotel() {
		// Hotels without an id are never saved, since indexOfCollect could not find them again to
		// remove them.
		if (SclTools.isEmpty(mHotel.mId)) {
			return;
		}
		List<Hotel> hotels = Sp.getMyCollectHotels();
		int index = indexOfCollect(hotels);
		if (index >= 0) {
			// The whole list is read, changed and written back, and showCollect then re-reads it,
			// so the star matches what is stored.
			hotels.remove(index);
			CustomToast.show(this, "已取消收藏");
		} else {
			mHotel.isChecked = false;
			hotels.add(mHotel);
			CustomToast.show(this, "收藏成功");
		}
		Sp.putMyCollectHotels(hotels);
		showCollect();
	}

	/**
	 * 在地图上显示本酒店
	 */
	private void showMap() {
		// Needs a loaded detail with coordinates other than 0,0. Passing the single hotel with
		// "detail" as "flag_from" makes ShowMapActivity draw only this hotel.
		if (mHotelDetail == null || (mHotelDetail.mLa == 0 && mHotelDetail.mLo == 0)) {
			return;
		}
		ArrayList<Hotel> hotels = new ArrayList<Hotel>();
		hotels.add(mHotel);
		Intent intent = new Intent(this, ShowMapActivity.class);
		intent.putParcelableArrayListExtra("hotle_list", hotels);
		intent.putExtra("flag_from", "detail");
		intent.putExtra("titel_name", mHotelDetail.mName);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_button:
			finish();
			break;
		case R.id.right_button:
			// Closes every activity except QueryHotelActivity, taking the user back to that page.
			mApplication.closeAllActivityExcept(QueryHotelActivity.class);
			break;
		case R.id.left_button:
		case R.id.call_layout:
			callPhone();
			break;
		case R.id.hotel_pic_layout:
			// Pictures open only after the detail has loaded and has at least one image.
			if (mHotelDetail != null && mHotelDetail.mImages.size() > 0) {
				Intent intent = new Intent(this, HotelImageListActivity.class);
				intent.putParcelableArrayListExtra(HOTEL_IMAGELIST, mHotelDetail.mImages);
				startActivity(intent);
			}
			break;
		case R.id.comment_layout:
			Intent comment = new Intent(this, HotelCommentActivity.class);
			comment.putExtra(HOTEL_ID, mHotel.mId);
			// The default room is added only when the detail has loaded; the hotel id is always
			// sent.
			if (mHotelDetail != null) {
				comment.putExtra(HOTEL_DEAULT_ROOM, mHotelDetail.mDefaultRoom);
			}
			startActivity(comment);
			break;
		case R.id.book_hotel:
			openBook(null);
			break;
		case R.id.map_hotel_layout:
			showMap();
			break;
		case R.id.collect_layout:
			collectHotel();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A room row opens that room's booking URL, and openBook falls back to the hotel's URL.
		openBook(mHotelRoomListAdapter.getItem(position).mBookUrl);
	}

	private void cancelDialog() {
		// Runs only while the dialog is showing, so a second call does nothing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
	}
}
