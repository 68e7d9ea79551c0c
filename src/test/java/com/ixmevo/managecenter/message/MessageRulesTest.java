/*
 * Checks the usage-log filter popup's time rules. A start later than the end is refused with a
 * toast and the start field stays empty. An end earlier than the start is refused with a toast and
 * the earlier end is kept. Tapping the filler under the popup closes an open wheel before it
 * closes the popup. Reopening the popup shows the confirmed start. Reset clears the fields without
 * reloading the list.
 */
package com.ixmevo.managecenter.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.massage.EquipmentUsageLogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The usage log filter's time rules. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest extends ListHarness {

    @Before
    public void signInAdmin() {
        signIn("admin01", "admin123");
    }

    private static void pick(View pop, int field, int days, int hour) {
        // Tapping a time field must open the wheel panel before the wheels are turned. tv_ok then
        // commits the time to that field.
        pop.findViewById(field).performClick();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_time_picker).getVisibility());
        wheel(pop, day(days, hour));
        pop.findViewById(R.id.tv_ok).performClick();
    }

    private static String field(View pop, int id) {
        return ((TextView) pop.findViewById(id)).getText().toString();
    }

    /** The start may not pass the end; the popup opens with what was confirmed; reset sends nothing. */
    @Test
    public void filterChecksTheTimeSpan() {
        MessageJobsTest.hub().findViewById(R.id.ll_equipment_usage_log).performClick();
        EquipmentUsageLogActivity log = next(EquipmentUsageLogActivity.class);
        ListView list = log.findViewById(R.id.lv_use_log);
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        click(log, R.id.tv_act_top_right);
        View pop = popup();
        // The end is two days ago at 09:00. The start is then set to yesterday at 08:00, which
        // falls after that end.
        pick(pop, R.id.tv_end_time, -2, 9);
        pick(pop, R.id.tv_start_time, -1, 8);
        waitForToast("开始时间不能大于结束时间");
        // The refused start leaves its field empty.
        assertEquals("", field(pop, R.id.tv_start_time));
        // A start three days ago at 08:00 is accepted. An end four days ago would fall before it,
        // so it is refused and the end from two days ago stays.
        pick(pop, R.id.tv_start_time, -3, 8);
        pick(pop, R.id.tv_end_time, -4, 8);
        waitForToast("结束时间不能小于开始时间");
        assertEquals(minutes(day(-2, 9)), field(pop, R.id.tv_end_time));
        // the filler under the popup closes the open wheel first
        pop.findViewById(R.id.tv_start_time).performClick();
        // With a wheel open, the first tap on the filler only hides the wheel panel and leaves the
        // popup showing.
        pop.findViewById(R.id.tv_empty).performClick();
        assertEquals(View.GONE, pop.findViewById(R.id.ll_time_picker).getVisibility());
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        pop.findViewById(R.id.btn_confirm).performClick();
        // Confirming the span from three days ago 08:00 to two days ago 09:00 leaves one user log.
        waitFor("one user log", () -> list.getAdapter().getCount() == 1);
        assertEquals("蓝牙开门", rowText(list, 0, R.id.tv_desc));
        assertEquals("张老师", rowText(list, 0, R.id.tv_name));

        click(log, R.id.tv_act_top_right);
        View again = popup();
        // The reopened popup shows the start that was confirmed, not an empty field.
        assertEquals(minutes(day(-3, 8)), field(again, R.id.tv_start_time));
        again.findViewById(R.id.btn_reset).performClick();
        assertEquals("", field(again, R.id.tv_start_time));
        assertEquals("", field(again, R.id.tv_end_time));
        // With no wheel open, the filler closes the popup. The list still holds its 1 filtered
        // row, so reset and close sent no new query.
        again.findViewById(R.id.tv_empty).performClick();
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        assertEquals(1, list.getAdapter().getCount());
        failedRefreshEnds(log.findViewById(R.id.refresh_view));
    }
}
