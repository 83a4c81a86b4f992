/*
 * Drives the home search screen. It gathers a check-in city, a stay date range, a price and a
 * keyword filter into one HotelFilter, then hands that filter to the hotel list, nearby-hotel and
 * chooser screens. Chooser screens are started for a result and send back a replaced HotelFilter,
 * which onActivityResult uses to update the button texts. Each city's filter lists are fetched
 * through QueryModel; mQueryBrandsListener caches them in LandmarkSp and, through FLAG_GO, can
 * open the chooser the user asked for while they loaded. A location listener fills in coordinates
 * and a default city, and a shake opens the nearby search.
 */
package com.quavitia.kingbed;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quavitia.kingbed.activity.result.QueryHotelListResultActivity;
import com.quavitia.kingbed.bean.AreaPosInfo;
import com.quavitia.kingbed.bean.CallMessage;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.Landmark;
import com.quavitia.kingbed.bean.NewLandmark;
import com.quavitia.kingbed.bean.ShakeDetector;
import com.quavitia.kingbed.bean.client.BaseQueryResult;
import com.quavitia.kingbed.bean.client.DefaultTelRequest;
import com.quavitia.kingbed.bean.client.QueryBrandsByCityResult;
import com.quavitia.kingbed.bean.client.VacationRequest;
import com.quavitia.kingbed.bean.query.QueryBrandsByCityParams;
import com.quavitia.kingbed.bean.query.QueryListener;
import com.quavitia.kingbed.calendar.SclCalendarActivity;
import com.quavitia.kingbed.custom.CustomToast;
import com.quavitia.kingbed.dialog.CallTelNumber;
import com.quavitia.kingbed.dialog.ShowDialog;
import com.quavitia.kingbed.model.ClientModel;
import com.quavitia.kingbed.model.QueryModel;
import com.quavitia.kingbed.searchcity.SearchCityActivity;
import com.quavitia.kingbed.util.LandmarkSp;
import com.quavitia.kingbed.util.Sp;
import com.quavitia.kingbed.util.Tools;
import com.scliang.libs.connection.v2.RequestMethod;
import com.scliang.libs.connection.v2.SclConnection;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so the header and form buttons share the single onClick
 * switch keyed by view id. The first-show overlay and its image use hideAlertClickListener
 * instead.
 */
public class QueryHotelActivity extends HomeSubmitLogActivity implements View.OnClickListener{

    /**
     * Tag for the Log.i call in mUmengUpdateListener, which only logs when Tools.DEBUG is set.
     */
    private static String DEBUG_TAG = QueryHotelActivity.class.getSimpleName();
    
    // 常量
    // 返回检视城市页
    private static final int CITY_REQUESTCODE=10000;
    // 返回日历页
    private static final int CHECKIN_REQUESTCODE = 2001;
    // 返回价格列表
    private static final int PRICE_REQUESTCODE = 4000;
    // 附近酒店
    public static String CHECKIN_CITY = "checkin_city";
    /**
     * Intent extra keys for the screens this activity starts. CHECKIN_CITY and ADDRESS_LOCATION go
     * to the nearby search, and CHECKIN_CITY also goes to the hotel list.
     */
    public static String ADDRESS_LOCATION = "address_location";
    // 一级列表页
    public static String HEAD_TITLE = "head_title";
    /**
     * Key under which the HotelFilter travels as a Parcelable, both out to chooser screens and
     * back in their result Intents, so each chooser here is read back under this same key.
     */
    public static String HOTELFILTER_SELECT = "hotelfilter_select";
    /**
     * Carries the current keyword button text to the keyword chooser and to the hotel list.
     */
    public static String KEY_WORD_SEARCH = "key_word_search";
    /**
     * KEYWORD_REQUESTCODE starts the first-level keyword chooser. KEYWORD_REQUESTCODE_AGAIN is
     * shared by the second-level grade, facility, brand and area choosers, which onActivityResult
     * tells apart by result code alone.
     */
    public static final int KEYWORD_REQUESTCODE = 8000;
    public static final int KEYWORD_REQUESTCODE_AGAIN = 8999;
    
    
    // 顶部按钮
    private Button mFavoBuuton;
    /**
     * Header buttons reuse generic layout ids: left_button opens favourites, right_button dials
     * the stored phone number and return_button opens the more-info screen.
     */
    private Button mTelButton;
    private Button mMoreButton;
    // 表体按钮
    private Button mArounhotelButton; // 附近
    private Button mCheckinCityButton;// 检视城市
    private Button mTimeCheckinButton; // 选择日期
    // 图象切换
    private ImageView mShakeImage;
    
    /**
     * Overlay shown while Sp.getIsFirstShow() equals 1. Tapping it or mShakeIV sets the flag to 2
     * and hides it, and after that onResume no longer shows it.
     */
    private RelativeLayout mAlertLayout;
    private ImageView mShakeIV;
    
    /**
     * One dialog helper serves the city prompt, the still-loading prompt and the exit prompt;
     * onPause dismisses whatever it shows.
     */
    private ShowDialog mShowDialog;
    
    /**
     * Show the check-in date and the weekday-plus-nights text that setCheckinMessage writes.
     */
    private TextView mMonthText;
    private TextView mWeekText;
    
    /**
     * Show the price and keyword labels returned by the choosers; both are blanked when a new city
     * is picked.
     */
    private Button mPriceButton;
    private Button mKeywordButton;
    private Button mGoSearchButton;// 进入搜索页按钮
    
    // 入住日期
    private Calendar mCheckInCalendar;
    // 星期
    private String[] week;
    
    // 添加定位功能
    private LocationClient mLocationClient;
    /**
     * Stay 0 until the first location fix. goToAroundAcitivity treats 0 or Double.MIN_VALUE in
     * either coordinate as having no fix.
     */
    private double latitude = 0;
    private double longtitude = 0;
    /**
     * City name from the last fix with a trailing 市 removed; it is also handed to the city picker.
     */
    private String cityLocation;
    private String addressLocation;
    
