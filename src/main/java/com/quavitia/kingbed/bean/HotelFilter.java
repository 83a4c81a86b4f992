/*
 * Holds the whole search state and passes it between screens as a Parcelable. That state covers
 * stay times, price, grade, facilities, brand, area position, keyword and hotel type. Each
 * labelled criterion stores a server value and its label as a pair, and the clear helpers always
 * reset a pair together. The clearExceptXxx methods give single-choice filtering: each saves its
 * own group in locals, calls clearOthers, then restores the group. clearOthers wipes everything
 * except the stay times and the price. Price survives every method except clearExceptTime.
 */
package com.quavitia.kingbed.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 查询条件: 入住/离店时间(秒)与各筛选项. xxx 是发给服务器的值, xxxValue 是显示给用户的名称.
 * clearExceptXxx 只保留 Xxx 一类条件, 入住时间和价格(首页单独的价格按钮)也保留.
 */
public class HotelFilter implements Parcelable {
    /**
     * None of the clear methods ever resets either stay time.
     */
    private long mCheckInTime;
    private long mCheckOutTime;
    /**
     * Only clearExceptTime resets this price pair.
     */
    private String mPrice;
    private String mPriceValue;
    private String mGrade;
    private String mGradeValue;
    private String mServings;
    private String mServingsValue;
    private String mBrandId;
    private String mBrandIdValue;
    /**
     * The area keeps only a label here; the position is held in mLocation, mRegion, mLatitude and
     * mLongitude, and clearArea resets those with it.
     */
    private String mAreaNameValue;
    /**
     * Keyword and hotel type have no label field, and clearOthers resets both. Only clearExceptKey
     * keeps the keyword, and no clearExcept method keeps mHoteltype.
     */
    private String mKey;
    private String mHoteltype;
    private String mLatitude;
    private String mLongitude;
    private String mLocation;
    private String mRegion;

    public HotelFilter() {
    }

    public long getCheckInTime() {
        return mCheckInTime;
    }

    public void setCheckInTime(long checkInTime) {
        mCheckInTime = checkInTime;
    }

    public long getCheckOutTime() {
        return mCheckOutTime;
    }

