/*
 * Exercises the message hub and the four screens it opens, for a user signed in before every test.
 * Tab lists sit inside a ViewPager, so tab() and count() dig each tab's ListView out of its
 * fragment. They return null or -1 until that page exists and has an adapter, which lets waitFor
 * poll without failing early. Row taps are checked through the intent they start, or through the
 * list that follows. One test books a device from another phone to show that returning to a tab
 * reloads it from its first page.
 */
package com.ixmevo.managecenter.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.ScanActivity;
import com.ixmevo.managecenter.activity.equipment.AppointmentDetailsActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;
import com.ixmevo.managecenter.activity.massage.EquipmentAlarmNoticeActivity;
import com.ixmevo.managecenter.activity.massage.EquipmentReservationAuditActivity;
import com.ixmevo.managecenter.activity.massage.EquipmentUsageLogActivity;
import com.ixmevo.managecenter.activity.massage.MassageActivity;
import com.ixmevo.managecenter.activity.massage.SystemNoticeActivity;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message hub and the four screens it opens, as admin01 sees them. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends ListHarness {

    @Before
    public void signInAdmin() {
        // Every test runs signed in as this user, so hub() and start(MainActivity.class) see that
        // user's home and messages.
        signIn("admin01", "admin123");
    }

    /**
     * Starts the home screen, taps its message entry and returns the hub activity this started.
     */
    static MassageActivity hub() {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.ll_massage);
        return next(MassageActivity.class);
    }

    /** The list of tab i once its page has loaded, or null. */
    static ListView tab(FragmentActivity screen, int i) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        // The fragment's view stays null until its page is created. The list's adapter stays null
        // until its first load, and either case gives null instead of throwing.
        ListView list = page == null ? null : (ListView) page.findViewById(R.id.lv_reservation);
        return list == null || list.getAdapter() == null ? null : list;
    }

    static int count(FragmentActivity screen, int i) {
        ListView list = tab(screen, i);
        // -1 marks a tab that is not ready. A condition such as count(screen, 0) == 3 keeps
        // polling rather than failing on null.
        return list == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void hubEntriesOpenTheirScreens() {
        MassageActivity hub = hub();
        assertEquals("消息", text(hub, R.id.tv_act_top_center));
        int[] entries = {R.id.ll_system_announcement, R.id.ll_equipment_alarm, R.id.ll_equipment_reservation_audit, R.id.ll_equipment_usage_log};
        Class<?>[] screens = {SystemNoticeActivity.class, EquipmentAlarmNoticeActivity.class, EquipmentReservationAuditActivity.class, EquipmentUsageLogActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(hub, entries[i]);
            // getNextStartedActivity removes the intent it returns, so each loop pass reads the
            // intent that its own click started. The hub passes no extras to any screen.
            Intent intent = shadowOf(app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertTrue(intent.getExtras() == null || intent.getExtras().isEmpty());
        }
    }

    @Test
    public void homeOpensScanScreen() {
        click(start(MainActivity.class), R.id.ll_scan);
        next(ScanActivity.class);
    }

    @Test
    public void systemNoticeShowsTitleAndHtml() {
        click(hub(), R.id.ll_system_announcement);
        SystemNoticeActivity notice = next(SystemNoticeActivity.class);
        // The top bar takes the notice's title once it has loaded. The body goes into the WebView
        // as text/html through loadDataWithBaseURL.
        waitFor("notice", () -> text(notice, R.id.tv_act_top_center).equals("关于寒假期间实验室设备管理的通知"));
        WebView web = notice.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("请在离校前关闭所有设备电源"));
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
    }

    @Test
    public void alarmTabsListNoticesAndRowOpensDevice() {
        click(hub(), R.id.ll_equipment_alarm);
        EquipmentAlarmNoticeActivity screen = next(EquipmentAlarmNoticeActivity.class);
        // The all tab holds 3 alarms. That equals the serious tab's 1 plus the normal tab's 2
        // checked below.
        waitFor("all alarms", () -> count(screen, 0) == 3);
        assertEquals("201 化学实验室烟雾传感器报警，请立即处理", rowText(tab(screen, 0), 0, R.id.tv_content));
        View bar = screen.findViewById(R.id.magic_indicator);
        // Tapping a tab title brings up that page, and its list loads only then, so each count is
        // awaited.
        clickText(bar, "严重");
        waitFor("serious alarms", () -> count(screen, 1) == 1);
        clickText(bar, "普通");
        waitFor("normal alarms", () -> count(screen, 2) == 2);
        assertEquals("配电间房屋电源B相电压偏高（255.6V）", rowText(tab(screen, 2), 0, R.id.tv_content));

        clickRow(tab(screen, 2), 0);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(EquipmentDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // An alarm row opens the device details with the device's id, code and name. The type is
        // passed as a string.
        assertEquals(1008, intent.getIntExtra("device_id", 0));
        assertEquals("XH2221008", intent.getStringExtra("code"));
        assertEquals("配电间房屋电源", intent.getStringExtra("name"));
        assertEquals("222", intent.getStringExtra("type"));
    }

    @Test
    public void reservationTabsListNoticesAndRowOpensBooking() {
        click(hub(), R.id.ll_equipment_reservation_audit);
        EquipmentReservationAuditActivity screen = next(EquipmentReservationAuditActivity.class);
        // The all tab holds 2 notices, which equals the pending tab's 1 plus the approved tab's 1.
        waitFor("all notices", () -> count(screen, 0) == 2);
        assertEquals("待审核", rowText(tab(screen, 0), 0, R.id.tv_status));
        assertEquals("李同学", rowText(tab(screen, 0), 0, R.id.tv_name));
        View bar = screen.findViewById(R.id.magic_indicator);
        clickText(bar, "待审核");
        waitFor("to approve", () -> count(screen, 1) == 1);
        clickText(bar, "已审核");
        waitFor("approved", () -> count(screen, 2) == 1);
        assertEquals("已审核", rowText(tab(screen, 2), 0, R.id.tv_status));

        clickRow(tab(screen, 2), 0);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(AppointmentDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // An approved notice row opens the booking details with the booking id and the review
        // title.
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals("预约审核", intent.getStringExtra("title"));
    }

    /** Back on a tab, its list starts again from page 1, so a notice that came meanwhile shows. */
    @Test
    public void aTabShownAgainReloadsFromTheFirstPageAndAFailedRefreshEnds() throws Exception {
        click(hub(), R.id.ll_equipment_reservation_audit);
        EquipmentReservationAuditActivity screen = next(EquipmentReservationAuditActivity.class);
        waitFor("all notices", () -> count(screen, 0) == 2);
        View bar = screen.findViewById(R.id.magic_indicator);
        clickText(bar, "待审核");
        waitFor("to approve", () -> count(screen, 1) == 1);
        // The booking runs from 20:00 five days ahead, given in seconds, to one hour later (start
        // + 3600).
        long start = day(5, 20).getTimeInMillis() / 1000;
        // The booking is made by another user from another phone, so this screen learns of it only
        // by reloading.
        post(otherPhone("student01", "stud1234"), "/api/order/add", "device_id", "1005",
                "starttime", String.valueOf(start), "endtime", String.valueOf(start + 3600));
        clickText(bar, "全部");
        // Going back to the all tab reloads from page 1, so the new booking's notice makes 3 where
        // there were 2.
        waitFor("the new notice", () -> count(screen, 0) == 3);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // The refresh layout is taken from the all tab's fragment page, since each tab has its
        // own.
        failedRefreshEnds(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.refresh_view));
    }

    @Test
    public void usageLogPagesAndFilterNarrows() {
        click(hub(), R.id.ll_equipment_usage_log);
        EquipmentUsageLogActivity log = next(EquipmentUsageLogActivity.class);
        ListView list = log.findViewById(R.id.lv_use_log);
        // Pages hold 10 rows and the log has 12, so a first page that ends full still allows
        // loading more.
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        PullToRefreshLayout paging = log.findViewById(R.id.refresh_view);
        assertTrue(paging.CanLoadmore);
        // A negative dy makes pull() scroll to the end and drag up to load more. The second page
        // adds the last 2 rows, and with nothing left CanLoadmore turns false.
        pull(log.getWindow().getDecorView(), -400);
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        assertFalse(paging.CanLoadmore);

        click(log, R.id.tv_act_top_right);
        View pop = popup();
        // The operation-type row is hidden in this popup. The tap on tv_alarm below picks the
        // alarm logs.
        assertEquals(View.GONE, pop.findViewById(R.id.ll_operate).getVisibility());
        pop.findViewById(R.id.tv_alarm).performClick();
        pop.findViewById(R.id.tv_start_time).performClick();
        wheel(pop, day(-1, 8));
        pop.findViewById(R.id.tv_ok).performClick();
        // Confirming the wheels writes the chosen time into the start field, formatted to the
        // minute.
        assertEquals(minutes(day(-1, 8)), ((TextView) pop.findViewById(R.id.tv_start_time)).getText().toString());
        pop.findViewById(R.id.btn_confirm).performClick();
        // Confirming the filter closes the popup and reloads the list with the chosen type and
        // start time; one alarm log matches.
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        waitFor("alarm logs since 08:00 yesterday", () -> list.getAdapter().getCount() == 1);
        assertEquals("烟雾浓度超标报警", rowText(list, 0, R.id.tv_desc));
        assertEquals("系统日志", rowText(list, 0, R.id.tv_name));
    }
}
