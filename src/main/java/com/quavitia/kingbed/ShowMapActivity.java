/*
 * Shows hotels on a map. In the normal case, all hotels from the "hotle_list" extra go into one
 * MyMapFlagOverlay, and then the center and the largest zoom that keeps every hotel near it are
 * chosen. For a single hotel sent from the detail page, showDetailHotel draws one OverLayPoi
 * instead. The map manager runs only while the screen is resumed.
 */
package com.quavitia.kingbed;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.HotelDetail;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.ditu.MyMapFlagOverlay;
import com.quavitia.kingbed.bean.ditu.OverLayPoi;
import com.quavitia.kingbed.util.Tools;

import java.util.ArrayList;

/**
 * 在地图上显示列表页或附近页查到的酒店（"hotle_list"），每家一个带价格的标记，点标记显示名称和地址，
 * 弹窗的按钮打开酒店详情。"flag_from"为"around"时以定位的位置为中心，"list"时以第一家酒店为中心。
 */
public class ShowMapActivity extends HomeSubmitLogActivity implements View.OnClickListener {

	private TheApplication mApplication;
	private MapView mMapView;
	private MyMapFlagOverlay mMapFlagOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_map_activity);
		mApplication = (TheApplication) getApplication();
		mApplication.getActivityList().add(this);

		Button returnButton = (Button) findViewById(R.id.return_button);
		returnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));
		returnButton.setOnClickListener(this);
		((TextView) findViewById(R.id.text_title)).setText(getIntent().getStringExtra("titel_name"));
		mMapView = (MapView) findViewById(R.id.MapViewMap);
		showHotels();
	}

	private void showHotels() {
		// The key is spelled exactly as the senders spell it, for example
		// QueryHotelDetailsActivity.showMap.
		ArrayList<Hotel> hotels = getIntent().getParcelableArrayListExtra("hotle_list");
		if ("detail".equals(getIntent().getStringExtra("flag_from")) && hotels != null && hotels.size() == 1) {
			showDetailHotel(hotels.get(0));
			return;
		}
		HotelFilter hotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		if (hotels == null) {
			hotels = new ArrayList<Hotel>();
		}
		mMapFlagOverlay = new MyMapFlagOverlay(mApplication, this, mMapView,
				getResources().getDrawable(R.drawable.tip_pao), hotels, hotelFilter);
		mMapView.getOverlays().add(mMapFlagOverlay);
		double la = getIntent().getDoubleExtra(AroundHotelActivity.LATITUDE_LOCATION, 0);
		double lo = getIntent().getDoubleExtra(AroundHotelActivity.LONGITUDE_LOCATION, 0);
		// For "around", the passed location stays the center and defaults to 0,0 when missing;
		// otherwise the first hotel's position is used.
		if (!"around".equals(getIntent().getStringExtra("flag_from")) && hotels.size() > 0) {
			la = hotels.get(0).mLa;
			lo = hotels.get(0).mLo;
		}
		// 取能显示全部酒店的最大缩放级别（每级256*2^zoom像素对应360度）
		double span = 0;
		for (Hotel hotel : hotels) {
			// span is the largest latitude or longitude offset from the center, in degrees. An
			// empty list leaves it at 0, which keeps the zoom at 16.
			span = Math.max(span, Math.max(Math.abs(hotel.mLa - la), Math.abs(hotel.mLo - lo)));
		}
		int zoom = 16;
		// Example: span 0.01 at zoom 16 gives 0.01*256*65536/360 ≈ 466 px. On a 720 px screen the
		// limit is 320, so the zoom drops to 15 (≈233 px) and stops there. The zoom never goes
		// below 3.
		while (zoom > 3 && span * 256 * (1 << zoom) / 360 > Tools.getScreenWidth(this) / 2 - 40) {
			zoom--;
		}
		mMapView.getController().setZoom(zoom);
		// GeoPoint takes microdegrees, so 31.2 becomes 31200000.
		mMapView.getController().setCenter(new GeoPoint((int) (la * 1E6), (int) (lo * 1E6)));
		mMapView.invalidate();
	}

	/**
	 * 详情页进入（"flag_from"为"detail"）：只显示这一家酒店（OverLayPoi），点标记显示名称和地址，弹窗的按钮回到详情页
	 */
	private void showDetailHotel(Hotel hotel) {
		HotelDetail detail = new HotelDetail();
		detail.mName = hotel.mName;
		detail.mAddress = hotel.mHoteladdress;
		GeoPoint point = new GeoPoint((int) (hotel.mLa * 1E6), (int) (hotel.mLo * 1E6));
		mMapView.getOverlays().add(new OverLayPoi(mMapView, getResources().getDrawable(R.drawable.tip_pao), this,
				point, detail, new Runnable() {
					@Override
					public void run() {
						// The popup's action closes the map, which returns to the detail page that
						// opened it.
						finish();
					}
				}));
		mMapView.getController().setZoom(16);
		mMapView.getController().setCenter(point);
		mMapView.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared BMapManager is started here and stopped in onPause, so it runs only while
		// this map is in front.
		mApplication.getBMapManager().start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mApplication.getBMapManager().stop();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.return_button) {
			finish();
		}
	}
}
