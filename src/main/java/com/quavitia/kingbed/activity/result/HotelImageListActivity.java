/*
 * Shows a hotel's images in a sliding gallery, with each image's title and an "n / total" counter.
 * The image list comes from the intent. Each image that has a name and a URL but no file yet in
 * the application's icons path is queued on the shared SclDownloadImageModel. A receiver
 * registered in initData and unregistered in onDestroy refreshes the adapter when a broadcast
 * reports a large-image download. Tapping an image, the layout or the return image closes the
 * page.
 */
package com.quavitia.kingbed.activity.result;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.kingbed.HomeSubmitLogActivity;
import com.quavitia.kingbed.QueryHotelActivity;
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.adapter.HotelImageListAdapter;
import com.quavitia.kingbed.bean.HotelDetail;
import com.quavitia.kingbed.gallery.AutoSlideGallery;
import com.quavitia.kingbed.util.Tools;
import com.scliang.libs.image.SclDownloadImageModel;
import com.scliang.libs.util.SclTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotelImageListActivity extends HomeSubmitLogActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private AutoSlideGallery mAutoSlideGallery;

	private TextView mHeadText, mBottomText;

	private TheApplication mApplication;

	private HotelImageListAdapter mHotelImageListAdapter;

	private SclDownloadImageModel mSclDownloadImageModel;

	private ArrayList<HotelDetail.HotelImage> mImageList;

	private RelativeLayout imageLayout;

	private LoadImageReceiver mLoadImageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_imagelist_activity);
		initData();
		initUI();
		setData();
	}

	private void initData() {
		mApplication = (TheApplication) getApplication();
		mSclDownloadImageModel = mApplication.getDownloadImageModel();
		mLoadImageReceiver = new LoadImageReceiver();
		// The receiver is registered before setData queues any download, so it is already
		// listening for this page's image broadcasts.
		registerReceiver(mLoadImageReceiver, new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		// downHotelImgae skips a null or empty list.
		mImageList = getIntent().getParcelableArrayListExtra(QueryHotelDetailsActivity.HOTEL_IMAGELIST);
		mHotelImageListAdapter = new HotelImageListAdapter(mApplication);

		/******************************* 程序退出关闭所有的页面 ***************************************/
		List<Activity> mListActivty = mApplication.getActivityList();
		if (!getClass().getName().equals(QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}
		/******************************* 程序退出关闭所有的页面 ***************************************/
	}

	private void initUI() {
		mHeadText = (TextView) findViewById(R.id.head_text);
		mBottomText = (TextView) findViewById(R.id.bottom_text);
		imageLayout = (RelativeLayout) findViewById(R.id.LinearLayout_total);
		mAutoSlideGallery = (AutoSlideGallery) findViewById(R.id.Gallery_Larage_Image);
		ImageView mReturnImage = (ImageView) findViewById(R.id.return_iamge);

		mAutoSlideGallery.setOnItemSelectedListener(this);
		mAutoSlideGallery.setOnItemClickListener(this);
		imageLayout.setOnClickListener(onClickListener);
		mReturnImage.setOnClickListener(onClickListener);
	}

	/**
	 * 设置所有数据的结果适配器
	 */
	private void setData() {
		downHotelImgae(mImageList);
		if (mHotelImageListAdapter != null) {
			mHotelImageListAdapter.setItems(mImageList);
			// The adapter receives the display width in pixels.
			mHotelImageListAdapter.setDidplayWidth(getWindowManager().getDefaultDisplay().getWidth());
			mAutoSlideGallery.setAdapter(mHotelImageListAdapter);
		}
	}

	/**
	 * 获取图片集合的图片
	 * 
	 * @param mImage
	 */
	private void downHotelImgae(ArrayList<HotelDetail.HotelImage> mImage) {
		if (mImage != null && mImage.size() > 0) {
			for (int i = 0; i < mImage.size(); i++) {
				HotelDetail.HotelImage h = mImage.get(i);
				if (!Tools.isEmpty(h.getImageName())) {
					String name = h.getImageName();
					// When the icons path is empty it is created here, and the check below runs
					// again. If the path is still empty, nothing is queued.
					if (SclTools.isEmpty(mApplication.getIconsPath())) {
						mApplication.createPath();
					}
					File file = new File(mApplication.getIconsPath(), name);
					// An image is queued only if its file is absent, the icons path is set and the
					// image URL is not empty; a file that already exists is used as it is.
					if (!file.exists() && !SclTools.isEmpty(mApplication.getIconsPath()) && !SclTools.isEmpty(h.getImage())) {
						SclDownloadImageModel.Image dimi = new SclDownloadImageModel.Image();
						// This flag tags the download, so LoadImageReceiver refreshes the gallery
						// only for this kind of image.
						dimi.mFlag = LoadImageReceiver.HOTEL_ICON_FLAG_IMAGE_LARGE;
						dimi.mName = name;
						dimi.mUrl = h.getImage();
						dimi.mPath = mApplication.getIconsPath();
						mSclDownloadImageModel.appendImage(dimi);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initData, then releases the adapter's resources
		// through recyle.
		unregisterReceiver(mLoadImageReceiver);
		if (mHotelImageListAdapter != null)
			mHotelImageListAdapter.recyle();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mHotelImageListAdapter != null) {
			mHeadText.setText(((HotelDetail.HotelImage) mHotelImageListAdapter.getItem(position)).mTitle);
			// position starts at zero, so the third of 8 images shows "3 / 8".
			mBottomText.setText((position + 1) + " / " + mHotelImageListAdapter.getCount());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		finish();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HotelImageListActivity.this.finish();
		}
	};

	private class LoadImageReceiver extends BroadcastReceiver {

		public static final String HOTEL_ICON_FLAG_IMAGE_LARGE = "hotel_icon_flag_image_large";

		@Override
		public void onReceive(Context c, Intent i) {
			// Broadcasts that carry any other image_flag are ignored. A matching one redraws the
			// gallery so that newly downloaded files can appear.
			String flag = i.getStringExtra("image_flag");
			if (HOTEL_ICON_FLAG_IMAGE_LARGE.equals(flag)) {
				mHotelImageListAdapter.notifyDataSetChanged();
			}
		}
	}
}
