/*
 * Launch screen that waits one second on a Timer thread, then applies any saved server host and
 * port to Net.PORT_HOST. It then opens either the main screen or the login screen, depending on
 * whether a user id is stored in preferences, and finishes itself so it is not left on the back
 * stack. onDestroy cancels both the task and the timer, so a screen destroyed within that second
 * does not navigate afterwards.
 */
package com.ixmevo.managecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.user.LoginActivity;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.pref.PrefUtils;

import java.util.Timer;
import java.util.TimerTask;

public class EntryActivity extends BaseActivity {
    private TimerTask task;
    private Timer timer;
    private LinearLayout llActTopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        this.llActTopView = (LinearLayout) findViewById(R.id.ll_act_top_view);
        this.llActTopView.setVisibility(View.GONE);
        this.task = new TimerTask() {
            @Override
            public void run() {
                EntryActivity.this.initView();
            }
        };
        this.timer = new Timer();
        // Runs once, after 1000 ms, on the Timer's own thread rather than the UI thread.
        this.timer.schedule(this.task, 1000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.task.cancel();
        this.timer.cancel();
    }

    private void initView() {
        if (PrefUtils.getInt(this, "net_port", -1) != -1) {
            Net.PORT_HOST = "http://" + PrefUtils.getString(this, "net_host", "center.example") + ":" + PrefUtils.getInt(this, "net_port", 80);
        }
        // An id of -1 means no saved user, so the login screen opens instead of the main screen.
        if (PrefUtils.getInt(this, "id", -1) != -1) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
