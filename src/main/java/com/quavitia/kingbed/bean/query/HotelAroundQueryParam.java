/*
 * Adds a hotel id string to the shared query fields and paging state.
 */
package com.quavitia.kingbed.bean.query;

import android.content.Context;

public class HotelAroundQueryParam extends BaseQueryParam{

    public String mHotelid;

    public HotelAroundQueryParam(Context context) {
        super(context);
    }
    
}
