/*
 * Keyword search screen for hotel queries: it shows the keyword box plus rows for star grade,
 * brand, area and facilities, each labelled with the current HotelFilter choice. onCreate runs
 * initUI, then setOnClickListener, then getDateList, and every exit calls setResult and then
 * finish. Tapping a category row returns the filter with a category result code so the caller can
 * open that chooser. Enter, Back and the return button go through returnBack with
 * KEYWORD_INPUT_RESULTCODE. IS_CHANGE records whether Clear reset the filter, so Back can report
 * that change.
 */
package com.quavitia.kingbed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.util.LandmarkSp;
import com.quavitia.kingbed.util.Tools;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ChooseKeywordActivity extends HomeSubmitLogActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {


	/* 商圈Item点击请求 */
	public static final int BUSINESSAREA_REQUESTCODE = 5002;
	/* 酒店品牌点击请求 */
	public static final int HOTELBRAND_REQUESTCODE = 6002;
	/* 酒店星级 点击请求 */
	public static final int HOTELSTAR_REQUESTCODE = 8002;

	/**
	 * Extra key naming which list the next screen shows; ChooseNewLandmarkActivity reads the same
	 * "flag_from" key and expects "grade" or "facilities".
	 */
	public static final String FLAG_FROM = "flag_from";
//标题
	public static String TITLE_TEXT = "title_text";

	/**
	 * Result code used by every exit through returnBack, sent with IS_CHANGED_FLAG and the filter.
	 */
	public static final int KEYWORD_INPUT_RESULTCODE = 5005;

	/**
	 * Boolean extra telling the caller whether the keyword and filter in the result should be
	 * applied.
	 */
	public static final String IS_CHANGED_FLAG = "is_changed_flag";
	private EditText mEditText;
	private Button mStarButton;
	private RelativeLayout mGradeLayout;
	private RelativeLayout mBrandLayout;
	private RelativeLayout mPriceLayout;
	private RelativeLayout mAreaLayout;
	private Button mPriceButton;
	private RelativeLayout mClearLayout;
	private Button mBrandButton;
	private Button mBusinessButton;
	private RelativeLayout mFacilityLayout;
	private Button mFacilitiesButton;
	private Button mReturnButton;
	private Button mClearButton;
	private TextView mHeadText;
	/**
	 * Filter received from the caller; it is edited in place and sent back in every result.
	 */
	private HotelFilter mHotelFilter;
	/**
	 * Set to true only by the clear button. Back and the return button pass it to returnBack, so
	 * those exits keep a typed keyword only after a clear, while Enter always saves it.
	 */
	private boolean IS_CHANGE = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_keyword_activity);
		initUI();
		setOnClickListener();
		getDateList();

	}

	// 初始化View
	private void initUI() {
		// Registers this screen in the application-wide activity list unless the running class is
		// QueryHotelActivity.
		TheApplication mApplication = (TheApplication) getApplication();
		List<Activity> mListActivty = mApplication.getActivityList();
		if (!getClass().getName().equals(
				QueryHotelActivity.class.getName())) {
			mListActivty.add(this);
		}

		// 得到搜索的Key关键字
		String keyLastSelected = getIntent().getStringExtra(
				QueryHotelActivity.KEY_WORD_SEARCH);
		mHotelFilter = getIntent().getParcelableExtra(
				QueryHotelActivity.HOTELFILTER_SELECT);
		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);
		mReturnButton = (Button) findViewById(R.id.return_button);
		mClearButton = (Button) findViewById(R.id.clear_button);
		mClearLayout = (RelativeLayout) findViewById(R.id.clear_layout);

		mPriceLayout = (RelativeLayout) findViewById(R.id.price_layout);
		mPriceButton = (Button) findViewById(R.id.hotel_price_button);

		mGradeLayout = (RelativeLayout) findViewById(R.id.star_layout);
		mStarButton = (Button) findViewById(R.id.star_rated_button);

		mBrandLayout = (RelativeLayout) findViewById(R.id.brand_layout);
		mBrandButton = (Button) findViewById(R.id.hotel_brand_button);

		mAreaLayout = (RelativeLayout) findViewById(R.id.area_layout);
		mBusinessButton = (Button) findViewById(R.id.buiness_area_button);

		mFacilityLayout = (RelativeLayout) findViewById(R.id.facilities_layout);
		mFacilitiesButton = (Button) findViewById(R.id.hotel_facilities_button);

		mHeadText = (TextView) findViewById(R.id.text_title);

		mEditText = (EditText) findViewById(R.id.edittext_search);

		mHeadText.setText("关键词");
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_return));

		// The clear row is shown by hand here because inputWatcher is only attached later in
		// setOnClickListener, so this setText does not reach it.
		if (!Tools.isEmpty(keyLastSelected)) {
			mEditText.setText(keyLastSelected);
			mClearLayout.setVisibility(View.VISIBLE);
		}
	}

	// 设置监听
	private void setOnClickListener() {
		// Both the clear row and its button are listened to; the row forwards to the button in
		// onClick, so both share one reset path.
		mClearLayout.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
		mReturnButton.setOnClickListener(this);
		mStarButton.setOnClickListener(this);
		mBrandButton.setOnClickListener(this);
		mBusinessButton.setOnClickListener(this);
		mFacilitiesButton.setOnClickListener(this);
		mPriceButton.setOnClickListener(this);

		mEditText.setOnKeyListener(keyListener);
		mEditText.addTextChangedListener(inputWatcher);
	}

	private void getDateList() {
		// The price row is always hidden on this screen; the other rows hide only when LandmarkSp
		// has no options for them.
		mPriceLayout.setVisibility(View.GONE);
		if (LandmarkSp.getHotelGradeList() == null
				|| LandmarkSp.getHotelGradeList().size() <= 0) {
			mGradeLayout.setVisibility(View.GONE);
		}

		if (LandmarkSp.getHotelBrandList() == null
				|| LandmarkSp.getHotelBrandList().size() <= 0) {
			mBrandLayout.setVisibility(View.GONE);
		}

		// The area row stays visible if any one of the six area-related lists (business, power,
		// hot, hospital, traffic, scenic) has an entry, and hides only when all six are null or
		// empty.
		if ((LandmarkSp.getBusinesAreaList() == null || LandmarkSp
				.getBusinesAreaList().size() <= 0)
				&& (LandmarkSp.getPowerAreaList() == null || LandmarkSp
						.getPowerAreaList().size() <= 0)
				&& (LandmarkSp.getHotAreaList() == null || LandmarkSp
						.getHotAreaList().size() <= 0)
				&& (LandmarkSp.getHospitalList() == null || LandmarkSp
						.getHospitalList().size() <= 0)
				&& (LandmarkSp.getTrafficList() == null || LandmarkSp
						.getTrafficList().size() <= 0)
				&& (LandmarkSp.getScenicList() == null || LandmarkSp
						.getScenicList().size() <= 0)) {
			mAreaLayout.setVisibility(View.GONE);
		}

		if (LandmarkSp.getFacilityList() == null
				|| LandmarkSp.getFacilityList().size() <= 0) {
			mFacilityLayout.setVisibility(View.GONE);
		}

		// Button labels keep their layout text unless the filter has a non-empty display value for
		// that category.
		if (mHotelFilter != null) {
			if (!SclTools.isEmpty(mHotelFilter.getGradeValue())) {
				mStarButton.setText(mHotelFilter.getGradeValue());
			}

			if (!SclTools.isEmpty(mHotelFilter.getBrandIdValue())) {
				mBrandButton.setText(mHotelFilter.getBrandIdValue());
			}

			if (!SclTools.isEmpty(mHotelFilter.getAreaNameValue())) {
				mBusinessButton.setText(mHotelFilter.getAreaNameValue());
			}

			if (!SclTools.isEmpty(mHotelFilter.getServingsValue())) {
				mFacilitiesButton.setText(mHotelFilter.getServingsValue());
			}
		}

	}

	// List监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// 酒店星级
		case R.id.star_rated_button:
			// The intent is only returned as result data, because setResult does not launch
			// QueryHotelActivity. The caller receives HOTELSTAR_REQUESTCODE together with
			// FLAG_FROM "grade".
			Intent intent = new Intent(ChooseKeywordActivity.this,
					QueryHotelActivity.class);
			intent.putExtra(FLAG_FROM, "grade");
			intent.putExtra(TITLE_TEXT, "酒店星级");
			intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			setResult(HOTELSTAR_REQUESTCODE, intent);
			finish();
			// The analytics event is sent after finish() because finish only schedules the close,
			// and this method still runs to the end.
			if (Tools.UMENG) {
				MobclickAgent.onEvent(ChooseKeywordActivity.this,
						"HOME-ITEM-STAR");
			}
			break;

		// 酒店品牌
		case R.id.hotel_brand_button:
			Intent intentBrand = new Intent(ChooseKeywordActivity.this,
					QueryHotelActivity.class);
			// Brand and area results carry no FLAG_FROM extra; their distinct result codes alone
			// name the category.
			intentBrand.putExtra(TITLE_TEXT, "品牌筛选");
			intentBrand.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,
					mHotelFilter);
			setResult(HOTELBRAND_REQUESTCODE, intentBrand);
			finish();
			if (Tools.UMENG) {
				MobclickAgent.onEvent(ChooseKeywordActivity.this,
						"HOME-ITEM-BRAND");
			}
			break;

		// 业务商圈
		case R.id.buiness_area_button:
			Intent intentArea = new Intent(ChooseKeywordActivity.this,
					QueryHotelActivity.class);
			intentArea.putExtra(TITLE_TEXT, "商圈区域位置筛选");
			intentArea.putExtra(QueryHotelActivity.HOTELFILTER_SELECT,
					mHotelFilter);
			setResult(BUSINESSAREA_REQUESTCODE, intentArea);
			finish();
			if (Tools.UMENG) {
				MobclickAgent.onEvent(ChooseKeywordActivity.this,
						"HOME-ITEM-ZONE");
			}
			break;

		// 酒店设施
		case R.id.hotel_facilities_button:
			Intent inte = new Intent(ChooseKeywordActivity.this,
					QueryHotelActivity.class);
			inte.putExtra(FLAG_FROM, "facilities");
			inte.putExtra(TITLE_TEXT, "酒店设施");
			inte.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
			// Facilities reuse HOTELSTAR_REQUESTCODE (8002), so the caller tells them apart from
			// star grade by FLAG_FROM, here "facilities".
			setResult(HOTELSTAR_REQUESTCODE, inte);
			finish();
			if (Tools.UMENG) {
				MobclickAgent.onEvent(ChooseKeywordActivity.this,
						"HOME-ITEM-EQUIPMENT");
			}
			break;

		// 返回按钮
		case R.id.return_button:
			returnBack(IS_CHANGE);
			break;

		// 清除 按钮
		case R.id.clear_layout:
			mClearButton.performClick();
			break;

		// 清空关键词并重置除价格外的筛选条件
		case R.id.clear_button:
			// Clearing the text also fires inputWatcher, which hides the clear row as well.
			mEditText.setText("");
			mStarButton.setText("不限");
			mBrandButton.setText("不限");
			mBusinessButton.setText("不限");
			mFacilitiesButton.setText("不限");
			mClearLayout.setVisibility(View.GONE);
			// Price is kept while the other filter choices are reset, matching the hidden price
			// row. The key then becomes the now-empty box text.
			mHotelFilter.clearExceptPrice();
			mHotelFilter.setKey(mEditText.getText().toString());
			// Marks the filter as changed so a later Back or return reports the reset even without
			// Enter.
			IS_CHANGE = true;
			
			break;
		default:
			break;
		}
	}

	// 点击系统键盘上的回车键
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			int action = event.getAction();
			// Enter is consumed for both down and up events, so the EditText never handles it.
			// Only ACTION_DOWN acts, so one press closes the screen once.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				flag = true;
				switch (action) {
				case KeyEvent.ACTION_DOWN:
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before leaving. returnBack(true) saves the trimmed
					// text, so typing "  spa " stores "spa" as the key.
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					returnBack(true);
					if (Tools.UMENG) {
						MobclickAgent.onEvent(ChooseKeywordActivity.this, "SELECT-INPUT");
					}
					break;
				}
			}
			return flag;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the default Back handling never runs. Other hardware keys go on as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBack(IS_CHANGE);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the single result for keyword exits. When flag is true the trimmed box text becomes
	 * the filter key; otherwise the key is left as it was. In both cases the flag is sent as
	 * IS_CHANGED_FLAG along with the filter.
	 */
	private void returnBack(boolean flag) {
		Intent intent = new Intent();
		if (flag) {
			mHotelFilter.setKey(mEditText.getText().toString().trim());
		}
		intent.putExtra(IS_CHANGED_FLAG, flag);
		intent.putExtra(QueryHotelActivity.HOTELFILTER_SELECT, mHotelFilter);
		setResult(KEYWORD_INPUT_RESULTCODE, intent);
		finish();
	}

	// 输入框监听
	private TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			// Whitespace-only text counts as empty, so typing "   " keeps the clear row hidden.
			if (!SclTools.isEmpty(text.toString().trim())) {
				mClearLayout.setVisibility(View.VISIBLE);
			} else {
				mClearLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
