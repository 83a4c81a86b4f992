/*
 * Lets the user pick a location for the hotel search. Eight categories are loaded from LandmarkSp
 * in a fixed order into the parallel lists mPlaces and mGroups, and each index holds exactly one
 * non-null list: either a flat list shown in a ListView or a list of groups shown in an
 * ExpandableListView. The category buttons share those indices. showCategory(i) swaps the visible
 * list, and choose writes the picked place into the HotelFilter and finishes with
 * BUSINESSAREA_RESULT_OK.
 */
package com.quavitia.kingbed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.kingbed.adapter.InputListAdapter;
import com.quavitia.kingbed.adapter.PriceListGuoLvAdapter;
import com.quavitia.kingbed.bean.AreaPosInfo;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.Landmark;
import com.quavitia.kingbed.bean.NewLandmark;
import com.quavitia.kingbed.util.LandmarkSp;
import com.scliang.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈区域位置筛选：左边是分类(商圈、行政区、热门地标、地铁、机场车站、景点、学校、医院，没有数据的分类不显示)，
 * 右边是该分类的地点；地铁和机场车站按线路/分组展开。选中行政区时按区域(region)筛选，
 * 其它地点按其坐标(location 与经纬度)筛选；名称都放入 areaNameValue，以 BUSINESSAREA_RESULT_OK 返回。
 */
