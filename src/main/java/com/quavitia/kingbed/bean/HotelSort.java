/*
 * Holds the list's sort type and the nearby-search radius as strings. Both stay null until set,
 * and nothing here checks the type against the listed values.
 */
package com.quavitia.kingbed.bean;

/**
 * 列表的排序方式与附近搜索的半径。
 * type: "distance_asc"、"price_asc"、"price_desc"、"praiserate_desc"、"praiserate_asc"，空为默认排序；
 * zoom: 附近搜索的半径（KiloMeter.getValue()或服务器返回的值）。
 */
public class HotelSort {

	private String mType;
	private String mZoom;

	public HotelSort() {
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getZoom() {
		return mZoom;
	}

	public void setZoom(String zoom) {
		mZoom = zoom;
	}
}
