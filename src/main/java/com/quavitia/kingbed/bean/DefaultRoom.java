/*
 * Carries a hotel's default room name, its discounted price for the day and a phone number as
 * strings, and can be passed between components as a Parcelable. A Parcel has no field names, so
 * writeToParcel and CREATOR must handle the three strings in the same order.
 */
package com.quavitia.kingbed.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 酒店的默认房型: 名称, 当天折后价, 预订电话.
 */
public class DefaultRoom implements Parcelable {
    public String mDefaultRoomName;
    public String mDefaultPriceNowDayWithDisCount;
    public String mDefaultOtatelphone;

    public DefaultRoom() {
    }

    public String getmDefaultRoomName() {
        return mDefaultRoomName;
    }

    public String getmDefaultPriceNowDayWithDisCount() {
        return mDefaultPriceNowDayWithDisCount;
    }

    public String getmDefaultOtatelphone() {
        return mDefaultOtatelphone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDefaultRoomName);
        dest.writeString(mDefaultPriceNowDayWithDisCount);
        dest.writeString(mDefaultOtatelphone);
    }

    /**
     * Rebuilds an instance through the empty constructor and direct field assignment. A new field
     * must be added both here and in writeToParcel, at the same position.
     */
    public static final Parcelable.Creator<DefaultRoom> CREATOR = new Parcelable.Creator<DefaultRoom>() {
        @Override
        public DefaultRoom createFromParcel(Parcel in) {
            DefaultRoom r = new DefaultRoom();
            r.mDefaultRoomName = in.readString();
            r.mDefaultPriceNowDayWithDisCount = in.readString();
            r.mDefaultOtatelphone = in.readString();
            return r;
        }

        @Override
        public DefaultRoom[] newArray(int size) {
            return new DefaultRoom[size];
        }
    };
}
