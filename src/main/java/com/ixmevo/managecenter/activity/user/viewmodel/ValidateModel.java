/*
 * Sends the mobile-exists check as one GET to CHECK_MOBILE_EXIST with the caller's query string
 * appended. Success calls initData() without reading the body, and failure passes the network
 * object to initFailed, so the caller learns the answer only from which callback runs.
 */
package com.ixmevo.managecenter.activity.user.viewmodel;

import com.ixmevo.managecenter.activity.user.model.Login;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.net.NetworkManager;
import com.ixmevo.managecenter.net.NetworkManagerCallback;
import com.ixmevo.managecenter.net.NetworkTypeEnum;

public class ValidateModel {
    private Net net = new Net();
    private Login login;
    private BaseDataCallBack dataCallBack;

    public ValidateModel(BaseDataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;

    }

    /**
     * 验证手机号是否被占用
     * @param parms
     */
    public void checkMobileExist(String parms) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object obj) {
                dataCallBack.initFailed(obj);
            }

            @Override
            public void success(Object obj) {
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.GET, net.CHECK_MOBILE_EXIST + parms);

    }

}
