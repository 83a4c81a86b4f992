/*
 * Runs the app's query layer under Robolectric against the server that TestUtil.startServer brings
 * up. It covers QueryModel requests, refreshing a refused auth key, paging, mapping network
 * failures to codes and cancelling, plus what QueryHotelActivity and WelcomeActivity do on start.
 * Each query gets a Recorder as listener and a main-looper Handler for its callbacks, and await
 * polls until the Recorder holds a terminal event. Sp and LandmarkSp keep the key and cached lists
 * between queries. That is why queryCity repeats a query once when the first reply refuses it for
 * lack of a key.
 */
package com.quavitia.kingbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavitia.kingbed.bean.Hotel;
import com.quavitia.kingbed.bean.HotelDetail;
import com.quavitia.kingbed.bean.client.BaseQueryResult;
import com.quavitia.kingbed.bean.client.QueryHotelCommentResult;
import com.quavitia.kingbed.bean.client.QueryHotelDetailResult;
import com.quavitia.kingbed.bean.client.QueryHotelResult;
import com.quavitia.kingbed.bean.query.BaseQueryParam;
import com.quavitia.kingbed.bean.query.HotelCommentQueryParam;
import com.quavitia.kingbed.bean.query.HotelDetailQueryParam;
import com.quavitia.kingbed.bean.query.HotelQueryParam;
import com.quavitia.kingbed.bean.query.QueryListener;
import com.quavitia.kingbed.model.ClientModel;
import com.quavitia.kingbed.model.QueryModel;
import com.quavitia.kingbed.util.LandmarkSp;
import com.quavitia.kingbed.util.Sp;
import com.quavitia.kingbed.util.Tools;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The data layer through the app's own classes, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * This is the Robolectric application. Its QueryModel and ClientModel serve every test except
     * the one that builds a failing client.
     */
    private TheApplication mApp;

    @Before
    public void setUp() {
        // Runs before each test, so every query a test issues has a server to reach.
        TestUtil.startServer();
        mApp = (TheApplication) RuntimeEnvironment.getApplication();
    }

    /** Records what a query delivers on the main looper. */
    static class Recorder implements QueryListener {
        /**
         * Events are kept as strings in arrival order, such as start, end:10000 or error:20000, so
         * a test can compare the whole list through toString.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * Holds the last result passed to onQueryEnd and stays null until one arrives.
         */
        BaseQueryResult result;

        public void onQueryStart() {
            events.add("start");
        }

        public void onQueryCanceled() {
            events.add("canceled");
        }

        public void onQueryEnd(BaseQueryResult r) {
            result = r;
            // A null result is recorded as end:null, which still counts as done.
            events.add("end:" + (r == null ? null : r.getApiCode()));
        }

        public void onQueryError(String code) {
            events.add("error:" + code);
        }

        String last() {
            // Gives an empty string before any event, so done is false and never sees null.
            return events.isEmpty() ? "" : events.get(events.size() - 1);
        }

        boolean done() {
            String l = last();
            // start is the only event that is not terminal: end, error and canceled all stop
            // await.
            return l.startsWith("end") || l.startsWith("error") || l.equals("canceled");
        }
    }

    private Recorder prepare(BaseQueryParam param) {
        Recorder r = new Recorder();
        // Both fields must be set before the query is issued, because the query reports through
        // them.
        param.mHandler = new Handler(Looper.getMainLooper());
        param.mQueryListener = r;
        return r;
    }

    private static void await(final Recorder r) throws Exception {
        // Polls r.done through TestUtil.waitFor and returns once a terminal event has been
        // recorded.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return r.done();
            }
        });
    }

    private HotelQueryParam cityQuery(boolean append) {
        HotelQueryParam p = new HotelQueryParam(mApp);
        p.mCity = "北京";
        // When true, the query asks for the next page instead of the first.
        p.mAppend = append;
        return p;
    }

    /** Runs one city query; a first "20000" (no key yet) stores the key, and the query runs again. */
    private Recorder queryCity(QueryModel model, boolean append) throws Exception {
        HotelQueryParam p = cityQuery(append);
        Recorder r = prepare(p);
        model.queryHotel(p);
        await(r);
        // Only the first error:20000 is retried; a second refusal or any other code is returned as
        // it came. The retry uses a fresh param and Recorder, so the refused try's events are not
        // mixed in.
        if (r.last().equals("error:20000")) {
            p = cityQuery(append);
            r = prepare(p);
            model.queryHotel(p);
            await(r);
        }
        return r;
    }

    private static void setWifi(Context context, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected network of type Wi-Fi or mobile on the shadow, so Tools.isWifiConnect
        // then returns the value of wifi.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void homeStartCachesCityListsDefaultPhoneAndHolidays() throws Exception {
        // Stores 北京 as the chosen check-in city, so the home screen queries that city when it
        // starts.
        LandmarkSp.putButtonCheckinCity("北京");
        // A fresh install has no auth key: the first start's city query is refused and brings one.
        Robolectric.buildActivity(QueryHotelActivity.class).setup();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the default phone number, the holidays and the key brought by the
                // refused first query are all stored.
                return Sp.getDefaultTel().length() > 0 && Sp.getVacationDate() != null
                        && Sp.getAuthenKey().length() > 0;
            }
        });
        long fetched = Sp.getTimeFirstVacation();
        // The holiday fetch time must be within a minute of now, which shows this start wrote it.
        assertTrue(Math.abs(System.currentTimeMillis() - fetched) < 60000);
        assertFalse(Sp.getVacationDate().isEmpty());
        assertNotNull(Sp.getVacationDate().get(0).mDate);

        // On the second start a key is already stored, so the city query succeeds and fills the
        // city lists checked below.
        Robolectric.buildActivity(QueryHotelActivity.class).setup();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "北京".equals(LandmarkSp.getCheckinCity());
            }
        });
        assertFalse(LandmarkSp.getHotelPriceList().isEmpty());
        assertFalse(LandmarkSp.getHotelGradeList().isEmpty());
        assertFalse(LandmarkSp.getHotelBrandList().isEmpty());
        assertFalse(LandmarkSp.getBusinesAreaList().isEmpty());
        assertFalse(LandmarkSp.getCitySubwayList().get(0).mList.isEmpty());
        assertNotNull(LandmarkSp.getHotelPriceList().get(1).getValue());
        // within 30 days the holidays are not fetched again
        assertEquals(fetched, Sp.getTimeFirstVacation());
    }

    @Test
    public void forcedUpdateShowsPanelDownloadsInstallsAndCancelDeletes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setWifi(mApp, true);
        // Setting the installed versionName to 0.9 makes WelcomeActivity's update check offer the
        // forced update. A mounted external storage and Wi-Fi let the download run.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionName = "0.9";
        final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final View panel = welcome.findViewById(R.id.RelativeLayoutUpdateDownload);
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panel.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(((TextView) welcome.findViewById(R.id.TextViewTitle)).getText().length() > 0);
        assertTrue(((TextView) welcome.findViewById(R.id.TextViewContent)).getText().length() > 0);

        final Button left = (Button) welcome.findViewById(R.id.ButtonLeft);
        // The first left click starts the download. The button reads 安装 once the download reaches
        // 100%.
        left.performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "安装".equals(left.getText().toString());
            }
        });
        // The cache folder must hold exactly one non-empty .apk, the one just downloaded.
        File[] apks = new File(mApp.getCachePath()).listFiles();
        assertEquals(1, apks.length);
        assertTrue(apks[0].getName().endsWith(".apk") && apks[0].length() > 0);
        assertEquals("100%", ((TextView) welcome.findViewById(R.id.TextViewBili)).getText().toString());

        // The second left click installs: it starts ACTION_VIEW on that apk with the
        // package-archive type.
        left.performClick();
        Intent install = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apks[0].getAbsolutePath(), install.getData().getPath());

        // The right button cancels: the apk is deleted and the welcome screen finishes.
        welcome.findViewById(R.id.ButtonRight).performClick();
        assertFalse(apks[0].exists());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void noForcedUpdateOnWifiGoesHome() throws Exception {
        setWifi(mApp, true);
        // The versionName is left unchanged here, so no update is offered and the welcome screen
        // moves on to home.
        final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(welcome).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(QueryHotelActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.RelativeLayoutUpdateDownload).getVisibility());
    }

    @Test
    public void appendedQueryHoldsAllRowsSoFar() throws Exception {
        QueryModel model = mApp.getQueryModel();
        Recorder first = queryCity(model, false);
        assertEquals("end:10000", first.last());
        QueryHotelResult page1 = (QueryHotelResult) first.result;
        // A first page holds exactly PAGE_SIZE hotels. The total must exceed that so an appended
        // page has rows to add.
        assertEquals(QueryModel.PAGE_SIZE, page1.getHotels().size());
        int all = page1.getAllCount();
        assertTrue(all > QueryModel.PAGE_SIZE);

        Recorder second = queryCity(model, true);
        List<Hotel> rows = ((QueryHotelResult) second.result).getHotels();
        // An appended query returns every row so far, not just the new page. If PAGE_SIZE were 10,
        // 25 hotels would give 20 rows and 15 hotels would give 15.
        assertEquals(Math.min(all, 2 * QueryModel.PAGE_SIZE), rows.size());
        HashSet<String> ids = new HashSet<String>();
        for (int i = 0; i < rows.size(); i++) {
            // Ids must be unique, and the first PAGE_SIZE rows must equal page 1 in order, so the
            // result is page 1 followed by page 2.
            assertTrue(ids.add(rows.get(i).mId));
            if (i < QueryModel.PAGE_SIZE) {
                assertEquals(page1.getHotels().get(i).mId, rows.get(i).mId);
            }
        }
        // a new (not appended) query starts over from the first page
        assertEquals(QueryModel.PAGE_SIZE, ((QueryHotelResult) queryCity(model, false).result).getHotels().size());
    }

    @Test
    public void siteRootFromTheManifestIsTheOneTheQueriesUse() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bundle meta = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .applicationInfo.metaData;
        // URL_SITE_ROOT is put into the manifest meta-data. setSiteRootUrl reads it through the
        // activity into ClientModel.
        meta.putString("URL_SITE_ROOT", "http://localhost");
        // With DEBUG on, ClientModel logs each request url, which the loop below searches.
        Tools.DEBUG = true;
        try {
            mApp.getClientModel().setSiteRootUrl(activity);
            assertEquals("end:10000", queryCity(mApp.getQueryModel(), false).last());
            boolean toRoot = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClientModel")) {
                // One ClientModel log line with the site root followed by the getHotelWithCLK path
                // is enough.
                toRoot |= item.msg.contains("url : http://localhost/getHotelWithCLK/");
            }
            assertTrue(toRoot);
        } finally {
            // The cleanup switches DEBUG off, removes the entry and calls setSiteRootUrl again, so
            // later tests in this process use the default root.
            Tools.DEBUG = false;
            meta.remove("URL_SITE_ROOT");
            mApp.getClientModel().setSiteRootUrl(activity);
        }
    }

    @Test
    public void refusedKeyIsStoredThenAcceptedAndBadParametersGive10006() throws Exception {
        // Stores a key the server will not accept.
        Sp.putAuthenKey("stale");
        QueryModel model = mApp.getQueryModel();
        HotelQueryParam p = cityQuery(false);
        Recorder r = prepare(p);
        model.queryHotel(p);
        await(r);
        // The refused query delivers start, then error:20000, and no end.
        assertEquals("[start, error:20000]", r.events.toString());
        String key = Sp.getAuthenKey();
        // The refusal leaves a new key and its time in Sp. The next queryCity therefore ends with
        // 10000 on its first try.
        assertTrue(key.length() > 0 && !key.equals("stale"));
        assertTrue(Sp.getAuthenKeyTime() > 0);
        assertEquals("end:10000", queryCity(model, false).last());

        // This param has no city set and is rejected with 10006.
        HotelQueryParam noCity = new HotelQueryParam(mApp);
        r = prepare(noCity);
        model.queryHotel(noCity);
        await(r);
        assertEquals("error:10006", r.last());
    }

    @Test
    public void networkFailuresMapToErrorCodesAndStopCancels() throws Exception {
        final IOException[] toThrow = new IOException[1];
        // This client's queryHotel throws whatever IOException toThrow holds, so each pass of the
        // loop chooses the failure.
        final ClientModel failing = new ClientModel(mApp) {
            @Override
            public QueryHotelResult queryHotel(HotelQueryParam param) throws IOException {
                throw toThrow[0];
            }
        };
        // QueryModel gets its ClientModel from the application it is given. Overriding
        // getClientModel sends these queries to the failing client.
        QueryModel model = new QueryModel(new TheApplication() {
            @Override
            public ClientModel getClientModel() {
                return failing;
            }
        });
        IOException[] failures = {new SocketTimeoutException("read"), new ConnectTimeoutException("connect"),
                new ConnectException("refused")};
        // A read timeout maps to 10002; a connect timeout and a refused connection both map to
        // 10003.
        String[] codes = {"error:10002", "error:10003", "error:10003"};
        for (int i = 0; i < failures.length; i++) {
            toThrow[0] = failures[i];
            HotelQueryParam p = cityQuery(false);
            Recorder r = prepare(p);
            model.queryHotel(p);
            await(r);
            assertEquals(codes[i], r.last());
        }

        // a stopped query delivers only onQueryCanceled
        QueryModel real = mApp.getQueryModel();
        HotelQueryParam p = cityQuery(false);
        Recorder r = prepare(p);
        real.queryHotel(p);
        real.stopQueryHotel();
        await(r);
        // The pause and the idle give any reply already on its way time to be posted and run. A
        // late start, end or error would then appear in events.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[canceled]", r.events.toString());
    }

    @Test
    public void detailAndCommentsParsedAsTheServerSendsThem() throws Exception {
        QueryModel model = mApp.getQueryModel();
        // Takes the first hotel of a fresh city query; its id drives the detail request.
        Hotel hotel = ((QueryHotelResult) queryCity(model, false).result).getHotels().get(0);

        HotelDetailQueryParam dp = new HotelDetailQueryParam(mApp);
        dp.mHotelid = hotel.mId;
        Recorder r = prepare(dp);
        model.queryHotelDetail(dp);
        await(r);
        assertEquals("end:10000", r.last());
        QueryHotelDetailResult detail = (QueryHotelDetailResult) r.result;
        HotelDetail d = detail.getHotelDetail();
        // The detail must agree with the list row on name and address, and on latitude to within
        // 1e-9.
        assertEquals(hotel.mName, d.mName);
        assertEquals(hotel.mHoteladdress, d.mAddress);
        assertEquals(hotel.mLa, d.mLa, 1e-9);
        assertFalse(detail.getRooms().isEmpty());
        assertTrue(detail.getDefaultRoom().getmDefaultPriceNowDayWithDisCount().length() > 0);
        assertTrue(detail.getImages().get(0).getImage().startsWith("http://"));
        assertTrue(detail.getBookUrl().startsWith("http://"));

        // comments: both sources, and the own comments page on append
        QueryHotelCommentResult page1 = null;
        for (int i = 0; i < 2; i++) {
            HotelCommentQueryParam cp = new HotelCommentQueryParam(mApp);
            // Uses a fixed hotel id. Pass 0 fetches the first page and pass 1 appends.
            cp.mHotelid = "1001";
            cp.mAppend = i == 1;
            r = prepare(cp);
            model.queryHotelComment(cp);
            await(r);
            assertEquals("end:10000", r.last());
            QueryHotelCommentResult c = (QueryHotelCommentResult) r.result;
            assertNotNull(c.getDaodaoHotelComment());
            assertFalse(c.getDaodaoCommentList().isEmpty());
            int all = c.getMineHotelComment().getAllCount();
            assertTrue(all > QueryModel.PAGE_SIZE);
            if (i == 0) {
                page1 = c;
                assertEquals(QueryModel.PAGE_SIZE, c.getMineCommentList().size());
            } else {
                // As with hotels, the appended list holds both pages and starts with the first
                // page's first comment.
                assertEquals(Math.min(all, 2 * QueryModel.PAGE_SIZE), c.getMineCommentList().size());
                assertEquals(page1.getMineCommentList().get(0).getContent(), c.getMineCommentList().get(0).getContent());
            }
        }
    }
}
