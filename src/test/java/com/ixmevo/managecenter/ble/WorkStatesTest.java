/*
 * Tests a socket's custom work states, stored both on a stub Bluetooth peripheral and on the
 * server. states() opens the socket's details by school, building, room and device name, waits for
 * it to show online and taps through to the work-state list. row() inflates a fresh adapter view
 * for a position and reads one text from it, so rows can be read without layout. The tests cover a
 * delete followed by an add that takes measured power, an edit whose save the socket first
 * refuses, and deletes attempted with no adapter and with Bluetooth switched off.
 */
package com.ixmevo.managecenter.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.ListView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.CustomWorkStatusActivity;
import com.ixmevo.managecenter.activity.equipment.DeviceWorkOperareActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import blestub.BlePeripheral;

/** A socket's custom work states: kept on the device over Bluetooth and on the server. */
@RunWith(RobolectricTestRunner.class)
public class WorkStatesTest extends BleHarness {

    /**
     * getView with a null convertView builds a new row each call. That means a click on it reaches
     * the adapter's listeners, but not the row the list shows.
     */
    private static String row(ListView list, int i, int id) {
        return ((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Callers build the peripheral first, so it exists when the details screen loads. next()
     * returns the activity that the click started.
     */
    private static CustomWorkStatusActivity states(BlePeripheral socket) {
        EquipmentDetailsActivity eda = details("星河实验中学", "二号实验楼", "201 化学实验室", "通风橱插座");
        waitFor("details", () -> "在线".equals(text(eda, R.id.tv_online)));
        click(eda, R.id.custom_status);
        return next(CustomWorkStatusActivity.class);
    }

    @Test
    public void deleteAndAddAWorkStateOnTheSocketAndTheServer() {
        // Two slots, numbered 1 and 2, each with an upper and a lower power, and a load of 450 for
        // measuring. The list must show both slots.
        BlePeripheral socket = BlePeripheral.of(205, "A4C138F103EF", "003A76EC411F2DBD")
                .slot(1, 1200, 800).slot(2, 300, 100).load(450);
        CustomWorkStatusActivity cws = states(socket);
        ListView list = cws.findViewById(R.id.listview);
        waitFor("the list", () -> list.getCount() == 2);
        assertEquals("加热台", row(list, 0, R.id.tv_name));

        // Clicking the delete icon on an inflated row opens the confirm dialog, and tap presses
        // its OK button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_del).performClick();
        tap(R.id.bt_ok);
        waitForToast("删除成功");
        waitFor("the list without it", () -> list.getCount() == 1);
        // Only slot 2 is left on the peripheral, so the first row was slot 1.
        assertEquals("[2]", socket.slots().keySet().toString());

        click(cws, R.id.btn_add);
        DeviceWorkOperareActivity dwo = next(DeviceWorkOperareActivity.class);
        type(dwo, R.id.et_name, "烘箱");
        // the power fields left empty: the measured power fills them
        type(dwo, R.id.et_top_power, "");
        type(dwo, R.id.et_below_power, "");
        click(dwo, R.id.btn_start);
        // Waits until the start of measuring reaches the socket as its second command.
        waitFor("measuring", () -> socket.commands().size() == 2);
        pass(3);
        // The upper field is polled until the samples arrive; the lower field is checked once the
        // upper one has its value.
        waitFor("samples", () -> "475".equals(text(dwo, R.id.et_top_power)));
        assertEquals("420", text(dwo, R.id.et_below_power));
        tap(R.id.tv_stop);
        // Stopping ends the Bluetooth link, and the submit below must run after that.
        waitFor("stopped", () -> !socket.connected());
        click(dwo, R.id.btn_submit);
        waitFor("saved", () -> dwo.isFinishing());
        // The new state lands in slot 3 on the socket, holding the measured upper and lower
        // values.
        assertArrayEquals(new int[]{475, 420}, socket.slots().get(3));
        // The editor's result is handed back to the list screen, which then reloads and shows the
        // new row second.
        returnResult(dwo, cws);
        waitFor("the list with it", () -> list.getCount() == 2);
        assertEquals("烘箱", row(list, 1, R.id.tv_name));
        // The upper label reads as "上限:" followed by the number and "w", so 475 shows as 上限:475w.
        assertEquals("上限:475w", row(list, 1, R.id.tv_top));
    }

    @Test
    public void editSavesUnderItsNumberAndASaveTheSocketRefusesChangesNothing() {
        BlePeripheral socket = BlePeripheral.of(205, "A4C138F103EF", "003A76EC411F2DBD").slot(2, 300, 100);
        CustomWorkStatusActivity cws = states(socket);
        ListView list = cws.findViewById(R.id.listview);
        waitFor("the list", () -> list.getCount() > 0);
        int at = 0;
        // Searches for the row by name instead of trusting a position. If the name is missing, the
        // loop runs past the list's count.
        while (!"搅拌器".equals(row(list, at, R.id.tv_name))) {
            at++;
        }
        list.getAdapter().getView(at, null, list).findViewById(R.id.iv_edit).performClick();
        DeviceWorkOperareActivity dwo = next(DeviceWorkOperareActivity.class);
        assertEquals("300", text(dwo, R.id.et_top_power));
        // 80 is set as the upper power against a lower power of 100. The socket refuses it, so a
        // toast shows and slot 2 keeps 300 and 100.
        type(dwo, R.id.et_top_power, "80");
        click(dwo, R.id.btn_submit);
        waitForToast("添加失败");
        assertArrayEquals(new int[]{300, 100}, socket.slots().get(2));
        type(dwo, R.id.et_top_power, "350");
        click(dwo, R.id.btn_submit);
        waitFor("saved", () -> dwo.isFinishing());
        // The edit saves under the slot's own number, 2, and does not create a new slot.
        assertArrayEquals(new int[]{350, 100}, socket.slots().get(2));
        returnResult(dwo, cws);
        // at changed in the loop, so this effectively final copy is what the lambda captures.
        int row = at;
        waitFor("the list", () -> "上限:350w".equals(row(list, row, R.id.tv_top)));
    }

    /** A delete needs Bluetooth: without an adapter the screen says so, and with the offer to switch it on declined; either way it is free again. */
    @Test
    public void aDeleteWithoutBluetoothLeavesTheScreenFree() {
        BlePeripheral socket = BlePeripheral.of(205, "A4C138F103EF", "003A76EC411F2DBD").slot(2, 300, 100);
        CustomWorkStatusActivity cws = states(socket);
        ListView list = cws.findViewById(R.id.listview);
        waitFor("the list", () -> list.getCount() > 0);
        // This switch is static and shared, so the finally block turns it back on even if an
        // assertion fails; otherwise later tests would run without Bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            list.getAdapter().getView(0, null, list).findViewById(R.id.iv_del).performClick();
            tap(R.id.bt_ok);
            waitForToast("设备不支持蓝牙");
            // No loading dialog is left showing after the refusal.
            assertFalse(loading());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
        BlePeripheral.adapterOff();
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_del).performClick();
        tap(R.id.bt_ok);
        // The delete asks for Bluetooth to be enabled through startActivityForResult, and this
        // captures that request.
        ShadowActivity.IntentForResult ask = shadowOf(cws).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // Declining is simulated by feeding RESULT_CANCELED back. idle() then runs the screen's
        // handling of it.
        shadowOf(cws).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading());
        // Slot 2 is still on the socket, so neither attempt deleted anything.
        assertEquals("[2]", socket.slots().keySet().toString());
    }
}
