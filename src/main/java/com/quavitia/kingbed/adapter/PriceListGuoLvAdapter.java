/*
 * Keeps HotelPriceAdapter's single-choice behaviour; the parent inflates whatever getItemLayout
 * returns, so list_guolv_item must contain the showList and list_select views the parent looks up.
 */
package com.quavitia.kingbed.adapter;

import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;

/**
 * 单选列表（星级、设施），与价格列表相同，只是行布局不同。
 */
public class PriceListGuoLvAdapter extends HotelPriceAdapter {

	public PriceListGuoLvAdapter(TheApplication application) {
		super(application);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.list_guolv_item;
	}
}
