/*
 * Covers the my-bookings screen: its status tabs, order details, cancel, renew, rebook, and the
 * photo viewer opened from an order. myBookings signs in and opens the list once its first page
 * has rows. open then finds an order by id in the shown tab and waits until its details have
 * loaded. Orders 1 to 5 are server bookings whose statuses, times and devices the tests assert.
 */
package com.ixmevo.managecenter.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.AppointmentDetailsActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentBookingActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentBookingTimeActivity;
import com.ixmevo.managecenter.activity.global.PhotoActivity;
import com.ixmevo.managecenter.activity.sidebar.MyReservationActivity;
import com.ixmevo.managecenter.global.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** My bookings (tabs, details, cancel, renew, rebook) and the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest extends OrderScreens {

    /**
     * The list fills after a request, so this waits for at least one row. An account with no
     * bookings would time out here.
     */
    static MyReservationActivity myBookings(String account, String password) {
        MainActivity home = home(account, password);
        click(home, R.id.tv_my_reservation);
        MyReservationActivity mine = next(MyReservationActivity.class);
        waitFor("my bookings", () -> page(mine).getAdapter().getCount() > 0);
        return mine;
    }

    static AppointmentDetailsActivity open(MyReservationActivity mine, int id) {
        return openOrder(mine, id, AppointmentDetailsActivity.class);
    }

    /** The tabs list my bookings by status; a row opens its details, and cancel withdraws it. */
    @Test
    public void tabsDetailsAndCancel() {
        MyReservationActivity mine = myBookings("student01", "stud1234");
        // The "全部" tab lists the student's five bookings with these statuses in this order.
        assertEquals(Arrays.asList("已取消", "待审核", "已驳回", "已审核", "已过期"), texts(rows(page(mine)), R.id.tv_status));
        failedRefreshEnds(tab(mine).findViewById(R.id.refresh_view));
        // Each tab title is found by its text. The pending tab shows only pending bookings, and
        // the handled tab shows rejected and approved ones.
        clickText(mine.findViewById(R.id.magic_indicator), "待审核");
        waitFor("the pending tab", () -> texts(rows(page(mine)), R.id.tv_status).equals(Arrays.asList("待审核")));
        clickText(mine.findViewById(R.id.magic_indicator), "已审核");
        waitFor("the handled tab", () -> texts(rows(page(mine)), R.id.tv_status).equals(Arrays.asList("已驳回", "已审核")));
        // The test switches back to "全部" so open can find order 1 in the shown tab.
        clickText(mine.findViewById(R.id.magic_indicator), "全部");

        AppointmentDetailsActivity details = open(mine, 1);
        assertEquals("待审核", text(details, R.id.tv_status));
        assertEquals("101 教室三相电源", text(details, R.id.tv_name));
        assertEquals("09:00", text(details, R.id.tv_time));
        assertEquals("10:00", text(details, R.id.tv_end_time));
        assertEquals("1小时0分", text(details, R.id.tv_order_time));
        assertEquals("提前10分钟", text(details, R.id.tv_control_time));
        assertEquals("物理课分组实验", text(details, R.id.tv_details));
        assertEquals(2, ((GridView) details.findViewById(R.id.gv_comment_photo)).getAdapter().getCount());
        // Cancel first asks for confirmation in a dialog, and bt_ok confirms it.
        click(details, R.id.btn_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        waitFor("the booking closes", details::isFinishing);
        // Handing the details screen's result back makes the list reload. Order 1, the second row,
        // now reads "已取消".
        returnResult(mine, details);
        waitFor("the cancelled booking", () -> texts(rows(page(mine)), R.id.tv_status).equals(Arrays.asList("已取消", "已取消", "已驳回", "已审核", "已过期")));
    }

    /** A booking's photo opens the viewer at that photo; swiping shows the other with its counter. */
    @Test
    public void photoViewerAtTheTappedPhoto() {
        AppointmentDetailsActivity details = open(myBookings("student01", "stud1234"), 1);
        GridView grid = details.findViewById(R.id.gv_comment_photo);
        // Tapping the second photo, index 1, opens the viewer at item 1 with the counter "2/2".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        PhotoActivity viewer = next(PhotoActivity.class);
        ViewPager pager = viewer.findViewById(R.id.viewpager_photo);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(viewer, R.id.tv_act_top_center));
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The swipe goes right: down at x=50, then eleven moves from x=100 to 600 at times t+20 to
        // t+120, then up at t+130. Moving right brings the viewer back to the first photo.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int x = 100; x <= 600; x += 50) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 5, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, 600, y, 0));
        waitFor("the first photo", () -> pager.getCurrentItem() == 0 && text(viewer, R.id.tv_act_top_center).equals("1/2"));
        // one photo given by its path alone is the only page
        Intent single = new Intent(app(), PhotoActivity.class).putExtra("photoPath", "/uploads/a.jpg").putExtra("select", 0)
                .putExtra("baseImageUrl", Net.IMG_HOST);
        assertEquals("1/1", text(start(PhotoActivity.class, single), R.id.tv_act_top_center));
    }

    /** Renew ("续约") of an approved booking opens the booking screen from its end for an hour. */
    @Test
    public void renewOffersTheHourAfter() {
        // Order 2 is approved, so its button reads renew, "续约", and it has no photos.
        AppointmentDetailsActivity details = open(myBookings("student01", "stud1234"), 2);
        assertEquals("续约", text(details, R.id.btn_contract));
        assertEquals(0, ((GridView) details.findViewById(R.id.gv_comment_photo)).getAdapter().getCount());
        click(details, R.id.btn_contract);
        EquipmentBookingActivity booking = next(EquipmentBookingActivity.class);
        // Renew proposes the hour after order 2 ends, from 16:00 to 17:00 two days ahead. "%tF"
        // gives the yyyy-MM-dd start of that date.
        assertEquals("16:00", text(booking, R.id.tv_start_time));
        assertEquals("17:00", text(booking, R.id.tv_end_time));
        Calendar d2 = day(2);
        assertTrue(text(booking, R.id.tv_start_date).startsWith(String.format("%tF", d2)));
    }

    /** "重新预约" opens the device's day list for a rejected, an expired and a completed booking. */
    @Test
    public void rebookOpensTheDeviceDays() {
        MyReservationActivity mine = myBookings("student01", "stud1234");
        // Orders 3 and 4 are both on device 1005. Rebook passes the device id to the day list.
        for (int id : new int[]{3, 4}) {
            AppointmentDetailsActivity details = open(mine, id);
            assertEquals("重新预约", text(details, R.id.btn_contract));
            click(details, R.id.btn_contract);
            assertEquals(1005, next(EquipmentBookingTimeActivity.class).getIntent().getIntExtra("device_id", 0));
        }
        // The completed order belongs to the admin account, so a fresh sign-in opens that
        // account's bookings. This time the device's name is checked in the intent.
        AppointmentDetailsActivity completed = open(myBookings("admin01", "admin123"), 5);
        assertEquals("已完成", text(completed, R.id.tv_status));
        click(completed, R.id.btn_contract);
        EquipmentBookingTimeActivity days = next(EquipmentBookingTimeActivity.class);
        assertEquals("102 实验室电源", days.getIntent().getStringExtra("name"));
    }
}
