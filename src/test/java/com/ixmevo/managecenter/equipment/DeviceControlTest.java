/*
 * Controls devices through their details screens against the test server and checks three things:
 * what the screen shows, the server's device state and the usage log. waitTcp polls for up to 60
 * seconds. Between checks it idles the main looper and sleeps 50 ms, because pushes over the TCP
 * link arrive on their own schedule. logs() lists the server's entries newest first, so a count
 * taken before an action identifies the entries added after it. Leaving a screen through back()
 * destroys it, which must release the device's subscription on the server.
 */
package com.ixmevo.managecenter.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.ixmevo.managecenter.R;
import com.ixrelix.rclib.net.NettyClient;
import com.ixrelix.rclib.net.tcp.RcTcpReadListener;
import com.ixrelix.rclib.net.tcp.RcTcpUtil;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Controlling devices over the server from their details screen, and their live state over TCP. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest extends DeviceScreens {

    @Test
    public void locksOpenOverTheServer() throws Exception {
        MainActivity home = home("admin01", "admin123");
        String[][] locks = {{"101 教室门禁", "1001"}, {"102 实验室门锁", "1002"}, {"201 化学实验室门锁", "1003"}, {"配电间门锁", "1004"}};
        for (String[] lock : locks) {
            EquipmentDetailsActivity eda = open(home, lock[0]);
            assertEquals("门已关", text(eda, R.id.tv_switch));
            assertEquals("开门", text(eda, R.id.btn_start));
            // The test waits for the subscription before pressing, because a state pushed before
            // it exists would never reach the screen.
            waitTcp("subscription", () -> server.subscribed(eda.getIntent().getStringExtra("zigbeemac")));
            int logged = logs(Integer.parseInt(lock[1])).size();
            // 门开后自动落锁，之后的状态上报又是“门已关”：记下显示过的每个状态
            List<String> seen = seen(eda, R.id.tv_switch);
            click(eda, R.id.btn_start);
            waitTcp(lock[0], () -> seen.contains("门已开"));
            List<String> now = logs(Integer.parseInt(lock[1]));
            // Logs are newest first, so this sublist holds only the new entries. For example, with
            // 3 before and 4 now, it is subList(0, 1).
            assertTrue(now.subList(0, now.size() - logged).contains("远程开门"));
            if (!"1001".equals(lock[1])) {
                // the lock reports its bolt by itself, with no doorbell before: the screen shows it
                // and the report goes on to the next listener
                List<String> heard = new CopyOnWriteArrayList<>();
                RcTcpReadListener next = heard::add;
                RcTcpUtil.addReadListener(next);
                // The report is sent under the device's code and is not preceded by a doorbell.
                server.report(eda.getIntent().getStringExtra("code"), "{\"cmd\":3,\"state\":3}");
                waitTcp(lock[0] + " bolt", () -> "方舌上锁".equals(text(eda, R.id.tv_switch)));
                waitTcp(lock[0] + " report passed on", () -> heard.stream().anyMatch(m -> m.contains("\"cmd\":3")));
                RcTcpUtil.removeReadListener(next);
            }
            back(eda);
        }
    }

    @Test
    public void powerSocketHousePowerAndTeachingOverTheServer() throws Exception {
        MainActivity home = home("admin01", "admin123");
        // 单相电源：开着，远程关闭
        EquipmentDetailsActivity eda = open(home, "102 实验室电源");
        assertEquals("开启", text(eda, R.id.tv_switch));
        press(eda);
        assertEquals("关闭", text(eda, R.id.tv_switch));
        assertEquals("蓝牙开启", text(eda, R.id.btn_start));
        // get(0) is the newest entry, which is the one the press just added.
        assertEquals("远程关闭", logs(1006).get(0));
        assertTrue(server.deviceState("XH2041006").contains("\"state\":0"));
        back(eda);
        // 插座：关上再开
        EquipmentDetailsActivity socket = open(home, "通风橱插座");
        press(socket);
        assertEquals("开启", text(socket, R.id.btn_start));
        // startsWith is used because the socket's switch text can carry its work-state name after
        // the state, as in 开启-加热台.
        assertTrue(text(socket, R.id.tv_switch).startsWith("关闭"));
        assertEquals("远程关闭", logs(1007).get(0));
        press(socket);
        assertEquals("关闭", text(socket, R.id.btn_start));
        assertTrue(text(socket, R.id.tv_switch).startsWith("开启"));
        assertEquals("远程开启", logs(1007).get(0));
        back(socket);
        // 房屋电源：授权，再关闭并取消授权
        EquipmentDetailsActivity house = open(home, "配电间房屋电源");
        assertEquals("授权", text(house, R.id.btn_start));
        press(house);
        assertEquals("已授权", text(house, R.id.tv_switch));
        assertEquals("关闭并取消授权", text(house, R.id.btn_start));
        assertEquals("远程授权", logs(1008).get(0));
        press(house);
        assertEquals("关闭未授权", text(house, R.id.tv_switch));
        assertEquals("授权", text(house, R.id.btn_start));
        assertEquals("远程关闭并取消授权", logs(1008).get(0));
        back(house);
        // 教学模式
        EquipmentDetailsActivity teach = open(home, "化学准备室电源");
        Switch sw = teach.findViewById(R.id.switch_teach);
        assertTrue(shown(teach, R.id.rl_teach));
        assertFalse(sw.isChecked());
        sw.performClick();
        // Waits for the server to answer the switch toggle before the log is read.
        waitLoaded();
        assertEquals("开启教学模式", logs(1013).get(0));
        back(teach);
        // Reopening shows the switch checked, so the teaching mode was kept on the server and not
        // only on the screen.
        assertTrue(((Switch) open(home, "化学准备室电源").findViewById(R.id.switch_teach)).isChecked());
    }

    @Test
    public void liveStateComesOverTcpWhileTheScreenShows() throws Exception {
        MainActivity home = home("admin01", "admin123");
        EquipmentDetailsActivity eda = open(home, "101 教室三相电源");
        String mac = eda.getIntent().getStringExtra("zigbeemac");
        assertEquals("关闭", text(eda, R.id.tv_switch));
        assertEquals("0", text(eda, R.id.tv_active_power));
        waitTcp("subscription", () -> server.subscribed(mac));
        // 另一台手机上的老师远程开启
        post(otherPhone("teacher01", "init123456"), "/api/device/control", "device_mac", "XH2031005", "state", "1");
        waitTcp("push", () -> "开启".equals(text(eda, R.id.tv_switch)));
        assertEquals("关闭", text(eda, R.id.btn_start));
        // The push also updates the button text and the active power, not only the state label.
        assertEquals("1000", text(eda, R.id.tv_active_power));
        // 离开时经当前连接退订
        waitTcp("link up", () -> NettyClient.getInstance().isConnected);
        back(eda);
        // released() turns true once the server has dropped the subscription for this MAC.
        waitTcp("unsubscribed", () -> server.released(mac));
    }
}
