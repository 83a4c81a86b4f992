// Stand-in for the Baidu map SDK's Projection: converts between map positions and view pixels.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Declares the two conversions, from position to pixel and from pixel to position.
 */
public interface Projection {

	/**
	 * Fills out (a new Point when out is null) with the pixel of the position and returns it.
	 */
	Point toPixels(GeoPoint point, Point out);

	GeoPoint fromPixels(int x, int y);
}
