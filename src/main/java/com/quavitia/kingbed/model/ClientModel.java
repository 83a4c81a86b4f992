/*
 * Builds and sends HTTP requests to the hotel backend and turns the response text into result
 * objects. The shared static state is set up by two calls: initByActivity sets serverTongjiString,
 * a URL-encoded "channel|version|os" path segment, and setSiteRootUrl picks the site root. Both
 * must run before any URL builder or query, or URLs go out with an empty segment and the default
 * root. Each query method joins its non-empty fields into "&key=value" pairs, drops the first "&",
 * signs the string with MD5 over QUAVITIA_KEY, the stored auth key and the parameters, then
 * fetches it with a gzip GET. getH5Url builds an unsigned map page link, and submitLog form-posts
 * CallMessage data as a JSON array.
 */
package com.quavitia.kingbed.model;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.bean.CallMessage;
import com.quavitia.kingbed.bean.client.QueryBrandsByCityResult;
import com.quavitia.kingbed.bean.client.QueryHotelCommentResult;
import com.quavitia.kingbed.bean.client.QueryHotelDetailResult;
import com.quavitia.kingbed.bean.client.QueryHotelResult;
import com.quavitia.kingbed.bean.client.QueryHotelWithLocatinResult;
import com.quavitia.kingbed.bean.query.HotelCommentQueryParam;
import com.quavitia.kingbed.bean.query.HotelDetailQueryParam;
import com.quavitia.kingbed.bean.query.HotelQueryParam;
import com.quavitia.kingbed.bean.query.HotelQueryWithLocationParam;
import com.quavitia.kingbed.bean.query.QueryBrandsByCityParams;
import com.quavitia.kingbed.util.MD5Helper;
import com.quavitia.kingbed.util.Sp;
import com.quavitia.kingbed.util.Tools;
import com.scliang.libs.util.SclHttpUtil;
import com.scliang.libs.util.SclTools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口请求客户端.
 */
public class ClientModel {
    private static final String DEBUG_TAG = "ClientModel";
    /**
     * Ends in "/", so every endpoint path built from it can be followed directly by
     * serverTongjiString, which ends in "/" as well.
     */
    public static final String VERSION = "android/2/";
    /**
     * The fallback root; setSiteRootUrl restores it first on every call, before looking for a
     * manifest override.
     */
    private static final String INIT_URL_SITE_ROOT = "http://api.m.hotelapp.example";
    /**
     * Static and shared by all instances; it stays empty until initByActivity succeeds, and every
     * request URL inserts it right after the versioned endpoint path.
     */
    private static String serverTongjiString = "";
    /**
     * The first part of every authToken hash input; the server must hash the same prefix, so any
     * change here breaks signing for all queries.
     */
    private static final String QUAVITIA_KEY = "abcdefg1234567890";
    private static final String URL_VACATION_DATA = "/getdateholidays/" + VERSION;
    private static final String URL_APP_CONFIG = "/appconfig/" + VERSION;
    private static final String URL_DEFAULT_TELEPHONE = "/getHotelDefaultTelpone/" + VERSION;
    /**
     * Mutable static root used by every request URL; setSiteRootUrl may replace it with a manifest
     * value.
     */
    private static String URL_SITE_ROOT = "http://api.m.hotelapp.example";
    private static final String URL_QUERY_HOTEL_LIST = "/getHotelWithCLK/" + VERSION;
    private static final String URL_QUERY_HOTEL_DETAIL = "/getHotelInformation/" + VERSION;
    private static final String URL_QUERY_HOTEL_LOCATION = "/getHotelWithLocation/" + VERSION;
    private static final String URL_NEW_QUERY_HOTEL_COMMENT = "/GetnewHotelComment/" + VERSION;
    /**
     * Used only by queryBrandsByCity, whatever the constant's name says.
     */
    private static final String URL_NEW_QUERY_LANDMARKS_BYCITY = "/getNewLandmarksByCity/" + VERSION;
    private static final String APPNAME = "KingbedShake";
    /**
     * Already carries a query string, so getH5Url appends pairs that start with "&" and adds no
     * "?".
     */
    private static final String URL_H5_MAP_PAGE = "http://m.hotelapp.example/hotel-maplist.html?flag=single";
    private static final String URL_SUBMIT_POST_LOG = "/pushLog/" + VERSION;
    /**
     * Holds the timeouts; a new DefaultHttpClient is built from it on every GET.
     */
    private HttpParams httpParames;
    /**
     * Milliseconds, so 15 seconds for both connect and socket reads on GETs; sendPOSTRequest sets
     * its own 5 second connect timeout instead.
     */
    private final int TIMEOUT = 15000;
    /**
     * Supplies the device id for every query and the app name string sent with posted logs.
     */
    private TheApplication mApplication;

