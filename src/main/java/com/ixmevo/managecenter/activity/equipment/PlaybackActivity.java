/*
 * Plays one camera's recordings for a chosen day. The day starts as today; showDay formats it as
 * yyyy-MM-dd, labels today, disables the next-day button on today and passes the date to the
 * player as its playback date. As on the live screen, playing starts once the token from
 * getYsyToken arrives. changeDay moves the date and restarts playback only if it was already
 * running. onStop stops playback.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.control.EquipmentViewModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.jakewharton.rxbinding2.view.RxView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import ezviz.stub.CameraPlayerView;
import io.reactivex.functions.Consumer;

/**
 * 摄像头录像回放。extras: code(摄像头序列号), isEncrypt(int, 1 加密), verifycode, device_id(String)。
 * 默认回放今天，可切换前一天/后一天（不超过今天）。
 */
public class PlaybackActivity extends BaseActivity {

    private CameraPlayerView playerView;
    private TextView tvDay;
    private Button btnPreDay, btnNextDay, btnPlay;
    /**
     * Only the date part matters, because showDay reduces the Calendar to a yyyy-MM-dd string
     * before it is used.
     */
    private final Calendar day = Calendar.getInstance();
    /**
     * This formatter produces both the label and the string given to setPlayback, so a change of
     * pattern changes what the player receives.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private EquipmentViewModel equipmentViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        initView();
        initData();
        clicks();
    }

    private void initView() {
        TextView tvTopCenter = findViewById(R.id.tv_act_top_center);
        tvTopCenter.setText("录像回放");
        playerView = findViewById(R.id.player_view);
        tvDay = findViewById(R.id.tv_day);
        btnPreDay = findViewById(R.id.btn_pre_day);
        btnNextDay = findViewById(R.id.btn_next_day);
        btnPlay = findViewById(R.id.btn_play);

        playerView.setDeviceSerial(getIntent().getStringExtra("code"));
        if (getIntent().getIntExtra("isEncrypt", 0) == 1) {
            playerView.setPlayVerifyCode(getIntent().getStringExtra("verifycode"));
        }
        // showDay runs before any play, so the player already has a playback date when the token
        // callback starts it.
        showDay();
        showPlayState();
    }

    private void initData() {
        equipmentViewModel = new EquipmentViewModel(new BaseDataCallBack() {
            @Override
            public void initData() {
            }

            @Override
            public void initData(String token) {
                dissmissLoadding();
                playerView.setAccessToken(token);
                play();
            }

            @Override
            public void initFailed(Object msg) {
                dissmissLoadding();
                showToast(String.valueOf(msg));
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", getIntent().getStringExtra("device_id"));
        showLoadding();
        equipmentViewModel.getYsyToken(map);
    }

    private void clicks() {
        RxView.clicks(btnPreDay).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                changeDay(-1);
            }
        });
        RxView.clicks(btnNextDay).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                changeDay(1);
            }
        });
        RxView.clicks(btnPlay).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (playerView.isPlaying()) {
                    playerView.stopPlay();
                    showPlayState();
                } else {
                    play();
                }
            }
        });
    }

    // 换一天；正在播放时从新的一天重新开始回放
    private void changeDay(int amount) {
        // Calendar.add rolls over month and year, so going back one day from the first of a month
        // gives the last day of the previous month.
        day.add(Calendar.DAY_OF_MONTH, amount);
        // The state is read before stopPlay, because stopPlay changes what isPlaying returns.
        boolean playing = playerView.isPlaying();
        playerView.stopPlay();
        showDay();
        if (playing) {
            play();
        } else {
            showPlayState();
        }
    }

    private void showDay() {
        String text = format.format(day.getTime());
        // Today is found by comparing formatted strings, so the time of day is ignored. The
        // current date is read on each call, so the today label follows the real date.
        boolean today = text.equals(format.format(Calendar.getInstance().getTime()));
        tvDay.setText(today ? text + "（今天）" : text);
        // Disabling the next-day button on today is what stops the date from moving past today.
        btnNextDay.setEnabled(!today);
        // The date is pushed to the player on every call, so the next startPlay uses the day on
        // screen.
        playerView.setPlayback(text);
    }

    private void play() {
        if (!playerView.startPlay()) {
            showToast("正在获取摄像头令牌");
        }
        showPlayState();
    }

    private void showPlayState() {
        btnPlay.setText(playerView.isPlaying() ? "停止" : "播放");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback when the screen leaves view, so playback does not continue in the
        // background.
        if (playerView.isPlaying()) {
            playerView.stopPlay();
            showPlayState();
        }
    }
}
