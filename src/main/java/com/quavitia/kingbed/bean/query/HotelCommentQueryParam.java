/*
 * Adds a hotel id string to the shared query fields and paging state.
 */
package com.quavitia.kingbed.bean.query;

import android.content.Context;

public class HotelCommentQueryParam extends BaseQueryParam {

    public String mHotelid;

    public HotelCommentQueryParam(Context context) {
        super(context);
    }
}
