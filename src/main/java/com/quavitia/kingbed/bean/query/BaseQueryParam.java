/*
 * Shared base for query requests, holding the listener and handler for results, paging state, and
 * the app name read from resources at construction.
 */
package com.quavitia.kingbed.bean.query;

import android.content.Context;
import android.os.Handler;

import com.quavitia.kingbed.R;

public abstract class BaseQueryParam {
    public QueryListener mQueryListener;
    public Handler mHandler;
    
    /**
     * When true, the results are added to the items already shown, using mOffset and mLength for
     * paging.
     */
    public boolean mAppend; //是否是加载更多
    public int mOffset;
    public int mLength;
    
    private String mAppName; //应用名称
    
    public BaseQueryParam(Context context){
        mAppName = context.getString(R.string.app_name_auth);
    }
    
    public String getAppName() {
        return mAppName;
    }
    
}
