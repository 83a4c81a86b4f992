/*
 * Binds a list of Hotel beans to hotel-list rows and reuses each row's child views through a
 * holder stored as the view's tag. The caller passes in the list, a flag of "hotel_list" or
 * "hotel_around" and a filter through setItems. For each row, getView then picks a commission rate
 * or a score block, a price or a call button, a plain or highlighted name, and a distance or
 * address line. notifyView toggles which single hotel is checked, and a checked hotel shows a call
 * button that dials through CallTelNumber.
 */
package com.quavitia.kingbed.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.kingbed.R;
import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.dialog.CallTelNumber;
import com.quavitia.kingbed.util.Tools;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 酒店列表ListView的Adapter
 */
public class HotelListAdapter extends BaseAdapter {

	private TheApplication mApplication;
	private LayoutInflater mLif;
	private List<Hotel> mItems;
	/**
	 * When true, rows show the hotel's fcrate as a percentage and hide the score block.
	 */
	private boolean mIsShowFcrate;
	private HotelFilter mHotelFilter;
	private Context mContext;
	/**
	 * Row mode: only "hotel_list" and "hotel_around" change the name highlight and the distance
	 * line.
	 */
	private String flag;
	private CallTelNumber callTelNumber;

	/**
	 * The inflater is built from the application. CallTelNumber gets the passed-in context and a
	 * Handler bound to the thread that constructs the adapter.
	 */
	public HotelListAdapter(TheApplication application, Context mContext,
			String flag) {
		mApplication = application;
		mItems = new ArrayList<Hotel>();
		mLif = LayoutInflater.from(mApplication);
		this.mContext = mContext;
		this.flag = flag;
		callTelNumber = new CallTelNumber(mContext, new Handler());
	}

