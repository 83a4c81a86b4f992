/*
 * Shows a single point on a Baidu map for one hotel detail, with a popup that gives its name and
 * address. The popup is inflated and added to the map at construction with no position and stays
 * hidden until the marker is tapped. onTap then fills the text, moves the popup above the marker
 * through updateViewLayout and centres the map there. The popup button runs the Runnable passed in
 * by the caller, if there is one.
 */
package com.quavitia.kingbed.bean.ditu;

import android.content.Context;
import android.graphics.Canvas;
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
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.bean.HotelDetail;
import com.quavitia.kingbed.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class OverLayPoi extends ItemizedOverlay<OverlayItem>{
	private List<OverlayItem> mGeoList;
	private View mPopView;
	private MapView mMapView;
	private Context mContext;
	private Button mGoButton;
	private TextView mHotelName;
	private TextView mHotelAddress;
	private Drawable marker;
	private HotelDetail mHotelDetail;
	
	public OverLayPoi(MapView mapView, Drawable defaultMarker,
			Context context,GeoPoint gp,HotelDetail hotelDetail,final Runnable run) {
		super(boundCenterBottom(defaultMarker));
		mContext = context;
		mMapView = mapView;
		mHotelDetail = hotelDetail;
		marker = defaultMarker;
		mGeoList = new ArrayList<OverlayItem>();
		mPopView = LayoutInflater.from(mContext).inflate(R.layout.map_flag_view, null);
		mGoButton = (Button) mPopView.findViewById(R.id.hotel_go_info);
		mHotelName = (TextView) mPopView.findViewById(R.id.map_hotel_name);
		mHotelAddress = (TextView) mPopView.findViewById(R.id.map_hotel_address);
		mGoButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (null != run)
					run.run();
			}
		});
		// The overlay holds exactly one item, so onTap always gets index 0.
		mGeoList.add(new OverlayItem(gp, null, null));
		// No geo point yet; onTap sets the real position later with updateViewLayout.
		MapView.LayoutParams screenLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.CENTER_HORIZONTAL
						| MapView.LayoutParams.BOTTOM);
		mMapView.addView(mPopView, screenLP);
		mPopView.setVisibility(View.GONE);
		// Runs only after the single item is added, since populate() reads size() and
		// createItem().
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}
	
	@Override
	protected boolean onTap(int i)
	{
		// Without a hotel detail the tap is still consumed, but no popup is shown.
		if (mHotelDetail != null)
		{
			mHotelName.setText(mHotelDetail.mName);
			mHotelAddress.setText(mHotelDetail.mAddress);
			setFocus(mGeoList.get(i));
			GeoPoint pt = mGeoList.get(i).getPoint();
			// Passing null makes toPixels return a new Point.
			Point p = mMapView.getProjection().toPixels(pt, null);
			pt = mMapView.getProjection().fromPixels(p.x, p.y - Tools.dp2px(mContext,marker.getIntrinsicHeight()));
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
					MapView.LayoutParams.CENTER_HORIZONTAL | MapView.LayoutParams.BOTTOM));
			mPopView.setVisibility(View.VISIBLE);
			// Centres the map on the raised point above the marker, not on the marker itself.
			mMapView.getController().setCenter(pt);
		}
		// Always reports the tap as handled, so the base tap handling is skipped.
		return true;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(marker);
	}
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		mPopView.setVisibility(View.GONE);
		return super.onTap(p,mapView);
	}
	
	public void removePop()
	{
		// Only hides the popup; it stays attached to the map for the next tap.
		mPopView.setVisibility(View.GONE);
	}
}
