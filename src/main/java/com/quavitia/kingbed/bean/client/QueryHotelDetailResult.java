/*
 * Builds a HotelDetail from the hotel object of a detail response, including its images, rooms and
 * default room, entirely in the constructor. When data or hotel is absent, mHotelDetail stays
 * null. The convenience getters then return new empty lists or null.
 */
package com.quavitia.kingbed.bean.client;

import com.quavitia.kingbed.bean.DefaultRoom;
import com.quavitia.kingbed.bean.HotelDetail;
import com.quavitia.kingbed.bean.Room;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 酒店详情的结果: {"hotel":{...,"images":[],"rooms":[],"defaultroom":{}}}.
 */
public class QueryHotelDetailResult extends BaseQueryResult {
    private HotelDetail mHotelDetail;

    public QueryHotelDetailResult(String json) {
        super(json);
        // Parsing ends here both when the data object is absent and when the hotel object is
        // absent.
        JSONObject o = mData == null ? null : mData.optJSONObject("hotel");
        if (o == null) {
            return;
        }
        HotelDetail d = new HotelDetail();
        d.mId = o.optString("id");
        d.mName = o.optString("name");
        d.mAddress = o.optString("address");
        d.mTelephone = o.optString("telephone");
        d.mExt = o.optString("ext");
        d.mPrice = o.optString("price");
        d.mGrade = o.optString("grade");
        d.mBrand = o.optString("brand");
        d.mIntroduce = o.optString("introduce");
        d.mServing = o.optString("serving");
        d.mScore = o.optString("score");
        // Coordinates default to 0 when absent or not numeric, so an absent position reads as 0,
        // 0.
        d.mLa = o.optDouble("la", 0);
        d.mLo = o.optDouble("lo", 0);
        d.mBookUrl = o.optString("bookurl");
        d.mCommentUrl = o.optString("commenturl");
        JSONArray images = o.optJSONArray("images");
        // Entries that are not objects are skipped; the remaining images keep the server's order.
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject io = images.optJSONObject(i);
            if (io != null) {
                HotelDetail.HotelImage image = new HotelDetail.HotelImage();
                image.mTitle = io.optString("title");
                image.mUrl = io.optString("url");
                d.mImages.add(image);
            }
        }
        JSONArray rooms = o.optJSONArray("rooms");
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            JSONObject ro = rooms.optJSONObject(i);
            if (ro != null) {
                Room room = new Room();
                room.mName = ro.optString("name");
                room.mPrice = ro.optString("price");
                // optString turns a missing bookurl into "", so an absent booking page shows up as
                // an empty string, not null.
                room.mBookUrl = ro.optString("bookurl");
                d.mRooms.add(room);
            }
        }
        JSONObject dr = o.optJSONObject("defaultroom");
        if (dr != null) {
            DefaultRoom room = new DefaultRoom();
            room.mDefaultRoomName = dr.optString("name");
            // The price key fills the day's discounted price, and the telephone key fills the
            // default room's phone.
            room.mDefaultPriceNowDayWithDisCount = dr.optString("price");
            room.mDefaultOtatelphone = dr.optString("telephone");
            d.mDefaultRoom = room;
        }
        // Assigned only after everything is parsed, so getHotelDetail returns either a complete
        // object or null.
        mHotelDetail = d;
    }

    public HotelDetail getHotelDetail() {
        return mHotelDetail;
    }

    public ArrayList<Room> getRooms() {
        // The empty list is new on each call, so adding to it changes no stored state. When a
        // detail is present, the live list is returned.
        return mHotelDetail == null ? new ArrayList<Room>() : mHotelDetail.mRooms;
    }

    public DefaultRoom getDefaultRoom() {
        return mHotelDetail == null ? null : mHotelDetail.mDefaultRoom;
    }

    public ArrayList<HotelDetail.HotelImage> getImages() {
        return mHotelDetail == null ? new ArrayList<HotelDetail.HotelImage>() : mHotelDetail.mImages;
    }

    public String getBookUrl() {
        return mHotelDetail == null ? null : mHotelDetail.mBookUrl;
    }

    public String getCommentUrl() {
        return mHotelDetail == null ? null : mHotelDetail.mCommentUrl;
    }
}
