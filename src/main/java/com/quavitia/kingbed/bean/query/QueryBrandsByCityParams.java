/*
 * Adds one city string, kept private behind a getter and setter, to the shared query fields. It
 * stays null until setmCity is called.
 */
package com.quavitia.kingbed.bean.query;

import android.content.Context;

public class QueryBrandsByCityParams extends BaseQueryParam{
    
    private String mCity;

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public QueryBrandsByCityParams(Context context) {
        super(context);
    }
}
