/*
 * Builds the process-wide objects once when the application starts and hands them out through
 * getters, so every activity shares one network model, query model, database model, image
 * downloader, map manager, location client and WeChat API handle. onCreate prepares the storage
 * directories first. It then initialises Sp and LandmarkSp before the models are built. It starts
 * the image downloader, which onTerminate stops again. It also keeps a shared activity list that
 * closeAllActivityExcept scans to finish every open screen but one kind.
 */
package com.quavitia.kingbed;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.quavitia.kingbed.model.ClientModel;
import com.quavitia.kingbed.model.DatabaseModel;
import com.quavitia.kingbed.model.QueryModel;
import com.quavitia.kingbed.util.LandmarkSp;
import com.quavitia.kingbed.util.Sp;
import com.scliang.libs.image.SclDownloadImageModel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName TheApplication
 * 
 * @Description 主类
 * 
 */
public class TheApplication extends Application {//提供全局访问的上下文，并提供各类model的对象
	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	
	public static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";
	
	private ClientModel mClientModel;//网络核心模型
	private QueryModel mQueryModel;//查询信息模型
	private DatabaseModel mDatabaseModel;//数据库模型
	private SclDownloadImageModel mSclDownloadImageModel;//下载图片模型
	private BMapManager mapManager;//地图管理类
	private IWXAPI mWXapi;//微信api
	private LocationClient mLocationClient;//百度定位的核心类
	private String mRootPath;//工作总路径
	private String mIconsPath;//包含图标的路径
	private String mCachePath;//缓存路径
	/**
	 * Created empty in onCreate; nothing in this class adds to it, so it holds only what callers
	 * put in through the list returned by getActivityList.
	 */
	private List<Activity> mListActivity;//当前保存的activity列表
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so the three paths are set before anything else here runs, or stay null when
		// external storage is missing.
		createPath();
		Sp.init(this);
		LandmarkSp.init(this);
		mClientModel = new ClientModel(this);
		mQueryModel = new QueryModel(this);
		mDatabaseModel = new DatabaseModel(this);
		mSclDownloadImageModel = new SclDownloadImageModel(this);
		mSclDownloadImageModel.start();
		mapManager = new BMapManager(this);
		mapManager.init(BAIDU_MAP_KEY, null);
		mLocationClient = new LocationClient(this.getApplicationContext());
		mWXapi = WXAPIFactory.createWXAPI(this, TheApplication.WEIXIN_APPID, false);
		// Registers the same app id that the handle was created with.
		mWXapi.registerApp(TheApplication.WEIXIN_APPID);
		mListActivity = new ArrayList<Activity>();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		mSclDownloadImageModel.stop();
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * When external storage is not mounted this returns before any path is set, so getRootPath,
	 * getIconsPath and getCachePath then return null. Each directory is created only if missing,
	 * and the result of mkdirs is not checked. Calling it again, as WelcomeActivity does, just
	 * rebuilds the same path strings.
	 */
	public void createPath() {
		//外部存储不可用，直接不初始化路径返回
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//外部存储未挂载
			return;
		}
		mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavitia/hotel";
		File file = new File(mRootPath);
		if(!file.exists()){//不存在，则创建目录
			file.mkdirs();
		}
		//创建用于存储图标的目录
        mIconsPath = mRootPath + "/.icons";
        file = new File(mIconsPath);
        if (!file.exists()) {//不存在，则创建目录
            file.mkdirs();
        }
        //创建缓存目录
        mCachePath = mRootPath + "/.cache";
        file = new File(mCachePath);
        if (!file.exists()) {//不存在，则创建目录
            file.mkdirs();
        }
	}
	
	/**
	 * 基本所有的网络请求都要调用这个核心类
	 * @return 网络核心模型
	 */
	public ClientModel getClientModel() {
		return mClientModel;
	}
	
	/** 
	 * 查询参数获得模型
	 * @return 查询参数模块
	 */
	public QueryModel getQueryModel() {
		return mQueryModel;
	}
	
	/**
	 * 数据库操作类
	 * @return 数据库模型
	 */
	public DatabaseModel getDatabaseModel() {
		return mDatabaseModel;
	}
	
	public SclDownloadImageModel getDownloadImageModel() {
		return mSclDownloadImageModel;
	}
	
	public BMapManager getBMapManager() {
		return mapManager;
	}
	
	public String getRootPath() {
		return mRootPath;
	}
	
	public String getIconsPath() {
		return mIconsPath;
	}
	
	public String getCachePath() {
		return mCachePath;
	}
	
	public IWXAPI getWXapi() {
		return mWXapi;
	}
	
	public LocationClient getLocationClient() {
		return mLocationClient;
	}
	
	/**
	 * Returns the field itself, not a copy, so what callers add or remove is exactly what
	 * closeAllActivityExcept scans.
	 */
	public List<Activity> getActivityList() {
		return mListActivity;
	}
	
	/**
	 * 结束所有与传入activity名字不同的activity
	 * 使用示例：	下面是删除其他所有activity，删除时判断activity的名字
	 * 			activity.closeAllActivityExcept(QueryHotelListActivity.class);
	 */
	public void closeAllActivityExcept(Class<?> cls) {
		List<Activity> mList = new ArrayList<Activity>();//这里提供一个暂时的activity的列表，并遍历mListActivity如果发现当前activity和传入参数不是同名类，则加入mList中，然后调用activity的finish()弹出
		if(mListActivity == null || mListActivity.size() <= 0) {//如果mListActivity的列表是个空的，则不处理
			return;
		}
		int i = 0;
		for(i = 0; i < mListActivity.size(); i ++) {//遍历当前的列表中的activity
			// Matching is by exact class name, so every open instance of cls is kept while a
			// subclass of cls has a different name and is finished; with A, B, A in the list and
			// cls A, only B is collected.
			if(!(cls.getName().equals(mListActivity.get(i).getClass().getName()))) { //如果当前的activity不是同名的则加入到mList中 
				mList.add(mListActivity.get(i));
			}
		}
		// Finishing happens in a second pass over the collected copy, so anything that removes
		// entries from mListActivity in response cannot shift the indices of the first scan.
		for(i = 0; i < mList.size(); i ++) {//遍历mList，并调用finish()处理
			mList.get(i).finish();
		}
	}
	
    public static final String SINA_SECRET = "YOUR_SINA_SECRET";
    public final String SINA_WEIBO_KEY = "YOUR_SINA_WEIBO_KEY";
    public final String REDIRECT_URL = "http://www.sina.com";
    public final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";
}
