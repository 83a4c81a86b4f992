/*
 * Lists the hotels saved from the detail page. The list is rebuilt from Sp in onResume, so a hotel
 * removed on the detail page is gone when the user comes back. Tapping a row opens
 * QueryHotelDetailsActivity with that hotel under HOTEL_ITEM.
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

import com.quavitia.kingbed.activity.result.QueryHotelDetailsActivity;
import com.quavitia.kingbed.activity.result.QueryHotelListResultActivity;
import com.quavitia.kingbed.adapter.HotelListAdapter;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.util.Sp;

import java.util.List;

/**
 * 我的收藏：列出详情页收藏的酒店（Sp.getMyCollectHotels），点击进入酒店详情；没有收藏时显示提示
 */
public class MyFavoriteHotelActivity extends HomeSubmitLogActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TheApplication mApplication;

	private HotelListAdapter mHotelListAdapter;

	private ListView mListView;

	private View mNoCollectLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfavorite_hotel_activity);
		mApplication = (TheApplication) getApplication();
		mHotelListAdapter = new HotelListAdapter(mApplication, this, "hotel_list");

		/******************************* 程序退出关闭所有的页面 ***************************************/
		List<Activity> mListActivty = mApplication.getActivityList();
		// Registration is skipped only when the runtime class is QueryHotelActivity, so this
		// screen is always added to the list used to close all pages.
		if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		/******************************* 程序退出关闭所有的页面 ***************************************/

		Button mReturn = (Button) findViewById(R.id.return_button);
		mReturn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));
		mReturn.setOnClickListener(this);
		((TextView) findViewById(R.id.text_title)).setText("我的收藏");
		mListView = (ListView) findViewById(R.id.myfavorite_listview);
		mNoCollectLayout = findViewById(R.id.no_collect_layout);
		mListView.setAdapter(mHotelListAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页面都重新读取，详情页取消的收藏随即消失
		List<Hotel> hotels = Sp.getMyCollectHotels();
		mHotelListAdapter.setItems(hotels, false, null);
		// Exactly one of the empty hint and the list is visible, depending on whether any saved
		// hotel exists.
		mNoCollectLayout.setVisibility(hotels.size() > 0 ? View.GONE : View.VISIBLE);
		mListView.setVisibility(hotels.size() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, QueryHotelDetailsActivity.class);
		// The detail page reads this extra in initData and falls back to an empty Hotel if it is
		// missing.
		intent.putExtra(QueryHotelListResultActivity.HOTEL_ITEM, mHotelListAdapter.getItem(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The return button only finishes; no result is set.
		if (v.getId() == R.id.return_button) {
			finish();
		}
	}
}
