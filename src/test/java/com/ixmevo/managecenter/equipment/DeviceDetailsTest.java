/*
 * Opens each device type's details from the admin's home tree and checks its name, code, online
 * text, state, button and readings, then the panels specific to its type. It then follows what a
 * details screen opens: live and recorded camera players, a web-page device's HTML, the forced
 * agreement dialog, and the usage log. Each screen is closed with back() before the next open,
 * because the helpers track only the screen opened last. Text checks wait where a value arrives
 * after loading, as with the socket's work-state name.
 */
package com.ixmevo.managecenter.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.EZPlayerActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;
import com.ixmevo.managecenter.activity.equipment.PlaybackActivity;
import com.ixmevo.managecenter.activity.massage.EquipmentUsageLogActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The details screen of each device type, and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsTest extends DeviceScreens {

    @Test
    public void eachTypeShowsItsStateReadingsAndButtons() {
        MainActivity home = home("admin01", "admin123");
        // 设备, 编号, 在线, 状态, 按钮（null: 无按钮）, 总电量, 功率
        String[][] devices = {
                {"101 教室门禁", "461001", "在线", "门已关", "开门", "--", "--"},
                {"102 实验室门锁", "361002", "在线", "门已关", "开门", "--", "--"},
                {"201 化学实验室门锁", "341003", "在线", "门已关", "开门", "--", "--"},
                {"配电间门锁", "321004", "在线", "门已关", "开门", "--", "--"},
                {"101 教室三相电源", "031005", "在线", "关闭", "蓝牙开启", "461.50", "0"},
                {"102 实验室电源", "041006", "在线", "开启", "关闭", "--", "600"},
                {"通风橱插座", "051007", "在线", "开启-加热台", "关闭", "--", "1000"},
                {"讲台插座", "051012", "离线", "关闭", "开启", "--", "0"},
                {"配电间房屋电源", "221008", "在线", "关闭未授权", "授权", "1211.30", "0"},
                {"化学实验室烟感", "711009", "在线", "报警", null, "--", "--"},
                {"101 教室摄像头", "001010", "在线", "", null, "--", "--"}};
        for (String[] d : devices) {
            EquipmentDetailsActivity eda = open(home, d[0]);
            // Prefixes each assertion message with the device name, so a failure names the row it
            // came from.
            String at = d[0] + ": ";
            assertEquals(at, d[0], text(eda, R.id.tv_name));
            assertEquals(at, "设备编号：" + d[1], text(eda, R.id.tv_code));
            assertEquals(at, d[2], text(eda, R.id.tv_online));
            // 插座的自定义工作状态名随后另取
            waitFor(at + d[3], () -> d[3].equals(text(eda, R.id.tv_switch)));
            // The start panel is shown exactly when the row gives button text; a null entry means
            // no panel.
            assertEquals(at, d[4] != null, shown(eda, R.id.ll_start));
            if (d[4] != null) {
                assertEquals(at, d[4], text(eda, R.id.btn_start));
            }
            assertEquals(at, d[5], text(eda, R.id.tv_total_power));
            assertEquals(at, d[6], text(eda, R.id.tv_active_power));
            // Every device type in the table shows the share panel.
            assertTrue(at, shown(eda, R.id.ll_share));
            back(eda);
        }
        // 三相：切换 B 相读数；门锁 234/232 有反锁栏；摄像头有监控与回放
        EquipmentDetailsActivity three = open(home, "101 教室三相电源");
        // The three-phase screen starts on one phase; tapping tv_b switches the power and voltage
        // readings to phase B.
        assertEquals("152.40", text(three, R.id.tv_power));
        click(three, R.id.tv_b);
        assertEquals("148.90", text(three, R.id.tv_power));
        assertEquals("221.30", text(three, R.id.tv_voltage));
        assertTrue(shown(three, R.id.rl_teach));
        back(three);
        EquipmentDetailsActivity lock = open(home, "配电间门锁");
        assertTrue(shown(lock, R.id.ll_lock));
        back(lock);
        EquipmentDetailsActivity camera = open(home, "101 教室摄像头");
        assertTrue(shown(camera, R.id.ll_monitor) && shown(camera, R.id.ll_playback));
        assertFalse(shown(camera, R.id.tv_switch));
    }

    @Test
    public void forcedAgreementClosesOnlyAfterTheReadingTime() {
        MainActivity home = home("admin01", "admin123");
        open(home, "化学准备室电源");
        // Opening this device shows the agreement dialog at once, and getLatestDialog picks it up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertEquals("化学准备室用电安全制度", text(window, R.id.tv_title));
        // The OK button carries a count-down in brackets, and a click before it ends leaves the
        // dialog open.
        assertTrue(text(window, R.id.bt_ok).startsWith("我知道了（"));
        dialog.findViewById(R.id.bt_ok).performClick();
        assertTrue(dialog.isShowing());
        // Five seconds of looper time end the count-down. The button then reads plainly, and the
        // next click closes the dialog.
        later(5);
        assertEquals("我知道了", text(window, R.id.bt_ok));
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webPageDeviceShowsItsHtml() {
        MainActivity home = home("admin01", "admin123");
        EquipmentDetailsActivity eda = open(home, "物理实验室开放说明");
        WebView web = eda.findViewById(R.id.webView);
        // The Robolectric shadow keeps the last data passed to loadDataWithBaseURL, so the HTML
        // can be checked without rendering it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("开放时间：每日 08:00-22:00"));
        assertTrue(shown(eda, R.id.ll_html_content_view) && shown(eda, R.id.ll_bottom_order) && shown(eda, R.id.btn_bottom_share));
        // A web-page device hides the online text, the control button and the top-right entry.
        assertFalse(shown(eda, R.id.tv_online) || shown(eda, R.id.ll_start) || shown(eda, R.id.tv_act_top_right));
    }

    @Test
    public void camerasPlayLiveAndRecordedWithTheirToken() {
        MainActivity home = home("admin01", "admin123");
        EquipmentDetailsActivity eda = open(home, "101 教室摄像头");
        click(eda, R.id.ll_monitor);
        EZPlayerActivity live = next(EZPlayerActivity.class);
        waitLoaded();
        String shown = text(live, R.id.player_view);
        // The player view's text lists the camera, the mode, the encryption note, a token and the
        // play state, and each part is checked on its own.
        assertTrue(shown, shown.contains("摄像头：XH1001010") && shown.contains("实时预览") && shown.contains("视频加密：已设置验证码"));
        assertTrue(shown, shown.contains("令牌：at.") && shown.contains("状态：播放中"));
        live.finish();
        click(eda, R.id.ll_playback);
        PlaybackActivity playback = next(PlaybackActivity.class);
        waitLoaded();
        shown = text(playback, R.id.player_view);
        // The playback title uses today's date in yyyy-MM-dd, formatted in the JVM's default time
        // zone.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(shown, shown.contains("摄像头：XH1001010") && shown.contains("回放 " + today) && shown.contains("状态：播放中"));
    }

    @Test
    public void usageLogFromTheDetailsListsThatDevice() {
        MainActivity home = home("admin01", "admin123");
        EquipmentDetailsActivity eda = open(home, "101 教室门禁");
        click(eda, R.id.tv_act_top_right);
        EquipmentUsageLogActivity log = next(EquipmentUsageLogActivity.class);
        waitLoaded();
        AdapterView<?> list = log.findViewById(R.id.lv_use_log);
        List<String> rows = texts(list, R.id.tv_desc);
        // The log is newest first: the remote opening comes before the device coming online.
        assertEquals(Arrays.asList("远程开门", "设备上线"), rows);
        // The names line up with the descriptions by position, so the system log entry is the
        // online event.
        assertEquals(Arrays.asList("王主任", "系统日志"), texts(list, R.id.tv_name));
    }
}
