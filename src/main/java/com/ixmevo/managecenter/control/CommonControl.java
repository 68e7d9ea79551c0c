/*
 * Wraps four system-level requests to the network layer: a file upload, an init call, a system
 * notice fetch and a version check. Each request hands NetworkManager an anonymous callback. On
 * failure the object goes straight to dataCallBack.initFailed. On success the response text is
 * parsed with fastjson and either stored in a field or, for the upload, passed on directly. The
 * stored results should be read through the getters only after dataCallBack.initData has fired,
 * because the fields stay null until their request succeeds. All requests report to the one
 * dataCallBack given to the constructor.
 */
package com.ixmevo.managecenter.control;

import com.alibaba.fastjson.JSONObject;
import com.ixmevo.managecenter.activity.massage.Bean.SystemNotice;
import com.ixmevo.managecenter.activity.sidebar.model.Version;
import com.ixmevo.managecenter.activity.user.model.Common;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.net.NetworkManager;
import com.ixmevo.managecenter.net.NetworkManagerCallback;
import com.ixmevo.managecenter.net.NetworkTypeEnum;

import java.io.File;
import java.util.HashMap;

/**
 * introduction: 系统相关
 */

public class CommonControl {
    private Net net = new Net();
    private BaseDataCallBack dataCallBack;

    private Common common;
    private SystemNotice systemNotice;
    private Version version;


    public CommonControl(BaseDataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    public void uploadFile(File file) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                // Only the "url" string of the upload response is forwarded, through the String
                // overload of initData; nothing is kept in a field, so no getter exposes the
                // upload result.
                JSONObject jsonObject = JSONObject.parseObject(object.toString());
                dataCallBack.initData(jsonObject.getString("url"));
            }
        }, NetworkTypeEnum.FILE, net.COMMON_UPLOAD, file);

    }
    public void commitInit(String parame){
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                common = JSONObject.parseObject(object.toString(), Common.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.GET, "http://manage-center.example/api/common/init"+parame);
    }

    public void getNotice() {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                systemNotice = JSONObject.parseObject(object.toString(), SystemNotice.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.APP_SYSTEM_NOTICE, new HashMap<String, String>());
    }

    public void getVersion(HashMap<String, String> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                JSONObject jsonObject = JSONObject.parseObject(object.toString());
                // The version data sits under the "new" key of the response, and only that inner
                // object, not the whole body, is mapped onto Version.
                version = JSONObject.parseObject(jsonObject.getJSONObject("new").toString(), Version.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.APP_SYSTEM_VERSION, param);

    }

    public SystemNotice getSystemNotice() {
        return systemNotice;
    }

    public Version getVersionMassage() {
        return version;
    }

    public Common getCommon() {
        return common;
    }
}
