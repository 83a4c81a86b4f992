/*
 * Lets the user pick a city from an expandable list that is rebuilt on every keystroke. Each text
 * change goes through showCities, which empties the adapter, re-adds the located city and the hot
 * cities that pass matches, and asks the adapter to colour the typed letters. A child click sends
 * the name back with RESULT_CITY_SELECTED and finishes. The return button finishes without setting
 * a result. The activity also adds itself to the application's activity list.
 */
package com.quavitia.kingbed.searchcity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavitia.kingbed.HomeSubmitLogActivity;
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.adapter.InputListAdapter;
import com.quavitia.kingbed.util.Tools;

/**
 * 选择城市：列出定位城市和热门城市(R.array.remen_city)，输入时只留下按输入字符顺序匹配的城市并标红，
 * 点选后以 RESULT_CITY_SELECTED 返回 CITY_SELECTED。
 */
public class SearchCityActivity extends HomeSubmitLogActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {

	/* 传入：定位到的城市，可为null */
	public static final String LOCATION_CITY = "location_city";
	/* 返回：选中的城市 */
	public static final String CITY_SELECTED = "city_selected";
	/**
	 * This is the result code the caller checks for. Only onChildClick sets it.
	 */
	public static final int RESULT_CITY_SELECTED = 10001;

	/**
	 * These are type tags stored on each child to tell the located city from a hot city. This
	 * class only writes them.
	 */
	private static final String TYPE_LOCATION = "location";
	private static final String TYPE_HOT = "hot";

	private String mLocationCity;
	private String[] mHotCities;
	private ExpandableListView mCityList;
	private InputListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_city);
		((TheApplication) getApplication()).getActivityList().add(this);

		// The extra may be null or blank. showCities then leaves the located-city group out.
		mLocationCity = getIntent().getStringExtra(LOCATION_CITY);
		mHotCities = getResources().getStringArray(R.array.remen_city);

		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);
		Button returnButton = (Button) findViewById(R.id.return_button);
		returnButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_return));
		returnButton.setOnClickListener(this);
		((TextView) findViewById(R.id.text_title)).setText("选择城市");

		mCityList = (ExpandableListView) findViewById(R.id.search_list);
		mAdapter = new InputListAdapter(this);
		mCityList.setAdapter(mAdapter);
		mCityList.setOnChildClickListener(this);

		EditText input = (EditText) findViewById(R.id.edittext_search);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCities(s.toString().trim());
			}
		});
		// The first fill uses empty input, which matches every city, so both groups start full and
		// expanded.
		showCities("");
	}

	/** 按输入重建列表：定位城市一组，热门城市一组，没有城市的组不显示 */
	private void showCities(String input) {
		// Clearing first keeps repeated keystrokes from stacking rows. Each row is added with its
		// own group item, and the adapter merges groups by title, so all hot cities end up under
		// one header.
		mAdapter.clear();
		if (!Tools.isEmpty(mLocationCity) && matches(mLocationCity, input)) {
			mAdapter.add(group("定位城市"), child(TYPE_LOCATION, mLocationCity));
		}
		for (String city : mHotCities) {
			if (matches(city, input)) {
				mAdapter.add(group("热门城市"), child(TYPE_HOT, city));
			}
		}
		mAdapter.changeColorByInputString(input);
		mAdapter.notifyDataSetChanged();
		// The number of groups changes with the input, so every group is expanded again after each
		// rebuild. A group is only ever added together with a child, so none is empty.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mCityList.expandGroup(i);
		}
	}

	/** 输入的每个字符(空格除外)都按顺序出现在城市名中，不分大小写 */
	private static boolean matches(String name, String input) {
		// Each typed letter is searched only after the previous hit, so order counts. For 北京 and
		// input 京北, 京 is found at 1, then 北 is not found from 2, and the result is false. Empty or
		// all-space input matches every name.
		String upperName = name.toUpperCase();
		String upperInput = input.toUpperCase();
		int from = 0;
		for (int i = 0; i < upperInput.length(); i++) {
			char c = upperInput.charAt(i);
			if (c == ' ') {
				continue;
			}
			int index = upperName.indexOf(c, from);
			if (index < 0) {
				return false;
			}
			from = index + 1;
		}
		return true;
	}

	private static InputListAdapter.GroupItem group(String title) {
		InputListAdapter.GroupItem group = new InputListAdapter.GroupItem();
		group.title = title;
		return group;
	}

	private static InputListAdapter.ChildItem child(String type, String name) {
		InputListAdapter.ChildItem child = new InputListAdapter.ChildItem();
		child.type = type;
		child.name = name;
		return child;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent data = new Intent();
		// Positions refer to the adapter as the latest showCities left it, which is what the list
		// shows.
		data.putExtra(CITY_SELECTED, mAdapter.getChild(groupPosition, childPosition).name);
		setResult(RESULT_CITY_SELECTED, data);
		finish();
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.return_button) {
			finish();
		}
	}
}
