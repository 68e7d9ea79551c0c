/*
 * Drives the device booking screens: reaching a device's day list, reading its slots and calendar
 * marks, and filling in and submitting the booking form. The dayList helper reaches the day list
 * through the order centre. The slot helper then picks a day there and opens the free slot
 * starting at a given time. Tests chain home, dayList and slot, then act on the booking screen,
 * checking against the labels and times the server sends.
 */
package com.ixmevo.managecenter.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.haibin.calendarview.CalendarView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.AppointmentDetailsActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentBookingActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentBookingTimeActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;
import com.ixmevo.managecenter.activity.order.OrderCenterActivity;
import com.ixmevo.managecenter.activity.sidebar.MyReservationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

/** A device's bookings by day, and booking a device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBookingTest extends OrderScreens {

    /** From the device details, "预约" shows the marked month and a chosen day's slots; a free slot opens the booking screen. */
    @Test
    public void deviceDayListFromDetails() {
        MainActivity home = home("student01", "stud1234");
        ListView tree = home.findViewById(R.id.lv_equipment);
        // The tree rows are clicked from school down to device. The last click, on the device,
        // opens its details screen.
        for (String name : new String[]{"星河实验中学", "一号教学楼", "101 多媒体教室", "101 教室三相电源"}) {
            clickRow(tree, R.id.tv_name, name);
        }
        EquipmentDetailsActivity details = next(EquipmentDetailsActivity.class);
        click(details, R.id.ll_order);
        EquipmentBookingTimeActivity days = next(EquipmentBookingTimeActivity.class);
        // The day list opens on today.
        assertEquals(date(day(0)), text(days, R.id.tv_time));
        CalendarView calendar = days.findViewById(R.id.calendarView);
        pickDay(days, day(1));
        assertEquals(date(day(1)), text(days, R.id.tv_time));
        RecyclerView slots = days.findViewById(R.id.recyclerView);
        // Slots arrive after the day is picked, so the test waits until the rows carry tomorrow's
        // "MM-dd" date.
        waitFor("slots of tomorrow", () -> texts(rows(slots), R.id.tv_order_date).contains(mmdd(day(1))));
        List<String> shown = texts(rows(slots), R.id.tv_order_status);
        assertEquals("可预约 08:00-09:00", shown.get(0));
        assertTrue(shown.toString(), shown.contains("待审核 09:00-10:00") && shown.contains("被占用 14:00-15:30"));
        assertTrue(texts(rows(slots), R.id.tv_nickname).contains("李同学"));
        // Marks are keyed by the yyyyMMdd string that key builds. Tomorrow is marked while the day
        // five days ahead is not.
        assertTrue(marks(calendar).containsKey(key(day(1))));
        assertFalse(marks(calendar).containsKey(key(day(5))));

        // ll_next moves to the month after the one shown, and the screen's date jumps to that
        // month's 1st.
        click(days, R.id.ll_next);
        Calendar first = day(1);
        // Adding the month before setting the day keeps this right at a month's end. For example,
        // from a 31st, adding a month clamps to the next month's last day, and setting day 1 then
        // gives that month's 1st.
        first.add(Calendar.MONTH, 1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(date(first), text(days, R.id.tv_time));
        waitFor("slots of the next month's first", () -> texts(rows(slots), R.id.tv_order_date).contains(mmdd(first)));
        // pickDay steps back with ll_before from the shown month to tomorrow's month.
        pickDay(days, day(1));
        waitFor("slots of tomorrow", () -> texts(rows(slots), R.id.tv_order_date).contains(mmdd(day(1))));

        // Row 0 is the free 08:00-09:00 slot. The booking form shows 08:05 as its start, not the
        // slot's 08:00, with the end kept at 09:00.
        rows(slots).get(0).findViewById(R.id.ll_booking_time).performClick();
        EquipmentBookingActivity booking = next(EquipmentBookingActivity.class);
        assertEquals("101 教室三相电源", text(booking, R.id.tv_name));
        assertEquals("08:05", text(booking, R.id.tv_start_time));
        assertEquals("09:00", text(booking, R.id.tv_end_time));
        assertTrue(text(booking, R.id.tv_start_date).startsWith(date(day(1))));
    }

    /** The day list as the order centre opens it (home, 订单中心, the device's row). */
    static EquipmentBookingTimeActivity dayList(MainActivity home, String device) {
        click(home, R.id.ll_order_center);
        OrderCenterActivity centre = next(OrderCenterActivity.class);
        RecyclerView devices = centre.findViewById(R.id.recyclerView);
        waitFor("devices", () -> texts(rows(devices), R.id.tv_name).contains(device));
        // The wait above guarantees the device row exists, so indexOf does not return -1 here.
        rows(devices).get(texts(rows(devices), R.id.tv_name).indexOf(device)).findViewById(R.id.ll_booking_time).performClick();
        return next(EquipmentBookingTimeActivity.class);
    }

    /** Opens the free slot that starts at `start` on the day n days ahead. */
    static EquipmentBookingActivity slot(EquipmentBookingTimeActivity days, int n, String start) {
        pickDay(days, day(n));
        RecyclerView slots = days.findViewById(R.id.recyclerView);
        // Slot labels read "status HH:mm-HH:mm", so a prefix match finds the free slot starting at
        // start.
        waitFor("a free slot from " + start, () -> texts(rows(slots), R.id.tv_order_status).stream().anyMatch(t -> t.startsWith("可预约 " + start)));
        List<String> shown = texts(rows(slots), R.id.tv_order_status);
        // Every matching row is clicked. next then returns the booking screen that was started.
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).startsWith("可预约 " + start)) {
                rows(slots).get(i).findViewById(R.id.ll_booking_time).performClick();
            }
        }
        return next(EquipmentBookingActivity.class);
    }

    /** Times from the wheels, lead time, description, two photos picked and one removed; the order then shows in the day and in my bookings. */
    @Test
    public void bookDeviceWithPhotos() throws IOException {
        MainActivity home = home("student01", "stud1234");
        EquipmentBookingTimeActivity days = dayList(home, "101 教室三相电源");
        EquipmentBookingActivity booking = slot(days, 1, "10:00");
        // A start of 10:30 and an end of 12:45 give 2 hours 15 minutes, which the next line checks
        // as "2小时15分".
        pickTime(booking, R.id.ll_start_time, 10, 30);
        pickTime(booking, R.id.ll_end_time, 12, 45);
        assertEquals("2小时15分", text(booking, R.id.tv_order_time));
        // The lead-time choice comes from a popup. Its 30-minute option changes the field's text.
        click(booking, R.id.tv_control_time);
        popup().findViewById(R.id.tv_30advance).performClick();
        assertEquals("提前30分钟可用", text(booking, R.id.tv_control_time));
        type(booking, R.id.et_details, "电学实验");

        // The DCIM folder is created and filled with two PNG files decoded from PNG, so the image
        // picker has two pictures to list.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            Files.write(new File(dcim, name).toPath(), Base64.getDecoder().decode(PNG));
        }
        GridView grid = booking.findViewById(R.id.gv_comment_photo);
        // With no photos yet, tile 0 is the add tile, and clicking it opens the picker.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ImageSelectorActivity picker = next(ImageSelectorActivity.class);
        // The picker's root layout holds the confirm control at child 0 and the image list at
        // child 1.
        ViewGroup pick = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView images = (ListView) pick.getChildAt(1);
        for (int i = 0; i < 2; i++) {
            images.performItemClick(images.getAdapter().getView(i, null, images), i, i);
        }
        pick.getChildAt(0).performClick();
        // The picker was started for a result, so its result is passed back by hand for the
        // booking screen to upload the photos.
        returnResult(booking, picker);
        // Three tiles means the two uploaded photos plus the add tile.
        waitFor("two uploaded photos and the add tile", () -> grid.getAdapter().getCount() == 3);
        // Closing tile 0 removes the first photo, leaving one photo and the add tile. That photo's
        // value is kept for the check on the order details.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_close).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        String kept = (String) grid.getAdapter().getItem(0);

        click(booking, R.id.btn_submit);
        waitFor("the booking screen closes", booking::isFinishing);
        RecyclerView slots = days.findViewById(R.id.recyclerView);
        pickDay(days, day(1));
        // After submit, the day list shows the new order as pending, "待审核", over 10:30-12:45.
        waitFor("the new order in the day", () -> texts(rows(slots), R.id.tv_order_status).contains("待审核 10:30-12:45"));

        click(home, R.id.tv_my_reservation);
        MyReservationActivity mine = next(MyReservationActivity.class);
        waitFor("my bookings", () -> page(mine).getAdapter().getCount() > 0);
        // The first row of my bookings is opened. The wait for "电学实验" confirms it is the new
        // order.
        page(mine).performItemClick(null, 0, 0);
        AppointmentDetailsActivity order = next(AppointmentDetailsActivity.class);
        waitFor("details", () -> text(order, R.id.tv_details).equals("电学实验"));
        assertEquals("10:30", text(order, R.id.tv_time));
        assertEquals("12:45", text(order, R.id.tv_end_time));
        assertEquals("提前30分钟", text(order, R.id.tv_control_time));
        assertEquals("待审核", text(order, R.id.tv_status));
        GridView photos = order.findViewById(R.id.gv_comment_photo);
        assertEquals(1, photos.getAdapter().getCount());
        // Only the photo that was kept is stored with the order.
        assertEquals(kept, photos.getAdapter().getItem(0));
    }

    /** Each slot shows its status code's label; only a free slot (6) opens the booking screen. */
    @Test
    public void slotStatusesAndOnlyFreeSlotsOpen() {
        MainActivity home = home("admin01", "admin123");
        EquipmentBookingTimeActivity days = dayList(home, "102 实验室电源");
        RecyclerView slots = days.findViewById(R.id.recyclerView);
        // Device 102 shows yesterday's single order as completed.
        pickDay(days, day(-1));
        waitFor("a completed order", () -> texts(rows(slots), R.id.tv_order_status).equals(Arrays.asList("完成 13:00-15:00")));
        // The first day list is finished before the next one opens, so next picks up the new
        // screen.
        days.finish();
        days = dayList(home, "101 教室三相电源");
        RecyclerView slots2 = days.findViewById(R.id.recyclerView);
        pickDay(days, day(-2));
        waitFor("an expired order", () -> texts(rows(slots2), R.id.tv_order_status).equals(Arrays.asList("已过期 09:00-10:00")));
        // An expired row hides its status icon. Clicking it on the next line must start nothing.
        assertEquals(View.INVISIBLE, rows(slots2).get(0).findViewById(R.id.iv_status).getVisibility());
        rows(slots2).get(0).findViewById(R.id.ll_booking_time).performClick();
        pickDay(days, day(1));
        waitFor("tomorrow", () -> texts(rows(slots2), R.id.tv_order_status).contains("被占用 14:00-15:30"));
        // Every row that is not free is clicked: the pending, taken and any other rows.
        for (View row : rows(slots2)) {
            if (!texts(Arrays.asList(row), R.id.tv_order_status).get(0).startsWith("可预约")) {
                row.findViewById(R.id.ll_booking_time).performClick();
            }
        }
        // The looper is run dry so any screen start queued by those clicks has happened before the
        // check. A null result shows none of the clicks, nor the expired one earlier, started a
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** An end before the start shows no duration; the server's refusals (end before start, a taken time) show as its message and keep the screen. */
    @Test
    public void refusedTimesShowTheServersMessage() {
        MainActivity home = home("student01", "stud1234");
        EquipmentBookingActivity booking = slot(dayList(home, "101 教室三相电源"), 1, "10:00");
        // An end of 13:00 before a start of 13:30 shows "0小时0分", not a negative duration.
        pickTime(booking, R.id.ll_start_time, 13, 30);
        pickTime(booking, R.id.ll_end_time, 13, 0);
        assertEquals("0小时0分", text(booking, R.id.tv_order_time));
        click(booking, R.id.btn_submit);
        // The form still submits, and the server's refusal appears as a toast.
        waitForToast("结束时间必须晚于开始时间");
        // 13:30-14:30 overlaps the taken 14:00-15:30 slot of tomorrow, so the server refuses it as
        // already booked.
        pickTime(booking, R.id.ll_end_time, 14, 30);
        assertEquals("1小时0分", text(booking, R.id.tv_order_time));
        click(booking, R.id.btn_submit);
        waitForToast("该时间段已被预约，请选择其他时间");
        // A refusal leaves the booking screen open.
        assertFalse(booking.isFinishing());
    }

    /**
     * Base64 PNG bytes written into DCIM for the image picker.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
}
