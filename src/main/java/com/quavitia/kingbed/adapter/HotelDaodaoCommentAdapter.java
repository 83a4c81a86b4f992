/*
 * Reuses HotelMineCommentAdapter unchanged except for setting the inherited flag field to
 * "flag_daodao".
 */
package com.quavitia.kingbed.adapter;

import com.quavitia.kingbed.TheApplication;

/**
 * 到到网点评列表的Adapter：与HotelMineCommentAdapter相同，另外显示每条点评的评分
 */
public class HotelDaodaoCommentAdapter extends HotelMineCommentAdapter {

	public HotelDaodaoCommentAdapter(TheApplication mApplication) {
		super(mApplication);
		flag = "flag_daodao";
	}
}
