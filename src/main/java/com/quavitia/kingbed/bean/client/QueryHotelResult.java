/*
 * Parses a city hotel-search response into a total count and a list of Hotel beans. The base class
 * supplies the data object, and the static parser is reused by the nearby-hotel result. Missing
 * fields become empty strings or 0, so parsing never leaves null strings in a Hotel.
 */
package com.quavitia.kingbed.bean.client;

import com.quavitia.kingbed.bean.Hotel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 按城市查询酒店的结果: {"allcount":n,"hotels":[...]}.
 */
public class QueryHotelResult extends BaseQueryResult {
    /**
     * Starts as an empty list, so getHotels returns an empty list when the response had no data
     * object.
     */
    private ArrayList<Hotel> mHotels = new ArrayList<Hotel>();
    private int mAllCount;

    public QueryHotelResult(String json) {
        super(json);
        if (mData != null) {
            // optInt yields 0 when "allcount" is absent; this is the server's total, not the size
            // of this page.
            mAllCount = mData.optInt("allcount");
            mHotels = parseHotels(mData.optJSONArray("hotels"));
        }
    }

    public List<Hotel> getHotels() {
        return mHotels;
    }

    public void setHotels(ArrayList<Hotel> hotels) {
        mHotels = hotels;
    }

    public int getAllCount() {
        return mAllCount;
    }

    static ArrayList<Hotel> parseHotels(JSONArray array) {
        ArrayList<Hotel> hotels = new ArrayList<Hotel>();
        // A missing or non-array "hotels" entry gives an empty list rather than null.
        if (array == null) {
            return hotels;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (o == null) {
                continue;
            }
            Hotel h = new Hotel();
            h.mId = o.optString("id");
            h.mName = o.optString("name");
            h.mPrice = o.optString("price");
            h.mTelephone = o.optString("telephone");
            h.mExt = o.optString("ext");
            h.mAround = o.optString("around");
            h.mHoteladdress = o.optString("address");
            h.mGrade = o.optString("grade");
            h.daodaoScore = o.optString("score");
            h.fcrate = o.optString("fcrate");
            h.mDistance = o.optDouble("distance", 0);
            h.mLa = o.optDouble("la", 0);
            h.mLo = o.optDouble("lo", 0);
            h.mImage = o.optString("image");
            hotels.add(h);
        }
        return hotels;
    }
}
