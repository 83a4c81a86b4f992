/*
 * Single-choice list screen for either hotel star grade or hotel facilities, chosen by the
 * "flag_from" extra ("grade" or "facilities"). onCreate reads the flag and the caller's
 * HotelFilter and loads the matching option list from LandmarkSp. setOnClickListener then hands
 * that list to the adapter with the filter's current display value, so that entry shows as chosen.
 * Tapping an entry writes its value and title into the filter and returns it with NEWLANDMAI_GRADE
 * or NEWLANDMAI_FACILITIES. The return button closes without setting a result.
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

import com.quavitia.kingbed.adapter.PriceListGuoLvAdapter;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.NewLandmark;
import com.quavitia.kingbed.util.LandmarkSp;
import com.scliang.libs.util.SclTools;

import java.util.List;

public class ChooseNewLandmarkActivity extends HomeSubmitLogActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/** 酒店星级 */
	public static final int NEWLANDMAI_GRADE = 8001;
	/** 酒店设施 */
	public static final int NEWLANDMAI_FACILITIES = 8006;

	private TheApplication mApplication;
	private String headName;
	private String lastChoose;
	private String flag;
	private List<NewLandmark> priceNew;
	private HotelFilter mHotelFilter;
	private Button mReturnButton;
	private TextView mHeadNameText;
	private ListView mPriceList;
	private PriceListGuoLvAdapter mPriceListGuoLvAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_price_activity);

		mApplication = (TheApplication) getApplication();
		List<Activity> mListActivty = mApplication.getActivityList();
		if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		flag = getIntent().getStringExtra("flag_from");
		mHotelFilter = getIntent().getParcelableExtra(
				QueryHotelActivity.HOTELFILTER_SELECT);

		// With any other flag, priceNew and lastChoose stay null and a tap finishes without
		// setting a result.
		if (!SclTools.isEmpty(flag)) {
			if (flag.equals("grade")) {
				priceNew = LandmarkSp.getHotelGradeList();
			} else if (flag.equals("facilities")) {
				priceNew = LandmarkSp.getFacilityList();

			}
		}
		headName = getIntent().getStringExtra(QueryHotelActivity.HEAD_TITLE);
		mPriceListGuoLvAdapter = new PriceListGuoLvAdapter(mApplication);
		initUI();
		setOnClickListener();
	}

	private void initUI() {
		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);

		mReturnButton = (Button) findViewById(R.id.return_button);
		mPriceList = (ListView) findViewById(R.id.price_list);
		mHeadNameText = (TextView) findViewById(R.id.text_title);

		mReturnButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_return));

	}

	private void setOnClickListener() {
		mPriceList.setOnItemClickListener(this);
		mReturnButton.setOnClickListener(this);

		if (!SclTools.isEmpty(flag) && flag.equals("grade")) {
			// getGradeValue holds the title that onItemClick stored, so the adapter matches the
			// previous choice by title rather than by code value.
			lastChoose = mHotelFilter.getGradeValue();
		} else if (!SclTools.isEmpty(flag) && flag.equals("facilities")) {
			lastChoose = mHotelFilter.getServingsValue();
		}
		mPriceListGuoLvAdapter.setItems(priceNew, lastChoose);
		mPriceList.setAdapter(mPriceListGuoLvAdapter);
		mHeadNameText.setText(headName);
	}

	// List监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mPriceListGuoLvAdapter != null) {
			// Marks the tapped row checked before the screen closes.
			mPriceListGuoLvAdapter.updateChecked(position, true);
			NewLandmark landmark = (NewLandmark) mPriceListGuoLvAdapter
					.getItem(position);
			Intent intent = new Intent();
			if (!SclTools.isEmpty(flag) && flag.equals("grade")) {
				if (landmark != null) {
					// The filter keeps the option's value for the query and its title for labels,
					// which ChooseKeywordActivity shows on its buttons.
					mHotelFilter.setGrade(landmark.getValue());
					mHotelFilter.setGradeValue(landmark.getTitle());
				}
				intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,
						mHotelFilter);
				setResult(NEWLANDMAI_GRADE, intent);
			} else if (!SclTools.isEmpty(flag) && flag.equals("facilities")) {
				if (landmark != null) {
					mHotelFilter.setServings(landmark.getValue());
					mHotelFilter.setServingsValue(landmark.getTitle());
				}
				intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,
						mHotelFilter);
				setResult(NEWLANDMAI_FACILITIES, intent);
			}
			finish();
		}
	}

	// 监听事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_button:
			// Finishing without setResult leaves the default RESULT_CANCELED, so the caller gets
			// no new filter.
			finish();
			break;
		default:
			break;
		}
	}
}
