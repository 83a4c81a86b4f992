// Stand-in for the Baidu map SDK's ItemizedOverlay: draws a marker at each item's position and hands
// a tap on a marker to onTap(index). Subclasses give the items through size() and createItem(int),
// read by populate().
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();
	private Item mFocus;
	private final Point mPoint = new Point();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds so that the drawable's bottom centre is its anchor, and returns it.
	 */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		if (drawable != null) {
			int w = Math.max(drawable.getIntrinsicWidth(), 0);
			int h = Math.max(drawable.getIntrinsicHeight(), 0);
			drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again from size() and createItem(int).
	 */
	protected final void populate() {
		mItems.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			mItems.add(createItem(i));
		}
	}

	public void setFocus(Item item) {
		mFocus = item;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mDefaultMarker == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		for (int i = 0; i < mItems.size(); i++) {
			Point p = projection.toPixels(mItems.get(i).getPoint(), mPoint);
			canvas.save();
			canvas.translate(p.x, p.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Called for a tap on the marker of item index.
	 *
	 * @return true when handled
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Finds the topmost (last drawn) marker under the tap and passes its index to onTap(int).
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		if (mDefaultMarker == null) {
			return false;
		}
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		Rect bounds = mDefaultMarker.getBounds();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point p = projection.toPixels(mItems.get(i).getPoint(), null);
			if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
