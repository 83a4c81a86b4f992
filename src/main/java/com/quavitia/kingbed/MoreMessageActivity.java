/*
 * Builds the "More" screen, which offers feedback, about, favourites, sharing, cache clearing, a
 * contact call, a copyable WeChat account and shortcuts to related apps. Every button and layout,
 * including those inside the share popup, sends its clicks to the single onClick switch, which
 * dispatches on view id. initUI must run before onClickListener, because the listeners are
 * attached to the views and popup that initUI looks up. The share popup and hidePopwindow share
 * the window's layoutParams: showing the popup dims the window to half opacity, and hiding it
 * restores full opacity. Clearing the cache deletes files under the application's root path while
 * a loading dialog is shown, and a handler closes that dialog three seconds later.
 */
package com.quavitia.kingbed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.kingbed.activity.tab.DownloadApp;
import com.quavitia.kingbed.activity.tab.GetSinaTokenActivity;
import com.quavitia.kingbed.activity.tab.ShareMessageWithWeixin;
import com.quavitia.kingbed.activity.tab.ShareSinaWeiboActivity;
import com.quavitia.kingbed.custom.CustomToast;
import com.quavitia.kingbed.dialog.CallTelNumber;
import com.quavitia.kingbed.dialog.LoadingDialog;
import com.quavitia.kingbed.dialog.ShowDialog;
import com.quavitia.kingbed.util.Sp;
import com.quavitia.kingbed.util.Tools;
import com.scliang.libs.util.SclTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreMessageActivity extends HomeSubmitLogActivity implements View.OnClickListener {
    
    /**
     * Link used in two places: it is appended to the SMS share text and passed as the page link
     * for the WeChat share.
     */
    private static final String URL_DOWNLOAD_HOTEL = "http://mobile.hotelapp.example/kingbedshake.html";//more_hotel_url
    private ShowDialog mShowDialog;//dialog
    private TextView mHeadText;
    private Button mReturnButton;//title return
    private Button mFeedbackButton;//用户反馈
    private Button mAboutQuavitiaButton;//关于
    private Button mMyCllectionButton;//我的收藏
    private Button mShareButton;//分享
    private Button mClearCacheButton;//清除缓存
    private Button mKeeptouchButton;//保持联系
    private Button mKxWeixin;//微信
    //三个分享按钮
    private Button mShareWeixin;//微信
    private Button mShareSina;//新浪微博
    private Button mShareMessage;//信息
    private Button mCancelButton;//取消
    /**
     * Filled once in initUI from a string resource, then passed unchanged to all three share
     * paths.
     */
    private String message;//分享内容
    
    private LoadingDialog mLoadingDialog;//弹出显示
    private Handler mHandler;
    private TheApplication mApplication;
    
    private PopupWindow mPopView;
    private RelativeLayout mPopLayout;
    private LinearLayout mLinear;
    /**
     * The activity window's own attributes object; only its alpha is changed, to dim and undim the
     * screen around the popup.
     */
    private WindowManager.LayoutParams layoutParams;
    
    private IWXAPI iwxapi;//微信分享
    private Oauth2AccessToken accessToken;//sina token
    
    private LinearLayout trianLayout, planeLayout, baodianLayout, yiqiwanLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_message_activity);
        initUI();
        // Must follow initUI, since every listener is attached to a field that initUI assigns;
        // swapping the two calls would dereference null views.
        onClickListener();
    }

    /**
     * 方法：初始化view
     */
    private void initUI() {
    	mApplication = (TheApplication) getApplication();
		List<Activity>  mListActivty = mApplication.getActivityList();
		mShowDialog = new ShowDialog(this);
		// Compares the runtime class name, so the activity is added to the application's shared
		// activity list unless it runs as QueryHotelActivity.
		if (!this.getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(MoreMessageActivity.this);
		}
		
		iwxapi = mApplication.getWXapi();//初始化IWXAPI
		accessToken = Sp.readAccessToken(this);
		// The listener field is initialised before onCreate runs, so a non-null listener is
		// registered here.
		UMFeedbackService.setFeedBackListener(listener);
		message = getResources().getString(R.string.share_message);
		
        this.mHandler = new Handler();
        //隐藏头部左右按钮
        findViewById(R.id.left_button).setVisibility(View.GONE);
        findViewById(R.id.right_button).setVisibility(View.GONE);
        mHeadText = (TextView) findViewById(R.id.text_title);//title
        
        mReturnButton = (Button) findViewById(R.id.return_button);//目录返回button
        mFeedbackButton = (Button) findViewById(R.id.feedback_button);//设置-用户反馈
        mAboutQuavitiaButton = (Button) findViewById(R.id.about_quavitia_button);//关于
        mMyCllectionButton = (Button) findViewById(R.id.my_collect_button);//我的收藏
        mShareButton = (Button) findViewById(R.id.share_button);//分享
        mClearCacheButton = (Button) findViewById(R.id.clear_cache_button);//清除缓存
        mKeeptouchButton = (Button) findViewById(R.id.keep_touch_button);//keep touch	保持联系
        mKxWeixin = (Button) findViewById(R.id.kxweixin_button);//weixin gongzhonghao
        
        trianLayout = (LinearLayout) findViewById(R.id.train_layout);//下载火车票
        planeLayout = (LinearLayout) findViewById(R.id.plane_layout);//下载机票
        baodianLayout = (LinearLayout) findViewById(R.id.baodian_layout);//下载宝典
        yiqiwanLayout = (LinearLayout) findViewById(R.id.yiqiwan_layout);//下载约起玩
        
        
        View view = LayoutInflater.from(mApplication).inflate(R.layout.share_popwindow, null);
		// The popup spans the full width and wraps its content's height; setFocusable lets it
		// receive key events such as Back.
		mPopView = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopView.setAnimationStyle(R.style.MyPopwindow_anim_style);
		mPopView.update();
		mPopView.setOutsideTouchable(true);
		mPopView.setFocusable(true);
		mPopLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_pop);
		mLinear = (LinearLayout) view.findViewById(R.id.lineare);
		mShareWeixin = (Button) view.findViewById(R.id.weixin_button);//微信
		mShareSina = (Button) view.findViewById(R.id.sina_button);//新浪
		mShareMessage = (Button) view.findViewById(R.id.message_button);
		mCancelButton = (Button) view.findViewById(R.id.cancle_button);
		// Kept so the share toggle and hidePopwindow can change alpha on the same object and
		// reapply it.
		layoutParams = getWindow().getAttributes();
		
        mHeadText.setText("更多");
        mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));
    }
    
    /**
     * 方法：onclicklistener
     */
    private void onClickListener() {
        mReturnButton.setOnClickListener(MoreMessageActivity.this);
        mFeedbackButton.setOnClickListener(MoreMessageActivity.this);
        mMyCllectionButton.setOnClickListener(MoreMessageActivity.this);
        mAboutQuavitiaButton.setOnClickListener(MoreMessageActivity.this);
        mShareButton.setOnClickListener(MoreMessageActivity.this);
        mClearCacheButton.setOnClickListener(MoreMessageActivity.this);
        mKeeptouchButton.setOnClickListener(MoreMessageActivity.this);
        mKxWeixin.setOnClickListener(MoreMessageActivity.this);
        
        trianLayout.setOnClickListener(this);
        planeLayout.setOnClickListener(this);
        baodianLayout.setOnClickListener(this);
        yiqiwanLayout.setOnClickListener(this);
        
        
        mShareWeixin.setOnClickListener(this);
        mShareSina.setOnClickListener(this);
        mShareMessage.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        // A Back key-down on the popup content dismisses it and restores opacity; returning false
        // lets the event continue to be handled.
        mPopLayout.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					hidePopwindow();
				}
				return false;
			}
		});
        // Any touch on this container hides the popup; returning false does not consume the touch.
        mLinear.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				hidePopwindow();
				return false;
			}
		});
        
        // Created once and reused by every cache clear; its Runnable does nothing, so cancelling
        // the dialog triggers no extra work.
        mLoadingDialog = new LoadingDialog(MoreMessageActivity.this, this.getResources().getString(R.string.cleaning_cache_pic), true, new Runnable() {

            @Override
            public void run() {
            }
        });

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any open loading or alert dialog when the screen leaves the foreground, so
        // neither stays attached to a paused activity.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog.cancel();
        }
        if(mShowDialog != null){
        	mShowDialog.dismissDialog();
        }
    }
   
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_button:
            finish();
            break;
        case R.id.feedback_button:
            UMFeedbackService.openUmengFeedbackSDK(this);
            break;
        case R.id.about_quavitia_button:
        	Intent intent = new Intent(MoreMessageActivity.this, AboutQuavitiaActivity.class);
            startActivity(intent);
            break;
        case R.id.my_collect_button:
            Intent mFavIntent = new Intent(MoreMessageActivity.this, MyFavoriteHotelActivity.class);
            startActivity(mFavIntent);
            break;
        case R.id.kxweixin_button:
        	// Copies the fixed account name to the clipboard; the toast appears only when
        	// copyContent returns false.
        	if(!Tools.copyContent("mobilehotelapp", MoreMessageActivity.this)) {
        		CustomToast.show(MoreMessageActivity.this, getResources().getString(R.string.copy_kxwx_alert));
        	}
        	// Every analytics event in this screen is sent only when Tools.UMENG is set.
        	if(Tools.UMENG) {
        		MobclickAgent.onEvent(this, "MORE-WEIXIN");
        	}
        	break;
        case R.id.share_button:
        	// The share button toggles the popup; when opening it, the window is dimmed first, and
        	// the popup is then anchored at bottom centre.
        	if (mPopView.isShowing()) {
				mPopView.dismiss();
			}
			else {
				layoutParams.alpha = 0.5f;
        		getWindow().setAttributes(layoutParams);
        		mPopView.showAtLocation((Button)findViewById(R.id.share_button), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        		
			}
            break;
        case R.id.clear_cache_button:
            showClearCacheDialog();
            break;
        case R.id.keep_touch_button:
            showDialog();
            break;
        case R.id.train_layout:
        	downloadTrain();
        	break;
        case R.id.plane_layout:
        	downloadPlane();
        	break;
        case R.id.baodian_layout:
        	downloadBaodian();
        	break;
        case R.id.yiqiwan_layout:
        	downloadYiqiwan();
        	break;
        case R.id.weixin_button:
        	// Sharing is attempted only if the WeChat package is installed; otherwise a toast is
        	// shown. The popup is closed in both cases.
        	if (Tools.packageName(mApplication, "com.tencent.mm")) {
				shareWithWeixin(message);
			}
			else {
				CustomToast.show(MoreMessageActivity.this, getResources().getString(R.string.no_tencent_weixin));
			}
        	
        	hidePopwindow();
        	break;
        case R.id.sina_button:
        	shareWithSinaWeibo(message);
        	hidePopwindow();
        	break;
        case R.id.message_button:
        	shareWithShortMessage(message);
        	hidePopwindow();
        	break;
        case R.id.cancle_button:
        	hidePopwindow();
        	break;
        
        default:
            break;
        }
    }
    
    /**
     * 方法：下载火车票
     */
    private void downloadTrain() {
    	// Each app shortcut follows the same rule: if the package is installed, launch it at a
    	// named activity; otherwise start the APK download.
    	if (Tools.packageName(mApplication, "com.quavitia.scliang.huoche")) {
			DownloadApp.startAppWithPackage(mApplication, "com.quavitia.scliang.huoche", "com.quavitia.scliang.huoche.HuocheMainActivity");
		}
		else {
			DownloadApp.downlloadApp(this, "https://mobile.hotelapp.example/download-in-huoche.apk");
		}
    }
    
    /**
     * 方法：下载机票
     */
    private void downloadPlane() {
    	if (Tools.packageName(mApplication, "com.quavitia.scliang.plane")) {
    		// The installed version picks the entry activity. For example, 20 gives
    		// TabMainActivity, 27 gives PageMainActivity and 30 gives v2.PageMainActivity. A code
    		// of 0 or below matches no branch, so nothing is launched or downloaded.
    		int versionCode = Tools.getAppVersionCode(mApplication, "com.quavitia.scliang.plane");
			if (versionCode > 0 && versionCode <= 25) {
				DownloadApp.startAppWithPackage(mApplication, "com.quavitia.scliang.plane", "com.quavitia.scliang.plane.TabMainActivity");
			}
			else if(versionCode > 25 && versionCode<= 28) {
				DownloadApp.startAppWithPackage(mApplication, "com.quavitia.scliang.plane", "com.quavitia.scliang.plane.PageMainActivity");
			}
			else if(versionCode > 28) {
				DownloadApp.startAppWithPackage(mApplication, "com.quavitia.scliang.plane", "com.quavitia.scliang.plane.v2.PageMainActivity");
			}
		}
		else {
			DownloadApp.downlloadApp(this, "https://mobile.hotelapp.example/download-in-plane.apk");
		}
    }
    
    /**
     * 方法：下载宝典
     */
    private void downloadBaodian() {
    	if (Tools.packageName(mApplication, "com.quavitia.scliang.travel")) {
			DownloadApp.startAppWithPackage(mApplication, "com.quavitia.scliang.travel", "com.quavitia.scliang.travel.MainActivity");
		}
		else {
			DownloadApp.downlloadApp(this, "https://mobile.hotelapp.example/download-travel.apk");
		}
    }
    
    /**
     * 方法：下载约起玩
     */
    private void downloadYiqiwan() {
    	if (Tools.packageName(mApplication, "com.quavitia.scliang.yiqiwan")) {
			int versionCode = Tools.getAppVersionCode(mApplication, "com.quavitia.scliang.yiqiwan");
			// Version 48 or higher uses startYiqiwanApp; any lower code, including 0, falls
			// through to startYiqiwanAppv2.
			if(versionCode >= 48)
			{
				DownloadApp.startYiqiwanApp(mApplication);
			}else
			{
				DownloadApp.startYiqiwanAppv2(mApplication);
			}
		}
		else {
			DownloadApp.downlloadApp(this, "https://mobile.hotelapp.example/download-yiqiwan.apk");
		}
    }
    
    /**
     * 方法：提示是否清除图片缓存
     */
    private void showClearCacheDialog() {
        // The Runnable runs only when the user confirms the alert.
        mShowDialog.showAlert("提示：", "您确定清除图片缓存？", "清除", "取消", new Runnable() {

            @Override
            public void run() {
                // An empty root path ends the action with no dialog and no toast.
                if (SclTools.isEmpty(mApplication.getRootPath())) {
                    return;
                }
                File mFile = new File(mApplication.getRootPath());
                if (mFile.exists() && mFile.isDirectory()) {
                    // The loading dialog is shown and files are deleted only if the directory has
                    // entries and the dialog is not already visible. The deletion runs
                    // synchronously on the UI thread.
                    if (mFile.listFiles().length > 0) {
                        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                            mLoadingDialog.show();
                            deletePicCache(mFile);
                            if(Tools.UMENG) {
                            	MobclickAgent.onEvent(MoreMessageActivity.this, "OTHER-CLEAN");
                            }
                        }
                    }

                }
                //延迟三秒， 显示清除的cache 时间
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                            mLoadingDialog.cancel();
                            CustomToast.show(MoreMessageActivity.this, "图片缓存清除完毕");
                        }
                    }
                }, 3000L);
            }
        });

    }
    
    /**
     * 方法：删除缓存图片
     */
    private void deletePicCache(File file) {
        // Recursion goes depth-first and deletes only files; directories, including the root, are
        // left in place but emptied.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
            else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deletePicCache(files[i]);
                }
            }

        }
    }
    
    /**
     * 方法：联系我们的对话框 
     */
    private void showDialog() {
    	
        // The Runnable runs only on the dial button; it hands the number to CallTelNumber along
        // with this screen's handler.
        mShowDialog.showAlert("联系我们：", "010-55550100 (周一至周五  10:00--18:00)", "拨打", "取消", new Runnable() {

            @Override
            public void run() {
                String telNum = "010-55550100";
                if (SclTools.isEmpty(telNum)) {
                    return;
                }
                CallTelNumber callTelNumber = new CallTelNumber(MoreMessageActivity.this, mHandler);
                callTelNumber.callTel(telNum);
            }
        });
    }
    
    /**
     * Shared with the feedback screen under the key "name": onSubmitFB copies the name field into
     * the remark map sent with the feedback, and onResetFB writes it back when the form is reset.
     */
    FeedBackListener listener = new FeedBackListener() {
		
		@Override
		public void onSubmitFB(Activity activity) {
			/*
             * 用户提交意见反馈时，会调用该方法
             */
            //1.获取意见反馈页面中的控件
            EditText nameText = (EditText) activity.findViewById(R.id.feedback_name);
           
            
            //2.调用UMFeedbackService.setRemarkMap(Map <String, String> map)方法设置参数
            Map <String, String> remarkMap = new HashMap<String, String>();
            // The feedback layout must contain feedback_name; if it is missing, findViewById
            // returns null and this line fails.
            remarkMap.put("name",nameText.getText().toString());
            UMFeedbackService.setRemarkMap(remarkMap);
		}
		
		@Override
		public void onResetFB(Activity activity, Map<String, String> contactMap,
				Map<String, String> remarkMap) {
            EditText nameText = (EditText) activity.findViewById(R.id.feedback_name);
            
            // A null remark map leaves the name field unchanged.
            if (remarkMap != null) {
                nameText.setText(remarkMap.get("name"));
            }
		}
	};
	
	/**
	 * 方法：隐藏popwindow
	 */
	private void hidePopwindow() {
		// Opacity is restored only when the popup was actually showing, so repeated calls are
		// harmless.
		if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
			layoutParams.alpha = 1f;
			getWindow().setAttributes(layoutParams);
		}
	}
	
	private void shareWithShortMessage(String msg) {
		// The link is appended directly with no separator, for example share text + link, and the
		// result is sent as the SMS body.
		String message = msg + URL_DOWNLOAD_HOTEL;
		Tools.sendSMS(message, MoreMessageActivity.this);
	}
	
	private void shareWithSinaWeibo(String msg) {
		// With a valid stored token, the share screen opens directly; otherwise the token screen
		// opens. Both receive the text under the same extra key.
		if (accessToken != null && accessToken.isSessionValid()) {
			Intent mSinaIntent = new Intent(MoreMessageActivity.this, ShareSinaWeiboActivity.class);
			mSinaIntent.putExtra("com.weibo.android.content", msg);
			startActivity(mSinaIntent);
		}
		else {
			Intent intent = new Intent(MoreMessageActivity.this, GetSinaTokenActivity.class);
			intent.putExtra("com.weibo.android.content", msg);
			startActivity(intent);
		}
	}
	
	private void shareWithWeixin(String msg) {
		String title = getResources().getString(R.string.title_share_weixin);
		Drawable mBitmap = mApplication.getResources().getDrawable(R.drawable.icon);
		// The cast assumes the icon resource is a bitmap drawable; any other drawable type throws
		// ClassCastException.
		BitmapDrawable bitmapDrawable =(BitmapDrawable) mBitmap;
		Bitmap bitmap = bitmapDrawable.getBitmap();
		ShareMessageWithWeixin withWeixin = new ShareMessageWithWeixin();
		// The message carries the resource title, the app icon as its thumbnail, the share text
		// and the download link.
		withWeixin.sendMessge(iwxapi, title, bitmap, msg, URL_DOWNLOAD_HOTEL);
	}

   
}
