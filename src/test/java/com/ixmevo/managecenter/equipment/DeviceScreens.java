package com.ixmevo.managecenter.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixmevo.managecenter.Harness;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The device screens as a signed-in user reaches them: home tree, then a device's details. */
public abstract class DeviceScreens extends Harness {

    /** The home screen after sign-in, with its device tree loaded. */
    protected static MainActivity home(String account, String password) {
        signIn(account, password);
        MainActivity home = start(MainActivity.class);
        AdapterView<?> list = home.findViewById(R.id.lv_equipment);
        waitFor("device tree", () -> list.getAdapter().getCount() > 0);
        return home;
    }

    /** Clicks the row of this name in a list (its adapter's own view, as shown). */
    protected static void row(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView tv = v.findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                list.performItemClick(v, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The school's rooms (building, room) and their devices, as the home tree shows them. */
    private static final String[][] ROOMS = {
            {"一号教学楼", "101 多媒体教室", "101 教室门禁", "101 教室三相电源", "101 教室摄像头", "讲台插座"},
            {"一号教学楼", "102 物理实验室", "102 实验室门锁", "102 实验室电源", "物理实验室开放说明"},
            {"二号实验楼", "201 化学实验室", "201 化学实验室门锁", "通风橱插座", "化学实验室烟感", "化学准备室电源"},
            {"二号实验楼", "配电间", "配电间门锁", "配电间房屋电源"}};

    /** Opens the device through the home tree (from the top) and returns its details screen, loaded. */
    protected static EquipmentDetailsActivity open(MainActivity home, String device) {
        AdapterView<?> list = home.findViewById(R.id.lv_equipment);
        while (shown(home, R.id.tv_back_level)) {
            click(home, R.id.tv_back_level);
        }
        for (String[] room : ROOMS) {
            if (Arrays.asList(room).indexOf(device) > 1) {
                for (String name : new String[]{"星河实验中学", room[0], room[1], device}) {
                    row(list, name);
                }
            }
        }
        Intent[] intent = new Intent[1];
        waitFor("details started", () -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(EquipmentDetailsActivity.class.getName(), intent[0].getComponent().getClassName());
        shownDetails = Robolectric.buildActivity(EquipmentDetailsActivity.class, intent[0]).setup();
        waitLoaded();
        return shownDetails.get();
    }

    private static ActivityController<EquipmentDetailsActivity> shownDetails;

    /** Back from the details screen opened last: it finishes, and the system stops it. */
    protected static void back(EquipmentDetailsActivity eda) {
        eda.onBackPressed();
        shownDetails.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the control button and waits for the server's answer. */
    protected static void press(EquipmentDetailsActivity eda) {
        click(eda, R.id.btn_start);
        waitLoaded();
    }

    /** Every text the view shows from now on. */
    protected static List<String> seen(Activity a, int id) {
        List<String> seen = new ArrayList<>();
        ((TextView) a.findViewById(id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                seen.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return seen;
    }

    /** Waits until no loading dialog shows (the screen's requests are answered). */
    protected static void waitLoaded() {
        waitFor("answer", () -> !loading());
    }

    /** Like waitFor, for what comes over the TCP link (its client reconnects after seconds). */
    protected static void waitTcp(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The device's usage log as the server has it, newest first. */
    protected static List<String> logs(int deviceId) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray logs = post(server.token("admin01"), "/api/device_log/lists", "device_id", String.valueOf(deviceId), "page", "1",
                "status", "-1", "starttime", "", "endtime", "").getJSONObject("data").getJSONArray("logs");
        for (int i = 0; i < logs.size(); i++) {
            out.add(logs.getJSONObject(i).getString("content"));
        }
        return out;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of this view in every row of a list. */
    protected static List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return out;
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets the screen's own clock run (count-downs, delayed posts). */
    protected static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

}