    public void setCheckOutTime(long checkOutTime) {
        mCheckOutTime = checkOutTime;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getPriceValue() {
        return mPriceValue;
    }

    public void setPriceValue(String priceValue) {
        mPriceValue = priceValue;
    }

    public String getGrade() {
        return mGrade;
    }

    public void setGrade(String grade) {
        mGrade = grade;
    }

    public String getGradeValue() {
        return mGradeValue;
    }

    public void setGradeValue(String gradeValue) {
        mGradeValue = gradeValue;
    }

    public String getServings() {
        return mServings;
    }

    public void setServings(String servings) {
        mServings = servings;
    }

    public String getServingsValue() {
        return mServingsValue;
    }

    public void setServingsValue(String servingsValue) {
        mServingsValue = servingsValue;
    }

    public String getBrandId() {
        return mBrandId;
    }

    public void setBrandId(String brandId) {
        mBrandId = brandId;
    }

    public String getBrandIdValue() {
        return mBrandIdValue;
    }

    public void setBrandIdValue(String brandIdValue) {
        mBrandIdValue = brandIdValue;
    }

    public String getAreaNameValue() {
        return mAreaNameValue;
    }

    public void setAreaNameValue(String areaNameValue) {
        mAreaNameValue = areaNameValue;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getHoteltype() {
        return mHoteltype;
    }

    public void setHoteltype(String hoteltype) {
        mHoteltype = hoteltype;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public String getLocaton() {
        return mLocation;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    /** 地标位置 ("纬度,经度"), 与 getLocaton 成对. */
    public void setLocation(String location) {
        mLocation = location;
    }

    private void clearGrade() {
        mGrade = null;
        mGradeValue = null;
    }

    private void clearServings() {
        mServings = null;
        mServingsValue = null;
    }

    private void clearBrand() {
        mBrandId = null;
        mBrandIdValue = null;
    }

    /**
     * The area label and all four position fields are cleared together, so keeping or dropping an
     * area always moves the five as a group.
     */
    private void clearArea() {
        mAreaNameValue = null;
        mLocation = null;
        mRegion = null;
        mLatitude = null;
        mLongitude = null;
    }

    /**
     * Resets every criterion except the two stay times and the price pair. Every public clear
     * method starts here.
     */
    private void clearOthers() {
        mKey = null;
        mHoteltype = null;
        clearGrade();
        clearServings();
        clearBrand();
        clearArea();
    }

    /** 只保留入住时间 (例如切换城市). */
    public void clearExceptTime() {
        clearOthers();
        // After clearOthers only the stay times remain, which is what sets this method apart from
        // clearExceptPrice.
        mPrice = null;
        mPriceValue = null;
    }

    /**
     * Needs nothing restored, because clearOthers already leaves the price alone.
     */
    public void clearExceptPrice() {
        clearOthers();
    }

    public void clearExceptKey() {
        // The key is saved before clearOthers nulls it and put back afterwards. For example, a
        // filter with key "inn" and a grade set ends with key "inn" and a null grade.
        String key = mKey;
        clearOthers();
        mKey = key;
    }

    public void clearExceptGrade() {
        // Both the server value and the label are saved, so the restored grade still shows its
        // name.
        String grade = mGrade, gradeValue = mGradeValue;
        clearOthers();
        mGrade = grade;
        mGradeValue = gradeValue;
    }

    public void clearExceptServings() {
        String servings = mServings, servingsValue = mServingsValue;
        clearOthers();
        mServings = servings;
        mServingsValue = servingsValue;
    }

    public void clearExceptBrand() {
        String brandId = mBrandId, brandIdValue = mBrandIdValue;
        clearOthers();
        mBrandId = brandId;
        mBrandIdValue = brandIdValue;
    }

    public void clearExceptArea() {
        // Saves and restores all five area fields, matching exactly what clearArea wipes.
        String area = mAreaNameValue, location = mLocation, region = mRegion, la = mLatitude, lo = mLongitude;
        clearOthers();
        mAreaNameValue = area;
        mLocation = location;
        mRegion = region;
        mLatitude = la;
        mLongitude = lo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seventeen values in a fixed order: two longs, then fifteen strings.
        // createFromParcel must read the same types in the same order.
        dest.writeLong(mCheckInTime);
        dest.writeLong(mCheckOutTime);
        dest.writeString(mPrice);
        dest.writeString(mPriceValue);
        dest.writeString(mGrade);
        dest.writeString(mGradeValue);
        dest.writeString(mServings);
        dest.writeString(mServingsValue);
        dest.writeString(mBrandId);
        dest.writeString(mBrandIdValue);
        dest.writeString(mAreaNameValue);
        dest.writeString(mKey);
        dest.writeString(mHoteltype);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
        dest.writeString(mLocation);
        dest.writeString(mRegion);
    }

    public static final Parcelable.Creator<HotelFilter> CREATOR = new Parcelable.Creator<HotelFilter>() {
        @Override
        public HotelFilter createFromParcel(Parcel in) {
            // The nested creator assigns the private fields directly, which Java allows inside the
            // same class.
            HotelFilter f = new HotelFilter();
            f.mCheckInTime = in.readLong();
            f.mCheckOutTime = in.readLong();
            f.mPrice = in.readString();
            f.mPriceValue = in.readString();
            f.mGrade = in.readString();
            f.mGradeValue = in.readString();
            f.mServings = in.readString();
            f.mServingsValue = in.readString();
            f.mBrandId = in.readString();
            f.mBrandIdValue = in.readString();
            f.mAreaNameValue = in.readString();
            f.mKey = in.readString();
            f.mHoteltype = in.readString();
            f.mLatitude = in.readString();
            f.mLongitude = in.readString();
            f.mLocation = in.readString();
            f.mRegion = in.readString();
            return f;
        }

        @Override
        public HotelFilter[] newArray(int size) {
            return new HotelFilter[size];
        }
    };
}
