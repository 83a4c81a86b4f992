package com.quavitia.kingbed.bean.query;

import android.content.Context;

/**
 * Holds a location-based hotel search: latitude and longitude strings, city, an int mBta, type,
 * grade, brand, price and servings filters, a sort order, and check-in and check-out times as
 * longs. Unlike HotelQueryParam, the zoom is held as a string.
 */
public class HotelQueryWithLocationParam extends BaseQueryParam {

    public String mLa;
    public String mLo;
    public String mCity;
    public int mBta;
    public String mHotelType;
    public String mGrade;
    public String brandId;
    public String mPrice;
    public String mServings;
    /**
     * 地图缩放比例
     */
    public String mZoom;
    
    public String mOrder;
    public long mCheckinTime;
    public long mCheckoutTime;
    public HotelQueryWithLocationParam(Context context) {
        super(context);
    }
    
}
