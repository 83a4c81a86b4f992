/*
 * Holds a hotel search: text filters such as city, keyword, brand, landmark, price and grade,
 * latitude and longitude kept as strings with an int zoom, a sort order, and check-in and
 * check-out times as longs. All fields are public and set directly by the caller.
 */
package com.quavitia.kingbed.bean.query;

import android.content.Context;

public class HotelQueryParam extends BaseQueryParam {
    
    public String location;
    public String region;
    public String mKey;
    public String brandId;
    public String mLandmark;
    public String mCity;
    public String mHotelType;
    public String mPrice;
    public String mGrade;
    public String mServings;
    
    public java.lang.String mLa;
    public java.lang.String mLo;
    public int mZoom;
    
    public String mOrder;
    public long mCheckinTime;
    public long mCheckoutTime;

    public HotelQueryParam(Context context) {
        super(context);
    }
}
