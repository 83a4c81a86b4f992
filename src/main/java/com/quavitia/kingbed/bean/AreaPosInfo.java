/*
 * Data holder for a named place with latitude and longitude kept as strings; the public
 * no-argument constructor lets Gson create instances when reading them back.
 */
package com.quavitia.kingbed.bean;

/**
 * 一个地点(商圈, 行政区, 景点, 热门地区, 学校, 医院, 地铁站/交通站点): 名称与坐标. 由Gson缓存在LandmarkSp.
 */
public class AreaPosInfo {
    public String mName;
    public String mLa; // 纬度
    public String mLo; // 经度

    public AreaPosInfo() {
    }
}
