/*
 * Drives the RC test screen under Robolectric against a stub Bluetooth peripheral and a local
 * device server. screen() builds a launcher intent for the screen, requires the package manager to
 * resolve it, then starts the activity with that intent. fields() types the ZigBee and BLE MACs
 * and then up to four of class, cmd, p1 and p2, in that fixed order. One test subscribes and
 * unsubscribes over TCP, then sends the typed command over Bluetooth and checks that it arrives
 * once. The other walks the input errors, each shown as a toast.
 */
package com.ixmevo.managecenter.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.test.TestRcActivity;
import com.ixrelix.rclib.net.NettyClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import blestub.BlePeripheral;

/** The RC test screen, opened from its own launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class TestRcScreenTest extends BleHarness {

    /**
     * The assertNotNull fails the test before anything starts if no launcher entry matches, so the
     * manifest entry is checked along with the screen itself.
     */
    private TestRcActivity screen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), TestRcActivity.class.getName());
        assertNotNull(app().getPackageManager().resolveActivity(launch, 0));
        return start(TestRcActivity.class, launch);
    }

    /**
     * Values map by position onto ids. Passing two values fills only class and cmd and leaves p1
     * and p2 as they were typed before. Passing more than four would run past ids and throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void fields(TestRcActivity rc, String zigbee, String ble, String... classCmdP1P2) {
        type(rc, R.id.activity_main_edit_zigbee_mac, zigbee);
        type(rc, R.id.activity_main_edit_ble_mac, ble);
        int[] ids = {R.id.activity_main_edit_class, R.id.activity_main_edit_cmd, R.id.activity_main_edit_p1, R.id.activity_main_edit_p2};
        for (int i = 0; i < classCmdP1P2.length; i++) {
            type(rc, ids[i], classCmdP1P2[i]);
        }
    }

    @Test
    public void subscribeOverTcpThenSendTheFieldsCommandOverBluetooth() throws Exception {
        // the device link as the details screen leaves it: pointed at the school's device server
        NettyClient.getInstance().changeConnect("127.0.0.1", server.tcpPort());
        // The peripheral is created before the screen starts: type 203, its BLE MAC without
        // colons, and its ZigBee MAC, which the fields repeat later.
        BlePeripheral supply = BlePeripheral.of(203, "A4C138F107D1", "0018F7E25AF14888");
        TestRcActivity rc = screen();
        // The subscribe button works over the TCP link, so the test waits for the state label to
        // show connected before pressing it.
        waitFor("the device server", () -> "TCP接受数据：已连接".equals(text(rc, R.id.activity_main_tcp_state)));
        fields(rc, "0018F7E25AF14888", "A4:C1:38:F1:07:D1", "203", "5", "0", "2700");
        click(rc, R.id.activity_btn_sub);
        waitForToast("订阅当前mac：true");
        // The pushed state has to name this ZigBee MAC, which shows that the subscription matched
        // the device.
        waitFor("the state pushed", () -> text(rc, R.id.activity_main_tpc_data).contains("\"mac\":\"0018F7E25AF14888\""));
        click(rc, R.id.activity_btn_unsub);
        // With .* on both sides, the reply name and the MAC may sit anywhere in the text, provided
        // the name comes first.
        waitFor("the answer", () -> text(rc, R.id.activity_main_tpc_data).matches(".*UnsubscribeDevicePS.*0018F7E25AF14888.*"));

        click(rc, R.id.activity_btn_connect);
        waitFor("the command", () -> supply.commands().size() == 1);
        assertEquals("[203, 5, 0, 2700]", Arrays.toString(supply.commands().get(0)));
        assertEquals(3, supply.state());
        assertEquals("蓝牙接受数据：已连接", text(rc, R.id.activity_main_ble_state));
        // the device answered, so the command is not sent again (past the link's first 300 ms, a
        // send goes out at once)
        Thread.sleep(400);
        pass(7);
        // There is still one command after the wait and pass(7); a resend would have made it two.
        assertEquals(1, supply.commands().size());
    }

    @Test
    public void thePackersErrorsAreShown() {
        BlePeripheral.of(203, "A4C138F103ED", "0046ADACBCBA25A9");
        TestRcActivity rc = screen();
        // "A4:C1:38" has only three octets, so the MAC check fails first. Class 999 is also wrong,
        // but it is only reached once the MAC is fixed.
        fields(rc, "0046ADACBCBA25A9", "A4:C1:38", "999", "1", "1", "0");
        click(rc, R.id.activity_btn_connect);
        waitForToast("蓝牙mac格式不正确");
        // Only the MACs are given, so class 999 and the other fields keep their values and the
        // next error is the device type.
        fields(rc, "0046ADACBCBA25A9", "A4:C1:38:F1:03:ED");
        click(rc, R.id.activity_btn_connect);
        waitForToast("设备类型错误");
        // Class 203 is accepted and cmd 9 is not. This step and the later ones press the command
        // button instead of connect.
        fields(rc, "0046ADACBCBA25A9", "A4:C1:38:F1:03:ED", "203", "9");
        click(rc, R.id.activity_btn_cmd);
        waitForToast("控制命令错误");
        // The ZigBee MAC is cut to 12 hex characters while class 203 and cmd 1 are valid, so only
        // the length is wrong.
        fields(rc, "00124B00A1B2", "A4:C1:38:F1:03:ED", "203", "1");
        click(rc, R.id.activity_btn_cmd);
        waitForToast("控制命令长度错误");
        fields(rc, "00:12:4B:00", "A4:C1:38:F1:03:ED");
        click(rc, R.id.activity_btn_cmd);
        // Only the prefix is checked, because the rest of this toast carries the parse failure's
        // own message.
        waitFor("a parse error", () -> ShadowToast.getTextOfLatestToast().startsWith("出错："));
        // Class 203 with an empty cmd; any blank field gives the not-empty message.
        fields(rc, "0046ADACBCBA25A9", "A4:C1:38:F1:03:ED", "203", "");
        click(rc, R.id.activity_btn_cmd);
        waitForToast("ZigBee和蓝牙mac以及class、cmd、p1、p2均不能为空");
    }
}
