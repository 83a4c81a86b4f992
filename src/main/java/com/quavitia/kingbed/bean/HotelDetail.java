/*
 * Holds the full detail of one hotel as QueryHotelDetailResult fills it, including room types, an
 * optional default room and images. The room and image lists start empty rather than null, so
 * callers can iterate them even when the response had no entries. HotelImage is the only
 * Parcelable part, so each image can be passed on by itself.
 */
package com.quavitia.kingbed.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 酒店详情.
 */
public class HotelDetail {
    public String mId;
    public String mName;
    public String mAddress;
    public String mTelephone;
    public String mExt; // 分机号
    public String mPrice;
    public String mGrade;
    public String mBrand;
    public String mIntroduce; // 酒店简介
    public String mServing; // 设施服务
    public String mScore; // 点评分
    public double mLa;
    public double mLo;
    public String mBookUrl; // 预订页面
    public String mCommentUrl; // 点评页面
    public ArrayList<Room> mRooms = new ArrayList<Room>();
    /**
     * Null when the response had no defaultroom object.
     */
    public DefaultRoom mDefaultRoom;
    public ArrayList<HotelImage> mImages = new ArrayList<HotelImage>();

    /**
     * 酒店图片: 标题与地址, 经Intent传给图片浏览页面.
     */
    public static class HotelImage implements Parcelable {
        public String mTitle;
        public String mUrl;

        public HotelImage() {
        }

        public String getImage() {
            return mUrl;
        }

        /**
         * 本地缓存的文件名: 图片url的最后一段.
         */
        public String getImageName() {
            // Follows the same rule as Hotel.getImageName: the query string is cut off and the
            // text after the last '/' is the name, so "p/x.jpg?s=1" gives "x.jpg".
            if (mUrl == null || mUrl.length() == 0) {
                return null;
            }
            String name = mUrl;
            int q = name.indexOf('?');
            if (q >= 0) {
                name = name.substring(0, q);
            }
            name = name.substring(name.lastIndexOf('/') + 1);
            return name.length() == 0 ? null : name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the title, then the URL; createFromParcel reads them back in this order.
            dest.writeString(mTitle);
            dest.writeString(mUrl);
        }

        public static final Parcelable.Creator<HotelImage> CREATOR = new Parcelable.Creator<HotelImage>() {
            @Override
            public HotelImage createFromParcel(Parcel in) {
                HotelImage i = new HotelImage();
                i.mTitle = in.readString();
                i.mUrl = in.readString();
                return i;
            }

            @Override
            public HotelImage[] newArray(int size) {
                return new HotelImage[size];
            }
        };
    }
}
