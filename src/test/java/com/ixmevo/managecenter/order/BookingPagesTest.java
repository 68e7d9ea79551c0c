/*
 * Checks that my bookings load ten at a time and that pulling up at the end of the list loads the
 * next page. The test books eleven one-hour slots straight through the server's order API with the
 * student's token. It then opens my bookings and confirms the first page holds ten rows. Next it
 * scrolls the refresh layout's scroll view to the bottom and drags a finger upward. Finally it
 * waits for the list to grow by the second page.
 */
package com.ixmevo.managecenter.order;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.sidebar.MyReservationActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** My bookings come in pages of ten; pulling up at the end loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class BookingPagesTest extends OrderScreens {

    @Test
    public void pullUpLoadsTheNextPage() throws IOException {
        signIn("student01", "stud1234");
        OkHttpClient http = new OkHttpClient();
        Calendar c = day(4);
        // h runs from 8 to 18, so this makes eleven bookings of an hour each, from 08:00 to 19:00,
        // on the day four days ahead.
        for (int h = 8; h < 19; h++) {
            c.set(Calendar.HOUR_OF_DAY, h);
            c.set(Calendar.MINUTE, 0);
            // The API takes times in seconds, so the millisecond time is divided by 1000, and each
            // end is start plus 3600.
            long start = c.getTimeInMillis() / 1000;
            FormBody form = new FormBody.Builder().add("device_id", "1006").add("starttime", "" + start).add("endtime", "" + (start + 3600)).build();
            http.newCall(new Request.Builder().url(Net.PORT_HOST + "/api/order/add").header("token", server.token("student01")).post(form).build()).execute().close();
        }
        MyReservationActivity mine = MyBookingsTest.myBookings("student01", "stud1234");
        assertEquals(10, page(mine).getAdapter().getCount());
        PullToRefreshLayout refresh = tab(mine).findViewById(R.id.refresh_view);
        // The pull-up only loads more once the content is scrolled to its end; 100000 is simply
        // past any content height.
        refresh.findViewById(R.id.pull_scrollview).scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // This sends twenty moves from y=380 up to y=0 in steps of 20. Their times rise from t+20
        // to t+400, so the gesture reads as one steady upward drag before the up event at t+500.
        for (int y = 380; y >= 0; y -= 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 0, 0));
        // 16 is the ten rows of the first page plus six more from the second page.
        waitFor("the second page", () -> page(mine).getAdapter().getCount() == 16);
    }
}
