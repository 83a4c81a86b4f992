// Stand-in for the Baidu map SDK's MapView (a renderer). A plain ViewGroup with no map tiles: it
// fills its area with one colour, draws its overlays over it through a linear projection around its
// centre (256 * 2^zoom pixels per 360 degrees on both axes), lays out child views at the map
// position of their MapView.LayoutParams, and offers a tap to the overlays, the last added first.
// It needs no MapActivity.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;
	private static final int BACKGROUND = Color.rgb(0xE6, 0xEE, 0xDD);

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 12;
	private float mDownX;
	private float mDownY;

	private final Projection mProjection = new Projection() {

		public Point toPixels(GeoPoint point, Point out) {
			if (out == null) {
				out = new Point();
			}
			double scale = scale();
			out.x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - mCenter.getLongitudeE6()) * scale);
			out.y = (int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - mCenter.getLatitudeE6()) * scale);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double scale = scale();
			return new GeoPoint((int) Math.round(mCenter.getLatitudeE6() - (y - getHeight() / 2.0) / scale),
					(int) Math.round(mCenter.getLongitudeE6() + (x - getWidth() / 2.0) / scale));
		}
	};

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** Pixels per microdegree at the current zoom. */
	private double scale() {
		return 256.0 * (1 << mZoom) / 360e6;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	GeoPoint getMapCenter() {
		return mCenter;
	}

	int getZoomLevel() {
		return mZoom;
	}

	void moveTo(GeoPoint center, int zoom) {
		if (center != null) {
			mCenter = center;
		}
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a tap is handled here: movement beyond the touch slop neither pans nor zooms this
		// map, unlike a real map view, which follows a dragging finger.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				performClick();
				GeoPoint point = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = mOverlays.size() - 1; i >= 0; i--) {
					if (mOverlays.get(i).onTap(point, this)) {
						break;
					}
				}
				invalidate();
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point p = lp.point != null ? mProjection.toPixels(lp.point, null) : new Point(getWidth() / 2, getHeight() / 2);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = p.x;
			int top = p.y;
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case LayoutParams.CENTER_HORIZONTAL:
				left -= w / 2;
				break;
			case LayoutParams.RIGHT:
				left -= w;
				break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case LayoutParams.CENTER_VERTICAL:
				top -= h / 2;
				break;
			case LayoutParams.BOTTOM:
				top -= h;
				break;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.CENTER);
	}

	/**
	 * Places a child view so that its alignment point sits on the given map position (the view
	 * centre when point is null).
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int LEFT = Gravity.LEFT;
		public static final int RIGHT = Gravity.RIGHT;
		public static final int TOP = Gravity.TOP;
		public static final int BOTTOM = Gravity.BOTTOM;
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
		public static final int CENTER = Gravity.CENTER;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
