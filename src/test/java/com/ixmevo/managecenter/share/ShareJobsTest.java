/*
 * Drives a device's share list end to end as admin01. shares walks the home screen's device tree
 * to the details screen and then opens its share list. addShare seeds rows straight through the
 * local server's HTTP API. The tests then page, copy, delete, create and edit shares through the
 * UI. When a create or edit form finishes, returnTo passes its result to the list, and the test
 * then waits for the list to show the change. indexOf finds a row by its exact label, and
 * ShareRulesTest reuses it along with shares and POWER.
 */
package com.ixmevo.managecenter.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;
import com.ixmevo.managecenter.activity.share.ShareListActivity;
import com.ixmevo.managecenter.activity.share.ShareOperateActivity;
import com.ixmevo.managecenter.message.ListHarness;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** admin01's shares of a device, from the device details screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends ListHarness {

    /**
     * The tree path to a device that the server already holds shares for, from school down to the
     * device. The copy, create and edit tests rely on its seeded rows.
     */
    static final String[] POWER = {"星河实验中学", "一号教学楼", "101 多媒体教室", "101 教室三相电源"};

    @Before
    public void signInAdmin() {
        // Every test starts signed in as admin01, the same account whose server token addShare
        // sends.
        signIn("admin01", "admin123");
    }

    /**
     * Returns the first row whose view with this id shows exactly this text, or -1. The adapter
     * null check in the loop condition makes a list with no adapter give -1 rather than throw.
     * Callers pass the full label with its prefix, such as "使用人:陈同学".
     */
    static int indexOf(ListView list, int id, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(rowText(list, i, id))) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the device from the home tree, then its share list through the details screen's share entry. */
    static ShareListActivity shares(String... path) {
        MainActivity home = start(MainActivity.class);
        ListView tree = home.findViewById(R.id.lv_equipment);
        for (String name : path) {
            // Each level of the tree loads after the click on its parent, so the test waits for
            // the name to appear. The index is then looked up again for the click.
            waitFor(name, () -> indexOf(tree, R.id.tv_name, name) >= 0);
            clickRow(tree, indexOf(tree, R.id.tv_name, name));
        }
        EquipmentDetailsActivity details = next(EquipmentDetailsActivity.class);
        // The share entry only becomes visible once the details have loaded, and a click before
        // that would miss it.
        waitFor("share entry", () -> details.findViewById(R.id.ll_share).getVisibility() == View.VISIBLE);
        click(details, R.id.ll_share);
        return next(ShareListActivity.class);
    }

    /** Adds a share the way another phone of admin01 would, through the API. */
    static void addShare(int deviceId, String name) throws Exception {
        // Posts to the local server's share_add endpoint with admin01's token in the "token"
        // header. NO_PROXY keeps the request off any configured proxy.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + "/api/device/share_add")
                .openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", server.token("admin01"));
        // The times are epoch seconds, so the share is valid from now until 86400 seconds, one
        // day, later.
        long now = System.currentTimeMillis() / 1000;
        String body = "device_id=" + deviceId + "&name=" + URLEncoder.encode(name, "UTF-8") + "&coder=9&password=p"
                + "&starttime=" + now + "&endtime=" + (now + 86400);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request. HttpURLConnection throws on an error status, and
        // a body without "code":1 fails the assert.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":1"));
    }

    /** Hands the result the started screen set back to the screen that started it for a result. */
    static void returnTo(Activity caller, Activity started) {
        // The started screen must already be finishing so that its result code and data are final.
        // receiveResult then calls the caller's onActivityResult with the original request intent.
        assertTrue(started.isFinishing());
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void listPagesOnLoadMore() throws Exception {
        // Adds eleven shares, one more than the first page of ten, so the list needs a second page
        // to show them all.
        for (int i = 1; i <= 11; i++) {
            addShare(1006, "用户" + i);
        }
        ShareListActivity screen = shares("星河实验中学", "一号教学楼", "102 物理实验室", "102 实验室电源");
        ListView list = screen.findViewById(R.id.lv_share);
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        PullToRefreshLayout pull = screen.findViewById(R.id.refresh_view);
        // CanLoadmore stays true after a full page of ten. The short second page of one row turns
        // it off, as checked below.
        assertTrue(pull.CanLoadmore);
        // A negative drag of -400 pulls up to load more. The positive 400 in the delete test pulls
        // down to refresh.
        pull(screen.getWindow().getDecorView(), -400);
        waitFor("second page", () -> list.getAdapter().getCount() == 11);
        // The eleventh row, index 10, is expected to be 用户1, the first share added.
        assertEquals("使用人:用户1", rowText(list, 10, R.id.tv_user_name));
        assertFalse(pull.CanLoadmore);
        failedRefreshEnds(pull);
    }

    @Test
    public void copyPutsTheLinkOnTheClipboard() throws Exception {
        ShareListActivity screen = shares(POWER);
        ListView list = screen.findViewById(R.id.lv_share);
        waitFor("rows", () -> list.getAdapter().getCount() > 0);
        // The copy button sits inside the row view, so it is clicked on the row rather than
        // through the list.
        row(list, 0).findViewById(R.id.tv_copy).performClick();
        waitForToast("复制成功");
        // The clipboard is read from the application context.
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // the copied link opens the share's page, which names its user
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection(Proxy.NO_PROXY);
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // substring(4) drops the four-character row prefix "使用人:". The page writes the label with
        // a full-width colon. The page is passed as the assert message so a failure shows it.
        assertTrue(page, page.contains("使用人：" + rowText(list, 0, R.id.tv_user_name).substring(4)));
    }

    @Test
    public void longPressDeletesAfterConfirm() throws Exception {
        // The list for this device waits for exactly one row, so row 0 is the share added here.
        addShare(1007, "临时用户");
        ShareListActivity screen = shares("星河实验中学", "二号实验楼", "201 化学实验室", "通风橱插座");
        ListView list = screen.findViewById(R.id.lv_share);
        waitFor("row", () -> list.getAdapter().getCount() == 1);
        // Calls the list's long-click listener directly with row 0's view, position 0 and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        waitForToast("删除成功");
        // The row leaves the adapter as soon as the delete succeeds, before any refresh.
        assertEquals(0, list.getAdapter().getCount());
        // After a pull-down refresh the server returns no rows, so the empty view takes the list's
        // place.
        pull(screen.getWindow().getDecorView(), 400);
        waitFor("empty list", () -> screen.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void createShareWithTimeSpan() {
        ShareListActivity screen = shares(POWER);
        ListView list = screen.findViewById(R.id.lv_share);
        waitFor("rows", () -> list.getAdapter().getCount() > 0);
        // The top-right action opens the create form.
        click(screen, R.id.tv_act_top_right);
        ShareOperateActivity create = next(ShareOperateActivity.class);
        assertEquals("新建分享", text(create, R.id.tv_act_top_center));
        type(create, R.id.et_user, "周老师");
        type(create, R.id.et_number, "T1001");
        type(create, R.id.et_password, "pw1001");
        click(create, R.id.ll_start_time);
        // Rolls the popup's wheel to the Calendar from day(1, 8), and the popup's OK button writes
        // it to the start field.
        wheel(popup(), day(1, 8));
        popup().findViewById(R.id.tv_ok).performClick();
        assertEquals(minutes(day(1, 8)), text(create, R.id.tv_start_time));
        GridView quick = create.findViewById(R.id.gridview);
        // With only a start picked, quick item 4 sets the end from that start: day(1, 8) becomes
        // day(4, 8), three days later.
        quick.performItemClick(null, 4, 4);
        assertEquals(minutes(day(4, 8)), text(create, R.id.tv_end_time));
        click(create, R.id.tv_comfirm);
        // The form finishes only once the server has accepted the save.
        waitFor("saved", create::isFinishing);
        returnTo(screen, create);
        waitFor("new row", () -> indexOf(list, R.id.tv_user_name, "使用人:周老师") >= 0);
        // The validity label is the prefix, the start, " —— " and the end, each formatted by
        // minutes.
        assertEquals("有效时间:" + minutes(day(1, 8)) + " —— " + minutes(day(4, 8)),
                rowText(list, indexOf(list, R.id.tv_user_name, "使用人:周老师"), R.id.tv_validity));
    }

    @Test
    public void editChangesTheShare() {
        ShareListActivity screen = shares(POWER);
        ListView list = screen.findViewById(R.id.lv_share);
        waitFor("seed row", () -> indexOf(list, R.id.tv_user_name, "使用人:陈同学") >= 0);
        row(list, indexOf(list, R.id.tv_user_name, "使用人:陈同学")).findViewById(R.id.tv_edit).performClick();
        ShareOperateActivity edit = next(ShareOperateActivity.class);
        assertEquals("编辑分享", text(edit, R.id.tv_act_top_center));
        // The seeded share opens with its end at day(7, 22). Quick item 0 adds one hour, giving
        // day(7, 23).
        assertEquals(minutes(day(7, 22)), text(edit, R.id.tv_end_time));
        type(edit, R.id.et_user, "陈老师");
        ((GridView) edit.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals(minutes(day(7, 23)), text(edit, R.id.tv_end_time));
        click(edit, R.id.tv_comfirm);
        waitFor("saved", edit::isFinishing);
        returnTo(screen, edit);
        waitFor("edited row", () -> indexOf(list, R.id.tv_user_name, "使用人:陈老师") >= 0);
        // The old label is gone, so the edit renamed the share and did not add a second one.
        assertEquals(-1, indexOf(list, R.id.tv_user_name, "使用人:陈同学"));
        assertTrue(rowText(list, indexOf(list, R.id.tv_user_name, "使用人:陈老师"), R.id.tv_validity).endsWith(minutes(day(7, 23))));
    }
}
