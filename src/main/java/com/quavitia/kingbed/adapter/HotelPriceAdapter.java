/*
 * Single-choice list of NewLandmark titles in which at most one row, mCheckedPosition, is drawn
 * with COLOR_CHECKED and a visible check mark. setItems replaces the contents and picks the
 * checked row by matching a label against the titles. updateChecked changes the selection directly
 * by position. Subclasses change only the row layout, through getItemLayout.
 */
package com.quavitia.kingbed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.bean.NewLandmark;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表（价格）：标题与传入的已选名称相同的一行显示为选中。
 */
public class HotelPriceAdapter extends BaseAdapter {

	private static final int COLOR_CHECKED = 0xFFFF6600;
	private static final int COLOR_NORMAL = 0xFF333333;

	private LayoutInflater mInflater;
	private List<NewLandmark> mItems = new ArrayList<NewLandmark>();
	/**
	 * -1 means no row is checked; getView compares each position against this value.
	 */
	private int mCheckedPosition = -1;

	public HotelPriceAdapter(TheApplication application) {
		mInflater = LayoutInflater.from(application);
	}

	/** 每行的布局 */
	protected int getItemLayout() {
		return R.layout.price_item_in_list;
	}

	/**
	 * @param items 列表，可为null
	 * @param checkedLabel 当前选中的标题，可为null
	 */
	public void setItems(List<NewLandmark> items, String checkedLabel) {
		// Items are copied into mItems, so later changes to the caller's list do not reach the
		// adapter until the next setItems.
		mItems.clear();
		mCheckedPosition = -1;
		if (items != null) {
			mItems.addAll(items);
		}
		// If several titles match, the first one wins; a null label or no match leaves nothing
		// checked.
		for (int i = 0; checkedLabel != null && i < mItems.size(); i++) {
			if (checkedLabel.equals(mItems.get(i).getTitle())) {
				mCheckedPosition = i;
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void updateChecked(int position, boolean checked) {
		if (checked) {
			mCheckedPosition = position;
		} else if (mCheckedPosition == position) {
			mCheckedPosition = -1;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= mItems.size()) {
			return null;
		}
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent with attachToRoot false keeps the layout params from the
			// row XML.
			convertView = mInflater.inflate(getItemLayout(), parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.showList);
		View checkMark = convertView.findViewById(R.id.list_select);
		title.setText(mItems.get(position).getTitle());
		// Text color and check mark are both set on every call, because a reused row may still
		// show another position's state.
		boolean checked = position == mCheckedPosition;
		title.setTextColor(checked ? COLOR_CHECKED : COLOR_NORMAL);
		checkMark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