	/**
	 * Keeps the caller's list itself, so the caller's later changes and this adapter's clear() act
	 * on that same list. A null list keeps the old items and flags but still refreshes.
	 */
	public void setItems(List<Hotel> items, boolean isShowFcrate,
			HotelFilter hotelFilter) {
		if (items != null) {
			if (mItems != items)
				mItems = items;
			mIsShowFcrate = isShowFcrate;
			mHotelFilter = hotelFilter;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Hotel getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Views views = null;
		// On a row's first use, inflate it and cache each child view in a Views holder so recycled
		// rows skip the lookups.
		if (convertView == null) {
			views = new Views();
			convertView = mLif.inflate(R.layout.hotel_list_item, null);
			views.icon = (ImageView) convertView
					.findViewById(R.id.ImageViewIcon);
			views.hotelName = (TextView) convertView
					.findViewById(R.id.TextViewName);
			views.star = (TextView) convertView
					.findViewById(R.id.grade_description_text);
			views.price = (TextView) convertView
					.findViewById(R.id.TextViewPrice);
			views.praiserate = (TextView) convertView
					.findViewById(R.id.TextViewPraiserate);
			views.around = (TextView) convertView
					.findViewById(R.id.TextViewAround1);
			views.bookHotel = (Button) convertView
					.findViewById(R.id.book_hotel);
			views.score = (TextView) convertView.findViewById(R.id.text_score);
			views.priceLayout = (LinearLayout) convertView
					.findViewById(R.id.price_layout_item);
			views.mDistanceIcon = (ImageView) convertView
					.findViewById(R.id.littel_icon);
			views.mFcorateText = (TextView) convertView
					.findViewById(R.id.fcrate_text);
			views.mScoreLayout = (LinearLayout) convertView
					.findViewById(R.id.score_layout);
			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}

		Hotel mHotel = mItems.get(position);
		// loadIcon runs on every bind; if the hotel still has no icon afterwards, the placeholder
		// background is used.
		mHotel.loadIcon(mApplication);
		if (mHotel.mIcon == null)
			views.icon.setBackgroundResource(R.drawable.noicon);
		else
			views.icon.setBackgroundDrawable(new BitmapDrawable(mHotel.mIcon));

		if (mIsShowFcrate) {
			views.mFcorateText.setVisibility(View.VISIBLE);
			views.mFcorateText.setText(new StringBuilder().append(mHotel.fcrate)
					.append("%").toString());
			views.mScoreLayout.setVisibility(View.GONE);
		} else {
			views.mScoreLayout.setVisibility(View.VISIBLE);
			views.mFcorateText.setVisibility(View.GONE);
		}

		// INVISIBLE rather than GONE keeps the row's layout space when a hotel has no price.
		if (!SclTools.isEmpty(mHotel.mPrice)) {
			views.priceLayout.setVisibility(View.VISIBLE);
			views.price.setText(mHotel.mPrice);
		} else {
			views.price.setText("");
			views.priceLayout.setVisibility(View.INVISIBLE);
		}

		// A checked hotel with a telephone shows the call button in place of the price. This check
		// runs after the price block and overrides the visibility set there.
		if (mHotel.isChecked && !SclTools.isEmpty(mHotel.mTelephone)) {
			views.priceLayout.setVisibility(View.GONE);
			views.bookHotel.setVisibility(View.VISIBLE);
		} else {
			views.bookHotel.setVisibility(View.GONE);
			views.priceLayout.setVisibility(SclTools.isEmpty(mHotel.mPrice) ? View.INVISIBLE : View.VISIBLE);
		}
		/* 修改关键字颜色 */
		if (!SclTools.isEmpty(mHotel.mName)) {
			// The first occurrence of the filter key is wrapped in an orange font tag only in
			// "hotel_list" mode with a non-empty key found in the name. For example, name "Grand
			// Hotel" with key "Hotel" gives "Grand <font color='#ff9000'>Hotel</font>". Every
			// other case sets the plain name.
			if (!SclTools.isEmpty(flag) && flag.equals("hotel_list")) {
				if (mHotelFilter != null) {
					if (!SclTools.isEmpty(mHotelFilter.getKey())) {
						if (mHotel.mName.contains(mHotelFilter.getKey())) {
							// firstTV is the text before the key's first index and lastTV the text
							// after the key.
							String firstTV = mHotel.mName.substring(0,
									mHotel.mName.indexOf(mHotelFilter.getKey()));
							String lastTV = mHotel.mName
									.substring(
											mHotel.mName.indexOf(mHotelFilter
													.getKey())
													+ mHotelFilter.getKey()
															.length(),
											mHotel.mName.length());
							views.hotelName.setText(Html.fromHtml(firstTV
									+ "<font color='#ff9000'>"
									+ mHotelFilter.getKey() + "</font>"
									+ lastTV));
						} else {
							views.hotelName.setText(mHotel.mName);
						}
					} else {
						views.hotelName.setText(mHotel.mName);
					}
				} else {
					views.hotelName.setText(mHotel.mName);
				}
			} else {
				views.hotelName.setText(mHotel.mName);
			}
		} else {
			views.hotelName.setText("");
		}

		// Around mode prefers the distance in kilometres. A negative distance yields null and
		// falls back to the around text, then the address, then empty.
		if (!SclTools.isEmpty(flag) && flag.equals("hotel_around")) {
			Double kilometer = ConvertToKilometer(mHotel.mDistance);
			if (kilometer != null) {
				views.around.setText("距离您 "
						+ kilometer + "公里");
			} else {
				if (!SclTools.isEmpty(mHotel.mAround)) {
					views.around.setText(mHotel.mAround);
				} else {
					if (!SclTools.isEmpty(mHotel.mHoteladdress)) {
						views.around.setText("地址：" + mHotel.mHoteladdress);
					} else {
						views.around.setText("");
					}
				}
			}
			views.mDistanceIcon.setVisibility(View.VISIBLE);
		} else if (!SclTools.isEmpty(flag) && flag.equals("hotel_list")) {
			// List mode renders the around text as HTML and hides the distance icon.
			if (!SclTools.isEmpty(mHotel.mAround)) {
				views.around.setText(Html.fromHtml(mHotel.mAround));
			} else {
				if (!SclTools.isEmpty(mHotel.mHoteladdress)) {
					views.around.setText("地址：" + mHotel.mHoteladdress);
				} else {
					views.around.setText("");
				}
			}
			views.mDistanceIcon.setVisibility(View.GONE);
		}

		// A single space rather than empty text is set when there is no grade.
		if (!SclTools.isEmpty(mHotel.getGrade())) {
			views.star.setText(mHotel.getGrade());
		} else {
			views.star.setText(" ");
		}
		// With a daodao score, the score is shown in coloured HTML at 13sp and the score label
		// appears. Without one, a placeholder message is shown and the label is hidden.
		if (!SclTools.isEmpty(mHotel.daodaoScore)) {
			String praiserate = new StringBuilder().append(mHotel.daodaoScore)
					.toString();
			String praiserateString = "<font color =#FF599543>" + praiserate
					+ "</font>";
			views.praiserate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			views.praiserate.setText(Html.fromHtml(praiserateString));
			views.score.setVisibility(View.VISIBLE);
		} else {
			views.praiserate.setText("暂无评分");
			views.score.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind because the button may come from a recycled row.
		// It reads the list at click time, so it dials whatever hotel sits at that position then.
		// A call needs a telephone; an extension, when there is one, follows it after a comma.
		views.bookHotel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SclTools.isEmpty(mItems.get(position).mTelephone)) {
					final String number = mItems.get(position).mTelephone
							+ (SclTools.isEmpty(mItems.get(position).mExt) ? "" : "," + mItems.get(position).mExt);
					callTelNumber.callTel(number);
					if (Tools.UMENG)
						MobclickAgent.onEvent(mApplication, "RESULT-CALL");
				}
			}
		});

		return convertView;
	}

	/**
	 * Holder of one row's child views, kept as the row's tag.
	 */
	static class Views {
		public ImageView icon;
		public TextView hotelName;
		public TextView star;
		public TextView price;
		public TextView praiserate;
		public TextView around;
		public Button bookHotel;
		public TextView score;
		public LinearLayout priceLayout;
		public ImageView mDistanceIcon;
		public TextView mFcorateText;
		public LinearLayout mScoreLayout;
	}

	public interface ItemButtonClickListener {
		public void onCallClicked(Hotel hotel);

		public void onDetailClicked(Hotel hotel);
	}

	public interface ShowHotelOnMapClickListener {// 定义接口
		public void showHotelOnMap(Hotel HOTEL);// 接口包含的方法，以及参数
	}

	/*
	 * 距离的换算：米换算为千米，保留两位小数；0米返回0，负数返回null
	 */
	public Double ConvertToKilometer(Double meter) {
		Double result = null;
		if (meter.doubleValue() == 0.0d) {
			return 0.0d;
		}
		if (meter > 0) {
			// Scaling to hundredths before rounding keeps two decimals: 1234 metres gives 1.234 ×
			// 100 = 123.4, which rounds to 123 and becomes 1.23 km.
			long ll = Math.round(meter.doubleValue()
					/ Double.valueOf(1000).doubleValue() * 100);
			double ret = ll / 100.0;
			result = ret;
		}
		return result;
	}

	/**
	 * Toggles the item at positionIndex and unchecks every other item, so at most one hotel is
	 * checked. With item 2 checked, passing 2 unchecks it, while passing 3 checks 3 and unchecks
	 * 2. An index outside the list unchecks them all.
	 */
	public void notifyView(int positionIndex) {
		for (int i = 0; i < mItems.size(); i++) {
			if (i == positionIndex) {
				mItems.get(i).isChecked = !mItems.get(i).isChecked;
			} else {
				mItems.get(i).isChecked = false;
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list in place, which is the caller's own list once setItems has run, then
	 * refreshes.
	 */
	public void clear() {
		if (mItems != null && mItems.size() > 0) {
			mItems.clear();
		}
		this.notifyDataSetChanged();
	}
}
