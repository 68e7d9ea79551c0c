/*
 * Builds the server endpoint URLs. When the class loads, three static base URLs are computed once
 * from stored preferences, and MyApplication.getInstance must be usable by then. The instance
 * fields join PORT_HOST with API group paths, then join those groups with endpoint paths. A new
 * Net object therefore picks up whatever PORT_HOST holds at that moment.
 */
package com.ixmevo.managecenter.global;

import com.ixmevo.managecenter.pref.PrefUtils;

/**
 * 新校园--地址专用（恢复默认地址）
 */
public class Net {
    public static String IMG_HOST = PrefUtils.getInt(MyApplication.getInstance(), GlobalConstants.PREF_NET_PORT, -1) == -1 ?
            "http://api.example" : "http://" + PrefUtils.getString(MyApplication.getInstance(), GlobalConstants.PREF_NET_HOST, "api.example") + ":" + PrefUtils.getInt(MyApplication.getInstance(), GlobalConstants.PREF_NET_PORT, 80);

    /**
     * This is the base for every API group below, computed by the same rule as IMG_HOST.
     */
    public static String PORT_HOST = PrefUtils.getInt(MyApplication.getInstance(), GlobalConstants.PREF_NET_PORT, -1) == -1 ?
            "http://api.example" : "http://" + PrefUtils.getString(MyApplication.getInstance(), GlobalConstants.PREF_NET_HOST, "api.example") + ":" + PrefUtils.getInt(MyApplication.getInstance(), GlobalConstants.PREF_NET_PORT, 80);

    //h5静态页面地址
    public static String HTML_PAGES_HOST = PrefUtils.getInt(MyApplication.getInstance(), GlobalConstants.PREF_NET_PORT, -1) == -1 ?
            "http://api.example" : "http://" + PrefUtils.getString(MyApplication.getInstance(), GlobalConstants.PREF_NET_HOST, "api.example") + ":" + PrefUtils.getInt(MyApplication.getInstance(), GlobalConstants.PREF_NET_PORT, 80);
    // 此处所有的都是服务器上用户要使用的方法
    // 用户 model
    public String USER = PORT_HOST + "/api/user";
    /**
     * Java initializes instance fields in declaration order, so each group base must be declared
     * before any endpoint built from it.
     */
    public String SMS = PORT_HOST + "/api/sms";
    public String VALIDATE = PORT_HOST + "/api/validate";
    public String DEVICE = PORT_HOST + "/api/device";
    public String ORDER = PORT_HOST + "/api/order";
    public String COMMON = PORT_HOST + "/api/common";
    public String DEVICE_LOG = PORT_HOST + "/api/device_log";
    public String PORT_HOST_JPUSH = PORT_HOST + "/api/push";
    public String PORT_HOST_APP_SYSTEM = PORT_HOST + "/api/app_system";
    public String PORT_HOST_TOKEN = PORT_HOST + "/api/token";