public class ChooseBusinessAreaAcitivity extends HomeSubmitLogActivity implements
		View.OnClickListener {

	public static final int BUSINESSAREA_RESULT_OK = 5001;

	/**
	 * The order must match the addPlaces/addGroups calls in onCreate, because a button's array
	 * index is used as its category index.
	 */
	private static final int[] BUTTON_IDS = { R.id.circle_button, R.id.dirstrict_button,
			R.id.hotarea_button, R.id.subway_button, R.id.traffic_button, R.id.scenic_button,
			R.id.school_button, R.id.hospital_button };
	/**
	 * Index of the district category, the second list loaded (from getPowerAreaList). Picks there
	 * filter by region instead of coordinates.
	 */
	private static final int DISTRICT = 1;
	private static final int COLOR_SELECTED = 0xFFFFFFFF;
	private static final int COLOR_NORMAL = 0xFFEEEEEE;

	private HotelFilter mHotelFilter;
	// 每个分类的地点；地铁、机场车站为分组(其余为null)
	private List<List<AreaPosInfo>> mPlaces = new ArrayList<List<AreaPosInfo>>();
	private List<List<Landmark>> mGroups = new ArrayList<List<Landmark>>();
	/**
	 * Stays -1 until a non-empty category exists; both item click handlers index the lists with
	 * it.
	 */
	private int mCategory = -1;
	private ListView mPlaceList;
	private PriceListGuoLvAdapter mPlaceAdapter;
	private ExpandableListView mGroupList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_businessarea_activity);
		((TheApplication) getApplication()).getActivityList().add(this);
		mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);

		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);
		Button returnButton = (Button) findViewById(R.id.return_button);
		returnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));
		returnButton.setOnClickListener(this);
		String title = getIntent().getStringExtra(QueryHotelActivity.HEAD_TITLE);
		((TextView) findViewById(R.id.text_title)).setText(SclTools.isEmpty(title) ? "商圈区域位置筛选" : title);

		// The call order here fixes each category's index: flat lists at 0-2 and 5-7, grouped
		// lists at 3 and 4.
		addPlaces(LandmarkSp.getBusinesAreaList());
		addPlaces(LandmarkSp.getPowerAreaList());
		addPlaces(LandmarkSp.getHotAreaList());
		addGroups(LandmarkSp.getCitySubwayList());
		addGroups(LandmarkSp.getTrafficList());
		addPlaces(LandmarkSp.getScenicList());
		addPlaces(LandmarkSp.getSchoolList());
		addPlaces(LandmarkSp.getHospitalList());

		mPlaceList = (ListView) findViewById(R.id.context_list);
		mPlaceAdapter = new PriceListGuoLvAdapter((TheApplication) getApplication());
		mPlaceList.setAdapter(mPlaceAdapter);
		mPlaceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions line up because showCategory built the adapter's names from this same
				// list, in the same order.
				choose(mPlaces.get(mCategory).get(position), mCategory == DISTRICT);
			}
		});
		mGroupList = (ExpandableListView) findViewById(R.id.expandable_listview);
		mGroupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// The child position indexes the place list of the tapped group; returning true
				// marks the click as handled.
				choose(mGroups.get(mCategory).get(groupPosition).mList.get(childPosition), false);
				return true;
			}
		});

		// Walking backwards leaves mCategory at the first non-empty category. Example: if
		// categories 0 and 2 are empty and 1 is not, the loop ends with mCategory at 1 and buttons
		// 0 and 2 hidden.
		for (int i = BUTTON_IDS.length - 1; i >= 0; i--) {
			Button button = (Button) findViewById(BUTTON_IDS[i]);
			button.setOnClickListener(this);
			if (isEmpty(i)) {
				button.setVisibility(View.GONE);
			} else {
				mCategory = i;
			}
		}
		// When every category is empty, neither list is filled.
		if (mCategory >= 0) {
			showCategory(mCategory);
		}
	}

	private void addPlaces(List<AreaPosInfo> places) {
		// Null lists become empty ones so isEmpty and showCategory can iterate without checks; the
		// other slot stays null to mark which kind this index is.
		mPlaces.add(places == null ? new ArrayList<AreaPosInfo>() : places);
		mGroups.add(null);
	}

	private void addGroups(List<Landmark> groups) {
		mPlaces.add(null);
		mGroups.add(groups == null ? new ArrayList<Landmark>() : groups);
	}

	/**
	 * Checks whichever slot of the pair is non-null.
	 */
	private boolean isEmpty(int category) {
		return mGroups.get(category) == null ? mPlaces.get(category).isEmpty()
				: mGroups.get(category).isEmpty();
	}

	private void showCategory(int category) {
		mCategory = category;
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			findViewById(BUTTON_IDS[i]).setBackgroundColor(i == category ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// Passed to the flat-list adapter with the names; the grouped view does not use it.
		String chosen = mHotelFilter.getAreaNameValue();
		if (mGroups.get(category) == null) {
			List<NewLandmark> names = new ArrayList<NewLandmark>();
			for (AreaPosInfo place : mPlaces.get(category)) {
				names.add(new NewLandmark(place.mName, null));
			}
			mPlaceAdapter.setItems(names, chosen);
			mPlaceList.setVisibility(View.VISIBLE);
			mGroupList.setVisibility(View.GONE);
		} else {
			// A fresh adapter is built on every switch, so the group rows always reflect the
			// cached lists.
			InputListAdapter adapter = new InputListAdapter(this);
			for (Landmark group : mGroups.get(category)) {
				InputListAdapter.GroupItem groupItem = new InputListAdapter.GroupItem();
				groupItem.title = group.mName;
				ArrayList<InputListAdapter.ChildItem> children = new ArrayList<InputListAdapter.ChildItem>();
				// A null child list is replaced in place on the cached Landmark, so later child
				// clicks can index it.
				if (group.mList == null) {
					group.mList = new ArrayList<AreaPosInfo>();
				}
				for (AreaPosInfo place : group.mList) {
					InputListAdapter.ChildItem child = new InputListAdapter.ChildItem();
					child.type = group.mName;
					child.name = place.mName;
					children.add(child);
				}
				adapter.add(groupItem, children);
			}
			mGroupList.setAdapter(adapter);
			mGroupList.setVisibility(View.VISIBLE);
			mPlaceList.setVisibility(View.GONE);
		}
	}

	private void choose(AreaPosInfo place, boolean isDistrict) {
		// The name is stored for both kinds. A district sets region and clears all coordinate
		// fields. Any other place clears region and sets location to latitude, comma, longitude;
		// for example, 31.2 and 121.5 give "31.2,121.5".
		mHotelFilter.setAreaNameValue(place.mName);
		if (isDistrict) {
			mHotelFilter.setRegion(place.mName);
			mHotelFilter.setLocation(null);
			mHotelFilter.setLatitude(null);
			mHotelFilter.setLongitude(null);
		} else {
			mHotelFilter.setRegion(null);
			mHotelFilter.setLocation(place.mLa + "," + place.mLo);
			mHotelFilter.setLatitude(place.mLa);
			mHotelFilter.setLongitude(place.mLo);
		}
		Intent data = new Intent();
		data.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
		setResult(BUSINESSAREA_RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.return_button) {
			finish();
			return;
		}
		// Hidden buttons receive no clicks, so showCategory is reached only for non-empty
		// categories.
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			if (view.getId() == BUTTON_IDS[i]) {
				showCategory(i);
			}
		}
	}
}
