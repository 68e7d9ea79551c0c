package com.ixmevo.managecenter.global;

/**
 * 全局常量, 可以在这里定义一些常用的数据，比如应用版本号等等。
 * 这是一个接口，里面只定义常量。
 */
public interface GlobalConstants {
    // 调试开关
    Boolean debug = false;
    //新校园的ip和端口号
    String PREF_NET_HOST = "net_host";
    String PREF_NET_PORT = "net_port";
    //新校园 socketServer tcp协议的 ip 和 端口号
    String PREF_TCP_NET_HOST = "tcp_net_host";
    String PREF_TCP_NET_PORT = "tcp_net_port";
    //公司信息
    String PREF_COMPONY_INFO = "componyinfo";
    //本地ip
    String PREF_LOCAL_IP = "local_ip";
    // 用户ID
    String PREF_ID = "id";
    // 用户头像
    String PREF_AVATAR = "avatar";
    // 用户昵称
    String PREF_NICKNAME = "nickname";
    // 用户性别
    String PREF_GENDER = "gender";
    //用户token
    String PREF_TOKEN = "token";
    //用户手机号码
    String PREF_PHONE = "phone";
    //用户名字
    String PREF_USERNAME = "username";
    String PREF_USER_PROTOCAL = "user_protocal";
    //过期时间
    String EXPIRE_TIME = "expiretime";
    //版本号
    String version_code = "version_code";
    //学校id
    String PREF_SCHOOL_ID = "school_id";
    String PREF_SCHOOL_NAME = "school_name";

    //图片上传 相关
    String PHOTO_LIST = "photos";
    String BASE_IMAGE_URL = "baseImageUrl";
    String PHOTO_PATH = "photoPath";

    //订单审核权限
    String auth_order_check = "auth_ordercheck";

    interface Jpush {
        String JPUSH_ALIAS = "JpushSuccess";
    }

    //权限控制
    interface permissions{
        String a17 = "a17"; //拓课授权
        String a18 = "a18"; //扫码体验
        String a19 = "a19"; //查询设备
        String a20 = "a20"; //绑定学生

        String a21 = "a21"; //巡课打分
        String a22 = "a22"; //巡课打分修改
        String a23 = "a23"; //巡课检查
        String a24 = "a24"; //巡课检查修改
        String a25 = "a25"; //巡课查询

        String a26 = "a26"; //课程状态管理-查询
        String a27 = "a27"; //课程状态管理-时间表
        String a28 = "a28"; //课程状态管理-课程状态
        String a29 = "a29"; //课程状态管理-模式信息

        String a30 = "a30"; //考勤-班级考勤
        String a31 = "a31"; //考勤-班级考勤-点名记录
        String a32 = "a32"; //考勤-班级考勤-手动点名
        String a33 = "a33"; //考勤-班级考勤-补签
        String a34 = "a34"; //考勤-学生考勤
        String a35 = "a35"; //考勤-学生考勤-补签
        String a36 = "a36"; //考勤-学生考勤-考勤详情
        String a37 = "a37"; //考勤-学生考勤-教务确认

        String a38 = "a38";
        String a39 = "a39";

        String a40 = "a40"; //反馈处理
        String a41 = "a41";
        String a42 = "a42";
    }
}
