/*
 * Shows a live view from one camera. initView sets the player's serial from the "code" extra,
 * switches it to live mode and adds the verify code for encrypted cameras. initData then asks
 * EquipmentViewModel for a camera token for device_id, and the token callback hands the token to
 * the player and starts playing. The button switches between play and stop, and showPlayState
 * keeps its text in step with isPlaying. Playback is stopped in onStop.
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

import java.util.HashMap;

import ezviz.stub.CameraPlayerView;
import io.reactivex.functions.Consumer;

/**
 * 摄像头实时监控。extras: code(摄像头序列号), isEncrypt(int, 1 加密), verifycode, device_id(String)。
 * 先取摄像头令牌，取到后开始播放。
 */
public class EZPlayerActivity extends BaseActivity {

    private CameraPlayerView playerView;
    private Button btnPlay;
    private EquipmentViewModel equipmentViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_player);
        initView();
        initData();
        clicks();
    }

    private void initView() {
        TextView tvTopCenter = findViewById(R.id.tv_act_top_center);
        tvTopCenter.setText("实时监控");
        playerView = findViewById(R.id.player_view);
        btnPlay = findViewById(R.id.btn_play);

        playerView.setDeviceSerial(getIntent().getStringExtra("code"));
        // Live mode is set before any startPlay; the token callback and the button depend on it
        // already being set.
        playerView.setLive();
        // Only the value 1 counts as encrypted; a missing extra reads as 0, and the player is then
        // left without a verify code.
        if (getIntent().getIntExtra("isEncrypt", 0) == 1) {
            playerView.setPlayVerifyCode(getIntent().getStringExtra("verifycode"));
        }
        showPlayState();
    }

    private void initData() {
        // Only the token overload initData(String) and initFailed matter here; the no-argument
        // initData is left empty.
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
        RxView.clicks(btnPlay).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // A single button both starts and stops playback, depending on what isPlaying
                // reports at the moment of the tap.
                if (playerView.isPlaying()) {
                    playerView.stopPlay();
                    showPlayState();
                } else {
                    play();
                }
            }
        });
    }

    private void play() {
        // When startPlay returns false, a toast says the camera token is still being fetched; the
        // button text is refreshed in both cases.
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
        // Playback stops whenever the screen leaves view, and the button shows "播放" when the user
        // comes back.
        if (playerView.isPlaying()) {
            playerView.stopPlay();
            showPlayState();
        }
    }
}
