package com.ixrelix.rclib.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * <br>类描述: 蓝牙监听
 */
public interface BTUtilListener {
    /**
     * 蓝牙状态打开
     */
    public abstract void stateOn();

    /**
     * 正在打开蓝牙
     */
    public abstract void stateTurningOn();

    /**
     * 正在关闭蓝牙
     */
    public abstract void stateTurningOff();

    /**
     * 蓝牙状态关闭
     */
    public abstract void stateOff();

    /**
     * 扫描到的设备列表
     *
     * @param devices
     */
    public abstract void onLeScanDevices(List<BluetoothDevice> devices);

    /**
     * 断开连接中
     */
    public abstract void onDisConnecting(BluetoothDevice bluetoothDevice);

    /**
     * 断开连接成功
     */
    public abstract void onDisConnected(BluetoothDevice bluetoothDevice);

    /**
     * 连接超时
     */
    public abstract void connectTimeOut(BluetoothDevice bluetoothDevice);

    /**
     * 开始扫描设备
     */
    void onLeScanStart();

    /**
     * 停止扫描
     */
    public abstract void onLeScanStop();

    /**
     * 连接成功
     */
    public abstract void onConnected(BluetoothDevice bluetoothDevice);

    /**
     * 连接中
     */
    public abstract void onConnecting(BluetoothDevice bluetoothDevice);

    /**
     * 蓝牙读取到的信息
     * @param length 回复 JSON 的长度，解析失败时 ≤0（data 为 null）
     * @param data
     */
    public abstract void receiveMsg(int length, String data);

    /**
     * 模式
     * @param model
     */
    public abstract void onModel(int model);

    /**
     * 信号强度
     * @param strength
     */
    public abstract void onStrength(int strength);

}
