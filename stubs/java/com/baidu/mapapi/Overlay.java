// Stand-in for the Baidu map SDK's Overlay: something the stand-in MapView draws over the map and
// offers taps to.
package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * Base for map overlays; by default it draws nothing and leaves every tap unhandled.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * @return true when the tap was handled, so overlays below do not get it
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
