/*
 * Wraps the account requests (login, password reset, user center, profile, phone change, token
 * refresh) as GET calls built from Net endpoints plus a caller-supplied query string. Every reply
 * goes to the single BaseDataCallBack passed in: failures to initFailed, successes to initData(),
 * except profile, which calls initData(String). Login, user center and token refresh parse the
 * JSON body into a field before signalling. Their getters therefore return data only inside or
 * after that success callback and stay null before it.
 */
package com.ixmevo.managecenter.activity.user.viewmodel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixmevo.managecenter.activity.user.model.Login;
import com.ixmevo.managecenter.activity.user.model.RefreshToken;
import com.ixmevo.managecenter.activity.user.model.User;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.net.NetworkManager;
import com.ixmevo.managecenter.net.NetworkManagerCallback;
import com.ixmevo.managecenter.net.NetworkTypeEnum;

public class UserModel {
    private Net net = new Net();
    private User user;
    private Login login;
    /**
     * Shared by every request, so replies can be told apart only by which initData overload is
     * called.
     */
    private BaseDataCallBack dataCallBack;
    private RefreshToken refreshToken;

    public UserModel(BaseDataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;

    }

    /**
     * Replaces the endpoint holder used to build the URLs of later requests.
     */
    public void setNet(Net net) {
        this.net = net;
    }

    /**
     * 登录
     *
     * @param parms
     *            请求参数
     */
    public void login(String parms) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object obj) {

                dataCallBack.initFailed(obj);
            }

            @Override
            public void success(Object obj) {
                // Parsed before initData() so the callback can read getLogin().
                login = JSON.parseObject(obj.toString(), Login.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.GET, net.LOGIN + parms);
    }

    /**
     * 重置密码
     *
     * @param parms
     *            请求参数
     */
    public void resetPsd(String parms) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object obj) {
                dataCallBack.initFailed(obj);
            }

            @Override
            public void success(Object obj) {
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.GET, net.RESETPWD + parms);
    }

    /**
     * 用密码修改密码
     *
     * @param parms
     *            请求参数
     */
    public void resetPwdByPwd(String parms) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object obj) {
                dataCallBack.initFailed(obj);
            }

            @Override
            public void success(Object obj) {
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.GET, net.RESET_PWD_BY_PWD + parms);
    }

    /**
     * 获取用户中心数据
     */
    public void getUserCenter() {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object obj) {
                dataCallBack.initFailed(obj);
            }

            @Override
            public void success(Object obj) {
                // The body is parsed once to pull out its "user" member, which is turned back into
                // text and parsed into User; a reply without that member makes get return null and
                // toString throw.
                JSONObject jsonObject = JSONObject.parseObject(obj.toString());
                user = JSONObject.parseObject(jsonObject.get("user").toString(), User.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.GET, net.CENTER);
    }

    /**
     * 修改用户配置
     *
     * @param parms
     *            请求参数
     */
    public void profile(String parms) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object obj) {
                dataCallBack.initFailed(obj);
            }

            @Override
            public void success(Object obj) {
                // Signals with initData(String) rather than initData(), so a callback shared with
                // other requests can tell a profile save apart.
                dataCallBack.initData("");
            }
        }, NetworkTypeEnum.GET, net.PROFILE + parms);

    }

    /**
     * 修改手机号
     *
     * @param parms
     *            请求参数
     */
    public void changeMobile(String parms) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object obj) {
                dataCallBack.initFailed(obj);
            }

            @Override
            public void success(Object obj) {
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.GET, net.CHANGE_MOBILE + parms);

    }

    /**
     * 刷新token
     */
    public void refreshToken() {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object obj) {
                dataCallBack.initFailed(obj);
            }

            @Override
            public void success(Object obj) {
                // Stored for getRefreshToken(); no query string is appended to this request.
                refreshToken = JSONObject.parseObject(obj.toString(), RefreshToken.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.GET, net.PORT_HOST_TOKEN_REFRESH);
    }

    /**
     * Null until a login request has succeeded on this instance.
     */
    public Login getLogin() {
        return login;
    }

    public User getUser() {
        return user;
    }

    public RefreshToken getRefreshToken() {
        return refreshToken;
    }
}
