package com.ixrelix.rclib.net.tcp;

/**
 * tcp 消息监听（主线程回调，msg 为 json）
 */
public interface RcTcpReadListener {

    void readMsg(String msg);
}
