/*
 * Supplies the fixed radius choices for the nearby-hotel popup, each a KiloMeter with a label, a
 * value string and a checked flag. getView mirrors each flag into its row's checkbox, and
 * notifyKilo keeps at most one flag set.
 */
package com.quavitia.kingbed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavitia.kingbed.R;
import com.quavitia.kingbed.bean.KiloMeter;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近酒店搜索半径的弹出列表。选项由本类提供，默认选中"3公里内"（与附近页按钮的初始文字一致）。
 */
public class KilometerAdapter extends BaseAdapter {

	private LayoutInflater mLif;
	private List<KiloMeter> mItems;

	public KilometerAdapter(Context context) {
		mLif = LayoutInflater.from(context);
		mItems = new ArrayList<KiloMeter>();
		// List order matters: positions passed to notifyKilo index into it, so 0 is the first
		// choice and 3 the last.
		mItems.add(new KiloMeter("1公里内", "1000", false));
		mItems.add(new KiloMeter("3公里内", "3000", true));
		mItems.add(new KiloMeter("5公里内", "5000", false));
		mItems.add(new KiloMeter("10公里内", "10000", false));
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLif.inflate(R.layout.kilometer_item, null);
		}
		KiloMeter kilo = mItems.get(position);
		((TextView) convertView.findViewById(R.id.kilo_text)).setText(kilo.getKilo());
		((CheckBox) convertView.findViewById(R.id.check_box)).setChecked(kilo.isChecked);
		return convertView;
	}

	/**
	 * 标记选中的半径：position设为checked，其余取消（单选）。
	 */
	public void notifyKilo(int position, boolean checked) {
		for (int i = 0; i < mItems.size(); i++) {
			// With checked false every flag is cleared, e.g. notifyKilo(1, false) leaves no radius
			// selected, and an out-of-range position also clears them all.
			mItems.get(i).isChecked = (i == position) && checked;
		}
		notifyDataSetChanged();
	}
}
