/*
 * Holds one hotel row of a list and travels between screens as a Parcelable or through Gson, and
 * it finds its cached icon on disk. getImageName reduces the icon URL to a file name, and loadIcon
 * joins that name with the application's icon directory to decode mIcon once. The bitmap is
 * transient and never written to the Parcel. After unparceling or Gson loading, mIcon is null
 * until loadIcon runs again.
 */
package com.quavitia.kingbed.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.kingbed.TheApplication;

import java.io.File;

/**
 * 酒店列表中的一条酒店信息. Parcelable(经Intent传递), 同时由Gson保存到收藏列表, 所以图标mIcon不参与序列化.
 */
public class Hotel implements Parcelable {
    public String mId; // 酒店id
    public String mName;
    public String mPrice;
    public String mTelephone;
    public String mExt; // 分机号
    public String mAround; // 周边描述
    public String mHoteladdress;
    public String mGrade; // 星级/档次
    public String daodaoScore; // 点评分
    public String fcrate; // 好评率(不带%)
    public double mDistance; // 距离(米)
    public double mLa;
    public double mLo;
    public String mImage; // 图标url
    public boolean isChecked;
    public transient Bitmap mIcon;

    public Hotel() {
    }

    public String getGrade() {
        return mGrade;
    }

    public String getImage() {
        return mImage;
    }

    /**
     * 本地缓存的图标文件名: 图标url的最后一段.
     */
    public String getImageName() {
        if (mImage == null || mImage.length() == 0) {
            return null;
        }
        String name = mImage;
        // Drops any query string first, so "a/b.png?x=1" gives "b.png". A URL that ends in '/'
        // yields an empty name and therefore null.
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        // With no '/' in the text, lastIndexOf returns -1 and the whole string is kept.
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.length() == 0 ? null : name;
    }

    /**
     * 图标已经下载到图标目录时读入mIcon.
     */
    public void loadIcon(TheApplication app) {
        // Returns early when an icon is already loaded, so repeated calls never decode the file
        // again.
        if (mIcon != null || app == null || app.getIconsPath() == null) {
            return;
        }
        String name = getImageName();
        if (name == null) {
            return;
        }
        File file = new File(app.getIconsPath(), name);
        if (file.exists()) {
            // decodeFile returns null for a file it cannot decode. That leaves mIcon null, so a
            // later call tries again.
            mIcon = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mPrice);
        dest.writeString(mTelephone);
        dest.writeString(mExt);
        dest.writeString(mAround);
        dest.writeString(mHoteladdress);
        dest.writeString(mGrade);
        dest.writeString(daodaoScore);
        dest.writeString(fcrate);
        dest.writeDouble(mDistance);
        dest.writeDouble(mLa);
        dest.writeDouble(mLo);
        dest.writeString(mImage);
        dest.writeInt(isChecked ? 1 : 0);
    }

    public static final Parcelable.Creator<Hotel> CREATOR = new Parcelable.Creator<Hotel>() {
        @Override
        public Hotel createFromParcel(Parcel in) {
            Hotel h = new Hotel();
            h.mId = in.readString();
            h.mName = in.readString();
            h.mPrice = in.readString();
            h.mTelephone = in.readString();
            h.mExt = in.readString();
            h.mAround = in.readString();
            h.mHoteladdress = in.readString();
            h.mGrade = in.readString();
            h.daodaoScore = in.readString();
            h.fcrate = in.readString();
            h.mDistance = in.readDouble();
            h.mLa = in.readDouble();
            h.mLo = in.readDouble();
            h.mImage = in.readString();
            h.isChecked = in.readInt() == 1;
            return h;
        }

        @Override
        public Hotel[] newArray(int size) {
            return new Hotel[size];
        }
    };
}
