/*
 * Drives device control from EquipmentDetailsActivity against blestub peripherals, each created
 * with a type number, an address and an id before its screen opens. Each test signs in, walks the
 * home tree to a device, presses buttons, and checks both the screen texts and what the peripheral
 * recorded: state, link, received commands and authorisation. pass idles the main looper for
 * virtual seconds, so timers and re-sends fire without real waiting. Several tests also check that
 * the server logged the new state under the device's code.
 */
package com.ixmevo.managecenter.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import blestub.BlePeripheral;

/** Control from the device details where its rules choose Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class BleControlTest extends BleHarness {

    @Test
    public void powerSupplySwitchesOnOverBluetoothAndIsLogged() {
        // The peripheral has to exist before the screen opens so the app can reach it. Each
        // command it receives is kept as an array and compared as text below.
        BlePeripheral supply = BlePeripheral.of(203, "A4C138F103ED", "0046ADACBCBA25A9");
        EquipmentDetailsActivity eda = details("星河实验中学", "一号教学楼", "101 多媒体教室", "101 教室三相电源");
        waitFor("details", () -> "在线".equals(text(eda, R.id.tv_online)));
        click(eda, R.id.btn_start);
        // Waiting on both the peripheral's state and the switch text shows that the command
        // arrived and that the screen took the answer.
        waitFor("on", () -> supply.state() == 1 && "开启".equals(text(eda, R.id.tv_switch)));
        assertEquals("关闭", text(eda, R.id.btn_start));
        assertEquals("[203, 1, 1, 600]", Arrays.toString(supply.commands().get(0)));
        // The switch went over Bluetooth, yet the server must still log the new state for this
        // device code.
        waitFor("the log", () -> server.deviceState("XH2031005").contains("\"state\":1"));
        assertTrue(supply.connected());
    }

    @Test
    public void adapterOffAndOnWhileAPowerSupplyIsOnReconnectsWithoutResending() {
        // state(1) starts the supply already on, and the details screen must show that before the
        // adapter is cycled.
        BlePeripheral supply = BlePeripheral.of(204, "A4C138F103EE", "0035F337A29A6529").state(1);
        EquipmentDetailsActivity eda = details("星河实验中学", "一号教学楼", "102 物理实验室", "102 实验室电源");
        waitFor("details", () -> "在线".equals(text(eda, R.id.tv_online)) && "开启".equals(text(eda, R.id.tv_switch)));
        BlePeripheral.adapterOff();
        pass(2);
        BlePeripheral.adapterOn();
        waitFor("reconnect", () -> supply.connected());
        // The supply was on before the adapter went off, so a correct reconnect sends nothing: the
        // list stays empty.
        assertEquals(0, supply.commands().size());
    }

    @Test
    public void offlineSocketIsSwitchedOverBluetoothAndAnUnansweredCommandIsSentAgainAfter5s() {
        // With lose(1), the first command is neither recorded nor answered. At 4 s the list is
        // therefore still empty, and the re-send comes only after the fifth second.
        BlePeripheral socket = BlePeripheral.of(205, "A4C138F103F4", "00D854E104DD66BC").lose(1);
        EquipmentDetailsActivity eda = details("星河实验中学", "一号教学楼", "101 多媒体教室", "讲台插座");
        waitFor("details", () -> "关闭".equals(text(eda, R.id.tv_switch)));
        click(eda, R.id.btn_start);
        waitFor("sent", () -> socket.connected());
        pass(4);
        assertEquals(0, socket.commands().size());
        pass(1);
        waitFor("on", () -> "开启".equals(text(eda, R.id.tv_switch)));
        // The button now offers to switch off over Bluetooth, so the next click adds a second
        // recorded command.
        assertEquals("蓝牙关闭", text(eda, R.id.btn_start));
        click(eda, R.id.btn_start);
        waitFor("off", () -> socket.commands().size() == 2 && "蓝牙开启".equals(text(eda, R.id.btn_start)));
        assertEquals("关闭", text(eda, R.id.tv_switch));
    }

    @Test
    public void withoutNetworkTheDoorOpensAndHousePowerIsAuthorisedAndRevokedOverBluetooth() {
        BlePeripheral door = BlePeripheral.of(246, "A4C138F103E9", "00E47859DCA05472");
        BlePeripheral house = BlePeripheral.of(222, "A4C138F103F0", "005E4F55A7062AAA");
        MainActivity main = home();
        // Clearing the active network makes the door and the house power go over Bluetooth.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EquipmentDetailsActivity eda = open(main, "星河实验中学", "一号教学楼", "101 多媒体教室", "101 教室门禁");
        click(eda, R.id.btn_start);
        waitForToast("门已开");
        // The door shows no switch state, only the toast, after exactly one command.
        assertEquals("--", text(eda, R.id.tv_switch));
        assertEquals(1, door.commands().size());
        // Two back-level clicks climb from the room's devices to the building list, so the next
        // path starts at the second building.
        click(main, R.id.tv_back_level);
        click(main, R.id.tv_back_level);
        EquipmentDetailsActivity power = open(main, "二号实验楼", "配电间", "配电间房屋电源");
        click(power, R.id.btn_start);
        waitFor("authorised", () -> "已授权".equals(text(power, R.id.tv_switch)));
        // auth() reads 1 after authorising and 0 after revoking, matching the switch and button
        // texts.
        assertEquals(1, house.auth());
        assertEquals("蓝牙关闭并取消授权", text(power, R.id.btn_start));
        click(power, R.id.btn_start);
        waitFor("revoked", () -> "关闭未授权".equals(text(power, R.id.tv_switch)));
        assertEquals(0, house.auth());
        assertEquals("蓝牙授权", text(power, R.id.btn_start));
    }

    @Test
    public void teachingModeGoesOverBluetoothAfterTheForcedNotice() {
        BlePeripheral supply = BlePeripheral.of(204, "A4C138F103F5", "002CCF86D2CE17CD");
        EquipmentDetailsActivity eda = details("星河实验中学", "二号实验楼", "201 化学实验室", "化学准备室电源");
        waitFor("the notice", () -> "在线".equals(text(eda, R.id.tv_online)));
        // The notice's OK button is tapped only after five virtual seconds have passed.
        pass(5);
        tap(R.id.bt_ok);
        // With teaching mode switched on, the command sent differs from the plain on command of
        // the first test, and the server logs state 3.
        click(eda, R.id.switch_teach);
        click(eda, R.id.btn_start);
        waitFor("teaching", () -> "教学开启".equals(text(eda, R.id.tv_switch)));
        assertEquals("[204, 4, 0, 2700]", Arrays.toString(supply.commands().get(0)));
        waitFor("the log", () -> server.deviceState("XH2041013").contains("\"state\":3"));
    }

    /** After the forced notice's countdown, a supply whose link drops still gets its reconnect window, and reconnects. */
    @Test
    public void aSupplyWithTheForcedNoticeReconnectsWhenTheAdapterComesBack() throws Exception {
        // off and out of teaching mode, whatever an earlier test left
        String admin = otherPhone("admin01", "admin123");
        // post fails the test unless the server answers code 1, so a failed reset stops the test
        // here.
        post(admin, "/api/device/modify_teachstatus", "device_id", "1013", "teachstatus", "0");
        post(admin, "/api/device/control", "device_mac", "XH2041013", "state", "0");
        BlePeripheral supply = BlePeripheral.of(204, "A4C138F103F5", "002CCF86D2CE17CD");
        EquipmentDetailsActivity eda = details("星河实验中学", "二号实验楼", "201 化学实验室", "化学准备室电源");
        waitFor("the notice", () -> "在线".equals(text(eda, R.id.tv_online)));
        pass(5);
        tap(R.id.bt_ok);
        click(eda, R.id.btn_start);
        waitFor("on", () -> supply.state() == 1 && "开启".equals(text(eda, R.id.tv_switch)));
        BlePeripheral.adapterOff();
        pass(2);
        BlePeripheral.adapterOn();
        waitFor("reconnect", () -> supply.connected());
        // Only the on command is recorded, so the reconnect after the notice adds nothing.
        assertEquals(1, supply.commands().size());
    }

    /** A command given while the reconnect window runs is sent once the link is back. */
    @Test
    public void aCommandGivenInTheReconnectWindowIsSent() {
        BlePeripheral supply = BlePeripheral.of(204, "A4C138F103EE", "0035F337A29A6529").state(1);
        EquipmentDetailsActivity eda = details("星河实验中学", "一号教学楼", "102 物理实验室", "102 实验室电源");
        waitFor("details", () -> "开启".equals(text(eda, R.id.tv_switch)));
        // The Bluetooth icon opens the link directly, without sending a command.
        click(eda, R.id.iv_bluetooth);
        waitFor("the link", () -> supply.connected());
        // drop() cuts the link from the peripheral's side. The switch is pressed two seconds
        // later, while the reconnect window is still open.
        supply.drop();
        pass(2);
        // its teaching mode is on: the switch ends it, and the supply stays on for its normal time
        click(eda, R.id.switch_teach);
        waitFor("the command", () -> supply.commands().size() == 1);
        // The queued command has the same fields as the on command in the first test.
        assertEquals("[204, 1, 1, 600]", Arrays.toString(supply.commands().get(0)));
    }
}
