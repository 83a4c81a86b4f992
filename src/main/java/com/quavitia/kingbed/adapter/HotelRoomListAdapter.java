/*
 * Shows Room entries as rows of name and price. Each row's two text views are cached in a Views
 * holder stored as the tag. setItems takes the caller's list itself.
 */
package com.quavitia.kingbed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.bean.Room;

import java.util.ArrayList;
import java.util.List;

public class HotelRoomListAdapter extends BaseAdapter {

	private TheApplication mApplication;
	private LayoutInflater mLif;
	private List<Room> mItems;

	public HotelRoomListAdapter(TheApplication application) {
		mApplication = application;
		mLif = LayoutInflater.from(mApplication);
		mItems = new ArrayList<Room>();
	}

	/**
	 * A null list is ignored with no refresh.
	 */
	public void setItems(List<Room> items) {
		if (items != null) {
			if (mItems != items)
				mItems = items;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Room getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Views views = null;
		if (convertView == null) {
			views = new Views();
			convertView = mLif.inflate(R.layout.hotel_room_list_item, null);
			views.name = (TextView) convertView.findViewById(R.id.TextViewName);
			views.price = (TextView) convertView
					.findViewById(R.id.TextViewPrice);

			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}

		Room hr = mItems.get(position);
		views.name.setText(hr.mName);
		// The price is shown after a yen sign exactly as stored, with no number formatting.
		views.price.setText("￥" + hr.mPrice);

		return convertView;
	}

	/**
	 * Holder of a room row's name and price views.
	 */
	public static class Views {
		public TextView name;
		public TextView price;
	}
}
