package com.quavitia.kingbed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavitia.kingbed.activity.result.QueryHotelListResultActivity;
import com.quavitia.kingbed.adapter.HotelListAdapter;
import com.quavitia.kingbed.bean.HotelFilter;
import com.quavitia.kingbed.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelListTest {

    @Test
    public void explore() throws Exception {
        TestUtil.startServer();
        HotelFilter f = new HotelFilter();
        long now = System.currentTimeMillis() / 1000 / 86400 * 86400;
        f.setCheckInTime(now); f.setCheckOutTime(now + 2 * 86400);
        Intent i = new Intent().putExtra(QueryHotelActivity.CHECKIN_CITY, "北京")
                .putExtra(QueryHotelActivity.HOTELFILTER_SELECT, f);
        final QueryHotelListResultActivity a = Robolectric.buildActivity(QueryHotelListResultActivity.class, i).setup().get();
        final PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.hotel_listview);
        final ListView lv = p.getRefreshableView();
        TestUtil.waitFor(new Callable<Boolean>() { public Boolean call() { return lv.getAdapter() != null; } });
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        System.out.println("count=" + lv.getAdapter().getCount() + " children=" + lv.getChildCount() + " h=" + lv.getHeight() + " footers=" + lv.getFooterViewsCount() + " pull=" + p.isPullToRefreshEnabled());
    }
}
