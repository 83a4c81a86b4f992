/*
 * Stores the app's general settings in a second private SharedPreferences file: an auth key and
 * its time, collected hotels, call messages, a default phone number, flags, dates and a version
 * code. As in the landmark store, init must run before any method that uses the static preferences
 * or editor, and every method holds one lock. List values go through Gson as JSON with TypeTokens,
 * and scalars are stored directly with commit. The two access-token methods differ: they open a
 * separate preferences file from the context they are passed, so they do not depend on init.
 */
package com.quavitia.kingbed.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.kingbed.bean.CallMessage;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.Vacation;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Sp {
	private static final String DEBUG_TAG = "SP";

	/**
	 * Name of this store's file; it is separate from the landmark file, so keys cannot clash
	 * between the two.
	 */
	private static final String	APP_STORES	= "kuxunkingbed_appstores";

	private static final String	KEY_MYCOLLECT_HOTEL			= "key_mycollect_hotel";
	private static final String	KEY_CALL_MESSAGE			= "key_call_message";
	private static final String	KEY_DEFAULT_TELEPHONE		= "key_default_telephone";
	private static final String	KEY_CHECKIN_TIME			= "key_checkin_time";
	private static final String	KEY_FIRST_SHOW_START_PIC	= "key_first_show_start_pic";
	private static final String	KEY_VACATION_DATE			= "key_vacation_date";
	private static final String	KEY_FIRST_VACATION_TIME		= "key_first_vacation_time";
	private static final String	KEY_VERSION_CODE			= "key_version_code";

	/**
	 * These two keys use a different naming style from the rest, but only the stored string
	 * matters; changing it loses saved values.
	 */
	private static final String	KEY_AUTHEN					= "AUTHEN_KEY";
	private static final String	KEY_AUTHEN_TIME				= "AUTHEN_TIME_KEY";

	private static SharedPreferences		sp;
	private static SharedPreferences.Editor	spe;

	private static Gson						gson;

	/**
	 * The lock monitor for this class alone; it does not guard the landmark store, which has its
	 * own lock.
	 */
	private static byte[]					sync		= { 0 };

	private Sp() {}

	/**
	 * Must run before any method other than the two token methods, or the static fields are null.
	 */
	public static void init(Context mContext) {
		sp = mContext.getSharedPreferences(APP_STORES, Context.MODE_PRIVATE);
		spe = sp.edit();
	}

	public static final String getAuthenKey() {
		synchronized (sync) {
			// Returns an empty string when no key has been stored.
			return sp.getString(KEY_AUTHEN, "");
		}
	}

	public static final void putAuthenKey(String authKey) {
		synchronized (sync) {
			spe.putString(KEY_AUTHEN, authKey);
			spe.commit();
            
            // The debug log records only that a key was written, never its value.
            if (Tools.DEBUG) {
                Log.i(DEBUG_TAG, "Put Auth Key");
            }
		}
	}

	public static final long getAuthenKeyTime() {
		synchronized (sync) {
			// Returns 0 when no time has been stored.
			return sp.getLong(KEY_AUTHEN_TIME, 0);
		}
	}

	public static final void putAuthenKeyTime(long timer) {
		synchronized (sync) {
			spe.putLong(KEY_AUTHEN_TIME, timer);
			spe.commit();
            if (Tools.DEBUG) {
                Log.i(DEBUG_TAG, "Put Auth Key Time = " + timer);
            }
		}
	}

	/**
	 * Performs two separate locked commits, so another thread can briefly see the key cleared
	 * while the old time is still stored.
	 */
	public static final void clearAuths() {
		putAuthenKey("");
		putAuthenKeyTime(0);
	}

	/**
	 * 收藏的酒店列表
	 */
	public static final void putMyCollectHotels(List<Hotel> mCollectHotels) {
		// The whole list is serialized, so collecting one more hotel means putting the full
		// updated list.
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<Hotel>>() {
			}.getType();
			String saveJson = gson.toJson(mCollectHotels, type);
			spe.putString(KEY_MYCOLLECT_HOTEL, saveJson);
			spe.commit();
		}
	}

	public static final List<Hotel> getMyCollectHotels() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<Hotel>>() {
			}.getType();
			// The serialized empty list, "[]", is the fallback, so no saved hotels gives an empty
			// list rather than null.
			String getJson = gson.toJson(new ArrayList<Hotel>(), type);
			String saveJson = sp.getString(KEY_MYCOLLECT_HOTEL, getJson);

			@SuppressWarnings("unchecked")
			List<Hotel> myCollectList = (List<Hotel>) gson.fromJson(saveJson, type);

			return myCollectList;
		}
	}

	public static void putCallMessage(List<CallMessage> mCallMessagesList) {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<CallMessage>>() {
			}.getType();
			// Replaces the whole stored message list on each call.
			String saveJson = gson.toJson(mCallMessagesList, type);
			spe.putString(KEY_CALL_MESSAGE, saveJson);
			spe.commit();
		}
	}

	public static List<CallMessage> getCallMessages() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<CallMessage>>() {
			}.getType();
			// An unset key falls back to the serialized empty list.
			String getJson = gson.toJson(new ArrayList<CallMessage>(), type);
			String saveJson = sp.getString(KEY_CALL_MESSAGE, getJson);
			@SuppressWarnings("unchecked")
			List<CallMessage> mCallMessages = (List<CallMessage>) gson.fromJson(saveJson, type);
			return mCallMessages;
		}
	}

	/**
	 * 保持token的方法
	 * 
	 * @param token
	 *            Oauth2AccessToken
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		synchronized (sync) {
			// Uses its own file named by PREFERENCES_NAME and a local editor, not the shared sp
			// and spe, so it works without init.
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("token", token.getToken());
			editor.putLong("expiresTime", token.getExpiresTime());
			editor.commit();
		}
	}

	/**
	 * 获取token的方法
	 * 
	 * @return Oauth2AccessToken
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		synchronized (sync) {
			// Always returns a new token object; when nothing is stored it carries an empty token
			// string and an expiry of 0.
			Oauth2AccessToken token = new Oauth2AccessToken();
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			token.setToken(pref.getString("token", ""));
			token.setExpiresTime(pref.getLong("expiresTime", 0));
			return token;
		}
	}

	/**
	 * Declared below its users; this is legal because it is a static compile-time constant.
	 */
	private static final String	PREFERENCES_NAME	= "com_weibo_sdk_android";

	public static void putDefaultTel(String phone) {
		synchronized (sync) {
			spe.putString(KEY_DEFAULT_TELEPHONE, phone);
			spe.commit();
		}
	}

	public static String getDefaultTel() {
		synchronized (sync) {
			// Returns an empty string when no phone number has been set.
			return sp.getString(KEY_DEFAULT_TELEPHONE, "");
		}
	}

	public static void putFirstShow(int version) {
		synchronized (sync) {
			// The int is stored exactly as passed, and getIsFirstShow returns the same value.
			spe.putInt(KEY_FIRST_SHOW_START_PIC, version);
			spe.commit();
		}
	}

	public static int getIsFirstShow() {
		synchronized (sync) {
			// Returns 0 when never set, so callers can compare this against a version number they
			// pass in.
			return sp.getInt(KEY_FIRST_SHOW_START_PIC, 0);
		}
	}

	public static void putVacationDate(List<Vacation> vacations) {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<Vacation>>() {
			}.getType();
			String saveJson = gson.toJson(vacations, type);
			spe.putString(KEY_VACATION_DATE, saveJson);
			spe.commit();
		}
	}

	public static List<Vacation> getVacationDate() {
		synchronized (sync) {
			gson = new Gson();
			Type type = new TypeToken<List<Vacation>>() {
			}.getType();
			// An empty-string fallback, unlike the "[]" fallback used for the hotel and message
			// lists.
			String getJson = sp.getString(KEY_VACATION_DATE, "");
			@SuppressWarnings("unchecked")
			List<Vacation> vacationList = (List<Vacation>) gson.fromJson(getJson, type);
			return vacationList;
		}
	}

	public static void putTimeFirstVacation(long timeStamp) {
		synchronized (sync) {
			spe.putLong(KEY_FIRST_VACATION_TIME, timeStamp);
			spe.commit();
		}
	}

	public static long getTimeFirstVacation() {
		synchronized (sync) {
			// Returns 0 when no timestamp has been stored.
			return sp.getLong(KEY_FIRST_VACATION_TIME, 0);
		}
	}

	public static void putCheckinTime(String dateString) {
		synchronized (sync) {
			// The date string is stored as given; nothing here parses or checks its format.
			spe.putString(KEY_CHECKIN_TIME, dateString);
			spe.commit();
		}
	}

	public static String getCheckinTime() {
		synchronized (sync) {
			return sp.getString(KEY_CHECKIN_TIME, "");
		}
	}

	public static void putVersionCode(int versionCode) {
		synchronized (sync) {
			spe.putInt(KEY_VERSION_CODE, versionCode);
			spe.commit();
		}
	}

	public static int getVersionCode() {
		synchronized (sync) {
			// Returns 0 when never stored, which any comparison against a real version code must
			// handle.
			return sp.getInt(KEY_VERSION_CODE, 0);
		}
	}
}
