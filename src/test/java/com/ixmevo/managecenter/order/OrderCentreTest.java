/*
 * Checks the order centre: calendar marks on booked days, each device row's time ruler for the
 * chosen day, the name search, and opening a device's day list from a row. spans reads the ruler's
 * private colorScale by reflection. It formats each span as start and end times, which the test
 * compares with the server's bookings for tomorrow.
 */
package com.ixmevo.managecenter.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.EquipmentBookingTimeActivity;
import com.ixmevo.managecenter.activity.order.OrderCenterActivity;
import com.kubi.timeruler.TimeRulerBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The order centre. */
@RunWith(RobolectricTestRunner.class)
public class OrderCentreTest extends OrderScreens {

    /** The booked spans a device row's time ruler shows, as "HH:mm-HH:mm". */
    static List<String> spans(View row) {
        // When colorScale is null the loop guard fails at once, so a row with no scale yields an
        // empty list.
        TimeRulerBar.ColorScale scale = (TimeRulerBar.ColorScale) field(row.findViewById(R.id.timeBar), "colorScale");
        List<String> out = new ArrayList<>();
        for (int i = 0; scale != null && i < scale.getSize(); i++) {
            // %tR prints each bound as 24-hour HH:mm.
            out.add(String.format("%tR-%tR", scale.getStart(i), scale.getEnd(i)));
        }
        return out;
    }

    /** Marked days, each device's ruler with its booked spans for the chosen day, the name search, and a row opening the device's days. */
    @Test
    public void rulersSearchAndDayList() {
        click(home("student01", "stud1234"), R.id.ll_order_center);
        OrderCenterActivity centre = next(OrderCenterActivity.class);
        CalendarView calendar = centre.findViewById(R.id.calendarView);
        // This picks a booked day inside today's month: tomorrow, or yesterday when tomorrow falls
        // in the next month.
        Calendar booked = day(day(1).get(Calendar.MONTH) == day(0).get(Calendar.MONTH) ? 1 : -1);
        waitFor("marked days", () -> marks(calendar).containsKey(key(booked)));
        assertFalse(marks(calendar).containsKey(key(day(5))));

        RecyclerView devices = centre.findViewById(R.id.recyclerView);
        pickDay(centre, day(1));
        // Device rows load after the day is picked, so the test waits for 101's ruler to show
        // tomorrow's two booked spans.
        waitFor("tomorrow's spans", () -> {
            int i = texts(rows(devices), R.id.tv_name).indexOf("101 教室三相电源");
            return i >= 0 && spans(rows(devices).get(i)).equals(Arrays.asList("09:00-10:00", "14:00-15:30"));
        });

        // The top-right button reveals the search box.
        click(centre, R.id.iv_top_right);
        EditText search = centre.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.requestFocus();
        search.setText("化学");
        // The IME search action sends the typed name.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait needs at least one row, and every name shown must contain the search text.
        waitFor("devices named 化学", () -> !rows(devices).isEmpty() && texts(rows(devices), R.id.tv_name).stream().allMatch(n -> n.contains("化学")));
        int i = texts(rows(devices), R.id.tv_name).indexOf("化学准备室电源");
        rows(devices).get(i).findViewById(R.id.ll_booking_time).performClick();
        EquipmentBookingTimeActivity days = next(EquipmentBookingTimeActivity.class);
        // The chosen row opens the day list with that device's id and name.
        assertEquals(1013, days.getIntent().getIntExtra("device_id", 0));
        assertEquals("化学准备室电源", days.getIntent().getStringExtra("name"));
    }
}
