/*
 * Exercises rclib's BleUtil directly. A dynamic proxy implements BTUtilListener and records each
 * callback's name, with receiveMsg's two arguments appended, into a thread-safe list that waitFor
 * polls. The test connects to a peripheral, sends one command, and checks that the reply arrives
 * as one whole message, exactly once.
 */
package com.ixmevo.managecenter.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrelix.rclib.ble.BTUtilListener;
import com.ixrelix.rclib.ble.BleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import blestub.BlePeripheral;

/** rclib's Bluetooth link on its own. */
@RunWith(RobolectricTestRunner.class)
public class BleUtilTest extends BleHarness {

    @Test
    public void aReplyOverTwoNotificationsReachesTheListenerWholeAndOnce() {
        BlePeripheral socket = BlePeripheral.of(205, "A4C138F103EF", "003A76EC411F2DBD").load(1000);
        // Callbacks can arrive on other threads while waitFor reads the list, hence a
        // copy-on-write list.
        List<String> heard = new CopyOnWriteArrayList<String>();
        BTUtilListener listener = (BTUtilListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BTUtilListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + (method.getName().equals("receiveMsg") ? " " + args[0] + " " + args[1] : ""));
                    return null;
                });
        BleUtil ble = BleUtil.getNewInstance(app());
        ble.setBTUtilListener(listener);
        ble.init();
        ble.connectLeDevice(ble.getmBtAdapter().getRemoteDevice(socket.address));
        waitFor("connected", () -> heard.contains("onConnected"));
        assertNull(ble.sendCmd(205, "003A76EC411F2DBD", 1, 1, 600, socket.address));
        String reply = "{\"type\":205,\"cmd\":2,\"state\":1,\"voltage\":220,\"current\":4.54,\"power\":1000,\"energy\":35.2}";
        // The expected entry carries the whole reply's length and text, so a reply delivered in
        // pieces would never match.
        waitFor("the reply", () -> heard.contains("receiveMsg " + reply.length() + " " + reply));
        // One more virtual second gives a duplicate delivery time to arrive before the count must
        // be exactly one.
        pass(1);
        assertEquals(1, heard.stream().filter(h -> h.startsWith("receiveMsg")).count());
    }
}
