/*
 * Feeds a Gallery of hotel images, one screen-wide page per item, decoding each image from a file
 * under the application's icons path. Decoded bitmaps are cached by file name in mBitmaps until
 * recyle frees them all. An item whose file does not exist yet shows a progress bar and gets its
 * bitmap on a later getView after the list is refreshed. Call setDidplayWidth before views are
 * built, because both the page width and the decode sample size depend on it.
 */
package com.quavitia.kingbed.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.bean.HotelDetail;
import com.scliang.libs.util.SclTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 酒店大图Gallery的Adapter：每张图读取已下载到 iconsPath/imageName 的文件，
 * 文件还未下载完时显示进度条
 */
@SuppressWarnings("deprecation")
public class HotelImageListAdapter extends BaseAdapter {

	private TheApplication mApplication;
	private LayoutInflater mLif;
	private ArrayList<HotelDetail.HotelImage> mItems;
	/**
	 * Stays zero until setDidplayWidth is called; at zero, pages use MATCH_PARENT and images
	 * decode at full size.
	 */
	private int mDisplayWidth;
	/**
	 * 已解码的图片，按文件名缓存，recyle时统一释放
	 */
	private Map<String, Bitmap> mBitmaps;

	public HotelImageListAdapter(TheApplication application) {
		mApplication = application;
		mLif = LayoutInflater.from(mApplication);
		mItems = new ArrayList<HotelDetail.HotelImage>();
		mBitmaps = new HashMap<String, Bitmap>();
	}

	/**
	 * 为null时保持原来的列表
	 */
	public void setItems(ArrayList<HotelDetail.HotelImage> items) {
		// The caller's list is stored by reference, so changes the caller makes to it later show
		// up on the next refresh.
		if (items != null) {
			mItems = items;
		}
		notifyDataSetChanged();
	}

	/**
	 * 屏幕宽度（像素），每张图占满一屏宽
	 */
	public void setDidplayWidth(int width) {
		mDisplayWidth = width;
	}

	/**
	 * 释放所有已解码的图片
	 */
	public void recyle() {
		// After this, a later getView decodes the files again instead of handing out recycled
		// bitmaps.
		for (Bitmap b : mBitmaps.values()) {
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		mBitmaps.clear();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views views;
		if (convertView == null) {
			views = new Views();
			convertView = mLif.inflate(R.layout.image_list_item, null);
			views.image = (ImageView) convertView.findViewById(R.id.hotel_image);
			views.progress = (ProgressBar) convertView.findViewById(R.id.image_progressbar);
			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}
		// Layout params are set on every call, because a reused row may have been built before the
		// display width was known.
		convertView.setLayoutParams(new Gallery.LayoutParams(mDisplayWidth > 0 ? mDisplayWidth
				: Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));

		Bitmap bitmap = loadBitmap(mItems.get(position).getImageName());
		views.image.setImageBitmap(bitmap);
		// 图片未下载完成时显示进度条，下载完成的广播到达后刷新
		views.progress.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private Bitmap loadBitmap(String name) {
		// A missing name or icons path returns null, which getView shows as the progress bar.
		if (SclTools.isEmpty(name) || SclTools.isEmpty(mApplication.getIconsPath())) {
			return null;
		}
		Bitmap bitmap = mBitmaps.get(name);
		// A cached bitmap that has been recycled is skipped and the file is decoded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		File file = new File(mApplication.getIconsPath(), name);
		if (!file.exists()) {
			return null;
		}
		// 按屏幕宽度缩小采样，避免大图占用过多内存
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = 1;
		if (mDisplayWidth > 0) {
			// The sample size doubles while the image would still be at least the display width
			// after the next halving, e.g. outWidth 2000 and width 480: 1000 and 500 pass, 250
			// stops, so inSampleSize is 4 and the decoded width is 500.
			while (options.outWidth / (options.inSampleSize * 2) >= mDisplayWidth) {
				options.inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap != null) {
			// Only successful decodes are cached, so a file that fails to decode is tried again on
			// the next getView.
			mBitmaps.put(name, bitmap);
		}
		return bitmap;
	}

	static class Views {
		public ImageView image;
		public ProgressBar progress;
	}
}