    /**
     * Sets the timeouts once, so every client created later by httpGet or httpGetForGzip inherits
     * them.
     */
    public ClientModel(TheApplication app) {
        httpParames = new BasicHttpParams();
        mApplication = app;
        HttpConnectionParams.setConnectionTimeout(httpParames, TIMEOUT);// 设置请求超时15秒
        HttpConnectionParams.setSoTimeout(httpParames, TIMEOUT); // 设置等待数据超时15秒
    }

    /**
     * Builds "KingbedShake_android|<versionName>|<OS release>" and URL-encodes it so that "|"
     * becomes "%7C". For example, version 1.2 on release 4.4 yields
     * "KingbedShake_android%7C1.2%7C4.4/". If the package lookup throws, serverTongjiString keeps
     * its previous value, which is empty on the first run.
     */
    public void initByActivity(Activity activity) {
        try {
            String channel = APPNAME + "_android";
            String versionNumber = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 2).versionName;
            String osVersion = Build.VERSION.RELEASE;
            serverTongjiString = channel + "|" + versionNumber + "|" + osVersion;
            serverTongjiString = URLEncoder.encode(serverTongjiString) + "/";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setSiteRootUrl(Activity activity) {
        URL_SITE_ROOT = INIT_URL_SITE_ROOT;
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle b = ai.metaData;
                if (b != null) {
                    String wwwroot = b.getString("URL_SITE_ROOT");
                    if (!SclTools.isEmpty(wwwroot) && wwwroot.startsWith("http://")) {
                        URL_SITE_ROOT = wwwroot;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries only the appname pair and has no authToken, unlike the query methods; the result
     * depends on the static root and segment being initialised first.
     */
    public String getAppConfigUrl() {
        return URL_SITE_ROOT + URL_APP_CONFIG + ClientModel.serverTongjiString + "?" + "appname" + "=" + APPNAME;
    }

    /**
     * 获取默认电话url地址.
     * @return　http://host/getHotelDefaultTelpone/android/2/..
     */
    public String getDefaultTel() {
    	// Same shape as getAppConfigUrl but aimed at the default-telephone endpoint; it is
    	// unsigned and carries only appname.
    	return URL_SITE_ROOT + URL_DEFAULT_TELEPHONE + ClientModel.serverTongjiString + "?" + "appname" + "=" + APPNAME;
    }
    
    /**
     * Same unsigned shape as getAppConfigUrl, for the holiday-dates endpoint.
     */
    public String getVacationURL() {
        return URL_SITE_ROOT + URL_VACATION_DATA + ClientModel.serverTongjiString + "?" + "appname" + "=" + APPNAME;
    }
    
    /**
     * 请求web数据
     * @param url
     * @return 返回请求值
     */
    public String httpGet(String url) throws IllegalStateException, IOException {
        HttpGet httpGet = new HttpGet(url);
        // 请求HTTP
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParames);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            return result;
        } finally {
            // Runs even when execute or reading the body throws, so the connection manager of this
            // one-off client is always released.
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * 请求web数据
     * @param url
     * @return 返回请求值
     */
    public String httpGetForGzip(String url) throws IllegalStateException, IOException {
        // Adds the gzip Accept-Encoding header and otherwise behaves like httpGet. All query
        // methods use this path.
        HttpGet httpGet = new HttpGet(url);
        // Web Gzip
        httpGet.addHeader("Accept-Encoding", "gzip");
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParames);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // The entity goes to SclHttpUtil.httpEntityToString unchanged, so handling of a
            // compressed body depends on that helper.
            return SclHttpUtil.httpEntityToString(httpResponse.getEntity());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * 根据经纬度查询酒店列表.
     * @param hotelQueryWithLocationParam
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public QueryHotelWithLocatinResult queryHotelWithLocation(HotelQueryWithLocationParam hotelQueryWithLocationParam) throws ClientProtocolException, IOException {
        QueryHotelWithLocatinResult result = null;
        if (hotelQueryWithLocationParam != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            // Every pair is written with a leading "&", which is why the first character is
            // stripped later to form paramKey.
            StringBuffer sb_params = new StringBuffer();
            if (!Tools.isEmpty(hotelQueryWithLocationParam.getAppName())) {
                sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(hotelQueryWithLocationParam.getAppName()));
            }
            // Times are sent only when they are positive, so zero or a negative value omits them.
            if (hotelQueryWithLocationParam.mCheckinTime > 0) {
                sb_params.append("&").append("checkintime").append("=").append(hotelQueryWithLocationParam.mCheckinTime);
            }
            if (hotelQueryWithLocationParam.mCheckoutTime > 0) {
                sb_params.append("&").append("checkouttime").append("=").append(hotelQueryWithLocationParam.mCheckoutTime);
            }
            if (!Tools.isEmpty(imei)) {
                sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            }
            if (!Tools.isEmpty(hotelQueryWithLocationParam.mGrade)) {
                sb_params.append("&").append("style").append("=").append(URLEncoder.encode(hotelQueryWithLocationParam.mGrade));
            }
            if (!Tools.isEmpty(hotelQueryWithLocationParam.mHotelType)) {
                sb_params.append("&").append("hoteltype").append("=").append(URLEncoder.encode(hotelQueryWithLocationParam.mHotelType));
            }
            if (!Tools.isEmpty(hotelQueryWithLocationParam.mServings)) {
                sb_params.append("&").append("servings").append("=").append(URLEncoder.encode(hotelQueryWithLocationParam.mServings));
            }
            if (!Tools.isEmpty(hotelQueryWithLocationParam.brandId)) {
                sb_params.append("&").append("brandid").append("=").append(URLEncoder.encode(hotelQueryWithLocationParam.brandId));
            }
            // Coordinates are appended as they are, without URL encoding, unlike the text fields.
            if (!Tools.isEmpty(hotelQueryWithLocationParam.mLa)) {
                sb_params.append("&").append("la").append("=").append(hotelQueryWithLocationParam.mLa);
            }
            if (!Tools.isEmpty(hotelQueryWithLocationParam.mLo)) {
                sb_params.append("&").append("lo").append("=").append(hotelQueryWithLocationParam.mLo);
            }
            if (hotelQueryWithLocationParam.mBta > 0) {
                sb_params.append("&").append("bta").append("=").append(hotelQueryWithLocationParam.mBta);
            }
            if (hotelQueryWithLocationParam.mLength > 0) {
                sb_params.append("&").append("length").append("=").append(hotelQueryWithLocationParam.mLength);
            }
            // The test is >= 0, so offset 0 is sent and only a negative offset omits it.
            if (hotelQueryWithLocationParam.mOffset >= 0) {
                sb_params.append("&").append("offset").append("=").append(hotelQueryWithLocationParam.mOffset);
            }
            if (!Tools.isEmpty(hotelQueryWithLocationParam.mOrder)) {
                sb_params.append("&").append("order").append("=").append(URLEncoder.encode(hotelQueryWithLocationParam.mOrder));
            }
            if (!Tools.isEmpty(hotelQueryWithLocationParam.mPrice)) {
                sb_params.append("&").append("price").append("=").append(URLEncoder.encode(hotelQueryWithLocationParam.mPrice));
            }
            // This field is checked with SclTools.isEmpty rather than Tools.isEmpty, and it is
            // appended unencoded.
            if (!SclTools.isEmpty(hotelQueryWithLocationParam.mZoom)) {
                sb_params.append("&").append("zoom").append("=").append(hotelQueryWithLocationParam.mZoom);
            }
            // With no pairs, no request is made and the method returns null.
            if (sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                // For paramKey "appname=X&offset=0" the token is md5(QUAVITIA_KEY + authKey +
                // "appname=X&offset=0"). If Sp.getAuthenKey returns null, Java string
                // concatenation inserts the text "null" into the hash input.
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelWithLoaction paramKey : " + paramKey);
                }
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelWithLoaction authToken : " + authToken);
                }
                // The final shape is root + endpoint + segment + "?" + paramKey + "&authToken=" +
                // token. The token is always the last pair and is not part of its own hash.
                String str_url = URL_SITE_ROOT + URL_QUERY_HOTEL_LOCATION + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelWithLoaction url : " + str_url);
                }
                String resultText = httpGetForGzip(str_url);

                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelWithLoaction result : " + resultText);
                }
                // An empty body gives null rather than being passed to the result constructor.
                if (!Tools.isEmpty(resultText)) {
                    result = new QueryHotelWithLocatinResult(resultText);
                }

            }
        }
        return result;

    }
    
    /**
     * 客户端查询列表.
     * 
     * @param hotelQueryParam 请求参数.
     * @return  响应数据.
     */
    public QueryHotelResult queryHotel(HotelQueryParam hotelQueryParam) throws ClientProtocolException, IOException {
        QueryHotelResult result = null;
        if (hotelQueryParam != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if (!Tools.isEmpty(hotelQueryParam.getAppName())) {
                sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(hotelQueryParam.getAppName()));
            }
            // Check-in and check-out are numeric here and are sent only when positive.
            if (hotelQueryParam.mCheckinTime > 0) {
                sb_params.append("&").append("checkintime").append("=").append(hotelQueryParam.mCheckinTime);
            }
            if (hotelQueryParam.mCheckoutTime > 0) {
                sb_params.append("&").append("checkouttime").append("=").append(hotelQueryParam.mCheckoutTime);
            }
            if (!Tools.isEmpty(hotelQueryParam.mCity)) {
                sb_params.append("&").append("city").append("=").append(URLEncoder.encode(hotelQueryParam.mCity));
            }
            if (!Tools.isEmpty(imei)) {
                sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            }
            if (!Tools.isEmpty(hotelQueryParam.mGrade)) {
                sb_params.append("&").append("style").append("=").append(URLEncoder.encode(hotelQueryParam.mGrade));
            }
            if (!Tools.isEmpty(hotelQueryParam.mHotelType)) {
                sb_params.append("&").append("hoteltype").append("=").append(URLEncoder.encode(hotelQueryParam.mHotelType));
            }
            if (!Tools.isEmpty(hotelQueryParam.mKey)) {
                sb_params.append("&").append("key").append("=").append(URLEncoder.encode(hotelQueryParam.mKey));
            }
            if (!Tools.isEmpty(hotelQueryParam.mServings)) {
                sb_params.append("&").append("servings").append("=").append(URLEncoder.encode(hotelQueryParam.mServings));
            }
            if (!Tools.isEmpty(hotelQueryParam.location)) {
                sb_params.append("&").append("location").append("=").append(URLEncoder.encode(hotelQueryParam.location));
            }
            if (!Tools.isEmpty(hotelQueryParam.region)) {
                sb_params.append("&").append("region").append("=").append(URLEncoder.encode(hotelQueryParam.region));
            }
            if (!Tools.isEmpty(hotelQueryParam.brandId)) {
                sb_params.append("&").append("brandid").append("=").append(URLEncoder.encode(hotelQueryParam.brandId));
            }
            if (!Tools.isEmpty(hotelQueryParam.mLandmark)) {
                sb_params.append("&").append("landmark").append("=").append(URLEncoder.encode(hotelQueryParam.mLandmark));
            }
            // Latitude and longitude go out unencoded, as in the location query.
            if (!Tools.isEmpty(hotelQueryParam.mLa)) {
                sb_params.append("&").append("la").append("=").append(hotelQueryParam.mLa);
            }
            if (!Tools.isEmpty(hotelQueryParam.mLo)) {
                sb_params.append("&").append("lo").append("=").append(hotelQueryParam.mLo);
            }
            if (hotelQueryParam.mLength > 0) {
                sb_params.append("&").append("length").append("=").append(hotelQueryParam.mLength);
            }
            // Offset 0 is sent; only a negative offset is left out.
            if (hotelQueryParam.mOffset >= 0) {
                sb_params.append("&").append("offset").append("=").append(hotelQueryParam.mOffset);
            }
            if (!Tools.isEmpty(hotelQueryParam.mOrder)) {
                sb_params.append("&").append("order").append("=").append(URLEncoder.encode(hotelQueryParam.mOrder));
            }
            if (!Tools.isEmpty(hotelQueryParam.mPrice)) {
                sb_params.append("&").append("price").append("=").append(URLEncoder.encode(hotelQueryParam.mPrice));
            }
            // Both the pair order and the token input come from this one string, so any added
            // field changes the hash.
            if (sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotel paramKey : " + paramKey);
                }
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotel authToken : " + authToken);
                }
                String str_url = URL_SITE_ROOT + URL_QUERY_HOTEL_LIST + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;

                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotel--getHotelWithCLK url : " + str_url);
                }
                String resultText = httpGetForGzip(str_url);
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotel--getHotelWithCLK result : " + resultText);
                }

                // Empty text leaves the result null instead of building an empty QueryHotelResult.
                if (!Tools.isEmpty(resultText)) {
                    result = new QueryHotelResult(resultText);
                }
            }
        }

        return result;
    }
    /**
     * 根据城市查询品牌.
     * @param queryBrandsByCityParams
     * @return
     * @throws IllegalStateException
     * @throws IOException
     */
    public QueryBrandsByCityResult queryBrandsByCity(QueryBrandsByCityParams queryBrandsByCityParams) throws IllegalStateException, IOException {
        QueryBrandsByCityResult result = null;
        if (queryBrandsByCityParams != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if (!Tools.isEmpty(queryBrandsByCityParams.getAppName())) {
                sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(queryBrandsByCityParams.getAppName()));
            }
            if (!Tools.isEmpty(imei)) {
                sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            }
            if (!Tools.isEmpty(queryBrandsByCityParams.getmCity())) {
                sb_params.append("&").append("city").append("=").append(URLEncoder.encode(queryBrandsByCityParams.getmCity()));
            }
            // If all three values are empty, no request is sent and the method returns null.
            if (sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                String str_url = URL_SITE_ROOT + URL_NEW_QUERY_LANDMARKS_BYCITY + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;

                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryBrandsByCityURL url : " + str_url);
                }
                String resultText = httpGetForGzip(str_url);
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryBrandsByCityResult result : " + resultText);
                }

                // Only non-empty text reaches the QueryBrandsByCityResult constructor.
                if (!Tools.isEmpty(resultText)) {
                    result = new QueryBrandsByCityResult(resultText);
                }
            }
        }
        return result;

    }

    /**
     * 客户端查询详细页.
     * 
     * @param hotelDetailQueryParam 请求参数.
     * @return  响应数据.
     * @throws ClientProtocolException
     * @throws IOException
     */
    public QueryHotelDetailResult queryHotelDetail(HotelDetailQueryParam hotelDetailQueryParam) throws ClientProtocolException, IOException {
        QueryHotelDetailResult result = null;
        if (hotelDetailQueryParam != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if (!Tools.isEmpty(hotelDetailQueryParam.getAppName())) {
                sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(hotelDetailQueryParam.getAppName()));
            }
            if (!Tools.isEmpty(imei)) {
                sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            }
            // The hotel id is optional in this code, so a request may be signed and sent without
            // it.
            if (!Tools.isEmpty(hotelDetailQueryParam.mHotelid)) {
                sb_params.append("&").append("hotelid").append("=").append(URLEncoder.encode(hotelDetailQueryParam.mHotelid));
            }
            if (!Tools.isEmpty(hotelDetailQueryParam.checkin)) {
                sb_params.append("&").append("checkintime").append("=").append(URLEncoder.encode(hotelDetailQueryParam.checkin));
            }
            if (!Tools.isEmpty(hotelDetailQueryParam.checkout)) {
                sb_params.append("&").append("checkouttime").append("=").append(URLEncoder.encode(hotelDetailQueryParam.checkout));
            }
            if (!Tools.isEmpty(hotelDetailQueryParam.mChannel)) {
                sb_params.append("&").append("channel").append("=").append(URLEncoder.encode(hotelDetailQueryParam.mChannel));
            }
            // paramKey drops the leading "&"; the token is computed over exactly the text placed
            // after "?".
            if (sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelDetail paramKey : " + paramKey);
                }
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelDetail authToken : " + authToken);
                }
                String str_url = URL_SITE_ROOT + URL_QUERY_HOTEL_DETAIL + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;

                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelDetail url : " + str_url);
                }
                String resultText = httpGetForGzip(str_url);
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelDetail result : " + resultText);
                }

                // Empty response text yields null.
                if (!Tools.isEmpty(resultText)) {
                    result = new QueryHotelDetailResult(resultText);
                }
            }
        }

        return result;
    }

    /**
     * 查询点评信息.
     * 
     * @param hotelCommentQueryParam 请求参数.
     * @return  响应数据.
     * @throws ClientProtocolException
     * @throws IOException
     */
    public QueryHotelCommentResult queryHotelComment(HotelCommentQueryParam hotelCommentQueryParam) throws ClientProtocolException, IOException {
        QueryHotelCommentResult result = null;
        if (hotelCommentQueryParam != null) {
            String imei = Tools.getDeviceId(mApplication);
            String authKey = Sp.getAuthenKey();
            StringBuffer sb_params = new StringBuffer();
            if (!Tools.isEmpty(hotelCommentQueryParam.getAppName())) {
                sb_params.append("&").append("appname").append("=").append(URLEncoder.encode(hotelCommentQueryParam.getAppName()));
            }
            if (!Tools.isEmpty(imei)) {
                sb_params.append("&").append("deviceId").append("=").append(URLEncoder.encode(imei));
            }
            if (!Tools.isEmpty(hotelCommentQueryParam.mHotelid)) {
                sb_params.append("&").append("hotelid").append("=").append(URLEncoder.encode(hotelCommentQueryParam.mHotelid));
            }
            if (hotelCommentQueryParam.mLength > 0) {
                sb_params.append("&").append("length").append("=").append(hotelCommentQueryParam.mLength);
            }
            // A negative offset leaves the pair out entirely.
            if (hotelCommentQueryParam.mOffset >= 0) {
                sb_params.append("&").append("offset").append("=").append(hotelCommentQueryParam.mOffset);
            }
            // The same MD5 signing over QUAVITIA_KEY, the auth key and paramKey as the other
            // queries.
            if (sb_params.length() > 0) {
                String paramKey = sb_params.substring(1);
                String authToken = MD5Helper.md5(QUAVITIA_KEY + authKey + paramKey);
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelComment paramKey : " + paramKey);
                }
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelComment authToken : " + authToken);
                }
                String str_url = URL_SITE_ROOT + URL_NEW_QUERY_HOTEL_COMMENT + serverTongjiString + "?" + paramKey + "&authToken=" + authToken;

                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelComment url : " + str_url);
                }
                String resultText = httpGetForGzip(str_url);
                if (Tools.DEBUG) {
                    Log.i(DEBUG_TAG, "QueryHotelComment result : " + resultText);
                }

                // Empty response text leaves the result null.
                if (!Tools.isEmpty(resultText)) {
                    result = new QueryHotelCommentResult(resultText);
                }
            }
        }

        return result;

    }

    /**
     * 地图H5页面.
     * @param h5Id 酒店id.
     * @param h5Name 酒店名称.
     * @param h5Address 酒店地址.
     * @param h5Price 酒店价格.
     * @param h5Telephone 酒店电话.
     * @return 返回地图H5的Url.
     */
    public String getH5Url(String h5Id, String h5Name, String h5Address, String h5Price, String h5Telephone, double h5La, double h5Lo, double h5Lag, double h5Log) {
        String url = null;
        StringBuffer sb_params = new StringBuffer();

        if (!Tools.isEmpty(h5Id)) {
            sb_params.append("&").append("hotelid=").append(h5Id);
        }
        if (!Tools.isEmpty(h5Name)) {
            sb_params.append("&").append("hotelname=").append(URLEncoder.encode(h5Name));
        }
        if (!Tools.isEmpty(h5Address)) {
            sb_params.append("&").append("hoteladdress=").append(URLEncoder.encode(h5Address));
        }
        if (!Tools.isEmpty(h5Price)) {
            sb_params.append("&").append("price=").append(h5Price);
        }
        if (!Tools.isEmpty(h5Telephone)) {
            sb_params.append("&").append("tel=").append(URLEncoder.encode(h5Telephone));
        }
        // For example, id "12" and h5La 31.2 with everything else unset give the page constant
        // followed by "&hotelid=12&la=31.2".
        if (h5La > 0) {
            sb_params.append("&").append("la=").append(h5La);
        }
        if (h5Lo > 0) {
            sb_params.append("&").append("lo=").append(h5Lo);
        }
        if (h5Lag > 0) {
            sb_params.append("&").append("lag=").append(h5Lag);
        }
        if (h5Log > 0) {
            sb_params.append("&").append("log=").append(h5Log);
        }
        // The leading "&" is kept because the page constant already ends in an existing query
        // parameter.
        if (sb_params.length() > 0) {
            url = URL_H5_MAP_PAGE + sb_params;
        }
        return url;
    }
    /**
     * 提交统计日志到后台.
     * @param message
     * @return 是否提交成功.
     */
    public boolean submitLog(List<CallMessage> message){
        // Only the root, endpoint and segment form the path; appname travels in the body, not in
        // the query string.
        final String path = URL_SITE_ROOT + URL_SUBMIT_POST_LOG + serverTongjiString;
        List<HashMap<String, String>> paramsAll = new ArrayList<HashMap<String,String>>();
        for (int i = 0; i < message.size(); i++) {
            HashMap<String, String> params = new HashMap<String, String>();
            CallMessage values = message.get(i);
            params.put("evt", values.getmEvt());
            params.put("touch", values.getmTouch());
            paramsAll.add(params);
        }
        boolean result = false;
        try {
            result = sendPOSTRequest(path, paramsAll, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 提交日志，响应码为200时返回true.
     */
    private boolean sendPOSTRequest(String path, List<HashMap<String, String>> params, String encoding)
            throws Exception {
        StringBuilder entity = new StringBuilder();
        entity.append("content=");
        JSONArray jsonArray = new JSONArray();
        if (params != null && !params.isEmpty() && params.size() > 0) {
            for (HashMap<String, String> hashItem : params) {
    			JSONObject jsonItem = new JSONObject();    				
    			// Copies every map entry into its own JSON object, so each CallMessage becomes one
    			// array element.
    			Iterator<String> iterator = hashItem.keySet().iterator(); 
    			while (iterator.hasNext())
    			{
    				String tmpKey = iterator.next();
    				jsonItem.put(tmpKey, hashItem.get(tmpKey));
    			}	    				
				jsonArray.put(jsonItem);
            }
            entity.append(URLEncoder.encode(jsonArray.toString(), encoding));
            entity.append("&").append("appname").append("=").append(URLEncoder.encode(mApplication.getString(R.string.app_name_auth)));
        }
        // Uses the platform default charset, but the content is all URL-encoded ASCII here, so the
        // byte count matches the character count and Content-Length is correct.
        byte[] entitydata = entity.toString().getBytes();//生成实体数据
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only a connect timeout is set, and it differs from TIMEOUT.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);//允许对外输出数据
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(entitydata.length));
        OutputStream outStream = conn.getOutputStream();
        outStream.write(entitydata);
        outStream.close();
        // Reading the status completes the exchange; any status other than 200, including other
        // 2xx codes, counts as failure.
        int code = conn.getResponseCode();
        conn.disconnect();
        return code == 200;
    }

}
