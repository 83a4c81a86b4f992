/*
 * A Gallery that moves to the next item every SLIDE_INTERVAL milliseconds while attached to a
 * window, wrapping from the last item to the first. A single runnable reschedules itself through
 * startSlide, which always removes any pending copy first, so at most one advance is queued;
 * touches and detaching cancel it.
 */
package com.quavitia.kingbed.gallery;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 自动轮播的Gallery：显示在窗口上时每隔一段时间切到下一张，到最后一张后回到第一张；
 * 手指按住时暂停，松开后重新计时
 */
@SuppressWarnings("deprecation")
public class AutoSlideGallery extends Gallery {

	/**
	 * 切换间隔（毫秒）
	 */
	public static final int SLIDE_INTERVAL = 4000;

	/**
	 * Created in each constructor, so it posts to the looper of the thread that built the view.
	 */
	private Handler mHandler;

	/**
	 * Guards startSlide so that a runnable already running after detach does not queue another.
	 */
	private boolean mAttached;

	private Runnable mSlideRunnable = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (count > 1) {
				// With 5 items at position 4, (4 + 1) % 5 = 0 moves back to the first item; with
				// one item or none nothing moves, but the timer keeps running.
				setSelection((getSelectedItemPosition() + 1) % count, true);
			}
			startSlide();
		}
	};

	public AutoSlideGallery(Context context) {
		super(context);
		mHandler = new Handler();
	}

	public AutoSlideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new Handler();
	}

	public AutoSlideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHandler = new Handler();
	}

	private void startSlide() {
		mHandler.removeCallbacks(mSlideRunnable);
		if (mAttached) {
			mHandler.postDelayed(mSlideRunnable, SLIDE_INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		startSlide();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cleared before callbacks are removed, so nothing can restart the timer afterwards.
		mAttached = false;
		mHandler.removeCallbacks(mSlideRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按住时停止轮播，松开或取消后重新计时
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mHandler.removeCallbacks(mSlideRunnable);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			startSlide();
		}
		return super.onTouchEvent(event);
	}
}
