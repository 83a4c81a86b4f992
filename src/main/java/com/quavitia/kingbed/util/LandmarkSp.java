/*
 * Persists the app's landmark and filter lists, plus two city strings, in one private
 * SharedPreferences file through static methods. init must run first, because every other method
 * dereferences the shared preferences and editor fields it sets. Each put serializes its list to
 * JSON with Gson, using a TypeToken, stores it under a fixed key and commits at once. Each get
 * reads that key back and parses it with the same type. All access to the preferences, the shared
 * editor and the gson field happens while holding one lock, so a read never runs between a write's
 * putString and its commit.
 */
package com.quavitia.kingbed.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.kingbed.bean.AreaPosInfo;
import com.quavitia.kingbed.bean.Landmark;
import com.quavitia.kingbed.bean.NewLandmark;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LandmarkSp {

	/**
	 * Name of the preferences file; changing it makes every previously stored value read back as
	 * unset.
	 */
	private static final String	APP_STORES	= "kuxunkingbed_landmark";

	/**
	 * The two city strings are stored under separate keys and never touch each other, so callers
	 * must pick the matching getter.
	 */
	private static final String	KEY_HOME_BUTTON_CHECKED_CITY	= "key_home_button_checked_city";
	private static final String	KEY_HOME_CHECKED_CITY			= "key_home_checked_city";
	// 酒店价格
	private static final String	KEY_HOTEL_PRICE_LIST			= "key_hotel_price_list";
	/**
	 * These key strings are what is written to disk, so editing a value, rather than the
	 * constant's name, makes that list read back as if never saved.
	 */
	private static final String	KEY_HOTEL_BRAND_LIST			= "key_hotel_brand_list";
	private static final String	KEY_HOTEL_GRADE_LIST			= "key_hotel_grade_list";
	private static final String	KEY_HOTEL_FACILITY_LIST			= "key_hotel_facility_list";
	private static final String	KEY_SCENIC_LIST					= "key_scenic_list";
	private static final String	KEY_POWER_AREA_LIST				= "key_power_area_list";
	private static final String	KEY_CITY_SUBWAY_LIST			= "key_city_subway_list";
	private static final String	KEY_TRAFFICE_LIST				= "key_traffice_list";
	private static final String	KEY_HOT_AREA_LIST				= "key_hot_area_list";
	private static final String	KEY_HOSPITAL_LIST				= "key_hospital_list";
	private static final String	KEY_SCHOOL_LIST					= "key_school_list";
	private static final String	KEY_BUSINESS_LIST				= "key_business_list";

	/**
	 * Null until init runs; any get before that throws NullPointerException.
	 */
	private static SharedPreferences		sp;
	/**
	 * One editor shared by every put; each put commits right after its single putString, so no
	 * edit is left pending between calls.
	 */
	private static SharedPreferences.Editor	spe;

	/**
	 * Replaced with a new instance on every call, and only while holding the lock, so no state
	 * carries over from one call to the next.
	 */
	private static Gson						gson;

	/**
	 * A one-element array used only as a monitor; every method here locks on it, for reads as well
	 * as writes.
	 */
	private static byte[]					sync			= { 0 };

	private LandmarkSp() {}

	/**
	 * Calling init again replaces both fields, so later calls use the new context's file handle
	 * and editor.
	 */
	public static void init(Context mContext) {
		sp = mContext.getSharedPreferences(APP_STORES, Context.MODE_PRIVATE);
		spe = sp.edit();
	}

	public static void putButtonCheckinCity(String cityString) {
		synchronized (sync) {
			spe.putString(KEY_HOME_BUTTON_CHECKED_CITY, cityString);
			// commit writes synchronously before returning, so a get right after this call sees
			// the new value.
			spe.commit();
		}
	}

	public static String getButtonCheckinCity() {
		synchronized (sync) {
			// Returns an empty string when no city has been stored.
			return sp.getString(KEY_HOME_BUTTON_CHECKED_CITY, "");
		}
	}

	public static void putCheckinCity(String cityString) {
		synchronized (sync) {
			spe.putString(KEY_HOME_CHECKED_CITY, cityString);
			spe.commit();
		}
	}

	public static String getCheckinCity() {
		synchronized (sync) {
			return sp.getString(KEY_HOME_CHECKED_CITY, "");
		}
	}

	public static void putHotelPriceList(List<NewLandmark> mPriceList) {
		synchronized (sync) {
			gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type; without it Gson
			// would rebuild the elements as generic maps instead of NewLandmark objects.
			Type type = new TypeToken<List<NewLandmark>>() {
			}.getType();
			// A two-item list becomes a JSON array of two objects; the stored string fully
			// replaces any earlier list under this key.
			String saveJson = gson.toJson(mPriceList, type);
			spe.putString(KEY_HOTEL_PRICE_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<NewLandmark> getHotelPriceList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<NewLandmark>>() {
			}.getType();
			// An empty ArrayList serializes to "[]", which is used as the fallback, so an unset
			// key parses to an empty list rather than null.
			String searchJson = gson.toJson(new ArrayList<NewLandmark>(), type);
			String getJson = sp.getString(KEY_HOTEL_PRICE_LIST, searchJson);
			@SuppressWarnings("unchecked")
			List<NewLandmark> hotelPriceList = (List<NewLandmark>) gson.fromJson(getJson, type);
			return hotelPriceList;
		}
	}

	public static void putHotelGradeList(List<NewLandmark> mGradeList) {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<NewLandmark>>() {
			}.getType();
			// Same scheme as the price list, under its own key.
			String saveJson = gson.toJson(mGradeList, type);
			spe.putString(KEY_HOTEL_GRADE_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<NewLandmark> getHotelGradeList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<NewLandmark>>() {
			}.getType();
			// Same "[]" fallback, so an unset key yields an empty list.
			String searchJson = gson.toJson(new ArrayList<NewLandmark>(), type);
			String getJson = sp.getString(KEY_HOTEL_GRADE_LIST, searchJson);
			@SuppressWarnings("unchecked")
			List<NewLandmark> saveList = (List<NewLandmark>) gson.fromJson(getJson, type);
			return saveList;
		}
	}

	public static void putScenicList(List<AreaPosInfo> mList) {
		synchronized (sync) {
			gson = new Gson();
			// AreaPosInfo lists use their own TypeToken so that the elements come back as
			// AreaPosInfo objects.
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			String saveJson = gson.toJson(mList, type);
			spe.putString(KEY_SCENIC_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<AreaPosInfo> getScenicList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// The serialized empty list is the fallback for an unset key.
			String searchJson = gson.toJson(new ArrayList<AreaPosInfo>(), type);
			String getJson = sp.getString(KEY_SCENIC_LIST, searchJson);
			@SuppressWarnings("unchecked")
			List<AreaPosInfo> saveList = (List<AreaPosInfo>) gson.fromJson(getJson, type);
			return saveList;
		}
	}

	public static void putPowerAreaList(List<AreaPosInfo> mList) {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// Stored under its own key; it shares nothing with the scenic list apart from the
			// element type.
			String saveJson = gson.toJson(mList, type);
			spe.putString(KEY_POWER_AREA_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<AreaPosInfo> getPowerAreaList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// The fallback is again the serialized empty list.
			String searchJson = gson.toJson(new ArrayList<AreaPosInfo>(), type);
			String getJson = sp.getString(KEY_POWER_AREA_LIST, searchJson);
			@SuppressWarnings("unchecked")
			List<AreaPosInfo> saveList = (List<AreaPosInfo>) gson.fromJson(getJson, type);
			return saveList;
		}
	}

	/**
	 * 城市的热门扁平化列表
	 */
	public static void putHotAreaList(List<AreaPosInfo> mList) {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// Overwrites the whole hot-area list under its key on each call.
			String saveJson = gson.toJson(mList, type);
			spe.putString(KEY_HOT_AREA_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<AreaPosInfo> getHotAreaList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// The local names are swapped relative to the other getters: getJson holds the "[]"
			// fallback and saveJson holds the value that was read.
			String getJson = gson.toJson(new ArrayList<AreaPosInfo>(), type);
			String saveJson = sp.getString(KEY_HOT_AREA_LIST, getJson);
			@SuppressWarnings("unchecked")
			List<AreaPosInfo> saveList = (List<AreaPosInfo>) gson.fromJson(saveJson, type);
			return saveList;
		}
	}

	public static void putBusinessAreaList(List<AreaPosInfo> mBusinessList) {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// Written under KEY_BUSINESS_LIST, which getBusinesAreaList reads back.
			String saveJson = gson.toJson(mBusinessList, type);
			spe.putString(KEY_BUSINESS_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<AreaPosInfo> getBusinesAreaList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// The serialized empty list is the fallback, as in the hot-area getter.
			String getJson = gson.toJson(new ArrayList<AreaPosInfo>(), type);
			String saveJson = sp.getString(KEY_BUSINESS_LIST, getJson);
			@SuppressWarnings("unchecked")
			List<AreaPosInfo> saveList = (List<AreaPosInfo>) gson.fromJson(saveJson, type);
			return saveList;
		}
	}

	public static void putHotelBrandsList(List<Map<String, List<NewLandmark>>> mHotelBrandMap) {
		synchronized (sync) {
			gson = new Gson();
			// The full nested type is given so that the innermost lists come back as NewLandmark
			// objects inside each map, not as generic maps.
			Type type = new TypeToken<List<Map<String, List<NewLandmark>>>>() {
			}.getType();
			String saveJson = gson.toJson(mHotelBrandMap, type);
			spe.putString(KEY_HOTEL_BRAND_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<Map<String, List<NewLandmark>>> getHotelBrandList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<Map<String, List<NewLandmark>>>>() {
			}.getType();
			// The fallback here is an empty string rather than a serialized empty list, so an
			// unset key does not parse to an empty list the way the price list does.
			String getJson = sp.getString(KEY_HOTEL_BRAND_LIST, "");
			@SuppressWarnings("unchecked")
			List<Map<String, List<NewLandmark>>> mHotelBrandMap = (List<Map<String, List<NewLandmark>>>) gson.fromJson(getJson, type);
			return mHotelBrandMap;
		}
	}

	public static void putCitySubwayList(List<Landmark> mSubwayList) {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<Landmark>>() {
			}.getType();
			// Subway entries use the Landmark type, not NewLandmark, and must be read back with
			// getCitySubwayList's matching TypeToken.
			String saveJson = gson.toJson(mSubwayList, type);
			spe.putString(KEY_CITY_SUBWAY_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<Landmark> getCitySubwayList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<Landmark>>() {
			}.getType();
			// An empty-string fallback, like the brand list, instead of "[]".
			String getJson = sp.getString(KEY_CITY_SUBWAY_LIST, "");
			@SuppressWarnings("unchecked")
			List<Landmark> mSubwayList = (List<Landmark>) gson.fromJson(getJson, type);
			return mSubwayList;
		}
	}

	public static void putTrafficList(List<Landmark> mTrafficList) {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<Landmark>>() {
			}.getType();
			// Stored under KEY_TRAFFICE_LIST; getTrafficList reads the same key.
			String saveJson = gson.toJson(mTrafficList, type);
			spe.putString(KEY_TRAFFICE_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<Landmark> getTrafficList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<Landmark>>() {
			}.getType();
			// An empty-string fallback rather than a serialized empty list.
			String getJson = sp.getString(KEY_TRAFFICE_LIST, "");
			@SuppressWarnings("unchecked")
			List<Landmark> mTrafficList = (List<Landmark>) gson.fromJson(getJson, type);
			return mTrafficList;
		}
	}

	public static void putShoolAreaList(List<AreaPosInfo> mSchoolAreaList) {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// Written under KEY_SCHOOL_LIST, which getSchoolList reads.
			String saveJson = gson.toJson(mSchoolAreaList, type);
			spe.putString(KEY_SCHOOL_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<AreaPosInfo> getSchoolList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// An empty-string fallback, unlike the scenic and power-area getters.
			String getJson = sp.getString(KEY_SCHOOL_LIST, "");
			@SuppressWarnings("unchecked")
			List<AreaPosInfo> mSchoolAreaList = (List<AreaPosInfo>) gson.fromJson(getJson, type);
			return mSchoolAreaList;
		}
	}

	public static void putHospitalAreaList(List<AreaPosInfo> mHospitalAreaList) {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// Written under KEY_HOSPITAL_LIST, which getHospitalList reads.
			String saveJson = gson.toJson(mHospitalAreaList, type);
			spe.putString(KEY_HOSPITAL_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<AreaPosInfo> getHospitalList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<AreaPosInfo>>() {
			}.getType();
			// An empty-string fallback, unlike the scenic and power-area getters.
			String getJson = sp.getString(KEY_HOSPITAL_LIST, "");
			@SuppressWarnings("unchecked")
			List<AreaPosInfo> mHospitalAreaList = (List<AreaPosInfo>) gson.fromJson(getJson, type);
			return mHospitalAreaList;
		}
	}

	public static void putHotelFacility(ArrayList<NewLandmark> mFacilityList) {
		synchronized (sync) {
			gson = new Gson();
			// The parameter is an ArrayList, but it is serialized with the List type, and
			// getFacilityList returns it as a List.
			Type type = new TypeToken<List<NewLandmark>>() {
			}.getType();
			String saveJson = gson.toJson(mFacilityList, type);
			spe.putString(KEY_HOTEL_FACILITY_LIST, saveJson);
			spe.commit();
		}
	}

	public static List<NewLandmark> getFacilityList() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<NewLandmark>>() {
			}.getType();
			// The serialized empty list is the fallback, so an unset facility key yields an empty
			// list.
			String searchJson = gson.toJson(new ArrayList<NewLandmark>(), type);
			String getJson = sp.getString(KEY_HOTEL_FACILITY_LIST, searchJson);
			@SuppressWarnings("unchecked")
			List<NewLandmark> saveList = (List<NewLandmark>) gson.fromJson(getJson, type);
			return saveList;
		}
	}
}
