/*
 * Checks the rules the device details screen keeps, reaching each screen as a signed-in user would
 * through the home tree. Each test signs in through home(), opens a device with open(), and leaves
 * it with back(), which finishes the screen and destroys its controller. The rules covered are
 * buttons shown per user permission, the offer to use Bluetooth when the server reports a device
 * offline, the three-second open display of a lock, a refused favourite, and the home tree rooted
 * at the user's own school. later() advances the main looper clock so that count-downs run without
 * real waiting.
 */
package com.ixmevo.managecenter.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the details screen rests on: permissions, offline devices, the lock's open display, refusals. */
@RunWith(RobolectricTestRunner.class)
public class DetailsRulesTest extends DeviceScreens {

    @Test
    public void buttonsFollowTheUsersPermissions() {
        // student01: a26（插座）、a32（远程开门）、a37（实时监控）
        MainActivity home = home("student01", "stud1234");
        // Each open is paired with back. open overwrites the one stored controller, so opening
        // again without back would leave the earlier screen undestroyed.
        EquipmentDetailsActivity eda = open(home, "101 教室门禁");
        assertTrue(shown(eda, R.id.ll_start));
        assertFalse(shown(eda, R.id.ll_share));
        back(eda);
        eda = open(home, "101 教室三相电源");
        // A three-phase power device shows neither the control button nor the teaching row for
        // this user.
        assertFalse(shown(eda, R.id.ll_start) || shown(eda, R.id.rl_teach));
        back(eda);
        eda = open(home, "通风橱插座");
        assertTrue(shown(eda, R.id.ll_start));
        assertFalse(shown(eda, R.id.custom_status));
        back(eda);
        eda = open(home, "配电间房屋电源");
        assertFalse(shown(eda, R.id.ll_start));
        back(eda);
        eda = open(home, "101 教室摄像头");
        assertTrue(shown(eda, R.id.ll_monitor));
        assertFalse(shown(eda, R.id.ll_playback));
    }

    @Test
    public void offlineDeviceIsOfferedBluetoothWhenTheServerCannotReachIt() throws Exception {
        MainActivity home = home("admin01", "admin123");
        EquipmentDetailsActivity eda = open(home, "通风橱插座");
        assertEquals("在线", text(eda, R.id.tv_online));
        // 打开详情后设备掉线：按钮先走服务器，服务器答离线
        server.takeOffline("XH2051007");
        int logged = logs(1007).size();
        press(eda);
        assertEquals("离线", text(eda, R.id.tv_online));
        // The switch text is cleared once the device shows offline.
        assertEquals("", text(eda, R.id.tv_switch));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(eda.getString(R.string.device_net_control_error), text(dialog, R.id.dialog_message));
        assertEquals(logged, logs(1007).size());
        // 蓝牙关着：改用蓝牙时先请求打开蓝牙
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        dialog.findViewById(R.id.bt_ok).performClick();
        // The enable request is started from the application context, so it is read from the
        // application's shadow and not the activity's.
        Intent asked = shadowOf(app()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        // The server still holds state 1 for the device, so the failed press changed nothing
        // there.
        assertTrue(server.deviceState("XH2051007").contains("\"state\":1"));
    }

    @Test
    public void openedLockShowsOpenForThreeSecondsThenClosed() {
        MainActivity home = home("admin01", "admin123");
        EquipmentDetailsActivity eda = open(home, "配电间门锁");
        click(eda, R.id.btn_start);
        waitFor("opened", () -> "门已开".equals(text(eda, R.id.tv_switch)));
        // After one second the button is disabled. Three more seconds, four in all, take the
        // display past its three seconds back to closed.
        later(1);
        assertFalse(eda.findViewById(R.id.btn_start).isEnabled());
        later(3);
        assertEquals("门已关", text(eda, R.id.tv_switch));
        assertTrue(eda.findViewById(R.id.btn_start).isEnabled());
    }

    @Test
    public void refusedFavouriteLeavesTheHeartAndTreeIsTheUsersSchool() throws Exception {
        MainActivity home = home("admin01", "admin123");
        EquipmentDetailsActivity eda = open(home, "化学实验室烟感");
        // 在别处已收藏：服务器拒绝，心形不变
        post(server.token("admin01"), "/api/device/collect_add", "device_id", "1009");
        click(eda, R.id.iv_select);
        waitForToast("已收藏该设备");
        assertFalse(eda.findViewById(R.id.iv_select).isSelected());
        back(eda);
        // The first user's home is finished before the second user signs in.
        home.finish();
        home = home("worker01", "work1234");
        // worker01's tree starts at a single school, their own.
        assertEquals(Arrays.asList("青松职业技术学院"), texts(home.findViewById(R.id.lv_equipment), R.id.tv_name));
    }
}
