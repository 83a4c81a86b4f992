/*
 * Parses the common response envelope once, in the constructor, and keeps apicode and the data
 * object for subclasses. Subclasses read mData in their own constructors after super has run.
 */
package com.quavitia.kingbed.bean.client;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 接口返回数据的基类: {"apicode":"10000","data":{...}}. 解析失败时 apicode 为 "".
 */
public abstract class BaseQueryResult {
    protected String mApiCode = "";
    protected JSONObject mData;

    public BaseQueryResult(String json) {
        try {
            // A top-level value that is not an object also leaves mData null, so every subclass
            // must handle a null mData.
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                JSONObject main = (JSONObject) value;
                mApiCode = main.optString("apicode");
                mData = main.optJSONObject("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getApiCode() {
        return mApiCode;
    }

    public JSONObject getData() {
        return mData;
    }

    public boolean requestIs10000() {
        return "10000".equals(mApiCode);
    }

    public boolean requestIs10001() {
        return "10001".equals(mApiCode);
    }

    /** 20000 应答中服务器下发的新授权key. */
    public String getAuthKey() {
        return mData == null ? "" : mData.optString("authkey");
    }
}
