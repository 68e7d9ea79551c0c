/*
 * Checks the share form's rules and its quick span grid as admin01, reaching the seeded device's
 * share list through ShareJobsTest's helpers. The first test fills the create form one field at a
 * time and shows which message each confirm gives, in order, ending at the server's refusal. The
 * second opens the seeded share for editing and applies several quick items in turn, asserting the
 * end time each one gives.
 */
package com.ixmevo.managecenter.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.GridView;
import android.widget.ListView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.share.ShareListActivity;
import com.ixmevo.managecenter.activity.share.ShareOperateActivity;
import com.ixmevo.managecenter.message.ListHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest extends ListHarness {

    @Before
    public void signInAdmin() {
        signIn("admin01", "admin123");
    }

    /**
     * Clicks grid item number item with a null view, using the position as the id.
     */
    private static void quick(ShareOperateActivity form, int item) {
        ((GridView) form.findViewById(R.id.gridview)).performItemClick(null, item, item);
    }

    /**
     * Opens the time popup of the given row (start or end), rolls its wheel to day(days, hour) and
     * confirms with OK.
     */
    private static void pick(ShareOperateActivity form, int field, int days, int hour) {
        click(form, field);
        wheel(popup(), day(days, hour));
        popup().findViewById(R.id.tv_ok).performClick();
    }

    /** Each missing or wrong field stops the form with its own message; the server has the last word. */
    @Test
    public void formChecksFieldsThenServerRefuses() {
        ShareListActivity screen = ShareJobsTest.shares(ShareJobsTest.POWER);
        ListView list = screen.findViewById(R.id.lv_share);
        waitFor("rows", () -> list.getAdapter().getCount() > 0);
        click(screen, R.id.tv_act_top_right);
        ShareOperateActivity form = next(ShareOperateActivity.class);
        click(form, R.id.tv_comfirm);
        waitForToast("请输入使用人");
        type(form, R.id.et_user, "吴同学");
        click(form, R.id.tv_comfirm);
        waitForToast("请输入手机号/学号/工号");
        type(form, R.id.et_number, "2021009");
        click(form, R.id.tv_comfirm);
        waitForToast("请选择生效时间");
        // With neither time picked, a quick item has nothing to count from, so it only shows the
        // end-time prompt.
        quick(form, 0);
        waitForToast("请选择到期时间");
        // with a start only, a quick span counts from the start
        pick(form, R.id.ll_start_time, -2, 10);
        // The start is day(-2, 10), so item 0's one hour gives day(-2, 11).
        quick(form, 0);
        assertEquals(minutes(day(-2, 11)), text(form, R.id.tv_end_time));
        // An end of day(-3, 10) lies before the start, so the form's own check refuses the
        // confirm.
        pick(form, R.id.rl_end_time, -3, 10);
        click(form, R.id.tv_comfirm);
        waitForToast("您选择的到期时间小于生效时间");
        // Item 3 adds a day to the last picked end: day(-3, 10) becomes day(-2, 10), equal to the
        // start.
        quick(form, 3);
        assertEquals(minutes(day(-2, 10)), text(form, R.id.tv_end_time));
        click(form, R.id.tv_comfirm);
        // An end equal to the start passes the form's earlier-than check, so the next missing
        // field, the password, is reported.
        waitForToast("请输入密码");
        type(form, R.id.et_password, "pw");
        click(form, R.id.tv_comfirm);
        // The server, not the form, rejects an end that is not strictly later than the start.
        waitForToast("到期时间必须晚于生效时间");
        assertFalse(form.isFinishing());
    }

    /** Spans count from the end time the form was opened with (or last picked); +1H adds to the shown end. */
    @Test
    public void quickSpansCountFromTheEndTime() {
        ShareListActivity screen = ShareJobsTest.shares(ShareJobsTest.POWER);
        ListView list = screen.findViewById(R.id.lv_share);
        waitFor("seed row", () -> ShareJobsTest.indexOf(list, R.id.tv_user_name, "使用人:陈同学") >= 0);
        row(list, ShareJobsTest.indexOf(list, R.id.tv_user_name, "使用人:陈同学")).findViewById(R.id.tv_edit).performClick();
        ShareOperateActivity form = next(ShareOperateActivity.class);
        // The form opened with an end of day(7, 22). Item 1 moves it to day(7, 12).
        quick(form, 1);
        assertEquals(minutes(day(7, 12)), text(form, R.id.tv_end_time));
        quick(form, 2);
        // Item 2 gives 23:59 on the same base day.
        Calendar night = day(7, 23);
        night.set(Calendar.MINUTE, 59);
        assertEquals(minutes(night), text(form, R.id.tv_end_time));
        quick(form, 3);
        // Item 3 counts one day from the opened end, day(7, 22), not from the 23:59 shown, giving
        // day(8, 22).
        assertEquals(minutes(day(8, 22)), text(form, R.id.tv_end_time));
        quick(form, 6);
        Calendar month = day(7, 22);
        month.add(Calendar.MONTH, 1);
        // Item 6 adds one calendar month to the opened end.
        assertEquals(minutes(month), text(form, R.id.tv_end_time));
        quick(form, 0);
        month.add(Calendar.HOUR_OF_DAY, 1);
        // Item 0 adds an hour to the end now shown, which is the month result, not the opened end.
        assertEquals(minutes(month), text(form, R.id.tv_end_time));
    }
}
