/*
 * Robolectric tests that drive the hotel details screen and the screens it opens: the list row
 * that leads to it, the picture gallery, the comment lists and their paging, the booking web page,
 * the map marker and the favourites. Each test builds its activities through open, pulls the
 * Intent each click starts with next, and feeds that Intent into the next open, so the flow of
 * extras between screens is checked along with the views. The screens fill themselves from answers
 * after setUp has called TestUtil.startServer, so most steps wait through TestUtil.waitFor before
 * asserting. Saved state such as the favourites and the authen key goes through Sp.
 */
package com.quavitia.kingbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.quavitia.kingbed.activity.result.HotelCommentActivity;
import com.quavitia.kingbed.activity.result.HotelImageListActivity;
import com.quavitia.kingbed.activity.result.QueryHotelDetailsActivity;
import com.quavitia.kingbed.activity.result.QueryHotelListResultActivity;
import com.quavitia.kingbed.activity.result.ShowOtaBookActivity;
import com.quavitia.kingbed.adapter.HotelMineCommentAdapter;
import com.quavitia.kingbed.bean.CommentContent;
import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.HotelDetail;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.gallery.AutoSlideGallery;
import com.quavitia.kingbed.pulltorefresh.PullToRefreshListView;
import com.quavitia.kingbed.util.Sp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The hotel details screen and what it opens (pictures, comments, booking page, map, favourites). */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailsTest {

    /**
     * Application cast to TheApplication, used to build Intents and to read getIconsPath for the
     * downloaded pictures.
     */
    private TheApplication mApp;

    @Before
    public void setUp() {
        // Runs before every test; the expected names, counts and URLs for hotels 1001, 1002 and
        // 9999 all come from what this server answers.
        TestUtil.startServer();
        mApp = (TheApplication) RuntimeEnvironment.getApplication();
    }

    // ---- one test a job ----

    @Test
    public void listRowOpensDetailsWhosePhoneEntryCalls() throws Exception {
        // The list screen needs a city and a stay filter in its Intent; stay() supplies tomorrow
        // plus two nights.
        Activity list = open(QueryHotelListResultActivity.class, new Intent(mApp, QueryHotelListResultActivity.class)
                .putExtra(QueryHotelActivity.CHECKIN_CITY, "北京").putExtra(QueryHotelActivity.HOTELFILTER_SELECT, stay()));
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.hotel_listview)).getRefreshableView();
        // The adapter can still be null right after setup, so both the null check and a positive
        // count are needed before a row can be clicked.
        TestUtil.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, 0, 0);
        Intent intent = next(list);
        assertEquals(QueryHotelDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The Hotel parcelled by the list row is kept so its id and mPrice can be compared with
        // what the details screen shows.
        Hotel hotel = intent.getParcelableExtra(QueryHotelListResultActivity.HOTEL_ITEM);

        QueryHotelDetailsActivity details = open(QueryHotelDetailsActivity.class, intent);
        ListAdapter rooms = waitForRooms(details);
        assertEquals("1001", hotel.mId);
        assertEquals("如意快捷酒店(北京王府井店)", text(details, R.id.hotel_name));
        assertEquals("东城区王府井大街88号", text(details, R.id.address_message));
        assertEquals("4008203333,1001", text(details, R.id.orderbyTelNumber));
        // The price line is built from the list row's own price rather than from the details
        // answer, so the two screens always agree.
        assertEquals("￥" + hotel.mPrice + "起", text(details, R.id.price_text));
        assertEquals(3, rooms.getCount());
        View row = rooms.getView(0, null, null);
        assertEquals("标准间", ((TextView) row.findViewById(R.id.TextViewName)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.TextViewPrice)).getText().toString().startsWith("￥"));

        details.findViewById(R.id.left_button).performClick();
        // left_button opens a dialog rather than dialling straight away; the call only starts from
        // its call_button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.call_button).performClick();
        // Flushes work posted to the main looper so a start queued by the click is recorded before
        // next reads it.
        ShadowLooper.idleMainLooper();
        // The dial Intent keeps the whole number string, including the part after the comma,
        // exactly as orderbyTelNumber shows it.
        assertEquals("tel:4008203333,1001", next(details).getData().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs
    public void pictureEntryShowsTheDownloadedPicturesOneAfterAnother() throws Exception {
        // With storage reported as mounted, the gallery can write its pictures under getIconsPath,
        // which the file check below depends on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QueryHotelDetailsActivity details = detailsOf("1001");
        details.findViewById(R.id.hotel_pic_layout).performClick();
        Intent intent = next(details);
        ArrayList<HotelDetail.HotelImage> list = intent.getParcelableArrayListExtra(QueryHotelDetailsActivity.HOTEL_IMAGELIST);
        assertEquals(3, list.size());

        final Activity images = open(HotelImageListActivity.class, intent);
        final AutoSlideGallery gallery = (AutoSlideGallery) images.findViewById(R.id.Gallery_Larage_Image);
        TestUtil.waitFor(() -> {
            // The gallery only lays out and selects a child during a layout pass, so each poll
            // requests one; without it getSelectedView may stay null and the wait never ends.
            images.getWindow().getDecorView().requestLayout();
            View shown = gallery.getSelectedView();
            return shown != null && ((ImageView) shown.findViewById(R.id.hotel_image)).getDrawable() != null;
        });
        assertTrue(new File(mApp.getIconsPath(), list.get(0).getImageName()).exists());
        assertEquals(View.GONE, gallery.getSelectedView().findViewById(R.id.image_progressbar).getVisibility());
        assertEquals("外观", text(images, R.id.head_text));
        assertEquals("1 / 3", text(images, R.id.bottom_text));

        // 每隔SLIDE_INTERVAL切到下一张，最后一张之后回到第一张
        String[] expected = {"2 / 3", "3 / 3", "1 / 3"};
        // Each pass moves the looper clock by exactly one SLIDE_INTERVAL, so one slide per pass: 1
        // / 3 becomes 2 / 3, then 3 / 3, then wraps to 1 / 3.
        for (String e : expected) {
            ShadowLooper.idleMainLooper(AutoSlideGallery.SLIDE_INTERVAL, TimeUnit.MILLISECONDS);
            assertEquals(e, text(images, R.id.bottom_text));
        }
        assertEquals("外观", text(images, R.id.head_text));
    }

    @Test
    public void commentEntryShowsBothListsAndPagesTheOwnComments() throws Exception {
        QueryHotelDetailsActivity details = detailsOf("1001");
        details.findViewById(R.id.comment_layout).performClick();
        Intent intent = next(details);
        assertEquals("1001", intent.getStringExtra(QueryHotelDetailsActivity.HOTEL_ID));

        Sp.putAuthenKey("stale"); // a refused key is replaced and the comments are asked for again
        // The controller is kept instead of using open so the activity can be paused and resumed
        // in the middle of a load further down.
        ActivityController<HotelCommentActivity> controller = Robolectric.buildActivity(HotelCommentActivity.class, intent).setup();
        final Activity comments = controller.get();
        final ListView daodao = (ListView) comments.findViewById(R.id.daodao_comment_listview);
        final ListView mine = (ListView) comments.findViewById(R.id.mine_comment_listview);
        // Only the own list is awaited; the five daodao rows are expected to be in place by the
        // time it has filled.
        TestUtil.waitFor(() -> count(mine) > 0);
        assertEquals(5, count(daodao));
        // The first page holds 15 of the 18 own comments counted in more_comment_text, which
        // leaves three for the more button.
        assertEquals(15, count(mine));
        assertEquals("18条来自酷讯网友的评论", text(comments, R.id.more_comment_text));
        assertTrue(text(comments, R.id.sum_comment_text).endsWith("条到到网旅行者的点评"));
        assertTrue(text(comments, R.id.price_text).length() > 0);
        // 到到网的点评显示评分，自己的点评不显示
        RatingBar rating = (RatingBar) daodao.getAdapter().getView(0, null, daodao).findViewById(R.id.rating_comment);
        assertEquals(View.VISIBLE, rating.getVisibility());
        assertEquals(5f, rating.getRating(), 0.01f);
        assertEquals(View.GONE, mine.getAdapter().getView(0, null, mine).findViewById(R.id.rating_comment).getVisibility());

        // leaving the page while the next page loads cancels it; the more button asks again
        View more = comments.findViewById(R.id.ButtonListMore);
        more.performClick();
        // Exactly one task runs so the page load has begun but not finished when the pause
        // arrives.
        ShadowLooper.runMainLooperOneTask(); // the load starts and hides the more button
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // After the cancelled load, the more button's container must be shown again, or the user
        // could never ask for the remaining comments.
        assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());
        more.performClick();
        // The second page brings the total from 15 to 18, the full count, so the footer holding
        // the more button is removed.
        TestUtil.waitFor(() -> count(mine) == 18);
        assertEquals(0, mine.getFooterViewsCount());

        comments.findViewById(R.id.check_all_comment_daodao).performClick();
        Intent all = next(comments);
        assertEquals(HotelCommentActivity.FLAG_DAODAO, all.getStringExtra(ShowOtaBookActivity.FLAG));
        Activity page = open(ShowOtaBookActivity.class, all);
        assertEquals("到到网点评", text(page, R.id.titel_text));
        // The daodao page reuses the HOTEL_BOOKURL extra for its address, so the same WebView and
        // server check apply as for booking.
        assertServedAndLoaded(page, all.getStringExtra(QueryHotelDetailsActivity.HOTEL_BOOKURL));

        // 首页按钮关闭首页以外的所有页面
        comments.findViewById(R.id.right_button).performClick();
        // One tap on the comments screen finishes the details screen and the page as well, even
        // though each is a separate activity.
        assertTrue(page.isFinishing() && comments.isFinishing() && details.isFinishing());
    }

    @Test
    public void aReusedCommentRowKeepsNothingOfThePreviousComment() {
        HotelMineCommentAdapter adapter = new HotelMineCommentAdapter((TheApplication) RuntimeEnvironment.getApplication());
        CommentContent full = new CommentContent();
        full.mTitle = "干净";
        full.mPostTime = "2012-05-01";
        full.mAuthor = "张三";
        full.mContent = "离地铁近";
        adapter.setItems(Arrays.asList(full, new CommentContent()));
        // Row 0's view is passed back in as convertView for row 1, whose CommentContent has every
        // field unset; each TextView must be cleared to an empty string rather than keep the text
        // from row 0.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        for (int id : new int[] {R.id.title_comment, R.id.time_comment, R.id.author_comment, R.id.content_comment}) {
            assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void bookingEntryAndRoomRowsOpenTheBookingPage() throws Exception {
        QueryHotelDetailsActivity details = detailsOf("1001");
        details.findViewById(R.id.book_hotel).performClick();
        Intent intent = next(details);
        String url = intent.getStringExtra(QueryHotelDetailsActivity.HOTEL_BOOKURL);
        assertTrue(url, url.startsWith("http://m.hotelapp.example/book/1001.html"));
        Activity page = open(ShowOtaBookActivity.class, intent);
        assertEquals("酒店预订", text(page, R.id.titel_text));
        assertServedAndLoaded(page, url);

        // 房型有自己的预订地址时用房型的
        ListView rooms = (ListView) details.findViewById(R.id.list_layout);
        // Position 1 is the second room row; its Intent carries that room's own booking address
        // instead of the hotel's.
        rooms.performItemClick(null, 1, 1);
        String roomUrl = next(details).getStringExtra(QueryHotelDetailsActivity.HOTEL_BOOKURL);
        assertTrue(roomUrl, roomUrl.contains("room="));
    }

    @Test
    public void mapEntryShowsTheHotelWhoseMarkerShowsNameAndAddress() throws Exception {
        QueryHotelDetailsActivity details = detailsOf("1001");
        details.findViewById(R.id.map_hotel_layout).performClick();
        Intent intent = next(details);
        assertEquals(ShowMapActivity.class.getName(), intent.getComponent().getClassName());
        Activity map = open(ShowMapActivity.class, intent);
        MapView mapView = (MapView) map.findViewById(R.id.MapViewMap);
        TextView name = (TextView) mapView.findViewById(R.id.map_hotel_name);
        View popup = (View) name.getParent();
        assertEquals(View.GONE, popup.getVisibility());

        // The marker is expected at this point, so it is projected to screen pixels to find where
        // to tap.
        Point p = mapView.getProjection().toPixels(new GeoPoint(39913200, 116411800), null);
        long t = SystemClock.uptimeMillis();
        // The tap lands two pixels above the projected point, with a down and an up 50 ms apart,
        // which the map treats as a tap on the marker.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("如意快捷酒店(北京王府井店)", name.getText().toString());
        assertEquals("东城区王府井大街88号", text(map, R.id.map_hotel_address));
        // Lets the popup finish its layout before its width is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // added with WRAP_CONTENT, the popup still keeps its 220dp, so the whole name and address show
        assertEquals(220 * map.getResources().getDisplayMetrics().density, popup.getWidth(), 1);
    }

    @Test
    public void collectAddsTheHotelToTheFavouritesThatOpenItsDetails() throws Exception {
        QueryHotelDetailsActivity details = detailsOf("1001");
        details.findViewById(R.id.collect_layout).performClick();
        // star02 marks a collected hotel and star01 one that is not, as the later checks also
        // assume.
        assertEquals(R.drawable.star02, shadowOf(((ImageView) details.findViewById(R.id.collect_image)).getDrawable()).getCreatedFromResId());

        // 首页的收藏按钮
        Activity home = open(QueryHotelActivity.class, new Intent(mApp, QueryHotelActivity.class));
        home.findViewById(R.id.left_button).performClick();
        Intent intent = next(home);
        assertEquals(MyFavoriteHotelActivity.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MyFavoriteHotelActivity> favourites =
                Robolectric.buildActivity(MyFavoriteHotelActivity.class, intent).setup();
        ListView rows = (ListView) favourites.get().findViewById(R.id.myfavorite_listview);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("如意快捷酒店(北京王府井店)",
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.TextViewName)).getText().toString());
        assertEquals(View.GONE, favourites.get().findViewById(R.id.no_collect_layout).getVisibility());
        rows.performItemClick(null, 0, 0);

        // 从收藏进入详情，再次点击收藏即取消
        QueryHotelDetailsActivity again = open(QueryHotelDetailsActivity.class, next(favourites.get()));
        waitForRooms(again);
        assertEquals("如意快捷酒店(北京王府井店)", text(again, R.id.hotel_name));
        assertEquals(R.drawable.star02, shadowOf(((ImageView) again.findViewById(R.id.collect_image)).getDrawable()).getCreatedFromResId());
        again.findViewById(R.id.collect_layout).performClick();
        assertEquals(0, Sp.getMyCollectHotels().size());
        // The favourites list is read again on resume, which is why pause and resume bring its
        // count down to zero and show the empty layout.
        favourites.pause().resume();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, favourites.get().findViewById(R.id.no_collect_layout).getVisibility());
    }

    // ---- the rules they rest on ----

    @Test
    public void collectTogglesOnlyThisHotel() throws Exception {
        Hotel other = new Hotel();
        other.mId = "1003";
        other.mName = "other";
        ArrayList<Hotel> saved = new ArrayList<Hotel>();
        saved.add(other);
        // A different hotel is saved first so the test can show that toggling 1001 goes from 1 to
        // 2 saved hotels and back to 1, leaving 1003 untouched.
        Sp.putMyCollectHotels(saved);
        QueryHotelDetailsActivity details = detailsOf("1001");
        assertEquals(R.drawable.star01, shadowOf(((ImageView) details.findViewById(R.id.collect_image)).getDrawable()).getCreatedFromResId());
        details.findViewById(R.id.collect_layout).performClick();
        assertEquals(2, Sp.getMyCollectHotels().size());
        details.findViewById(R.id.collect_layout).performClick();
        assertEquals(1, Sp.getMyCollectHotels().size());
        assertEquals("1003", Sp.getMyCollectHotels().get(0).mId);
    }

    @Test
    public void unknownHotelShowsNoRoomsAndOpensNothing() throws Exception {
        Hotel hotel = new Hotel();
        hotel.mId = "9999";
        hotel.mName = "列表中的名称";
        // Hotel 9999 gets no room answer, so the screen falls back to the name carried in the
        // Intent's Hotel.
        final QueryHotelDetailsActivity details = open(QueryHotelDetailsActivity.class, detailsIntent(hotel));
        TestUtil.waitFor(() -> details.findViewById(R.id.no_fangxing_layout_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.list_layout).getVisibility());
        assertEquals("列表中的名称", text(details, R.id.hotel_name));
        for (int id : new int[] {R.id.hotel_pic_layout, R.id.book_hotel, R.id.map_hotel_layout}) {
            details.findViewById(id).performClick();
            // next returns null when nothing was started, so each of the three entries must do
            // nothing for a hotel without details.
            assertNull(next(details));
        }
    }

    @Test
    public void hotelWithoutCommentsShowsTheNoCommentArea() throws Exception {
        QueryHotelDetailsActivity details = detailsOf("1002");
        details.findViewById(R.id.comment_layout).performClick();
        final Activity comments = open(HotelCommentActivity.class, next(details));
        TestUtil.waitFor(() -> comments.findViewById(R.id.no_comment_layout).getVisibility() == View.VISIBLE);
        // The scroll area is made invisible rather than gone, so it still keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, comments.findViewById(R.id.allcomment_scrollview).getVisibility());
    }

    // ---- helpers ----

    private static HotelFilter stay() {
        // Builds a stay of two nights from tomorrow, in seconds since the epoch.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Sets hour, minute and second to zero; the leftover milliseconds are dropped by the
        // division by 1000 below.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        HotelFilter filter = new HotelFilter();
        filter.setCheckInTime(day.getTimeInMillis() / 1000);
        // Check-out is check-in plus 2 × 86400 = 172800 seconds, two whole days later.
        filter.setCheckOutTime(day.getTimeInMillis() / 1000 + 2 * 86400);
        return filter;
    }

    /**
     * The details screen reads both the Hotel and the stay filter from its Intent, the same two
     * extras the list row passes on.
     */
    private Intent detailsIntent(Hotel hotel) {
        return new Intent(mApp, QueryHotelDetailsActivity.class)
                .putExtra(QueryHotelListResultActivity.HOTEL_ITEM, hotel)
                .putExtra(QueryHotelActivity.HOTELFILTER_SELECT, stay());
    }

    /**
     * Only the id is set, so every other field shown comes from the details answer; returns once
     * the room list has at least one row.
     */
    private QueryHotelDetailsActivity detailsOf(String id) throws Exception {
        Hotel hotel = new Hotel();
        hotel.mId = id;
        QueryHotelDetailsActivity details = open(QueryHotelDetailsActivity.class, detailsIntent(hotel));
        waitForRooms(details);
        return details;
    }

    private static ListAdapter waitForRooms(Activity details) throws Exception {
        final ListView rooms = (ListView) details.findViewById(R.id.list_layout);
        // Waits until the room adapter has at least one row, so the tests that use this never see
        // a screen still loading.
        TestUtil.waitFor(() -> rooms.getAdapter().getCount() > 0);
        return rooms.getAdapter();
    }

    /**
     * Counts the data rows of a list whether or not headers or footers are present.
     */
    private static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in HeaderViewListAdapter once a header or footer is added, so
        // the wrapped adapter is read; otherwise a list of 15 comments with one footer would count
        // 16.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A list with no adapter yet counts as empty, which lets waitFor poll before loading ends.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static void assertServedAndLoaded(Activity page, String url) throws Exception {
        // The WebView must have been asked to load exactly this address, not one with anything
        // added or removed.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.book_webview)).getLastLoadedUrl());
        // A real request to the same address then has to answer 200, which shows the page the
        // WebView was sent to actually exists.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and clickable.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // Each call takes the next recorded start off the queue, so every expected start is read
        // exactly once and in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the text of a TextView by id as a plain String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
