/*
 * Price range picker that lists the price options stored in LandmarkSp and marks the one matching
 * the filter's current price title. A tap writes that option's value and title into the caller's
 * HotelFilter, returns the filter with HOTELPRICE_RESULT_OK (4001) and closes the screen. The
 * return button closes with the default cancelled result.
 */
package com.quavitia.kingbed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.kingbed.adapter.HotelPriceAdapter;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.NewLandmark;
import com.quavitia.kingbed.util.LandmarkSp;
import com.scliang.libs.util.SclTools;

import java.util.List;

public class ChoosePriceActivity extends HomeSubmitLogActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/* 返回价格的 ResultCode */
	public static final int HOTELPRICE_RESULT_OK = 4001;
	public static String HOTEL_PRICE = "hotel_price";
	public static String LAST_CHOOSE_STAR = "last_choose_star";

	private TheApplication mApplication;
	private String headName;
	private ListView mStarList;
	private HotelPriceAdapter mHotelStarAdapter;
	private HotelFilter mHotelFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_price_activity);
		mApplication = (TheApplication) getApplication();
		
		headName = getIntent().getStringExtra(QueryHotelActivity.HEAD_TITLE);
		mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		mHotelStarAdapter = new HotelPriceAdapter(mApplication);
		List<Activity> mListActivty = mApplication.getActivityList();
		// Registers this screen in the application-wide activity list unless the running class is
		// QueryHotelActivity.
		if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		initUI();
		setOnClickListner();
	}

	private void initUI() {
		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);

		Button mReturnButton = (Button) findViewById(R.id.return_button);
		TextView mTitleText = (TextView) findViewById(R.id.text_title);
		mStarList = (ListView) findViewById(R.id.price_list);

		mReturnButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_return));
		mReturnButton.setOnClickListener(this);
		// The title keeps its layout text when no HEAD_TITLE extra is given.
		if (!SclTools.isEmpty(headName)) {
			mTitleText.setText(headName);
		}
	}

	private void setOnClickListner() {
		mStarList.setOnItemClickListener(this);
		// With no price list the adapter is never attached, so the list stays empty and no item
		// click can occur.
		if (LandmarkSp.getHotelPriceList() != null
				&& LandmarkSp.getHotelPriceList().size() > 0) {
			mHotelStarAdapter.setItems(LandmarkSp.getHotelPriceList(), mHotelFilter.getPriceValue());
			mStarList.setAdapter(mHotelStarAdapter);
		}
	}

	// Item点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mHotelStarAdapter != null) {
			mHotelStarAdapter.updateChecked(position, true);
			Intent starIntent = new Intent();
			NewLandmark mNewLandmark = (NewLandmark) mHotelStarAdapter.getItem(position);
			// getPriceValue later holds the title stored here, which setItems uses to mark this
			// choice the next time the screen opens.
			mHotelFilter.setPrice(mNewLandmark.getValue());
			mHotelFilter.setPriceValue(mNewLandmark.getTitle());
			starIntent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			setResult(HOTELPRICE_RESULT_OK, starIntent);
			finish();
		}
	}

	// 监听事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_button:
			finish();
			break;
		default:
			break;
		}
	}

}
