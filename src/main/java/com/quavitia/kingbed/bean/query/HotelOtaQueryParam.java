/*
 * Adds a hotel id string to the shared query fields and paging state.
 */
package com.quavitia.kingbed.bean.query;

import android.content.Context;

public class HotelOtaQueryParam extends BaseQueryParam {
    public String mHotelid;

    public HotelOtaQueryParam(Context context) {
        super(context);
    }
}