    //用户登录
    public String LOGIN = USER + "/login";
    //重置密码
    public String RESETPWD = USER + "/resetpwd";
    //用密码重置密码
    public String RESET_PWD_BY_PWD = USER + "/resetpwdbypwd";
    //个人中心
    public String CENTER = USER + "/index";
    //编辑个人资料
    public String PROFILE = USER + "/profile";
    //更换绑定的手机号
    public String CHANGE_MOBILE = USER + "/changemobile";
    //刷新token
    public String PORT_HOST_TOKEN_REFRESH = PORT_HOST_TOKEN + "/refresh";
    //查看手机号是否存在
    public String CHECK_MOBILE_EXIST = VALIDATE + "/check_mobile_exist";
    //发送验证码
    public String SMS_SEND = SMS + "/send";
    //检查验证码
    public String SMS_CHECK = SMS + "/check";
    //设备首页
    public String DEVICE_INDEX = DEVICE + "/index";
    //获取设备详情
    public String DEVICE_DETAIL = DEVICE + "/detail";
    //设备控制
    public String DEVICE_CONTROL = DEVICE + "/control";
    //设备云视云token
    public String DEVICE_YSY_TOKEN = DEVICE + "/ysy_token";
    //订单列表按天分装
    public String DEVICE_ORDER = ORDER + "/list_day";
    /**
     * This builds on ORDER like the day-list endpoint above it, with the calendar path.
     */
    public String DEVICE_LIST_CALENDAR = ORDER + "/list_calendar";
    //管理中心列表
    public String DEVICE_CENTER = ORDER + "/center";
    //新增订单
    public String DEVICE_ADD = ORDER + "/add";
    //我的订单各种正在使用的状态
    public String DEVICE_LISTS = ORDER + "/lists";
    //取消订单
    public String ORDER_CANCEL = ORDER + "/cancel";
    //我的订单各种验证的状态
    public String DEVICE_LISTS_VERIFY = ORDER + "/lists_verify";
    //订单详情
    public String DEVICE_ORDER_DETAIL = ORDER + "/detail";
    //订单验证
    public String DEVICE_ORDER_VERIFY = ORDER + "/verify";
    //公共接口
    public String COMMON_UPLOAD = COMMON + "/upload";
    //公共接口，版本更新等
    public String COMMON_INIT = COMMON + "/init";
    //app系统通知
    public String APP_SYSTEM_NOTICE = PORT_HOST_APP_SYSTEM + "/notice";
    /**
     * This value is written out in full rather than built from PORT_HOST or PORT_HOST_APP_SYSTEM,
     * so a stored host or port has no effect on it.
     */
    public String APP_SYSTEM_VERSION = "http://api.example/api/app_system/version";
    //设备收藏列表
    public String DEVICE_COLLECT_LIST = DEVICE + "/collect_list";
    //设备分享列表
    public String DEVICE_SHARE_LIST = DEVICE + "/share_list";
    //添加设备分享
    public String DEVICE_SHARE_ADD = DEVICE + "/share_add";
    //编辑设备分享
    public String DEVICE_SHARE_EDIT = DEVICE + "/share_edit";
    //取消设备分享
    public String DEVICE_SHARE_DEL = DEVICE + "/share_del";
    //收藏添加
    public String DEVICE_COLLECT_ADD = DEVICE + "/collect_add";
    //取消收藏
    public String DEVICE_COLLECT_DEL = DEVICE + "/collect_del";
    //日志
    public String DEVICE_LOG_LISTS = DEVICE_LOG + "/lists";
    /**
     * This is built on DEVICE_LOG beside the per-device list, with the lists_all path.
     */
    public String DEVICE_LOG_LISTS_ALL = DEVICE_LOG + "/lists_all";
    //控制列表
    public String DEVICE_LOG_CONTROL_BLE = DEVICE_LOG + "/control_ble_log";
    /**
     * The check and QR-code endpoints come from DEVICE, so they follow the stored host and port.
     */
    public String DEVICE_CHECK = DEVICE + "/check";

    public String DEVICE_QRCODE = DEVICE + "/qrcode";
    //设备钥匙卡写入
    public String DEVICE_WRITE_CARD = DEVICE + "/writecard";
    /**
     * The read and unbind endpoints for the key card sit under DEVICE, next to writecard.
     */
    public String DEVICE_WRITE_GET_CARD = DEVICE + "/getcard";
    public String DEVICE_WRITE_UN_BIND_CARD = DEVICE + "/unbind";
    //自定义教室状态
    public String custom_status_list = DEVICE + "/custom_status_list";
    /**
     * Each custom status operation (delete, get, add, edit, count) is its own path under DEVICE.
     */
    public String custom_status_del = DEVICE + "/custom_status_del";
    public String custom_status_get = DEVICE + "/custom_status_get";
    public String custom_status_add = DEVICE + "/custom_status_add";
    public String custom_status_edit = DEVICE + "/custom_status_edit";
    public String custom_status_num = DEVICE + "/custom_status_num";

    /**
     * This endpoint is also built on DEVICE; the push endpoints below are built on
     * PORT_HOST_JPUSH.
     */
    public String DEVICE_MODIFY_TEACHSTATUS = DEVICE + "/modify_teachstatus";
    //注册极光
    public String PORT_HOST_JPUSH_REGIST = PORT_HOST_JPUSH + "/regist";
    //获取极光推送状态
    public String PORT_HOST_JPUSH_GET_STATUS = PORT_HOST_JPUSH + "/get_status";
    //修改极光推送状态
    public String PORT_HOST_JPUSH_MODIFY_STATUS = PORT_HOST_JPUSH + "/modify_status";
    //消息推送列表
    public String PORT_HOST_JPUSH_LIST = PORT_HOST_JPUSH + "/lists";
}
