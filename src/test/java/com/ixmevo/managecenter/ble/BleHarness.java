package com.ixmevo.managecenter.ble;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixmevo.managecenter.Harness;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;
import com.ixmevo.managecenter.activity.equipment.model.MenuData;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import blestub.BlePeripheral;

/** The phone as these jobs need it: Bluetooth on, its permissions granted as the user grants them. */
public abstract class BleHarness extends Harness {

    @Before
    public void phone() {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA);
        BlePeripheral.adapterOn();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static EquipmentDetailsActivity details(String... rows) {
        return open(home(), rows);
    }

    protected static MainActivity home() {
        signIn("admin01", "admin123");
        return start(MainActivity.class);
    }

    /** Opens a device from the home screen's tree, row by row. */
    protected static EquipmentDetailsActivity open(MainActivity main, String... rows) {
        ListView list = main.findViewById(R.id.lv_equipment);
        for (String name : rows) {
            waitFor("row " + name, () -> position(list, name) >= 0);
            int at = position(list, name);
            list.performItemClick(list.getChildAt(at), at, at);
        }
        return next(EquipmentDetailsActivity.class);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((MenuData) list.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks a view in the latest shown dialog that has it. */
    protected static void tap(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no dialog shows " + id);
    }

    /** Lets time pass on the main looper (timers, re-sends, the device's samples). */
    protected static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Hands the result of a screen the app started for a result back to the screen that started it. */
    protected static void returnResult(Activity from, Activity to) {
        if (!from.isFinishing()) {
            fail(from.getClass().getSimpleName() + " has not finished");
        }
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
