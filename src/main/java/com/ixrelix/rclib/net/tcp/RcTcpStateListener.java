/*
 * Called with the new connection state: true when connected, false otherwise.
 */
package com.ixrelix.rclib.net.tcp;

/**
 * tcp 连接状态监听
 */
public interface RcTcpStateListener {

    void onChange(boolean isConnect);
}
