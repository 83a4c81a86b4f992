/*
 * A vertical container holding a header and a scrolling view supplied by a subclass. It watches
 * touches in onInterceptTouchEvent and takes over a vertical drag that starts at the top or bottom
 * edge of that view. While dragging, onTouchEvent moves the header between the pull and release
 * states by distance; lifting past the trigger distance switches to refreshing and calls the
 * listener, and onRefreshComplete resets. Subclasses supply the view and the two edge checks.
 */
package com.quavitia.kingbed.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavitia.kingbed.R;

/**
 * 可拉动刷新的容器：竖直的LinearLayout，装着提示头(pull_to_refresh_header)和可刷新的View。
 * 可刷新的View到顶时下拉、到底时上拉，拉过提示头的触发距离后松手，即调用OnRefreshListener.onRefresh()
 * （列表页用它加载下一页），提示头显示"加载中"直到onRefreshComplete()。
 * 提示头是本容器的子View，不是ListView的header，列表的position不受影响。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Header states; setState keeps the header's visibility and text in step with mState.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private T mRefreshableView;
	private View mHeaderView;
	private TextView mHeaderText;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private OnRefreshListener mOnRefreshListener;
	private boolean mPullToRefreshEnabled = true;
	private boolean mBeingDragged = false;
	private boolean mPullFromTop;
	/**
	 * REFRESHING lasts until onRefreshComplete, and no new drag is intercepted meanwhile.
	 */
	private int mState = STATE_RESET;
	/**
	 * A movement shorter than this many pixels is not treated as a drag.
	 */
	private int mTouchSlop;
	/**
	 * 60 dp in pixels; the pull is measured from the finger's down point, so the slop distance
	 * counts toward it.
	 */
	private int mTriggerDistance;
	private float mDownX;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// Hidden until a pull begins; added first so the scrolling view follows it.
		mHeaderView.setVisibility(View.GONE);
		addView(mHeaderView);
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the scrolling view take all the height the visible header
		// leaves.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * 创建被包装的可刷新View。
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的View是否已在顶部（可以下拉）。
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 可刷新的View是否已在底部（可以上拉）。
	 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 关闭后不再响应拉动；正在进行的刷新仍由onRefreshComplete结束。
	 */
	public final void setPullToRefreshEnabled(boolean enable) {
		mPullToRefreshEnabled = enable;
		// Outside a refresh, disabling resets the state and hides the header at once.
		if (!enable && mState != STATE_REFRESHING) {
			setState(STATE_RESET);
		}
	}

	public final boolean isPullToRefreshEnabled() {
		return mPullToRefreshEnabled;
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * 刷新（加载）结束，收起提示头。
	 */
	public final void onRefreshComplete() {
		setState(STATE_RESET);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Without a listener there is nothing to call, so touches pass to the child untouched.
		if (!mPullToRefreshEnabled || mOnRefreshListener == null || mState == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			// Each new gesture starts undragged; the down point is the origin for both the slop
			// test and the pull distance.
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			// 只有竖直方向的拉动才接管，横向滑动留给列表（滑动显示预订按钮）
			if (!mBeingDragged && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(event.getX() - mDownX)) {
				if (dy > 0 && isReadyForPullDown()) {
					startPull(true);
				} else if (dy < 0 && isReadyForPullUp()) {
					startPull(false);
				}
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture from the child, which receives a cancel,
		// and further moves arrive in onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not taken over by a pull are not consumed here.
		if (!mBeingDragged) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Distance counts in the pull direction, so moving back past the trigger returns to
			// the pull state, and moving back past the down point gives a negative value.
			float distance = mPullFromTop ? event.getY() - mDownY : mDownY - event.getY();
			setState(distance >= mTriggerDistance ? STATE_RELEASE : STATE_PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			// Only a lift in the release state refreshes; a cancelled gesture or a lift short of
			// the trigger resets.
			if (mState == STATE_RELEASE && event.getAction() == MotionEvent.ACTION_UP) {
				setState(STATE_REFRESHING);
				// The state is set before the callback, so a listener that finishes at once and
				// calls onRefreshComplete leaves the header reset.
				mOnRefreshListener.onRefresh();
			} else {
				setState(STATE_RESET);
			}
			break;
		default:
			break;
		}
		return true;
	}

	// 提示头移到被拉动的一端
	private void startPull(boolean fromTop) {
		mBeingDragged = true;
		mPullFromTop = fromTop;
		// With the header removed, only the scrolling view is left at index 0, so index 1 puts the
		// header below it for an upward pull and index 0 puts it above for a downward pull.
		removeView(mHeaderView);
		addView(mHeaderView, fromTop ? 0 : 1);
		mHeaderImage.setImageResource(fromTop ? R.drawable.pulltorefresh_down_arrow : R.drawable.pulltorefresh_up_arrow);
		setState(STATE_PULL);
	}

	private void setState(int state) {
		mState = state;
		mHeaderView.setVisibility(state == STATE_RESET ? View.GONE : View.VISIBLE);
		mHeaderImage.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		// RESET changes no text because the header is hidden then.
		if (state == STATE_PULL) {
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		} else if (state == STATE_RELEASE) {
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
		} else if (state == STATE_REFRESHING) {
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		}
	}
}
