/*
 * Turns the data object of the city filter response into lists for the filter screens. Three
 * private helpers do all the parsing. newLandmarks builds title/value pairs, areas builds places
 * with a name and string coordinates, and landmarks builds named groups whose lists are parsed by
 * areas. Each public getter reparses its array on every call and returns a new list. That list is
 * empty when mData or the array is absent.
 */
package com.quavitia.kingbed.bean.client;

import com.quavitia.kingbed.bean.AreaPosInfo;
import com.quavitia.kingbed.bean.Landmark;
import com.quavitia.kingbed.bean.NewLandmark;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市的筛选条件列表: 价格, 星级, 设施, 品牌(分组), 地铁, 交通, 景点, 商圈, 区县, 热门地标, 学校, 医院.
 */
public class QueryBrandsByCityResult extends BaseQueryResult {

    public QueryBrandsByCityResult(String json) {
        super(json);
    }

    private JSONArray array(String name) {
        // Returns null when the response had no data or no array under that name; the helpers
        // treat null as empty.
        return mData == null ? null : mData.optJSONArray(name);
    }

    private ArrayList<NewLandmark> newLandmarks(JSONArray array) {
        ArrayList<NewLandmark> list = new ArrayList<NewLandmark>();
        // Entries that are not objects are skipped, so [{"title":"A","value":"1"}, 5] yields one
        // item. Missing keys become "" through optString.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(new NewLandmark(o.optString("title"), o.optString("value")));
            }
        }
        return list;
    }

    private ArrayList<AreaPosInfo> areas(JSONArray array) {
        ArrayList<AreaPosInfo> list = new ArrayList<AreaPosInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                AreaPosInfo a = new AreaPosInfo();
                a.mName = o.optString("name");
                // Keeps coordinates as strings, exactly as received.
                a.mLa = o.optString("la");
                a.mLo = o.optString("lo");
                list.add(a);
            }
        }
        return list;
    }

    private List<Landmark> landmarks(JSONArray array) {
        List<Landmark> list = new ArrayList<Landmark>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                Landmark l = new Landmark();
                l.mName = o.optString("name");
                // A group without a list still gets an empty, non-null mList.
                l.mList = areas(o.optJSONArray("list"));
                list.add(l);
            }
        }
        return list;
    }

    public ArrayList<NewLandmark> getPriceList() {
        return newLandmarks(array("price"));
    }

    public ArrayList<NewLandmark> getGradeList() {
        return newLandmarks(array("grade"));
    }

    public ArrayList<NewLandmark> getHotelFacility() {
        return newLandmarks(array("facility"));
    }

    /** 每个分组一个Map: 分组名 -> 品牌列表. */
    public List<Map<String, List<NewLandmark>>> getHotelBrandList() {
        List<Map<String, List<NewLandmark>>> list = new ArrayList<Map<String, List<NewLandmark>>>();
        JSONArray groups = array("brands");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject o = groups.optJSONObject(i);
            if (o != null) {
                // Each group gets its own single-entry map, so the server's group order is kept.
                // Two groups with the same name become two separate maps.
                Map<String, List<NewLandmark>> map = new HashMap<String, List<NewLandmark>>();
                map.put(o.optString("group"), newLandmarks(o.optJSONArray("list")));
                list.add(map);
            }
        }
        return list;
    }

    public List<Landmark> getSubwayAreaList() {
        return landmarks(array("subway"));
    }

    public List<Landmark> getTrafficList() {
        return landmarks(array("traffic"));
    }

    /**
     * JSON keys differ from method names: scenic, business, district and hotarea are read by
     * getArounScenicList, getBusinessAreaList, getPowerAreaList and getHotelLandmarkList.
     */
    public List<AreaPosInfo> getArounScenicList() {
        return areas(array("scenic"));
    }

    public List<AreaPosInfo> getBusinessAreaList() {
        return areas(array("business"));
    }

    public List<AreaPosInfo> getPowerAreaList() {
        return areas(array("district"));
    }

    public List<AreaPosInfo> getHotelLandmarkList() {
        return areas(array("hotarea"));
    }

    public List<AreaPosInfo> getSchoolAreaList() {
        return areas(array("school"));
    }

    public List<AreaPosInfo> getHospitalAreaList() {
        return areas(array("hospital"));
    }
}
