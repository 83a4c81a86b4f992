/*
 * Collects the price, grade, brand and facility filters for the list or nearby page. Each button
 * opens a chooser with the current HotelFilter and the shared REQUEST_CHOOSE code, and
 * onActivityResult takes back whatever filter returns and refreshes the rows through showLists.
 * The rows depend on filter lists cached in LandmarkSp, which belong to a single city. When
 * "checkin_city" differs from that city, queryLists first fetches and caches the new city's lists,
 * and onDestroy stops a query that is still running.
 */
package com.quavitia.kingbed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.client.BaseQueryResult;
import com.quavitia.kingbed.bean.client.QueryBrandsByCityResult;
import com.quavitia.kingbed.bean.query.QueryBrandsByCityParams;
import com.quavitia.kingbed.bean.query.QueryListener;
import com.quavitia.kingbed.custom.CustomToast;
import com.quavitia.kingbed.util.LandmarkSp;
import com.scliang.libs.util.SclTools;

import java.util.List;

/**
 * 列表页（"flag_page"="hotel_list"）和附近页（"hotel_around"）的筛选页：价格、星级、品牌、设施，
 * 各项打开对应的选择页，选项是"checkin_city"这个城市缓存在LandmarkSp中的列表；
 * 缓存的不是该城市时先请求该城市的列表。
 * 返回键或确定按钮以3000返回筛选条件，IS_CHANGE_SHAIXUANBG表示条件是否改过。
 */
public class SiftListAndAroundActivty extends HomeSubmitLogActivity implements View.OnClickListener {

	public static final int RESULT_SIFT = 3000;
	/**
	 * Intent extra that tells the caller whether any chooser returned a filter.
	 */
	public static final String IS_CHANGE_SHAIXUANBG = "IS_CHANGE_SHAIXUANBG";
	/**
	 * One request code serves all choosers; the returned filter is handled the same way whichever
	 * chooser sent it.
	 */
	private static final int REQUEST_CHOOSE = 3100;

	private TheApplication mApplication;
	private HotelFilter mHotelFilter;
	private String mCity;
	/**
	 * Set on the first returned filter, even if its values equal the old ones.
	 */
	private boolean IS_CHANGE = false;
	/**
	 * Lets onDestroy stop the brand query only if one was started.
	 */
	private boolean mQueryStarted = false;

