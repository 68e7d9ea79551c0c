/*
 * Sends and verifies SMS codes with GET requests to the SMS_SEND and SMS_CHECK endpoints,
 * appending the caller's ready-made query string. Both report to the one BaseDataCallBack given at
 * construction. Failures go to initFailed with the network layer's object, a sent code goes to
 * initData(), and a passed check goes to initData(String) with an empty string. This lets one
 * callback tell the two successes apart.
 */
package com.ixmevo.managecenter.activity.user.viewmodel;

import com.ixmevo.managecenter.activity.user.model.Login;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.net.NetworkManager;
import com.ixmevo.managecenter.net.NetworkManagerCallback;
import com.ixmevo.managecenter.net.NetworkTypeEnum;

public class SendSms {
    private Net net = new Net();
    private Login login;
    private BaseDataCallBack dataCallBack;

    public SendSms(BaseDataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;

    }

    /**
     * 发送验证码
     *
     * @param parms
     *            请求参数
     */
    public void sendSms(String parms) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object obj) {
                dataCallBack.initFailed(obj);
            }

            @Override
            public void success(Object obj) {

                // The response body is not read; success alone means the code was sent.
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.GET, net.SMS_SEND + parms);
    }

    /**
     * 效验手机号和验证码
     *
     * @param parms
     *            请求参数
     */
    public void checkSms(String parms) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object obj) {
                dataCallBack.initFailed(obj);
            }

            @Override
            public void success(Object obj) {
                dataCallBack.initData("");
            }
        }, NetworkTypeEnum.GET, net.SMS_CHECK + parms);
    }
}
