/*
 * Parses a nearby-hotel response into the total count, the radius string and the hotels, using the
 * same per-hotel parsing as the city search so both lists hold identically filled Hotel beans.
 */
package com.quavitia.kingbed.bean.client;

import com.quavitia.kingbed.bean.Hotel;

import java.util.ArrayList;

/**
 * 按经纬度查询附近酒店的结果: {"allcount":n,"zoom":"3000","hotels":[...]}, zoom 是搜索半径(米).
 */
public class QueryHotelWithLocatinResult extends BaseQueryResult {
    /**
     * Empty until a data object is parsed; QueryModel replaces it through setHotelList with the
     * merged pages when appending.
     */
    private ArrayList<Hotel> mHotelList = new ArrayList<Hotel>();
    private int mAllCount;
    private String mZoom;

    public QueryHotelWithLocatinResult(String json) {
        super(json);
        if (mData != null) {
            mAllCount = mData.optInt("allcount");
            // Kept as the string that was sent; optString gives "" when the key is absent.
            mZoom = mData.optString("zoom");
            mHotelList = QueryHotelResult.parseHotels(mData.optJSONArray("hotels"));
        }
    }

    public ArrayList<Hotel> getHotelList() {
        return mHotelList;
    }

    public void setHotelList(ArrayList<Hotel> hotels) {
        mHotelList = hotels;
    }

    public int getAllCount() {
        return mAllCount;
    }

    public String getZoom() {
        return mZoom;
    }
}
