// Stand-in for the Baidu map SDK's OverlayItem: one marker position of an ItemizedOverlay.
package com.baidu.mapapi;

/**
 * Keeps only the point; the title and snippet are dropped.
 */
public class OverlayItem {

	private GeoPoint mPoint;

	/**
	 * The stand-in map shows no titles or snippets.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
