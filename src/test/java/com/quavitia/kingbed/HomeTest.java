/*
 * Runs the home screen, QueryHotelActivity, under Robolectric as a user would: choosing city,
 * dates, price and keyword, searching, opening nearby hotels, shaking, and calling. Home starts
 * each chooser for a result. clickFor and next read the intent it started, open builds the chooser
 * from that intent, and back returns the chooser's code and intent to home as the system would.
 * The location comes from kingbed.location system properties, which setLocation writes and
 * clearLocation removes after every test. Sp and LandmarkSp carry choices from one home start to
 * the next. The last tests check HotelFilter, Tools.removeDuplicate and InputListAdapter directly.
 */
package com.quavitia.kingbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.kingbed.activity.result.QueryHotelListResultActivity;
import com.quavitia.kingbed.adapter.InputListAdapter;
import com.quavitia.kingbed.bean.CallMessage;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.bean.NewLandmark;
import com.quavitia.kingbed.bean.Vacation;
import com.quavitia.kingbed.calendar.SclCalendarActivity;
import com.quavitia.kingbed.searchcity.SearchCityActivity;
import com.quavitia.kingbed.util.LandmarkSp;
import com.quavitia.kingbed.util.Sp;
import com.quavitia.kingbed.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The home screen's jobs, run through QueryHotelActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * This is the markup InputListAdapter puts around each highlighted letter, with %s standing
     * for the letter.
     */
    private static final String RED = "<font color='#FF0000'>%s</font>";
    /**
     * Holds the home activity built by the latest startHome; every helper below acts on it.
     */
    private QueryHotelActivity home;

    @Before
    public void setUp() {
        TestUtil.startServer();
    }

    @After
    public void clearLocation() {
        // Removing the properties means a test that never calls setLocation starts with no
        // location.
        for (String p : new String[] {"latitude", "longitude", "city", "address"}) {
            System.clearProperty("kingbed.location." + p);
        }
    }

    private static void setLocation(String city) {
        // The nearby test expects this latitude, 39.913, to reach AroundHotelActivity.
        System.setProperty("kingbed.location.latitude", "39.9130");
        System.setProperty("kingbed.location.longitude", "116.4110");
        System.setProperty("kingbed.location.city", city);
        System.setProperty("kingbed.location.address", "东城区王府井大街");
    }

    private QueryHotelActivity startHome() {
        home = Robolectric.buildActivity(QueryHotelActivity.class).setup().get();
        // Runs posted main-looper work, so UI that startup sets through posts is in place before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Home on 北京 with the city's lists loaded by the startup query. */
    private void startHomeWithLists() throws Exception {
        LandmarkSp.putButtonCheckinCity("北京");
        startHome();
        // Waits for the startup query to store 北京 as the city whose lists are cached.
        TestUtil.waitFor(() -> "北京".equals(LandmarkSp.getCheckinCity()));
    }

    /** Clicks a view of home and returns the intent it started for a result. */
    private Intent clickFor(int id, Class<?> expected) {
        home.findViewById(id).performClick();
        return next(expected);
    }

    private Intent next(Class<?> expected) {
        // Takes the oldest intent home started for a result off the queue and fails if it targets
        // another class.
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the chooser's result back to home, as the system does when it finishes. */
    private void back(Activity chooser, Intent request) {
        // A chooser that has not finished would never return to home, so this is checked first.
        assertTrue(chooser.isFinishing());
        // The request intent identifies the request code home used, so the result reaches the
        // matching handler.
        shadowOf(home).receiveResult(request, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static long midnight(int days) {
        Calendar c = Calendar.getInstance();
        // Computes today at 00:00:00.000 local time, moved by days, and returns it in seconds, the
        // unit the filter's check-in time uses.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis() / 1000;
    }

    private static String monthDay(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        // Calendar months start at zero, hence the +1, so the first month prints as 1月.
        return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日";
    }

    private static TextView dayCell(View root, long seconds) {
        // Day cells are tagged with their midnight in seconds as a Long. The search is depth first
        // and returns the first match, or null.
        if (Long.valueOf(seconds).equals(root.getTag())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = dayCell(((ViewGroup) root).getChildAt(i), seconds);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing; its text sits in the alert_message view.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString();
    }

    @Test
    public void locatedCityShownWithoutTrailingShiUnlessChosenBefore() {
        // The city is located as 北京市 and shown as 北京 because none was chosen before. On the next
        // start, a stored button city of 上海 wins over the location.
        setLocation("北京市");
        startHome();
        assertEquals("北京", text(home, R.id.checkin_city_button));

        LandmarkSp.putButtonCheckinCity("上海");
        startHome();
        assertEquals("上海", text(home, R.id.checkin_city_button));
    }

    @Test
    public void chooseCityByTypingClearsPriceAndKeywordAndLoadsLists() throws Exception {
        setLocation("北京市");
        startHome();
        String dates = text(home, R.id.month_day_text);
        ((TextView) home.findViewById(R.id.change_price_button)).setText("150元以下");
        Intent request = clickFor(R.id.checkin_city_button, SearchCityActivity.class);
        // Home passes the located city to the chooser without the trailing 市.
        assertEquals("北京", request.getStringExtra(SearchCityActivity.LOCATION_CITY));

        SearchCityActivity city = open(SearchCityActivity.class, request);
        ExpandableListView list = (ExpandableListView) city.findViewById(R.id.search_list);
        InputListAdapter adapter = (InputListAdapter) list.getExpandableListAdapter();
        assertEquals("定位城市", adapter.getGroup(0).title);
        assertEquals("北京", adapter.getChild(0, 0).name);
        // With empty input, group 1 holds every hot city.
        assertEquals(city.getResources().getStringArray(R.array.remen_city).length,
                adapter.getChildrenCount(1));

        ((EditText) city.findViewById(R.id.edittext_search)).setText("广"); // a city without hotels
        // Only 广州 contains 广, so one group with one child remains, with 广 marked red.
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(String.format(RED, "广") + "州", adapter.getChild(0, 0).show);
        // Flat position 1 is the first child under the expanded group header at 0.
        list.performItemClick(null, 1, 0);
        back(city, request);

        assertEquals("广州", text(home, R.id.checkin_city_button));
        // The new city clears the price button but keeps the dates, and the new city's lists are
        // then loaded and cached.
        assertEquals("", text(home, R.id.change_price_button));
        assertEquals(dates, text(home, R.id.month_day_text));
        TestUtil.waitFor(() -> "广州".equals(LandmarkSp.getCheckinCity()));
        assertFalse(LandmarkSp.getHotelPriceList().isEmpty());
    }

    @Test
    public void chooseDatesMarksHolidaysAndIsRestoredOnNextStart() {
        // A fresh fetch time keeps this start from fetching holidays.
        Sp.putTimeFirstVacation(System.currentTimeMillis());
        Vacation holiday = new Vacation();
        // Places the holiday two days ahead in yyyy-MM-dd form, so that day's cell ends with its
        // name.
        holiday.mDate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(midnight(2) * 1000);
        holiday.mName = "测试节";
        startHome();
        Intent request = clickFor(R.id.selectdate_checkin, SclCalendarActivity.class);
        // stored only now: a holiday answer still on its way from an earlier test would replace it
        Sp.putVacationDate(Arrays.asList(holiday));
        SclCalendarActivity calendar = open(SclCalendarActivity.class, request);
        View content = calendar.findViewById(R.id.LinearLayoutContent);
        TextView checkIn = dayCell(content, midnight(2));
        assertTrue(checkIn.getText().toString().endsWith("测试节"));

        // Three clicks: +2 sets check-in, +1 replaces it, and +3 sets check-out. The stay becomes
        // +1 to +3, 2 nights, as asserted below.
        checkIn.performClick();
        dayCell(content, midnight(1)).performClick(); // before check-in: picks check-in again
        dayCell(content, midnight(3)).performClick();
        assertEquals(2000, shadowOf(calendar).getResultCode());
        assertTrue(shadowOf(calendar).getResultIntent().getBooleanExtra("return_flag", false));
        back(calendar, request);

        // week_items is indexed from 0 while DAY_OF_WEEK runs from 1 for Sunday to 7, hence the -
        // 1.
        String week = home.getResources().getStringArray(R.array.week_items)[dayOfWeek(midnight(1)) - 1];
        assertEquals(monthDay(midnight(1)), text(home, R.id.month_day_text));
        assertEquals(week + ", 共2晚", text(home, R.id.week_day_text));
        // A new home start reads the stored stay back, so the chosen day shows again.
        QueryHotelActivity again = Robolectric.buildActivity(QueryHotelActivity.class).setup().get();
        assertEquals(monthDay(midnight(1)), text(again, R.id.month_day_text));
    }

    private static int dayOfWeek(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    @Test
    public void initCalendarDataKeepsFutureStayShortensBegunStayAndResetsEndedStay() {
        // {check-in day, check-out day, day shown, nights shown}, days from today
        int[][] cases = {{3, 5, 3, 2}, {-1, 2, 0, 2}, {-3, -1, 1, 1}};
        // Traced: +3 to +5 stays as it is, 2 nights; -1 to +2 starts today with 2 nights; -3 to -1
        // resets to +1 with 1 night.
        for (int[] c : cases) {
            Sp.putCheckinTime(midnight(c[0]) + "," + midnight(c[1]));
            startHome();
            assertEquals(monthDay(midnight(c[2])), text(home, R.id.month_day_text));
            assertTrue(text(home, R.id.week_day_text).endsWith("共" + c[3] + "晚"));
        }
    }

    @Test
    public void choosePriceFromCachedListShowsItAndChecksIt() throws Exception {
        // The price list comes from the cache the startup query filled.
        startHomeWithLists();
        Intent request = clickFor(R.id.change_price_button, ChoosePriceActivity.class);
        ChoosePriceActivity price = open(ChoosePriceActivity.class, request);
        ListView list = (ListView) price.findViewById(R.id.price_list);
        // Row 2 is read before the click so its title can be compared with the button afterwards.
        NewLandmark picked = (NewLandmark) list.getAdapter().getItem(2);
        list.performItemClick(null, 2, 2);
        back(price, request);
        assertEquals(picked.getTitle(), text(home, R.id.change_price_button));

        price = open(ChoosePriceActivity.class, clickFor(R.id.change_price_button, ChoosePriceActivity.class));
        list = (ListView) price.findViewById(R.id.price_list);
        // When reopened, only the chosen row 2 shows its check mark; row 1 keeps it INVISIBLE.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list)
                .findViewById(R.id.list_select).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list)
                .findViewById(R.id.list_select).getVisibility());
    }

    @Test
    public void keywordButtonLoadsListsFirstWhenNotCached() throws Exception {
        // 上海 has no cached lists, so the keyword click first loads them behind a 加载中 dialog and
        // only then starts the chooser.
        setLocation("上海市");
        startHome();
        home.findViewById(R.id.change_keyword_button).performClick();
        // peek leaves the intent queued, so next can still check and take it.
        TestUtil.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        assertTrue(dialogMessage().contains("加载中"));
        next(ChooseKeywordActivity.class);
        assertEquals("上海", LandmarkSp.getCheckinCity());
    }

    @Test
    public void keywordTypedAndStarGradeShownOnKeywordButton() throws Exception {
        startHomeWithLists();
        Intent request = clickFor(R.id.change_keyword_button, ChooseKeywordActivity.class);
        ChooseKeywordActivity keyword = open(ChooseKeywordActivity.class, request);
        // The star button closes the keyword chooser and home then opens the grade list, so back
        // must come before next.
        keyword.findViewById(R.id.star_rated_button).performClick();
        back(keyword, request);
        request = next(ChooseNewLandmarkActivity.class);
        ChooseNewLandmarkActivity grade = open(ChooseNewLandmarkActivity.class, request);
        ListView list = (ListView) grade.findViewById(R.id.price_list);
        NewLandmark picked = (NewLandmark) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        back(grade, request);
        assertEquals(picked.getTitle(), text(home, R.id.change_keyword_button));

        request = clickFor(R.id.change_keyword_button, ChooseKeywordActivity.class);
        keyword = open(ChooseKeywordActivity.class, request);
        EditText input = (EditText) keyword.findViewById(R.id.edittext_search);
        // Surrounding spaces are trimmed before the text reaches the button. Any text in the field
        // shows the clear control.
        input.setText(" 王府井 ");
        assertEquals(View.VISIBLE, keyword.findViewById(R.id.clear_layout).getVisibility());
        // Enter submits the keyword and closes the chooser.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        back(keyword, request);
        assertEquals("王府井", text(home, R.id.change_keyword_button));
    }

    @Test
    public void brandAndAreaChosenAndCarriedToSearch() throws Exception {
        startHomeWithLists();
        Intent request = clickFor(R.id.change_keyword_button, ChooseKeywordActivity.class);
        ChooseKeywordActivity keyword = open(ChooseKeywordActivity.class, request);
        keyword.findViewById(R.id.hotel_brand_button).performClick();
        back(keyword, request);
        request = next(ChoooseHotelBrandActivity.class);
        ChoooseHotelBrandActivity brand = open(ChoooseHotelBrandActivity.class, request);
        ((ListView) brand.findViewById(R.id.left_list)).performItemClick(null, 1, 1);
        ((ListView) brand.findViewById(R.id.right_list)).performItemClick(null, 0, 0);
        back(brand, request);
        assertEquals("全悦酒店", text(home, R.id.change_keyword_button));

        request = clickFor(R.id.change_keyword_button, ChooseKeywordActivity.class);
        keyword = open(ChooseKeywordActivity.class, request);
        // The keyword chooser shows the current brand on its brand button.
        assertEquals("全悦酒店", text(keyword, R.id.hotel_brand_button));
        keyword.findViewById(R.id.buiness_area_button).performClick();
        back(keyword, request);
        request = next(ChooseBusinessAreaAcitivity.class);
        ChooseBusinessAreaAcitivity area = open(ChooseBusinessAreaAcitivity.class, request);
        // Switches to subway stations, expands the first group and picks its first station at flat
        // position 1.
        area.findViewById(R.id.subway_button).performClick();
        ExpandableListView stations = (ExpandableListView) area.findViewById(R.id.expandable_listview);
        stations.expandGroup(0);
        stations.performItemClick(null, 1, 0);
        back(area, request);
        assertEquals("西单", text(home, R.id.change_keyword_button));

        home.findViewById(R.id.gosearch_button).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        HotelFilter filter = search.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
        // Choosing an area drops the brand id. The location is the latitude and longitude joined
        // by a comma.
        assertEquals("西单", filter.getAreaNameValue());
        assertEquals(filter.getLatitude() + "," + filter.getLongitude(), filter.getLocaton());
        assertNull(filter.getBrandId());
    }

    @Test
    public void searchAsksForCityThenOpensListWithCityAndDates() {
        startHome();
        home.findViewById(R.id.gosearch_button).performClick();
        // With no city chosen, search asks for one first, and ensure opens the city chooser.
        assertEquals("请选择城市：", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure_button).performClick();
        Intent request = next(SearchCityActivity.class);
        // The chooser's result is handed in directly, without running the chooser.
        shadowOf(home).receiveResult(request, SearchCityActivity.RESULT_CITY_SELECTED,
                new Intent().putExtra(SearchCityActivity.CITY_SELECTED, "北京"));

        home.findViewById(R.id.gosearch_button).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(QueryHotelListResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("北京", search.getStringExtra(QueryHotelActivity.CHECKIN_CITY));
        HotelFilter filter = search.getParcelableExtra(QueryHotelActivity.HOTELFILTER_SELECT);
        // The default check-in is tomorrow's midnight in seconds.
        assertEquals(midnight(1), filter.getCheckInTime());
    }

    @Test
    public void nearbyAsksLocationAgainThenOpensAroundWithPositionAndDates() {
        startHome();
        // Without a location the click starts nothing.
        home.findViewById(R.id.around_hotel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        setLocation("北京市");
        // With a location, the first click only sets the city; the second opens the nearby list.
        home.findViewById(R.id.around_hotel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京", text(home, R.id.checkin_city_button));
        home.findViewById(R.id.around_hotel_button).performClick();
        Intent around = shadowOf(home).getNextStartedActivity();
        assertEquals(AroundHotelActivity.class.getName(), around.getComponent().getClassName());
        assertEquals(39.913, around.getDoubleExtra("latitude_location", 0), 1e-9);
        assertEquals(midnight(1), around.getLongExtra("time_checkin", 0));
    }

    @Test
    public void shakeIgnoredUnderFirstRunGuideThenOpensNearby() {
        setLocation("北京市");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // First-show flag 1 makes home show the guide layer on start.
        Sp.putFirstShow(1);
        startHome();
        View guide = home.findViewById(R.id.alert_delete_layout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // A strong x reading counts as a shake; a resting reading with only 9.8 on z opens
        // nothing.
        float[] strong = {25f, 5f, 9.8f};
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, strong).build());
        // The guide is still up, so the shake is ignored.
        assertNull(shadowOf(home).getNextStartedActivity());

        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // Lets two seconds of main-looper time pass after closing the guide before the next
        // readings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.8f}).build());
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, strong).build());
        assertEquals(AroundHotelActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneCallConfirmedDialsExtensionQueuesLogPostedOnBack() throws Exception {
        startHome();
        TestUtil.waitFor(() -> !Sp.getDefaultTel().isEmpty());
        String tel = Sp.getDefaultTel();
        // Appends ,8001 to the default number; the whole string must reach the dialer unchanged in
        // the tel: uri.
        Sp.putDefaultTel(tel + ",8001");
        home.findViewById(R.id.right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals("tel:" + tel + ",8001", dial.getDataString());
        // The call is queued in Sp, not yet posted.
        assertEquals(1, Sp.getCallMessages().size());
        // other keys, such as volume, go on to the system
        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(1, Sp.getCallMessages().size());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back posts the queued calls, empties the queue and asks the user to confirm leaving.
        assertTrue(Sp.getCallMessages().isEmpty());
        assertEquals("您确定退出大床摇一摇？", dialogMessage());
    }

    @Test
    public void homeKeyPostsTheQueuedCallsAndClearsThem() throws Exception {
        Sp.putCallMessage(Arrays.asList(new CallMessage("QueryHotelActivity", "010-55550199")));
        // userLeaving plays the home key. The queued call reaches the server's call log and the
        // queue empties.
        Robolectric.buildActivity(QueryHotelActivity.class).setup().userLeaving();
        TestUtil.waitFor(() -> Sp.getCallMessages().isEmpty());
        assertTrue(stubserver.HotelServer.getCallLogs().toString().contains("010-55550199"));
    }

    @Test
    public void callMessagesDeduplicatedByEventAndNumberInOrder() {
        // Duplicates are judged by event name and number together.
        List<CallMessage> queued = Arrays.asList(new CallMessage("A", "1"), new CallMessage("A", "2"),
                new CallMessage("A", "1"), new CallMessage("B", "1"));
        List<CallMessage> unique = Tools.removeDuplicate(queued);
        assertEquals(Arrays.asList(new CallMessage("A", "1"), new CallMessage("A", "2"),
                new CallMessage("B", "1")), unique);
    }

    private static HotelFilter fullFilter() {
        // Every field gets a distinct value, so each clearExcept call shows exactly what it keeps.
        HotelFilter f = new HotelFilter();
        f.setCheckInTime(100);
        f.setCheckOutTime(200);
        f.setPrice("0-150");
        f.setPriceValue("150元以下");
        f.setKey("王府井");
        f.setGrade("1");
        f.setGradeValue("经济型");
        f.setServings("wifi");
        f.setBrandId("101");
        f.setAreaNameValue("西单");
        f.setLocation("39.9,116.3");
        f.setRegion("东城区");
        f.setLatitude("39.9");
        return f;
    }

    @Test
    public void clearExceptKeepsItsGroupDatesAndPriceOnly() {
        HotelFilter f = fullFilter();
        // Keeps brand, price and dates; clears key, grade, servings and location.
        f.clearExceptBrand();
        assertEquals("101", f.getBrandId());
        assertEquals("0-150", f.getPrice());
        assertEquals(200, f.getCheckOutTime());
        assertNull(f.getKey());
        assertNull(f.getGradeValue());
        assertNull(f.getServings());
        assertNull(f.getLocaton());

        f = fullFilter();
        // Keeps location, region and latitude, and drops the brand.
        f.clearExceptArea();
        assertEquals("39.9,116.3", f.getLocaton());
        assertEquals("东城区", f.getRegion());
        assertEquals("39.9", f.getLatitude());
        assertNull(f.getBrandId());

        f = fullFilter();
        // Keeps the check-in time and clears the price value and area name.
        f.clearExceptTime();
        assertEquals(100, f.getCheckInTime());
        assertNull(f.getPriceValue());
        assertNull(f.getAreaNameValue());
    }

    @Test
    public void inputListHighlightsOrderedMatchesAndMergesGroupsByTitle() {
        InputListAdapter adapter = new InputListAdapter(RuntimeEnvironment.getApplication());
        InputListAdapter.ChildItem shijiazhuang = child("石家庄");
        InputListAdapter.ChildItem zhuanghe = child("庄河");
        adapter.add(group("热门城市"), shijiazhuang);
        // The same title twice yields one group with two children.
        adapter.add(group("热门城市"), zhuanghe);
        assertEquals(1, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));

        // 石庄 marks 石 and then the first 庄 after it, passing over 家.
        adapter.changeColorByInputString("石庄");
        assertEquals(String.format(RED, "石") + "家" + String.format(RED, "庄"), shijiazhuang.show);
        adapter.changeColorByInputString("庄河");
        // The previous input's marks are gone, because each call rebuilds show from name.
        assertEquals("石家" + String.format(RED, "庄"), shijiazhuang.show);
        assertEquals(String.format(RED, "庄") + String.format(RED, "河"), zhuanghe.show);
        adapter.changeColorByInputString("");
        // Empty input leaves show as the previous call made it.
        assertEquals(String.format(RED, "庄") + String.format(RED, "河"), zhuanghe.show);
        // a name with no matching letter still gets its plain show, and the names after it theirs
        adapter.changeColorByInputString("河");
        // 石家庄 has no 河, so it reverts to the plain name, while 庄河 still gets 河 marked.
        assertEquals("石家庄", shijiazhuang.show);
        assertEquals("庄" + String.format(RED, "河"), zhuanghe.show);
    }

    private static InputListAdapter.GroupItem group(String title) {
        InputListAdapter.GroupItem g = new InputListAdapter.GroupItem();
        g.title = title;
        return g;
    }

    private static InputListAdapter.ChildItem child(String name) {
        InputListAdapter.ChildItem c = new InputListAdapter.ChildItem();
        c.type = "hot";
        c.name = name;
        return c;
    }
}
