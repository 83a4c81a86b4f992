/*
 * Lets the user pick a hotel brand. The brand groups cached in LandmarkSp are flattened into two
 * parallel lists: one row per group on the left, and that group's brands on the right. Tapping a
 * group calls showGroup to refill the right list. Tapping a brand writes its value and title into
 * the incoming HotelFilter and finishes with that filter as the result. The filter extra must be
 * present, because both the selection check and the result use it.
 */
package com.quavitia.kingbed;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 品牌筛选：左边是品牌分组(LandmarkSp.getHotelBrandList 中每组的名称)，右边是所选分组的品牌。
 * 点选品牌后把品牌id和名称放入筛选条件，以 HOTELBRAND_RESULT_OK 返回。
 */
public class ChoooseHotelBrandActivity extends HomeSubmitLogActivity implements
		View.OnClickListener {

	/**
	 * Result code the caller receives along with the updated filter; leaving through the return
	 * button sets no result.
	 */
	public static final int HOTELBRAND_RESULT_OK = 6001;

	private HotelFilter mHotelFilter;
	/**
	 * Parallel to mGroupBrands: index i here is the label row for the brand list at index i there.
	 */
	private List<NewLandmark> mGroupItems = new ArrayList<NewLandmark>();
	private List<List<NewLandmark>> mGroupBrands = new ArrayList<List<NewLandmark>>();
	private HotelPriceAdapter mGroupAdapter;
	private HotelPriceAdapter mBrandAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_hotelbrand_activity);
		TheApplication mApplication = (TheApplication) getApplication();
		mApplication.getActivityList().add(this);
		mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);

		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);
		Button returnButton = (Button) findViewById(R.id.return_button);
		returnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));
		returnButton.setOnClickListener(this);
		String title = getIntent().getStringExtra(QueryHotelActivity.HEAD_TITLE);
		((TextView) findViewById(R.id.text_title)).setText(SclTools.isEmpty(title) ? "品牌筛选" : title);

		// 分组按保存的顺序展开；当前已选品牌所在的组先显示
		int current = 0;
		List<Map<String, List<NewLandmark>>> brandGroups = LandmarkSp.getHotelBrandList();
		if (brandGroups != null) {
			for (Map<String, List<NewLandmark>> group : brandGroups) {
				for (Map.Entry<String, List<NewLandmark>> entry : group.entrySet()) {
					List<NewLandmark> brands = entry.getValue() == null
							? new ArrayList<NewLandmark>() : entry.getValue();
					// A brand matches when its title equals the filter's stored brand name.
					// current is read before the group is appended, so it equals that group's
					// future index. Example: if the second group holds the match,
					// mGroupItems.size() is 1 at that moment, so current becomes 1. With several
					// matches, the last matching group wins.
					for (NewLandmark brand : brands) {
						if (brand.getTitle() != null
								&& brand.getTitle().equals(mHotelFilter.getBrandIdValue())) {
							current = mGroupItems.size();
						}
					}
					// Group rows carry only the map key as title, with a null value.
					mGroupItems.add(new NewLandmark(entry.getKey(), null));
					mGroupBrands.add(brands);
				}
			}
		}

		mGroupAdapter = new HotelPriceAdapter(mApplication);
		mGroupAdapter.setItems(mGroupItems, null);
		mBrandAdapter = new HotelPriceAdapter(mApplication);
		ListView groupList = (ListView) findViewById(R.id.left_list);
		groupList.setAdapter(mGroupAdapter);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showGroup(position);
			}
		});
		ListView brandList = (ListView) findViewById(R.id.right_list);
		brandList.setAdapter(mBrandAdapter);
		brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The brand's value becomes the filter's brand id, and its title becomes the name
				// the sift page later shows on its brand button.
				NewLandmark brand = (NewLandmark) mBrandAdapter.getItem(position);
				mHotelFilter.setBrandId(brand.getValue());
				mHotelFilter.setBrandIdValue(brand.getTitle());
				Intent data = new Intent();
				data.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
				setResult(HOTELBRAND_RESULT_OK, data);
				finish();
			}
		});
		// Skipped when there are no groups, since showGroup indexes mGroupBrands directly.
		if (!mGroupItems.isEmpty()) {
			showGroup(current);
		}
	}

	private void showGroup(int position) {
		// Marks the group row as checked, then loads that group's brands together with the current
		// brand name.
		mGroupAdapter.updateChecked(position, true);
		mBrandAdapter.setItems(mGroupBrands.get(position), mHotelFilter.getBrandIdValue());
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.return_button) {
			finish();
		}
	}
}
