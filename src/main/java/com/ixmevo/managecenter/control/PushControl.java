/*
 * Reads and changes push message switches, fetches the push message list and binds a backend user
 * for push, all as POST requests through NetworkManager. Successful reads store their results in
 * fields, the two switch strings and logsBeans, before dataCallBack.initData signals that the
 * getters can be read. Failures go to dataCallBack.initFailed. pushRegist is the only request here
 * that does not call dataCallBack, so it alone runs without touching it on an instance built by
 * the no-argument constructor.
 */
package com.ixmevo.managecenter.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixmevo.managecenter.activity.massage.Bean.PushListBean;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.net.NetworkManager;
import com.ixmevo.managecenter.net.NetworkManagerCallback;
import com.ixmevo.managecenter.net.NetworkTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * introduction:推送
 */

public class PushControl {
    private BaseDataCallBack dataCallBack;
    private Net net = new Net();

    private List<PushListBean.LogsBean> logsBeans;

    //switch
    private String switchOrder;
    private String switchAlert;


    public PushControl() {
    }

    public PushControl(BaseDataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    /**
     * 获取推送开关状态
     */
    public void getPushStatus(HashMap<String, String> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                JSONObject jsonObject = JSONObject.parseObject(object.toString());
                // The switch values are kept as strings exactly as returned. fastjson's getString
                // gives null when a key is missing, and the getters then return null as well.
                switchOrder = jsonObject.getString("switch_order");
                switchAlert = jsonObject.getString("switch_alert");
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.PORT_HOST_JPUSH_GET_STATUS, param);
    }

    public String getSwitchOrder() {
        return switchOrder;
    }

    public String getSwitchAlert() {
        return switchAlert;
    }

    /**
     * 修改消息接收状态
     */
    public void modifyPushStatus(HashMap<String, String> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                // The success message is a fixed string, not taken from the response.
                dataCallBack.initData("修改成功");
            }
        }, NetworkTypeEnum.POST, net.PORT_HOST_JPUSH_MODIFY_STATUS, param);
    }

    /**
     * 推送消息列表
     */
    public void pushList(HashMap<String, String> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                PushListBean pushListBean = JSON.parseObject(object.toString(), PushListBean.class);
                if (logsBeans == null) {
                    logsBeans = new ArrayList<>();
                }
                // Clearing and refilling keeps the list instance returned earlier by getPushList,
                // so a held reference shows the latest logs.
                logsBeans.clear();
                logsBeans.addAll(pushListBean.getLogs());
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.PORT_HOST_JPUSH_LIST, param);
    }

    public List<PushListBean.LogsBean> getPushList() {
        // Lazily creates an empty list so callers never get null before pushList first succeeds.
        if (logsBeans == null) {
            logsBeans = new ArrayList<>();
        }
        return logsBeans;
    }

    /**
     * 后台用户绑定JPUSh
     */
    public void pushRegist(HashMap<String, String> param) {
        // Neither callback does anything, so the outcome of the binding request is not reported to
        // any caller.
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {

            }

            @Override
            public void success(Object object) {

            }
        }, NetworkTypeEnum.POST, net.PORT_HOST_JPUSH_REGIST, param);
    }
}
