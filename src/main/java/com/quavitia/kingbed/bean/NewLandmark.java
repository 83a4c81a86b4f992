/*
 * Holds a title/value pair. The no-argument constructor leaves both null, and the city-filter
 * parser uses the two-argument constructor.
 */
package com.quavitia.kingbed.bean;

/**
 * 筛选项(价格, 星级, 品牌, 设施): mTitle 是显示的名称, mValue 是发给服务器的值. 由Gson缓存在LandmarkSp.
 */
public class NewLandmark {
    public String mTitle;
    public String mValue;

    public NewLandmark() {
    }

    public NewLandmark(String title, String value) {
        mTitle = title;
        mValue = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getValue() {
        return mValue;
    }
}
