/*
 * Adds a hotel id, a channel, and check-in and check-out strings to the shared query fields and
 * paging state.
 */
package com.quavitia.kingbed.bean.query;

import android.content.Context;

public class HotelDetailQueryParam extends BaseQueryParam {
    public String mHotelid;
    public String mChannel;
    public String checkin;
    public String checkout;
    public HotelDetailQueryParam(Context context) {
        super(context);
    }
    
}
