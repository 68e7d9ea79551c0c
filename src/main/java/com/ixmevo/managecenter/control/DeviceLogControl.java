/*
 * Fetches device operation logs and posts Bluetooth log records through NetworkManager, using
 * fastjson to map the log response. Fetched entries are kept in deviceLogs. Each successful fetch
 * replaces the list's contents before dataCallBack.initData signals the caller to read them
 * through getDeviceLogs, which returns null until the first fetch succeeds.
 */
package com.ixmevo.managecenter.control;

import com.alibaba.fastjson.JSONObject;
import com.ixmevo.managecenter.activity.equipment.model.DeviceLog;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.net.NetworkManager;
import com.ixmevo.managecenter.net.NetworkManagerCallback;
import com.ixmevo.managecenter.net.NetworkTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * introduction: 设备操作记录控制类
 */

public class DeviceLogControl {
    private Net net;
    private BaseDataCallBack dataCallBack;

    private List<DeviceLog.LogsBean> deviceLogs;

    public DeviceLogControl() {
        net = new Net();
    }

    public DeviceLogControl(BaseDataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
        this.net = new Net();
    }

    /**
     * 获取设备操作记录
     */
    public void deviceLogs(HashMap<String, String> param, String controller) {
        // controller is used as the request path itself, so the caller picks the endpoint; the
        // response is mapped onto DeviceLog, and its logs list fills the field.
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                DeviceLog deviceLog = JSONObject.parseObject(object.toString(), DeviceLog.class);

                if (deviceLogs == null) {
                    deviceLogs = new ArrayList<>();
                }
                // Clearing and refilling keeps the same list object, so a reference obtained
                // earlier from getDeviceLogs sees the new entries instead of stale ones.
                deviceLogs.clear();
                deviceLogs.addAll(deviceLog.getLogs());
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, controller, param);
    }


    /**
     * 蓝牙日志
     */
    public void controlBleLog(HashMap<String, String> param) {
        // Both callbacks are empty and dataCallBack is never touched, so this request reports
        // nothing back and runs the same with either constructor.
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
            }

            @Override
            public void success(Object object) {
            }
        }, NetworkTypeEnum.POST, net.DEVICE_LOG_CONTROL_BLE, param);
    }


    public List<DeviceLog.LogsBean> getDeviceLogs() {
        return deviceLogs;
    }
}
