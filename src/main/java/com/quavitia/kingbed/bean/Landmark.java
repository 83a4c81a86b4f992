/*
 * Pairs a group name with its places; QueryBrandsByCityResult.landmarks fills both fields.
 */
package com.quavitia.kingbed.bean;

import java.util.ArrayList;

/**
 * 一组地点: 一条地铁线或一类交通枢纽, mList 是它的站点. 由Gson缓存在LandmarkSp.
 */
public class Landmark {
    public String mName;
    public ArrayList<AreaPosInfo> mList;

    public Landmark() {
    }
}
