/*
 * Shows one marker per hotel on a Baidu map, draws each hotel's price in white bold text near its
 * marker, and opens a shared popup with the hotel's name and address when a marker is tapped. The
 * constructor turns each hotel's latitude and longitude into a GeoPoint and fills the item list
 * before calling populate(), which reads it through size() and createItem(). Item i always matches
 * hotel i, so onTap(int) can look up the hotel by the same index. The popup is inflated once and
 * re-added at each tapped marker. Its button opens the detail screen for the hotel stored in its
 * tag.
 */
package com.quavitia.kingbed.bean.ditu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.quavitia.kingbed.QueryHotelActivity;
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.activity.result.QueryHotelDetailsActivity;
import com.quavitia.kingbed.activity.result.QueryHotelListResultActivity;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class MyMapFlagOverlay extends ItemizedOverlay<OverlayItem> {

	private Drawable marker;
	private TheApplication mApplication;
	private Activity mActivity;
	private List<OverlayItem> mOverlayItems;
	private List<Hotel> mItems;
	private MapView mMapView;
	private Projection projection;
	private Point point;
	private HotelFilter mHotelFilter;
	private int screenWidth;
	private int screenHeight;
	private View mPopView;
	private Button mGoButton;
	private TextView mHotelName;
	private TextView mHotelAddress;
	private Paint paintPirce;
	private OverlayItem overlayItem;

	public MyMapFlagOverlay(TheApplication application, Activity activity, MapView mapView,
			Drawable marker, List<Hotel> items, HotelFilter hotelFilter) {
		// boundCenterBottom anchors the marker's bottom centre on the geographic point, so the pin
		// tip marks the location.
		super(boundCenterBottom(marker));
		this.marker = marker;
		mApplication = application;
		mActivity = activity;
		mMapView = mapView;
		mItems = items;
		mHotelFilter = hotelFilter;
		mOverlayItems = new ArrayList<OverlayItem>();
		// The projection is cached once and shared by onTap and draw.
		projection = mMapView.getProjection();
		// Reused as the output point for every toPixels call, so no Point is allocated per frame.
		point = new Point();
		screenWidth = Tools.getScreenWidth(mActivity);
		screenHeight = Tools.getScreenHeight(mActivity);
		if (mItems != null && mItems.size() > 0) {
			for (int i = 0; i < mItems.size(); i++) {
				// Degrees are scaled to microdegrees and truncated, e.g. 31.2345678 becomes
				// 31234567.
				overlayItem = new OverlayItem(new GeoPoint((int) (mItems.get(i).mLa * 1E6),
						(int) (mItems.get(i).mLo * 1E6)), null, null);
				mOverlayItems.add(overlayItem);
			}
		}
		// Must run after the list is filled, because populate() reads size() and createItem().
		populate();
		mPopView = LayoutInflater.from(mApplication).inflate(R.layout.map_flag_view, null);
		mGoButton = (Button) mPopView.findViewById(R.id.hotel_go_info);
		mHotelName = (TextView) mPopView.findViewById(R.id.map_hotel_name);
		mHotelAddress = (TextView) mPopView.findViewById(R.id.map_hotel_address);
		mGoButton.setOnClickListener(onClickListener);
		paintPirce = new Paint();
		paintPirce.setARGB(255, 255, 255, 255);
		//在不同分辨率下设置字体大小
		if (screenWidth > 720 && screenHeight > 1280) { 
			// 1080x1920 gets 35 here; 720x1280 fails the strict checks and gets 30; 480x800 gets
			// 20; 320x480 matches no branch and gets 25.
			paintPirce.setTextSize(35);
		} else if (screenWidth > 640 && screenHeight > 960) {
			paintPirce.setTextSize(30);
		} else if (screenWidth > 320 && screenWidth <= 640 && screenHeight <= 960 && screenHeight > 480) {
			paintPirce.setTextSize(20);
		} else {
			paintPirce.setTextSize(25);
		}
		paintPirce.setFakeBoldText(true);
		paintPirce.setAntiAlias(true);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is set only in onTap, so a click before any marker tap finds null and does
			// nothing.
			Hotel item = (Hotel) v.getTag();
			if (item != null) {
				Intent intent = new Intent(mApplication, QueryHotelDetailsActivity.class);
				intent.putExtra(QueryHotelListResultActivity.HOTEL_ITEM, item);
				intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
				// Needed because the activity is started from the application context rather than
				// from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mApplication.startActivity(intent);
			}
		}
	};

	@Override
	protected boolean onTap(int i) {
		if (mItems != null && mItems.size() > 0) {
			Hotel mMapFlagOverlayItem = mItems.get(i);
			if (mMapFlagOverlayItem != null) {
				// Detaches the popup first so it is never added to the map twice.
				mMapView.removeView(mPopView);
				mPopView.setVisibility(View.GONE);
				mHotelName.setText(mMapFlagOverlayItem.mName);
				mHotelAddress.setText(mMapFlagOverlayItem.mHoteladdress);
				mGoButton.setTag(mMapFlagOverlayItem);
				Point mPoint = projection.toPixels(new GeoPoint((int) (mMapFlagOverlayItem.mLa * 1E6),
						(int) (mMapFlagOverlayItem.mLo * 1E6)), point);
				// Lifts the anchor by the marker's height converted from dp, so the popup sits
				// above the pin instead of covering it.
				GeoPoint pt = projection.fromPixels(mPoint.x,
						mPoint.y - Tools.dp2px(mApplication, marker.getIntrinsicHeight()));
				MapView.LayoutParams screenLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, pt,
						MapView.LayoutParams.CENTER_HORIZONTAL | MapView.LayoutParams.BOTTOM);
				mMapView.addView(mPopView, screenLP);
				mPopView.setVisibility(View.VISIBLE);
				mMapView.getController().animateTo(pt);
			}
		}
		return super.onTap(i);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlayItems.get(i);
	}

	@Override
	public int size() {
		return mOverlayItems.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (mItems != null && mItems.size() > 0) {
			for (int i = 0; i < mItems.size(); i++) {
				Point p = projection.toPixels(new GeoPoint((int) (mItems.get(i).mLa * 1E6),
						(int) (mItems.get(i).mLo * 1E6)), point);
				if (!Tools.isEmpty(mItems.get(i).mPrice)) {
					// The text starts a third of the marker width left of the point and half its
					// height above it, e.g. a 60 px by 90 px marker gives 20 px left and 45 px up.
					canvas.drawText("￥" + mItems.get(i).mPrice, p.x - Tools.dp2px(mApplication, marker.getIntrinsicWidth()) / 3, p.y
							- Tools.dp2px(mApplication, marker.getIntrinsicHeight()) / 2, paintPirce);
				} else {
					canvas.drawText("", p.x - Tools.dp2px(mApplication, marker.getIntrinsicWidth()) / 3, p.y
							- Tools.dp2px(mApplication, marker.getIntrinsicHeight()) / 2, paintPirce);
				}
			}
		}
		boundCenterBottom(marker);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Any map tap only hides the popup and leaves it attached; removePopView detaches it.
		mPopView.setVisibility(View.GONE);
		return super.onTap(p, mapView);
	}
	
	public void removePopView() {
		mMapView.removeView(mPopView);
	}
}