	private RelativeLayout mPriceLayout;
	private RelativeLayout mGradeLayout;
	private RelativeLayout mBrandLayout;
	private RelativeLayout mFacilityLayout;
	private Button mPriceButton;
	private Button mGradeButton;
	private Button mBrandButton;
	private Button mFacilityButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sift_list_around);
		mApplication = (TheApplication) getApplication();
		List<Activity> mListActivty = mApplication.getActivityList();
		mListActivty.add(this);
		mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		// Without an incoming filter, the page starts from a new HotelFilter, so the choosers
		// always receive a non-null filter.
		if (mHotelFilter == null) {
			mHotelFilter = new HotelFilter();
		}
		mCity = getIntent().getStringExtra("checkin_city");

		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText("hotel_around".equals(getIntent().getStringExtra("flag_page")) ? R.string.around_custom_select
				: R.string.custom_select);
		Button returnButton = (Button) findViewById(R.id.return_button);
		returnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));
		returnButton.setOnClickListener(this);
		findViewById(R.id.ensure_button).setOnClickListener(this);
		mPriceLayout = (RelativeLayout) findViewById(R.id.price_layout);
		mGradeLayout = (RelativeLayout) findViewById(R.id.star_layout);
		mBrandLayout = (RelativeLayout) findViewById(R.id.brand_layout);
		mFacilityLayout = (RelativeLayout) findViewById(R.id.facilities_layout);
		mPriceButton = (Button) findViewById(R.id.hotel_price_button);
		mGradeButton = (Button) findViewById(R.id.star_rated_button);
		mBrandButton = (Button) findViewById(R.id.hotel_brand_button);
		mFacilityButton = (Button) findViewById(R.id.hotel_facilities_button);
		mPriceButton.setOnClickListener(this);
		mGradeButton.setOnClickListener(this);
		mBrandButton.setOnClickListener(this);
		mFacilityButton.setOnClickListener(this);

		// An empty city, or one matching the cached city, uses the cache directly; otherwise
		// showLists waits for onQueryEnd.
		if (SclTools.isEmpty(mCity) || mCity.equals(LandmarkSp.getCheckinCity())) {
			showLists();
		} else {
			// 各行在布局中默认隐藏，列表到了再显示
			queryLists();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueryStarted) {
			mApplication.getQueryModel().stopQueryBrandsList();
		}
	}

	private void queryLists() {
		// Set before the request, so onDestroy stops it even if no callback has arrived yet.
		mQueryStarted = true;
		QueryBrandsByCityParams params = new QueryBrandsByCityParams(mApplication);
		params.setmCity(mCity);
		// The Handler is bound to the calling thread's looper and handed to the query model
		// together with the listener.
		params.mHandler = new Handler();
		params.mQueryListener = mQueryBrandsListener;
		mApplication.getQueryModel().queyrBrandsList(params);
	}

	// 没有选项的行隐藏；按钮显示当前的选择
	private void showLists() {
		// A row is hidden when its cached list is null or empty; each button shows the selected
		// name, or 不限 when nothing is selected.
		mPriceLayout.setVisibility(isEmpty(LandmarkSp.getHotelPriceList()) ? View.GONE : View.VISIBLE);
		mGradeLayout.setVisibility(isEmpty(LandmarkSp.getHotelGradeList()) ? View.GONE : View.VISIBLE);
		mBrandLayout.setVisibility(isEmpty(LandmarkSp.getHotelBrandList()) ? View.GONE : View.VISIBLE);
		mFacilityLayout.setVisibility(isEmpty(LandmarkSp.getFacilityList()) ? View.GONE : View.VISIBLE);
		mPriceButton.setText(label(mHotelFilter.getPriceValue()));
		mGradeButton.setText(label(mHotelFilter.getGradeValue()));
		mBrandButton.setText(label(mHotelFilter.getBrandIdValue()));
		mFacilityButton.setText(label(mHotelFilter.getServingsValue()));
	}

	private static boolean isEmpty(List<?> list) {
		return list == null || list.size() <= 0;
	}

	private static String label(String value) {
		return SclTools.isEmpty(value) ? "不限" : value;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.hotel_price_button: {
			Intent intent = new Intent(this, ChoosePriceActivity.class);
			intent.putExtra(QueryHotelActivity.HEAD_TITLE, "价格筛选");
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(intent, REQUEST_CHOOSE);
			break;
		}
		case R.id.star_rated_button:
		case R.id.hotel_facilities_button: {
			// Grade and facilities share one chooser, told apart by "flag_from".
			boolean grade = view.getId() == R.id.star_rated_button;
			Intent intent = new Intent(this, ChooseNewLandmarkActivity.class);
			intent.putExtra("flag_from", grade ? "grade" : "facilities");
			intent.putExtra(QueryHotelActivity.HEAD_TITLE, grade ? "酒店星级" : "酒店设施");
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(intent, REQUEST_CHOOSE);
			break;
		}
		case R.id.hotel_brand_button: {
			Intent intent = new Intent(this, ChoooseHotelBrandActivity.class);
			intent.putExtra(QueryHotelActivity.HEAD_TITLE, "品牌筛选");
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			startActivityForResult(intent, REQUEST_CHOOSE);
			break;
		}
		// Return and confirm both go through returnBack, so every exit hands the current filter
		// back.
		case R.id.return_button:
		case R.id.ensure_button:
			returnBack();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择页带着改过的筛选条件返回（价格4001、星级8001、设施8006、品牌6001）；直接返回的不带数据。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is 0 and the choosers' result codes are non-zero, so any chooser that
		// set a result with data passes this check; a missing filter extra leaves the page
		// unchanged.
		if (requestCode == REQUEST_CHOOSE && resultCode != RESULT_CANCELED && data != null) {
			HotelFilter filter = data.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
			if (filter != null) {
				// The returned filter replaces the old one wholesale, since the chooser edited an
				// unparcelled copy of it.
				mHotelFilter = filter;
				IS_CHANGE = true;
				showLists();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the activity finishes through returnBack with RESULT_SIFT
		// instead of the default cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnBack() {
		Intent intent = new Intent();
		intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
		intent.putExtra(IS_CHANGE_SHAIXUANBG, IS_CHANGE);
		setResult(RESULT_SIFT, intent);
		finish();
	}

	/**
	 * 该城市的筛选列表，与首页一样全部缓存到LandmarkSp（缓存的列表始终属于getCheckinCity()这个城市）。
	 */
	private QueryListener mQueryBrandsListener = new QueryListener() {
		@Override
		public void onQueryStart() {
		}

		@Override
		public void onQueryCanceled() {
		}

		@Override
		public void onQueryEnd(BaseQueryResult result) {
			// A failed or non-10000 result leaves the rows hidden and the cache untouched.
			if (result == null || !result.requestIs10000()) {
				return;
			}
			QueryBrandsByCityResult brands = (QueryBrandsByCityResult) result;
			// The city is saved together with its lists, so reopening the page for the same city
			// skips the query.
			LandmarkSp.putCheckinCity(mCity);
			LandmarkSp.putHotelPriceList(brands.getPriceList());
			LandmarkSp.putHotelGradeList(brands.getGradeList());
			LandmarkSp.putHotelBrandsList(brands.getHotelBrandList());
			LandmarkSp.putCitySubwayList(brands.getSubwayAreaList());
			LandmarkSp.putTrafficList(brands.getTrafficList());
			LandmarkSp.putScenicList(brands.getArounScenicList());
			LandmarkSp.putBusinessAreaList(brands.getBusinessAreaList());
			LandmarkSp.putPowerAreaList(brands.getPowerAreaList());
			LandmarkSp.putHotAreaList(brands.getHotelLandmarkList());
			LandmarkSp.putShoolAreaList(brands.getSchoolAreaList());
			LandmarkSp.putHospitalAreaList(brands.getHospitalAreaList());
			LandmarkSp.putHotelFacility(brands.getHotelFacility());
			showLists();
		}

		@Override
		public void onQueryError(String errorCode) {
			// Any other error code only shows a timeout toast and leaves the rows hidden.
			if ("20000".equals(errorCode)) {
				// 验证码已更新，重新请求
				queryLists();
			} else {
				CustomToast.show(SiftListAndAroundActivty.this, getResources().getString(R.string.network_timeout));
			}
		}
	};
}
