/*
 * Drives the signed-in home screen through Robolectric and checks three paths. It walks the device
 * tree down to one device and back again. It toggles a device's favourite heart and pages the
 * favourites list. It runs the self-check, whose result changes once the devices report normal
 * values. Each test starts from home(...), then reads views by id and the intents that taps
 * started. Server state is changed mid-test through direct API posts and device reports. Later
 * assertions in a test therefore depend on the steps before them.
 */
package com.ixmevo.managecenter.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ScrollView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentCollectActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;
import com.ixmevo.managecenter.activity.equipment.SelfInspectionActivity;
import com.ixmevo.managecenter.pref.PrefUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the home screen opens: its device tree, the favourites and the self-check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTreeTest extends DeviceScreens {

    @Test
    public void treeOpensFoldersGoesBackAndOpensTheDevice() {
        MainActivity home = home("admin01", "admin123");
        AdapterView<?> list = home.findViewById(R.id.lv_equipment);
        // The signed-in account has the order-approval flag stored as true in preferences, so it
        // is one that approval screens treat as an approver.
        assertTrue(PrefUtils.getBoolean(app(), "auth_ordercheck", false));
        // At the top of the tree only the single root row is listed, and the level label shows the
        // all-devices title rather than a path.
        assertEquals(Arrays.asList("星河实验中学"), texts(list, R.id.tv_name));
        assertEquals("全部设备", text(home, R.id.tv_level));
        // Each row tap goes down one level of the tree, replacing the list with that node's
        // children.
        row(list, "星河实验中学");
        assertEquals(Arrays.asList("一号教学楼", "二号实验楼"), texts(list, R.id.tv_name));
        row(list, "二号实验楼");
        assertEquals(Arrays.asList("201 化学实验室", "配电间"), texts(list, R.id.tv_name));
        // After two taps the level label joins the root and building names with " > ", one name
        // per level entered.
        assertEquals("星河实验中学 > 二号实验楼", text(home, R.id.tv_level));
        // The back-level control goes up exactly one level, so the building list returns rather
        // than the root.
        click(home, R.id.tv_back_level);
        assertEquals(Arrays.asList("一号教学楼", "二号实验楼"), texts(list, R.id.tv_name));
        // The system back key also goes up one level while inside the tree. At the root the
        // back-level control is hidden.
        home.onBackPressed();
        assertEquals(Arrays.asList("星河实验中学"), texts(list, R.id.tv_name));
        assertFalse(shown(home, R.id.tv_back_level));
        row(list, "星河实验中学");
        row(list, "一号教学楼");
        row(list, "101 多媒体教室");
        // At a room the rows become devices. Their status column is checked next in the same
        // order, so each status pairs with the name at the same index.
        assertEquals(Arrays.asList("101 教室门禁", "101 教室三相电源", "101 教室摄像头", "讲台插座"), texts(list, R.id.tv_name));
        assertEquals(Arrays.asList("在线", "空闲", "在线", "离线"), texts(list, R.id.tv_status));
        // Tapping a device row starts the details screen, and the extras checked below carry what
        // that screen needs: codes, both MACs, id, both times, image path and the permission list.
        row(list, "讲台插座");
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        assertEquals("XH2051012", intent.getStringExtra("code"));
        assertEquals("00124B00A1B203F4", intent.getStringExtra("zigbeemac"));
        assertEquals("A4C138F103F4", intent.getStringExtra("bluetoothmac"));
        assertEquals(1012, intent.getIntExtra("device_id", 0));
        assertEquals(600, intent.getIntExtra("normaltime", 0));
        assertEquals(2700, intent.getIntExtra("teachtime", 0));
        assertEquals("/static/type_205.png", intent.getStringExtra("img"));
        assertTrue(intent.getStringArrayListExtra("auths").contains("a42"));
        // next(...) takes the screen that the tap started. Its views are read only after
        // waitLoaded().
        EquipmentDetailsActivity eda = next(EquipmentDetailsActivity.class);
        waitLoaded();
        assertEquals("讲台插座", text(eda, R.id.tv_name));
        // The address line shows the root name and then the room name, with no building level
        // between them.
        assertEquals("所属房间：星河实验中学 101 多媒体教室", text(eda, R.id.tv_address));
        // The online state on the details page agrees with the "离线" status shown for this device's
        // row in the room list.
        assertEquals("离线", text(eda, R.id.tv_online));
    }

    @Test
    public void favouritesHeartPagesAndRows() throws Exception {
        MainActivity home = home("admin01", "admin123");
        // 详情页的心形：收藏，取消，再收藏
        EquipmentDetailsActivity eda = open(home, "化学实验室烟感");
        // The heart starts unselected for this device.
        assertFalse(eda.findViewById(R.id.iv_select).isSelected());
        click(eda, R.id.iv_select);
        // Each tap's selected state is awaited before the next tap, so collect, drop and collect
        // again are each confirmed in turn.
        waitFor("collected", () -> eda.findViewById(R.id.iv_select).isSelected());
        click(eda, R.id.iv_select);
        waitFor("dropped", () -> !eda.findViewById(R.id.iv_select).isSelected());
        click(eda, R.id.iv_select);
        waitFor("collected again", () -> eda.findViewById(R.id.iv_select).isSelected());
        back(eda);
        click(home, R.id.ll_collect);
        EquipmentCollectActivity collect = next(EquipmentCollectActivity.class);
        AdapterView<?> list = collect.findViewById(R.id.lv_equiment);
        // Three favourites are expected: the device just collected plus two that the list already
        // held.
        waitFor("favourites", () -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("化学实验室烟感", "101 教室门禁", "101 教室三相电源"), texts(list, R.id.tv_name));
        // 另收藏 10 台，共 13 台：一页 10 台，上拉再加载 3 台，下拉刷新回到第一页
        for (int id : new int[]{1002, 1003, 1004, 1006, 1007, 1008, 1010, 1011, 1012, 1013}) {
            post(server.token("admin01"), "/api/device/collect_add", "device_id", String.valueOf(id));
        }
        // A downward drag of 300 refreshes the list. With a page size of 10, only 10 of the 13
        // favourites appear.
        drag(collect.findViewById(R.id.refresh_view), 300);
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        later(1);
        ScrollView scroll = collect.findViewById(R.id.pull_scrollview);
        // The scroll view is moved to its end first so that the upward drag loads more instead of
        // refreshing. 10 plus the remaining 3 gives 13.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        drag(collect.findViewById(R.id.refresh_view), -300);
        waitFor("second page", () -> list.getAdapter().getCount() == 13);
        later(1);
        // The scroll view is back at the top, so a downward drag refreshes again and the list
        // drops back to the first 10.
        scroll.scrollTo(0, 0);
        drag(collect.findViewById(R.id.refresh_view), 300);
        waitFor("refreshed", () -> list.getAdapter().getCount() == 10);
        failedRefreshEnds(collect.findViewById(R.id.refresh_view));
        row(list, "化学准备室电源");
        EquipmentDetailsActivity fromList = next(EquipmentDetailsActivity.class);
        waitLoaded();
        assertEquals("化学准备室电源", text(fromList, R.id.tv_name));
        // A device opened from the favourites list shows its heart already selected.
        assertTrue(fromList.findViewById(R.id.iv_select).isSelected());
    }

    @Test
    public void selfCheckListsWarningsByPlaceAndOfflineDevices() {
        MainActivity home = home("admin01", "admin123");
        click(home, R.id.ll_self_inspection);
        SelfInspectionActivity check = next(SelfInspectionActivity.class);
        // The radar shows while the check runs, and the pull-refresh list replaces it when the
        // check finishes.
        assertTrue(shown(check, R.id.radar));
        later(1);
        waitFor("check", () -> shown(check, R.id.refresh_view));
        assertFalse(shown(check, R.id.radar));
        // The hint counts the 2 devices that carry warnings; the offline device is not counted
        // among them.
        assertEquals("您好！还有2个设备存在安全隐患问题，请检查", text(check, R.id.tv_hint));
        ExpandableListView groups = check.findViewById(R.id.lv_equiment);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // There are three groups: one per place that has a warning, then the offline group last.
        assertEquals(3, adapter.getGroupCount());
        // A place group is titled with its building and room joined by "/".
        assertEquals("二号实验楼/配电间", text(adapter.getGroupView(0, true, null, groups), R.id.tv_name));
        assertEquals("离线设备", text(adapter.getGroupView(2, true, null, groups), R.id.tv_name));
        // Each warning child shows its fault in square brackets, with the measured value where
        // there is one.
        assertEquals("[电压异常(255.6V)]", text(adapter.getChildView(0, 0, true, null, groups), R.id.tv_status));
        assertEquals("[烟感报警]", text(adapter.getChildView(1, 0, true, null, groups), R.id.tv_status));
        View offline = adapter.getChildView(2, 0, true, null, groups);
        assertEquals("讲台插座", text(offline, R.id.tv_name));
        // The offline child opens the details screen through its item_check view.
        offline.findViewById(R.id.item_check).performClick();
        EquipmentDetailsActivity eda = next(EquipmentDetailsActivity.class);
        waitLoaded();
        assertEquals("离线", text(eda, R.id.tv_online));
        // A device opened from the offline group shows that group's title as its room, and its
        // share section is shown.
        assertEquals("所属房间：离线设备", text(eda, R.id.tv_address));
        assertTrue(shown(eda, R.id.ll_share));

        // a failed re-check ends its refresh; once both devices report normal, the hint goes
        failedRefreshEnds(check.findViewById(R.id.refresh_view));
        // Both warned devices now report normal values: the smoke sensor reports state 0 and the
        // power device reports 220.0 V.
        server.report("XH1711009", "{\"state\":0}");
        server.report("XH2221008", "{\"paramB\":{\"energy\":398.1,\"voltage\":220.0,\"cos\":0.93,\"current\":0,\"frequency\":50.0,\"power\":0}}");
        later(1);
        drag(check.findViewById(R.id.refresh_view), 300);
        // After the re-check only the offline group remains, and with no warnings the hint bar is
        // hidden.
        waitFor("no warnings", () -> groups.getExpandableListAdapter().getGroupCount() == 1);
        assertFalse(shown(check, R.id.ll_hint));
    }
}