    // 酒店筛选条件
    private HotelFilter mHotelFilter;
    // get price list
    private ArrayList<NewLandmark> mPriceList;
    
    /**
     * Gives the 30 ms buzz after a shake.
     */
    private Vibrator mVibrator;
    /**
     * Created in initMapManager and used to post the network requests and the vibration; it is
     * also passed to the requests and query params built here.
     */
    private Handler mHandler;
    /**
     * Both models come from TheApplication rather than being created per activity.
     */
    private ClientModel mClientModel;
    private QueryModel mQueryModel;
    
    // 应用程序管理类
    private TheApplication mApplication;
    /**
     * Order matters. initMapManager must run first because it creates mHotelFilter and mHandler,
     * which initCalendarData and queryDefaultTel use. setOnClickListener creates the ShakeDetector
     * that onResume registers. queryLandmark reads the city button text that initUI may have
     * restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_hotel_activity);
        initMapManager();
        initUI();
        setOnClickListener();
        initCalendarData();
        queryDefaultTel();
        queryVacationData();
        
        uMengTongJi();
        
        // A non-zero FLAG_GO makes onQueryEnd call gotoNextActivity, but 3 matches neither branch,
        // so the startup fetch only fills the caches. isHasGetMes is still false, so no loading
        // alert appears.
        FLAG_GO = 3;
        queryLandmark(mCheckinCityButton.getText().toString());
    }

    /**
     * Every analytics, update and feedback hook sits behind Tools.UMENG. The update check is
     * skipped when Tools.isChannelMarket matches the named channel, while the feedback and
     * download listeners are set either way.
     */
    private void uMengTongJi() {
        if(Tools.UMENG){
            MobclickAgent.onEvent(this, "HOME-IN");
        }
        if(Tools.UMENG){
            
            if (!Tools.isChannelMarket(QueryHotelActivity.this, "BDtianse_Market")) {
                
                UmengUpdateAgent.update(QueryHotelActivity.this);
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.setUpdateListener(mUmengUpdateListener);
            }
            UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);
            UMFeedbackService.setFeedBackListener(listener);            
            
            UmengUpdateAgent.setOnDownloadListener(umengDownLoadClickListener);
        }
    }

    /**
     * Fetches the shared models and the shared LocationClient from TheApplication and starts
     * locating with GPS off. MyLocationListener then fills latitude, longtitude, cityLocation and
     * addressLocation.
     */
    private void initMapManager() {
        mApplication = (TheApplication)getApplication();
        mQueryModel = mApplication.getQueryModel();
        mClientModel = mApplication.getClientModel();
        mHotelFilter = new HotelFilter();
        mHandler = new Handler();
        mShowDialog = new ShowDialog(this);
        
        mLocationClient = mApplication.getLocationClient();
        mLocationClient.registerLocationListener(locationListener); // 注册监听函数
        // GPS stays off for the first attempt; goToAroundAcitivity and a null fix switch it on.
        setLocationOption(false);
        mLocationClient.start();
        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        
    }

    /**
     * Restores the stay dates that onActivityResult saved as "checkinSeconds,checkoutSeconds" and
     * compares them with today's midnight in epoch seconds. A stored check-in today or later is
     * kept, and a stay already under way is clipped to start today. A stay that has ended, or a
     * missing value, falls back to setDefaultTime.
     */
    private void initCalendarData() {
        week = getResources().getStringArray(R.array.week_items);
        mCheckInCalendar = Calendar.getInstance();
        mCheckInCalendar.setTimeInMillis(System.currentTimeMillis());
        if(!SclTools.isEmpty(Sp.getCheckinTime()) && Sp.getCheckinTime().contains(",")){
            String[] time = Sp.getCheckinTime().split(",");
            if (!SclTools.isEmpty(time[0]) && !SclTools.isEmpty(time[1])) {
                // Truncates now to 00:00:00 so stored dates compare against the day, not the hour;
                // milliseconds remain, but dividing by 1000 drops them.
                mCheckInCalendar.set(mCheckInCalendar.get(Calendar.YEAR),
                        mCheckInCalendar.get(Calendar.MONTH),
                        mCheckInCalendar.get(Calendar.DATE),
                        0,0,0);
                long checkinTime = Long.valueOf(time[0]);
                long checkoutTime = Long.valueOf(time[1]);
                // Example: a stored check-in at tomorrow's midnight is at or after today's
                // midnight in seconds, so both stored times are used unchanged.
                if(mCheckInCalendar.getTimeInMillis()/1000 <= checkinTime){
                    // stored checkin time is today or later
                    mHotelFilter.setCheckInTime(checkinTime);
                    mHotelFilter.setCheckOutTime(checkoutTime);
                    mCheckInCalendar.setTimeInMillis(checkinTime*1000);
                    mCheckInCalendar.set(mCheckInCalendar.get(Calendar.YEAR),
                            mCheckInCalendar.get(Calendar.MONTH),
                            mCheckInCalendar.get(Calendar.DATE),
                            0,0,0);
                    // Integer division by 86400 seconds counts nights, so check-in and check-out
                    // two days apart give 2.
                    long nights = (mHotelFilter.getCheckOutTime() -
                            mHotelFilter.getCheckInTime()) / (60*60*24);
                    setCheckinMessage(mCheckInCalendar.get(Calendar.YEAR), 
                            mCheckInCalendar.get(Calendar.MONTH), 
                            mCheckInCalendar.get(Calendar.DATE),
                            mCheckInCalendar.get(Calendar.DAY_OF_WEEK),
                            Integer.valueOf(String.valueOf(nights)));
                }else if(mCheckInCalendar.getTimeInMillis()/1000 > checkinTime &&
                        mCheckInCalendar.getTimeInMillis()/1000 < checkoutTime ){
                    // Stay already started: check-in moves to today's midnight and nights are
                    // counted from today. For example, a stored check-out two days after today's
                    // midnight gives 2 nights, however early the stay began.
                    long nights = (checkoutTime - (mCheckInCalendar.getTimeInMillis()/1000)) /
                            (60*60*24);
                    mHotelFilter.setCheckInTime(mCheckInCalendar.getTimeInMillis()/1000);
                    mHotelFilter.setCheckOutTime(checkoutTime);
                    setCheckinMessage(mCheckInCalendar.get(Calendar.YEAR), 
                            mCheckInCalendar.get(Calendar.MONTH), 
                            mCheckInCalendar.get(Calendar.DATE),
                            mCheckInCalendar.get(Calendar.DAY_OF_WEEK), 
                            Integer.valueOf(String.valueOf(nights)));
                }else if(mCheckInCalendar.getTimeInMillis()/1000 >= checkoutTime){
                    // A stored check-out at or before today's midnight means the stay is over, so
                    // the defaults replace it.
                    setDefaultTime();
                }
            }
        }else{
            setDefaultTime();
        }
    }
    
    /**
     * Sets check-in to tomorrow at 00:00 and check-out to the day after, in epoch seconds, for one
     * night. Example: at 15:00 on the 5th, check-in becomes the 6th at 00:00 and check-out the 7th
     * at 00:00. Afterwards mCheckInCalendar holds the check-out date, not the check-in date.
     */
    private void setDefaultTime(){
        mCheckInCalendar.add(Calendar.DAY_OF_MONTH, 1);
        mCheckInCalendar.set(mCheckInCalendar.get(Calendar.YEAR),
                mCheckInCalendar.get(Calendar.MONTH),
                mCheckInCalendar.get(Calendar.DATE),
                0,0,0);
        mHotelFilter.setCheckInTime(mCheckInCalendar.getTimeInMillis()/1000);
        // The labels are written before the second add, so they show the check-in date.
        setCheckinMessage(mCheckInCalendar.get(Calendar.YEAR), 
                mCheckInCalendar.get(Calendar.MONTH), 
                mCheckInCalendar.get(Calendar.DATE),
                mCheckInCalendar.get(Calendar.DAY_OF_WEEK),1);
        // checkout default time
        mCheckInCalendar.add(Calendar.DAY_OF_MONTH, 1);
        mCheckInCalendar.set(mCheckInCalendar.get(Calendar.YEAR),
                mCheckInCalendar.get(Calendar.MONTH),
                mCheckInCalendar.get(Calendar.DATE),
                0,0,0);
        mHotelFilter.setCheckOutTime(mCheckInCalendar.getTimeInMillis()/1000);
    }
    
    /**
     * Binds the views and header icons. It restores the city button from
     * LandmarkSp.getButtonCheckinCity() when a search or city pick saved one; otherwise the layout
     * text stays until a location fix supplies a city.
     */
    private void initUI() {
        mFavoBuuton = (Button) findViewById(R.id.left_button);
        mTelButton = (Button) findViewById(R.id.right_button);
        mMoreButton = (Button) findViewById(R.id.return_button);
        TextView mTitelText = (TextView) findViewById(R.id.text_title);
        mArounhotelButton = (Button) findViewById(R.id.around_hotel_button);
        mCheckinCityButton = (Button) findViewById(R.id.checkin_city_button);
        mTimeCheckinButton = (Button) findViewById(R.id.selectdate_checkin);
        mShakeImage = (ImageView)findViewById(R.id.shake_image_icon);
        
        mAlertLayout = (RelativeLayout) findViewById(R.id.alert_delete_layout);
        mShakeIV = (ImageView) findViewById(R.id.shake_iamge);

        mMonthText = (TextView) findViewById(R.id.month_day_text);
        mWeekText = (TextView) findViewById(R.id.week_day_text);
        
        mPriceButton = (Button) findViewById(R.id.change_price_button);
        mKeywordButton = (Button) findViewById(R.id.change_keyword_button);
        
        mGoSearchButton = (Button)findViewById(R.id.gosearch_button);
        
        mTelButton.setBackgroundDrawable(getResources().
                getDrawable(R.drawable.button_telphone));
        mMoreButton.setBackgroundDrawable(getResources().
                getDrawable(R.drawable.button_more));
        mTitelText.setText(getResources().getString(R.string.app_name));
        
        if(!SclTools.isEmpty(LandmarkSp.getButtonCheckinCity())){
            mCheckinCityButton.setText(LandmarkSp.getButtonCheckinCity());
        }
        
    }
    
    /**
     * Also creates the ShakeDetector; its listener is only registered in onResume and unregistered
     * in onPause.
     */
    private void setOnClickListener() {
        mShakeDetector = new ShakeDetector(this);
        mShakeDetector.setOnShakeListener(shakeListener);
        
        mFavoBuuton.setOnClickListener(this);
        mMoreButton.setOnClickListener(this);
        mTelButton.setOnClickListener(this);
        
        // The overlay and its image share the hide listener, so tapping either one dismisses it.
        mAlertLayout.setOnClickListener(hideAlertClickListener);
        mShakeIV.setOnClickListener(hideAlertClickListener);
        mArounhotelButton.setOnClickListener(this);
        mCheckinCityButton.setOnClickListener(this);
        mTimeCheckinButton.setOnClickListener(this);
        mPriceButton.setOnClickListener(this);
        mKeywordButton.setOnClickListener(this);
        mGoSearchButton.setOnClickListener(this);
    }
    /**
     * Recreated on every onResume, so the shake icon wiggles each time the screen returns.
     */
    private RotateAnimation animation;
    private ShakeDetector mShakeDetector;
    @Override
    protected void onResume() {
        super.onResume();
        mShakeDetector.registerListener();
        if (Sp.getIsFirstShow()==1) {
            mAlertLayout.setVisibility(View.VISIBLE);
        }
        
        // Swings the icon between -7 and 7 degrees about its centre. At 50 ms per pass, 10 repeats
        // give 11 passes, about 550 ms.
        animation = new RotateAnimation(-7, 7,
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(50);// 动画时间
        animation.setRepeatCount(10);// 重复次数
        animation.setRepeatMode(Animation.RESTART); // 动画结束时从新开始
        mShakeImage.setAnimation(animation);
        animation.start();
        
    }
    
    /**
     * Stops any pending brand-list query through the shared QueryModel, closes an open alert and
     * stops listening for shakes before the screen is hidden.
     */
    @Override
    protected void onPause() {
        mQueryModel.stopQueryBrandsList();
        if (mShowDialog != null) {
            mShowDialog.dismissDialog();
        }
        mShakeDetector.unRegisterListener();
        cancelDialog();
        super.onPause();
    }

    /**
     * The client is shared through TheApplication, so this activity's listener is removed before
     * the client is stopped.
     */
    @Override
    protected void onDestroy() {
        mLocationClient.unRegisterLocationListener(locationListener);
        mLocationClient.stop();
        super.onDestroy();
    }

    /**
     * Routes each button by view id. The price and keyword buttons open their choosers directly
     * only when LandmarkSp.getCheckinCity(), the city whose lists are cached, equals the city on
     * the button. Otherwise they fetch that city's lists first and let gotoNextActivity open the
     * chooser once the fetch ends.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                Intent mFavIntent = new Intent(this, MyFavoriteHotelActivity.class);
                startActivity(mFavIntent);
                break;
            case R.id.return_button:
                Intent intent = new Intent(this, MoreMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.right_button:
                // Dials only when Sp holds a non-empty number, but the analytics event is sent
                // even when nothing is dialed.
                String telNumber = Sp.getDefaultTel();
                if(!SclTools.isEmpty(telNumber)){
                    CallTelNumber callTelNumber = new CallTelNumber(this, mHandler);
                    callTelNumber.callTel(telNumber);
                }
                if(Tools.UMENG){
                    MobclickAgent.onEvent(this, "HOME-TOP-CALL");
                }
                break;
            case R.id.around_hotel_button:
                goToAroundAcitivity();
                break;
            case R.id.checkin_city_button:
                goCityList();
                break;
            case R.id.selectdate_checkin:
                // The calendar receives the whole filter and returns a new one under
                // RESULT_DATE_SELECTED, which onActivityResult handles.
                Intent checkInTime = new Intent(this, SclCalendarActivity.class);
                checkInTime.putExtra(HOTELFILTER_SELECT, mHotelFilter);
                startActivityForResult(checkInTime, CHECKIN_REQUESTCODE);
                if(Tools.UMENG){
                    MobclickAgent.onEvent(this, "HOME-TIME");
                }
                break;
            case R.id.change_price_button:
                 String checkinCity = mCheckinCityButton.getText().toString();
                 if(!SclTools.isEmpty(checkinCity)){
                     // A match means the lists for this city are already cached in LandmarkSp, so
                     // the chooser can open at once.
                     if(!SclTools.isEmpty(LandmarkSp.getCheckinCity()) && 
                             LandmarkSp.getCheckinCity().equals(checkinCity)){
                         Intent intnetPrice = new Intent(this, ChoosePriceActivity.class);
                         intnetPrice.putExtra(HEAD_TITLE, "价格筛选");
                         intnetPrice.putExtra(HOTELFILTER_SELECT, mHotelFilter);
                         startActivityForResult(intnetPrice, PRICE_REQUESTCODE);
                         if(Tools.UMENG){
                             MobclickAgent.onEvent(this, "HOME-PRICE");
                         } 
                     }else{
                         if(Tools.isNetworkAvailable(this)){
                             // FLAG_GO 1 asks onQueryEnd to open the price chooser. isHasGetMes
                             // makes onQueryStart show the still-loading alert, and it stays true
                             // until a new city is picked.
                             FLAG_GO = 1;
                             isHasGetMes = true;
                             queryLandmark(checkinCity);
                         }else {
                             CustomToast.show(this, getResources().
                                     getString(R.string.error_network_state));
                         }
                     }
                 }else{
                     // No city yet, so the alert offers to open the city picker.
                     showCityDialog();
                 }
                break;
            case R.id.change_keyword_button:
                if(!SclTools.isEmpty(mCheckinCityButton.getText().toString())){
                    if(!SclTools.isEmpty(LandmarkSp.getCheckinCity()) && 
                            LandmarkSp.getCheckinCity().equals(mCheckinCityButton.getText().toString())){
                        Intent keyIntent = new Intent(this, ChooseKeywordActivity.class);
                        keyIntent.putExtra(KEY_WORD_SEARCH, mKeywordButton.getText().toString());
                        keyIntent.putExtra(HOTELFILTER_SELECT, mHotelFilter);
                        startActivityForResult(keyIntent, KEYWORD_REQUESTCODE);
                        if(Tools.UMENG){
                            MobclickAgent.onEvent(this, "HOME-ITEM");
                        }
                    }else{
                        if(Tools.isNetworkAvailable(this)){
                            // Same deferred path as the price button, with FLAG_GO 2 for the
                            // keyword chooser; gotoNextActivity starts that chooser without the
                            // KEY_WORD_SEARCH text.
                            FLAG_GO = 2;
                            isHasGetMes = true;
                            queryLandmark(mCheckinCityButton.getText().toString());
                        }else {
                            CustomToast.show(this, getResources().
                                    getString(R.string.error_network_state));
                        }
                    }
                }else{
                    showCityDialog();
                }
                break;
            case R.id.gosearch_button:
                // Network is checked before the city, so an offline user sees the network toast
                // even without a city.
                if(Tools.isNetworkAvailable(this)){
                    if(!SclTools.isEmpty(mCheckinCityButton.getText().toString())){
                        goHotelListPage();
                        if(Tools.UMENG){
                            MobclickAgent.onEvent(this, "HOME-SEARCHBUTTON");
                        }
                    }else{
                        showCityDialog();
                    }
                }else {
                    CustomToast.show(this, getResources().
                            getString(R.string.error_network_state));
                }
                
                break;
            default:
                break;
        }
    }
    
    /**
     * With no fix yet, it only restarts locating with GPS on and returns; the user must trigger it
     * again by tap or shake once MyLocationListener has stored coordinates. With a fix, it sends
     * the coordinates, address, located city and the filter's stay times to AroundHotelActivity.
     */
    private void goToAroundAcitivity(){
        if(Tools.isNetworkAvailable(this)){
            //判断坐标是否为空
            if(latitude == 0 || latitude == Double.MIN_VALUE ||
                    (longtitude == 0 || longtitude == Double.MIN_VALUE)){
                if(Tools.UMENG){
                    MobclickAgent.onEvent(this, "LOCATED-RETRY");
                }                
                setLocationOption(true);
                mLocationClient.start();
            }else{
                // 附近搜索
                Intent aroundIntent = new Intent(this, AroundHotelActivity.class);
                // The located city is sent under CHECKIN_CITY, not the city shown on the button.
                aroundIntent.putExtra(ADDRESS_LOCATION, addressLocation);
                aroundIntent.putExtra(CHECKIN_CITY, cityLocation);
                aroundIntent.putExtra("latitude_location", latitude);
                aroundIntent.putExtra("longitude_location", longtitude);
                // 筛选时间
                aroundIntent.putExtra("time_checkin", mHotelFilter.getCheckInTime());
                aroundIntent.putExtra("time_checkout", mHotelFilter.getCheckOutTime());
                startActivity(aroundIntent);
                if(Tools.UMENG){
                    MobclickAgent.onEvent(this, "HOME-NEARBY");
                }
            }
        }else {
            CustomToast.show(this, getResources().
                    getString(R.string.error_network_state));
        }
    }
    
    /**
     * Passes the located city, which is null before any fix. The picked city comes back under
     * CITY_REQUESTCODE.
     */
    private void goCityList() {
        Intent cityIntent = new Intent(this, SearchCityActivity.class);
        cityIntent.putExtra(SearchCityActivity.LOCATION_CITY, cityLocation);
        startActivityForResult(cityIntent,CITY_REQUESTCODE);
        if(Tools.UMENG){
            MobclickAgent.onEvent(this, "HOME-CITY");
        }
    }
    
    /**
     * Does nothing when mShowDialog is null; the confirm action opens the city picker.
     */
    private void showCityDialog() {
        if(null != mShowDialog){
            mShowDialog.showAlert("", "请选择城市：", "选择城市", "取消", 
                    new Runnable() {
                        @Override
                        public void run() {
                            goCityList();
                        }
                    });
        }
    }

    /**
     * Starts the hotel list with the button city, the filter and the keyword text. It then saves
     * the button city, so initUI restores it on the next launch and setCheckinCityText stops
     * overwriting it.
     */
    private void goHotelListPage() {
        Intent listIntent = new Intent(this, QueryHotelListResultActivity.class);
        listIntent.putExtra(CHECKIN_CITY, mCheckinCityButton.getText().toString());
        listIntent.putExtra(HOTELFILTER_SELECT, mHotelFilter);
        listIntent.putExtra(KEY_WORD_SEARCH, mKeywordButton.getText().toString());
        startActivity(listIntent);
        LandmarkSp.putButtonCheckinCity(mCheckinCityButton.getText().toString());
    }
    
    /**
     * Each chooser returns a fresh HotelFilter that replaces mHotelFilter. Under the two keyword
     * request codes, result codes pick the branch. The clearExcept calls keep only the kind of
     * keyword just chosen, so grade, facility, brand, area and a typed key never stack.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHECKIN_REQUESTCODE:
                if (resultCode == SclCalendarActivity.RESULT_DATE_SELECTED && null != data) {
                    mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
                    if(null != mHotelFilter){
                        Calendar ca = Calendar.getInstance();
                        // Filter times are epoch seconds, so they are multiplied by 1000 for
                        // Calendar.
                        ca.setTimeInMillis(mHotelFilter.getCheckInTime()*1000);

                        long nights = (mHotelFilter.getCheckOutTime() -
                                mHotelFilter.getCheckInTime()) / (60*60*24);
                        setCheckinMessage(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), 
                                ca.get(Calendar.DATE),ca.get(Calendar.DAY_OF_WEEK), 
                                Integer.valueOf(String.valueOf(nights)));
                        // Saved as "in,out" seconds so initCalendarData can restore the stay on
                        // the next launch.
                        Sp.putCheckinTime(mHotelFilter.getCheckInTime()+","+mHotelFilter.getCheckOutTime());
                    }
                }
                break;
            case PRICE_REQUESTCODE:
                if (resultCode == ChoosePriceActivity.HOTELPRICE_RESULT_OK && null != data) {
                    mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
                    if(null != mHotelFilter){
                        mPriceButton.setText(mHotelFilter.getPriceValue());
                    }
                }
                break;
            case KEYWORD_REQUESTCODE:
                // 一级列表返回
                if (resultCode == ChooseKeywordActivity.HOTELSTAR_REQUESTCODE && null != data) {
                    // First-level choices do not end the flow. Each opens a second-level chooser
                    // with the current filter, and its answer comes back under
                    // KEYWORD_REQUESTCODE_AGAIN.
                    Intent intnet = new Intent(this, ChooseNewLandmarkActivity.class);
                    intnet.putExtra("flag_from", data.getStringExtra("flag_from"));
                    intnet.putExtra(HEAD_TITLE, 
                            data.getStringExtra(ChooseKeywordActivity.TITLE_TEXT));
                    intnet.putExtra(HOTELFILTER_SELECT, mHotelFilter);
                    startActivityForResult(intnet, KEYWORD_REQUESTCODE_AGAIN);
                }
                
                // 品牌筛选
                if(resultCode == ChooseKeywordActivity.HOTELBRAND_REQUESTCODE && null != data){
                    Intent intent = new Intent(this,ChoooseHotelBrandActivity.class);
                    intent.putExtra(HEAD_TITLE, "品牌筛选");
                    intent.putExtra(HOTELFILTER_SELECT, mHotelFilter);
                    startActivityForResult(intent, KEYWORD_REQUESTCODE_AGAIN);
                }
                
                // 商圈筛选
                if(resultCode == ChooseKeywordActivity.BUSINESSAREA_REQUESTCODE && null != data){
                    Intent intent = new Intent(this,ChooseBusinessAreaAcitivity.class);
                    intent.putExtra(HEAD_TITLE, data.getStringExtra(ChooseKeywordActivity.TITLE_TEXT));
                    intent.putExtra(HOTELFILTER_SELECT, mHotelFilter);
                    startActivityForResult(intent, KEYWORD_REQUESTCODE_AGAIN);
                }
                if(resultCode == ChooseKeywordActivity.KEYWORD_INPUT_RESULTCODE && data!= null){
                    mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
                    // The returned filter replaces mHotelFilter in every case, but the button text
                    // and the clearing only happen when the chooser reports a change.
                    boolean flag = data.getBooleanExtra("is_changed_flag", false);
                    if(null != mHotelFilter && flag){
                        mKeywordButton.setText(mHotelFilter.getKey());
                        mHotelFilter.clearExceptKey();
                    }
                }
                break;
            case KEYWORD_REQUESTCODE_AGAIN:
                // 二级列表返回（内容返回）
                if (resultCode == ChooseNewLandmarkActivity.NEWLANDMAI_GRADE && null != data) {
                    mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
                    if(null != mHotelFilter){
                        // Keeps only the grade choice in the filter, then shows its label on the
                        // keyword button.
                        mHotelFilter.clearExceptGrade();
                        mKeywordButton.setText(mHotelFilter.getGradeValue());
                    }
                }
                if (resultCode == ChooseNewLandmarkActivity.NEWLANDMAI_FACILITIES && null != data) {
                    mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
                    if(null != mHotelFilter){
                        mHotelFilter.clearExceptServings();
                        mKeywordButton.setText(mHotelFilter.getServingsValue());
                    }
                }
                if(resultCode == ChoooseHotelBrandActivity.HOTELBRAND_RESULT_OK && null != data){
                    mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
                    if(null != mHotelFilter){
                        mHotelFilter.clearExceptBrand();
                        mKeywordButton.setText(mHotelFilter.getBrandIdValue());
                    }
                }   
                if(resultCode == ChooseBusinessAreaAcitivity.BUSINESSAREA_RESULT_OK && null != data){
                    mHotelFilter = data.getParcelableExtra(HOTELFILTER_SELECT);
                    if(null != mHotelFilter){
                        mHotelFilter.clearExceptArea();
                        mKeywordButton.setText(mHotelFilter.getAreaNameValue());
                    }
                }   
                break;
            case CITY_REQUESTCODE:
                if (resultCode == SearchCityActivity.RESULT_CITY_SELECTED && null != data) {
                    // Keeps only the stay dates, because price and keyword choices came from the
                    // previous city's lists.
                    mHotelFilter.clearExceptTime();
                    // 检视城市变更，清空原有获取的筛选条件
                    mKeywordButton.setText("");
                    mPriceButton.setText("");
                    
                    String citySelected = data.getStringExtra(SearchCityActivity.CITY_SELECTED);
                    mCheckinCityButton.setText(citySelected);
                    LandmarkSp.putButtonCheckinCity(citySelected);
                    
                    // 请求筛选条件
                    isHasGetMes = false;
                    FLAG_GO = 3;
                    queryLandmark(citySelected);
                }
                break;
                
            default:
                break;
        }
    }

    /**
     * Calendar.MONTH counts from 0 and DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence
     * month+1 and week[day-1], so week_items needs seven labels starting with Sunday. Example:
     * month 0, day 9, DAY_OF_WEEK 2 and 3 nights give 1月9日, then week[1] followed by 共3晚.
     */
    private void setCheckinMessage(int year_checkin, int month_checkin, int day_checkin, int week_checkin, int nights) {
        mMonthText.setText((month_checkin + 1)+ "月"+day_checkin+"日");
        mWeekText.setText(week[week_checkin - 1] + ", 共" + nights + "晚");
    }

    // 检视城市
    protected void setCheckinCityText(String city) {
        // A location fix only fills the button when no city was saved by a search or city pick, so
        // the user's choice wins over the located city.
        if(SclTools.isEmpty(LandmarkSp.getButtonCheckinCity())){
            mCheckinCityButton.setText(city);
        }
    }
    
    /**
     * Posted to mHandler instead of run inline, so the request is built after onCreate returns.
     * The request gets the default-tel URL from ClientModel together with mHandler.
     */
    private void queryDefaultTel(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SclConnection conn = new SclConnection(2000);
                DefaultTelRequest request = new DefaultTelRequest(
                        RequestMethod.GET, null,
                        mClientModel.getDefaultTel(), mHandler);
                conn.appendRequest(request);
            }
        });
    }
    private void queryVacationData(){
        // Counts whole days since Sp.getTimeFirstVacation() by dividing milliseconds by 86400000.
        // For example, 45 days gives 45 and triggers a fetch, while 29.9 days truncates to 29 and
        // skips it.
        long timeDifferent = (System.currentTimeMillis() - Sp.getTimeFirstVacation())/(24 * 60 * 60 * 1000);
        if(timeDifferent >= 30){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SclConnection conn = new SclConnection(2000);
                    VacationRequest mRequest = new VacationRequest(
                            RequestMethod.GET, null,
                            mClientModel.getVacationURL(), mHandler);
                    conn.appendRequest(mRequest);
                }
            });
        }
    }
    // 加载筛选条件时是否弹出提示
    private boolean isHasGetMes = false;
    /**
     * 请求品牌列表
     * */
    private void queryLandmark(String city){
        // Empty city names are ignored, and then no listener callback runs. Otherwise the params
        // carry mHandler and mQueryBrandsListener, and every outcome returns through that
        // listener.
        if (!SclTools.isEmpty(city)){
            QueryBrandsByCityParams params = new QueryBrandsByCityParams(mApplication);
            params.setmCity(city);
            params.mHandler = mHandler;
            params.mQueryListener = mQueryBrandsListener;
            mQueryModel.queyrBrandsList(params);   
        }
    }
    /**
     * Pending navigation after a brand-list fetch: 0 means none, 1 the price chooser and 2 the
     * keyword chooser; 3 is set for fetches that should only refresh the caches.
     */
    private int FLAG_GO = 0;
    /**
     * Called from onQueryEnd only after every list has been cached, so the chooser it starts reads
     * a complete LandmarkSp.
     */
    protected void gotoNextActivity(){
        if(FLAG_GO == 1){
            Intent intnetPrice = new Intent(this, ChoosePriceActivity.class);
            intnetPrice.putExtra(HEAD_TITLE, "价格筛选");
            intnetPrice.putExtra(HOTELFILTER_SELECT, mHotelFilter);
            startActivityForResult(intnetPrice, PRICE_REQUESTCODE);
            if(Tools.UMENG){
                MobclickAgent.onEvent(this, "HOME-PRICE");
            } 
        }else if(FLAG_GO == 2){
            Intent keyIntent = new Intent(this, ChooseKeywordActivity.class);
            keyIntent.putExtra(HOTELFILTER_SELECT, mHotelFilter);
            startActivityForResult(keyIntent, KEYWORD_REQUESTCODE);
            if(Tools.UMENG){
                MobclickAgent.onEvent(this, "HOME-ITEM");
            }            
        }
    }
    
    /**
     * Callbacks for queryLandmark. onQueryEnd caches every list in LandmarkSp under the city
     * currently on the button, then runs any pending navigation, while onQueryError shows toasts
     * for some codes.
     */
    private QueryListener mQueryBrandsListener = new QueryListener() {
        @Override
        public void onQueryStart() {
            if (isHasGetMes  && null != mShowDialog) {
                // Offers to search right away. Choosing it sets FLAG_GO to 0, so the chooser does
                // not also open when the fetch ends.
                mShowDialog.showAlert("提示：", "我还在努力加载中，或者您可以直接搜索试试.",
                        "OK 直接搜", "取消", new Runnable() {
                            @Override
                            public void run() {
                                FLAG_GO = 0;
                                goHotelListPage();
                            }
                        });
            }
        }
        @Override
        public void onQueryEnd(BaseQueryResult result) {
           cancelDialog();
            // A null result ends the fetch without caching or navigating, and FLAG_GO keeps its
            // value.
            if(null != result){
                QueryBrandsByCityResult brandsResult = (QueryBrandsByCityResult)result;
                if(null != brandsResult){
                    // 缓存城市
                    LandmarkSp.putCheckinCity(mCheckinCityButton.getText().
                            toString());
                    // 缓存自定义价格列表
                    mPriceList = brandsResult.getPriceList();
                    LandmarkSp.putHotelPriceList(mPriceList);
                    // 缓存一级列表信息
                    ArrayList<NewLandmark> mGradeList = brandsResult.getGradeList();
                    LandmarkSp.putHotelGradeList(mGradeList);
                    // 缓存品牌列表
                    List<Map<String, List<NewLandmark>>> mHotelBrandMap = brandsResult.getHotelBrandList();
                    LandmarkSp.putHotelBrandsList(mHotelBrandMap);
                    // 缓存地铁
                    List<Landmark> mSubwayList = brandsResult.getSubwayAreaList();
                    LandmarkSp.putCitySubwayList(mSubwayList);
                    // 缓存机场/车站
                    List<Landmark> mTrafficList = brandsResult.getTrafficList();
                    LandmarkSp.putTrafficList(mTrafficList);
                    // 景点列表
                    List<AreaPosInfo> mAroundScenicList = brandsResult.getArounScenicList();
                    LandmarkSp.putScenicList(mAroundScenicList);
                    // 商圈列表
                    List<AreaPosInfo> mBusinessList = brandsResult.getBusinessAreaList();
                    LandmarkSp.putBusinessAreaList(mBusinessList);
                    // 区县列表
                    List<AreaPosInfo> mPowerArea = brandsResult.getPowerAreaList();
                    LandmarkSp.putPowerAreaList(mPowerArea);
                    // 热门地标
                    List<AreaPosInfo> mHotAreaList = brandsResult.getHotelLandmarkList();
                    LandmarkSp.putHotAreaList(mHotAreaList);
                    // 学校
                    List<AreaPosInfo> mSchoolAreaList = brandsResult.getSchoolAreaList();
                    LandmarkSp.putShoolAreaList(mSchoolAreaList);
                    // 医院
                    List<AreaPosInfo> mHospitalAreaList = brandsResult.getHospitalAreaList();
                    LandmarkSp.putHospitalAreaList(mHospitalAreaList);
                    // 酒店设施/酒店服务
                    ArrayList<NewLandmark> mFacilityList = brandsResult.getHotelFacility();
                    LandmarkSp.putHotelFacility(mFacilityList);
                    
                    if (FLAG_GO != 0) {
                        gotoNextActivity();
                    }                  
                }
            }            
        }
        @Override
        public void onQueryError(String errorCode) {
            cancelDialog();
            // Two codes show the timeout toast and one shows the parameter toast; other codes,
            // apart from the retry below, produce nothing.
            if("10001".equals(errorCode) || 
                    "10002".equals(errorCode)) {
                CustomToast.show(QueryHotelActivity.this, 
                        getResources().getString(R.string.network_timeout));
            }else if("10006".equals(errorCode)) {
                CustomToast.show(QueryHotelActivity.this, 
                        getResources().getString(R.string.error_parameter));
            }else if("20000".equals(errorCode)) {
                // The auth key was refused and a new one stored, so the lists are asked for again.
                queryLandmark(mCheckinCityButton.getText().toString());
            }
        }
        @Override
        public void onQueryCanceled() {
            cancelDialog();
        }
    };
    
    private void cancelDialog(){
        
    }
    
    /**
     * Only acts on first-show state 1. Moving the state to 2 also lets onShake work from then on.
     */
    private View.OnClickListener hideAlertClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(Sp.getIsFirstShow()==1){
                Sp.putFirstShow(2);
                mAlertLayout.setVisibility(View.GONE);
            }
        }
    };
    
    /**
     * Every status takes the default branch, which only logs when Tools.DEBUG is set.
     */
    private UmengUpdateListener mUmengUpdateListener = new com.umeng.update.UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
            switch (updateStatus) {
                default:
                    if(Tools.DEBUG){
                        Log.i(DEBUG_TAG,
                                "UmengUpdateListener UpdateStatus = "+updateStatus);
                    }
                    break;
            }
        }
    };
    /**
     * Stores the feedback form's name field as the remark under "name" on submit, and writes that
     * remark back into the field on reset.
     */
    FeedBackListener listener = new FeedBackListener() {

        @Override
        public void onSubmitFB(Activity activity) {
            EditText name = (EditText)activity.findViewById(R.id.feedback_name);
            Map<String,String> map = new HashMap<String, String>();
            map.put("name", name.getText().toString());
            UMFeedbackService.setRemarkMap(map);
        }

        @Override
        public void onResetFB(Activity activity, Map<String, String> map, Map<String, String> mapRemark) {
            EditText name = (EditText)activity.findViewById(R.id.feedback_name);
            if(mapRemark != null)
                name.setText(mapRemark.get("name"));
        }       
        
    };
    private UmengDownloadListener umengDownLoadClickListener = new UmengDownloadListener(){
        
        @Override
        public void OnDownloadEnd(int result) {
            // Results 0 and 1 get toasts; any other result shows nothing.
            switch(result){
            case 0:
                CustomToast.show(QueryHotelActivity.this,"下载失败！");
                break;
            case 1:
                CustomToast.show(QueryHotelActivity.this,"下载完成！");
                break;
            }
        }
    };
    
    /**
     * Ignored while the first-show overlay is up. Otherwise it runs the same path as the nearby
     * button, so without a fix a shake only restarts locating; it also posts a 30 ms vibration to
     * mHandler.
     */
    private ShakeDetector.onShakeListener shakeListener = new ShakeDetector.onShakeListener() {
        @Override
        synchronized public void onShake() {
            if(Sp.getIsFirstShow()==1){
                return;
            }
            goToAroundAcitivity();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVibrator != null) {
                        mVibrator.vibrate(30);
                    }
                }
            });
            if(Tools.UMENG){
                MobclickAgent.onEvent(QueryHotelActivity.this, "HOME-SHAKE");
            }
        }
    };

    /**
     * On back, it first uploads the stored call messages after removing duplicates. It clears them
     * only when submitLog reports success, so messages from a failed upload stay for the next back
     * press. Then it asks before exiting.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if(keyCode == KeyEvent.KEYCODE_BACK){
           List<CallMessage> mCallMessages = Sp.getCallMessages();
           if(mCallMessages != null && mCallMessages.size() > 0){
               mCallMessages = Tools.removeDuplicate(mCallMessages);
               boolean result = mClientModel.submitLog(mCallMessages);
               if(result){
                   mCallMessages.clear();
                   Sp.putCallMessage(mCallMessages);
               }
           }
           mShowDialog.showAlert("提示：", "您确定退出大床摇一摇？", "退出", "取消", new Runnable() {
            @Override
            public void run() {
                // System.exit ends the whole process at once, so the onPause and onDestroy
                // clean-up here does not get to run.
                System.exit(0);
            }
        });
       }
       // Back is consumed, so the default back handling never runs here; other keys go on as usual.
       return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    private MyLocationListener locationListener = new MyLocationListener();
    /**
     * Builds a fresh option on each call and applies it to the shared client; only GPS varies, off
     * for the first attempt and on for retries. The "all" address type asks for address details,
     * so the fix can carry the city and address that MyLocationListener reads.
     */
    private void setLocationOption(boolean isOpen){
        LocationClientOption option = new LocationClientOption();        
        option.setOpenGps(isOpen); // 打开gps
        option.setCoorType("bd09ll".toString()); // 设置坐标类型
        option.setAddrType("all".toString());
        option.setPriority(2);
        option.setScanSpan(800);
        mLocationClient.setLocOption(option);
    }
    /**
     * 实现实时位置回调监听
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix overwrites the stored coordinates and names, so the nearby search reads the
            // latest one.
            if (null != location) {
                latitude = location.getLatitude();
                longtitude = location.getLongitude();
                cityLocation = location.getCity();
                addressLocation = location.getAddrStr();
                // Drops a trailing 市 from the city name; for example, 上海市 becomes 上海.
                if(!SclTools.isEmpty(cityLocation) && 
                        cityLocation.subSequence(cityLocation.length()-1, cityLocation.length()).equals("市")){
                    cityLocation = cityLocation.substring(0,cityLocation.length() -1);
                }
                setCheckinCityText(cityLocation);
            } else {
                // 查询到为空
                if(null != mLocationClient && mLocationClient.isStarted()){
                    // A null fix while the client is running triggers a retry with GPS on.
                    setLocationOption(true);
                    mLocationClient.requestLocation();
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poi) {
            
        }
    }
    
    
    
    
}
