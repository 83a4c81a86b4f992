package com.quavitia.kingbed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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

	public static final int HOTELBRAND_RESULT_OK = 6001;

	private HotelFilter mHotelFilter;
	private List<String> mGroupNames = new ArrayList<String>();
	private List<List<NewLandmark>> mGroupBrands = new ArrayList<List<NewLandmark>>();
	private List<NewLandmark> mShownBrands = new ArrayList<NewLandmark>();
	private ListView mGroupList;
	private ListView mBrandList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_hotelbrand_activity);
		((TheApplication) getApplication()).getActivityList().add(this);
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
					for (NewLandmark brand : brands) {
						if (brand.getTitle() != null
								&& brand.getTitle().equals(mHotelFilter.getBrandIdValue())) {
							current = mGroupNames.size();
						}
					}
					mGroupNames.add(entry.getKey());
					mGroupBrands.add(brands);
				}
			}
		}

		mGroupList = (ListView) findViewById(R.id.left_list);
		mGroupList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mGroupList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1, mGroupNames));
		mGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showGroup(position);
			}
		});
		mBrandList = (ListView) findViewById(R.id.right_list);
		mBrandList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mBrandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewLandmark brand = mShownBrands.get(position);
				mHotelFilter.setBrandId(brand.getValue());
				mHotelFilter.setBrandIdValue(brand.getTitle());
				Intent data = new Intent();
				data.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
				setResult(HOTELBRAND_RESULT_OK, data);
				finish();
			}
		});
		if (!mGroupNames.isEmpty()) {
			showGroup(current);
		}
	}

	private void showGroup(int position) {
		mGroupList.setItemChecked(position, true);
		mShownBrands = mGroupBrands.get(position);
		List<String> names = new ArrayList<String>();
		for (NewLandmark brand : mShownBrands) {
			names.add(brand.getTitle());
		}
		mBrandList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, names));
		mBrandList.clearChoices();
		int checked = names.indexOf(mHotelFilter.getBrandIdValue());
		if (checked >= 0) {
			mBrandList.setItemChecked(checked, true);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.return_button) {
			finish();
		}
	}
}
