/*
 * Drives the hotel list, filter, calendar, price, map and nearby screens under Robolectric as a
 * user would, and checks the rows, texts, footers and started intents that result. Each test first
 * starts the server through TestUtil and works from a check-in time one day ahead. The helpers
 * build the same intents the home screen sends, then poll through TestUtil.waitFor until the list
 * shows an expected row count. Results from child screens are passed back by hand: the test reads
 * the started intent, builds that activity, and feeds its result code and intent into the parent
 * with receiveResult. The last two tests build a HotelListAdapter directly to check its kilometre
 * rounding and its swipe-check toggling.
 */
package com.quavitia.kingbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.quavitia.kingbed.activity.result.QueryHotelDetailsActivity;
import com.quavitia.kingbed.activity.result.QueryHotelListResultActivity;
import com.quavitia.kingbed.adapter.HotelListAdapter;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.calendar.SclCalendarActivity;
import com.quavitia.kingbed.pulltorefresh.PullToRefreshListView;
import com.quavitia.kingbed.util.Sp;
import com.quavitia.kingbed.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The hotel list and nearby screens' jobs, run as a user runs them against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HotelListTest {

    /**
     * One day in seconds (86400), because check-in and check-out times in HotelFilter and in the
     * view link are epoch seconds, not milliseconds.
     */
    private static final long DAY = 24 * 60 * 60;
    /**
     * Check-in time shared by the helpers and assertions. It is reset before every test, so each
     * test sees the same relative dates.
     */
    private long mCheckin;

    @Before
    public void setUp() {
        // Runs before every test, so each test gets its own server start and not state left by an
        // earlier test.
        TestUtil.startServer();
        // Milliseconds become seconds, integer division by DAY floors to the last UTC midnight,
        // and adding DAY moves to the next one. For example, 1000000 s gives 11 * 86400 = 950400,
        // plus 86400 = 1036800.
        mCheckin = System.currentTimeMillis() / 1000 / DAY * DAY + DAY;
    }

    @Test
    public void resultsShowTheCityHotelsAndMoreAddsTheNextPage() throws Exception {
        Activity list = openList("北京", "");
        ListView lv = listView(list);
        assertEquals("北京酒店", text(list, R.id.text_title));
        // Fifteen rows is the first page. The footer counted below is the "more" button added
        // while more hotels remain.
        HotelListAdapter rows = rows(lv, 15);
        View row = rows.getView(0, null, lv);
        assertEquals("如意快捷酒店(北京王府井店)", text(row, R.id.TextViewName));
        assertEquals("299", text(row, R.id.TextViewPrice));
        assertEquals("4.2", text(row, R.id.TextViewPraiserate));
        assertTrue(text(row, R.id.grade_description_text).length() > 0);
        // The footer holds ButtonListMore, which is clicked next.
        assertEquals(1, lv.getFooterViewsCount());

        // Loads the next page. The count of 20 with no footer left shows the list was complete at
        // 20.
        list.findViewById(R.id.ButtonListMore).performClick();
        rows(lv, 20);
        // The footer is removed once every hotel is shown.
        assertEquals(0, lv.getFooterViewsCount());
    }

    @Test
    public void noExactMatchShowsRecommendationsAndThePhone() throws Exception {
        Activity list = openList("北京", "没有这家酒店");
        final ListView second = (ListView) list.findViewById(R.id.no_hotel_listview);
        // The recommendation list gets its adapter only after the query fails to match, so the
        // test polls for it rather than reading it at once.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return second.getAdapter() != null;
            }
        });
        assertEquals(15, second.getAdapter().getCount());
        assertTrue(list.findViewById(R.id.message_alert_layout).isShown());
        assertTrue(list.findViewById(R.id.call_tel_button).isShown());
        // The main list is hidden while recommendations are shown in their own list.
        assertFalse(listView(list).isShown());
    }

    @Test
    public void sortButtonsToggleAndQueryFromTheFirstPage() throws Exception {
        Activity list = openList("北京", "");
        ListView lv = listView(list);
        // Loading a second page first lets the sort clicks below prove they restart at 15 rows
        // instead of keeping 20.
        rows(lv, 15);
        list.findViewById(R.id.ButtonListMore).performClick();
        rows(lv, 20);

        // The first click sorts by price from low to high, so the cheapest hotel (129) leads. The
        // second click reverses it, so 1580 leads.
        list.findViewById(R.id.select_price_button).performClick();
        assertEquals("129", rows(lv, 15).getItem(0).mPrice);
        list.findViewById(R.id.select_price_button).performClick();
        assertEquals("1580", rows(lv, 15).getItem(0).mPrice);

        // Sorting by praise shows each row's percentage in fcrate_text and hides the score block
        // that the default order shows.
        list.findViewById(R.id.select_praise_button).performClick();
        HotelListAdapter rows = rows(lv, 15);
        View row = rows.getView(0, null, lv);
        assertEquals("98%", text(row, R.id.fcrate_text));
        assertEquals(View.GONE, row.findViewById(R.id.score_layout).getVisibility());
        list.findViewById(R.id.select_praise_button).performClick();
        // The second praise click reverses the order, so the lowest rate, 80, comes first.
        assertEquals("80", rows(lv, 15).getItem(0).fcrate);

        // the recommended order starts over too, even when a refused key makes it ask again
        Sp.putAuthenKey("stale");
        list.findViewById(R.id.recomment_button).performClick();
        assertEquals("如意快捷酒店(北京王府井店)", rows(lv, 15).getItem(0).mName);
    }

    @Test
    public void enterInTheSearchBoxQueriesTheKeyword() throws Exception {
        Activity list = openList("北京", "");
        ListView lv = listView(list);
        rows(lv, 15);
        EditText search = (EditText) list.findViewById(R.id.edittext_search);
        search.setText("如意");
        // Only ACTION_DOWN of Enter is sent. That is enough to start the keyword query, which
        // narrows the rows from 15 to the 2 whose names contain the keyword.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        HotelListAdapter rows = rows(lv, 2);
        assertTrue(rows.getItem(0).mName.contains("如意") && rows.getItem(1).mName.contains("如意"));
    }

    @Test
    public void changedDatesFromTheCalendarQueryAgain() throws Exception {
        Activity list = openList("北京", "");
        rows(listView(list), 15);
        list.findViewById(R.id.show_time_hotelinfo).performClick();
        // The date control does not change dates itself. It starts SclCalendarActivity with the
        // current filter, which is then read back from the intent.
        Intent calendar = shadowOf(list).getNextStartedActivity();
        assertEquals(SclCalendarActivity.class.getName(), calendar.getComponent().getClassName());
        HotelFilter filter = calendar.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
        // Three nights after the unchanged check-in, against the two nights filter() sets.
        filter.setCheckOutTime(filter.getCheckInTime() + 3 * DAY);
        // Result code 2000 with return_flag true is the reply the list acts on. It then shows the
        // new night count and queries again.
        shadowOf(list).receiveResult(calendar, 2000, new Intent()
                .putExtra(QueryHotelActivity.HOTELFILTER_SELECT, filter).putExtra("return_flag", true));
        // The night count is (check-out − check-in) / DAY, here 3 * DAY / DAY = 3.
        assertEquals("3晚", text(list, R.id.days_text));
        rows(listView(list), 15);
    }

    @Test
    public void filterScreenChoosesAPriceOfTheCityAndTheListQueriesAgain() throws Exception {
        Activity list = openList("北京", "如意");
        ListView lv = listView(list);
        rows(lv, 2);
        // Opens the filter screen. The flag_page extra tells it which list started it.
        list.findViewById(R.id.select_custom).performClick();
        Intent toSift = shadowOf(list).getNextStartedActivity();
        assertEquals("hotel_list", toSift.getStringExtra("flag_page"));
        // The filter screen is built from the exact intent the list started, so it receives the
        // same extras.
        final Activity sift = Robolectric.buildActivity(SiftListAndAroundActivty.class, toSift).setup().get();
        // The price section appears only after the filter screen finishes its own loading, so the
        // click waits for it.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sift.findViewById(R.id.price_layout).isShown();
            }
        });
        sift.findViewById(R.id.hotel_price_button).performClick();
        Intent toPrice = shadowOf(sift).getNextStartedActivity();
        Activity price = Robolectric.buildActivity(ChoosePriceActivity.class, toPrice).setup().get();
        ListView prices = (ListView) price.findViewById(R.id.price_list);
        // Row position 2 with id 2 picks the third price range, which the filter screen then shows
        // as 150–300.
        prices.performItemClick(null, 2, 2);
        // Hands the price screen's result back to the filter screen, as the system would on
        // finish.
        shadowOf(sift).receiveResult(toPrice, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
        assertEquals("150-300元", text(sift.findViewById(R.id.hotel_price_button), 0));

        sift.findViewById(R.id.return_button).performClick();
        // Returning with code 3000 and IS_CHANGE_SHAIXUANBG true is the reply that makes the list
        // query again.
        assertEquals(3000, shadowOf(sift).getResultCode());
        assertTrue(shadowOf(sift).getResultIntent().getBooleanExtra("IS_CHANGE_SHAIXUANBG", false));
        shadowOf(list).receiveResult(toSift, 3000, shadowOf(sift).getResultIntent());
        HotelListAdapter rows = rows(lv, 7); // the keyword is dropped with the search box's text
        assertEquals("", text(list, R.id.edittext_search));
        // Every row must lie in the chosen range, inclusive at both ends, with prices parsed as
        // whole numbers.
        for (int i = 0; i < rows.getCount(); i++) {
            int p = Integer.parseInt(rows.getItem(i).mPrice);
            assertTrue(p >= 150 && p <= 300);
        }
    }

    @Test
    public void swipingARowShowsItsBookingButtonWhichCallsTheHotel() throws Exception {
        Activity list = openList("北京", "");
        ListView lv = listView(list);
        HotelListAdapter rows = rows(lv, 15);
        // Lets a layout pass run, so the list has child views to touch.
        settle(100);
        View first = lv.getChildAt(0);
        // Touches the vertical middle of the first visible row, so the gesture lands on that row
        // and not between rows.
        float y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A 180‑pixel horizontal move in 50 ms, from x 20 to x 200 at a fixed height, which the
        // list takes as a swipe on that row.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, y, 0));
        View row = rows.getView(0, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.book_hotel).getVisibility());
        // The swipe must not count as a tap. A tap would start the details screen.
        assertNull(shadowOf(list).getNextStartedActivity());

        row.findViewById(R.id.book_hotel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(list).getNextStartedActivity();
        // In a tel: URI the comma is a dial pause, so the extension is dialled after the main
        // number connects.
        assertEquals(Uri.parse("tel:4008203333,1001"), call.getData());
        // The dialled number is also stored as the first call-log entry.
        assertEquals("4008203333,1001", Sp.getCallMessages().get(0).getmTouch());

        // a hotel without an extension is called at its number alone
        rows.getItem(0).mExt = "";
        row.findViewById(R.id.book_hotel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("tel:4008203333"), shadowOf(list).getNextStartedActivity().getData());
    }

    @Test
    public void hotelIconsAreDownloadedAndShownOnceTheBroadcastArrives() throws Exception {
        // Set before the list opens, so the storage state already holds when the rows and their
        // icons load.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity list = openList("上海", "");
        final ListView lv = listView(list);
        rows(lv, 6);
        // Polls until the first row's icon is no longer the noicon placeholder. Each poll advances
        // the clock 20 ms so the download and the broadcast can run.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                settle(20);
                View icon = lv.getChildAt(0).findViewById(R.id.ImageViewIcon);
                return shadowOf(icon.getBackground()).getCreatedFromResId() != R.drawable.noicon;
            }
        });
        assertNotNull(((HotelListAdapter) lv.getAdapter()).getItem(0).mIcon);
    }

    @Test
    public void aViewLinkOpensTheListOfTheCityForTheDates() throws Exception {
        // The city is URI-encoded so the non-ASCII name survives parsing. The dates are epoch
        // seconds one night apart.
        Uri link = Uri.parse("kingbed://hotellist?city=" + Uri.encode("上海") + "&checkintime=" + mCheckin
                + "&checkouttime=" + (mCheckin + DAY));
        Activity list = Robolectric.buildActivity(QueryHotelListResultActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertEquals("上海酒店", text(list, R.id.text_title));
        assertEquals("1晚", text(list, R.id.days_text));
        rows(listView(list), 6);

        // a link without its check-out date stays from tomorrow for one night
        Activity noDates = Robolectric.buildActivity(QueryHotelListResultActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("kingbed://hotellist?city=" + Uri.encode("上海") + "&checkintime=" + mCheckin))).setup().get();
        assertEquals("1晚", text(noDates, R.id.days_text));
        rows(listView(noDates), 6);
    }

    @Test
    public void nearbyListsDistancesAndTheRadiusPopupQueriesAgain() throws Exception {
        Activity around = openAround().get();
        ListView lv = listView(around);
        HotelListAdapter rows = rows(lv, 5);
        assertEquals("3公里内", text(around, R.id.recomment_button));
        View row = rows.getView(1, null, lv);
        assertTrue(text(row, R.id.TextViewAround1).matches("距离您 0\\.\\d+公里"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.littel_icon).getVisibility());

        around.findViewById(R.id.recomment_button).performClick();
        // The radius choices open in a popup window, not in an activity, so they are reached
        // through the application's latest popup.
        ListView radius = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_listview);
        // The third choice is 5 km. It replaces the button text and widens the query from 5 to 13
        // rows.
        radius.performItemClick(null, 2, 2);
        assertEquals("5公里内", text(around, R.id.recomment_button));
        rows = rows(lv, 13);
        for (int i = 0; i < rows.getCount(); i++) {
            // Distances are in metres, the unit ConvertToKilometer divides by 1000, so 5000 is the
            // 5 km limit.
            assertTrue(rows.getItem(i).mDistance <= 5000);
        }
    }

    @Test
    public void nearbyOpenedAgainSendsTheFirstSearchHintAgain() throws Exception {
        // The first open runs without debug logging. Only the second open is checked for the hint.
        rows(listView(openAround().get()), 5);
        // Tools.DEBUG is static and outlives this test, so the finally block turns it off again
        // for the tests that follow.
        Tools.DEBUG = true;
        try {
            ShadowLog.clear();
            rows(listView(openAround().get()), 5);
            boolean hint = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClientModel")) {
                // Any logged location query carrying bta=1 is enough to pass. The flag is OR-ed
                // over all entries.
                hint |= item.msg.startsWith("QueryHotelWithLoaction paramKey") && item.msg.contains("bta=1");
            }
            assertTrue(hint);
        } finally {
            Tools.DEBUG = false;
        }
    }

    @Test
    public void aSortCancelledByLeavingNearbyShowsTheEmptyView() throws Exception {
        ActivityController<AroundHotelActivity> controller = openAround();
        rows(listView(controller.get()), 5);
        controller.get().findViewById(R.id.select_price_button).performClick();
        // Pausing while the price sort's query runs cancels it. Idling the main looper then runs
        // the posted work that shows the empty view.
        controller.pause();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.no_hotel_layout).getVisibility());
    }

    @Test
    public void aDistrictChosenAsTheAreaListsEveryHotelInIt() throws Exception {
        HotelFilter filter = filter("");
        filter.setAreaNameValue("海淀区"); // as ChooseBusinessAreaAcitivity sets a district
        // Area name and region both carry the district, so the query covers the whole district and
        // not one business area.
        filter.setRegion("海淀区");
        HotelListAdapter rows = rows(listView(openList("北京", filter, "")), 3);
        String names = rows.getItem(0).mName + rows.getItem(1).mName + rows.getItem(2).mName;
        assertTrue(names, names.contains("雅朵酒店(北京中关村店)"));
    }

    @Test
    public void mapShowsTheResultsAndAMarkersPopupOpensTheHotel() throws Exception {
        Activity list = openList("北京", "");
        HotelListAdapter rows = rows(listView(list), 15);
        list.findViewById(R.id.left_button).performClick();
        Intent toMap = shadowOf(list).getNextStartedActivity();
        Activity map = Robolectric.buildActivity(ShowMapActivity.class, toMap).setup().get();
        assertEquals("北京酒店", text(map, R.id.text_title));
        MapView mapView = (MapView) map.findViewById(R.id.MapViewMap);
        // Gives the map time to lay out and place its markers before projecting coordinates to
        // pixels.
        settle(100);

        Hotel hotel = rows.getItem(14); // drawn last, so on top of the markers near it
        // GeoPoint takes microdegrees as ints, so degrees are multiplied by 1E6 and truncated. For
        // example, 39.9132 becomes 39913200.
        Point p = mapView.getProjection().toPixels(new GeoPoint((int) (hotel.mLa * 1E6), (int) (hotel.mLo * 1E6)), null);
        long t = SystemClock.uptimeMillis();
        // The tap lands 5 pixels above the projected point of the hotel and opens that hotel's
        // popup.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        assertEquals(hotel.mName, text(mapView, R.id.map_hotel_name));
        mapView.findViewById(R.id.hotel_go_info).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QueryHotelDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(hotel.mId, ((Hotel) details.getParcelableExtra(QueryHotelListResultActivity.HOTEL_ITEM)).mId);
    }

    @Test
    public void tappingARowOpensTheHotelDetails() throws Exception {
        Activity list = openList("北京", "");
        ListView lv = listView(list);
        HotelListAdapter rows = rows(lv, 15);
        // Position 2 maps straight to adapter item 2, as the assertion below shows, so no header
        // shifts the positions here.
        lv.performItemClick(null, 2, 2);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(QueryHotelDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(rows.getItem(2).mId, ((Hotel) details.getParcelableExtra(QueryHotelListResultActivity.HOTEL_ITEM)).mId);
        // The details screen gets the list's filter too, so the chosen dates carry over.
        assertEquals(mCheckin, ((HotelFilter) details.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT)).getCheckInTime());
    }

    /** The footer and the pull load more only while fewer rows than the total are shown and the total is over 15. */
    @Test
    public void footerAndPullOnlyWhileRowsRemainAndTheTotalIsOver15() throws Exception {
        Activity few = openList("上海", "");
        rows(listView(few), 6);
        // Shanghai has 6 hotels, which fit on one page, so neither the footer nor pull loading is
        // offered.
        assertEquals(0, listView(few).getFooterViewsCount());
        assertFalse(((PullToRefreshListView) few.findViewById(R.id.hotel_listview)).isPullToRefreshEnabled());

        Activity list = openList("北京", "");
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.hotel_listview);
        rows(listView(list), 15);
        assertTrue(pull.isPullToRefreshEnabled());
        settle(100);
        // Pulling loads the next page like the footer does. Reaching 20 of 20 then switches
        // pulling off and ends the refresh.
        pullDown(pull);
        rows(listView(list), 20);
        assertFalse(pull.isPullToRefreshEnabled());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void aPageLoadCancelledByLeavingEndsThePullAndKeepsTheRows() throws Exception {
        ActivityController<QueryHotelListResultActivity> controller = Robolectric.buildActivity(
                QueryHotelListResultActivity.class, listIntent("北京", filter(""), "")).setup();
        PullToRefreshListView pull = (PullToRefreshListView) controller.get().findViewById(R.id.hotel_listview);
        rows(listView(controller.get()), 15);
        settle(100);
        pullDown(pull);
        assertTrue(pull.isRefreshing());
        // Leaving the screen mid-load cancels the load. Idling the looper runs the cancellation
        // that ends the refresh state.
        controller.pause();
        ShadowLooper.idleMainLooper();
        assertFalse(pull.isRefreshing());
        // Resuming does not clear the list. The first page's 15 rows remain.
        controller.resume();
        rows(listView(controller.get()), 15);
    }

    @Test
    public void convertToKilometerRoundsToTwoDecimals() {
        HotelListAdapter adapter = new HotelListAdapter((TheApplication) RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication(), "hotel_around");
        // The argument is in metres and the result in kilometres, rounded half up to two places:
        // 1234 gives 1.23 and 1235 gives 1.24. Zero stays zero.
        assertEquals(0.0, adapter.ConvertToKilometer(0.0), 0);
        assertEquals(1.23, adapter.ConvertToKilometer(1234.0), 1e-9);
        assertEquals(1.24, adapter.ConvertToKilometer(1235.0), 1e-9);
        // A negative distance gives null, not a number.
        assertNull(adapter.ConvertToKilometer(-5.0));
    }

    @Test
    public void notifyViewChecksOnlyTheSwipedRowAndTogglesIt() {
        HotelListAdapter adapter = new HotelListAdapter((TheApplication) RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication(), "hotel_list");
        ArrayList<Hotel> hotels = new ArrayList<Hotel>();
        for (int i = 0; i < 3; i++) {
            hotels.add(new Hotel());
        }
        adapter.setItems(hotels, false, null);
        // Checking row 1 marks only that row and leaves the others unchecked.
        adapter.notifyView(1);
        assertTrue(!hotels.get(0).isChecked && hotels.get(1).isChecked && !hotels.get(2).isChecked);
        // Checking another row clears the one checked before, so at most one row is checked.
        adapter.notifyView(0);
        assertTrue(hotels.get(0).isChecked && !hotels.get(1).isChecked);
        // Calling again on the checked row toggles it off.
        adapter.notifyView(0);
        assertFalse(hotels.get(0).isChecked);
        hotels.get(2).isChecked = true;
        // INVALID_POSITION (−1) matches no row, so it clears every check, even one set directly on
        // an item.
        adapter.notifyView(ListView.INVALID_POSITION);
        assertTrue(!hotels.get(0).isChecked && !hotels.get(1).isChecked && !hotels.get(2).isChecked);
    }

    // ---- helpers ----

    /** Opens the list as the home screen does (city, filter with the dates and keyword, keyword). */
    private Activity openList(String city, String key) {
        // The same keyword goes both into the filter and into its own extra, as the home screen
        // sends it.
        return openList(city, filter(key), key);
    }

    private HotelFilter filter(String key) {
        HotelFilter filter = new HotelFilter();
        filter.setCheckInTime(mCheckin);
        // The default stay is two nights from mCheckin.
        filter.setCheckOutTime(mCheckin + 2 * DAY);
        filter.setKey(key);
        return filter;
    }

    /**
     * setup() runs create, start, resume and visible, so the screen is on show and its first query
     * has begun when this returns.
     */
    private Activity openList(String city, HotelFilter filter, String key) {
        return Robolectric.buildActivity(QueryHotelListResultActivity.class, listIntent(city, filter, key)).setup().get();
    }

    /**
     * Static so the controller-based test can build the same intent without opening the activity
     * first.
     */
    private static Intent listIntent(String city, HotelFilter filter, String key) {
        return new Intent().putExtra(QueryHotelActivity.CHECKIN_CITY, city)
                .putExtra(QueryHotelActivity.HOTELFILTER_SELECT, filter)
                .putExtra(QueryHotelActivity.KEY_WORD_SEARCH, key);
    }

    /** Opens the nearby screen as the home screen does, at a position in 北京 for one night. */
    private ActivityController<AroundHotelActivity> openAround() {
        // Coordinates are in degrees. Check-in and check-out are epoch seconds one DAY apart, so
        // one night.
        return Robolectric.buildActivity(AroundHotelActivity.class, new Intent()
                .putExtra(QueryHotelActivity.CHECKIN_CITY, "北京").putExtra("latitude_location", 39.9132)
                .putExtra("longitude_location", 116.4118).putExtra("time_checkin", mCheckin)
                .putExtra("time_checkout", mCheckin + DAY)).setup();
    }

    /**
     * The pull-to-refresh widget wraps the real ListView, and row counts, footers and clicks are
     * read from that inner view.
     */
    private static ListView listView(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.hotel_listview)).getRefreshableView();
    }

    /** Waits until the list shows exactly count hotels and returns its adapter. */
    private static HotelListAdapter rows(final ListView lv, final int count) throws Exception {
        // Polls until the right number of rows is both loaded and on screen, so a list still
        // hidden behind a loading state does not pass early.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = lv.getAdapter();
                // Adding a footer wraps the adapter in a HeaderViewListAdapter. Unwrapping counts
                // only hotels, not the footer.
                if (a instanceof HeaderViewListAdapter) {
                    a = ((HeaderViewListAdapter) a).getWrappedAdapter();
                }
                return a != null && a.getCount() == count && lv.isShown();
            }
        });
        // Unwraps again after the wait, since a footer may have been added or removed while
        // polling.
        ListAdapter a = lv.getAdapter();
        return (HotelListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /**
     * Assumes the view with this id is a TextView. Otherwise the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        // An id of 0 means the view itself is the TextView, as used for the price button's own
        // label.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    /** Lets the main looper's clock run on, so layout passes and posted work happen. */
    private static void settle(long millis) {
        // Moves the paused main looper's clock on by the given time and runs everything due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts at y 20 and drags down in steps of 20 pixels to y 200, 180 pixels in all, with event
     * times that grow with y.
     */
    private static void pullDown(View pull) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Nine MOVE events at y 40 to 200. Their times are offsets t + y, so the drag speeds stay
        // steady.
        for (int y = 40; y <= 200; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Releasing at the bottom of the drag, 250 ms after the touch, is what starts the refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, 200, 0));
    }
}
