/*
 * A date-range picker. onCreate reads the current filter and the stored holidays, buildMonths lays
 * out a Sunday-first grid of day cells for this month and the following ones, and onClick switches
 * between choosing check-in and check-out. Each selectable cell is tagged with its local-midnight
 * time in seconds, and refresh recolours them all from mCheckIn, mCheckOut and mChoosingCheckOut.
 * Picking a check-out returns the updated HotelFilter and finishes; the back button finishes
 * without a result.
 */
package com.quavitia.kingbed.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.kingbed.HomeSubmitLogActivity;
import com.quavitia.kingbed.QueryHotelActivity;
import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.Vacation;
import com.quavitia.kingbed.util.Sp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 日历：从今天起显示 MONTH_COUNT 个月，先点入住日，再点其后的离店日；节假日(Sp.getVacationDate)标出名称。
 * 选好离店日即以 RESULT_DATE_SELECTED 返回筛选条件(秒，当天零点)和 "return_flag"(日期是否改变)。
 */
public class SclCalendarActivity extends HomeSubmitLogActivity implements
		View.OnClickListener {

	/**
	 * This result code is set only when a full range was picked.
	 */
	public static final int RESULT_DATE_SELECTED = 2000;
	public static final String RETURN_FLAG = "return_flag";

	private static final int MONTH_COUNT = 3;
	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_PAST = 0xFFBBBBBB;
	private static final int COLOR_HOLIDAY = 0xFFE53935;
	private static final int COLOR_SELECTED = 0xFFE8772E;
	private static final int COLOR_RANGE = 0xFFFFE0B2;

	private HotelFilter mHotelFilter;
	/**
	 * The times received from the filter, kept to tell whether the user changed anything.
	 */
	private long mOldCheckIn;
	private long mOldCheckOut;
	/**
	 * Seconds since the epoch, compared for equality with cell tags, so a time must fall on the
	 * same local midnight as a cell for that cell to be highlighted.
	 */
	private long mCheckIn;
	private long mCheckOut;
	// 已选入住日，等待选离店日
	private boolean mChoosingCheckOut = false;
	/**
	 * Local midnight of today in seconds, set by buildMonths; days before it cannot be selected.
	 */
	private long mToday;

	/**
	 * Maps "yyyy-MM-dd" strings to holiday names; a later entry for the same date overwrites an
	 * earlier one.
	 */
	private Map<String, String> mHolidays = new HashMap<String, String>();
	/**
	 * Holds only the selectable cells (today and later), which are the cells refresh recolours.
	 */
	private List<TextView> mDayViews = new ArrayList<TextView>();
	private TextView mTitleText;
	private TextView mCheckInText;
	private TextView mCheckOutText;
	private TextView mDaysText;
	private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Indexed by DAY_OF_WEEK - 1, so the array must hold seven names starting with Sunday.
	 */
	private String[] mWeek;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scl_calendar_activity);
		((TheApplication) getApplication()).getActivityList().add(this);

		// Without a filter in the intent, a fresh HotelFilter supplies both the old and the
		// starting times.
		mHotelFilter = getIntent().getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
		if (mHotelFilter == null) {
			mHotelFilter = new HotelFilter();
		}
		mOldCheckIn = mHotelFilter.getCheckInTime();
		mOldCheckOut = mHotelFilter.getCheckOutTime();
		mCheckIn = mOldCheckIn;
		mCheckOut = mOldCheckOut;
		mWeek = getResources().getStringArray(R.array.week_items);

		List<Vacation> vacations = Sp.getVacationDate();
		if (vacations != null) {
			for (Vacation vacation : vacations) {
				// Entries without a date are skipped because the date is the lookup key.
				if (vacation != null && vacation.mDate != null) {
					mHolidays.put(vacation.mDate, vacation.mName);
				}
			}
		}

		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);
		Button returnButton = (Button) findViewById(R.id.return_button);
		returnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_return));
		returnButton.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.text_title);
		mCheckInText = (TextView) findViewById(R.id.calendar_checkin_text);
		mCheckOutText = (TextView) findViewById(R.id.calendar_checkout_text);
		mDaysText = (TextView) findViewById(R.id.days_text);

		// buildMonths must run before refresh, because it fills the mDayViews list that refresh
		// recolours.
		buildMonths((LinearLayout) findViewById(R.id.LinearLayoutContent));
		refresh();
	}

	/** 今天所在月起的 MONTH_COUNT 个月，每月一个标题和若干行七天 */
	private void buildMonths(LinearLayout content) {
		Calendar day = Calendar.getInstance();
		// Truncates now to local midnight so that day tags and mToday compare as whole days.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		mToday = day.getTimeInMillis() / 1000;
		// From here the calendar walks day by day; the day after a month's last day is the first
		// of the next month, which starts the next iteration.
		day.set(Calendar.DATE, 1);
		for (int m = 0; m < MONTH_COUNT; m++) {
			TextView monthTitle = new TextView(this);
			monthTitle.setText(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月");
			monthTitle.setGravity(Gravity.CENTER);
			monthTitle.setPadding(0, 16, 0, 8);
			content.addView(monthTitle);

			int month = day.get(Calendar.MONTH);
			LinearLayout row = newRow(content);
			// DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday (4) gets three blank
			// cells and the columns run Sunday to Saturday.
			for (int i = 1; i < day.get(Calendar.DAY_OF_WEEK); i++) {
				row.addView(newCell(), cellParams());
			}
			while (day.get(Calendar.MONTH) == month) {
				// A row that already has seven cells starts a new row before the next day is
				// added.
				if (row.getChildCount() == 7) {
					row = newRow(content);
				}
				TextView cell = newCell();
				long seconds = day.getTimeInMillis() / 1000;
				cell.setTag(Long.valueOf(seconds));
				// The date is formatted with the same pattern as the stored holiday dates so it
				// can be used as the lookup key.
				String holiday = mHolidays.get(mDayFormat.format(day.getTime()));
				cell.setText(holiday == null ? String.valueOf(day.get(Calendar.DATE))
						: day.get(Calendar.DATE) + "\n" + holiday);
				// Past days get no click listener and are not added to mDayViews, so they are
				// never selected or recoloured.
				if (seconds >= mToday) {
					cell.setOnClickListener(this);
					mDayViews.add(cell);
					cell.setTextColor(holiday == null ? COLOR_TEXT : COLOR_HOLIDAY);
				} else {
					cell.setTextColor(COLOR_PAST);
				}
				row.addView(cell, cellParams());
				day.add(Calendar.DATE, 1);
			}
			// Pads the last row so each row keeps seven equal-width columns.
			while (row.getChildCount() < 7) {
				row.addView(newCell(), cellParams());
			}
		}
	}

	private LinearLayout newRow(LinearLayout content) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(row);
		return row;
	}

	private TextView newCell() {
		TextView cell = new TextView(this);
		cell.setGravity(Gravity.CENTER);
		// About 44 dp tall, converted to pixels with the screen density.
		cell.setMinHeight(Math.round(44 * getResources().getDisplayMetrics().density));
		return cell;
	}

	private LinearLayout.LayoutParams cellParams() {
		// Zero width with weight 1 shares the row equally among its seven cells.
		return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	}

	/** 按当前选择给每天上色，并更新顶部的入住、离店和晚数 */
	private void refresh() {
		for (TextView cell : mDayViews) {
			long seconds = ((Long) cell.getTag()).longValue();
			// While check-out is being chosen, only the new check-in is highlighted; the old
			// check-out and range are hidden.
			if (seconds == mCheckIn || (!mChoosingCheckOut && seconds == mCheckOut)) {
				cell.setBackgroundColor(COLOR_SELECTED);
			} else if (!mChoosingCheckOut && seconds > mCheckIn && seconds < mCheckOut) {
				cell.setBackgroundColor(COLOR_RANGE);
			} else {
				cell.setBackgroundColor(0);
			}
		}
		mTitleText.setText(mChoosingCheckOut ? "选择离店日期" : "选择入住日期");
		mCheckInText.setText("入住 " + formatDay(mCheckIn));
		if (mChoosingCheckOut) {
			mCheckOutText.setText("离店 ");
			mDaysText.setText("");
		} else {
			mCheckOutText.setText("离店 " + formatDay(mCheckOut));
			// Nights are the whole days between the two midnights: check-in on day 1 and check-out
			// on day 4 of a month give 259200 / 86400 = 3.
			mDaysText.setText("共" + (mCheckOut - mCheckIn) / (60 * 60 * 24) + "晚");
		}
	}

	private String formatDay(long seconds) {
		Calendar ca = Calendar.getInstance();
		// Tags are in seconds, while Calendar works in milliseconds.
		ca.setTimeInMillis(seconds * 1000);
		return (ca.get(Calendar.MONTH) + 1) + "月" + ca.get(Calendar.DATE) + "日 "
				+ mWeek[ca.get(Calendar.DAY_OF_WEEK) - 1];
	}

	@Override
	public void onClick(View view) {
		// The back button is the only view handled here by id; every other click comes from a day
		// cell whose tag holds its seconds.
		if (view.getId() == R.id.return_button) {
			finish();
			return;
		}
		long seconds = ((Long) view.getTag()).longValue();
		// Only a day strictly after check-in completes the range; RETURN_FLAG is true when either
		// time differs from the one passed in.
		if (mChoosingCheckOut && seconds > mCheckIn) {
			mCheckOut = seconds;
			mHotelFilter.setCheckInTime(mCheckIn);
			mHotelFilter.setCheckOutTime(mCheckOut);
			Intent data = new Intent();
			data.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			data.putExtra(RETURN_FLAG, mCheckIn != mOldCheckIn || mCheckOut != mOldCheckOut);
			setResult(RESULT_DATE_SELECTED, data);
			finish();
		} else {
			// 第一次点击，或点在入住日及其之前：重新选入住日
			mCheckIn = seconds;
			mChoosingCheckOut = true;
			refresh();
		}
	}
}
