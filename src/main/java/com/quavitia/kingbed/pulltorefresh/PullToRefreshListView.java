/*
 * Wraps a plain ListView for PullToRefreshBase and tells the base whether that list rests at its
 * top or bottom edge, which is when a drag may turn into a pull. An empty list counts as ready in
 * both directions.
 */
package com.quavitia.kingbed.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可拉动加载的ListView（布局hotel_list_all中的hotel_listview）。getRefreshableView()返回里面的ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		if (listView.getCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		int count = listView.getCount();
		if (count == 0) {
			return true;
		}
		// Child views exist only for visible rows, so the last adapter position is shifted by the
		// first visible one: with 20 rows and row 12 first on screen, child 7 is row 19.
		View last = listView.getChildAt(count - 1 - listView.getFirstVisiblePosition());
		return listView.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
