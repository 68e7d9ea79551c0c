/*
 * Holds three scan options for CaptureActivity; being Serializable lets it travel as an intent
 * extra. By default it beeps and vibrates on a hit and scans only the centred square, and a
 * missing extra gets these same defaults.
 */
package com.ixmevo.managecenter.zxing.bean;

import java.io.Serializable;

/**
 * 扫描界面的配置，随 intent 的 "zxingConfig" 传给 CaptureActivity。
 */
public class ZxingConfig implements Serializable {

    // 扫到结果时响一声
    private boolean playBeep = true;
    // 扫到结果时振动
    private boolean shake = true;
    // true 时整帧识别，false 时只识别中间的方框
    private boolean fullScreenScan = false;

    public boolean isPlayBeep() {
        return playBeep;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public boolean isShake() {
        return shake;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
